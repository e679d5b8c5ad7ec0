package com.vivo.agent.util;

/**
 * The app's logger under the short name some util classes use; same as the base LogUtils.
 */
public class AgentLog extends com.vivo.agent.base.util.LogUtils {
}
