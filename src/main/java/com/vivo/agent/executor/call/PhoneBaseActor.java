package com.vivo.agent.executor.call;

import com.vivo.agent.executor.systemapp.SystemAppBridge;

/**
 * Base of the phone actors (answer, dial pad, contacts, call records...), which drive the phone
 * app through its command service and hear its answers through the bridge.
 */
public abstract class PhoneBaseActor implements SystemAppBridge.ConnectionCallback {
}
