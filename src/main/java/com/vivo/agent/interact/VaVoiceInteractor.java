package com.vivo.agent.interact;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Consumer;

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

        /** Calls a client's binder one way: the interface token, then what args writes. */
        private static void callOneWay(IBinder binder, String descriptor, int code, Consumer<Parcel> args)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                args.accept(data);
                binder.transact(code, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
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
                    callOneWay(binder, CommandCallback.Listener.DESCRIPTOR, FIRST_CALL_TRANSACTION, data -> data.writeInt(state));
                }
            };
        }

        /** The local callback, or for a client in another process a proxy that calls it one way. */
        private static InteractionCallback interactionCallbackOf(IBinder binder) {
            IInterface local = binder.queryLocalInterface(InteractionCallback.Listener.DESCRIPTOR);
            if (local instanceof InteractionCallback) {
                return (InteractionCallback) local;
            }
            return new InteractionCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                private void call(int code, InteractionSession session, Consumer<Parcel> args) throws RemoteException {
                    callOneWay(binder, InteractionCallback.Listener.DESCRIPTOR, FIRST_CALL_TRANSACTION + code, data -> {
                        data.writeStrongBinder(binderOf(session));
                        args.accept(data);
                    });
                }

                @Override
                public void onCancelled(InteractionSession session) throws RemoteException {
                    call(0, session, data -> { });
                }

                @Override
                public void onResult(InteractionSession session, Bundle option) throws RemoteException {
                    call(1, session, data -> writeBundle(data, option));
                }

                @Override
                public void onStartResult(InteractionSession session, boolean isFinal, Bundle option) throws RemoteException {
                    call(2, session, data -> {
                        data.writeInt(isFinal ? 1 : 0);
                        writeBundle(data, option);
                    });
                }

                @Override
                public void onOptionsResult(InteractionSession session, boolean isFinal, Option[] options, Bundle extras)
                        throws RemoteException {
                    call(3, session, data -> {
                        data.writeInt(isFinal ? 1 : 0);
                        data.writeTypedArray(options, 0);
                        writeBundle(data, extras);
                    });
                }

                @Override
                public void onContinue(InteractionSession session, Bundle option) throws RemoteException {
                    call(4, session, data -> writeBundle(data, option));
                }

                @Override
                public void onUpdate(InteractionSession session, boolean isFinal, Bundle option) throws RemoteException {
                    call(5, session, data -> {
                        data.writeInt(isFinal ? 1 : 0);
                        writeBundle(data, option);
                    });
                }

                @Override
                public void onRecognizeResult(InteractionSession session, boolean isFinal, Bundle result) throws RemoteException {
                    call(6, session, data -> {
                        data.writeInt(isFinal ? 1 : 0);
                        writeBundle(data, result);
                    });
                }
            };
        }

        /** The local listener, or for a client in another process a proxy that calls it one way. */
        private static InteractionListener interactionListenerOf(IBinder binder) {
            IInterface local = binder.queryLocalInterface(InteractionListener.Adapter.DESCRIPTOR);
            if (local instanceof InteractionListener) {
                return (InteractionListener) local;
            }
            return new InteractionListener() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                private void call(int code, Consumer<Parcel> args) throws RemoteException {
                    callOneWay(binder, InteractionListener.Adapter.DESCRIPTOR, code, args);
                }

                @Override
                public void onBeginOfSpeech() throws RemoteException {
                    call(1, data -> { });
                }

                @Override
                public void onBufferReceived(byte[] buffer) throws RemoteException {
                    call(2, data -> data.writeByteArray(buffer));
                }

                @Override
                public void onEndOfSpeech() throws RemoteException {
                    call(3, data -> { });
                }

                @Override
                public void onError(int error) throws RemoteException {
                    call(4, data -> data.writeInt(error));
                }

                @Override
                public void onEvent(int eventType, Bundle params) throws RemoteException {
                    call(5, data -> {
                        data.writeInt(eventType);
                        writeBundle(data, params);
                    });
                }

                @Override
                public void onResults(Bundle results) throws RemoteException {
                    call(6, data -> writeBundle(data, results));
                }

                @Override
                public void onPartialResults(Bundle results) throws RemoteException {
                    call(7, data -> writeBundle(data, results));
                }

                @Override
                public void onRmsChanged(float rmsdB) throws RemoteException {
                    call(8, data -> data.writeFloat(rmsdB));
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
                case TRANSACTION_START:
                case TRANSACTION_START_WITH_OPTIONS: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IBinder callbackBinder = data.readStrongBinder();
                    IBinder listenerBinder = data.readStrongBinder();
                    Prompt prompt = data.readInt() != 0 ? Prompt.CREATOR.createFromParcel(data) : null;
                    Option[] options = data.createTypedArray(Option.CREATOR);
                    Bundle extras = readBundle(data);
                    InteractionCallback callback = callbackBinder == null ? null : interactionCallbackOf(callbackBinder);
                    InteractionListener listener = listenerBinder == null ? null : interactionListenerOf(listenerBinder);
                    InteractionSession session = code == TRANSACTION_START
                            ? startInteractionWithListener(packageName, callback, listener, extras)
                            : startInteractionWithListenerAndOptions(packageName, callback, listener, prompt, options, extras);
                    reply.writeNoException();
                    reply.writeStrongBinder(binderOf(session));
                    return true;
                }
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
