package com.vivo.agent.base.app;

/**
 * Device customisation (enterprise policy) checks: which assistant features and target apps the
 * device's policy allows, and whether Bluetooth is forced on. A device without such a policy
 * allows every feature and app, and forces nothing.
 */
public class CustomManager {
    private static final CustomManager INSTANCE = new CustomManager();

    public static CustomManager getInstance() {
        return INSTANCE;
    }

    /** feature is the policy's feature number. */
    public boolean isFeatureAllowed(int feature) {
        return true;
    }

    /** Whether commands may open or control the app packageName. */
    public boolean isAllowedByDefault(String packageName) {
        return true;
    }

    public boolean isBluetoothForceOpen() {
        return false;
    }
}
