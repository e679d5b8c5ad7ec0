/*
 * Defines a Binder interface with a single call, sendInfo, together with its Stub and Proxy.
 * Stub.asInterface wraps an IBinder: it returns the local object when it lives in the same
 * process, otherwise a Proxy. The Proxy writes the interface token, three ints and an optional
 * Bundle into a Parcel and sends it one-way. On the receiving side Stub.onTransact reads the
 * fields back in the same order and calls the implementation's sendInfo.
 */
package com.vivo.speechsdk.tools;

import android.os.Bundle;

public interface SdkTools extends android.os.IInterface {

    void sendInfo(int controlCode, int type, int infoCode, Bundle data)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements SdkTools {

        /**
         * Both ends must use this descriptor, because enforceInterface rejects a parcel whose
         * token differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.vivo.speechsdk.common.tools.ISdkTools";
        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION, the code the Proxy sends.
         */
        static final int TRANSACTION_sendInfo = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SdkTools interface,
         * generating a proxy if needed.
         */
        public static SdkTools asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A Stub in this process registered itself under the descriptor in its constructor, so
            // it is returned directly with no proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SdkTools))) {
                return ((SdkTools) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            if (code != TRANSACTION_sendInfo) {
                // INTERFACE_TRANSACTION answers descriptor queries, and any other unknown code
                // goes to Binder's default handling.
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(descriptor);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(descriptor);
            int _arg0;
            _arg0 = data.readInt();
            int _arg1;
            _arg1 = data.readInt();
            int _arg2;
            _arg2 = data.readInt();
            android.os.Bundle _arg3;
            // A leading int says whether a Bundle follows: 0 means null and any other value means
            // a Bundle is read next, matching the Proxy writing 1 or 0.
            if ((0 != data.readInt())) {
                _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
            } else {
                _arg3 = null;
            }
            this.sendInfo(_arg0, _arg1, _arg2, _arg3);
            return true;
        }

        private static class Proxy implements SdkTools {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendInfo(int code, int prams, int content, android.os.Bundle data)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeInt(prams);
                    _data.writeInt(content);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With no reply parcel and FLAG_ONEWAY the call is asynchronous, so exceptions
                    // thrown by the remote sendInfo never reach the caller.
                    mRemote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even if writing or the transaction throws.
                    _data.recycle();
                }
            }
        }
    }
}
