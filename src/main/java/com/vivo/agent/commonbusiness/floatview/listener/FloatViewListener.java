package com.vivo.agent.commonbusiness.floatview.listener;

/**
 * The same listener under its other package name.
 */
public interface FloatViewListener extends com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener {
}
