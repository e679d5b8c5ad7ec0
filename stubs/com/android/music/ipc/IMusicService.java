// Stand-in for the system music player's AIDL interface (com.android.music.ipc.IMusicService, not
// served). No music service exists here: asInterface gives null for a null binder and otherwise a
// proxy whose calls throw RemoteException.
package com.android.music.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMusicService extends IInterface {
    String getCurrentSongTitle() throws RemoteException;

    String getCurrentAlbum() throws RemoteException;

    String getCurrentArtist() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    void previous() throws RemoteException;

    long getFileSize() throws RemoteException;

    long getPlayedTime() throws RemoteException;

    void getNextSongAfter(long time) throws RemoteException;

    abstract class Stub {
        public static IMusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new IMusicService() {
                private RemoteException gone() {
                    return new RemoteException("no music service");
                }

                public String getCurrentSongTitle() throws RemoteException { throw gone(); }

                public String getCurrentAlbum() throws RemoteException { throw gone(); }

                public String getCurrentArtist() throws RemoteException { throw gone(); }

                public boolean isPlaying() throws RemoteException { throw gone(); }

                public long getCurrentPosition() throws RemoteException { throw gone(); }

                public void previous() throws RemoteException { throw gone(); }

                public long getFileSize() throws RemoteException { throw gone(); }

                public long getPlayedTime() throws RemoteException { throw gone(); }

                public void getNextSongAfter(long time) throws RemoteException { throw gone(); }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
