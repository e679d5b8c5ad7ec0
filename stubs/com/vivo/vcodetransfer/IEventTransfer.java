// Stand-in for the vendor event-transfer service interface (not served); only the calls the
// vcode SDK makes.
package com.vivo.vcodetransfer;

import android.os.IInterface;
import android.os.RemoteException;

import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

public interface IEventTransfer extends IInterface {
    ASharedMemoryHolderCompat getASharedMemoryHolderCompat() throws RemoteException;
}
