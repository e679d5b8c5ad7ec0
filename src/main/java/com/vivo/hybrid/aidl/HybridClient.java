/*
 * Defines the binder contract through which the platform process sends request results back to the
 * client process, with a stub that decodes incoming transactions and a proxy that encodes outgoing
 * ones. The proxy writes the interface token, the request JSON and the result code, then either a
 * message string or a presence flag followed by a bundle. The stub's onTransact reads those fields
 * in exactly the same order, so a change on one side must be mirrored on the other. asInterface
 * either returns a same-process stub directly or wraps a remote binder in the proxy.
 */
package com.vivo.hybrid.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cp process use the interface to receive result from platform.
 */
public interface HybridClient extends IInterface {

  void notifyStringResult(String requestJson, int resultCode, String resultMsg)
      throws RemoteException;

  void notifyBundleResult(String requestJson, int resultCode, Bundle bundle)
      throws RemoteException;

  /**
   * Receiving side: calls arrive in onTransact, which unpacks the arguments and invokes the notify
   * methods that a subclass implements.
   */
  abstract class HybridClientStub extends Binder implements HybridClient {

    /**
     * The proxy writes this as the interface token and enforceInterface checks it in onTransact,
     * so both processes must use the identical string or every call is rejected.
     */
    private static final String DESCRIPTOR = "com.vivo.hybrid.main.aidl.IHybridClient";

    /**
     * Transaction codes start at the first user code, and the proxy and the stub must agree on
     * each value.
     */
    static final int FUNC_NOTIFY_STRING_RESULT = IBinder.FIRST_CALL_TRANSACTION;
    static final int FUNC_NOTIFY_BUNDLE_RESULT = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * Attaching this object under the descriptor lets queryLocalInterface in asInterface find it
     * when the caller and the stub share a process.
     */
    public HybridClientStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static HybridClient asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so calls go straight to
      // the object without parceling.
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && (iin instanceof HybridClient)) {
        return (HybridClient)iin;
      }
      return new HybridClient.HybridClientStub.HybridClientProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case FUNC_NOTIFY_STRING_RESULT:
          data.enforceInterface(DESCRIPTOR);
          String dataString = data.readString();
          int codeInt = data.readInt();
          String msgStr = data.readString();
          notifyStringResult(dataString, codeInt, msgStr);
          reply.writeNoException();
          return true;
        case FUNC_NOTIFY_BUNDLE_RESULT:
          data.enforceInterface(DESCRIPTOR);
          String requestJson = data.readString();
          int resultCode = data.readInt();
          Bundle bundle;
          // A leading int of 0 marks a null bundle and any other value means the bundle follows,
          // matching the 1 or 0 flag the proxy writes.
          if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
          } else {
            bundle = null;
          }
          notifyBundleResult(requestJson, resultCode, bundle);
          reply.writeNoException();
          return true;
      }

      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Used for a binder in another process: each method packs its arguments into a parcel and
     * sends them through transact.
     */
    private static class HybridClientProxy implements HybridClient {

      private IBinder mRemote;

      HybridClientProxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void notifyStringResult(String requestJson, int resultCode, String resultMsg)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(requestJson);
          data.writeInt(resultCode);
          data.writeString(resultMsg);
          // Flags of 0 make this a two-way call that blocks until the remote side replies;
          // readException then rethrows any exception the stub recorded.
          mRemote.transact(FUNC_NOTIFY_STRING_RESULT, data, reply, 0);
          reply.readException();
        } finally {
          // Both parcels come from the shared pool and are returned in finally, so they are
          // recycled even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void notifyBundleResult(String requestJson, int resultCode, Bundle bundle)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(requestJson);
          data.writeInt(resultCode);
          if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          mRemote.transact(FUNC_NOTIFY_BUNDLE_RESULT, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
