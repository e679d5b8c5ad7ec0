/*
 * Defines a binder callback that reports skill-learning progress as a package name and an int
 * progress value. The proxy sends transaction 1 one-way, so the sender neither waits nor receives
 * any exception the listener throws. On the receiving side, onTransact checks the token, reads the
 * string and then the int, and calls onSkillLearning. asInterface returns the local object when
 * queryLocalInterface finds one that implements this interface, and otherwise a proxy.
 */
package com.vivo.actor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISkillCallback extends IInterface {

    void onSkillLearning(String packageName, int progress) throws RemoteException;

    abstract class SkillCallbackStub extends Binder implements ISkillCallback {

        private static class SkillCallbackProxy implements ISkillCallback {

            /**
             * Fallback for calls whose transact reports false; while it is null, such progress
             * reports are dropped.
             */
            public static ISkillCallback defaultImpl;
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            SkillCallbackProxy(IBinder b) {
                remote = b;
            }

            public void onSkillLearning(String packageName, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The package name goes before the progress value, in the same order
                    // onTransact reads them.
                    data.writeString(packageName);
                    data.writeInt(progress);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the sender
                    // continues at once.
                    boolean _status = remote.transact(1, data, null, 1);
                    if (!_status && ISkillCallback.SkillCallbackStub.getDefaultImpl() != null) {
                        ISkillCallback.SkillCallbackStub.getDefaultImpl().onSkillLearning(packageName, progress);
                    }
                } finally {
                    // Recycled in the finally block so the pooled parcel is returned even if
                    // transact throws.
                    data.recycle();
                }
            }

        }

        public static ISkillCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISkillCallback) {
                return (ISkillCallback) iin;
            }
            return new ISkillCallback.SkillCallbackStub.SkillCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every code other than 1, apart from the descriptor query above, goes to
            // Binder.onTransact.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String _arg0 = data.readString();
            int _arg1 = data.readInt();
            this.onSkillLearning(_arg0, _arg1);
            // No reply is written, which matches the proxy's one-way send.
            return true;
        }

        public static ISkillCallback getDefaultImpl() {
            return ISkillCallback.SkillCallbackStub.SkillCallbackProxy.defaultImpl;
        }

    }

    String DESCRIPTOR = "com.vivo.actor.ISkillCallback";

}
