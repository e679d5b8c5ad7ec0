/*
 * Store for configs kept in the "AppConfigs" preferences file; the name passed in sets only the
 * inherited spName field.
 */
package com.vivo.vcodeimpl.config.store;

import com.vivo.vcodecommon.RuleUtil;

public class AppConfigStore extends SpConfigStore {

    private static final String TAG = RuleUtil.genTag(AppConfigStore.class);

    public AppConfigStore(String spName) {
        super(spName);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getSpName() {
        return "AppConfigs";
    }

}
