// Stand-in for the vendor voice SDK's AIDL interface AiVoiceCommandService (not served): the
// command service a system app (clock, phone...) exposes to the assistant.
package com.vivo.aivoice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AiVoiceCommandService extends IInterface {
    int getJarVersion() throws RemoteException;

    String getSysAppStatus(String packageName) throws RemoteException;

    void sendCommand(String command) throws RemoteException;

    void setCallback(AiVoiceCallback callback) throws RemoteException;

    abstract class AiVoiceCommandServiceStub extends Binder implements AiVoiceCommandService {
        private static final String DESCRIPTOR = "com.vivo.aivoice.AiVoiceCommandService";

        public AiVoiceCommandServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AiVoiceCommandService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AiVoiceCommandService ? (AiVoiceCommandService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
