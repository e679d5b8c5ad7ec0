package com.vivo.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.agent.model.bean.JoviClientInfo;

/**
 * Binder interface of AgentService: clients report the assistant's status and read its client
 * info.
 */
public interface IAgentService extends IInterface {
    void notifyStatus(int status) throws RemoteException;

    JoviClientInfo getClientInfo() throws RemoteException;

    public static abstract class AgentServiceStub extends Binder implements IAgentService {
        private static final String DESCRIPTOR = "com.vivo.agent.IAgentService";
        static final int TRANSACTION_NOTIFY_STATUS = 1;
        static final int TRANSACTION_GET_CLIENT_INFO = 2;

        public AgentServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IAgentService) {
                return (IAgentService) localInterface;
            }
            return new AgentServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_NOTIFY_STATUS:
                    data.enforceInterface(DESCRIPTOR);
                    notifyStatus(data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                case TRANSACTION_GET_CLIENT_INFO:
                    data.enforceInterface(DESCRIPTOR);
                    JoviClientInfo info = getClientInfo();
                    reply.writeNoException();
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AgentServiceProxy implements IAgentService {
            private final IBinder binder;

            AgentServiceProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void notifyStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    binder.transact(TRANSACTION_NOTIFY_STATUS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public JoviClientInfo getClientInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_GET_CLIENT_INFO, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? JoviClientInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
