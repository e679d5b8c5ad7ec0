package com.vivo.agent.interact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * How the voice skill service tells a registered app its state (1: registered).
 */
public interface CommandCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;

    abstract class Listener extends Binder implements CommandCallback {
        static final String DESCRIPTOR = "com.vivo.agent.interact.CommandCallback";

        public Listener() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                onStateChanged(data.readInt());
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
