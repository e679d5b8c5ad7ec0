/*
 * Declares a Binder interface with four remote queries (a data-flow flag, traffic info, traffic
 * info for a parameter string, and version info), together with its service-side and client-side
 * halves. A service subclasses Stub and implements the four methods. A client passes the IBinder
 * it received to asInterface, which returns the object itself when it is local or wraps it in a
 * Proxy. Each Proxy call writes the DESCRIPTOR token and any argument into a Parcel, then
 * transacts with a fixed code. onTransact checks the token, calls the implementation and writes an
 * exception marker and then the result, which the Proxy reads back in that order.
 */
package com.cymerio.secure.datausage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataUsage extends IInterface {
    /**
     * Interface token that each Proxy call writes first and onTransact checks with
     * enforceInterface; it is also the key passed to queryLocalInterface, so both sides must use
     * the identical string.
     */
    String DESCRIPTOR = "com.cymerio.secure.datausage.IDataUsage";

    boolean isOnDataFlow() throws RemoteException;

    String getTrafficInfo() throws RemoteException;

    String getTrafficInfoForVivoAgent(String params) throws RemoteException;

    String getVersionInfo() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IDataUsage {
        /**
         * Cast an IBinder object into an IDataUsage interface,
         * generating a proxy if needed.
         */
        public static IDataUsage asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result of the matching type means the binder is an in-process IDataUsage,
            // which is returned as is so calls skip marshalling; any other binder is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IDataUsage))) {
                return ((IDataUsage)iin);
            }
            return new IDataUsage.Stub.Proxy(obj);
        }
        /**
         * Dispatches an incoming call by code. Each method case checks the token first, so a
         * parcel written for another interface throws SecurityException instead of being misread.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTrafficInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTrafficInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_isOnDataFlow:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result1 = this.isOnDataFlow();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; the Proxy treats any non-zero value
                    // as true.
                    reply.writeInt(((_result1)?(1):(0)));
                    return true;
                case TRANSACTION_getTrafficInfoForVivoAgent:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The single string argument is read at the position where the Proxy wrote it,
                    // right after the token; it may be null.
                    _arg0 = data.readString();
                    String _result2 = this.getTrafficInfoForVivoAgent(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getVersionInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = this.getVersionInfo();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                default:
                    // Codes not listed here go to Binder, which answers the platform's built-in
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Fallback that the Proxy uses when transact returns false; it is null unless
         * Proxy.sDefaultImpl has been assigned.
         */
        public static IDataUsage getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDataUsage {
            public static IDataUsage sDefaultImpl;
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            public IBinder asBinder() {
                return mRemote;
            }
            public String getTrafficInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A false status means the remote side did not handle this code; only then,
                    // and only if a default implementation is set, is the call redirected to it.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTrafficInfo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTrafficInfo();
                    }
                    // readException rethrows an exception that the service reported, and it must
                    // run before the result is read because the service writes its marker first.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels come from a pool and go back in finally, on the fallback return
                    // and on exceptions as well.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public boolean isOnDataFlow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isOnDataFlow, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isOnDataFlow();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public String getTrafficInfoForVivoAgent(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, the same order in which onTransact reads it.
                    _data.writeString(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTrafficInfoForVivoAgent, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTrafficInfoForVivoAgent(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public String getVersionInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getVersionInfo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getVersionInfo();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow the order of the
         * interface methods: getTrafficInfo is 0 and isOnDataFlow is 1. Client and service must
         * agree on every value.
         */
        static final int TRANSACTION_getTrafficInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isOnDataFlow = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getTrafficInfoForVivoAgent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getVersionInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
