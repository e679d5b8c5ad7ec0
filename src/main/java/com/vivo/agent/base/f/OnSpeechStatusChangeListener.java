package com.vivo.agent.base.f;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.agent.base.event.SpeechStatusEvent;

/**
 * Binder interface (as AIDL would generate it) told of every speech status change; pages in
 * other processes register one with the service.
 */
public interface OnSpeechStatusChangeListener extends IInterface {

    void onStatusChangeListener(SpeechStatusEvent event) throws RemoteException;

    abstract class Stub extends Binder implements OnSpeechStatusChangeListener {
        private static final String DESCRIPTOR = "com.vivo.agent.base.f.OnSpeechStatusChangeListener";
        static final int TRANSACTION_onStatusChangeListener = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnSpeechStatusChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OnSpeechStatusChangeListener) {
                return (OnSpeechStatusChangeListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onStatusChangeListener) {
                data.enforceInterface(DESCRIPTOR);
                SpeechStatusEvent event = data.readInt() != 0 ? SpeechStatusEvent.CREATOR.createFromParcel(data) : null;
                onStatusChangeListener(event);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OnSpeechStatusChangeListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatusChangeListener(SpeechStatusEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onStatusChangeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
