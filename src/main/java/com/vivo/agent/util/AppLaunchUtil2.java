/*
 * Static helpers that carry out assistant commands on the device. They launch apps, URLs, web
 * search and the home screen; drive power, screen, status bar and input; post phone-call and other
 * scene payloads; and answer device or package queries. Launch paths build an Intent and, on flip
 * devices, pick display 1 when the flip state is 1 and display 0 otherwise, then start it from the
 * application context. Voice results go out through EventDispatcher as speech, cards and response
 * codes, or as payloads that are either posted sticky on the default EventBus or sent through
 * PayloadSender. Shared state includes the volatile float-window screen state and one similarity
 * meter reused by every label match.
 */
package com.vivo.agent.util;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.report.CardParams;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.actor.ActorPluginManager;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.message.NormalizedLevenshtein;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppLaunchUtil2 {
    /**
     * Vibration patterns use the Vibrator format of alternating off and on durations in
     * milliseconds: wait 1 ms, then vibrate 25 ms (short) or 40 ms (long). Both are played with
     * repeat index -1, so each runs once.
     */
    protected static long[] shortVibratePattern = new long[]{1L, 25L};
    protected static long[] longVibratePattern = new long[]{1L, 40L};
    public static final Uri SOFTWARE_LOCK_APP_LIST_URI = Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");
    /**
     * Resolved once through ReflectionUnit when the class loads; the local deviceType inside
     * performTapGesture shadows this field and does not read it.
     */
    public static final int deviceType = ReflectionUnit.getSecondaryDisplayId();
    /** The secondary display's id, under the name some callers use. */
    public static final int SECONDARY_DISPLAY_ID = deviceType;
    public static String lastPackageName = null;
    /**
     * Queried by isControlActionAllowed, which selects rows by package name and reads their
     * current state.
     */
    public static final Uri CONTROL_LOCKED_SCREEN_ACTION_URI = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");

    /**
     * A single instance shared by every getAppsBySimilarity call.
     */
    private static NormalizedLevenshtein similarityMeter = new NormalizedLevenshtein();

    /**
     * Plays the short pattern once; does nothing if the vibrator service is unavailable.
     */
    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(shortVibratePattern, -1);
        }
    }

    /**
     * Same as vibrateShort with the longer pattern; the result is true whether or not a vibrator
     * exists.
     */
    public static boolean vibrateLong(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(longVibratePattern, -1);
        }
        return true;
    }

    /**
     * Powers the device off through PowerManager with a fixed reason string; skipped silently if
     * the power service is unavailable.
     */
    public static void shutdownDevice(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            pm.shutdown(false, "vivoagent", false);
        }
    }

    /**
     * Reboots with the same fixed reason string that shutdownDevice uses.
     */
    public static void rebootDevice(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            pm.reboot("vivoagent");
        }
    }

    /**
     * Passes time unchanged through ReflectionUnit as the event time of a user-activity report,
     * unlike wakeScreenNow, which calls wakeUp with the current uptime.
     */
    public static void wakeScreenAt(Context context, long time) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            ReflectionUnit.userActivity(pm, time, false);
        }
    }

    /**
     * Builds a launcher intent scoped to packagename and makes it explicit only when exactly one
     * launcher activity matches. With zero or several matches the caller gets a package-scoped
     * MAIN/LAUNCHER intent, even if nothing can start it.
     */
    public static Intent getLauncherIntent(String packagename) {
        Context context = AgentApplication.getContext();
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(packagename);
        List<ResolveInfo> apps = pm.queryIntentActivities(launchIntent, 0);
        if (apps.size() == 1) {
            launchIntent.setComponent(new ComponentName(packagename, apps.get(0).activityInfo.name));
        }
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return launchIntent;
    }

    public static boolean launchApp(String pkgName) {
        // The agent is notified before the package is resolved, so the notification happens even
        // when there is no launch intent and false is returned.
        EventDispatcher.getInstance().notifyAgent(0);
        PackageManager pm = AgentApplication.getContext().getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(pkgName);
        if (appIntent != null) {
            // NEW_TASK is added only when ActivityFlagUtil asks for it; the launch itself goes
            // through ActivityLauncher, whose result is returned.
            if (ActivityFlagUtil.needNewTaskFlag()) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityOptions options = ActivityOptions.makeBasic();
            // On flip devices, flip state 1 launches on display 1 and every other state on display
            // 0. Non-flip devices leave the display unset for the system to choose. openUrl,
            // goToHome and both web-search methods repeat the same choice.
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle bundle = options.toBundle();
            return ActivityLauncher.startActivityWithOptions(AgentApplication.getContext(), appIntent, bundle);
        }
        return false;
    }

    /**
     * Opens url with ACTION_VIEW in a new task; any start failure, such as no activity for the
     * scheme, is logged and swallowed.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            AgentApplication.getContext().startActivity(intent, toBundle);
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "startActivityByUrl e: " + e);
        }
    }

    public static void goToHome() {
        try {
            Context context = AgentApplication.getContext();
            Intent intent;
            // Flip state 1 targets a fixed flip launcher component directly; any other state uses
            // the HOME category so the system resolves the default launcher.
            if (DeviceUtils.getFlipState() != 1) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
            } else {
                intent = new Intent();
                ComponentName cn = new ComponentName("com.vivo.fliplauncher", "com.vivo.fliplauncher.Launcher");
                intent.setComponent(cn);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogUtils2.debug("GlobalUtils", "handleHomeEvent");
            // With a car display on, the home intent carries the same from_type marker that
            // backToCarLauncher sends.
            if (DisplayManager.getInstance().isCarDisplayOn()) {
                LogUtils2.debug("GlobalUtils", "handleHomeEvent set from_type jovi");
                intent.putExtra("from_type", "jovi");
            }
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            context.startActivity(intent, toBundle);
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "handleHomeEvent :", e);
        }

        // This runs outside the try, so the car networking service is notified even when starting
        // the home activity threw.
        if (DisplayManager.getInstance().isCarDisplayOn()) {
            //通知第三方车联网app服务回到桌面
            AppLaunchUtil2.backToCarLauncher(AgentApplication.getContext());
        }
    }

    /**
     * Broadcasts the car networking HOME action to one fixed package, with the current foreground
     * package as return_pkg. Nothing is sent when context is null.
     */
    public static void backToCarLauncher(Context context) {
        if (context != null) {
            String PROTOCOL_BACKHOME = "vivo.intent.carnetworking.category.HOME";
            Intent mIntent = new Intent(PROTOCOL_BACKHOME);
            mIntent.setPackage("com.vivo.car.networking");
            mIntent.putExtra("from_type", "jovi");
            mIntent.putExtra("return_pkg", DisplayManager.getInstance().getForegroundPackage());
            LogUtils2.debug("GlobalUtils", "backToCarLauncher: " + mIntent);
            ActivityLauncher.sendBroadcastSafely(context, mIntent);
        }
    }

    /**
     * The work is a single BACK key event, injected on a background scheduler thread.
     */
    public static void requestShortcutAction() {
        SchedulerProvider.executeNormal(new Runnable() {
            @Override
            public void run() {
                InputEventUtil.sendKeyEvent(KeyEvent.KEYCODE_BACK);
            }
        });
    }


    /**
     * Wakes without checking the screen, using the current uptime; wakeScreenIfOff is the variant
     * that first checks whether the screen is already on.
     */
    public static void wakeScreenNow(Context context) {
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                ReflectionUnit.wakeUp(pm, SystemClock.uptimeMillis());
            }
        }
    }

    /**
     * Written from whichever thread reports the float window state; volatile, so
     * getFloatScreenState on another thread sees the latest write.
     */
    private static volatile int floatScreenState;

    /**
     * Records the float window's screen state (1 shown, 0 gone). With wake true, showing it also
     * wakes a dark screen.
     */
    public static void updateScreenState(int state, boolean wake) {
        floatScreenState = state;
        // Waking happens only for state 1 with wake set; state 0, or wake false, just records the
        // value.
        if (wake && state == 1) {
            wakeScreenIfOff(AgentApplication.getAppContext());
        }
    }

    public static int getFloatScreenState() {
        return floatScreenState;
    }

    public static void wakeScreenIfOff(Context context) {
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                if (!pm.isScreenOn()) {
                    ReflectionUnit.wakeUp(pm, SystemClock.uptimeMillis());
                }
            }
        }
    }

    /**
     * Finds StatusBarManager by reflection: SDK JELLY_BEAN and older use the old method name,
     * newer ones use expandNotificationsPanel. Any failure, including a missing method or a
     * rejected call, is only logged.
     */
    public static void expandStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Method expand =
                    statusBarManagerClass.getMethod(
                            Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? "expand" : "expandNotificationsPanel");

            expand.invoke(statusBarManager);
        } catch (Exception ex) {
            LogUtils2.error("GlobalUtils", "", ex);
        }
    }

    /**
     * Mirror of expandStatusBar, using collapse or collapsePanels.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Method collapse =
                    statusBarManagerClass.getMethod(
                            Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? "collapse" : "collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            LogUtils2.error("GlobalUtils", "", ex);
        }
    }

    /**
     * Starts the screenshot app's service with an action chosen by subEventType. Type 1 is a
     * scroll shot, 5 a screen record and 9 stops recording. Types 2, 3, 4 and 8 open the main
     * floating window, and 6 and 7 pick a shot action by installed version. For any other value
     * the bundle is never attached, so the service gets a bare intent.
     */
    public static void handleSuperScreenShot(int subEventType, Context context) {
        Intent smartShotIntent;
        Bundle smartShotBundle;
        LogUtils2.info("GlobalUtils", "handleSuperScreenShot : " + subEventType);
        if (context == null){
            return ;
        }
        smartShotIntent = new Intent("vivo.action.ACTION_FLOAT_MAIN_WINDOW");
        smartShotIntent.setPackage("com.vivo.smartshot");
        smartShotBundle = new Bundle();
        smartShotBundle.putString("send_package_name_intent", "com.vivo.base.agent");
        switch (subEventType) {
            case 1: {
                smartShotBundle.putString("start_from", "fast_screen_shot");
                smartShotBundle.putString("action_intent","launch_scroll_shot");
                smartShotIntent.putExtras(smartShotBundle);
            }
            break;
            case 2: {
                smartShotBundle.putString("action_intent","launch_main_floating_window");
                smartShotIntent.putExtras(smartShotBundle);
                break;
            }
            case 3: {
                smartShotBundle.putString("action_intent","launch_main_floating_window");
                smartShotIntent.putExtras(smartShotBundle);
                break;
            }
            case 4: {
                smartShotBundle.putString("action_intent","launch_main_floating_window");
                smartShotIntent.putExtras(smartShotBundle);
                break;
            }
            case 5: {
                smartShotBundle.putString("start_from", "fast_screen_record");
                smartShotBundle.putString("action_intent","launch_screen_record");
                smartShotIntent.putExtras(smartShotBundle);
            }
            break;
            case 6: {
                // Installed versions below 6200 get the older rect-shot action. Version 6200 and
                // above get launch_area_shot, and the sender name written before the switch is
                // overwritten with a different one.
                int version = AppSelectUtil.getAppVersion(context, "com.vivo.smartshot");
                if (version < 6200) {
                    smartShotBundle.putString("start_from", "fast_rect_shot");
                    smartShotBundle.putString("action_intent","launch_rect_shot");
                } else {
                    smartShotBundle.putString("send_package_name_intent", "com.vivo.agent");
                    smartShotBundle.putString("action_intent","launch_area_shot");
                }
                smartShotIntent.putExtras(smartShotBundle);
            }
            break;
            case 7: {
                // Same version split as case 6, with the window shot as the older action.
                int version = AppSelectUtil.getAppVersion(context, "com.vivo.smartshot");
                if (version < 6200) {
                    smartShotBundle.putString("start_from", "fast_window_shot");
                    smartShotBundle.putString("action_intent","launch_window_shot");
                } else {
                    smartShotBundle.putString("send_package_name_intent", "com.vivo.agent");
                    smartShotBundle.putString("action_intent","launch_area_shot");
                }
                smartShotIntent.putExtras(smartShotBundle);
            }
            break;
            case 8: {
                smartShotBundle.putString("action_intent","launch_main_floating_window");
                smartShotIntent.putExtras(smartShotBundle);
                break;
            }
            case 9: {
                smartShotBundle.putString("action_intent","stop_screen_record");
                smartShotIntent.putExtras(smartShotBundle);
                break;
            }
        }
        // The service is started even when no case matched.
        ActivityLauncher.startServiceSafely(context, smartShotIntent);
    }

    /**
     * Injects the SYSRQ key instead of starting the screenshot service that handleSuperScreenShot
     * uses.
     */
    public static void takeScreenShot() {
        LogUtils2.info("GlobalUtils", "takeScreenShot");
        InputEventUtil.sendKeyEvent(KeyEvent.KEYCODE_SYSRQ);
    }

    /**
     * Taps twice, 100 ms apart, at the horizontal center, 10 px below the status bar. It runs on a
     * background thread because of the sleep. Example: a 1080 px wide screen with an 80 px status
     * bar is tapped at (540, 90).
     */
    public static void performTapGesture(final Context context) {
        SchedulerProvider.executeNormal(new Runnable() {
            @Override
            public void run() {
                int statusBarHeight = VigourThemeUtil.getStatusBarHeight(context);
                float screenX = DensityUtils.getScreenWidth(context) / 2.0f;
                float screenY = statusBarHeight + 10;
                //可以在副屏点击
                int deviceType = -1;
                if (DisplayManager.getInstance().isCarDisplayOn()) {
                    deviceType = DisplayManager.getInstance().getDisplayId();

                }
                InputEventUtil.sendTap(screenX, screenY, deviceType);
                try {
                    // An interrupt only cuts the pause short; the second tap is still sent.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils2.error("GlobalUtils", "", e);
                }
                InputEventUtil.sendTap(screenX, screenY, deviceType);
            }
        });
    }

    /**
     * True exactly when KeyguardManager reports the keyguard locked.
     */
    public static boolean isKeyguardLocked3(Context context) {
        KeyguardManager keyguard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard.isKeyguardLocked()) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when the package is not installed; appending "" turns the CharSequence label into
     * a String.
     */
    public static String getAppLabel(Context context, String packageName) {
        String result = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                result = pm.getApplicationLabel(pi.applicationInfo) + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("GlobalUtils", "", e);
        }
        return result;
    }

    /**
     * The current charge as the integer percentage reported by BatteryManager.
     */
    public static int getBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Builds a phone.phone_call scene with the number in the slot and the contact name as the raw
     * text. It is posted sticky, so a subscriber that registers after the post still receives it.
     * context is not read.
     */
    public static void makePhoneCall(Context context, String phoneNum, String contactName) {
        Map<String, String> slot = new HashMap<>();
        slot.put("phone_num", phoneNum);

        Map<String, String> param = new HashMap<>();
        param.put("text", contactName);
        param.put("type", "1");

        VerticalsPayload verticals = PayloadBuilder.buildScene("phone.phone_call", "0", "1", param, slot);

        PayloadDispatcherEvent messageEvent = new PayloadDispatcherEvent(verticals);
        EventBus.getDefault().postSticky(messageEvent);
    }

    /** Calls phoneNum for contactName; callText ("Calling ...") is spoken and shown first. */
    public static void callPhoneWithContact(Context context, String phoneNum, String contactName, String callText) {
        // Speech is requested before the payload is posted, so the callText prompt starts ahead of
        // the call scene.
        EventDispatcher.getInstance().requestNlg(callText, true);
        makePhoneCall(context, phoneNum, contactName);
    }

    /**
     * Builds the same payload as makePhoneCall and returns it instead of posting it.
     */
    public static VerticalsPayload buildPhoneCallPayload(String phoneNum, String contactName) {
        Map<String, String> slot = new HashMap<>();
        slot.put("phone_num", phoneNum);

        Map<String, String> param = new HashMap<>();
        param.put("text", contactName);
        param.put("type", "1");

        return PayloadBuilder.buildScene("phone.phone_call", "0", "1", param, slot);
    }

    /**
     * Shows a one-button card whose button is the cancel string. Speech is requested first, then
     * the card, then the response is reported as userinteraction.
     */
    public static void showCancelCard(String title, String auto, String speakInfo, String text) {
        Map<String, String> extra = CardParams.buildCard(title, auto, "", 0, text,
                AgentApplication.getContext().getResources().getString(R.string.cancel));


        SelectCardData selectCardData = new SelectCardData(speakInfo,  AgentApplication.getContext().getResources()
                .getString(R.string.cancel), text);
        EventDispatcher.getInstance().requestNlg(speakInfo, true);
        EventDispatcher.getInstance().requestCardView(selectCardData, extra);
        EventDispatcher.getInstance().onRespone("userinteraction");
    }

    /**
     * Two-button card with confirm and cancel. text is both spoken and used as the card content,
     * in the same speech, card and response order as showCancelCard.
     */
    public static void showConfirmCard(String title, String auto, String text) {
        Map<String, String> extra = CardParams.buildCard(title, auto, "", 0,
                AgentApplication.getContext().getResources().getString(R.string.determine),
                AgentApplication.getContext().getResources().getString(R.string.cancel));

        SelectCardData selectCardData = new SelectCardData(text);
        EventDispatcher.getInstance().requestNlg(text, true);
        EventDispatcher.getInstance().requestCardView(selectCardData, extra);
        EventDispatcher.getInstance().onRespone("userinteraction");
    }


    /**
     * An empty or null pkg returns false without a query; otherwise pkg is compared with the
     * package of the activity that resolves MAIN/HOME.
     */
    public static boolean isHomeApp(String pkg, Context context) {
        boolean is = false;
        if (TextUtils.isEmpty(pkg)) {
            return is;
        }
        Intent homeMatch = new Intent(Intent.ACTION_MAIN);
        homeMatch.addCategory(Intent.CATEGORY_HOME);
        PackageManager pkManager = context.getPackageManager();
        ResolveInfo resolveInfo = pkManager.resolveActivity(homeMatch, 0);
        if (resolveInfo != null
                && resolveInfo.activityInfo != null
                && TextUtils.equals(resolveInfo.activityInfo.packageName, pkg)) {
            is = true;
        }
        return is;
    }

    /**
     * Returns every MAIN/LAUNCHER activity, one entry per launcher icon, so one package can appear
     * more than once.
     */
    public static List<ResolveInfo> getLauncherApps(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(launchIntent, 0);
    }

    /**
     * Builds a component from whichever activity resolves the HOME intent.
     */
    public static ComponentName getHomeComponent(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(launchIntent, 0);
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        return new ComponentName(packageName, className);
    }

    /**
     * Looks the label up through ApplicationInfo and returns "" when the package is missing.
     */
    public static String getAppName(Context mContext, String pkgName) {
        String appName = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            appName = pm.getApplicationLabel(
                    pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("GlobalUtils", "", e);
        }
        return appName;
    }


    /**
     * Sends a full press as a DOWN then an UP event for keyCode. It returns false only when the
     * audio service is unavailable, not when the key goes unhandled.
     */
    public static boolean sendMediaKey(Context context, int keyCode) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.dispatchMediaKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            am.dispatchMediaKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            return true;
        }
        return false;
    }

    /**
     * Starts a caller-supplied search intent; a null intent returns at once with no speech and no
     * response. A non-empty keyword goes in as the search query with a search_from marker, and the
     * search tip is spoken. An empty keyword opens the target as is and displays a different
     * string instead. Both paths report success after starting.
     */
    public static void jumpToWebSearchWithIntent(Context context, String keyword,boolean nlg, Intent intent) {
        LogUtils2.debug("GlobalUtils", "jumpToWebSearchNew");
        if (intent == null) {
            return;
        }

        if (ActivityFlagUtil.needNewTaskFlag()) {
            // setFlags replaces any flags the caller had already put on intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra(SearchManager.QUERY, keyword);
            intent.putExtra("search_from", "jovi");
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            // IntentExtraUtil may still require NEW_TASK for these options; it is added on top of
            // the flags already set.
            if (IntentExtraUtil.shouldLaunchInNewTask(intent, toBundle)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            AgentApplication.getContext().startActivity(intent, toBundle);
            EventDispatcher.getInstance().requestNlg(context.getString(R.string.app_search_intent_tips), nlg);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            if (IntentExtraUtil.shouldLaunchInNewTask(intent, toBundle)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            AgentApplication.getContext().startActivity(intent, toBundle);
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.setting_roaming_isopen));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * Same flow as jumpToWebSearchWithIntent, but with its own WEB_SEARCH intent pinned to the
     * browser package.
     */
    public static void jumpToWebSearch(Context context, String keyword, boolean nlg) {
        Intent intent = new Intent("android.intent.action.WEB_SEARCH");
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage("com.vivo.browser");
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra(SearchManager.QUERY, keyword);
            intent.putExtra("search_from", "jovi");
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            if (IntentExtraUtil.shouldLaunchInNewTask(intent, toBundle)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            AgentApplication.getContext().startActivity(intent, toBundle);
            EventDispatcher.getInstance().requestNlg(context.getString(R.string.app_search_intent_tips), nlg);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    options.setLaunchDisplayId(1);
                } else {
                    options.setLaunchDisplayId(0);
                }
            }
            Bundle toBundle = options.toBundle();
            if (IntentExtraUtil.shouldLaunchInNewTask(intent, toBundle)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            AgentApplication.getContext().startActivity(intent, toBundle);
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.setting_roaming_isopen));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * The keyword slot is preferred; when it is empty, the raw ASR text from the NLG map is
     * searched instead. The pendant search action is used only when query_source is set and some
     * activity resolves it; otherwise the browser WEB_SEARCH path runs. The minimized float window
     * is dismissed afterwards in either case.
     */
    public static void handleWebSearchScene(Context context, LocalSceneItem localSceneItem) {
        String value = localSceneItem.getSlot().get("keyword");
        if (TextUtils.isEmpty(value)) {
            value = localSceneItem.getNlg().get("asr");
        }
        String query_source = localSceneItem.getSlot().get("query_source");

        Intent intent = new Intent();
        intent.setAction("com.vivo.browser.action.pendant.WEB_SEARCH");

        if (TextUtils.isEmpty(query_source) || !canResolveIntent(intent)) {
            jumpToWebSearch(context, value, true);
        } else {
            jumpToWebSearchWithIntent(context, value, true, intent);
        }
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
    }

    /**
     * True when an activity resolves the intent under MATCH_DEFAULT_ONLY; any lookup error counts
     * as not resolvable.
     */
    private static boolean canResolveIntent(Intent intent) {
        try {
            if (AgentApplication.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return true;
            }
        } catch (Exception e) {
           LogUtils2.error("GlobalUtils", "", e);
        }
        return false;
    }

    /**
     * Among the latest 20 recent tasks of the current user, removes every task whose base intent
     * belongs to packageName, not only the first match. Tasks with no base component are skipped.
     */
    public static void killRecentTasks(String packageName, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final List<ActivityManager.RecentTaskInfo> recentTasks =
                    AppStateUtils.getRecentTasks2(20, ReflectionUnit.getCurrentUserId());
            final int recentTasksNum = (recentTasks != null) ? recentTasks.size() : 0;
            for (int i = 0; i < recentTasksNum; i++) {
                ActivityManager.RecentTaskInfo info = recentTasks.get(i);
                if (info != null && info.baseIntent != null && info.baseIntent.getComponent() != null) {
                    LogUtils2.info("GlobalUtils", "RecentTaskInfo : " + info + " activity : " + info.baseIntent.getComponent().getPackageName());
                    if (TextUtils.equals(packageName, info.baseIntent.getComponent().getPackageName())){
                        ReflectionUnit.removeTask(activityManager, info.persistentId);
                    }
                }
            }
        }
    }

    /**
     * A non-empty intent entry causes both intent and intent_app to be blanked in the caller's map
     * before the map becomes the system.agent_update slot. The payload is then posted sticky, like
     * the phone-call payloads.
     */
    public static void postAgentUpdate(Map param, Map intent) {
        if (intent != null) {
            Object value = intent.get("intent");
            if (!TextUtils.isEmpty((String) value)) {
                intent.put("intent", "");
                intent.put("intent_app", "");
            }
        }
        VerticalsPayload plan = PayloadBuilder.buildScene("system.agent_update", "0", "1", param, intent);


        PayloadDispatcherEvent messageEvent = new PayloadDispatcherEvent(plan);
        EventBus.getDefault().postSticky(messageEvent);
    }

    /**
     * Unlike the phone-call helpers, this operation payload goes straight to PayloadSender rather
     * than onto EventBus.
     */
    public static void sendOperationPayload(String operation, String keyword, String text) {
        Map<String, String> raw = new HashMap<>();
        raw.put("text", text);

        Map<String, String> normalize = new HashMap<>();
        normalize.put("operation", operation);
        normalize.put("keyword", keyword);

        VerticalsPayload verticals = PayloadBuilder.buildScene("system.operation", "0", "1", raw, normalize);
        PayloadSender.dispatch((VivoPayload) verticals);
    }
    public static boolean isEarPhoneMaskSupported() {
        return ReflectionUnit.isFtFeatureSupported("FEATURE_EAR_PHONE_MASK");
    }
    /**
     * These screen getters return whatever the ReflectionUnit helpers they call report, and those
     * helpers' names differ from the getters' names.
     */
    public static int getScreenWidth(Context context) {
        return ReflectionUnit.getEarUpWidth(context);
    }
    public static int getScreenHeight(Context context) {
        return ReflectionUnit.getEarHeight(context);
    }

    public static int getScreenDensity(Context context) {
        return ReflectionUnit.getUpRoundRadius(context);
    }

    /**
     * 根据activity列表和语义查询的文字信息，找出与文字信息最匹配的activity返回
     */
    public static List<AppMatch> getAppsBySimilarity(List<ResolveInfo> appInfos, String word) {
        // Collects launcher entries whose label is similar enough to word, best match first. word
        // is lowercased with the default locale to match the lowercased labels, so case is
        // ignored. A null or empty appInfos gives an empty list.
        List<AppMatch> arrayList = new ArrayList<>();
        if (appInfos != null && appInfos.size() > 0) {
            if (!TextUtils.isEmpty(word)) {
                word = word.toLowerCase(Locale.getDefault());
            }
            PackageManager pm = AgentApplication.getContext().getPackageManager();
            for (ResolveInfo resolveInfo : appInfos) {
                String appName = String.valueOf(resolveInfo.loadLabel(pm)).toLowerCase(Locale.getDefault());
                LogUtils2.debug("GlobalUtils", "getAppBySimilarity: " + appName);
                if (!TextUtils.isEmpty(appName)) {
                    // Only labels scoring 0.5 or more are kept, and each match stores the
                    // lowercased label rather than the original.
                    double similarity = similarityMeter.similarity(appName, word);
                    if (similarity >= 0.5) {
                        AppMatch appMatch = new AppMatch(appName, 
                                resolveInfo.activityInfo.packageName, similarity);
                        arrayList.add(appMatch);
                    }
                }
            }
        }
        // Collections.sort is stable, so entries with equal scores keep their order from appInfos.
        Collections.sort(arrayList, new SimilarityComparator());
        return arrayList;
    }

    /**
     * 内部类，用于封装appName、similarity信息的类
     */
    public static class AppMatch {

        /**
         * name holds the lowercased label that getAppsBySimilarity passed in, and similarity is
         * its score from that call.
         */
        private String name;
        private String packageName;
        private double similarity;

        public AppMatch(String name, String packageName, double similarity) {
            this.name = name;
            this.packageName = packageName;
            this.similarity = similarity;
        }

        public String getName() {
            return name;
        }

        public double getSimilarity() {
            return similarity;
        }

        /**
         * Returns the package of the matched activity.
         */
        public String getPackageName2() {
            return packageName;
        }
    }

    /**
     * A raw Comparator, so both arguments are cast to AppMatch and anything else fails at the
     * cast.
     */
    public static class SimilarityComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareSimilarity((AppMatch) o1, (AppMatch) o2);
        }

        /**
         * Example: scores 0.6 and 0.9 give Double.compare(0.9, 0.6), which is positive, so the 0.9
         * entry sorts first.
         */
        public int compareSimilarity(AppMatch c1, AppMatch c2) {
            //相似度排序，相似度高的排在前边
            return Double.compare(c2.getSimilarity(), c1.getSimilarity());
        }
    }

    /**
     * Schedules the wake-lock work on TaskExecutor's async thread and returns at once.
     */
    public static void handleScreenWakeup(int wakeStrategy, boolean fromFloat) {
        TaskExecutor.getInstance().scheduleOnAsync(() -> acquireWakeLock(fromFloat, wakeStrategy));
    }

    private static void acquireWakeLock(boolean fromFloat, int wakeStrategy) {
        PowerManager pm = (PowerManager) AgentApplication.getContext()
                .getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            LogUtils2.info("GlobalUtils", "isScreenOn" + pm.isScreenOn());
            // Records for FloatAnimationUtil whether the screen was off before any wake lock is
            // taken.
            if (fromFloat) {
                FloatAnimationUtil.setWakeUpFromScreenOff(!pm.isScreenOn());
            }
        }
        // Locks are taken only when the device is neither interactive nor has the screen on.
        // Strategy 1 takes two locks, strategies 2 and 3 take one each under different tags, and 0
        // or any other value takes none. Each lock times out after 10000 ms, so nothing releases
        // it explicitly, and ON_AFTER_RELEASE keeps the screen lit briefly after that.
        if (pm != null && !pm.isInteractive() && !pm.isScreenOn()) {
            switch (wakeStrategy) {
                case 0:
                default:
                    break;
                case 1:
                    pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.FULL_WAKE_LOCK, "VivoAiAgent").acquire(10000);
                    pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.FULL_WAKE_LOCK, "com.vivo.base.agent").acquire(10000);
                    break;
                case 2:
                    pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.FULL_WAKE_LOCK, "VivoAiAgent").acquire(10000);
                    break;
                case 3:
                    pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.FULL_WAKE_LOCK, "com.vivo.base.agent").acquire(10000);
                    break;
            }
        }
    }

    /**
     * When the nr feature property is empty, the answer falls back to the persist radio property;
     * on older platforms a boot property is also ORed in. When the nr property is set, its own
     * boolean value decides on both platforms. Missing properties read as false.
     */
    public static boolean isFiveGProduct() {
        boolean ret;
        String nrFeature = SystemProperties.get("ro.system.vivo.feature.nr", "");
        if (ActivityFlagUtil.isNewPlatform()) {
            if (TextUtils.isEmpty(nrFeature)) {
                ret = SystemProperties.getBoolean("persist.radio.vivo.fiveg", false);
            } else {
                ret = SystemProperties.getBoolean("ro.system.vivo.feature.nr", false);
            }
        } else {
            if (TextUtils.isEmpty(nrFeature)) {
                ret = SystemProperties.getBoolean("persist.radio.vivo.fiveg", false)
                        || SystemProperties.getBoolean("ro.boot.sdx50m", false);
            }else {
                ret = SystemProperties.getBoolean("ro.system.vivo.feature.nr", false);
            }
        }
        LogUtils2.debug("GlobalUtils", "isNrProduct ret: " + ret + " os version: " + Build.VERSION.SDK_INT);
        return ret ;
    }

    /**
     * No card is built here: this posts the same phone.phone_call scene as makePhoneCall, but with
     * the contact also in the slot and rawText as the text.
     */
    public static void showConfirmCardWithContact(Context context, String phoneNum, String contactName, String rawText) {
        Map<String, String> slot = new HashMap<>();
        slot.put("phone_num", phoneNum);
        slot.put("contact", contactName);

        Map<String, String> param = new HashMap<>();
        param.put("text", rawText);
        param.put("type", "1");

        VerticalsPayload verticals = PayloadBuilder.buildScene("phone.phone_call", "0", "1", param, slot);

        PayloadDispatcherEvent messageEvent = new PayloadDispatcherEvent(verticals);
        EventBus.getDefault().postSticky(messageEvent);
    }

    /**
     * An empty or null number gives null. Otherwise the number is formatted with CN as the default
     * region, and on an exception the input is returned unchanged.
     */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String num = number;
        try {
            num = PhoneNumberUtils.formatNumber(number, null, "CN");

        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "error is ", e);
        }
        return num;
    }

    /**
     * Parses pluginDetail as a JSON array and returns the first entry whose name equals
     * pluginName, skipping null entries. Null input, an empty array, no match or a parse error all
     * give null.
     */
    public static ActorPluginManager.ServerPluginDetail findServerPluginDetail(String pluginDetail, String pluginName) {
        LogUtils2.debug("GlobalUtils", "parseServerPluginDetail pluginDetail: " + " " + pluginDetail +
                " targetPluginName: " + pluginName);

        ActorPluginManager.ServerPluginDetail targetPluginDetail = null;
        if (pluginDetail == null) {
            return targetPluginDetail;
        }
        try {
            Gson gson = new Gson();
            List<ActorPluginManager.ServerPluginDetail> pluginsList = gson.fromJson(pluginDetail,
                    new TypeToken<ArrayList<ActorPluginManager.ServerPluginDetail>>() {
                    }.getType());
            if (pluginsList == null || pluginsList.size() <= 0) {
                return targetPluginDetail;
            }
            for (ActorPluginManager.ServerPluginDetail serverPluginDetail : pluginsList) {
                if (null == serverPluginDetail) {
                    continue;
                }
                if (serverPluginDetail.getName().equals(pluginName)) {
                    targetPluginDetail = serverPluginDetail;
                    break;
                }
            }
            if (targetPluginDetail != null) {
                LogUtils2.debug("GlobalUtils", "targetPluginDetail: " + targetPluginDetail.toString());
            }
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", e.getLocalizedMessage(), e);
        }
        return targetPluginDetail;
    }

    /**
     * Reads the first row for pkgName and allows the action only when its currentstate column,
     * index 2 in the projection, is 0. No provider, no row or a query error all give false. The
     * cursor is closed in finally on every path.
     */
    public static boolean isControlActionAllowed(Context context, String pkgName) {
        boolean isAllowed = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTROL_LOCKED_SCREEN_ACTION_URI,
                    new String[]{"_id", "pkgname", "currentstate"},"pkgname=?",new String[]{pkgName},null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int current_state = cursor.getInt(2);
                    isAllowed = current_state == 0;
                }
            }
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils2.error("GlobalUtils", "queryControlActionPerStateByPkgName", e);
                }
            }
        }
        LogUtils2.debug("GlobalUtils", pkgName + " get  perState is : " + isAllowed);
        return isAllowed;
    }

    /**
     * Phones compare the four characters at indexes 2 to 5 of both model strings as integers. For
     * example, model "AB2001" reads as 2001 and passes against target "XY1950". Tablets compare
     * the first digit run instead. A short string, a non-numeric slice, or the default "unknown",
     * throws inside the try and yields false.
     */
    public static boolean isLaterThanTargetProduction(String targetProduction) {
        String currentProduction = ReflectionUnit.getSystemProperty("ro.vivo.product.model",
        "unknown");
        boolean result = false;
        try {
            if (!DeviceUtils.isTablet()) {
                result = Integer.parseInt(currentProduction.substring(2, 6)) >=
                        Integer.parseInt(targetProduction.substring(2, 6));
            } else {
                result = extractVersionNumber(currentProduction) >= extractVersionNumber(targetProduction);
            }
            return  result;
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "isLaterThanTargetProduction : ", e);
        }
        return result;
    }

    /**
     * Returns the first run of consecutive digits as an int: "pad12abc3" gives 12 and "v7" gives
     * 7. A string with no digit gives 0, and so does a run too long for an int, because the parse
     * failure is caught.
     */
    private static int extractVersionNumber(String str) {
        int beginIndex = -1;
        int endIndex = -1;
        int version = 0;
        char code;
        for (int i = 0; i < str.length(); i++) {
            code = str.charAt(i);
            if (beginIndex < 0) {
                if (code >= '0' && code <= '9') {
                    beginIndex = i;
                }
            } else {
                if (code < '0' || code > '9') {
                    endIndex = i;
                    break;
                }
            }
        }
        if (beginIndex >= 0) {
            try {
                if (endIndex < 0) {
                    version = Integer.parseInt(str.substring(beginIndex));
                } else {
                    version = Integer.parseInt(str.substring(beginIndex, endIndex));
                }
            } catch (Exception ignore) {
                /* Keep the default value. */
            }
        }
        return version;
    }

    /**
     * False when the package is missing, the key is absent or the lookup throws.
     */
    public static boolean getActorMetaDataBoolean(String actorPkg, String metaKey) {
        PackageManager pm = AgentApplication.getContext().getPackageManager();

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(actorPkg, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                return applicationInfo.metaData.getBoolean(metaKey, false);
            }
        } catch (Exception e) {
            LogUtils2.error("GlobalUtils", "getActorMetaData", e);
        }
        return false;
    }
    /**
     * Tablets always return false. The property is read as tenths, so "65" becomes 6.5 and returns
     * true, while "45" gives 4.5 and false. An unparsable value is logged and counts as false.
     */
    public static boolean isLargeScreen() {
        if (DeviceUtils.isTablet()) {
            return false;
        }
        String str = SystemProperties.get("persist.vivo.phone.screen_size", "0");
        try {
            float size = Float.parseFloat(str) / 10.0f;
            if (size >= 5.0f) {
                return true;
            }
        } catch (NumberFormatException e) {
            LogUtils2.error("GlobalUtils", "numberFormatException when get screen size :" + e.getMessage());
        }
        return false;
    }
}
