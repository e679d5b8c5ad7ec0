/*
 * Receives activity-manager callbacks through a binder stub: starts and resumes are logged and
 * allowed to go ahead by returning true, while crash, early-unresponsive, unresponsive and
 * system-hang reports get fixed answers (true or 0) without their arguments being read.
 */
package com.vivo.agent.app;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;

import com.vivo.agent.util.LogUtils2;

public class ActivityControllerImpl extends IActivityController.Stub {

    @Override
    public boolean activityResuming(String pkgn) throws RemoteException {
        LogUtils2.info("ActivityController", "activityResuming : " + pkgn);
        return true;
    }

    @Override
    public boolean activityStarting(Intent intent, String pkgn) throws RemoteException {
        // Logs the intent's string form, which names its action and component, instead of the
        // package string passed alongside it.
        LogUtils2.info("ActivityController", "activityStarting : " + intent);
        return true;
    }

    @Override
    public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException {
        return true;
    }

    @Override
    public int appEarlyNotResponding(String processName, int pid, String annotation) throws RemoteException {
        return 0;
    }

    @Override
    public int appNotResponding(String processName, int pid, String processStats) throws RemoteException {
        return 0;
    }

    @Override
    public int systemNotResponding(String message) throws RemoteException {
        return 0;
    }

}
