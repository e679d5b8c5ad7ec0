/*
 * Turns the rule server's response into a list of ModuleConfig objects, one per usable entry in
 * the "data" array. Each entry's pstatus and cstatus decide how it is handled: it is taken whole,
 * merged with the copy ModuleConfigManager already holds, or replaced by an enabled placeholder
 * that carries only its mid.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseParser implements JsonParser<List<ModuleConfig>> {

    private static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);

    private final String moduleId;

    public ConfigResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public List<ModuleConfig> parse(JSONObject jsonObject) {
        return parseConfigs(jsonObject);
    }

    /**
     * Returns null only when "data" is missing or empty; otherwise it returns a list, which is
     * empty when no entry could be turned into a config.
     */
    public List<ModuleConfig> parseConfigs(JSONObject jsonObject) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "config response = " + jsonObject.toString());
        }
        JSONArray dataArrayJson = jsonObject.optJSONArray("data");
        if (null == dataArrayJson || dataArrayJson.length() == 0) {
            // Reports the failure to QualityEventManager with code 3 before returning null.
            QualityEventManager.getInstance().onConfigFailed(moduleId, 3);
            return null;
        }
        JSONObject config = null;
        String pStatus = null;
        String cStatus = null;
        List<ModuleConfig> configs = new ArrayList<>();
        for (int i = 0; i < dataArrayJson.length(); i++) {
            config = dataArrayJson.optJSONObject(i);
            if (config == null) {
                continue;
            }
            pStatus = config.optString("pstatus");
            cStatus = config.optString("cstatus");
            boolean pSuccess = "1".equals(pStatus);
            boolean cSuccess = "1".equals(cStatus);
            // An entry where neither status is "1", like one that ConfigChecker cannot parse
            // below, becomes a bare enabled ModuleConfig for its mid, and an entry without a mid
            // is dropped.
            if (!pSuccess && !cSuccess) {
                String mid = config.optString("mid");
                if (!TextUtils.isEmpty(mid)) {
                    ModuleConfig nackModuleConfig = new ModuleConfig(mid);
                    nackModuleConfig.setEnabled(true);
                    configs.add(nackModuleConfig);
                }
                continue;
            }
            ModuleConfig moduleConfig = ConfigChecker.parseModuleConfig(config, false);
            if (moduleConfig == null) {
                String mid = config.optString("mid");
                if (!TextUtils.isEmpty(mid)) {
                    ModuleConfig nackModuleConfig = new ModuleConfig(mid);
                    nackModuleConfig.setEnabled(true);
                    configs.add(nackModuleConfig);
                }
                continue;
            }
            // With exactly one status "1", the missing half comes from the local config. If only
            // pstatus is "1", the local event configs are kept and the config is marked updated
            // only when there were none. If only cstatus is "1", the local module part is kept.
            // Without a local config the partial result is added as parsed.
            if (pSuccess && cSuccess) {
                configs.add(moduleConfig);
            } else {
                ModuleConfig localConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleConfig.getModuleId());
                if (localConfig != null) {
                    if (pSuccess) {
                        LogUtil.d(TAG, "update module config " + localConfig.getModuleId());
                        moduleConfig.setEventConfigs(localConfig.getEventConfigs());
                        moduleConfig.setConfigUpdated(localConfig.getEventConfigs() == null);
                    } else {
                        LogUtil.d(TAG, "update events config " + localConfig.getModuleId());
                        moduleConfig.setModule(localConfig.getModule());
                    }
                }
                configs.add(moduleConfig);
            }
        }

        return configs;
    }
}
