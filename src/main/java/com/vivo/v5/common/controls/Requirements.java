/*
 * Defines the minimum Android API level and RAM in GB that checkState enforces, with two presets:
 * High (Android M, 3 GB) and Low (KitKat, 2 GB). A value of zero or less turns that check off.
 */
package com.vivo.v5.common.controls;

/**
 * 使用内核的设备要求：
 * Android最低版本
 * 最低内存（GB）
 */
public interface Requirements {
    int minAndroidVersion();

    float minRamSize();

    Requirements High = new Requirements() {
        @Override
        public final int minAndroidVersion() {
            return android.os.Build.VERSION_CODES.M;
        }

        @Override
        public final float minRamSize() {
            return 3f;
        }
    };
    Requirements Low = new Requirements() {
        @Override
        public final int minAndroidVersion() {
            return android.os.Build.VERSION_CODES.KITKAT;
        }

        @Override
        public final float minRamSize() {
            return 2f;
        }
    };
}
