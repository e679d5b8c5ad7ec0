package com.vivo.agent.interact;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice skill service (action com.vivo.agent.action.VOICE_SKILL) as its clients see it: an
 * app registers with its app id, then starts interactions that recognize speech, optionally with
 * a prompt and options.
 */
public interface VaVoiceInteractor extends IInterface {
    void register(String packageName, CommandCallback callback, Bundle extras) throws RemoteException;

    void unregister(String packageName) throws RemoteException;

    InteractionSession startInteractionWithListener(String packageName, InteractionCallback callback,
            InteractionListener listener, Bundle extras) throws RemoteException;

    InteractionSession startInteractionWithListenerAndOptions(String packageName, InteractionCallback callback,
            InteractionListener listener, Prompt prompt, Option[] options, Bundle extras) throws RemoteException;

    abstract class VaVoiceInteractorStub extends Binder implements VaVoiceInteractor {
        static final String DESCRIPTOR = "com.vivo.agent.interact.VaVoiceInteractor";
        static final int TRANSACTION_REGISTER = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_START = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_START_WITH_OPTIONS = FIRST_CALL_TRANSACTION + 3;

        public VaVoiceInteractorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VaVoiceInteractor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VaVoiceInteractor) {
                return (VaVoiceInteractor) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        private static IBinder binderOf(IInterface callback) {
            return callback == null ? null : callback.asBinder();
        }

        /** The local callback, or for a client in another process a proxy that calls it one way. */
        private static CommandCallback commandCallbackOf(IBinder binder) {
            IInterface local = binder.queryLocalInterface(CommandCallback.Listener.DESCRIPTOR);
            if (local instanceof CommandCallback) {
                return (CommandCallback) local;
            }
            return new CommandCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public void onStateChanged(int state) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(CommandCallback.Listener.DESCRIPTOR);
                        data.writeInt(state);
                        binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }
            };
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_REGISTER: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IBinder binder = data.readStrongBinder();
                    CommandCallback callback = binder == null ? null
                            : commandCallbackOf(binder);
                    register(packageName, callback, readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_UNREGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    unregister(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements VaVoiceInteractor {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(String packageName, CommandCallback callback, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(callback));
                    writeBundle(data, extras);
                    remote.transact(TRANSACTION_REGISTER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_UNREGISTER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public InteractionSession startInteractionWithListener(String packageName, InteractionCallback callback,
                    InteractionListener listener, Bundle extras) throws RemoteException {
                return startInteractionWithListenerAndOptions(packageName, callback, listener, null, null, extras);
            }

            @Override
            public InteractionSession startInteractionWithListenerAndOptions(String packageName,
                    InteractionCallback callback, InteractionListener listener, Prompt prompt, Option[] options,
                    Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(callback));
                    data.writeStrongBinder(binderOf(listener));
                    if (prompt == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        prompt.writeToParcel(data, 0);
                    }
                    data.writeTypedArray(options, 0);
                    writeBundle(data, extras);
                    remote.transact(options == null && prompt == null ? TRANSACTION_START : TRANSACTION_START_WITH_OPTIONS,
                            data, reply, 0);
                    reply.readException();
                    return InteractionSession.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
