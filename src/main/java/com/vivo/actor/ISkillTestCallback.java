/*
 * Defines a binder callback that reports the end of a skill test as a single int result. The proxy
 * sends transaction 1 one-way with only the token and the int, so the caller does not wait for the
 * listener. The stub's onTransact checks the token, reads the int and calls onFinishSkillTest.
 * asInterface returns a local implementation found by queryLocalInterface, or else a proxy around
 * the binder.
 */
package com.vivo.actor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISkillTestCallback extends IInterface {

    void onFinishSkillTest(int result) throws RemoteException;

    abstract class SkillTestCallbackStub extends Binder implements ISkillTestCallback {

        private static class SkillTestCallbackProxy implements ISkillTestCallback {

            /**
             * Fallback for calls whose transact reports false; while it is null, the result is
             * dropped.
             */
            public static ISkillTestCallback defaultImpl;
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            SkillTestCallbackProxy(IBinder b) {
                remote = b;
            }

            public void onFinishSkillTest(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // Flag 1 is IBinder.FLAG_ONEWAY: there is no reply parcel, and a failure
                    // inside the listener is not reported back.
                    boolean _status = remote.transact(1, data, null, 1);
                    if (!_status && ISkillTestCallback.SkillTestCallbackStub.getDefaultImpl() != null) {
                        ISkillTestCallback.SkillTestCallbackStub.getDefaultImpl().onFinishSkillTest(result);
                    }
                } finally {
                    // Recycled in the finally block whether transact returns or throws.
                    data.recycle();
                }
            }

        }

        public static ISkillTestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISkillTestCallback) {
                return (ISkillTestCallback) iin;
            }
            return new ISkillTestCallback.SkillTestCallbackStub.SkillTestCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any code other than 1, apart from the descriptor query, goes to Binder.onTransact.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int _arg0 = data.readInt();
            this.onFinishSkillTest(_arg0);
            // Returns without writing a reply, matching the one-way send.
            return true;
        }

        public static ISkillTestCallback getDefaultImpl() {
            return ISkillTestCallback.SkillTestCallbackStub.SkillTestCallbackProxy.defaultImpl;
        }

    }

    String DESCRIPTOR = "com.vivo.actor.ISkillTestCallback";

}
