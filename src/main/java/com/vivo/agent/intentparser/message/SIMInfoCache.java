package com.vivo.agent.intentparser.message;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIM cards inserted in the phone, read from the SubscriptionManager: per card its
 * subscription id, slot, display name and carrier name (simType), and the default data card.
 * getInsertedSIMList() is null when no card is in (or the phone state may not be read).
 */
public class SIMInfoCache {
    private static final String TAG = "SIMInfoCache";
    private static volatile SIMInfoCache sInstance;
    private final Context mContext;

    public static class SIMInfo {
        public int mSimId;
        public int mSlot;
        public String mDisplayName;
        public String mSimType;

        public int getmSimId() {
            return mSimId;
        }

        public int getmSlot() {
            return mSlot;
        }

        public String getmDisplayName() {
            return mDisplayName;
        }

        public String getmSimType() {
            return mSimType;
        }
    }

    private SIMInfoCache(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SIMInfoCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SIMInfoCache.class) {
                if (sInstance == null) {
                    sInstance = new SIMInfoCache(context);
                }
            }
        }
        return sInstance;
    }

    public List<SIMInfo> getInsertedSIMList() {
        List<SIMInfo> list = new ArrayList<>();
        try {
            SubscriptionManager sm = mContext.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    SIMInfo sim = new SIMInfo();
                    sim.mSimId = info.getSubscriptionId();
                    sim.mSlot = info.getSimSlotIndex();
                    sim.mDisplayName = String.valueOf(info.getDisplayName());
                    sim.mSimType = String.valueOf(info.getCarrierName());
                    list.add(sim);
                }
            }
        } catch (SecurityException e) {
            LogUtils2.e(TAG, "getInsertedSIMList: " + e.getMessage());
        }
        return list.isEmpty() ? null : list;
    }

    public boolean isSimInserted() {
        return getInsertedSIMList() != null;
    }

    public int getDefaultSim() {
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }

    public String getDefaultSimName(int simId) {
        List<SIMInfo> list = getInsertedSIMList();
        if (list != null) {
            for (SIMInfo sim : list) {
                if (sim.mSimId == simId) {
                    return sim.mDisplayName;
                }
            }
        }
        return "";
    }

    public boolean getRoamingStatus(int simId) {
        try {
            TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
            return tm != null && tm.createForSubscriptionId(simId).isNetworkRoaming();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getRoamingStatus: " + e.getMessage());
            return false;
        }
    }
}
