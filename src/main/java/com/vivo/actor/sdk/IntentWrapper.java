package com.vivo.actor.sdk;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A description of an activity start (package, class, action, data, flags by name) that travels
 * with a command and becomes an Intent when it is run.
 */
public class IntentWrapper {
    private String pkgName;
    private String clsName;
    private String action;
    private String data;
    private final List<String> flags = new ArrayList<>();

    public static Builder buildActivity() {
        return new Builder();
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClsName() {
        return clsName;
    }

    /**
     * Flag names: NEW_TASK, CLEAR_TOP, CLEAR_TASK, SINGLE_TOP, NO_HISTORY.
     */
    public Intent buildIntent() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(data)) {
            intent.setData(android.net.Uri.parse(data));
        }
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
            intent.setComponent(new ComponentName(pkgName, clsName));
        } else if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        for (String flag : flags) {
            switch (flag) {
                case "NEW_TASK":
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case "CLEAR_TOP":
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case "CLEAR_TASK":
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    break;
                case "SINGLE_TOP":
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case "NO_HISTORY":
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    break;
                default:
                    break;
            }
        }
        return intent;
    }

    public static final class Builder {
        private final IntentWrapper wrapper = new IntentWrapper();

        public Builder setPkgName(String pkgName) {
            wrapper.pkgName = pkgName;
            return this;
        }

        public Builder setClsName(String clsName) {
            wrapper.clsName = clsName;
            return this;
        }

        public Builder setAction(String action) {
            wrapper.action = action;
            return this;
        }

        public Builder setData(String data) {
            wrapper.data = data;
            return this;
        }

        public Builder appendFlag(String flag) {
            wrapper.flags.add(flag);
            return this;
        }

        public IntentWrapper build() {
            return wrapper;
        }
    }
}
