package com.vivo.agent.asr.utils;

/**
 * The speech part's log: the app's base LogUtils under the name the speech code uses.
 */
public class LogUtil extends com.vivo.agent.base.util.LogUtils {
}
