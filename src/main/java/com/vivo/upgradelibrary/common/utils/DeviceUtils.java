/*
 * Reads SIM operator codes from system properties through reflection on
 * android.os.SystemProperties and records the SIM layout into settings through SettingsUtils. When
 * ro.boot.hardware is qcom, both slots come from one comma-separated gsm.sim.operator.numeric
 * value; elsewhere each slot has its own property. reportSimState counts the SIMs, picks the slot
 * keys and state code, and always writes the default data slot. isVivoDevice checks the build
 * manufacturer.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.lang.reflect.Method;

/**
 * @Description : 设备工具类
 */
public final class DeviceUtils {

    private static String getSimOperator() {
        final String bootHardware = getSystemProperty("ro.boot.hardware", null);
        // For qcom the first list entry is slot 1; an empty first entry or no list gives null.
        if (bootHardware != null && bootHardware.equals("qcom")) {
            final String[] operatorList = getSimOperatorList();
            if (operatorList != null) {
                if (operatorList.length > 0) {
                    final String operator1 = operatorList[0];
                    if (operator1 != null && operator1.equals("")) {
                        return null;
                    }
                    return operator1;
                }
            }
        } else {
            return getSystemProperty("gsm.sim.operator.numeric", null);
        }
        return null;
    }

    private static String getSecondSimOperator() {
        final String bootHardware = getSystemProperty("ro.boot.hardware", null);
        // For qcom a one-entry list returns that entry and a two-entry list the second entry.
        // Three or more entries return null, as does an empty entry.
        if (bootHardware != null && bootHardware.equals("qcom")) {
            final String[] operatorList = getSimOperatorList();
            String s = null;
            if (operatorList != null && operatorList.length > 0) {
                if (operatorList.length == 1) {
                    s = operatorList[0];
                } else if (operatorList.length == 2) {
                    s = operatorList[1];
                }
                if (s == null || !s.equals("")) {
                    return s;
                }
            }
        } else {
            return getSystemProperty("gsm.sim.operator.numeric.2", null);
        }
        return null;
    }

    private static String[] getSimOperatorList() {
        final String systemProperty = getSystemProperty("gsm.sim.operator.numeric", null);
        if (systemProperty != null && systemProperty.length() > 0) {
            // String.split drops trailing empty strings: "A," gives one entry, while ",B" gives an
            // empty first entry and "B".
            return systemProperty.split(",");
        }
        return null;
    }

    /**
     * defaultValue is returned when reflection fails or the property is unset or empty.
     */
    private static String getSystemProperty(final String key, final String defaultValue) {
        String value = null;
        try {
            final Class<?> forName = Class.forName("android.os.SystemProperties");
            // Uses the one-argument get overload; this method applies defaultValue afterwards.
            final Method method = forName.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception ex) {
            UpgradeLogger.error("Device", "Exception:" + ex, ex);
        }
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return value;
    }

    private static String getDefaultDataPhoneId() {
        int phoneId = -99;
        try {
            final Class<?> forName = Class.forName("android.telephony.SubscriptionManager");
            // The default data subscription id is read first and then turned into its slot index;
            // any failure, such as either method missing, gives "-99".
            phoneId = (Integer) forName
                    .getMethod("getDefaultDataSubId", new Class[0])
                    .invoke(null);
            phoneId = (Integer) forName
                    .getMethod("getSlotId", int.class)
                    .invoke(null, phoneId);
        } catch (Exception ex) {
            UpgradeLogger.warn("Device", "getDefaultDataPhoneId , " + ex);
            phoneId = -99;
        }
        return String.valueOf(phoneId);
    }

    /**
     * simCount counts SIMs present (0, 1 or 2). With 0, only "ms" is written.
     */
    public static void reportSimState(final Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        final String bootHardware = getSystemProperty("ro.boot.hardware", null);
        int simCount = 0;
        // For qcom, any list not of length two counts as one SIM, and two entries with either one
        // empty also count as one.
        if (bootHardware != null && bootHardware.equals("qcom")) {
            final String[] operatorList = getSimOperatorList();
            if (operatorList != null && operatorList.length > 0) {
                if (operatorList.length != 2) {
                    simCount = 1;
                } else {
                    final String firstOperator = operatorList[0];
                    final String secondOperator = operatorList[1];
                    if (firstOperator == null || firstOperator.equals("") || secondOperator == null || secondOperator.equals("")) {
                        simCount = 1;
                    } else {
                        simCount = 2;
                    }
                }
            }
        } else {
            final String firstOperator = getSystemProperty("gsm.sim.operator.numeric", null);
            final String secondOperator = getSystemProperty("gsm.sim.operator.numeric.2", null);
            // getSystemProperty maps empty values to null, so each non-null property here is one
            // present SIM.
            if (firstOperator != null || secondOperator != null) {
                if (firstOperator != null && secondOperator != null) {
                    simCount = 2;
                } else {
                    simCount = 1;
                }
            }
        }
        // sim_state is 1 when the single SIM is in slot 1, 2 when the single SIM has no slot 1
        // operator, and 3 for two SIMs. For qcom, ",B" goes to the slot 2 keys with sn2 "B".
        if (simCount == 1) {
            final String simOperator = getSimOperator();
            if (simOperator != null) {
                SettingsUtils.putLong(contentResolver, "st1", SystemClock.elapsedRealtime());
                SettingsUtils.putString(contentResolver, "sn1", simOperator);
                SettingsUtils.putInt(contentResolver, "sf", simCount);
                SettingsUtils.putInt(contentResolver, "sim_state", 1);
            } else {
                SettingsUtils.putLong(contentResolver, "st2", SystemClock.elapsedRealtime());
                SettingsUtils.putString(contentResolver, "sn2", getSecondSimOperator());
                SettingsUtils.putInt(contentResolver, "sf", simCount);
                SettingsUtils.putInt(contentResolver, "sim_state", 2);
            }
        } else if (simCount == 2) {
            SettingsUtils.putLong(contentResolver, "st1", SystemClock.elapsedRealtime());
            SettingsUtils.putString(contentResolver, "sn1", getSimOperator());
            SettingsUtils.putLong(contentResolver, "st2", SystemClock.elapsedRealtime());
            SettingsUtils.putString(contentResolver, "sn2", getSecondSimOperator());
            SettingsUtils.putInt(contentResolver, "sf", simCount);
            SettingsUtils.putInt(contentResolver, "sim_state", 3);
        }
        // Written on every call, including when no SIM is found.
        SettingsUtils.putString(contentResolver, "ms", getDefaultDataPhoneId());
    }

    public static boolean isVivoDevice() {
        // TextUtils.isEmpty covers null, so the toLowerCase calls below never see null.
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            UpgradeLogger.info("Device", "Build.MANUFACTURER is null");
            return false;
        }
        if (Build.MANUFACTURER.toLowerCase().contains("bbk")//Build.MANUFACTURER 包含 bbk
                || Build.MANUFACTURER.toLowerCase().startsWith("vivo")//Build.MANUFACTURER 以 vivo 开头
                ) {
            return true;
        }
        return false;
    }
}
