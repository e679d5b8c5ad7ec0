package com.vivo.agent.base.util;

/**
 * The toast helpers under a shorter name; see ToastUtils2.
 */
public class ToastUtils extends ToastUtils2 {
}
