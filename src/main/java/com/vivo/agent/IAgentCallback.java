package com.vivo.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback the agent hands to other services (the actor manager service in :amservice): it
 * hears the result of switching the push channel on (true) or off (false), and what the actors
 * report for the agent's EventDispatcher: results, questions, texts to show or say, agent events.
 */
public interface IAgentCallback extends IInterface {
    void setPushSwitchResult(boolean on) throws RemoteException;

    void onEvent(String result) throws RemoteException;

    void requestAsk(String text) throws RemoteException;

    void requestDisplay(String text) throws RemoteException;

    void requestNlg(String text, boolean autoStop) throws RemoteException;

    void notifyAgent(int event) throws RemoteException;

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
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    int value = data.readInt();
                    if (code == 2) {
                        onEvent(text);
                    } else if (code == 3) {
                        requestAsk(text);
                    } else if (code == 4) {
                        requestDisplay(text);
                    } else if (code == 5) {
                        requestNlg(text, value != 0);
                    } else {
                        notifyAgent(value);
                    }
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

            @Override
            public void onEvent(String result) throws RemoteException {
                call(2, result, 0);
            }

            @Override
            public void requestAsk(String text) throws RemoteException {
                call(3, text, 0);
            }

            @Override
            public void requestDisplay(String text) throws RemoteException {
                call(4, text, 0);
            }

            @Override
            public void requestNlg(String text, boolean autoStop) throws RemoteException {
                call(5, text, autoStop ? 1 : 0);
            }

            @Override
            public void notifyAgent(int event) throws RemoteException {
                call(6, null, event);
            }

            private void call(int code, String text, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeInt(value);
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
