package com.vivo.agent.interact;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The recognition events of an interaction. Adapter receives them and ignores those it does not
 * override.
 */
public interface InteractionListener extends IInterface {
    void onBeginOfSpeech() throws RemoteException;

    void onBufferReceived(byte[] buffer) throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onError(int error) throws RemoteException;

    void onEvent(int eventType, Bundle params) throws RemoteException;

    void onResults(Bundle results) throws RemoteException;

    void onPartialResults(Bundle results) throws RemoteException;

    void onRmsChanged(float rmsdB) throws RemoteException;

    class Adapter extends Binder implements InteractionListener {
        static final String DESCRIPTOR = "com.vivo.agent.interact.InteractionListener";

        public Adapter() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onResults(Bundle results) {
        }

        @Override
        public void onPartialResults(Bundle results) {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        private static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        /** Codes: 1 begin, 2 buffer, 3 end, 4 error, 5 event, 6 results, 7 partial, 8 rms. */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    onBeginOfSpeech();
                    break;
                case 2:
                    onBufferReceived(data.createByteArray());
                    break;
                case 3:
                    onEndOfSpeech();
                    break;
                case 4:
                    onError(data.readInt());
                    break;
                case 5: {
                    int eventType = data.readInt();
                    onEvent(eventType, readBundle(data));
                    break;
                }
                case 6:
                    onResults(readBundle(data));
                    break;
                case 7:
                    onPartialResults(readBundle(data));
                    break;
                default:
                    onRmsChanged(data.readFloat());
                    break;
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
