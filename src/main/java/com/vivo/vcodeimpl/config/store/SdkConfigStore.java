/*
 * Store for configs kept in the "SdkConfigs" preferences file; the name passed in sets only the
 * inherited spName field.
 */
package com.vivo.vcodeimpl.config.store;

import com.vivo.vcodecommon.RuleUtil;

public class SdkConfigStore extends SpConfigStore {

    private static final String TAG = RuleUtil.genTag(SdkConfigStore.class);

    public SdkConfigStore(String spName) {
        super(spName);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getSpName() {
        return "SdkConfigs";
    }

}
