package com.vivo.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback the agent hands to other services; it hears the result of switching the push
 * channel on (true) or off (false).
 */
public interface IAgentCallback extends IInterface {
    void setPushSwitchResult(boolean on) throws RemoteException;

    public static abstract class AgentCallbackStub extends Binder implements IAgentCallback {
        private static final String DESCRIPTOR = "com.vivo.agent.IAgentCallback";

        public AgentCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgentCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IAgentCallback) {
                return (IAgentCallback) localInterface;
            }
            return new AgentCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    setPushSwitchResult(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AgentCallbackProxy implements IAgentCallback {
            private final IBinder binder;

            AgentCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void setPushSwitchResult(boolean on) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(on ? 1 : 0);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
