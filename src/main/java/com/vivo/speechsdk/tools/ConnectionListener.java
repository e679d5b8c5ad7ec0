/*
 * Callback pair fired when the tools service binding connects or disconnects.
 */
package com.vivo.speechsdk.tools;

public interface ConnectionListener {

    public abstract void onConnected();

    public abstract void onDisconnected();
}
