/*
 * Listener with a single no-argument onFinish notification.
 */
package com.vivo.springkit.waterslide.callback;

public interface FinishListener {
    void onFinish();
}
