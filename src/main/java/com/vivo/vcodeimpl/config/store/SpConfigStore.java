/*
 * Base class for one SharedPreferences-backed config store. Subclasses only name the file and the
 * log tag. This class stores each module's config as JSON under the module id and keeps per-module
 * time values under prefixed keys. A config goes through ConfigChecker.toJson on save and
 * ConfigChecker.parseModuleConfig on load.
 */
package com.vivo.vcodeimpl.config.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.storage.MigratableSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpConfigStore {

    protected SharedPreferences preferences;
    protected Context context;
    protected String spName;

    /**
     * spName is set before getSpName is called, because FnkConfigStore builds its file name from
     * it. Subclass overrides run here before the subclass constructors, so they can rely only on
     * spName and constants.
     */
    public SpConfigStore(String spName) {
        context = TrackerConfigImpl.getInstance().getContext();
        this.spName = spName;
        // With memory optimization on, a MigratableSharedPreferences of the same name takes the
        // place of the Android preferences file.
        if (SystemUtil.isMemoryOptimization(context)) {
            preferences =  new MigratableSharedPreferences(getSpName());
        } else {
            preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        }
        migrateData();
    }

    protected abstract String getLogTag();
    protected abstract String getSpName();
    private void migrateData() {
        // is_move_sp is the marker key passed to SPUtils.moveSPData together with the chosen
        // preferences and the file name.
        SPUtils.moveSPData(context, preferences, getSpName(), "is_move_sp");
    }

    public void saveConfig(String moduleId, ModuleConfig moduleConfig) {
        if (TextUtils.isEmpty(moduleId) || moduleConfig == null) return;
        // Special module ids are neither saved nor loaded.
        if (AppInfo.isSpecialModuleId(moduleId)) return;
        JSONObject configJson = ConfigChecker.toJson(moduleConfig);
        if (configJson == null) {
            LogUtil.i(getLogTag(), "save config error!! convert json return null!");
            return;
        }
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + moduleId + " save config = " + configJson.toString());
        }
        // The config JSON sits under the bare module id, while the time keys carry prefixes that
        // keep them apart from it.
        putValue(moduleId, configJson.toString());
    }

    public ModuleConfig loadConfig(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) return null;
        if (!preferences.contains(moduleId)) return null;
        if (AppInfo.isSpecialModuleId(moduleId)) return null;
        String configJson = getString(moduleId, null);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + moduleId + " load config = " + configJson);
        }
        if (configJson == null) return null;
        ModuleConfig moduleConfig;
        try {
            moduleConfig = ConfigChecker.parseModuleConfig(new JSONObject(configJson), true);
        } catch (JSONException e) {
            LogUtil.e("VCodeSp", "loadConfig fail " + e);
            removeKey(moduleId);
            moduleConfig = null;
        }
        // A config is returned only when its own module id matches the key it was stored under;
        // JSON saved under "M1" that parses with id "M2" gives null.
        return moduleConfig != null && moduleId.equals(moduleConfig.getModuleId()) ? moduleConfig : null;
    }

    public boolean clearAll() {
        SPUtils.clearAll(preferences);
        return true;
    }

    public void saveUpdateTime(String moduleId) {
        long currentTime = System.currentTimeMillis();
        SPUtils.apply(preferences, updateTimeKey(moduleId), currentTime);
    }

    public long getUpdateTime(String moduleId) {
        // Every time getter defaults to 0 when its key is absent.
        return SPUtils.getLong(preferences, updateTimeKey(moduleId),  0);
    }

    public void savePTime(String moduleId, long PTime) {
        SPUtils.apply(preferences, pTimeKey(moduleId), PTime);
    }

    public long getPTime(String moduleId) {
        return SPUtils.getLong(preferences, pTimeKey(moduleId),  0);
    }

    public void saveCTime(String moduleId, long CTime) {
        SPUtils.apply(preferences, cTimeKey(moduleId), CTime);
    }

    public long getCTime(String moduleId) {
        return SPUtils.getLong(preferences, cTimeKey(moduleId),  0);
    }

    public void saveUpdatePTime(String moduleId, long pTime) {
        SPUtils.apply(preferences, updatePTimeKey(moduleId), pTime);
    }

    public void saveUpdateCTime(String moduleId, long cTime) {
        SPUtils.apply(preferences, updateCTimeKey(moduleId), cTime);
    }

    public long getUpdatePTime(String moduleId) {
        return SPUtils.getLong(preferences, updatePTimeKey(moduleId),  0);
    }

    public long getUpdateCTime(String moduleId) {
        return SPUtils.getLong(preferences, updateCTimeKey(moduleId),  0);
    }

    /**
     * Example: for module "M1" the keys are "updateTime_M1", "pTime_M1", "cTime_M1",
     * "update_pTime_M1" and "update_cTime_M1"; FnkConfigStore overrides only the update-time key.
     */
    protected String updateTimeKey(String moduleId) { return "updateTime_" + moduleId; }

    protected String pTimeKey(String moduleId) { return "pTime_" + moduleId; }

    protected String cTimeKey(String moduleId) { return "cTime_" + moduleId; }

    protected String updatePTimeKey(String moduleId) { return "update_pTime_" + moduleId; }

    protected String updateCTimeKey(String moduleId) { return "update_cTime_" + moduleId; }

    protected void putValue(String key, Object value) {
        SPUtils.apply(preferences, key, value);
    }

    protected String getString(String key, String defValue) {
        return SPUtils.getString(preferences, key, defValue);
    }

    protected void removeKey(String key) {
        SPUtils.removeKey(preferences, key);
    }

}
