package com.vivo.vcodeimpl.config;

import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ModuleConfigManager implements IModuleConfig {

    private static final String TAG = RuleUtil.genTag("ModuleConfigManager");

    private static ModuleConfigManager sInstance;

    public ModuleConfigManager() {
        sInstance = this;
    }

    public static ModuleConfigManager getInstance() {
        return sInstance;
    }

    @Override
    public boolean hasUpdatedConfigOrIllegal(String moduleId) {
        if (AppInfo.getModuleLayer(moduleId) == 0) {
            LogUtil.e(TAG, "hasUpdatedConfigOrIllegal module illegal! " + moduleId);
            return true;
        }

        return ConfigManager.getInstance().hasLastRefresh(moduleId);
    }

    @Override
    public ArrayList<String> getPermittedEventIds(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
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
        return ConfigManager.getInstance().getModuleIds();
    }
}
