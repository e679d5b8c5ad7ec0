/*
 * Keeps each module's configuration in memory, backed by SpConfigManager storage, decides when
 * each module's config should be fetched again, and builds the report, rule and upload URLs from
 * the region and device settings. initConfig and requestConfig pass through shouldRequest, which
 * weighs the request time, the refresh time and the failure back-off. scheduleRequest then either
 * calls syncFromServer at once or posts a DelayRunnable that later hands it to the thread pool,
 * and syncFromServer stamps the request time and calls ConfigRequest.request. saveConfig resets
 * the failure count and stamps the refresh time, while incrementFailureCount raises the count so
 * getRetryDelay waits longer. Timestamps sit in ConcurrentHashMaps that copy from storage on first
 * read, at most 30 configs stay cached, and every URL getter rebuilds all URLs first.
 */
package com.vivo.vcodeimpl.config;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.constants.DeviceConstants;
import com.vivo.vcodeimpl.config.store.SpConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.core.ThreadScheduler;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.security.SecManager;
import com.vivo.vcodeimpl.util.MapUtil;
import com.vivo.vcodeimpl.util.ParamUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per process, reached through getInstance; besides its own API it answers the
 * IModuleConfig queries hasUpdatedConfigOrIllegal, getPermittedEventIds and getPermittedApps.
 */
public class ModuleConfigManager implements IModuleConfig {
    private static final String TAG = RuleUtil.genTag("ConfigManager");
    /**
     * Cache keyed by the id a config was stored under, kept at 30 entries or fewer by cacheConfig,
     * which evicts by the matching stamp in updateTimes.
     */
    private Map<String, ModuleConfig> configs = new ConcurrentHashMap<>();
    /**
     * 记录config缓存时间，用于淘汰最旧的缓存
     */
    private Map<String, Long> updateTimes = new ConcurrentHashMap<>();
    /**
     * Key为 ModuleId, Value为如下
     * 一般情况下表示上次更新配置文件时间
     */
    private Map<String, Long> lastRefreshTimes = new ConcurrentHashMap<>();
    /**
     * Key为ModuleId, Value为如下
     * 上次请求配置文件时间
     */
    private Map<String, Long> lastRequestTimes = new ConcurrentHashMap<>();
    /**
     * 失败重试次数
     * Key为moduleId, Value为失败机会
     */
    private Map<String, Integer> failureCounts = new ConcurrentHashMap<>();

    /**
     * These four maps mirror values held by SpConfigManager (PTime, CTime, UpdatePTime,
     * UpdateCTime); each getter reads storage once per module and caches what it got, zero
     * included, and each setter writes storage before the map.
     */
    private Map<String, Long> startTimes = new ConcurrentHashMap<>();
    private Map<String, Long> intervalTimes = new ConcurrentHashMap<>();
    private Map<String, Long> screenTimes = new ConcurrentHashMap<>();
    private Map<String, Long> checkTimes = new ConcurrentHashMap<>();


    /**
     * Back-off waits in minutes, indexed by failure count; any count past the last index reuses
     * the final 360.
     */
    private static final int[] RETRY_MINUTES = {3, 5, 10, 30, 60, 120, 240, 360};

    /**
     * Delayed requests that have not run yet, keyed by the resolved id, so modules that resolve to
     * one group id share one pending slot.
     */
    private static final Map<String, DelayRunnable> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Rewritten by every initUrls call; a URL whose host comes back null keeps its previous value,
     * which is null until a host was first found.
     */
    private static String pdReportUrl, prReportUrl, odReportUrl, orReportUrl, fnkRuleUrl, ruleUrl, allFnkRuleUrl, uploadUrl;

    /**
     * Read and written only by isMemoryAvailable; zero makes the first call measure.
     */
    private long lastMemoryCheck = 0L;
    /**
     * volatile so a stopListening call on one thread is seen by requestConfig on another; it
     * starts true, so requests are allowed before startListening is ever called.
     */
    private volatile boolean listening = true;
    private boolean memoryAvailable = true;

    /**
     * The JVM initialises this holder on the first getInstance call, which creates the single
     * instance once and publishes it to every thread.
     */
    private static class InstanceHolder {
        private static final ModuleConfigManager INSTANCE = new ModuleConfigManager();
    }

    /**
     * Posted on the "ConfigManager" scheduler thread after a delay; run only hands syncFromServer
     * to VCodeThreadPool, so the fetch itself runs off the scheduler thread.
     */
    private static class DelayRunnable implements Runnable {
        private final ModuleInfo info;

        private DelayRunnable(ModuleInfo moduleInfo) {
            this.info = moduleInfo;
        }

        @Override
        public void run() {
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "update config DelayRunnable running:" + info.getModuleId());
                    getInstance().syncFromServer(info);
                }
            });
        }
    }

    private ModuleConfigManager() {
        // Makes sure the "ConfigManager" thread exists, with no message callback, before
        // scheduleRequest posts to it by that name.
        ThreadScheduler.getInstance().ensureThread("ConfigManager", 3, (Handler.Callback) null);
    }

    static {
        // URLs are built when the class loads and again on each read, so a host set on the device
        // after the tracker started is used. In the oversea path this reads the tracker context.
        initUrls();
    }

    /**
     * Picks default hosts by region, reads each host through SettingsReader with a key and that
     * default, then rebuilds the URLs. Oversea devices map the country code (or, in inner test
     * mode, the test code derived from it) to an index and then to a regional host set; other
     * devices use fixed defaults.
     */
    static void initUrls() {
        // Non-oversea defaults for the two trace hosts; the oversea branch reassigns both from its
        // own reads.
        String prHost = "rt.telemetry.example";
        String pdHost = "dl.telemetry.example";
        String ruleHost, allFnkHost, uploadHost, orHost, odHost;
        if (SystemUtil.isOversea()) {
            String odHostOs = null, pdHostOs = null, prHostOs = null, orHostOs = null, ruleHostOs = null, allFnkOsHost = null;
            String countryCode = SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            if (TestUtil.isInnerTestMode()) {
                countryCode = SystemUtil.getTestCountryCode(countryCode);
            }
            // Stays -1 for any code not listed, which matches no case in the second switch and
            // leaves every oversea default null.
            int countryIndex = -1;
            // The indices are not grouped by region in this table; only the ranges in the next
            // switch matter. For example "IT" gives 21, which falls in 9 to 47, and "SG" gives 48,
            // which falls in 48 to 62.
            switch (countryCode) {
                case "IN":
                    countryIndex = 0;
                    break;
                case "RU":
                    countryIndex = 1;
                    break;
                case "MA":
                    countryIndex = 2;
                    break;
                case "KZ":
                    countryIndex = 3;
                    break;
                case "UK":
                    countryIndex = 4;
                    break;
                case "CL":
                    countryIndex = 5;
                    break;
                case "TR":
                    countryIndex = 6;
                    break;
                case "CO":
                    countryIndex = 7;
                    break;
                case "AU":
                    countryIndex = 8;
                    break;
                case "PL":
                    countryIndex = 9;
                    break;
                case "DE":
                    countryIndex = 10;
                    break;
                case "IT":
                    countryIndex = 21;
                    break;
                case "ES":
                    countryIndex = 35;
                    break;
                case "PT":
                    countryIndex = 15;
                    break;
                case "CY":
                    countryIndex = 12;
                    break;
                case "RO":
                    countryIndex = 16;
                    break;
                case "CZ":
                    countryIndex = 11;
                    break;
                case "BG":
                    countryIndex = 28;
                    break;
                case "FR":
                    countryIndex = 13;
                    break;
                case "NL":
                    countryIndex = 30;
                    break;
                case "SE":
                    countryIndex = 34;
                    break;
                case "FI":
                    countryIndex = 17;
                    break;
                case "IE":
                    countryIndex = 20;
                    break;
                case "HU":
                    countryIndex = 23;
                    break;
                case "NO":
                    countryIndex = 39;
                    break;
                case "BE":
                    countryIndex = 31;
                    break;
                case "LU":
                    countryIndex = 32;
                    break;
                case "GR":
                    countryIndex = 26;
                    break;
                case "EE":
                    countryIndex = 18;
                    break;
                case "SI":
                    countryIndex = 25;
                    break;
                case "AT":
                    countryIndex = 22;
                    break;
                case "LT":
                    countryIndex = 14;
                    break;
                case "HR":
                    countryIndex = 27;
                    break;
                case "MT":
                    countryIndex = 29;
                    break;
                case "DK":
                    countryIndex = 33;
                    break;
                case "CH":
                    countryIndex = 40;
                    break;
                case "IS":
                    countryIndex = 36;
                    break;
                case "LI":
                    countryIndex = 38;
                    break;
                case "SK":
                    countryIndex = 24;
                    break;
                case "EEA":
                    countryIndex = 47;
                    break;
                case "LV":
                    countryIndex = 19;
                    break;
                case "MY":
                    countryIndex = 55;
                    break;
                case "BN":
                    countryIndex = 57;
                    break;
                case "PH":
                    countryIndex = 49;
                    break;
                case "ID":
                    countryIndex = 53;
                    break;
                case "VN":
                    countryIndex = 51;
                    break;
                case "TH":
                    countryIndex = 50;
                    break;
                case "KH":
                    countryIndex = 52;
                    break;
                case "MM":
                    countryIndex = 54;
                    break;
                case "SG":
                    countryIndex = 48;
                    break;
                case "LA":
                    countryIndex = 56;
                    break;
                case "TL":
                    countryIndex = 61;
                    break;
                case "HK":
                    countryIndex = 58;
                    break;
                case "MO":
                    countryIndex = 59;
                    break;
                case "TW":
                    countryIndex = 60;
                    break;
                case "AD":
                    countryIndex = 37;
                    break;
                case "MC":
                    countryIndex = 44;
                    break;
                case "RS":
                    countryIndex = 46;
                    break;
                case "BA":
                    countryIndex = 42;
                    break;
                case "MK":
                    countryIndex = 43;
                    break;
                case "AL":
                    countryIndex = 41;
                    break;
                case "ME":
                    countryIndex = 45;
                    break;
                case "PSA":
                    countryIndex = 62;
                    break;
            }
            // Indices 0 to 8 each have their own host set, 9 to 47 share the eu hosts and 48 to 62
            // share the asia hosts. In every case the two delay hosts are the same dl host and the
            // two immediate hosts are the same rt host.
            switch (countryIndex) {
                case 0:
                    prHostOs = "in-rt.telemetry-global.example";
                    orHostOs = "in-rt.telemetry-global.example";
                    odHostOs = "in-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "in-rules.telemetry-global.example";
                    allFnkOsHost = "in-rules.telemetry-global.example";
                    break;
                case 1:
                    prHostOs = "ru-rt.telemetry-global.example";
                    orHostOs = "ru-rt.telemetry-global.example";
                    odHostOs = "ru-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "ru-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 2:
                    prHostOs = "de-rt.telemetry-global.example";
                    orHostOs = "de-rt.telemetry-global.example";
                    odHostOs = "de-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "de-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 3:
                    prHostOs = "kz-rt.telemetry-global.example";
                    orHostOs = "kz-rt.telemetry-global.example";
                    odHostOs = "kz-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "kz-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 4:
                    prHostOs = "uk-rt.telemetry-global.example";
                    orHostOs = "uk-rt.telemetry-global.example";
                    odHostOs = "uk-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "uk-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 5:
                    prHostOs = "cl-rt.telemetry-global.example";
                    orHostOs = "cl-rt.telemetry-global.example";
                    odHostOs = "cl-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "cl-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 6:
                    prHostOs = "tr-rt.telemetry-global.example";
                    orHostOs = "tr-rt.telemetry-global.example";
                    odHostOs = "tr-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "tr-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 7:
                    prHostOs = "co-rt.telemetry-global.example";
                    orHostOs = "co-rt.telemetry-global.example";
                    odHostOs = "co-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "co-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 8:
                    prHostOs = "au-rt.telemetry-global.example";
                    orHostOs = "au-rt.telemetry-global.example";
                    odHostOs = "au-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "au-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    prHostOs = "eu-rt.telemetry-global.example";
                    orHostOs = "eu-rt.telemetry-global.example";
                    odHostOs = "eu-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "eu-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                    prHostOs = "asia-rt.telemetry-global.example";
                    orHostOs = "asia-rt.telemetry-global.example";
                    odHostOs = "asia-dl.telemetry-global.example";
                    pdHostOs = odHostOs;
                    ruleHostOs = "asia-rules.telemetry-global.example";
                    allFnkOsHost = ruleHostOs;
                    break;
            }
            // With an unmatched country these defaults are null, so each host is whatever
            // SettingsReader returns for a null default; a null result keeps the earlier URL
            // below.
            pdHost = SettingsReader.getInstance().read("com.vivo.vcode_trace_delay_key", pdHostOs, "com.vivo.vcodeimpl");
            prHost = SettingsReader.getInstance().read("com.vivo.vcode_trace_imd_key", prHostOs, "com.vivo.vcodeimpl");
            odHost = SettingsReader.getInstance().read("com.vivo.vcode_single_delay_key", odHostOs, "com.vivo.vcodeimpl");
            orHost = SettingsReader.getInstance().read("com.vivo.vcode_single_imd_key", orHostOs, "com.vivo.vcodeimpl");
            ruleHost = SettingsReader.getInstance().read("com.vivo.vcode_config_key", ruleHostOs, "com.vivo.vcodeimpl");
            // Reads the same key as ruleHost and differs only in its default, so in every listed
            // case both end up with the same default host.
            allFnkHost = SettingsReader.getInstance().read("com.vivo.vcode_config_key", allFnkOsHost, "com.vivo.vcodeimpl");
            // The upload host falls back to the regional rules host.
            uploadHost = SettingsReader.getInstance().read("com.vivo.vcode_file_key", ruleHostOs, "com.vivo.vcodeimpl");
        } else {
            // Here the pd and pr defaults come from the locals set at the top, while the or and od
            // reads pass the same literals directly.
            pdHost = SettingsReader.getInstance().read("com.vivo.vcode_trace_delay_key", pdHost, "com.vivo.vcodeimpl");
            prHost = SettingsReader.getInstance().read("com.vivo.vcode_trace_imd_key", prHost, "com.vivo.vcodeimpl");
            orHost = SettingsReader.getInstance().read("com.vivo.vcode_single_imd_key", "rt.telemetry.example", "com.vivo.vcodeimpl");
            odHost = SettingsReader.getInstance().read("com.vivo.vcode_single_delay_key", "dl.telemetry.example", "com.vivo.vcodeimpl");
            ruleHost = SettingsReader.getInstance().read("com.vivo.vcode_config_key", "rules.telemetry.example", "com.vivo.vcodeimpl");
            // Off the oversea path the all-FNK URL always follows the rule host.
            allFnkHost = ruleHost;
            uploadHost = SettingsReader.getInstance().read("com.vivo.vcode_file_key", "rules.telemetry.example", "com.vivo.vcodeimpl");
        }

        // Each URL is rebuilt only for a non-null host, so a missing setting leaves the previous
        // URL in place.
        if (pdHost != null) {
            pdReportUrl = hostUrl(pdHost, "/api/v1/data/reportpd");
        }
        if (prHost != null) {
            prReportUrl = hostUrl(prHost, "/api/v1/data/reportpr");
        }
        if (odHost != null) {
            odReportUrl = hostUrl(odHost, "/api/v1/data/reportod");
        }
        if (orHost != null) {
            orReportUrl = hostUrl(orHost, "/api/v1/data/reportor");
        }
        if (ruleHost != null) {
            ruleUrl = hostUrl(ruleHost, "/api/v1/rule/get.do");
        }
        if (allFnkHost != null) {
            allFnkRuleUrl = hostUrl(allFnkHost, "/api/v1/rule/getAllFNK.do");
        }
        // fnkRuleUrl is reassigned on every call: oversea it copies ruleUrl, otherwise it reads
        // the config key again with its own default host.
        fnkRuleUrl = SystemUtil.isOversea() ? ruleUrl : hostUrl(SettingsReader.getInstance().read("com.vivo.vcode_config_key",
                "rules-full.telemetry.example", "com.vivo.vcodeimpl"), "/api/v1/rule/get.do");
        if (uploadHost != null) {
            uploadUrl = hostUrl(uploadHost, "/api/v1/file/upload");
        }


    }


    /** "https://" + host + path; a host set with its own scheme keeps it. */
    private static String hostUrl(String host, String path) {
        return host.contains("://") ? host + path : StringUtil.concat("https://", host, path);
    }

    public static ModuleConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each URL getter calls initUrls first, so every call reads the settings again and can return
     * a URL built from a host changed since the last call.
     */
    public static String getPdReportUrl() {
        initUrls();
        return pdReportUrl;
    }

    public static String getPrReportUrl() {
        initUrls();
        return prReportUrl;
    }

    public static String getOdReportUrl() {
        initUrls();
        return odReportUrl;
    }

    public static String getOrReportUrl() {
        initUrls();
        return orReportUrl;
    }

    public static String getRuleUrl() {
        initUrls();
        return ruleUrl;
    }

    public static String getFnkRuleUrl() {
        initUrls();
        return fnkRuleUrl;
    }

    public static String getUploadUrl() {
        initUrls();
        return uploadUrl;
    }

    public static String getAllFnkRuleUrl() {
        initUrls();
        return allFnkRuleUrl;
    }

    private int getFailureCount(String moduleId) {
        // Ids that were never counted count as zero failures, which gives the shortest back-off.
        return ParamUtil.getOrDefaultValue(failureCounts, moduleId, 0);
    }

    /**
     * 根据当前失败次数得到下次更新时间
     * 配置失败，执行轮询策略
     *
     * @param fails 当前失败次数
     *
     * @return 下次重试时间
     */
    public long getRetryDelay(int fails) {
        // Clamps the index to the last slot, then reuses index to hold the minutes. For example
        // fails 0 gives 3 minutes = 180,000 ms, fails 3 gives 30 minutes = 1,800,000 ms, and fails
        // 12 clamps to index 7, which gives 360 minutes = 21,600,000 ms.
        int index = -1;
        try {
            index = fails >= RETRY_MINUTES.length ? RETRY_MINUTES.length - 1 : fails;
            index = RETRY_MINUTES[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(TAG, "index is " + index, e);
            index = RETRY_MINUTES[RETRY_MINUTES.length - 1];
        }
        // The long literal makes the product long; at most 360 minutes gives 21,600,000 ms.
        return index * 60 * 1000L;
    }

    /**
     * Does nothing for modules already cached. A module with no stored refresh time (0) fetches at
     * once; a special module id skips the stored config and asks for a delayed fetch; any other
     * module loads its stored config, applies it through updateConfig and asks for a delayed
     * fetch, or fetches at once if nothing was stored. Every path still passes requestConfig's
     * listening and shouldRequest checks.
     */
    public void initConfig(ModuleInfo moduleInfo) {
        if (configs.containsKey(moduleInfo.getModuleId())) {
            return;
        }
        final String moduleId = moduleInfo.getModuleId();
        long lastUpdateTime = getLastRefreshTime(moduleId);
        LogUtil.d(TAG, "initConfig:  updateTime= " + lastUpdateTime);
        if (lastUpdateTime == 0) {
            requestConfig(moduleInfo, true);
        } else {
            if (AppInfo.isSpecialModuleId(moduleId)) {
                requestConfig(moduleInfo, false);
            } else {
                ModuleConfig moduleConfig = SpConfigManager.loadConfig(moduleId);
                if (moduleConfig == null) {
                    requestConfig(moduleInfo, true);
                } else {
                    updateConfig(moduleConfig);
                    requestConfig(moduleInfo, false);
                }
            }
        }
    }

    /**
     * Skips special ids and modules that have neither registered info nor a group for their layer.
     * Otherwise it caches the config; layers 4 and 5 also set power saving on the core manager,
     * switched on when the flag is "0", and a layer-4 self module turns quality events off only on
     * "0" and syncs the encryption mode.
     */
    void updateConfig(ModuleConfig config) {
        if (AppInfo.isSpecialModuleId(config.getModuleId())) {
            return;
        }
        LogUtil.i(TAG, "updateConfig " + config.getModuleId());
        int layer = AppInfo.getModuleLayer(config.getModuleId());
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(config.getModuleId());
        String group = AppInfo.getModuleGroup(config.getModuleId(), layer);
        if (moduleInfo == null && TextUtils.isEmpty(group)) {
            return;
        }
        cacheConfig(config);
        if (layer == 4 || layer == 5) {
            CoreManager.getInstance().setPowerSaving("0".equals(config.getSettings().getPowerSaveFlag()));
        }
        if (layer == 4 && AppInfo.isSelfModule(config.getModuleId())) {
            QualityEventManager.getInstance().setEnabled(!"0".equals(config.getSettings().getQualityFlag()));
            syncEncryptConfigs(config);
        }
    }

    /**
     * Acts only when the resolved encryption mode differs from the config's. After switching the
     * mode it stores every other valid cached config again through SpConfigManager, skipping empty
     * keys and the module that triggered the change.
     */
    private void syncEncryptConfigs(ModuleConfig config) {
        if (SecManager.getResolvedMode() != config.getSettings().getEncryptMode()) {
            LogUtil.i(TAG, "encrypt update");
            SecManager.setMode(config.getSettings().getEncryptMode());
            if (!MapUtil.isMapEmpty(configs)) {
                for (Map.Entry<String, ModuleConfig> entry : configs.entrySet()) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key) || key.equals(config.getModuleId())) {
                        continue;
                    }
                    ModuleConfig c = entry.getValue();
                    if (c.isValid()) {
                        if (TestUtil.isTestMode()) {
                            LogUtil.i(TAG, "encrypt update " + config.getModuleId());
                        }
                        SpConfigManager.saveConfig(c.getModuleId(), c);
                    }
                }
            }
        }
    }

    /**
     * Adds or replaces the entry and stamps it with the current time; null is ignored. Once there
     * are more than 30 entries it drops the one with the oldest stamp, and since each put adds at
     * most one entry the cache returns to 30. Putting an id that is already present only renews
     * its stamp.
     */
    public void cacheConfig(ModuleConfig moduleConfig) {
        if (moduleConfig == null) {
            return;
        }
        configs.put(moduleConfig.getModuleId(), moduleConfig);
        updateTimes.put(moduleConfig.getModuleId(), System.currentTimeMillis());
        if (configs.size() > 30) {
            List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(updateTimes.entrySet());
            // Sorting works on a list copied from the entry set, so the maps themselves keep no
            // order; the comparator puts the oldest stamp first.
            Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });

            // 这里是找该configs中，update时间最小的key
            String dKey = list.get(0).getKey();
            configs.remove(dKey);
            updateTimes.remove(dKey);
        }
    }

    /**
     * 获取方法
     * @param id 单模块时为moduleId， 多应用时时group
     * @return ModuleConfig对象 或 null
     */
    public ModuleConfig getModuleConfig(String id) {
        // Returns null for ids without module info. Otherwise it tries the cache, then storage,
        // then builds a default config holding the module's version code and the module from
        // AnswerTextUpdater. The result is put back into the cache, which renews its stamp and can
        // evict another entry.
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(id);
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.w(TAG, id + " get the moduleInfo == null");
            } else {
                LogUtil.w(TAG, "moduleInfo == null");
            }
            return null;
        }
        ModuleConfig moduleConfig = configs.get(id);
        if (moduleConfig == null) {
            moduleConfig = SpConfigManager.loadConfig(id);
        }
        if (moduleConfig == null) {
            moduleConfig = new ModuleConfig(id);
            moduleConfig.setVersion(moduleInfo.getVersionCode());
            moduleConfig.setModule(AnswerTextUpdater.getModule(id));
        }
        cacheConfig(moduleConfig);
        return moduleConfig;
    }

    /**
     * Returns null for layers 4 and 0 and for an id with no group members; otherwise one config
     * per non-null member id, found the same way as in getModuleConfig but with no module-info
     * check.
     */
    public List<ModuleConfig> getModuleConfigs(String id) {
        int layer = AppInfo.getModuleLayer(id);
        if (layer == 4 || layer == 0) {
            return null;
        }
        List<String> groupIds = AppInfo.getGroupModuleIds(id);
        if (groupIds == null || groupIds.size() == 0) {
            return null;
        }
        List<ModuleConfig> res = new ArrayList<>();
        for (String moduleId : groupIds) {
            if (moduleId != null) {
                ModuleConfig moduleConfig = configs.get(moduleId);
                if (moduleConfig == null) {
                    moduleConfig = SpConfigManager.loadConfig(moduleId);
                }
                if (moduleConfig == null) {
                    moduleConfig = new ModuleConfig(moduleId);
                    // If this default stays cached, shouldRequest's version comparison sees null,
                    // which differs from any non-null version code.
                    moduleConfig.setVersion(null);
                    moduleConfig.setModule(AnswerTextUpdater.getModule(moduleId));
                }
                cacheConfig(moduleConfig);
                res.add(moduleConfig);
            }
        }
        return res;
    }

    /**
     * Null when the module has no info; otherwise whatever the config returns for the event id.
     */
    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig moduleConfig = getModuleConfig(moduleId);
        return moduleConfig != null ? moduleConfig.getEvent(eventId) : null;
    }

    /**
     * 请求配置文件
     *
     * @param moduleInfo 需要请求配置文件的moduleId
     * @param immediate  是否立即请求
     */
    public synchronized void requestConfig(ModuleInfo moduleInfo, boolean immediate) {
        // synchronized, so concurrent callers check and schedule one at a time; once stopListening
        // has run, every call returns here, immediate ones included.
        if (!listening) {
            return;
        }
        // A null info or an id that RuleUtil rejects is only logged.
        if (moduleInfo != null && RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            if (shouldRequest(moduleInfo)) {
                scheduleRequest(moduleInfo, immediate);
            }
            return;
        }
        DebugLog.logInfo(TAG, "moduleId is not legal");
    }

    /**
     * Outside the AIE main process every module keeps its own id. Inside it, layers 1 to 3 use
     * their group's id for request times, failure counts and pending requests, layers 4 and 5 keep
     * their own id, and any other layer maps to "unknown", so all such modules share one entry.
     */
    private String resolveModuleId(String moduleId) {
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return moduleId;
        }
        int layer = AppInfo.getModuleLayer(moduleId);
        if (layer == 1 || layer == 2 || layer == 3) {
            return AppInfo.getModuleGroup(moduleId, layer);
        }
        return layer == 4 || layer == 5 ?  moduleId : "unknown";
    }

    /**
     * Returns true when a fetch is due. In order: ConfigChecker must allow the module, the gap
     * since the last request for the resolved id must exceed the back-off for its failure count,
     * and the module must have a config. When the config version matches the app's version code it
     * also refuses within the refresh interval and can mark the module fresh; when the versions
     * differ it always requests.
     */
    private boolean shouldRequest(ModuleInfo moduleInfo) {
        if (!ConfigChecker.isAvailable(moduleInfo.getModuleId())) {
            return false;
        }
        final String moduleId = moduleInfo.getModuleId();
        String id = resolveModuleId(moduleId);
        long now = System.currentTimeMillis();
        // 距离上次拉取请求的时间差
        Long last = lastRequestTimes.get(id);
        // A module never requested counts from time 0, so the gap is the whole clock value and
        // clears any back-off.
        last = last == null ? 0 : last;
        // abs turns a last stamp that lies in the future, for example after the clock was set
        // back, into a positive gap instead of a negative one that would always fail the check.
        long splitTime = Math.abs(now - last);
        // 重试时间
        long retryTime = getRetryDelay(getFailureCount(id));
        StringBuffer sBuffer = new StringBuffer(moduleId);
        sBuffer.append(" check config ").append(" spilt time:").append(splitTime).append("; retry time:").append(retryTime).append(";");
        // Example: after 2 failures the back-off is 10 minutes, so a request made 9 minutes ago
        // (540,000 ms <= 600,000 ms) returns false.
        if (splitTime <= retryTime) {
            DebugLog.logInfo(TAG, sBuffer.toString() + " return false");
            return false;
        }

        // 获取moduleConfig
        ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            sBuffer.append("module config id null! do not request!").append(";");
            DebugLog.logInfo(TAG, sBuffer.toString() + " return false");
            return false;
        }

        // The refresh time is looked up by module id, while the request time above is looked up by
        // resolved id.
        long lastRefreshTime = getLastRefreshTime(moduleId);
        // 距离上次更新配置的时间差
        long spTime = Math.abs(now - lastRefreshTime);
        // 指定刷新配置的时间
        long configInterval = getConfigInterval(moduleId);
        sBuffer.append("lastRefreshTime:").append(lastRefreshTime).append("; configInterval:").append(configInterval).append("; spTime:").append(spTime).append("; versioncode:").append(moduleInfo.getVersionCode()).append("; modulever:").append(moduleConfig.getVersion());

        // 获取的版本号与本地的版本号一致时才按时间判断
        if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getVersion())) {
            // 拉取的间隔时间 小于 指定刷新配置的时间 就不去重新拉取了
            if (spTime <= configInterval) {
                // The interval adds a fresh random 0 to 59 minutes on each call, so the cut-off
                // moves a little between checks.
                DebugLog.logInfo(TAG, sBuffer.toString() + " return false");
                return false;
            }

            // Once past the interval, a config whose update time or retry time is zero always
            // requests.
            if (0 == moduleConfig.getUpdateTime() || 0 == moduleConfig.getRetryTime()) {
                DebugLog.logInfo(TAG, sBuffer.toString() + " time zero return true");
                return true;
            }

            // When the config's update and retry times equal the stored interval and start times,
            // and both the check and the screen stamps are under 24 hours (86,400,000 ms) old, the
            // module counts as fresh: the failure count resets and the refresh time is stamped,
            // which moves the next request a full interval out.
            if (moduleConfig.getUpdateTime() == getInterval(moduleId) && moduleConfig.getRetryTime() == getStartTime(moduleId)
                    && Math.abs(getCheckTime(moduleId) - System.currentTimeMillis()) < 3600 * 24 * 1000
                    && Math.abs(getScreenTime(moduleId) - System.currentTimeMillis()) < 3600 * 24 * 1000) {
                DebugLog.logInfo(TAG, sBuffer.toString() + " time interval , reset , return false");
                failureCounts.put(id, 0);
                markRefreshed(moduleId);
                return false;
            }
        }

        DebugLog.logInfo(TAG, sBuffer.toString() + " return true");
        return true;
    }

    /**
     * Immediate requests skip the pending check and run syncFromServer on the calling thread. A
     * delayed one is posted at most once per resolved id, until syncFromServer removes the entry.
     */
    public void scheduleRequest(ModuleInfo moduleInfo, boolean immediate) {
        if (immediate) {
            DebugLog.logDebug(TAG, moduleInfo.getModuleId() + " request immediately");
            syncFromServer(moduleInfo);
        } else {
            String id = resolveModuleId(moduleInfo.getModuleId());
            if (pendingRequests.containsKey(id)) {
                // 下面要拉配置文件的moduleId已经在请求中了
                DebugLog.logDebug(TAG, moduleInfo.getModuleId() + " requesting return");
            } else {
                DelayRunnable delayRunnable = new DelayRunnable(moduleInfo);
                long delayTime;
                if (TestUtil.isInnerTestMode()) {
                    // 测试下更新
                    delayTime = 10 * 1000L;
                } else {
                    // Spreads delayed requests over 0 to 599,999 ms, just under ten minutes, drawn
                    // anew for each request.
                    delayTime = new Random().nextInt(600000);
                }
                DebugLog.logDebug(TAG, moduleInfo.getModuleId() + " request delay:" + delayTime);
                // The entry is put before posting, so it is in place before syncFromServer runs
                // and removes it.
                pendingRequests.put(id, delayRunnable);
                ThreadScheduler.getInstance().postDelayedRunnable("ConfigManager", delayRunnable, delayTime);
            }
        }
    }

    /**
     * 以小时维度来设定更新周期，用户可在配置里指定小时数
     *
     * @param moduleId 模块ID
     *
     * @return 更新时间间隔
     */
    private long getConfigInterval(String moduleId) {
        // Reads only the cache, not storage, so an uncached module uses
        // DEFAULT_CONFIG_INTERVAL_HOURS. Example: 24 refresh hours with a draw of 30 gives
        // 86,400,000 + 1,800,000 = 88,200,000 ms.
        ModuleConfig moduleConfig = configs.get(moduleId);
        int minutes = new Random().nextInt(60);
        // minutes is at most 59, so the int product stays at or below 3,540,000 before it widens
        // to long.
        long minuteMillis = minutes * 60 * 1000;// 随机0~59分钟
        long hour = moduleConfig != null ? moduleConfig.getSettings().getRefreshHours() : DeviceConstants.DEFAULT_CONFIG_INTERVAL_HOURS;
        long hourMillis = hour * 60 * 60 * 1000L;
        return hourMillis + minuteMillis;
    }

    /**
     * Clears the pending slot first, so a later requestConfig can schedule again even when this
     * run sends nothing. It sends only when the screen is on, power saving is off, reporting is
     * allowed and ConfigChecker still allows the module, and only then stamps the request time, so
     * a skipped run leaves the back-off window as it was.
     */
    private void syncFromServer(ModuleInfo moduleInfo) {
        // 移除该模块的待执行请求
        String id = resolveModuleId(moduleInfo.getModuleId());
        pendingRequests.remove(id);
        long now = System.currentTimeMillis();
        DebugLog.logInfo(TAG, "sync from server !!!! " + moduleInfo.getModuleId() + " time = " + now);
        if (CoreManager.getInstance().isScreenOn() && !CoreManager.getInstance().isPowerSavingActive() && CoreManager.getInstance().isReportAllowed()) {
            if (!ConfigChecker.isAvailable(moduleInfo.getModuleId())) {
                return;
            }
            lastRequestTimes.put(id, System.currentTimeMillis());
            ConfigRequest.request(moduleInfo);
        } else {
            LogUtil.i(TAG, "config break by screen off");
        }
    }

    /**
     * 最后一次拉去时间
     *
     * @param moduleId 模块ID
     *
     * @return 上次拉取时间 或 0
     */
    public long getLastRefreshTime(String moduleId) {
        // The first call copies the stored value, zero included, into the map; after that the map
        // is read, and markRefreshed writes both the map and storage so they stay in step.
        long t;
        if (lastRefreshTimes.containsKey(moduleId)) {
            t = lastRefreshTimes.get(moduleId);
        } else {
            t = SpConfigManager.getUpdateTime(moduleId);
            lastRefreshTimes.put(moduleId, t);
        }
        return t;
    }

    public long getStartTime(String moduleId) {
        long t;
        if (startTimes.containsKey(moduleId)) {
            t = startTimes.get(moduleId);
        } else {
            t = SpConfigManager.getPTime(moduleId);
            startTimes.put(moduleId, t);
        }
        return t;
    }

    /**
     * The setters write storage first, then the map, so the cache only holds values already handed
     * to storage.
     */
    public void setStartTime(String moduleId, long startTime) {
        SpConfigManager.savePTime(moduleId, startTime);
        startTimes.put(moduleId, startTime);
    }

    public void setIntervalTime(String moduleId, long intervalTime) {
        SpConfigManager.saveCTime(moduleId, intervalTime);
        intervalTimes.put(moduleId, intervalTime);
    }

    /**
     * Takes the current time rather than a value passed in; shouldRequest treats this stamp as
     * recent for 24 hours.
     */
    public void setScreenTime(String moduleId) {
        long time = System.currentTimeMillis();
        SpConfigManager.saveUpdatePTime(moduleId, time);
        screenTimes.put(moduleId, time);
    }

    public void setCheckTime(String moduleId) {
        long time = System.currentTimeMillis();
        SpConfigManager.saveUpdateCTime(moduleId, time);
        checkTimes.put(moduleId, time);
    }

    public long getScreenTime(String moduleId) {
        long t;
        if (screenTimes.containsKey(moduleId)) {
            t = screenTimes.get(moduleId);
        } else {
            t = SpConfigManager.getUpdatePTime(moduleId);
            screenTimes.put(moduleId, t);
        }
        return t;
    }

    public long getCheckTime(String moduleId) {
        long t;
        if (checkTimes.containsKey(moduleId)) {
            t = checkTimes.get(moduleId);
        } else {
            t = SpConfigManager.getUpdateCTime(moduleId);
            checkTimes.put(moduleId, t);
        }
        return t;
    }

    public long getInterval(String moduleId) {
        long t;
        if (intervalTimes.containsKey(moduleId)) {
            t = intervalTimes.get(moduleId);
        } else {
            t = SpConfigManager.getCTime(moduleId);
            intervalTimes.put(moduleId, t);
        }
        return t;
    }

    /** Sets up the broadcast that applies configs at once (restart: after the SDK was stopped). */
    public void init(android.content.Context context, boolean restart) {
        ConfigInitializer.getInstance().registerReceivers(context);
    }

    /** Config requests go out again. */
    public void startListening() {
        listening = true;
    }

    /** No config requests while the SDK is stopped. */
    public void stopListening() {
        listening = false;
    }

    /**
     * The in-memory stamp set here is what hasLastRefresh and shouldRequest read from then on.
     */
    void markRefreshed(String moduleId) {
        long currentTime = System.currentTimeMillis();
        LogUtil.d(TAG, moduleId + " --- refreshTime:" + currentTime);
        lastRefreshTimes.put(moduleId, currentTime);
        SpConfigManager.saveUpdateTime(moduleId);
    }

    /**
     * Measures at most once per hour (3,600,000 ms) and returns the last answer between checks;
     * the first call always measures. A reading of 0 returns true without moving lastMemoryCheck,
     * so the next call measures again. The cut-off is 100 MiB, 104,857,600 bytes.
     */
    public boolean isMemoryAvailable(){
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastMemoryCheck) > 3600_000L) {
            long available = SystemUtil.getAvailableMemorySize();
            if (available == 0) {//获取错误！
                return true;
            }
            lastMemoryCheck = currentTime;
            memoryAvailable = available > 100 * 1024 * 1024;
        }
        return memoryAvailable;
    }

    void saveConfig(String moduleId, ModuleConfig moduleConfig) {
        // Resets failures for the resolved id. The config is applied and stored only when it is
        // non-null and isEnabled returns false; in every case the refresh time is stamped
        // afterwards.
        final String id = resolveModuleId(moduleId);
        // 重置触发请求 失败次数
        failureCounts.put(id, 0);
        // 保存配置
        if (moduleConfig != null && !moduleConfig.isEnabled()) {
            updateConfig(moduleConfig);
            SpConfigManager.saveConfig(moduleId, moduleConfig);
        }
        // 记录上次更新配置文件时间: only once the new config is in place, so an event that sees
        // the module as refreshed also sees its event configs.
        markRefreshed(moduleId);
    }

    /**
     * 配置文件更新失败
     */
    void incrementFailureCount(String moduleId) {
        // Adds one to the count; each further failure moves getRetryDelay one step along the table
        // until the 360-minute cap.
        failureCounts.put(moduleId, ParamUtil.getOrDefaultValue(failureCounts, moduleId, 0) + 1);
    }

    /**
     * 是否更新过配置文件
     */
    public boolean hasLastRefresh(String moduleId) {
        // True once a refresh time above zero was loaded from storage or stamped by markRefreshed.
        return getLastRefreshTime(moduleId) > 0;
    }

    /**
     * Collects the related module id of each cached config, skipping empty ones and keeping
     * duplicates; it returns null rather than an empty list when the cache is empty or no config
     * has a related id. Evicted configs are not included.
     */
    List<String> getModuleIds() {
        if (configs.size() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>(configs.size());
        for (String key : configs.keySet()) {
            // The key set of a ConcurrentHashMap is weakly consistent, so a key can be removed by
            // another thread before this get, which then returns null.
            ModuleConfig value = configs.get(key);
            if (value == null) {
                continue;
            }
            String id = value.getSettings().getRelatedModuleId();
            if (!TextUtils.isEmpty(id)) {
                list.add(id);
            }
        }
        if (list.size() == 0) {
            return null;
        }
        return list;
    }

    @Override
    public boolean hasUpdatedConfigOrIllegal(String moduleId) {
        // Layer 0 counts as illegal and answers true, the same answer a refreshed module gets.
        if (AppInfo.getModuleLayer(moduleId) == 0) {
            LogUtil.e(TAG, "hasUpdatedConfigOrIllegal module illegal! " + moduleId);
            return true;
        }

        return hasLastRefresh(moduleId);
    }

    @Override
    public ArrayList<String> getPermittedEventIds(String moduleId) {
        // Goes through getModuleConfig, so it may load or build a config and cache it.
        ModuleConfig moduleConfig = getModuleConfig(moduleId);
        LogUtil.i(TAG, "getPermittedEventIds moduleConfig = " + moduleConfig);
        if (moduleConfig == null) {
            LogUtil.i(TAG, "getPermittedEventIds moduleConfig is null");
            return null;
        }

        List<ModuleConfig.EventConfig> eventConfigs = moduleConfig.getEventConfigs();
        if (eventConfigs == null || eventConfigs.size() == 0) {
            LogUtil.i(TAG, "getPermittedEventIds eventConfigs is empty");
            return null;
        }

        // Null event entries are skipped; the list keeps the event order and any repeated ids.
        ArrayList<String> permittedEventIds = new ArrayList<>(eventConfigs.size());
        for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
            if (eventConfig != null) {
                permittedEventIds.add(eventConfig.getEventId());
            }
        }
        return permittedEventIds;
    }

    @Override
    public List<String> getPermittedApps() {
        // Delegates to getModuleIds, so the answer reflects only the cached configs and may be
        // null.
        return getModuleIds();
    }
}
