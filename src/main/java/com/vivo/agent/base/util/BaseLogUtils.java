package com.vivo.agent.base.util;

/**
 * The base module's logger under the name its early classes use; same as LogUtils.
 */
public class BaseLogUtils extends LogUtils {
}
