/*
 * Store for layered configs, using one "FNKConfigs-" file per layer name passed in, where a whole
 * module group shares one update time.
 */
package com.vivo.vcodeimpl.config.store;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.core.AppInfo;

public class FnkConfigStore extends SpConfigStore {

    private static final String TAG = RuleUtil.genTag("FNKConfigSP");

    public FnkConfigStore(String spName) {
        super(spName);
    }

    @Override
    protected String updateTimeKey(String moduleId) {
        String group = AppInfo.getModuleGroup(moduleId, 0);
        // A group of "unknown", or no module lists, falls back to the layer name, for example
        // "updateTime_F".
        if ("unknown".equals(group) || AppInfo.hasNoModuleLists()) {
            return "updateTime_" + spName;
        }
        return "updateTime_" + group;
    }

    @Override
    protected String getLogTag() {
        return TAG + "-" + spName;
    }

    @Override
    protected String getSpName() {
        return "FNKConfigs-" + spName;
    }

}
