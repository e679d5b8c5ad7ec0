/*
 * Binder interface through which a client asks a remote service to parse text. getServiceInfo and
 * parseTextSyn block and return their result, while parseTextAsync is one-way and delivers its
 * result later through the INLUResponse binder passed with the request. Stub is the base class a
 * service extends, and Proxy is what Stub.asInterface hands a client whose binder lives in another
 * process. Both sides marshal NluInfo with a presence int ahead of its fields, so argument order
 * and transaction codes must stay identical on both sides.
 */
package com.vivo.aiservice.nlu;

import android.os.Bundle;

public interface INLURequest extends android.os.IInterface {

    Bundle getServiceInfo() throws android.os.RemoteException;

    NluInfo parseTextSyn(NluInfo requestInfo) throws android.os.RemoteException;

    void parseTextAsync(NluInfo requestInfo, com.vivo.aiservice.nlu.INLUResponse response) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.vivo.aiservice.nlu.INLURequest {
        /**
         * Every proxy call writes this as the interface token, and enforceInterface on the stub
         * checks it, so a mismatched interface is rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.aiservice.nlu.INLURequest";

        /**
         * Codes 1 to 3 select the method in onTransact and must equal what Proxy sends.
         */
        static final int TRANSACTION_getServiceInfo = 1;

        static final int TRANSACTION_parseTextSyn = 2;

        static final int TRANSACTION_parseTextAsync = 3;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INLURequest interface,
         * generating a proxy if needed.
         */
        public static com.vivo.aiservice.nlu.INLURequest asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when obj is a local Stub in this process; a remote binder gets a
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.vivo.aiservice.nlu.INLURequest))) {
                return ((com.vivo.aiservice.nlu.INLURequest) iin);
            }
            return new Proxy(obj);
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
                case TRANSACTION_getServiceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null Bundle is sent as the single int 0 after the no-exception marker.
                    Bundle _result = this.getServiceInfo();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_parseTextSyn: {
                    data.enforceInterface(DESCRIPTOR);
                    NluInfo _arg0;
                    if ((0 != data.readInt())) {
                        // NluInfo is read as type, info string and a nested AShareMemory, so
                        // shared bytes travel with the request.
                        _arg0 = com.vivo.aiservice.nlu.NluInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    NluInfo _result = this.parseTextSyn(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_parseTextAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    NluInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.vivo.aiservice.nlu.NluInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    INLUResponse _arg1;
                    // The callback binder follows the request in the parcel; the service calls
                    // onNlUResult on it to deliver the result.
                    _arg1 = com.vivo.aiservice.nlu.INLUResponse.Stub.asInterface(data.readStrongBinder());
                    this.parseTextAsync(_arg0, _arg1);
                    // No reply is written because the call arrives one-way.
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used across processes; each method obtains parcels from the pool and
         * recycles them in finally, even when transact throws.
         */
        private static class Proxy implements com.vivo.aiservice.nlu.INLURequest {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same descriptor the stub registers, not a value read from the remote
             * side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Gets the service info.
             *
             * @return the service info bundle or null
             */
            @Override
            public Bundle getServiceInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service answers; readException rethrows a server-side
                    // exception before any data is read.
                    mRemote.transact(Stub.TRANSACTION_getServiceInfo, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the stub: a zero int means the service returned a null Bundle.
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Parse the text syn
             *
             * @param requestInfo request text info
             * @return the parse result bean
             */
            @Override
            public NluInfo parseTextSyn(NluInfo requestInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                NluInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requestInfo != null)) {
                        _data.writeInt(1);
                        requestInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous round trip: the calling thread waits for the parsed NluInfo,
                    // which is null when the service returns none.
                    mRemote.transact(Stub.TRANSACTION_parseTextSyn, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = NluInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Parse the text asyn
             *
             * @param requestInfo request text info
             * @param response    response callback
             */
            @Override
            public void parseTextAsync(NluInfo requestInfo, INLUResponse response) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((requestInfo != null)) {
                        _data.writeInt(1);
                        requestInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null response is sent as a null binder so the stub still finds the slot it
                    // reads.
                    _data.writeStrongBinder(((response != null)) ? (response.asBinder()) : (null));
                    // Returns without waiting; the result is only seen when the service calls back
                    // through response.
                    mRemote.transact(Stub.TRANSACTION_parseTextAsync, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
