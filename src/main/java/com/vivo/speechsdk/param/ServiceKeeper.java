/*
 * Keeps a binding to RecognizerService and retries it after failures, reporting to a
 * ConnectionListener. bind and rebind start and bind the service; a failed attempt, or a
 * disconnect while retrying is on, posts MSG_RETRY. That message waits the next delay of a
 * schedule, then posts MSG_CHECK to bind again if still disconnected. Initial binds use the
 * three-step short schedule and give up with onBindFailed once it runs out; keep-alive binds use
 * the ten-step long schedule and start it over. On connect the client sender binder goes to the
 * remote service and the retry index resets; unbind stops all retries and pending messages.
 */
package com.vivo.speechsdk.param;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.vivo.speechsdk.asr.service.RecognizerService;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceKeeper implements Handler.Callback {


    private static final String TAG = "ServiceKeeper";
    private static final int MAX_RETRIES = 3; // 最大重试次数

    private static final int MSG_RETRY = 1;
    private static final int MSG_CHECK = 2;

    /**
     * Carried in msg.arg1 of MSG_RETRY and MSG_CHECK to pick the delay schedule.
     */
    private static final int BIND_FROM_INIT = 10;
    private static final int BIND_FROM_KEEP = 11;

    /**
     * 初始化时调用bind的重试时延
     */
    private static final int[] RETRY_DELAYS_SHORT = new int[]{200, 500, 1000};
    /**
     * 保活时调用bind的重试时延
     */
    private static final int[] RETRY_DELAYS_LONG = new int[]{200, 500, 1000, 1500, 2000, 5000, 8000, 10000, 30000, 300000};

    private Handler handler;
    /**
     * Position in the current schedule; written under lock on retry, on connect and when a
     * schedule runs out.
     */
    private volatile int retryIndex = 0; // 当前重试次数
    private volatile boolean shouldRetry = true; // 是否需要重试

    /**
     * 服务连接成功的次数
     */
    private int connectCount = 0;

    /**
     * 服务断开的次数
     */
    private int disconnectCount = 0;

    /**
     * 远程服务连接
     */
    private RecognizerBinder remoteService;

    /**
     * 当前client的服务信使
     */
    private RecognizerBinder clientSender;
    /**
     * 服务连接意图
     */
    private Intent serviceIntent;

    /**
     * Set on connect, cleared on disconnect and unbind; bind, rebind and MSG_CHECK do nothing
     * while it is true.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * 标记服务是否正常，如果服务断开，则不处于保活
     */
    private AtomicBoolean keepAlive = new AtomicBoolean(false);
    private final Object lock = new Object();
    private ConnectionListener listener;
    /**
     * Logged with every bind, unbind and connection change to tell instances apart.
     */
    private int instanceId = this.hashCode();

    public ServiceKeeper(ConnectionListener listener, Looper workLooper) {
        this.listener = listener;
        // Retries and checks run on workLooper, not on the thread calling bind.
        this.handler = new Handler(workLooper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RETRY: {
                //重连消息
                int type = msg.arg1;
                // Example: INIT waits 200, 500 and 1000 ms; the fourth MSG_RETRY finds index 3,
                // unbinds, calls onBindFailed and stops retrying. KEEP, after its 300000 ms step,
                // resets to index 0 and waits 200 ms again, for as long as shouldRetry holds.
                int[] currentDelays = type == BIND_FROM_INIT ? RETRY_DELAYS_SHORT : RETRY_DELAYS_LONG;
                synchronized (lock) {
                    if (retryIndex >= currentDelays.length) {
                        //超过了最大重连次数，重置计数
                        retryIndex = 0;
                        if (type == BIND_FROM_INIT) {
                            //初始化时的操作，连接失败就不再尝试了
                            doUnbind();
                            listener.onBindFailed();
                            shouldRetry = false;
                            LogUtil.w(TAG, "onBindFailure 0 ");
                            return false;
                        }
                    }
                    if (shouldRetry) {
                        long waitTime = currentDelays[retryIndex];
                        LogUtil.i(TAG, "waitTime = " + waitTime);
                        retryIndex++;
                        // The type travels on, so a failed bind in MSG_CHECK continues on the same
                        // schedule.
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_CHECK, type, 0), waitTime);
                    }
                }
                break;
            }
            case MSG_CHECK: {
                //检查服务连接状态，如果断开了则重新绑定，绑定失败时发送重连消息
                if (!isConnected() && shouldRetry) {
                    if (!doBind()) {
                        Message.obtain(handler, MSG_RETRY, msg.arg1, 0).sendToTarget();
                    }
                }
            }
        }
        return false;
    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Marks the link healthy so a later disconnect is treated as a keep-alive loss and
            // uses the long schedule.
            markKeepAlive();
            connectCount++;
            LogUtil.i(TAG, StringUtils.concat("onServiceConnected | ", instanceId, " count = ", connectCount));
            connected.set(true);
            synchronized (lock) {
                retryIndex = 0;
            }
            remoteService = RecognizerBinder.BinderStub.asInterface(service);
            Bundle params = new Bundle();
            // Sends the client's binder under key_client_sender, so bind must have stored
            // clientSender before this callback runs; a RemoteException here is ignored and the
            // listener is still told.
            params.putBinder("key_client_sender", clientSender.asBinder());
            try {
                remoteService.sendCommand(BIND_FROM_INIT, params);
            } catch (RemoteException e) {
            }
            listener.onServiceBound(remoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
            // keepAlive, set by every connect or by markKeepAlive, decides the schedule and is
            // cleared here until the next connect.
            int retryFrom = keepAlive.get() ? BIND_FROM_KEEP : BIND_FROM_INIT;
            keepAlive.set(false);
            connected.set(false);
            listener.onServiceLost();
            disconnectCount++;
            LogUtil.i(TAG, StringUtils.concat("onServiceDisconnected | retry=", shouldRetry, " retryFrom=", (retryFrom == BIND_FROM_KEEP ? "KEEP" : "INIT"), " hashcode=", instanceId, " count=", disconnectCount));
            if (shouldRetry) {
                // Pending retry and check messages are dropped first so only one retry chain runs.
                handler.removeCallbacksAndMessages(null);
                Message.obtain(handler, MSG_RETRY, retryFrom, 0).sendToTarget();
            }
        }
    };

    /**
     * startService comes before bindService so the service is also started, not only bound; the
     * result is false only when one of them throws, since bindService's own boolean is ignored.
     */
    private boolean doBind() {
        Context context = ModuleManager.getInstance().getSpeechContext().getContext();
        try {
            LogUtil.i(TAG, "realBind");
            serviceIntent = new Intent(context, RecognizerService.class);
            serviceIntent.putExtra("key_sdkinit_bundle", ModuleManager.getInstance().getSpeechContext().getInitBundle());
            context.startService(serviceIntent);
            context.bindService(serviceIntent, connection, Context.BIND_IMPORTANT);
            return true;
        } catch (SecurityException e) {
            LogUtil.e(TAG, "bindService error ", e);
            return false;
        } catch (Exception e) {
            LogUtil.e(TAG, "bindService error ", e);
            return false;
        }
    }


    /**
     * Exceptions, such as unbinding a connection that is not bound, are logged and swallowed.
     */
    private void doUnbind() {
        try {
            LogUtil.i(TAG, "realUnBind");
            Context context = ModuleManager.getInstance().getSpeechContext().getContext();
            context.unbindService(connection);
            context.stopService(serviceIntent);
        } catch (Exception e) {
            LogUtil.w(TAG, "realUnBind", e);
        }
    }


    public boolean isConnected() {
        return this.connected.get();
    }

    /**
     * 重连服务
     */
    public void rebind() {
        // On failure this uses the keep-alive schedule, which never ends with onBindFailed.
        if (isConnected()) {
            LogUtil.i(TAG, "is connected, return");
            return;
        }
        LogUtil.i(TAG, StringUtils.concat("rebind service ", instanceId));
        shouldRetry = true;
        boolean bindSuccess = doBind();
        if (!bindSuccess) {
            Message.obtain(handler, MSG_RETRY, BIND_FROM_KEEP, 0).sendToTarget();
        }
    }

    public void markKeepAlive() {
        keepAlive.set(true);
    }


    /**
     * 取消重连与重连状态的检测， 取消服务连接
     */
    public void unbind() {
        LogUtil.i(TAG, StringUtils.concat("unbind service ", instanceId));
        //取消重连和重连状态的检测
        shouldRetry = false;
        // Messages are cleared before unbinding so a queued MSG_CHECK cannot bind again
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        doUnbind();
        // Set by hand because Android does not call onServiceDisconnected for an unbind the client
        // asked for.
        connected.set(false);
    }


    /**
     * 链接服务
     */
    public void bind(RecognizerBinder sender) {
        // The sender is stored even when already connected, but it reaches the service only on the
        // next onServiceConnected.
        this.clientSender = sender;
        if (isConnected()) {
            LogUtil.i(TAG, "is connected, return");
            return;
        }
        LogUtil.i(TAG, StringUtils.concat("bind service ", instanceId));
        shouldRetry = true;
        boolean bindSuccess = doBind();
        if (!bindSuccess) {
            Message.obtain(handler, MSG_RETRY, BIND_FROM_INIT, 0).sendToTarget();
        }

    }


    /**
     * 监听服务连接状态，主要用于参数信使服务的连接过程中的回调
     */
    public interface ConnectionListener {

        /**
         * 服务连接成功回调。
         */
        void onServiceBound(RecognizerBinder remoteService);

        /**
         * 服务连接断开回调。
         */
        void onServiceLost();

        /**
         * 服务连接失败回调。
         */
        void onBindFailed();
    }

}
