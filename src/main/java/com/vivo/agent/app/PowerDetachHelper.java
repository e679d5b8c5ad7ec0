/*
 * Asks a power-management service, reached over a raw binder, to leave this app alive. noteNoKill
 * is the entry point. Without a binder it starts an asynchronous bind and returns, and the
 * connection callback stores the binder and calls noteNoKill again, which then posts the
 * transaction to a background executor. The binder and the last send time are static and shared,
 * and sends are throttled. A disconnect clears the binder, so the next call binds again.
 */
package com.vivo.agent.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.util.LogUtils2;

/**
 * @Description 防止被杀
 */
public class PowerDetachHelper {

    /**
     * Prevents a second bindService call while one is pending; it is cleared on connect, on
     * disconnect, or when the bind itself throws.
     */
    private boolean isBinding = false;
    private static IBinder remoteBinder;

    private static class InstanceHolder {
        private static PowerDetachHelper instance = new PowerDetachHelper();
    }

    public static PowerDetachHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static long lastNoteTime;

    public void noteNoKill() {
        if (remoteBinder != null) {
            long currentTime = SystemClock.elapsedRealtime();
            // 两次通知的间隔需超过 120300 毫秒
            if (currentTime - lastNoteTime > 120300) {
                // The timestamp is set before the posted transaction runs, so a send that later
                // fails still blocks further sends for the full window.
                lastNoteTime = currentTime;
                TaskExecutor.getInstance().postNormal(()->
                        sendNoteNoKillTransaction());
            } else {
                LogUtils2.w("PowerDetachHelper",
                        "NoteNoKill is invoked frequently, ignored!");
            }
        } else {
            LogUtils2.w("PowerDetachHelper", "noteNoKill mRemote is null, wait binding");
            bindPemService();
        }
    }


    /**
     * 通过 binder 通知 PEM 服务不要杀死本应用
     */
    private static void sendNoteNoKillTransaction() {
        // The nested finally blocks recycle reply and then data, each in its own guard, so a
        // failure recycling one Parcel does not stop the other from being recycled.
        Parcel data = null;
        Parcel reply = null;
        try {
            try {
                data = Parcel.obtain();
                reply = Parcel.obtain();
                // Parcels are read sequentially, so the token, the three values and the
                // transaction code must stay in exactly this order and with these types for the
                // remote side to parse them.
                data.writeInterfaceToken("com.vivo.pem.IPemr");
                data.writeInt(106);
                data.writeInt(2);
                data.writeString("com.vivo.base.agent");
                remoteBinder.transact(7,
                        data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply, which lands in the
                // catch below; the int result is read only after that check passes.
                reply.readException();
                LogUtils2.d("PowerDetachHelper", "noteNoKill reply " + reply.readInt());
            } catch (Exception e) {
                LogUtils2.e("PowerDetachHelper", "noteNoKill catch: " + e);
            } finally {
                if (reply != null) {
                    try {
                        reply.recycle();
                    } catch (Exception e) {
                        LogUtils2.e("PowerDetachHelper", "noteNoKill reply recycle catch: " + e);
                    }
                }
            }
        } finally {
            if (data != null) {
                try {
                    data.recycle();
                } catch (Exception e) {
                    LogUtils2.e("PowerDetachHelper", "noteNoKill data recycle catch: " + e);
                }
            }
        }
    }

    /**
     * 绑定 PEM 服务*/
    private void bindPemService() {
        // Binds only when no bind is pending and no binder is held, so repeated noteNoKill calls
        // before the connection arrives start just one bind.
        if (!isBinding && remoteBinder == null) {
            isBinding = true;
            try {
                Intent intent = new Intent("com.vivo.pem.PemService");
                intent.setPackage("com.vivo.pem");
                boolean result = AgentApplication.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                LogUtils2.d("PowerDetachHelper", "connectPEM result = " + result);
            } catch (Exception e) {
                isBinding = false;
                LogUtils2.d("PowerDetachHelper", "bindService:", e);
            }

        }
    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtils2.d("PowerDetachHelper", "onServiceConnected name = " + name.toString());
            isBinding = false;
            remoteBinder = binder;
            // Calling noteNoKill again, now with a binder present, makes sure the request that
            // triggered the bind is still sent, subject to the throttle.
            noteNoKill();
        }

        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.d("PowerDetachHelper", "onServiceDisconnected name = " + name.toString());
            isBinding = false;
            remoteBinder = null;
        }
    };
}
