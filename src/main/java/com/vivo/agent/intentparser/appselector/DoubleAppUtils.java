package com.vivo.agent.intentparser.appselector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.agent.util.LogUtils2;

import java.util.List;

/**
 * The clone ("double") copy of an app, which lives in a second user profile of the phone: its
 * user, label and badged icon, and starting an activity in it.
 */
public class DoubleAppUtils {
    private static final String TAG = "DoubleAppUtils";
    public static final String EXTRA_CLONE_APP = "isDoubleApp";

    /** The clone profile's user, or null when the phone has none. */
    public static UserHandle getDoubleAppsUserHandle(Context context) {
        if (context == null) {
            return null;
        }
        UserManager um = context.getSystemService(UserManager.class);
        List<UserHandle> profiles = um == null ? null : um.getUserProfiles();
        if (profiles != null) {
            UserHandle me = Process.myUserHandle();
            for (UserHandle profile : profiles) {
                if (!profile.equals(me)) {
                    return profile;
                }
            }
        }
        return null;
    }

    public static void assembleCloneIntentExtra(Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_CLONE_APP, true);
        }
    }

    /** Starts the activity in the clone profile; without one, in the current user. */
    public static void startActivity(Intent intent, Context context, UserHandle userHandle) {
        if (intent == null || context == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (userHandle != null) {
                Context.class.getMethod("startActivityAsUser", Intent.class, UserHandle.class)
                        .invoke(context, intent, userHandle);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "startActivity: " + e);
        }
    }

    /** The label with the clone profile's badge text (for example "Work" or "Clone"). */
    public static String getDoubleAppLabel(PackageManager pm, String appName, Context context) {
        UserHandle user = getDoubleAppsUserHandle(context);
        if (pm == null || user == null || appName == null) {
            return appName;
        }
        return String.valueOf(pm.getUserBadgedLabel(appName, user));
    }

    public static Drawable getDoubleAppIcon(Context context, PackageManager pm, Drawable icon) {
        UserHandle user = getDoubleAppsUserHandle(context);
        if (pm == null || user == null || icon == null) {
            return icon;
        }
        return pm.getUserBadgedIcon(icon, user);
    }
}
