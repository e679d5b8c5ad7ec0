/*
 * Android Handler whose proceed and cancel bodies are empty and change nothing.
 */
package com.vivo.v5.webkit;

import android.os.Handler;

public class SslErrorHandler extends Handler {

    public void proceed() {
    }

    public void cancel() {
    }
}
