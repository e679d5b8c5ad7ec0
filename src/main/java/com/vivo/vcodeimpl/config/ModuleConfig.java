/*
 * Holds one module's configuration: module-wide settings and report addresses in a Module, and
 * event rules in a concurrent map keyed by event id. It also keeps flags and times that
 * ModuleConfigManager reads when it applies, rewrites or refreshes configs. EventConfig keeps
 * per-event switches, pages and parameters, and Param and PageConfig are small serializable
 * records it uses. Several getters in Module and EventConfig are aliases of one field, so a setter
 * changes what all its aliases return.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.constants.DeviceConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class ModuleConfig {
    public static final String TAG = RuleUtil.genTag("ModuleConfig");
    /**
     * Static, so the event configs of every module share this one lock; it guards only params,
     * paramsName and mobileStatusList.
     */
    protected static final Object LOCK = new Object();
    private final String moduleId;
    /**
     * module config data object
     */
    private Module module;
    /**
     * event config map, {@link EventConfig#eventId} as key
     */
    private Map<String, ModuleConfig.EventConfig> events = new ConcurrentHashMap<>();

    /**
     * is config updated
     */
    private boolean configUpdated = false;

    /**
     * Read by ModuleConfigManager.shouldRequest once the versions match and the refresh interval
     * has passed. A 0 here or in retryTime requests at once. Values equal to the saved interval
     * and start times hold the request back.
     */
    private long updateTime = 0;

    /**
     * Compared with the saved start time in that same check in shouldRequest.
     */
    private long retryTime = 0;

    /**
     * ModuleConfigManager.saveConfig applies and stores a config only while this is false, which
     * is the default.
     */
    private boolean enabled = false;

    /**
     * When the encryption mode changes, only valid cached configs are written back to storage.
     */
    private boolean valid = true;

    private JSONArray extras;
    /**
     * Set to the installed versionCode when fetched. shouldRequest applies its time checks only
     * while the two are equal, so a null or different value lets a request through.
     */
    private String version;

    /**
     * Starts with a default Module, whose report URLs are read when it is built, and with no
     * events.
     */
    public ModuleConfig(String moduleId) {
        this.moduleId = moduleId;
        module = new Module();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * getModule, getSettings and getReportConfig return the same object, so setModule changes what
     * all three return.
     */
    public Module getModule() {
        return module;
    }

    /** The module-wide switches of the config; they are kept in its Module. */
    public Module getSettings() {
        return module;
    }

    /** The report addresses and limits of the config; they are kept in its Module. */
    public Module getReportConfig() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public boolean isConfigUpdated() {
        return configUpdated;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * Returns null for an unknown id; a null id throws NullPointerException from the concurrent
     * map.
     */
    public EventConfig getEvent(String eventId) {
        return events.get(eventId);
    }

    /**
     * Returns null, not an empty list, when there are no events. Otherwise it returns a new list
     * of the live EventConfig objects in map iteration order. Changing the list leaves the map
     * alone, while changing an element shows in this config.
     */
    public List<EventConfig> getEventConfigs() {
        if (events.size() == 0) {
            return null;
        }

        List<EventConfig> eventConfies = new ArrayList<>(events.size());
        for (String key : events.keySet()) {
            if (key != null) {
                EventConfig tmp = events.get(key);
                if (tmp != null) {
                    eventConfies.add(tmp);
                }
            }
        }
        return eventConfies;
    }

    /**
     * A null or empty list clears all events; otherwise the map ends up holding exactly the ids of
     * the new list. New values are put in before old ids are dropped, so a reader never finds a
     * kept id missing. Example: old {a, b} with new [b2, c] becomes {a, b2, c} after putAll and
     * {b2, c} after retainAll.
     */
    public void setEventConfigs(List<EventConfig> newEventConfigs) {
        if (newEventConfigs == null || newEventConfigs.size() == 0) {
            events.clear();
            return;
        }
        Map<String, ModuleConfig.EventConfig> fresh = new ConcurrentHashMap<>();
        for (EventConfig current : newEventConfigs) {
            if (current == null) {
                continue;
            }
            // Null entries were skipped above, and a repeated id keeps its last entry. Each event
            // id must be non-null, since the concurrent map rejects null keys.
            fresh.put(current.getEventId(), current);
        }
        events.putAll(fresh);
        events.keySet().retainAll(fresh.keySet());
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setConfigUpdated(boolean configUpdated) {
        this.configUpdated = configUpdated;
    }

    @Override
    public String toString() {
        return "[moduleId :" + getModuleId() + ", moduleVer = " + getVersion() + " events size = " + events.size() + "]";
    }

    public JSONArray getExtras() {
        return extras;
    }

    public void setExtras(JSONArray extras) {
        this.extras = extras;
    }

    /**
     * Module-wide settings with their defaults. The four report URLs are taken from the
     * ConfigManager getters when a Module is built.
     */
    public static class Module implements Serializable {
        private int mReportDelayTime = 3;
        private int mTriggerUpSize = 100;
        private int mMaxSize = 3000;
        private long mWifiMax = 400;
        private long mMobileMax = 20;
        private int mFrq = 60;
        private int mFileRetry = 5;
        private long mFileWifiMax = 100;
        private long mFileMobileMax = 5;

        private String mUploadImei = String.valueOf(1);
        private int mSyncConfigInterval = DeviceConstants.DEFAULT_SYNC_CONFIG_INTERVAL;
        private String mPkgName;
        private String mSign;
        private ArrayList<String> mArgs;
        private String mSecurity = "4";
        private int mEncryptType = 1;

        private int mMinBatteryReport = 20;

        private int mScreenOnStart = 6;
        private int mScreenOnEnd = 9;
        private int mScreenOnSampleReport = 80;

        private int mChargingStart = 20;
        private int mChargingEnd = 0;
        private int mChargingSampleReport = 80;

        private String mPowerSavingOff = String.valueOf(0);

        private String mQualityUpload = String.valueOf(1);

        private String mSingleDelayUrl;
        private String mSingleImdUrl;
        private String mTraceDelayUrl;
        private String mTraceImdUrl;

        public Module() {
            resetUrls();
        }

        /**
         * Overwrites any URL set from a config with the current ConfigManager values.
         */
        public void resetUrls() {
            mTraceDelayUrl = ConfigManager.getPdReportUrl();
            mTraceImdUrl = ConfigManager.getPrReportUrl();
            mSingleDelayUrl = ConfigManager.getOdReportUrl();
            mSingleImdUrl = ConfigManager.getOrReportUrl();
        }

        /**
         * URLs are reset only on oversea devices; elsewhere URLs set from a config are kept.
         */
        public void updateUrlsIfOversea() {
            // if is oversea, reset urls
            if (SystemUtil.isOversea()) {
                resetUrls();
            }
        }

        /** Minutes a stored event waits before its module is uploaded. */
        public int getDelayMinutes() {
            return mReportDelayTime;
        }

        /** Stored events that make an upload worth doing. */
        public int getTriggerSize() {
            return mTriggerUpSize;
        }

        /**
         * getTriggerSize, getTriggerCount, getSendNum, getUploadCount and getTriggerUpSize all
         * return mTriggerUpSize, which defaults to 100.
         */
        public int getTriggerCount() {
            return mTriggerUpSize;
        }

        public int getSendNum() {
            return mTriggerUpSize;
        }

        public int getUploadCount() {
            return mTriggerUpSize;
        }

        /**
         * Same field as getFileRetry, default 5.
         */
        public int getMaxRetryTimes() {
            return mFileRetry;
        }

        /** Hours between module list checks and config refreshes. */
        public int getCheckInterval() {
            return mSyncConfigInterval;
        }

        /**
         * getCheckInterval, getRefreshHours and getSyncConfigInterval share one field.
         * ModuleConfigManager.getConfigInterval reads it as hours and adds 0 to 59 random minutes.
         */
        public int getRefreshHours() {
            return mSyncConfigInterval;
        }

        /**
         * Same field as getSecurity, default "4".
         */
        public String getSecurityVersion() {
            return mSecurity;
        }

        /** Address single events are sent to at once. */
        public String getImmediateAppKey() {
            return mSingleImdUrl;
        }

        /** Address stored single events are sent to. */
        public String getDelayAppKey() {
            return mSingleDelayUrl;
        }

        /** Address trace events are sent to at once. */
        public String getImmediateAppId() {
            return mTraceImdUrl;
        }

        /** Address stored trace events are sent to. */
        public String getDelayAppId() {
            return mTraceDelayUrl;
        }

        /**
         * Same list as getArgs; the reference is stored and returned as it is, with no copy.
         */
        public ArrayList<String> getEventArgs() {
            return mArgs;
        }

        public void setEventArgs(ArrayList<String> args) {
            mArgs = args;
        }

        /**
         * getQualitySwitch, getQualityFlag and getQualityUpload share one field.
         * ModuleConfigManager.updateConfig enables quality events unless the value is "0", so the
         * default "1" enables them.
         */
        public String getQualitySwitch() {
            return mQualityUpload;
        }

        public String getQualityFlag() {
            return mQualityUpload;
        }

        /** "0" keeps power saving on. */
        public String getPowerSaveFlag() {
            return mPowerSavingOff;
        }

        /**
         * Same field as getEncryptType, default 1. ModuleConfigManager switches the SecManager
         * mode when this differs from the resolved one.
         */
        public int getEncryptMode() {
            return mEncryptType;
        }

        /** The package the module belongs to. */
        public String getRelatedModuleId() {
            // Same field as getPkgName; ModuleConfigManager.getModuleIds collects the non-empty
            // values.
            return mPkgName;
        }

        public String getQualityUpload() {
            return mQualityUpload;
        }

        public void setQualityUpload(String mQualityUpload) {
            this.mQualityUpload = mQualityUpload;
        }

        public String getSingleDelayUrl() {
            return mSingleDelayUrl;
        }

        public void setSingleDelayUrl(String mSingleDelayUrl) {
            this.mSingleDelayUrl = mSingleDelayUrl;
        }

        public String getSingleImdUrl() {
            return mSingleImdUrl;
        }

        public void setSingleImdUrl(String mSingleImdUrl) {
            this.mSingleImdUrl = mSingleImdUrl;
        }

        public String getTraceDelayUrl() {
            return mTraceDelayUrl;
        }

        public void setTraceDelayUrl(String mTraceDelayUrl) {
            this.mTraceDelayUrl = mTraceDelayUrl;
        }

        public String getTraceImdUrl() {
            return mTraceImdUrl;
        }

        public void setTraceImdUrl(String mTraceImdUrl) {
            this.mTraceImdUrl = mTraceImdUrl;
        }

        /**
         * Same field as getDelayMinutes, default 3.
         */
        public int getReportDelayTime() {
            return mReportDelayTime;
        }

        public void setReportDelayTime(int mReportDelayTime) {
            this.mReportDelayTime = mReportDelayTime;
        }

        public void setTriggerUpSize(int mTriggerUpSize) {
            this.mTriggerUpSize = mTriggerUpSize;
        }

        public int getTriggerUpSize() {
            return mTriggerUpSize;
        }

        public int getMaxSize() {
            return mMaxSize;
        }

        public void setMaxSize(int mMaxSize) {
            this.mMaxSize = mMaxSize;
        }

        public long getWifiMax() {
            return mWifiMax;
        }

        public void setWifiMax(long mWifiMax) {
            this.mWifiMax = mWifiMax;
        }

        public int getFrq() {
            return mFrq;
        }

        public void setFrq(int mFrq) {
            this.mFrq = mFrq;
        }

        public int getFileRetry() {
            return mFileRetry;
        }

        public void setFileRetry(int mFileRetry) {
            this.mFileRetry = mFileRetry;
        }

        public long getFileWifiMax() {
            return mFileWifiMax;
        }

        public void setFileWifiMax(long mFileWifiMax) {
            this.mFileWifiMax = mFileWifiMax;
        }

        public long getFileMobileMax() {
            return mFileMobileMax;
        }

        public void setFileMobileMax(long mFileMobileMax) {
            this.mFileMobileMax = mFileMobileMax;
        }

        public long getMobileMax() {
            return mMobileMax;
        }

        public void setMobileMax(long mMobileMax) {
            this.mMobileMax = mMobileMax;
        }

        public String getUploadImei() {
            return mUploadImei;
        }

        public void setUploadImei(String mUploadImei) {
            this.mUploadImei = mUploadImei;
        }

        public int getSyncConfigInterval() {
            return mSyncConfigInterval;
        }

        public void setSyncConfigInterval(int mSyncConfigInterval) {
            this.mSyncConfigInterval = mSyncConfigInterval;
        }

        public String getPkgName() {
            return mPkgName;
        }

        public void setPkgName(String mPkgName) {
            this.mPkgName = mPkgName;
        }

        public String getSign() {
            return mSign;
        }

        public void setSign(String mSign) {
            this.mSign = mSign;
        }

        public ArrayList<String> getArgs() {
            return mArgs;
        }

        public void setArgs(ArrayList<String> mArgs) {
            this.mArgs = mArgs;
        }

        public int getMinBatteryReport() {
            return mMinBatteryReport;
        }

        public void setMinBatteryReport(int mMinBatteryReport) {
            this.mMinBatteryReport = mMinBatteryReport;
        }

        public int getScreenOnStart() {
            return mScreenOnStart;
        }

        public void setScreenOnStart(int mScreenOnStart) {
            this.mScreenOnStart = mScreenOnStart;
        }

        public int getScreenOnEnd() {
            return mScreenOnEnd;
        }

        public void setScreenOnEnd(int mScreenOnEnd) {
            this.mScreenOnEnd = mScreenOnEnd;
        }

        public int getScreenOnSampleReport() {
            return mScreenOnSampleReport;
        }

        public void setScreenOnSampleReport(int mScreenOnSampleReport) {
            this.mScreenOnSampleReport = mScreenOnSampleReport;
        }

        public int getChargingStart() {
            return mChargingStart;
        }

        public void setChargingStart(int mChargingStart) {
            this.mChargingStart = mChargingStart;
        }

        public int getChargingEnd() {
            return mChargingEnd;
        }

        public void setChargingEnd(int mChargingEnd) {
            this.mChargingEnd = mChargingEnd;
        }

        public int getChargingSampleReport() {
            return mChargingSampleReport;
        }

        public void setChargingSampleReport(int mChargingSampleReport) {
            this.mChargingSampleReport = mChargingSampleReport;
        }

        /**
         * Same field as getPowerSaveFlag. With the default "0", applying a layer 4 or 5 config
         * turns power saving on.
         */
        public String getPowerSavingOff() {
            return mPowerSavingOff;
        }

        public void setPowerSavingOff(String mPowerSavingOff) {
            this.mPowerSavingOff = mPowerSavingOff;
        }

        public String getSecurity() {
            return mSecurity;
        }

        public void setSecurity(String security) {
            this.mSecurity = security;
        }

        public int getEncryptType() {
            return mEncryptType;
        }

        public void setEncryptType(int encryptType) {
            this.mEncryptType = encryptType;
        }
    }

    /**
     * A parameter name with its desensitize type; the type is kept in field ds.
     */
    public static class Param implements Serializable {
        private String ds;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesensitizeType() {
            return ds;
        }

        public void setDesensitizeType(String type) {
            this.ds = type;
        }
    }

    /**
     * The page id is kept in pa and the page name in oc.
     */
    public static class PageConfig implements Serializable {
        private String oc;
        private String pa;

        public String getPageId() {
            return pa;
        }

        public void setPageId(String pageId) {
            this.pa = pageId;
        }

        public String getPageName() {
            return oc;
        }

        public void setPageName(String pageName) {
            this.oc = pageName;
        }
    }

    /**
     * Per-event switches, held as strings. With the defaults, an event is realtime (post type "1")
     * but not enabled (post switch "0"), and sync is off.
     */
    public static class EventConfig implements Serializable {
        /**
         * The constructor always replaces this default.
         */
        private String eventId = "";
        private String type;
        private String auto = "0";
        private List<PageConfig> pageConfig;
        /**
         * Only exactly "1" makes isRealtime true; the immediate-config broadcast in
         * ConfigInitializer sets "0".
         */
        private String postType = "1";
        private String jump = "0";
        private String ground = "0";
        private String security = "-1";
        /**
         * Both switches count as on for any value other than "0", null included.
         */
        private String synSwitch = "0";
        private String postSwitch = "0";
        private String netType = String.valueOf(1);
        private String desensitize = "";
        private int randomDelay = 0;
        /**
         * names of {@link #params}, kept in step by setParams
         */
        private List<String> paramsName;
        private List<Param> params;
        private List<String> mobileStatusList;

        private boolean checkFlag = true;
        private ArrayList<String> eventArgs;

        public EventConfig(String eventId) {
            this.eventId = eventId;
        }

        public String getAuto() {
            return auto;
        }

        public void setAuto(String auto) {
            this.auto = auto;
        }

        public List<PageConfig> getPageConfig() {
            return pageConfig;
        }

        public void setPageConfig(List<PageConfig> pageConfig) {
            this.pageConfig = pageConfig;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        /**
         * Returns a copy taken under the lock, or null, so changes to the copy never reach the
         * config.
         */
        public List<String> getMobileStatusList() {
            synchronized (LOCK) {
                return (mobileStatusList != null) ? (new ArrayList<>(mobileStatusList)) : null;
            }
        }

        /**
         * Stores the caller's list itself, so later changes by the caller show up in the next
         * copy.
         */
        public void setMobileStatusList(List<String> mobileStatusList) {
            synchronized (LOCK) {
                this.mobileStatusList = mobileStatusList;
            }
        }

        /**
         * return copies of params.
         */
        public List<Param> getParams() {
            synchronized (LOCK) {
                List<Param> paramList = null;
                if (params != null) {
                    paramList = new ArrayList<>();
                    // Each Param is rebuilt from its type and name, so callers cannot change the
                    // stored entries.
                    for (Param p : params) {
                        Param param = new Param();
                        param.setDesensitizeType(p.ds);
                        param.setName(p.name);
                        paramList.add(param);
                    }
                }
                return paramList;
            }
        }

        /**
         * Fills paramsName under the same lock and in the same order as params, so a reader never
         * sees the two out of step. A null list clears both. Each element must be non-null, since
         * its name is read. Example: [x, y] gives names ["x", "y"].
         */
        public void setParams(List<Param> params) {
            synchronized (LOCK) {
                this.params = params;
                if (params != null) {
                    this.paramsName = new ArrayList<>();
                    for (int index = 0; index < params.size(); index++) {
                        this.paramsName.add(params.get(index).name);
                    }
                } else {
                    this.paramsName = null;
                }
            }
        }

        /**
         * Returns a copy, or null when params were never set or were set to null.
         */
        public List<String> getParamsName() {
            synchronized (LOCK) {
                return (paramsName != null) ? (new ArrayList<>(paramsName)) : null;
            }
        }

        public String getEventId() {
            return eventId;
        }

        public String getPostType() {
            return postType;
        }

        public void setPostType(String postType) {
            this.postType = postType;
        }

        public String getJump() {
            return jump;
        }

        public void setJump(String jump) {
            this.jump = jump;
        }

        public String getGround() {
            return ground;
        }

        public void setGround(String ground) {
            this.ground = ground;
        }

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getSynSwitch() {
            return synSwitch;
        }

        public String getPostSwitch() {
            return postSwitch;
        }

        public String getNetType() {
            return netType;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public String getDesensitize() {
            return desensitize;
        }

        public void setDesensitize(String desensitize) {
            this.desensitize = desensitize;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /** The event may be sent at all. */
        public boolean isEnabled() {
            // Same result as isPostSwitchOn, so the default post switch "0" leaves an event
            // disabled.
            return isPostSwitchOn();
        }

        public boolean isRealtime() {
            return "1".equals(getPostType());
        }

        public boolean isSynSwitchOn() {
            return !"0".equals(synSwitch);
        }

        public void setSynSwitch(String sw) {
            synSwitch = sw;
        }

        public boolean isPostSwitchOn() {
            return !"0".equals(postSwitch);
        }

        public void setPostSwitch(String sw) {
            postSwitch = sw;
        }

        public int getRandomDelay() {
            return randomDelay;
        }

        public void setRandomDelay(int delay) {
            randomDelay = delay;
        }

        public ArrayList<String> getEventArgs() {
            return eventArgs;
        }

        public void setEventArgs(ArrayList<String> eventArgs) {
            this.eventArgs = eventArgs;
        }

        /**
         * 0 if netType is "0", otherwise 1
         */
        public int getNetTypeCode() {
            // Any string that parses to 0, such as "00", also gives 0. "2" fails the zero check,
            // while "abc" or null throws, and the caught exception leaves 1.
            int code = 1;
            try {
                int type = Integer.valueOf(netType);
                if (type == 0) {
                    code = type;
                }
            } catch (Exception e) {
            }
            return code;
        }
    }
}
