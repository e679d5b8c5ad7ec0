package com.vivo.agent.base.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ReflectionUnit;

/**
 * Device identifiers: the IMEI (where the app may read it) and the eMMC id of the storage.
 * Both are read once and kept; a failed read gives "" and is tried again next time.
 */
public class ImeiProvider {
    private static final String TAG = "ImeiProvider";
    private static String sImei;
    private static String sEmmcId;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        }
        String imei = "";
        try {
            Context context = BaseApplication.Companion.getContext();
            TelephonyManager tm = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getImei();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getImei: " + e.getMessage());
        }
        sImei = imei == null ? "" : imei;
        return sImei;
    }

    public static String getEmmcId(Context context) {
        if (TextUtils.isEmpty(sEmmcId)) {
            sEmmcId = ReflectionUnit.getSystemProperty("ro.vivo.emmc.id", "");
        }
        return sEmmcId;
    }
}
