/*
 * One-way callback interface a client implements to receive the parsed NluInfo from
 * parseTextAsync. The client passes a Stub subclass as the response binder, and the service's
 * Proxy sends onNlUResult with FLAG_ONEWAY. Stub.onTransact then decodes the NluInfo, which is
 * null when the presence int is 0, and calls the client's method.
 */
package com.vivo.aiservice.nlu;

public interface INLUResponse extends android.os.IInterface {


    void onNlUResult(NluInfo result) throws android.os.RemoteException;


    public static abstract class Stub extends android.os.Binder implements com.vivo.aiservice.nlu.INLUResponse {

        private static final String DESCRIPTOR = "com.vivo.aiservice.nlu.INLUResponse";

        static final int TRANSACTION_onNlUResult = 1;


        public Stub() {
            // Lets queryLocalInterface return this object, so a service in the same process calls
            // onNlUResult directly without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }


        public static com.vivo.aiservice.nlu.INLUResponse asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.vivo.aiservice.nlu.INLUResponse))) {
                return ((com.vivo.aiservice.nlu.INLUResponse) iin);
            }
            // A binder from another process is wrapped so the service can send the result as a
            // transaction.
            return new com.vivo.aiservice.nlu.INLUResponse.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNlUResult: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    NluInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = NluInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // No reply is written because the proxy sends this call one-way with no reply
                    // parcel.
                    this.onNlUResult(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used on the service side for a callback that lives in another process.
         */
        private static class Proxy implements com.vivo.aiservice.nlu.INLUResponse {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onNlUResult(NluInfo result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call returns once the transaction is sent, without waiting for the
                    // client's onNlUResult to run.
                    mRemote.transact(Stub.TRANSACTION_onNlUResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
