package com.vivo.vcodeimpl.debug;

import android.text.TextUtils;

import com.vivo.vcodecommon.SystemUtil;

/**
 * Tags whose detailed logs are on: the comma-separated list in the property
 * "persist.vcode.sensitive.tags" ("*" for all).
 */
public final class SensitiveLogConfig {
    private SensitiveLogConfig() {
    }

    private static class Holder {
        private static final SensitiveLogConfig INSTANCE = new SensitiveLogConfig();
    }

    public static SensitiveLogConfig getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isEnabled(String tag) {
        String tags = SystemUtil.getSystemProperties("persist.vcode.sensitive.tags", "");
        if (TextUtils.isEmpty(tags) || tag == null) {
            return false;
        }
        if ("*".equals(tags)) {
            return true;
        }
        for (String t : tags.split(",")) {
            if (tag.equals(t.trim())) {
                return true;
            }
        }
        return false;
    }
}
