/*
 * Declares one callback that receives a result code, a string array and an int array of grant
 * results.
 */
package com.vivo.agent.privacy;

public interface PermissionResultCallback {
    void onRequestPermissionsResult(int resultCode, String[] message, int[] grantResults);
}
