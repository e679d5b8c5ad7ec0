package com.vivo.aisdk.speech.local.asr.recognizer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.aisdk.speech.local.asr.LocalAsrLog;
import com.vivo.aisdk.speech.local.asr.api.ILocalRecognizeListener;
import com.vivo.aisdk.speech.local.asr.ipc.IIpcConnListener;
import com.vivo.aiservice.speech.asr.LocalAsrRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the local recognizer that the AI service app runs. create() binds its service by
 * action; each request goes to it as a one-way binder call (command code, the request, and for
 * init and start a callback binder whose answers reach the listener). Requests made before the
 * service is connected wait and are sent once it is.
 */
public class LocalRecognizer {
    private static final String TAG = "LocalRecognizer";
    static final String SERVICE_ACTION = "com.vivo.aiservice.speech.asr.ILocalAsrService";
    static final String SERVICE_PACKAGE = "com.vivo.aiservice";
    static final String LISTENER_DESCRIPTOR = "com.vivo.aiservice.speech.asr.ILocalAsrListener";

    static final int CMD_INIT = IBinder.FIRST_CALL_TRANSACTION;
    static final int CMD_START = CMD_INIT + 1;
    static final int CMD_STOP = CMD_INIT + 2;
    static final int CMD_CANCEL = CMD_INIT + 3;
    static final int CMD_WRITE_AUDIO = CMD_INIT + 4;
    static final int CMD_UPDATE_LEXICON = CMD_INIT + 5;
    static final int CMD_DESTROY = CMD_INIT + 6;
    static final int CMD_PAUSE = CMD_INIT + 7;
    static final int CMD_RESUME = CMD_INIT + 8;

    private final Context context;
    private final List<IIpcConnListener> connListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private volatile IBinder remote;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalAsrLog.logInfo(TAG, "service connected");
            List<Runnable> waiting;
            synchronized (pending) {
                remote = service;
                waiting = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable runnable : waiting) {
                runnable.run();
            }
            for (IIpcConnListener listener : connListeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LocalAsrLog.logWarn(TAG, "service disconnected");
            remote = null;
            for (IIpcConnListener listener : connListeners) {
                listener.onDisconnected();
            }
        }
    };

    private LocalRecognizer(Context context) {
        this.context = context;
    }

    public static LocalRecognizer create(Context context) {
        LocalRecognizer recognizer = new LocalRecognizer(context);
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        try {
            if (!context.bindService(intent, recognizer.connection, Context.BIND_AUTO_CREATE)) {
                LocalAsrLog.logWarn(TAG, "local recognizer service not found");
            }
        } catch (RuntimeException e) {
            LocalAsrLog.logError(TAG, "bind local recognizer failed", e);
        }
        return recognizer;
    }

    public void initEngine(LocalAsrRequest request, ILocalRecognizeListener listener) {
        send(CMD_INIT, request, listener);
    }

    public void startRecognize(LocalAsrRequest request, ILocalRecognizeListener listener) {
        send(CMD_START, request, listener);
    }

    public void stopRecognize(LocalAsrRequest request) {
        send(CMD_STOP, request, null);
    }

    public void cancelRecognize(LocalAsrRequest request) {
        send(CMD_CANCEL, request, null);
    }

    public void writeAudioData(LocalAsrRequest request) {
        send(CMD_WRITE_AUDIO, request, null);
    }

    public void updateLexicon(LocalAsrRequest request) {
        send(CMD_UPDATE_LEXICON, request, null);
    }

    public void destroyEngine(LocalAsrRequest request) {
        send(CMD_DESTROY, request, null);
    }

    public void pauseEngine() {
        send(CMD_PAUSE, null, null);
    }

    public void resumeEngine() {
        send(CMD_RESUME, null, null);
    }

    /** Ready while the service is connected and its binder alive. */
    public boolean isEngineReady() {
        IBinder binder = remote;
        return binder != null && binder.isBinderAlive();
    }

    public void addConnListener(IIpcConnListener listener) {
        if (!connListeners.contains(listener)) {
            connListeners.add(listener);
        }
    }

    public void removeConnListener(IIpcConnListener listener) {
        connListeners.remove(listener);
    }

    private void send(int code, LocalAsrRequest request, ILocalRecognizeListener listener) {
        IBinder binder;
        synchronized (pending) {
            binder = remote;
            if (binder == null) {
                pending.add(() -> send(code, request, listener));
                return;
            }
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_ACTION);
            if (request != null) {
                data.writeInt(1);
                request.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(listener != null ? new ListenerBinder(listener) : null);
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            LocalAsrLog.logError(TAG, "send " + code + " failed", e);
        } finally {
            data.recycle();
        }
    }

    /** Receives the recognizer's answers, each a result code and its text. */
    private static class ListenerBinder extends Binder {
        private final ILocalRecognizeListener listener;

        ListenerBinder(ILocalRecognizeListener listener) {
            this.listener = listener;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(LISTENER_DESCRIPTOR);
                listener.onResult(data.readInt(), data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
