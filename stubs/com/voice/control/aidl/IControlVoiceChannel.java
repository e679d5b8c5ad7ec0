// Stand-in for the map apps' AIDL interface com.voice.control.aidl.IControlVoiceChannel (not served);
// the voice-control channel a map app exposes. No map app runs here, so asInterface finds none
// but a local implementation.
package com.voice.control.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IControlVoiceChannel extends IInterface {
    String sendCommand(String action, String ext) throws RemoteException;

    abstract class Stub extends Binder implements IControlVoiceChannel {
        private static final String DESCRIPTOR = "com.voice.control.aidl.IControlVoiceChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IControlVoiceChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IControlVoiceChannel ? (IControlVoiceChannel) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
