/*
 * Declares a Binder interface with two calls that add or remove a fence center given as a string,
 * each returning an int.
 */
package com.vivo.assistant.services.lbs;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGeofenceManager extends IInterface {
    int addFenceCenter(String fenceCenter) throws RemoteException;
    int removeFenceCenter(String fenceCenter) throws RemoteException;

    public static final String DESCRIPTOR = "com.vivo.assistant.services.lbs.IGeofenceManager";

}
