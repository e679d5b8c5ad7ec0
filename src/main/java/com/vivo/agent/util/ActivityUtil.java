/*
 * Finds the activity in the foreground, classifies known third-party screens by package and class,
 * and installs a system activity controller through reflection. setActivityController picks the
 * framework entry point by platform level and only logs reflection failures. getTopActivity
 * delegates to findTopActivity, which asks DisplayManager when a car screen is active and
 * otherwise scans the two most recent tasks, skipping this app's EmptyActivity. getActivityType
 * maps a package and class pair to a fixed code, 0 when unrecognized. No state is kept between
 * calls.
 */
package com.vivo.agent.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.agent.app.ActivityControllerImpl;
import com.vivo.agent.base.device.HybridPlatformUtils;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.view.activities.EmptyActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ActivityUtil {

    /**
     * The framework classes and setActivityController signatures are resolved at run time by
     * reflection, so a build lacking one of them ends in the catch instead of failing to load this
     * class.
     */
    public static void setActivityController(ActivityControllerImpl impl) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On 8.1 and later the manager comes from ActivityManager.getService, and the
                // method is looked up on that object's runtime class rather than on a named
                // framework class.
                Method getActivityManager = Class.forName("android.app.ActivityManager").getMethod("getService");
                Object activityManager = getActivityManager.invoke(null);
                Method setActivityController = activityManager.getClass().getMethod("setActivityController", Class.forName("android.app.IActivityController"), boolean.class);
                setActivityController.invoke(activityManager, impl, false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From 7.0 up to 8.0, the same two-argument setter is looked up on
                // ActivityManagerNative.
                Class ActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = ActivityManagerNative.getMethod("getDefault");
                Object activityManagerNative = getDefault.invoke(null);
                Method setActivityController = ActivityManagerNative.getMethod("setActivityController", Class.forName("android.app.IActivityController"), boolean.class);
                setActivityController.invoke(activityManagerNative, impl, false);
            } else {
                // Before 7.0 the setter takes only the controller.
                Class ActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = ActivityManagerNative.getMethod("getDefault");
                Object activityManagerNative = getDefault.invoke(null);
                Method setActivityController = ActivityManagerNative.getMethod("setActivityController", Class.forName("android.app.IActivityController"));
                setActivityController.invoke(activityManagerNative, impl);
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            // Any reflection failure, including an exception thrown by the invoked method and
            // wrapped as InvocationTargetException, is only logged, so the caller cannot tell
            // whether the controller was installed.
            LogUtils2.e("ActivityControllerUtil", "", e);
        }
    }

    /**
     * The package is matched first and then the exact class within it, so a class counts only
     * under its own package; unmatched or null input returns 0. Example: ComposeMessageActivity
     * under com.android.mms gives 5, under any other package 0.
     */
    public static int getActivityType(String classNameStr, String packageName) {
        LogUtils2.d("ActivityControllerUtil", "className: " + classNameStr + " , pkg: " + packageName);
        if ("com.tencent.mm".equals(packageName)) {
            if ("com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyPrepareUI".equals(classNameStr)) {
                return 1;
            } else if ("com.tencent.mm.plugin.sns.ui.SnsUploadUI".equals(classNameStr)) {
                return 2;
            } else if ("com.tencent.mm.plugin.voip.ui.VideoActivity".equals(classNameStr)) {
                return 14;
            } else if ("com.tencent.mm.plugin.flutter.ui.CachedFlutterActivity".equals(classNameStr)) {
                return 14;
            }
        } else if ("com.tencent.mobileqq".equals(packageName)) {
            if ("cooperation.qzone.QzonePublishMoodProxyActivity".equals(classNameStr)) {
                return 3;
            } else if ("com.tencent.mm.plugin.sns.ui.SnsUploadUI".equals(classNameStr)) {
                return 4;
            } else if ("com.tencent.av.ui.VideoInviteActivity".equals(classNameStr)) {
                return 14;
            }
        } else if ("com.android.mms".equals(packageName)) {
            if ("com.android.mms.ui.ComposeMessageActivity".equals(classNameStr)) {
                return 5;
            }
        } else if ("com.android.contacts".equals(packageName)) {
            if ("com.android.contacts.ViewContactActivity".equals(classNameStr)) {
                return 6;
            }
        } else if ("com.android.dialer".equals(packageName)) {
            if ("com.android.dialer.CallDetailActivity".equals(classNameStr)) {
                return 7;
            }
        } else if ("com.eg.android.AlipayGphone".equals(packageName)) {
            if ("com.alipay.mobile.chatapp.ui.PersonalChatMsgActivity_".equals(classNameStr)) {
                return 8;
            }
            if ("com.alipay.mobile.transferapp.ui.TFToAccountConfirmActivity_".equals(classNameStr)) {
                return 9;
            }
            if ("com.alipay.android.phone.discovery.envelope.universal.UniversalSendContainerActivity".equals(classNameStr)) {
                return 10;
            }
        } else if ("com.android.notes".equals(packageName)) {
            // && binds tighter than ||, so the edit screen always matches while the main notes
            // screen matches only on foldable or tablet devices.
            if ("com.android.notes.EditNote".equals(classNameStr) ||
                    (HybridPlatformUtils.isFoldable() || HybridPlatformUtils.isTablet()) && TextUtils.equals(classNameStr, "com.android.notes.Notes")) {
                return 15;
            }
        } else if ("com.vivo.base.agent".equals(packageName)) {
            // Here classNameStr is ignored: the result depends on the activity EventDispatcher
            // reports as current, whose class name need only contain the substring.
            ComponentName component = EventDispatcher.getInstance().getCurrentActivity();
            String className = null;
            if (component != null) {
                className = component.getClassName();
            }
            if (className != null && className.contains("PushViewActivity")) {
                return 16;
            }

        }

        return 0;
    }

    public static ComponentName getTopActivity(Context context) {
        return findTopActivity(context);
    }

    public static ComponentName getNullComponent() {
        return null;
    }

    private static ComponentName findTopActivity(Context context) {
        // With a car screen active the task list is skipped; the result is DisplayManager's
        // activity for its current display id.
        if (DisplayManager.isCarScreenActive()) {
            return DisplayManager.getInstance().getActivityByDisplay2(DisplayManager.getInstance().getDisplayId());
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // At most two tasks are returned, so the scan can look past one skipped task only.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2);
        if (tasks != null) {
            int size = tasks.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(i);
                    if (!(runningTaskInfo == null || runningTaskInfo.topActivity == null)) {
                        // A top activity is returned if it belongs to another package, or to this
                        // app but is not EmptyActivity. Example: [this app's EmptyActivity,
                        // another app's activity] returns the second; this app's EmptyActivity
                        // alone gives null.
                        if (!context.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                            return runningTaskInfo.topActivity;
                        }
                        if (!EmptyActivity.class.getName().equals(runningTaskInfo.topActivity.getClassName())) {
                            return runningTaskInfo.topActivity;
                        }
                    }
                }
            }
        }
        return null;
    }
}
