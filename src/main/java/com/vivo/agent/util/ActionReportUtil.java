/*
 * Sends the user to the system app store (detail page, search or an unsigned fallback page), to
 * uninstall or settings screens, or to a bundled system APK installer, and reports each store jump
 * with a trace id and source. The main entry, jumpToAppStore, first checks whether the store must
 * be enabled or is disabled, then fetches signed download data on an IO scheduler and picks one of
 * the detail-page jumps on the main thread. If the user must enable the store, the package is
 * parked in pendingPackageName and enableAppStoreAndRetry later reads it back. Store-version gates
 * come from getVersionCode, which yields -1 for missing packages. Device names and the
 * uninstalled-system-app list are cached in static fields after the first successful lookup.
 */
package com.vivo.agent.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.web.json.bean.DownloadAppInfoJsonBean;
import com.vivo.agent.content.model.UnInstallAppModel;
import com.vivo.agent.content.model.bean.UnInstallSysApp;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.report.CardParams;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ActionReportUtil {
    /**
     * Public and mutable; every store intent here targets it except jumpAppStoreWithoutSign and
     * openUninstallManager, which hard-code the same package literal.
     */
    public static String appStorePackage = "com.bbk.appstore";
    /**
     * Used as the card key for the enable-store confirmation card built in requestEnableAppStore.
     */
    public static String appStoreEnableKey = "com.bbk.appstore.enable";
    private static UnInstallAppModel unInstallAppModel;
    /**
     * Cached list from unInstallAppModel; only reused when non-empty, so an empty or null result
     * is fetched again on the next call.
     */
    private static List<UnInstallSysApp> unInstallSysApps;
    /**
     * 存储要启用应用商店的包名
     */
    private static String pendingPackageName;

    /**
     * Holds the first result of getDeviceName; meaningful only once hadInitModel is true.
     */
    private static String cacheDeviceModelName;
    private static boolean hadInitModel = false;

    /**
     * 获取待启用的应用商店包名
     */
    static String getPendingPackageName() {
        return pendingPackageName;
    }

    /**
     * 跳转应用商店进行下载并上报
     */
    public static void jumpToAppStoreDetailWithStats(Context context, String id,
            String packageName, String thirdParam, String thirdStParam,
            String traceId, String from) {
        // Opens the store detail page with auto-download on, passing the store's numeric app id
        // and the caller's package name and version code in the "param" extra.
        Intent intent = new Intent();
        Uri uri = new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", packageName).build();
        intent.setPackage(appStorePackage);
        intent.setData(uri);
        Gson gson = new Gson();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("is_auto_down", "true");
        map.put("th_name", context.getPackageName());
        map.put("th_version",
                Integer.toString(getVersionCode(context, context.getPackageName())));
        map.put("third_param", thirdParam);
        map.put("third_st_param", thirdStParam);
        intent.putExtra("param", map);
        // CLEAR_TASK together with NEW_TASK makes the store start in a fresh task, unlike the
        // other jumps, which add NEW_TASK only when ActivityFlagUtil asks for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
        // The report goes out whether or not startActivitySafely managed to launch anything; it
        // needs both traceId and from to be non-empty.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(traceId)) {
            Map<String, String> map2 = new HashMap<>();
            map2.put("path", traceId);
            map2.put("from", from);
            map2.put("pkg", packageName);
            DataReportUtil.getInstance().scheduleReport("000|004|01|032", map2);
        }
    }

    public static void jumpToAppStoreDetail(Context context, String packageName, String thirdStParam, String traceId, String from) {
        // Same detail-page jump but with id "0" and auto-download off, so the store shows the page
        // without starting a download.
        Intent intent = new Intent();
        Uri uri = new Uri.Builder().scheme("market").authority("details").appendQueryParameter("id", packageName).build();
        intent.setPackage(appStorePackage);
        intent.setData(uri);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "0");
        map.put("is_auto_down", "false");
        map.put("th_name", context.getPackageName());
        map.put("th_version", Integer.toString(getVersionCode(context, context.getPackageName())));
        map.put("third_st_param", thirdStParam);
        intent.putExtra("param", map);
        if (ActivityFlagUtil.needNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // startActivity is called directly so that a missing store throws
        // ActivityNotFoundException, which is logged and also skips the report.
        try {
            context.startActivity(intent);
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(traceId)) {
                Map<String, String> map2 = new HashMap<>();
                map2.put("path", traceId);
                map2.put("pkg", packageName);
                map2.put("from", from);
                DataReportUtil.getInstance().scheduleReport("000|004|01|032", map2);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils2.error("AppStoreUtils", "jumpToAppStoreDetail: " + e.getMessage());
        }
    }

    public static void jumpToAppStoreSearch(Context context, String packageName, String traceId, String from) {
        Intent intent = new Intent();
        // The "t" timestamp parameter makes each search URI differ from the previous one, even for
        // the same query.
        Uri uri = new Uri.Builder().scheme("market").authority("search")
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .build();
        intent.setPackage(appStorePackage);
        intent.setData(uri);
        HashMap<String, String> map = new HashMap<>();
        map.put("th_name", context.getPackageName());
        map.put("th_version", Integer.toString(getVersionCode(context, context.getPackageName())));
        intent.putExtra("param", map);
        if (ActivityFlagUtil.needNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        VerticalsPayload openPayload = null;
        try {
            // The intent is not started here: it is stored in the shared static
            // GlobalCommandBuilder.mActivityIntent and an "open_intent" payload is dispatched, so
            // the payload handler is expected to read that field. Setting the field must therefore
            // come before dispatch.
            GlobalCommandBuilder.mActivityIntent = intent;
            openPayload = PayloadBuilder.buildAppOpen("open_intent", null);
            FullScreenStateHolder.getInstance().setAnimating(true);
            PayloadSender.dispatch((VivoPayload) openPayload);
        } catch (Exception e) {
            LogUtils2.error("AppStoreUtils", "jumpToAppStoreSearch:", e);
        }
        // Reported even when building or dispatching the payload threw, because the catch above
        // only logs.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(traceId)) {
            Map<String, String> map2 = new HashMap<>();
            map2.put("path", traceId);
            map2.put("from", from);
            map2.put("pkg", packageName);
            DataReportUtil.getInstance().scheduleReport("000|004|01|032", map2);
        }
    }

    /** The app store can show the package itself: the store is there and the package named. */
    public static boolean hasPackageRecord(String packageName) {
        return !TextUtils.isEmpty(packageName) && isAppStoreAvailable(AgentApplication.getContext());
    }

    /** Opens the package's page in the app store. */
    public static void reportPackage(String packageName) {
        jumpToAppStoreDetail(AgentApplication.getContext(), packageName, "", "", "");
    }

    /** Searches the app store for an app by its name. */
    public static void reportAppName(Context context, String appName, String traceId, String from) {
        jumpToAppStoreSearch(context, appName, traceId, from);
    }

    public static void openUninstallManager(Context context, boolean jumpManageApp) {
        // Both branches share the NEW_TASK rule and the safe launch below; the version check is
        // read through AppIconManager, not getVersionCode.
        Intent intent = new Intent();
        // When jumpManageApp is false, the clean/uninstall action is always used. When it is true,
        // that action is used only if "com.cymerio.secure" has version code 630000 or higher.
        // Otherwise the store's app-deletion screen opens, including when that package is absent,
        // since absence gives -1.
        if (!jumpManageApp || AppIconManager.getInstance().getVersionCode("com.cymerio.secure") >= 630000) {
            intent.setAction("com.cymerio.secure.action.PACKAGE_CLEAN");
            intent.putExtra("backType", "2");
            intent.putExtra("package", "com.cymerio.secure_app_clean_uninstall_item");
            intent.putExtra("intent_from", "com.vivo.agent");
        } else {
            intent.setComponent(new ComponentName("com.bbk.appstore", "com.bbk.appstore.ui.manage.ManageAppDeleteActivity"));
        }
        if (ActivityFlagUtil.needNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void openAppDetailSettings(Context context, String packageName) {
        try {
            // Targets the settings app's InstalledAppDetails component explicitly with a package:
            // URI; any failure, including a missing component, is only logged.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
            intent.setData(Uri.parse("package:" + packageName));
            if (ActivityFlagUtil.needNewTask()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.error("AppStoreUtils", "start app detail info" + e.getMessage());
        }
    }

    /**
     * 获取应用的VersionCode
     *
     * @param context
     * @param packageName
     * @return 如果应用没有安装，返回-1
     */
    public static int getVersionCode(Context context, String packageName) {
        // -1 is the shared "not installed" value: isAppStoreAvailable, jumpToAppStore and
        // jumpAppStoreWithoutSign all compare against it or against version thresholds above it.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装，保持-1
        }
        return versionCode;
    }

    /**
     * Returns null when the package is absent or any other exception occurs, so callers must
     * handle null.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtils2.error("AppStoreUtils", "getVersionName error " + e.getMessage());
        }
        return versionName;
    }

    /**
     * 检查应用商店版本
     * @param context
     */
    public static boolean isAppStoreAvailable(Context context) {
        // A missing store gives -1, which fails the 1221 threshold, so "not installed" and "too
        // old" both return false.
        int appStoreVersionCode = ActionReportUtil.getVersionCode(context, ActionReportUtil.appStorePackage);
        if (appStoreVersionCode >= 1221) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询应用并下载
     *
     * @param packageName  app的包名
     * @param context
     * @param responeQuery
     * @param autoDown     是否自动下载
     */
    public static void jumpToAppStore(final String packageName, final Context context,
            final String traceId, final String from, final boolean autoDown,
            final String responeQuery) {
        // Order of checks: store needs enabling, then store disabled, then the network lookup;
        // only the last path reaches a store page.
        LogUtils2.debug("AppStoreUtils", "jumpToAppStore packageName: " + packageName + " autoDownload: " + autoDown);
        if (EnableAppStoreUtils.shouldEnableAppStore(context)) {
            // 记录包名，并请求用户开启应用商店
            pendingPackageName = packageName;
            requestEnableAppStore(context);
            return;
        }
        if (EnableAppStoreUtils.isAppDisabled(context)) {
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.appstore_disabled));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        // The lookup runs on the IO scheduler and both callbacks run on the main thread, since
        // they start activities and drive UI events.
        IconApi.getDownloadAppInfo(packageName)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appInfo -> {
                    LogUtils2.debug("AppStoreUtils", "jumpToAppStore onResponse: " + appInfo);
                    if (appInfo != null) {
                        LogUtils2.debug("AppStoreUtils", "jumpToAppStore onResponse appInfo: " + appInfo);
                        // Only code 0 with non-null data takes the signed path; any other response
                        // falls through to jumpAppStoreWithoutSign below.
                        if (appInfo.getCode() == 0) {
                            DownloadAppInfoJsonBean.Data data = appInfo.getData();
                            if (data != null) {
                                LogUtils2.debug("AppStoreUtils", "jumpToAppStore onResponse data: " + data);
                                EventDispatcher.getInstance().notifyAgent(0);
                                String nlgtext;
                                // When app_status matches this literal, no download is attempted:
                                // the store app is launched plainly and the drop-off message is
                                // spoken instead.
                                if (!TextUtils.equals(data.getApp_status(), "下架")) {
                                    // Store version 1500 or higher picks both the "downloading"
                                    // wording and, with autoDown, the auto-download jump; e.g.
                                    // version 1400 with autoDown true still goes to the plain
                                    // detail page with the manual-download text.
                                    boolean downloadWithParam = getVersionCode(context, appStorePackage) >= 1500;
                                    nlgtext = context.getString(downloadWithParam ?
                                            R.string.appstore_downloading : R.string.appstore_download_manual);
                                    // A caller-supplied response text replaces the chosen message
                                    // but does not change which jump is made.
                                    if (!TextUtils.isEmpty(responeQuery)) {
                                        nlgtext = responeQuery;
                                    }

                                    Map<String, String> param = new HashMap<>();
                                    // The server's encrypted parameter is wrapped as
                                    // {"encrypt_param": ...} JSON and passed to the store as the
                                    // third-party parameter.
                                    param.put("encrypt_param", data.getEncryptParam());
                                    Gson gson = new Gson();
                                    String jsonParam = gson.toJson(param);

                                    EventDispatcher.getInstance().setNeedRecommend(false);
                                    if (downloadWithParam && autoDown) {
                                        jumpToAppStoreDetailWithStats(context,
                                                String.valueOf(data.getId()), data.getApp(), jsonParam, "", traceId, from);
                                    } else {
                                        jumpToAppStoreDetail(context, data.getApp(), jsonParam, traceId, from);
                                    }
                                } else {
                                    nlgtext = context.getString(R.string.appstore_app_drop_off);
                                    AppLaunchUtil2.launchApp(appStorePackage);
                                }
                                LogUtils2.debug("AppStoreUtils", "jumpToAppStore onResponse nlgtext: " + nlgtext);
                                EventDispatcher.getInstance().requestNlg(nlgtext, true);
                                // The float window is dismissed at once and again after 500 ms,
                                // with notifyAgent(4) called in between.
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                                EventDispatcher.getInstance().notifyAgent(4);
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, false);
                                EventDispatcher.getInstance().onRespone("success");

                                // The return keeps the success path from also running the unsigned
                                // fallback after the block.
                                return;
                            }
                        }
                    }
                    //如果没有成功的拿到数据，则不带签名的方式进入商店详情界面
                    jumpAppStoreWithoutSign(packageName, context, null, traceId, from);
                }, throwable -> {
                    LogUtils2.debug("AppStoreUtils", "jumpToAppStore onFailure: " + throwable);
                    // A network or parse error takes the same unsigned fallback as an unusable
                    // response, so the user still reaches a store page.
                    jumpAppStoreWithoutSign(packageName, context, null, traceId, from);
                });
    }

    /**
     * 应用商店开关请求
     */
    public static void requestEnableAppStore(Context context) {
        LogUtils2.debug("AppStoreUtils", "requestEnableAppStoreCard");
        // Shows a yes/no card under appStoreEnableKey and speaks the title; the "userinteraction"
        // response leaves the session waiting for the user's choice.
        String title = context.getString(R.string.appstore_enable);
        String confirm = context.getString(R.string.appstore_enable_yes);
        String cancel = context.getString(R.string.confirm_no);
        Map<String, String> report = CardParams.
                buildCard("client.confirm", appStoreEnableKey,
                        "", 0, confirm, cancel);
        EventDispatcher.getInstance().requestNlg(title, true);
        EventDispatcher.getInstance().requestCardView(new SelectCardData(title, cancel, confirm),
                report);
        EventDispatcher.getInstance().onRespone("userinteraction");
    }

    /**
     * 不带签名的方式进入商店详情
     */
    public static void jumpAppStoreWithoutSign(final String packageName, final Context context,
            final String responeQuery, final String traceId, final String from) {
        LogUtils2.debug("AppStoreUtils", "jumpAppStoreWithoutSign");
        // Used when no signed data is available; it uses the "vivomarket" scheme rather than
        // "market" and sends no "param" extra.
        EventDispatcher.getInstance().notifyAgent(0);
        // 直接跳转商店对应的详情界面
        Intent intent = new Intent();
        Uri uri = new Uri.Builder().scheme("vivomarket").authority("details").appendQueryParameter("id", packageName).build();
        intent.setPackage("com.bbk.appstore");
        intent.setData(uri);
        if (ActivityFlagUtil.needNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
        String responeSpeech = responeQuery;
        // With no response text, the message depends on whether the target package is already
        // installed: any version code other than -1 gives the update tip, otherwise the install
        // tip. jumpToAppStore always passes null here, so the message is always computed on that
        // path.
        if (TextUtils.isEmpty(responeSpeech)) {
            int verCode = ActionReportUtil.getVersionCode(context, packageName);
            if (verCode != -1) {
                responeSpeech = context.getString(R.string.app_begin_update_tips);
            } else {
                responeSpeech = context.getString(R.string.app_begin_install_tips);
            }
        }
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
        EventDispatcher.getInstance().setNeedRecommend(false);
        EventDispatcher.getInstance().requestDisplay(responeSpeech);
        EventDispatcher.getInstance().notifyAgent(4);
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(traceId)) {
            Map<String, String> map = new HashMap<>();
            map.put("path", traceId);
            map.put("from", from);
            map.put("pkg", packageName);
            DataReportUtil.getInstance().scheduleReport("000|004|01|032", map);
        }
    }

    /**
     * 先开启应用商店，然后重试
     * 重试时间间隔100ms，最大时间间隔1s
     *
     * @param context
     */
    public static void enableAppStoreAndRetry(final Context context, final String traceId, final String from) {
        // Enabling may not take effect at once, so the first check is posted after 100 ms and then
        // polled.
        EnableAppStoreUtils.enableAppStore(context); //尝试开启应用商店
        Runnable retryTask = new Runnable() {
            // The counter drops before each check and the task reposts while it is still 0 or
            // more: runs see 9, 8, …, 0 (reposting each time) and the eleventh run sees -1 and
            // reports failure, about 1.1 s in total.
            private int retryCount = 10;

            @Override
            public void run() {
                retryCount--;
                if (!EnableAppStoreUtils.isAppDisabled(context)) {
                    //开启应用商店后，尝试从应用商店下载
                    ActionReportUtil.jumpToAppStore(ActionReportUtil.getPendingPackageName(), context, traceId, from, true, null);
                } else {
                    if (retryCount >= 0) {
                        TaskExecutor.getInstance().postNormalDelayed(this, 100, TimeUnit.MILLISECONDS);  //重试
                    } else {
                        LogUtils2.debug("AppStoreUtils", "enable appstore failure!");
                        EventDispatcher.getInstance().onResponseForFailure("system_search_error");
                    }
                }
            }
        };
        TaskExecutor.getInstance().postNormalDelayed(retryTask, 100, TimeUnit.MILLISECONDS);
    }

    public static String getDeviceName() {
        String deviceName;
        // Only the first call reads system properties; every later call returns the cached name.
        if (hadInitModel) {
            return cacheDeviceModelName;
        } else {
            // Tries the internet-name property, then the market-name property, then Build.MODEL. A
            // property value that lacks the brand word (case-insensitive) gets the brand prefix,
            // e.g. "X50" becomes the prefixed form while an already-branded name is kept as is.
            // Build.MODEL is never prefixed.
            deviceName = ReflectionUnit.getSystemProperty("ro.vivo.internet.name", "unknown");
            if (TextUtils.isEmpty(deviceName) || "unknown".equals(deviceName)) {
                deviceName = ReflectionUnit.getSystemProperty("ro.vivo.market.name", "unknown");
                if ("unknown".equals(deviceName) || TextUtils.isEmpty(deviceName)) {
                    deviceName = Build.MODEL;
                } else {
                    if (!deviceName.toLowerCase(Locale.getDefault()).contains("vivo")) {
                        deviceName = "vivo " + deviceName;
                    }
                }
            } else if (!"unknown".equals(deviceName)) {
                if (!deviceName.toLowerCase(Locale.getDefault()).contains("vivo")) {
                    deviceName = "vivo " + deviceName;
                }
            }
        }
        hadInitModel = true;
        cacheDeviceModelName = deviceName;
        return deviceName;
    }

    public static String getDisplayName() {
        // Reads only the market-name property, is not cached, and leaves a name alone if it
        // already contains either of the two brand words checked; otherwise it is prefixed as in
        // getDeviceName.
        String displayName = ReflectionUnit.getSystemProperty("ro.vivo.market.name", "unknown");
        if ("unknown".equals(displayName) || TextUtils.isEmpty(displayName)) {
            displayName = Build.MODEL;
        } else if (!displayName.toLowerCase(Locale.getDefault()).contains("vivo") && !displayName.toLowerCase(Locale.getDefault()).contains("iqoo")) {
            displayName = "vivo " + displayName;
        }
        LogUtils2.debug("AppStoreUtils", "getDisplayName: " + displayName);
        return displayName;
    }

    public static boolean installSysApp(String pkg) {
        LogUtils2.debug("AppStoreUtils", "installSysApp: " + pkg);
        // containsUnInstallApp also returns false when the list is unavailable (null), so the loop
        // below never sees a null list.
        if (!containsUnInstallApp(pkg)) {
            return false;
        }
        List<UnInstallSysApp> allUnInstallApp = getUnInstallSysApps();
        UnInstallSysApp unInstallSysApp = null;
        // The loop has no break, so when several entries share the package name the last one is
        // used.
        for (int i = 0; i < allUnInstallApp.size(); i++) {
            if (allUnInstallApp.get(i).getPackageName().equals(pkg)) {
                unInstallSysApp = allUnInstallApp.get(i);
            }
        }
        if (unInstallSysApp == null) {
            return false;
        }
        LogUtils2.debug("AppStoreUtils", "installSysApp: " + unInstallSysApp);

        // Launches the bundled APK at the entry's stored path through an ACTION_VIEW installer
        // intent, flagged as a system install, with the entry's guide word as an optional tip.
        File file = new File(unInstallSysApp.getActorPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("system_install", true);
        if (!TextUtils.isEmpty(unInstallSysApp.getGuideWord())) {
            intent.putExtra("install_tip", unInstallSysApp.getGuideWord());
        }
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EventDispatcher.getInstance().notifyAgent(29);
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        return true;
    }

    public static boolean containsUnInstallApp(String pkg) {
        List<UnInstallSysApp> allUnInstallApp = getUnInstallSysApps();
        // A null list (the feature is unavailable) and an empty list both mean "not contained".
        if (allUnInstallApp == null || allUnInstallApp.size() <= 0) {
            return false;
        }
        int listSize = allUnInstallApp.size();
        for (int i = 0; i < listSize; i++) {
            if (allUnInstallApp.get(i).getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static List<UnInstallSysApp> getUnInstallSysApps() {
        // When this check is false the method returns null without touching the cache.
        if (!AudioHelper.isUninstallableInLauncher()) {
            return null;
        }
        if (unInstallSysApps != null && unInstallSysApps.size() > 0) {
            return unInstallSysApps;
        } else {
            if (unInstallAppModel == null) {
                // The model is created lazily and kept for all later fetches.
                unInstallAppModel = new UnInstallAppModel();
            }
            unInstallSysApps = unInstallAppModel.getAllUnInstallApp();
        }
        return unInstallSysApps;
    }
}
