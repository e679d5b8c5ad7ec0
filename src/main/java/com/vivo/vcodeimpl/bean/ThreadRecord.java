/*
 * Groups what one worker thread needs: a Handler, its HandlerThread, a Handler callback, a
 * priority and an integer state, all filled in through setters. Only the state sits in an
 * AtomicInteger, so a value set on one thread is seen by reads on another.
 */
package com.vivo.vcodeimpl.bean;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadRecord {

    /**
     * Starts at 0; no meaning for any value is defined in this class.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    private Handler handler;
    private HandlerThread handlerThread;
    private Handler.Callback callback;
    /**
     * Defaults to 1 until setPriority is called.
     */
    private int priority = 1;

    public int getState() {
        return state.get();
    }

    public void setState(int state) {
        this.state.set(state);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public void setHandlerThread(HandlerThread handlerThread) {
        this.handlerThread = handlerThread;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
