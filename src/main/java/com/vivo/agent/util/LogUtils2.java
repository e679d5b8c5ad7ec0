/*
 * Adds nothing to the base LogUtils; the logging calls in this package go through this name.
 */
package com.vivo.agent.util;

public class LogUtils2 extends com.vivo.agent.base.util.LogUtils {
}
