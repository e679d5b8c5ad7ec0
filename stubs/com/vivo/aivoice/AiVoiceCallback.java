// Stand-in for the vendor voice SDK's AIDL interface AiVoiceCallback (not served): how a system
// app's command service answers the assistant.
package com.vivo.aivoice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AiVoiceCallback extends IInterface {
    void onEvent(String event) throws RemoteException;

    abstract class AiVoiceCallbackStub extends Binder implements AiVoiceCallback {
        private static final String DESCRIPTOR = "com.vivo.aivoice.AiVoiceCallback";

        public AiVoiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
