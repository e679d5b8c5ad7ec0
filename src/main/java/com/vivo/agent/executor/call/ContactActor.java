/*
 * Runs contact commands only while contacts permission is held: without it, supportsItem requests
 * READ_CONTACTS and WRITE_CONTACTS and declines the item, and a failed foreground fill sends
 * currentCommand unchanged.
 */
package com.vivo.agent.executor.call;

import android.Manifest;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.privacy.PermissionRequester;

class ContactActor extends PhoneBaseActor {
    public ContactActor(String actionId) {
        super(actionId);
    }

    @Override
    protected void fillFromForegroundFail() {
        sendCommand(currentCommand);
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        // Declining here leaves the item untaken; the result of the request arrives through
        // privacyPermissionCallback.
        if (!PermissionRequester.hasContactsPermission()) {
            PermissionRequester.requestPermission(new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    103, null ,
                    privacyPermissionCallback);
            return false;
        }
        return super.supportsItem(item);
    }
}
