package com.vivo.agent;

/**
 * Adds nothing; lets classes use the base logger under this name.
 */
public class LogUtils2 extends com.vivo.agent.base.util.LogUtils {
}
