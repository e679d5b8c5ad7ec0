package com.vivo.agent.privacy;

/**
 * The runtime permissions without which the assistant cannot listen.
 */
public class PrivacyPermissionHelper {

    /** The microphone permission is granted. */
    public static boolean hasRequiredPermissions() {
        return PermissionRequester.hasRecordAudioPermission();
    }
}
