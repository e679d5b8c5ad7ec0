/*
 * Holds per-session state for speech work: the app Context, a tag, ready and enabled flags, debug
 * and tracking flags, an extras Bundle with typed getters, and loopers. The constructor starts a
 * dedicated HandlerThread whose looper getThreadLooper returns; the separate looper set by
 * setLooper is the fallback for callbacks. release drops the context, empties extras and asks the
 * thread to quit once the messages already due have run. handleMessage returns false, so a Handler
 * using this callback falls back to its own handleMessage.
 */
package com.vivo.speechsdk.worker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.BbklogReceiver;

public class SpeechContext implements Handler.Callback {

    private boolean ready;
    private Context context;
    private String tag;
    private HandlerThread workThread;
    private Looper looper;
    /**
     * Defaults to true until setEnabled changes it.
     */
    private boolean enabled = true;
    private Bundle extras = new Bundle();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Queries the BbklogReceiver singleton on every call; nothing is cached here.
     */
    public boolean isBbklogOn2() {
        return BbklogReceiver.getInstance().isBbklogOn();
    }

    /**
     * Each instance owns a running thread from construction until release.
     */
    public SpeechContext() {
        workThread = new HandlerThread("Work-Thread");
        workThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        context = null;
        // After this, every typed getter returns its default value.
        extras.clear();
        if (null != workThread)
        workThread.quitSafely();
    }

    public Looper getThreadLooper() {
        // HandlerThread.getLooper blocks until the thread has prepared its looper, and returns
        // null once the thread has ended.
        return workThread.getLooper();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Context getContext() {
        return context;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void putString(String k, String v) {
        extras.putString(k, v);
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    public void putBoolean(String k, boolean v) {
        extras.putBoolean(k, v);
    }

    public Looper getLooper() {
        return looper;
    }

    public String getStringOr(String id, String defaultValue) {
        String value = extras.getString(id);
        // An empty string counts as missing: a stored "" returns defaultValue.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public int getIntValue(String id, int defaultValue) {
        // Bundle returns defaultValue when the key is absent or holds a value of another type.
        return extras.getInt(id, defaultValue);
    }

    public boolean getBooleanValue(String id, boolean defaultValue) {
        return extras.getBoolean(id, defaultValue);
    }

    public long getLongValue(String id, long defaultValue) {
        return extras.getLong(id, defaultValue);
    }

    public void putBundle(String id, Bundle value) {
        extras.putBundle(id, value);
    }

    public void putAll(Bundle extras) {
        // Copies every mapping, overwriting keys that are already present.
        this.extras.putAll(extras);
    }
    private boolean debugMode;
    private boolean trackingDisabled;
    /**
     * The Bundle reference is kept as given.
     */
    private Bundle initBundle;
    private Looper callbackLooper;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    public void setTrackingDisabled(boolean trackingDisabled) {
        this.trackingDisabled = trackingDisabled;
    }

    /** The parameters SpeechSdk.init was called with. */
    public Bundle getInitBundle() {
        return initBundle;
    }

    public void setInitBundle(Bundle initBundle) {
        this.initBundle = initBundle;
    }

    /** The looper callbacks to the app run on; the looper set by setLooper when none is given. */
    public Looper getCallbackLooper() {
        return callbackLooper != null ? callbackLooper : looper;
    }

    public void setCallbackLooper(Looper callbackLooper) {
        this.callbackLooper = callbackLooper;
    }
}
