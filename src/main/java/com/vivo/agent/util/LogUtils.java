package com.vivo.agent.util;

/**
 * The app's logger under the name its util classes use; same as the base LogUtils.
 */
public class LogUtils extends com.vivo.agent.base.util.LogUtils {
}
