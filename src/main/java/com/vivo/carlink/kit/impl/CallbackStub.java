/*
 * Provides a base CarLinkKitCallback binder in which every method does nothing and query returns
 * null. A subclass can override only the callbacks it needs and inherit these defaults for the
 * rest. Because none of the methods keeps state or reads it, this class accepts every incoming
 * call and silently ignores it.
 */
package com.vivo.carlink.kit.impl;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.vivo.carlink.kit.CarLinkKitCallback;

public class CallbackStub extends CarLinkKitCallback.Stub {
    /**
     * CarService提供查询能力
     */
    @Override
    public Bundle query(String path, String key, Bundle extra) throws RemoteException {
        // Callers of this default always get null rather than an empty Bundle, so they must
        // null-check the result.
        return null;
    }

    /**
     * CarService提供请求能力
     *
     * @param callback 可为null
     */
    @Override
    public void request(String path, String action, Bundle extra, CarLinkKitCallback callback) throws RemoteException {
        // The passed callback is neither stored nor invoked, so a requester waiting on it gets no
        // reply.
        return;
    }

    @Override
    public void setSupportCarWakeup(boolean isSupportCarWakeup) throws RemoteException {
        return;
    }

    @Override
    public void onComplete(Bundle extra) {
        return;
    }

    @Override
    public void onEvent(String type, String path, Bundle extra) throws RemoteException {
        return;
    }

    @Override
    public void onDayNightModeChange(int mode) throws RemoteException {
        return;
    }

    @Override
    public void onWechatWindowState(boolean wechatOpened, boolean wechatPaused,
                                    boolean paused, Bundle bundle) throws RemoteException {
        return;
    }

    @Override
    public void ashmemSend(String scene, SharedMemory sm, int flags, String path, Bundle extra) {
        return;
    }

    @Override
    public void onAshmemSendEnd(String scene, Bundle extra) {
        return;
    }

    @Override
    public void onSettingsChange(String scene, Bundle extra) throws RemoteException {
        return;
    }
}
