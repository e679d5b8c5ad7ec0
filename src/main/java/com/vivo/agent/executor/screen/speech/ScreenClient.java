/*
 * Holds one process-wide connection to the screen-reading service and routes calls both ways over
 * it. Binding, unbinding and asynchronous sends all run as messages on a private HandlerThread,
 * whose looper is also given to ServiceKeeper. setStatusCallback queues the bind, and destroy
 * queues the unbind, quits the thread and drops the singleton. The callback is told 0 on connect
 * and -2 on bind failure. Calls from the service reach the registered BundleListeners, which also
 * get -3 when the connection drops. sendRequest returns -1 before a connection exists and -3 when
 * a RemoteException is caught.
 */
package com.vivo.agent.executor.screen.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.vivo.agent.executor.screen.RemoteSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕朗读服务端绑定代理
 */

public final class ScreenClient implements Handler.Callback {
    private static volatile ScreenClient instance;
    /**
     * Every read and write of the list synchronizes on the list itself, because the service
     * callbacks and the app threads touch it concurrently.
     */
    private final List<BundleListener> listeners = new ArrayList<>();
    private StatusCallback statusCallback;
    private final HandlerThread handlerThread;
    private final Handler handler;

    /**
     * 跟service端绑定的代理
     */
    private volatile RemoteSender remoteSender;

    /**
     * 跟service端connection的回调
     */
    private final ServiceKeeper.ServiceListener remoteCallback =
            new ServiceKeeper.ServiceListener() {
                @Override
                public void onConnected(RemoteSender sender) {
                    // The sender is stored before the callback runs, so the callback can already
                    // send requests.
                    remoteSender = sender;
                    if (statusCallback != null) {
                        statusCallback.onStatus(0, null);
                    }
                    LogUtil.i("ScreenClient", "set mRemoteSender ");
                }

                @Override
                public void onBindFailed() {
                    if (statusCallback != null) {
                        statusCallback.onStatus(-2, "service not bind");
                    }
                }

                @Override
                public void onDisconnected() {
                    synchronized (listeners) {
                        for (BundleListener listener : listeners) {
                            // Each listener gets type -3 with a null bundle.
                            listener.onResult(-3, null);
                        }
                    }
                }
            };

    /**
     * service端返回调来的listener
     */
    private final RemoteSender.ClientStub remoteListener = new RemoteSender.ClientStub() {
        @Override
        public int request(int type, Bundle bundle) throws RemoteException {
            // Only the first listener handles a request and supplies its return value; the others
            // never see it, and 0 is returned when none is registered.
            synchronized (listeners) {
                for (BundleListener listener : listeners) {
                    return listener.onResult(type, bundle);
                }
            }
            return 0;
        }

        @Override
        public void send(int type, Bundle bundle) throws RemoteException {
            // Every listener gets a one-way send, and their results are ignored.
            synchronized (listeners) {
                for (BundleListener listener : listeners) {
                    listener.onResult(type, bundle);
                }
            }
        }
    };

    /**
     * bind service的管理类
     */
    private final ServiceKeeper screenSender;

    private ScreenClient() {
        handlerThread = new HandlerThread("ScreenClient-Thread");
        // The thread must be started before its looper can back the Handler and ServiceKeeper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        screenSender = new ServiceKeeper(remoteCallback, handlerThread.getLooper());
    }

    public static ScreenClient getInstance() {
        // Each call takes the class lock; after destroy, the next call builds a new client with a
        // new thread.
        synchronized (ScreenClient.class) {
            if (instance == null) {
                instance = new ScreenClient();
            }
            return instance;
        }
    }

    public void addListener(BundleListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(BundleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        // Removing any pending bind first means repeated calls leave a single bind waiting in the
        // queue.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
    }

    public void destroy() {
        LogUtil.i("ScreenClient", "user destroy unbind service");
        // The unbind runs later on the handler thread, while the instance is cleared at once.
        handler.removeMessages(102);
        handler.sendEmptyMessage(102);
        synchronized (ScreenClient.class) {
            instance = null;
        }
    }

    /**
     * 这里有可能会跟service端有io，应该 off main thread
     * 需要返回值时务必排除 off main thread的可能
     */
    public int sendRequest(int type, Bundle bundle, boolean ensureAsync) {
        try {
            // No connection has been made yet, or onConnected has not run.
            if (remoteSender == null) {
                return -1;
            }
            if (ensureAsync) {
                // The request is queued and 0 is returned at once; the service's result is not
                // returned, and a failure is only logged.
                Message.obtain(handler, 101, type, 0, bundle).sendToTarget();
            } else {
                // This is a blocking IPC on the caller's thread that returns the service's own
                // result.
                return remoteSender.request(type, bundle);
            }
            return 0;
        } catch (RemoteException e) {
            LogUtil.e("ScreenClient", "ipc error! " + e);
            return -3;
        }
    }

    public int sendRequest(int type, Bundle bundle) {
        return sendRequest(type, bundle, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 绑定服务
            case 100:
                screenSender.bind(remoteListener, null);
                break;
            // 解绑服务
            case 102:
                screenSender.unbind();
                // Quitting the looper discards messages still queued, so asynchronous sends made
                // after destroy are not delivered.
                handlerThread.quit();
                break;
            // 异步发送请求
            case 101:
                try {
                    // The sender is read when the message is handled, not when it was queued.
                    remoteSender.send(msg.arg1, (Bundle) msg.obj);
                } catch (Exception e) {
                    LogUtils2.error("ScreenClient", "send to tts service failed", e);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The returned int matters only for request calls from the service; for send and disconnect it
     * is ignored.
     */
    public interface BundleListener {
        int onResult(int type, Bundle bundle);
    }
}
