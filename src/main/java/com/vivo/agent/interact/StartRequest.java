package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * An interaction whose answer the service gives through onStartResult.
 */
public abstract class StartRequest extends InteractRequest {
    public abstract void onStartResult(boolean isFinal, Bundle result);
}
