/*
 * Keeps a binding to ScreenService and rebuilds it with backoff. bind starts and binds the
 * service; on connection the keeper sends the caller's sender binder to the service as message 10
 * and notifies its listener, and on disconnection it schedules rebinding. Handler message 1 picks
 * the next delay, message 2 performs the delayed bind, and message 3 delivers the sender.
 * Connection callbacks and handler messages can run on different threads, hence the atomic,
 * volatile and locked fields.
 */
package com.vivo.agent.executor.screen.speech;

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

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.executor.screen.RemoteSender;
import com.vivo.agent.executor.screen.service.ScreenService;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.common.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceKeeper implements Handler.Callback {

    /**
     * Delays in milliseconds for the initial-binding schedule; after these three attempts binding
     * is given up.
     */
    private static final int[] SHORT_DELAYS = new int[]{
            200, 500, 1000
    };

    /**
     * Delays for the schedule used after a kept connection is lost; when exhausted the index wraps
     * to zero instead of giving up.
     */
    private static final int[] LONG_DELAYS = new int[]{
            200, 500, 1000, 1500, 2000, 5000, 8000, 10000, 30000, 300000
    };

    private static final String TAG = "ServiceKeeper";
    private final Handler handler;
    private final ServiceListener listener;
    private RemoteSender client;
    /**
     * Sender binder given to bind; message 3 passes it to the service, so it must be set before a
     * connection arrives.
     */
    private RemoteSender pendingClient;
    private Intent serviceIntent;
    private Bundle sdkInitBundle;

    private volatile int retryIndex = 0;
    private volatile boolean retryEnabled = true;

    private int connectCount = 0;
    private int disconnectCount = 0;

    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final AtomicBoolean keepAlive = new AtomicBoolean(false);

    private final Object lock = new Object();

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Marking keep-alive here makes a later disconnect retry with the long schedule.
            markKeepAlive();
            connectCount++;
            LogUtils2.i(TAG, StringUtils.concat(
                    "onServiceConnected | ",
                    instanceId,
                    " count = ",
                    connectCount
            ));
            connected.set(true);
            synchronized (lock) {
                retryIndex = 0;
            }
            client = RemoteSender.ClientStub.asInterface(service);
            // Message 3 runs on the handler's looper and reads client and pendingClient, both set
            // before it is sent.
            handler.sendEmptyMessage(3);
            listener.onConnected(client);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            client = null;
            // 11: retry after a kept connection was lost, 10: retry during initial binding
            int retryFrom = keepAlive.get() ? 11 : 10;
            keepAlive.set(false);
            connected.set(false);
            listener.onDisconnected();
            disconnectCount++;
            LogUtils2.i(TAG, StringUtils.concat(
                    "onServiceDisconnected | retry=",
                    retryEnabled,
                    " retryFrom=",
                    retryFrom == 11 ? "KEEP" : "INIT",
                    " hashcode=",
                    instanceId,
                    " count=",
                    disconnectCount
            ));
            if (retryEnabled) {
                // Clears any pending retry or sender hand-off before a fresh retry sequence
                // starts.
                handler.removeCallbacksAndMessages(null);
                Message.obtain(handler, 1, retryFrom, 0).sendToTarget();
            }
        }
    };

    private final int instanceId = hashCode();

    public ServiceKeeper(ServiceListener listener, Looper looper) {
        this.listener = listener;
        handler = new Handler(looper, this);
    }

    public void markKeepAlive() {
        keepAlive.set(true);
    }

    public void bind(RemoteSender client, Bundle sdkInitBundle) {
        pendingClient = client;
        this.sdkInitBundle = sdkInitBundle;
        // The client and bundle are stored before this check, so an already connected keeper still
        // uses them on its next reconnection.
        if (isConnected()) {
            LogUtils2.i(TAG, "is connected, return");
            return;
        }
        LogUtils2.i(TAG, StringUtils.concat("bind service ", instanceId));
        retryEnabled = true;
        if (!bindRealService()) {
            Message.obtain(handler, 1, 10, 0).sendToTarget();
        }
    }

    public void unbind() {
        LogUtils2.i(TAG, StringUtils.concat("unbind service ", instanceId));
        retryEnabled = false;
        // Retry is disabled and pending messages are dropped first, so no scheduled attempt
        // rebinds after this call.
        handler.removeCallbacksAndMessages(null);
        unbindRealService();
    }

    private boolean bindRealService() {
        Context appContext = AgentApplication.getContext();
        try {
            LogUtils2.i(TAG, "realBind");
            Intent intent = serviceIntent = new Intent(appContext, ScreenService.class);
            if (sdkInitBundle != null) {
                intent.putExtra("key_sdkinit_bundle", sdkInitBundle);
            }
            // Starting the service as well as binding keeps it running beyond the binding, which
            // is why unbinding also stops it.
            appContext.startService(serviceIntent);
            // A false result or any exception makes the caller schedule a retry.
            return appContext.bindService(serviceIntent, connection, Context.BIND_IMPORTANT);
        } catch (SecurityException e) {
            LogUtils2.e(TAG, "bindService error ", e);
        } catch (Exception e) {
            LogUtils2.e(TAG, "bindService error ", e);
        }
        return false;
    }

    private void unbindRealService() {
        try {
            LogUtils2.i(TAG, "realUnBind");
            connected.set(false);
            Context context = AgentApplication.getContext();
            // unbindService throws if the connection is not registered, so failures here are only
            // logged.
            context.unbindService(connection);
            context.stopService(serviceIntent);
        } catch (Exception e) {
            LogUtils2.w(TAG, "realUnBind", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // schedule the next bind attempt
            case 1:
                // Trace for arg1 10 with every bind failing: attempts wait 200, 500 and 1000 ms,
                // then retryIndex is 3, so the service is unbound, onBindFailed fires and retry
                // stops.
                int[] delays = msg.arg1 == 10 ? SHORT_DELAYS : LONG_DELAYS;
                synchronized (lock) {
                    if (retryIndex >= delays.length) {
                        retryIndex = 0;
                        if (msg.arg1 == 10) {
                            unbindRealService();
                            listener.onBindFailed();
                            retryEnabled = false;
                            LogUtils2.w(TAG, "onBindFailure 0 ");
                            return false;
                        }
                    }
                    // Retry may have been disabled by unbind on another thread, in which case
                    // nothing is scheduled.
                    if (retryEnabled) {
                        long waitTime = delays[retryIndex];
                        LogUtils2.i(TAG, "waitTime = " + waitTime);
                        retryIndex++;
                        handler.sendMessageDelayed(Message.obtain(handler, 2, msg.arg1, 0), waitTime);
                    }
                }
                break;
            // delayed bind attempt
            case 2:
                if (!isConnected()) {
                    // A connection made during the delay skips the attempt; a successful
                    // bindService leaves the rest to the connection callbacks.
                    if (retryEnabled && !bindRealService()) {
                        Message.obtain(handler, 1, msg.arg1, 0).sendToTarget();
                    }
                }
                break;
            // connected: hand the client sender over to the service
            case 3:
                Bundle args = new Bundle();
                args.putBinder("key_client_sender", pendingClient.asBinder());
                try {
                    // Matches ScreenService's action 10 handling, which stores this sender and
                    // releases its waiting dispatches; a remote failure is ignored.
                    client.onMessage(10, args);
                } catch (RemoteException e) {
                    //ignore
                }
                break;
        }
        return false;
    }

    public boolean isConnected() {
        return connected.get();
    }

    public interface ServiceListener {

        void onConnected(RemoteSender client);

        void onBindFailed();

        void onDisconnected();
    }

}
