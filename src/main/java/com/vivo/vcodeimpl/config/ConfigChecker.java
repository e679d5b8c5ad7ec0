package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Checks against a module's config (reporting allowed, network, sizes), the thresholds it sets,
 * and its JSON form. A config entry of the rule server reads:
 * {"mid", "mvs" (version), "ctime", "ptime", "module": {Module fields}, "events": [EventConfig
 * fields], "extras": [...]}.
 */
public final class ConfigChecker {
    private static final String TAG = RuleUtil.genTag(ConfigChecker.class);
    private static final Gson GSON = new Gson();
    /** Largest params of one event, in bytes. */
    private static final int MAX_PARAMS_BYTES = 32 * 1024;
    /** Size of one upload batch, in bytes. */
    private static final int MAX_BATCH_BYTES = 200 * 1024;
    private static final long MB = 1024L * 1024L;

    private ConfigChecker() {
    }

    private static ModuleConfig config(String moduleId) {
        return ModuleConfigManager.getInstance().getModuleConfig(moduleId);
    }

    /** The tracker is on and the module is not fused. */
    public static boolean isAvailable(String moduleId) {
        TrackerConfigImpl impl = TrackerConfigImpl.getInstance();
        return impl != null && impl.isTrackerEnabled() && !FuseManager.getInstance().isFusing(moduleId);
    }

    public static boolean isReportAllowed() {
        TrackerConfigImpl impl = TrackerConfigImpl.getInstance();
        return impl != null && impl.isTrackerEnabled() && CoreManager.getInstance().isReportAllowed();
    }

    /** A usable config: valid, not a refused placeholder, and not without events. */
    public static boolean isReportEnabled(ModuleConfig config) {
        return config != null && config.isValid() && !config.isEnabled() && !config.isConfigUpdated();
    }

    public static boolean isModuleValid(ModuleConfig config) {
        return isReportEnabled(config);
    }

    public static boolean isModuleReportable(String moduleId) {
        return isAvailable(moduleId) && isReportEnabled(config(moduleId));
    }

    /** A network is up, and it is wifi when the event is set to wifi only (net type "0"). */
    public static boolean isNetworkMatched(Context context, String moduleId, String eventId) {
        NetworkUtils.updateNetWorkType(context);
        if (!NetworkUtils.isAvailable()) {
            return false;
        }
        ModuleConfig config = config(moduleId);
        ModuleConfig.EventConfig ec = config == null ? null : config.getEvent(eventId);
        if (ec != null && ec.getNetTypeCode() == 0) {
            return NetworkUtils.getNetWorkType() == 1;
        }
        return true;
    }

    public static boolean isNetworkAllowed(Context context, String moduleId, String eventId) {
        return isNetworkMatched(context, moduleId, eventId);
    }

    public static boolean isOversize(int paramsBytes) {
        return paramsBytes > MAX_PARAMS_BYTES;
    }

    public static boolean isSizeLimitReached(int bytes) {
        return bytes >= MAX_BATCH_BYTES;
    }

    public static boolean isSizeReached(long bytes) {
        return bytes >= MAX_BATCH_BYTES;
    }

    /** The security level of the event sent with it, "-1" when unknown. */
    public static String getSct(String moduleId, String eventId) {
        ModuleConfig config = config(moduleId);
        ModuleConfig.EventConfig ec = config == null ? null : config.getEvent(eventId);
        return ec == null ? "-1" : ec.getSecurity();
    }

    private static ModuleConfig.Module module(String moduleId) {
        ModuleConfig config = config(moduleId);
        return config == null ? new ModuleConfig.Module() : config.getModule();
    }

    /** The config gives traffic limits per day in MB; these return bytes. */
    public static long getWifiThreshold(String moduleId) {
        return module(moduleId).getWifiMax() * MB;
    }

    public static long getDataThreshold(String moduleId) {
        return module(moduleId).getMobileMax() * MB;
    }

    public static long getFileWifiThreshold(String moduleId) {
        return module(moduleId).getFileWifiMax() * MB;
    }

    public static long getFileDataThreshold(String moduleId) {
        return module(moduleId).getFileMobileMax() * MB;
    }

    public static int getDelayUploadTime(String moduleId) {
        return module(moduleId).getReportDelayTime();
    }

    public static int getTriggerUploadSize(String moduleId) {
        return module(moduleId).getTriggerUpSize();
    }

    public static int getSaveNumThreshold(String moduleId) {
        return module(moduleId).getMaxSize();
    }

    public static int isFrequent(String moduleId) {
        return module(moduleId).getFrq();
    }

    /** Builds a config from its JSON; null without a legal "mid". */
    public static ModuleConfig parseModuleConfig(JSONObject json, boolean fromLocal) {
        if (json == null) {
            return null;
        }
        String mid = json.optString("mid");
        if (!RuleUtil.isLegalModuleId(mid)) {
            return null;
        }
        try {
            ModuleConfig config = new ModuleConfig(mid);
            JSONObject module = json.optJSONObject("module");
            if (module != null) {
                ModuleConfig.Module m = GSON.fromJson(module.toString(), ModuleConfig.Module.class);
                if (!fromLocal || TextUtils.isEmpty(m.getSingleDelayUrl())) {
                    m.resetUrls();
                }
                config.setModule(m);
            }
            JSONArray events = json.optJSONArray("events");
            if (events != null) {
                List<ModuleConfig.EventConfig> list = GSON.fromJson(events.toString(),
                        new TypeToken<List<ModuleConfig.EventConfig>>() { }.getType());
                config.setEventConfigs(list);
            }
            if (json.has("mvs")) {
                config.setVersion(json.optString("mvs"));
            }
            config.setUpdateTime(json.optLong("ctime", 0));
            config.setRetryTime(json.optLong("ptime", 0));
            config.setExtras(json.optJSONArray("extras"));
            if (fromLocal) {
                config.setEnabled(json.optBoolean("enabled", false));
                config.setConfigUpdated(json.optBoolean("configUpdated", false));
            }
            return config;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "parse config error " + mid, e);
            return null;
        }
    }

    public static JSONObject toJson(ModuleConfig config) {
        if (config == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("mid", config.getModuleId());
            json.put("mvs", config.getVersion());
            json.put("ctime", config.getUpdateTime());
            json.put("ptime", config.getRetryTime());
            json.put("enabled", config.isEnabled());
            json.put("configUpdated", config.isConfigUpdated());
            json.put("module", new JSONObject(GSON.toJson(config.getModule())));
            if (config.getEventConfigs() != null) {
                json.put("events", new JSONArray(GSON.toJson(config.getEventConfigs())));
            }
            if (config.getExtras() != null) {
                json.put("extras", config.getExtras());
            }
            return json;
        } catch (Exception e) {
            LogUtil.e(TAG, "config to json error", e);
            return null;
        }
    }
}
