/*
 * Hosts the screen TTS engine on a dedicated worker thread and serves it to a bound client over
 * binder. Binding starts TTS with the intent's init bundle and returns a stub that forwards
 * synchronous requests and one-way messages to the engine; unbinding releases the engine. Message
 * 10 from the client supplies a sender binder, which dispatchToClient then uses to push messages
 * back.
 */
package com.vivo.agent.executor.screen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.agent.executor.screen.RemoteSender;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScreenService extends Service {

    private ScreenTtsEngine dispatcher;
    private HandlerThread workerThread;

    /**
     * Written on a binder thread and read by dispatchToClient, hence volatile; stays null until
     * message 10 arrives.
     */
    private volatile RemoteSender client;
    private RemoteSender.ClientStub binder = new RemoteSender.ClientStub() {
        @Override
        public int handleRequest(int action, Bundle args) throws RemoteException {
            return dispatcher.handleAction(action, args);
        }

        @Override
        public void onMessage(int action, Bundle args) throws RemoteException {
            // action 10 carries the client's sender binder
            if (action == 10) {
                LogUtil.i("ScreenService", "receive client sender");
                client = RemoteSender.ClientStub.asInterface(args.getBinder("key_client_sender"));
                if (clientReady != null) {
                    clientReady.countDown();
                }
            } else {
                dispatcher.dispatchAction(action, args);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("ScreenThread");
        workerThread.start();
        // The engine's handler runs on the worker looper, so engine work is kept off the main
        // thread.
        dispatcher = new ScreenTtsEngine(this, workerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        int uid = Binder.getCallingUid();
        Bundle bundle = intent.getBundleExtra("key_sdkinit_bundle");
        // The init bundle is the intent's extra and is null when the binding intent carries none.
        dispatcher.startTts(bundle);
        LogUtils2.i("ScreenService", "onBind uid = " + uid);
        return binder.asBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        dispatcher.release();
        ScreenTtsSpUtil.syncTtsSwitch(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workerThread.quit();
    }

    /**
     * Counted down when the client sender arrives; a latch of one never resets, so every later
     * wait returns at once.
     */
    private final CountDownLatch clientReady = new CountDownLatch(1);

    public void dispatchToClient(int action, Bundle bundle) {
        try {
            if (client != null) {
                client.onMessage(action, bundle);
            } else {
                CountDownLatch latch = clientReady;
                try {
                    // Example: if the sender arrives 1200 ms into the wait, the message is sent
                    // then; with no sender after 3000 ms, or on interrupt, the count check below
                    // drops the message.
                    latch.await(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    //ignore
                }
                if (clientReady.getCount() == 1) {
                    LogUtil.w("ScreenService", "can not receive client sender");
                    return;
                }
                client.onMessage(action, bundle);
            }
        } catch (RemoteException e) {
            LogUtil.w("ScreenService", "sendAsync client error", e);
        }
    }

}
