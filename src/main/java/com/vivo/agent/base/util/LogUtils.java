package com.vivo.agent.base.util;

/**
 * The short logger name that classes of this package use; it logs like LogUtils2.
 */
public class LogUtils extends LogUtils2 {
}
