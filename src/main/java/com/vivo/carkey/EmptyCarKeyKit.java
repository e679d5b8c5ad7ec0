/*
 * Provides a do-nothing ICarKeyKit that CarKeyService hands out while no remote proxy is
 * connected. Every method only writes a debug log. Where a result is needed it returns a fixed
 * value: null for the driving statistic, an empty string for the card data and false for the
 * new-version check. One lazily created instance is shared by all callers.
 */
package com.vivo.carkey;

import android.os.RemoteException;

import com.vivo.carlink.kit.impl.util.LogUtil;

public class EmptyCarKeyKit extends ICarKeyKit.CarKeyKitStub {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile EmptyCarKeyKit instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private EmptyCarKeyKit() {
    }

    public static EmptyCarKeyKit getInstance() {
        // The unlocked first check skips the lock once the object exists. The second check, inside
        // the lock, stops two threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (EmptyCarKeyKit.class) {
                if (instance == null) {
                    instance = new EmptyCarKeyKit();
                }
            }
        }
        return instance;
    }

    @Override
    public void registerCallback(ICarKeyKitCallback cb) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "registerCallback");
    }

    @Override
    public void unregisterCallback() throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "unregisterCallback");
    }

    @Override
    public void controlCar(String jsonData) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "controlCar");
    }

    @Override
    public void queryCarStatus(int statusType, CarStatusCallback mCarStatusCallback) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "queryCarStatus");
    }

    @Override
    public String getLastWeekDrivingStatistic(String pkgName) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "getLastWeekDrivingStatistic empty");
        return null;
    }

    @Override
    public String getCarCardBeanJson(String pkgName) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "getCarCardBeanJson, pkgName=" + pkgName);
        return "";
    }

    @Override
    public void registerCarStateChangeListener(String pkgName, ICarStateChangeListener listener) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "registerCarStateChangeListener, pkgName=" + pkgName);
    }

    @Override
    public void unregisterCarStateChangeListener(String pkgName) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "unregisterCarStateChangeListener, pkgName=" + pkgName);
    }

    @Override
    public boolean isNewVersionNeedExpose(String pkgName) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "isNewVersionNeedExpose, pkgName=" + pkgName);
        return false;
    }

    @Override
    public void setNewVersionHasExposed(String pkgName) throws RemoteException {
        LogUtil.d("EmptyCarKeyKit", "setNewVersionHasExposed, pkgName=" + pkgName);
    }

}
