/*
 * Wraps an FtTelephony common-API channel to query vice SIM records. Most queries convert their
 * argument with getSubId and build FtTelephonyApiParams carrying an API tag, the converted id and
 * isViceSimApiTag set to true, then read the reply with defaults for absent fields. getInstance
 * keeps one shared manager, but the telephony handle and the application context are static and
 * are reassigned by every construction, so all instances query through the most recently built
 * one. getViceSimInfoForSubId gathers a full record into a DeputyNumSlotInfo, parsing its list
 * fields from JSON array strings.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.FtTelephonyApiParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeputyNumManager {
    private static volatile DeputyNumManager instance;
    private static FtTelephony telephony;
    private static Context appContext;


    /**
     * Looks up a record only when getSubId returns a positive value; 0 or a negative result gives
     * null, while the count and number queries below also accept 0.
     */
    public DeputyNumSlotInfo getViceSimInfoForSlot(int subId) {
        int slotId = getSubId(subId);
        if (slotId > 0) {
            return getViceSimInfoForSubId(slotId);
        } else {
            return null;
        }
    }

    /**
     * A negative subId returns a record of defaults without any query, and a null reply also
     * leaves every default, including null passId and sessionId. Otherwise missing integers become
     * 0 and missing strings become empty.
     */
    public DeputyNumSlotInfo getViceSimInfoForSubId(int subId) {
        DeputyNumSlotInfo info = new DeputyNumSlotInfo();
        FtTelephonyApiParams apiParams = new FtTelephonyApiParams("API_TAG_getViceSimInfoFromFtForSubId");
        if (subId < 0) {
            return info;
        }
        apiParams.put("subId", subId);
        apiParams.put("isViceSimApiTag", true);
        FtTelephonyApiParams result = telephony.commonApi(apiParams);

        if (result != null) {
            try {

                // The alert flag is read from the key alertFalg as spelled; each value is fetched
                // twice, once for the null test and once for use.
                info.setAlertFlag(result.getAsInteger("alertFalg") == null ? 0 : result.getAsInteger("alertFalg"));
                info.setNoticeFlag(result.getAsInteger("noticeFlag") == null ? 0 : result.getAsInteger("noticeFlag"));
                info.setPassId(result.getAsString("passId") == null ? "" : result.getAsString("passId"));
                info.setSessionId(result.getAsString("sessionId") == null ? "" : result.getAsString("sessionId"));
                info.setViceCardAllCount(result.getAsInteger("viceCardAllCount") == null ? 0 : result.getAsInteger("viceCardAllCount"));
                info.setViceLoginStatus(result.getAsInteger("viceCardLoginStatus") == null ? 0 : result.getAsInteger("viceCardLoginStatus"));
                info.setViceCardLoginCount(result.getAsInteger("viceCardLoginCount") == null ? 0 : result.getAsInteger("viceCardLoginCount"));


                // The four lists are parsed in order: login flags, numbers, business codes, names.
                // A failure is logged and skips the remaining steps, so the lists before it are
                // filled and the rest keep their three-element defaults. A reply whose viceLogin
                // holds 2 entries gives a two-element array, so lengths follow the reply, not the
                // default.
                JSONArray viceLogin = new JSONArray(result.getAsString("viceLogin"));
                boolean[] viceLoginBoolean = new boolean[viceLogin.length()];
                for (int i = 0; i < viceLogin.length(); i++) {
                    viceLoginBoolean[i] = viceLogin.getBoolean(i);
                }
                info.setViceLogin(viceLoginBoolean);

                JSONArray viceCardNumber = new JSONArray(result.getAsString("viceCardNumber"));
                String[] viceNumberArray = new String[viceCardNumber.length()];
                for (int i = 0; i < viceCardNumber.length(); i++) {
                    viceNumberArray[i] = viceCardNumber.getString(i);
                }
                info.setViceCardNumber(viceNumberArray);

                JSONArray viceCardBussiness = new JSONArray(result.getAsString("viceCardBussiness"));
                int[] viceBussinessArray = new int[viceCardBussiness.length()];
                for (int i = 0; i < viceCardBussiness.length(); i++) {
                    viceBussinessArray[i] = viceCardBussiness.getInt(i);
                }
                info.setViceCardBusiness(viceBussinessArray);

                JSONArray viceCardName = new JSONArray(result.getAsString("viceCardName"));
                String[] viceNameArray = new String[viceCardName.length()];
                for (int i = 0; i < viceCardName.length(); i++) {
                    viceNameArray[i] = viceCardName.getString(i);
                }
                info.setViceCardName(viceNameArray);
            } catch (Exception e) {
                LogUtils2.e("ViceSimUtils", "getCurrentViceSimInfoForSubId error " + e.toString());
                LogUtils2.e("ViceSimUtils", "", e);
            }
        }

        return info;
    }

    /**
     * Inner non-static class, so each instance needs an enclosing manager. Array fields start as
     * three-element defaults. Setters store the given array itself and getters return it, so a
     * caller's changes to a returned array show up in the record.
     */
    public class DeputyNumSlotInfo {
        private int alertFlag;
        private int noticeFlag;
        private String passId;
        private String sessionId;
        private int viceCardAllCount;
        private int viceCardLoginCount;
        private int[] viceCardBusiness = {0, 0, 0};
        private boolean[] viceLogin = {false, false, false};
        private String[] viceCardName = {"", "", ""};
        private String[] viceCardNumber = {"", "", ""};
        private int viceLoginStatus;

        public DeputyNumSlotInfo() {
        }

        public int getViceCardLoginCount() {
            return viceCardLoginCount;
        }

        public String[] getViceCardName() {
            return viceCardName;
        }

        public int[] getViceCardBusiness() {
            return viceCardBusiness;
        }

        public String[] getViceCardNumber() {
            return viceCardNumber;
        }

        public void setAlertFlag(int alertFlag) {
            this.alertFlag = alertFlag;
        }

        public void setViceLogin(boolean[] viceLogin) {
            this.viceLogin = viceLogin;
        }

        public void setNoticeFlag(int noticeFlag) {
            this.noticeFlag = noticeFlag;
        }

        public void setPassId(String passId) {
            this.passId = passId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setViceCardAllCount(int viceCardAllCount) {
            this.viceCardAllCount = viceCardAllCount;
        }

        public void setViceCardBusiness(int[] viceCardBusiness) {
            this.viceCardBusiness = viceCardBusiness;
        }

        public void setViceCardLoginCount(int viceCardLoginCount) {
            this.viceCardLoginCount = viceCardLoginCount;
        }

        public void setViceCardName(String[] viceCardName) {
            this.viceCardName = viceCardName;
        }

        public void setViceCardNumber(String[] viceCardNumber) {
            this.viceCardNumber = viceCardNumber;
        }

        public void setViceLoginStatus(int viceLoginStatus) {
            this.viceLoginStatus = viceLoginStatus;
        }

        /**
         * Logs the scalar fields, then each non-null array through one reused list that is cleared
         * before every array after the first, so each line shows only that array's entries.
         */
        public void logInfo() {
            LogUtils2.d("ViceSimUtils", "==============ViceSimInfo begin=============");
            LogUtils2.d("ViceSimUtils", "mViceLoginStatus: " + viceLoginStatus);
            LogUtils2.d("ViceSimUtils", "mViceCardAllCount: " + viceCardAllCount);
            LogUtils2.d("ViceSimUtils", "mViceCardLoginCount: " + viceCardLoginCount);
            LogUtils2.d("ViceSimUtils", "mViceCardLoginCount: " + viceCardLoginCount);
            List<Object> misViceCardLogin = new ArrayList<>();
            if (viceCardBusiness != null) {
                for (int item : viceCardBusiness) {
                    misViceCardLogin.add(item);
                }
                LogUtils2.d("ViceSimUtils", "viceCardBusiness: " + misViceCardLogin);
            }

            if (viceLogin != null) {
                misViceCardLogin.clear();
                for (boolean item : viceLogin) {
                    misViceCardLogin.add(item);
                }
                LogUtils2.d("ViceSimUtils", "misViceCardLogin: " + misViceCardLogin);
            }

            if (viceCardName != null) {
                misViceCardLogin.clear();
                for (String item : viceCardName) {
                    misViceCardLogin.add(item);
                }
                LogUtils2.d("ViceSimUtils", "misViceCardLogin: " + misViceCardLogin);
            }

            if (viceCardNumber != null) {
                misViceCardLogin.clear();
                for (String item : viceCardNumber) {
                    misViceCardLogin.add(item);
                }
                LogUtils2.d("ViceSimUtils", "misViceCardLogin: " + misViceCardLogin);
            }
            LogUtils2.d("ViceSimUtils", "==============ViceSimInfo end=============");
        }

    }

    /**
     * Double-checked lazy creation on the volatile instance, locking on the DeputyNumSlotInfo
     * class object; ctx is used only by the call that creates the instance, and later arguments
     * are ignored.
     */
    public static DeputyNumManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (DeputyNumSlotInfo.class) {
                if (instance == null) {
                    instance = new DeputyNumManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than ctx and fetches the telephony handle from it; both
     * land in static fields, so constructing another manager replaces them for every instance.
     */
    public DeputyNumManager(Context ctx) {
        LogUtils2.v( "ViceSimUtils", "init version 1.7");
        appContext = ctx.getApplicationContext();
        FtTelephony FtTelephony = FtTelephonyAdapter.getFtTelephony(appContext);
        telephony = FtTelephony;
    }

    /**
     * Returns the integer result field, or 0 when getSubId gives a negative value or the reply or
     * its result is absent.
     */
    public int getViceSimAllCount(int subId) {
        FtTelephonyApiParams apiParams = new FtTelephonyApiParams("API_TAG_getViceSimAllCountForSubId");
        int slotId = getSubId(subId);
        if (slotId >= 0) {
            apiParams.put("subId", slotId);
            apiParams.put("isViceSimApiTag", true);
            FtTelephonyApiParams result = telephony.commonApi(apiParams);
            if (result != null && result.getAsInteger("result") != null) {
                return result.getAsInteger("result");
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same flow as getViceSimAllCount under a different API tag.
     */
    public int getViceSimOnlineCount(int subId) {
        FtTelephonyApiParams apiParams = new FtTelephonyApiParams("API_TAG_getViceSimOnlineCountForSubId");
        int slotId = getSubId(subId);
        if (slotId >= 0) {
            apiParams.put("subId", slotId);
            apiParams.put("isViceSimApiTag", true);
            FtTelephonyApiParams result = telephony.commonApi(apiParams);
            if (result != null && result.getAsInteger("result") != null) {
                return result.getAsInteger("result");
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Adds orderId to pick one entry; returns false for a negative converted id or for a reply
     * without a boolean result.
     */
    public boolean isViceSimOnlineWithId(int subId, int orderId) {
        FtTelephonyApiParams apiParams = new FtTelephonyApiParams("API_TAG_isViceSimOnlineWithIdForSubId");
        int slotId = getSubId(subId);
        if (slotId >= 0) {
            apiParams.put("subId", slotId);
            apiParams.put("orderId", orderId);
            apiParams.put("isViceSimApiTag", true);
            FtTelephonyApiParams result = telephony.commonApi(apiParams);
            if (result != null && result.getAsBoolean("result") != null) {
                return result.getAsBoolean("result");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same pattern with a string result; an absent value or a negative converted id gives an empty
     * string, never null.
     */
    public String getViceSimPhoneNumber(int subId, int orderId) {
        FtTelephonyApiParams apiParams = new FtTelephonyApiParams("API_TAG_getViceSimPhoneNumberForSubId");
        int slotId = getSubId(subId);
        if (slotId >= 0) {
            apiParams.put("subId", slotId);
            apiParams.put("orderId", orderId);
            apiParams.put("isViceSimApiTag", true);
            FtTelephonyApiParams result = telephony.commonApi(apiParams);
            if (result != null && result.getAsString("result") != null) {
                return result.getAsString("result");
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    /**
     * Passes its argument to getSubIdBySlot on the shared telephony handle; the slot-based queries
     * call this first, so they need a manager to have been constructed.
     */
    public  int getSubId(int subId) {
        return telephony.getSubIdBySlot(subId);
    }

    // 判断槽位是否在支持的槽位范围内
    public  boolean isSupportedSlot(int slotId) {
        // Accepts slots 0, 2, 3 and 4; 1 and every other value give false.
        return slotId ==0 || slotId ==2|| slotId ==3 || slotId ==4;
    }

}
