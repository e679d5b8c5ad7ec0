/*
 * Null-tolerant readers for Intent extras. Each getter returns its fallback when the intent is
 * null or the key is empty, and logs and catches any exception thrown while reading.
 * shouldLaunchInNewTask decides, from the intent flags and the launch options, whether an activity
 * start still needs a new task.
 */
package com.vivo.agent.base.util;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.agent.base.device.ActivityFlagUtil;

import vivo.util.VLog;

public class IntentExtraUtil {

    private static final String TAG = "IntentUtil";

    /**
     * Returns an empty string for a null intent, an empty name or an exception. A missing extra
     * instead yields null from getStringExtra, so callers must handle both results.
     */
    public static String getStringExtra(Intent intent, String name) {
        String str = "";
        try {
            if (intent == null || TextUtils.isEmpty(name)) {
                return str;
            }
            return intent.getStringExtra(name);
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
            return str;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            if (intent == null || TextUtils.isEmpty(name)) {
                return defaultValue;
            }
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
            return defaultValue;
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        try {
            if (intent == null || TextUtils.isEmpty(name)) {
                return defaultValue;
            }
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
            return defaultValue;
        }
    }

    public static long getLongExtra(Intent intent, String name, long defaultValue) {
        try {
            if (intent == null || TextUtils.isEmpty(name)) {
                return defaultValue;
            }
            return intent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Because the cast is unchecked, a stored Parcelable of another type fails with
     * ClassCastException at the caller's assignment, not inside this try.
     */
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name) {
        Object t = null;
        try {
            if (intent != null && !TextUtils.isEmpty(name)) {
                t = intent.getParcelableExtra(name);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
        return (T) t;
    }

    public static Bundle getExtras(Intent intent) {
        Bundle bundle = null;
        try {
            if (intent != null) {
                bundle = intent.getExtras();
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }

        return bundle;
    }

    /**
     * Converts any extra value with toString, so an int 5 becomes "5". A missing key, an empty
     * key, an absent bundle or a failure gives an empty string.
     */
    public static String getExtraAsString(Intent intent, String key) {
        String extra = "";
        Bundle bundle = getExtras(intent);

        if (bundle == null) return extra;

        try {
            if (!TextUtils.isEmpty(key) && bundle.get(key) != null) {
                extra = bundle.get(key).toString();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getExtras error, ", e);
        }
        return extra;
    }

    public static boolean shouldLaunchInNewTask(Intent intent, Bundle optionsBundle) {
        if (intent == null) return false;

        boolean shouldNewTask = false;
        // When the launch task id is to be ignored, any intent without FLAG_ACTIVITY_NEW_TASK
        // needs a new task. Otherwise it needs one only if options exist and name no task (id -1).
        // For example, no NEW_TASK flag with null options returns false on the second path.
        if (ActivityFlagUtil.shouldIgnoreLaunchTaskId()) {
            shouldNewTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
        } else {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 && optionsBundle != null) {
                ActivityOptions options = ActivityOptions.fromBundle(optionsBundle);
                shouldNewTask = options.getLaunchTaskId() == -1;
            }
        }

        return shouldNewTask;
    }

}
