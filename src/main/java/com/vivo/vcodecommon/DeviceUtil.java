package com.vivo.vcodecommon;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM facts the vcode SDK adds to uploaded events. Values the device does not give are empty.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The slot (1 or 2) of the default data SIM, or "" when none is known. */
    public static String getMainSim(Context context) {
        try {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return "";
            }
            int slot = SubscriptionManager.getSlotIndex(subId);
            return slot < 0 ? "" : String.valueOf(slot + 1);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getSimId1(Context context) {
        return getSimOperator(context, 0);
    }

    public static String getSimId2(Context context) {
        return getSimOperator(context, 1);
    }

    public static String getSimTime1(Context context) {
        return getSimTime(context, 1);
    }

    public static String getSimTime2(Context context) {
        return getSimTime(context, 2);
    }

    private static String getSimOperator(Context context, int slot) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState(slot) != TelephonyManager.SIM_STATE_READY) {
                return "";
            }
            int[] subIds = ((SubscriptionManager) context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getSubscriptionIds(slot);
            if (subIds == null || subIds.length == 0) {
                return "";
            }
            String op = tm.createForSubscriptionId(subIds[0]).getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable t) {
            return "";
        }
    }

    /** Time the SIM in the slot was first seen, as kept by the system in settings. */
    private static String getSimTime(Context context, int slot) {
        if (context == null) {
            return "";
        }
        try {
            String v = Settings.Global.getString(context.getContentResolver(), "sim" + slot + "_insert_time");
            return v == null ? "" : v;
        } catch (Throwable t) {
            return "";
        }
    }
}
