package com.vivo.agent.interact;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * How the voice skill service answers an interaction. Listener is the client side that receives
 * the answers.
 */
public interface InteractionCallback extends IInterface {
    void onCancelled(InteractionSession session) throws RemoteException;

    void onResult(InteractionSession session, Bundle option) throws RemoteException;

    void onStartResult(InteractionSession session, boolean isFinal, Bundle option) throws RemoteException;

    void onOptionsResult(InteractionSession session, boolean isFinal, Option[] options, Bundle extras)
            throws RemoteException;

    void onContinue(InteractionSession session, Bundle option) throws RemoteException;

    void onUpdate(InteractionSession session, boolean isFinal, Bundle option) throws RemoteException;

    void onRecognizeResult(InteractionSession session, boolean isFinal, Bundle result) throws RemoteException;

    abstract class Listener extends Binder implements InteractionCallback {
        static final String DESCRIPTOR = "com.vivo.agent.interact.InteractionCallback";

        public Listener() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            InteractionSession session = InteractionSession.Stub.asInterface(data.readStrongBinder());
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onCancelled(session);
                    break;
                case 1:
                    onResult(session, readBundle(data));
                    break;
                case 2: {
                    boolean isFinal = data.readInt() != 0;
                    onStartResult(session, isFinal, readBundle(data));
                    break;
                }
                case 3: {
                    boolean isFinal = data.readInt() != 0;
                    Option[] options = data.createTypedArray(Option.CREATOR);
                    onOptionsResult(session, isFinal, options, readBundle(data));
                    break;
                }
                case 4:
                    onContinue(session, readBundle(data));
                    break;
                case 5: {
                    boolean isFinal = data.readInt() != 0;
                    onUpdate(session, isFinal, readBundle(data));
                    break;
                }
                default: {
                    boolean isFinal = data.readInt() != 0;
                    onRecognizeResult(session, isFinal, readBundle(data));
                    break;
                }
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
