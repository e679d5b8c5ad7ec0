/*
 * Defines the binder contract through which the client process registers a result callback with
 * the platform and sends it requests as JSON. register is a blocking two-way call that carries the
 * client package, the callback's binder and an int version. dispatchRequest is one-way, so the
 * caller does not wait and the stub writes no reply for it. The proxy's write order and the stub's
 * read order must stay aligned field by field.
 */
package com.vivo.hybrid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The platform process use the interface to receive request from cp.
 */
public interface HybridServer extends IInterface {

  void register(String clientPkg, HybridClient client, int vcode) throws RemoteException;

  void dispatchRequest(String clientPkg, String requestJson) throws RemoteException;

  abstract class HybridServerStub extends Binder implements HybridServer {

    /**
     * Must match the token the remote implementation enforces, because a mismatch makes
     * enforceInterface throw.
     */
    private static final String DESCRIPTOR = "com.vivo.hybrid.main.aidl.IHybridServer";

    static final int FUNC_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
    static final int FUNC_DISPATCH_REQUEST = IBinder.FIRST_CALL_TRANSACTION + 1;

    public static HybridServer asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && (iin instanceof HybridServer)) {
        return (HybridServer)iin;
      }
      return new HybridServerProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case FUNC_REGISTER:
          data.enforceInterface(DESCRIPTOR);
          String clientPkg = data.readString();
          // The callback arrives as a raw binder and is wrapped by the client stub's asInterface,
          // giving a proxy for a remote caller or the object itself within one process.
          HybridClient client = HybridClient.HybridClientStub.asInterface(data.readStrongBinder());
          int vcode = data.readInt();
          register(clientPkg, client, vcode);
          reply.writeNoException();
          return true;
        case FUNC_DISPATCH_REQUEST:
          data.enforceInterface(DESCRIPTOR);
          String pkgName = data.readString();
          String json = data.readString();
          // No reply is written because the proxy sends this code with FLAG_ONEWAY and passes no
          // reply parcel.
          dispatchRequest(pkgName, json);
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class HybridServerProxy implements HybridServer {

      private IBinder mRemote;

      HybridServerProxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void register(String clientPkg, HybridClient client, int version)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(clientPkg);
          // A null callback is sent as a null binder, which the receiving side turns back into
          // null through asInterface.
          data.writeStrongBinder(client != null ? client.asBinder() : null);
          data.writeInt(version);
          mRemote.transact(FUNC_REGISTER, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void dispatchRequest(String clientPkg, String jsonData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(clientPkg);
          data.writeString(jsonData);
          // FLAG_ONEWAY returns as soon as the transaction is queued, so exceptions thrown by the
          // remote implementation never reach this caller; that is why no reply parcel is
          // obtained.
          mRemote.transact(FUNC_DISPATCH_REQUEST, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }
}
