/*
 * Declares one handler that takes a request code, permission names and their grant results.
 */
package com.vivo.agent.privacy;

public interface PermissionResultHandler {
    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
