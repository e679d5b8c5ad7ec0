/*
 * Tracks whether a car display is attached to the phone and routes assistant work to it. A
 * singleton registers as a platform display listener on the main looper, finds the car display's
 * id and connects a CarServiceProxy when one is present. The displayId field is the state most
 * methods share. On SDK 31+ refreshDisplayId rescans the display list on most queries. Older
 * releases compare against a fixed default id, which only the constructor, onDisplayAdded and
 * setDisplayId write. Car-side queries and notifications go through carServiceProxy, and each is
 * guarded by a null check and a catch that logs and falls back to a default.
 */
package com.vivo.agent.display;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayInfo;
import android.widget.Toast;

import com.autonavi.data.service.manager.DataProtocolManager;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.asr.utils.LogUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.sdk.SdkVersionCheck;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.filter.catnetworking.CarNetworkingIntentFilter;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;
import com.vivo.carlink.kit.CarSettingStatusChangeCallback;
import com.vivo.carlink.kit.impl.carlink.CarListener;
import com.vivo.carlink.kit.impl.carlink.CarServiceProxy;
import com.vivo.carlink.kit.impl.deeplink.CarDeeplinkChecker;
import com.vivo.vipc.databus.BusConfig;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 车联分屏相关的管理操作
 *
 */
public class DisplayManager implements android.hardware.display.DisplayManager.DisplayListener {

    private final String tag = "DisplayCtrler";
    /**
     * Packages that isVhomePackage accepts; appCanDisplayOnCar lets them show on the car without
     * asking the car service.
     */
    private static final String[] vhomePackages = {
            "com.vivo.vhome"
    };
    /**
     * 车载屏幕id
     */
    private volatile int displayId = -1;
    /**
     * Set only when the probed display's name starts with the car-screen prefix; only toString
     * reads it.
     */
    private String displayName;
    /**
     * 默认车载系统屏id
     */
    private final int defaultCarDisplayId = 80000;
    /**
     * Holds the last CarNetworkingIntentFilter.isSupported answer from one of the handle*Command
     * methods, or the value given to setEnabled. onDisplayRemoved reads it to decide whether to
     * dismiss float window 4.
     */
    private boolean enabled = false;
    private volatile int state = -1;
    private volatile boolean carServiceReady = false;
    /**
     * Null until a car display is seen. It is created in the constructor or in onDisplayAdded, and
     * released and nulled in onDisplayRemoved. Every car-side call checks it for null first, so
     * with no car connection those methods return their defaults.
     */
    private CarServiceProxy carServiceProxy;
    /**
     * Written on a TaskExecutor task by updateForegroundPackage; volatile so that the write is
     * seen by readers on other threads.
     */
    private volatile String foregroundPackage;

    /**
     * Cached result of the last successful refreshNightMode, true only when the car reported 1.
     */
    private volatile boolean nightMode = false;
    private volatile String pendingSource = "";
    /**
     * Created once by initAssistantAddressData; while it is null, getCommuterAddress returns null.
     */
    private CommuterAddressVipcManager commuterAddressVipcManager;
    /**
     * Set before the bus setup in initAssistantAddressData, so that setup runs at most once per
     * process.
     */
    private volatile boolean vipcInitialized = false;
    /**
     * Platform display service, used both for display lookups and as the listener registration
     * target.
     */
    private android.hardware.display.DisplayManager displayManager;
    /**
     * Created lazily by whichever handle*Command method runs first, then shared by all three.
     */
    private CarNetworkingIntentFilter networkingFilter;
    private boolean extraFlag = false;
    /**
     * Extra keys that buildMusicIntent writes the command and audio package under.
     */
    String startMethodKey = "BUNDLE_START_METHOD";
    String pkgNameKey = "BUNDLE_PKGNAME";
    /**
     * Volatile because getInstance uses double-checked locking, which needs a safe publication of
     * the constructed object.
     */
    private static volatile DisplayManager instance;

    /**
     * Returns the value left by the last completed updateForegroundPackage task; null when no car
     * display was connected or no top activity was found.
     */
    public String getForegroundPackage() {
        return foregroundPackage;
    }

    /**
     * Returns at once; the lookup runs on a worker, so foregroundPackage changes only after that
     * task finishes.
     */
    public void updateForegroundPackage() {
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                // isCarDisplayOn rescans on SDK 31+, so the displayId passed on the next line is
                // the freshly found one.
                if (isCarDisplayOn()) {
                    ComponentName cn = getActivityByDisplay2(displayId);
                    foregroundPackage = (cn == null) ? null : cn.getPackageName();
                } else {
                    foregroundPackage = null;
                }
            }
        });
    }

    /**
     * Registers the display listener before probing, so add and remove events arrive on the main
     * looper while the probe runs off the main thread.
     */
    private DisplayManager() {
        displayManager = (android.hardware.display.DisplayManager) AgentApplication.getContext().getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                // SDK 31+ finds the car display by scanning names; older releases only probe the
                // fixed default car id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    refreshDisplayId();
                    Display display = displayManager.getDisplay(displayId);
                    // getDisplay returns null when the scan left -1, so no proxy is created when
                    // no car screen was found.
                    if (display != null && display.getName().startsWith("vivo_car_screen")) {
                        displayName = display.getName();
                        carServiceProxy = new CarServiceProxy(AgentApplication.getContext());
                        carServiceProxy.connect(carListener);
                    }
                } else {
                    // displayId stays -1 here unless the fixed id exists and its name has the
                    // car-screen prefix.
                    Display display = displayManager.getDisplay(defaultCarDisplayId);
                    if (display != null && display.getName().startsWith("vivo_car_screen")) {
                        displayId = defaultCarDisplayId;
                        SdkVersionCheck.setCachedVersion(displayId);
                        displayName = display.getName();
                        carServiceProxy = new CarServiceProxy(AgentApplication.getContext());
                        carServiceProxy.connect(carListener);
                    }
                }
            }
        });
        // Only input-method status broadcasts reach inputMethodReceiver, which hides the keyboard
        // while the car screen is showing float window 4.
        IntentFilter filter = new IntentFilter("android.vivo.inputmethod.status");
        ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), inputMethodReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Reads the static field without calling getInstance, so it reports false until something has
     * created the singleton.
     */
    public static boolean isCarScreenActive() {
        if (instance == null) {
            return false;
        }

        return instance.isCarDisplayConnected();
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from both constructing.
     */
    public static DisplayManager getInstance() {
        if (instance == null) {
            synchronized (DisplayManager.class) {
                if (instance == null) {
                    instance = new DisplayManager();
                }
            }
        }
        return instance;
    }

    /**
     * On SDK 31+ the rescan runs before the comparison, so the expected id is whatever the scan
     * found. Example: displays 0 and 5, with 5 named as the car screen. The scan sets 5, and an
     * add event for 5 matches. An add event for a non-car display 3 leaves the expected id at 5 or
     * -1, so it is ignored.
     */
    @Override
    public void onDisplayAdded(int displayId) {
        LogUtils2.d(tag, "onDisplayAdded " + displayId);
        int expectedCarDisplayId = defaultCarDisplayId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            refreshDisplayId();
            expectedCarDisplayId = this.displayId;
        }
        // For the car display, the DataProtocolManager binding is torn down and a proxy is
        // connected only if none exists. A repeated add event therefore does not open a second
        // connection, and the ready flag is reset to false.
        if (displayId == expectedCarDisplayId) {
            setDisplayId(displayId);
            LogUtils2.d(tag, "destory Gaode bind");
            // A failing destory call is only logged, so the proxy setup below still runs.
            try {
                DataProtocolManager.getInstance().destory(AgentApplication.getContext());
            } catch (Exception e) {
                LogUtils2.w(tag, "DataProtocolManager destory", e);
            }
            if (carServiceProxy == null) {
                carServiceProxy = new CarServiceProxy(AgentApplication.getContext());
                carServiceProxy.connect(carListener);
            }
            setCarServiceReady(false);
        } else {
            LogUtils2.d(tag, "Isn't carnetting displayID, ignore!");
        }
    }

    /**
     * Acts only when the removed id equals the stored one: it clears the id, passes -1 on,
     * releases the proxy, drops audio focus and closes float window 5.
     */
    @Override
    public void onDisplayRemoved(int displayId) {
        LogUtils2.d(tag, "onDisplayRemoved " + displayId);
        if (displayId == this.displayId) {
            this.displayId = -1;
            SdkVersionCheck.setCachedVersion(-1);
            if (carServiceProxy != null) {
                carServiceProxy.release();
                carServiceProxy = null;
            }
            AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocusDirect();
            FloatViewManager.getInstance().closeFloatWindow(5);
            // Float window 4 is dismissed only if the last command left the feature enabled; the
            // check and dismiss are posted to the main thread.
            if (enabled) {
                TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatViewManager.getInstance().isFloatWindowShowing(4, null)) {
                            FloatViewManager.getInstance().dismissFloatWindow(4, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Changes to an existing display are only logged; the stored id is not touched.
     */
    @Override
    public void onDisplayChanged(int displayId) {
        LogUtils2.d(tag, "onDisplayChanged " + displayId);
    }

    /**
     * An executable of "-1" skips the update entirely. Otherwise enabled is recomputed from the
     * trimmed text and the scene slot. Only a change made while the car display is on posts
     * notifyAgent(18) to the main thread. Unlike the other two handlers, this one does not dismiss
     * float window 4.
     */
    public void handleLocalScene(final LocalSceneItem scene, String trim) {
        if (scene == null) {
            return;
        }
        LogUtils2.d(tag, "onCommand scene " + scene);
        if (TextUtils.equals(scene.getExecutable(), "-1")) return;
        if (networkingFilter == null) {
            networkingFilter = new CarNetworkingIntentFilter();
        }
        boolean last = enabled;
        enabled = networkingFilter.isSupported(trim, scene.getSlot(), true);
        LogUtils2.d(tag, "last " + last + ", enabled " + enabled);
        if (isCarDisplayOn() && last != enabled) {
            TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().notifyAgent(18);
                }
            });
        }
    }

    /**
     * An execute type of -1 leaves enabled unchanged. A changed result while the car display is on
     * first dismisses float window 4 and then posts notifyAgent(18).
     */
    public void handleIntentCommand(final IntentCommand cmd) {
        if (cmd == null) {
            return;
        }
        LogUtils2.d(tag, "onCommand intentc" + cmd.getIntent());
        if (cmd.getExecutType() == -1) return;
        if (networkingFilter == null) {
            networkingFilter = new CarNetworkingIntentFilter();
        }
        boolean last = enabled;
        enabled = networkingFilter.isSupported(cmd.getIntent(), cmd.getPayload(), true);
        LogUtils2.d(tag, "last " + last + ", enabled " + enabled);
        if (isCarDisplayOn() && last != enabled) {
            TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    FloatViewManager.getInstance().dismissFloatWindow(4, null);
                    EventDispatcher.getInstance().notifyAgent(18);
                }
            });
        }
    }


    /**
     * Same flow as handleIntentCommand, but the intent and payload come from a system command.
     */
    public void handleSystemCommand(final SystemIntentCommand cmd) {
        if (cmd == null) {
            return;
        }
        LogUtils2.d(tag, "onCommand system " + cmd.getPayload());
        if (cmd.getExecutType() == -1) return;
        if (networkingFilter == null) {
            networkingFilter = new CarNetworkingIntentFilter();
        }
        boolean last = enabled;
        enabled = networkingFilter.isSupported(cmd.getIntent(), cmd.getPayload(), true);
        LogUtils2.d(tag, "last " + last + ", enabled " + enabled);
        if (isCarDisplayOn() && last != enabled) {
            TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    FloatViewManager.getInstance().dismissFloatWindow(4, null);
                    EventDispatcher.getInstance().notifyAgent(18);
                }
            });
        }
    }

    /**
     * Unlike the handle*Command methods, this never notifies the agent or touches float windows.
     */
    public void setEnabled(boolean enable) {
        LogUtils2.d(tag, "setEnabled " + enable);
        enabled = enable;
    }

    /**
     * 是否车载指令
     */
    public boolean isCarIntent(Intent intent) {
        String appId = null;
        String packageName = null;
        // The intent itself must be non-null. Without extras, both values stay null.
        if (intent.getExtras() != null) {
            appId = (String) intent.getExtras().get("app_id");
            packageName = (String) intent.getExtras().get("packageName");
        }
        // True when the app id equals the fixed car app id, or when there is no app id and a car
        // display is connected. Any other app id gives false even while a car is connected.
        return "YOUR_CAR_APP_ID".equals(appId)
                || (appId == null && isCarDisplayConnected());
    }

    /**
     * 是否车载模式的Vhome
     */
    public boolean isVhomePackage(String packageName) {
        // Exact match only; a null package name matches nothing and returns false.
        for (String pkg : vhomePackages) {
            if (TextUtils.equals(packageName, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前判断是否在车机上执行
     */
    public boolean tryStartOnCar(Intent intent, Runnable r) {
        // A null intent, or the forceStartAtPhone extra set to true, keeps the launch on the
        // phone.
        if (intent == null || intent.getBooleanExtra("forceStartAtPhone", false)) {
            return false;
        }
        // Explicit components need a connected car display and permission for their package.
        // Otherwise only data strings starting with the map scheme prefix are routed, and they are
        // checked against a fixed map package.
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            // When permission is granted, canDisplayOnCar has already posted r to a worker, so r
            // runs after this method returns true.
            if (!isCarDisplayOn() || !canDisplayOnCar(cn.getPackageName(), r)) {
                return false;
            }
        } else {
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString) || !dataString.startsWith("baidumap") || !canDisplayOnCar("com.baidu.BaiduMap", r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在车机上是否能显示
     *
     * @param runnable    可显示时执行的回调
     */
    public boolean canDisplayOnCar(String packageName, Runnable runnable) {
        // Always asks for the force stop, so the app's existing car task is cleared before the
        // callback runs.
        return appCanDisplayOnCar(packageName, true, runnable);
    }

    /**
     * Returns the answer at once. The force stop and the callback run later on a worker, and only
     * when the package may show. If canScreen throws, the result is false and the callback never
     * runs.
     */
    public boolean appCanDisplayOnCar(final String packageName, final boolean forceStop, final Runnable runnable) {
        boolean can = false;
        if (!TextUtils.isEmpty(packageName) && isCarDisplayConnected()) {
            try {
                // Packages listed in vhomePackages skip the car service query; others need a live
                // proxy that says yes.
                boolean canScreen = isVhomePackage(packageName) || (carServiceProxy != null && carServiceProxy.canScreen(packageName));
                if (canScreen) {
                    TaskExecutor.getInstance().postNormal(new Runnable() {
                        @Override
                        public void run() {
                            if (forceStop) {
                                // findTaskPosition gives the display of the package's task. On SDK
                                // 31+ the expected id is rescanned here, because the car screen
                                // may have gone between the check and this task.
                                int did = AppLauncher.findTaskPosition(packageName);
                                LogUtils2.w(tag, "did = " + did + ", pkg = " + packageName);
                                int expectedCarDisplayId = defaultCarDisplayId;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    refreshDisplayId();
                                    expectedCarDisplayId = displayId;
                                }
                                // Example: car display 5, with the app's task on 5, so the app is
                                // force-stopped. With its task on display 0, it is left running.
                                // The did != -1 test matters when the rescan found no car screen
                                // and also left -1.
                                if (did == expectedCarDisplayId && did != -1) { // clean top-activity
                                    LogUtils2.w(tag, "forceStopPackage " + packageName);
                                    AppStateUtils.forceStopPackage(AgentApplication.getContext(),packageName);
                                }
                            }
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                }
                // Reached only after the post, so a true result means the callback has been
                // queued.
                can = canScreen;
            } catch (Exception e) {
                LogUtil.w(tag, "appCanDisplay2CarScreen", e);
            }
        }
        LogUtils2.w(tag, "pkgName: " + packageName + ", appCanDisplay2CarScreen: " + can);
        return can;
    }

    /**
     * 是否可以执行carlife
     */
    public boolean isCarlifeSupportApp(String packageName) {
        // Reads the resource array on every call; there is no caching.
        Context context = AgentApplication.getContext();
        Resources res = context.getResources();
        String[] apps = res.getStringArray(R.array.carlife_support_app);

        for (String app : apps) {
            if (TextUtils.equals(packageName, app)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有效的deeplink
     */
    public boolean isDeepLinkSupported(String deepLink) {
        // Empty input returns false without consulting CarDeeplinkChecker.
        return !TextUtils.isEmpty(deepLink) &&
                CarDeeplinkChecker.getInstance().isDeepLinkSupport(deepLink);
    }

    /**
     * 是否车联间路由的Deeplink
     */
    public boolean isNetworkingDeepLink(String deepLink) {
        // Plain prefix test on the networking scheme and host; the rest of the link is not
        // checked.
        return !TextUtils.isEmpty(deepLink) &&
                deepLink.startsWith("vivocar://com.vivo.car.networking");
    }

    /**
     * 当前是否支持唤醒
     */
    public boolean canVoiceWakeup() {
        // Defaults to true, so wakeup is allowed when no proxy exists or when the query throws.
        boolean ret = true;
        if (carServiceProxy != null) {
            try {
                ret = carServiceProxy.canCarVoiceWakeup(AgentApplication.getContext().getPackageName());
            } catch (Exception e) {
                LogUtils2.e(tag, "canVoiceWakeup", e);
            }
        }
        LogUtils2.d(tag, "canVoiceWakeup " + ret);
        return ret;
    }

    /**
     * 当前音源信息
     */
    public String getCurrentMusicSource() {
        // Empty string when there is no proxy or the call fails; otherwise whatever the proxy
        // returned.
        String result = "";
        if (carServiceProxy != null) {
            try {
                result = carServiceProxy.getCurrentMusicSource();
            } catch (Exception e) {
                LogUtils2.e(tag, "getCurrentMusicSource error", e);
            }
        }
        LogUtils2.d(tag, "getCurrentMusicSource " + result);
        return result;
    }

    /**
     * 当前地图导航信息
     */
    public String getCurrentMapSource() {
        String result = "";
        if (carServiceProxy != null) {
            try {
                result = carServiceProxy.getCurrentMapSource();
            } catch (Exception e) {
                LogUtils2.e(tag, "getCurrentMapSource error", e);
            }
        }
        LogUtils2.d(tag, "getCurrentMapSource " + result);
        return result;
    }

    /**
     * 获取导航状态
     */
    public int getNavigationStateByPackage(String pkg) {
        // -1 when there is no proxy or the query throws.
        int result = -1;
        if (carServiceProxy != null) {
            try {
                result = carServiceProxy.getNavitaionStateByPackage(pkg);
            } catch (Exception e) {
                LogUtils2.e(tag, "getNavitaionStateByPackage error", e);
            }
        }
        LogUtils2.d(tag, "pkg: " + pkg + ", getNavitaionStateByPackage " + result);
        return result;
    }


    /**
     * 刷新车机夜间模式状态
     *
     * @return 返回刷新后的结果
     */
    public int refreshNightMode() {
        // On no proxy or a failure this returns -1, and nightMode keeps its previous value.
        int result = -1;
        if (carServiceProxy != null) {
            try {
                result = carServiceProxy.getDayNightMode();
                nightMode = (result == 1);
                LogUtils2.d(tag, "updateCarNightModeStatus: " + result);
            } catch (Exception e) {
                LogUtils2.e(tag, "getCarNightModeStatus error", e);
            }
        }
        return result;
    }

    /**
     * 是否为夜间模式
     */
    public boolean isNightMode() {
        // Cached only: false until refreshNightMode first gets a 1 from the car.
        return nightMode;
    }

    public void wakeupVoiceFromPhone() {
        if (carServiceProxy != null) {
            try {
                carServiceProxy.onVoiceWakeupFromPhone(AgentApplication.getContext().getPackageName());
            } catch (Exception e) {
                LogUtils2.w(tag, "onVoiceWakeupByPhone ", e);
            }
        }
    }

    public void notifyJoviState(int state) {
        if (carServiceProxy != null) {
            try {
                carServiceProxy.onJoviStateChange(state);
            } catch (Exception e) {
                LogUtils2.w(tag, "onJoviStateChange ", e);
            }
        }
    }

    public void notifyJoviCallStatus(int status) {
        if (carServiceProxy != null) {
            try {
                LogUtils2.d(tag, "onJoviCallStatusChange: " + status);
                carServiceProxy.onJoviCallEvent(status);
            } catch (Exception e) {
                LogUtils2.w(tag, "onJoviCallStatusChange ", e);
            }
        }
    }

    public void setPendingSource(String pkg) {
        pendingSource = pkg;
    }


    /**
     * False when there is no proxy or the call throws; otherwise the proxy's own answer.
     */
    public boolean updateSwitchStatus(String key, int status, Bundle bundle, CarSettingStatusChangeCallback callback) {
        boolean success = false;
        if (carServiceProxy != null) {
            try {
                success = carServiceProxy.updateSwitchStatus(key, status, bundle, callback);
                LogUtils2.d(tag, "updateSwitchStatus key: " + key + ",operation: " + status + ", params: " + bundle + ", callback:" + callback + ", success: " + success);
            } catch (Exception e) {
                LogUtils2.w(tag, "updateSwitchStatus ", e);
            }
        }
        return success;
    }

    /**
     * Null when there is no proxy or the call throws.
     */
    public Bundle getSwitchStatus(String key) {
        Bundle bundle = null;
        if (carServiceProxy != null) {
            try {
                bundle = carServiceProxy.getSwitchStatus(key);
                LogUtils2.d(tag, "getSwitchStatus key: " + key + ", bundle: " + bundle);
            } catch (Exception e) {
                LogUtils2.w(tag, "getSwitchStatus ", e);
            }
        }
        return bundle;
    }

    /**
     * 向车机发送按键事件
     */
    public void sendCarKeyEvent(int extra) {
        if (carServiceProxy != null) {
            try {
                carServiceProxy.sendCarKeyEvent(extra);
                LogUtils2.d(tag, "sendCarKeyEvent keyCode: " + extra);
            } catch (Exception e) {
                LogUtils2.w(tag, "sendCarKeyEvent ", e);
            }
        }
    }

    /**
     * Index 0 is the home flag and index 1 the company flag, as the log shows. Either one equal to
     * 1 gives true, so [0, 1] returns true. A null array gives false. An array shorter than two
     * throws and is caught, which also gives false.
     */
    public boolean hasCommuteAddress(String pkg) {
        boolean isHasCommuteAddress = false;
        if (carServiceProxy != null) {
            int result[] = null;

            try {
                result = carServiceProxy.hasCommuteAddress(pkg);
                if (result != null) {
                    LogUtils2.d(tag, "hasCommuteAddress pkg: " + pkg + ", home: " + result[0] + ", company: " + result [1]);
                    if (result[0] == 1 || result [1] == 1) {
                        isHasCommuteAddress = true;
                    }
                }
            } catch (Exception e) {
                LogUtils2.w(tag, "hasCommuteAddress ", e);
            }
        }
        return isHasCommuteAddress;
    }


    /**
     * 当前支持助理版本判断
     */
    public boolean isAssistantVersionSupported() {
        // All three must hold: the assistant's metadata flag is set, and both apps are at or above
        // their minimum version codes. If the assistant package is not installed, the lookup
        // throws and the result stays false.
        boolean isSupported = false;
        try {
            PackageInfo packageInfo = AgentApplication.getContext().getPackageManager().
                    getPackageInfo("com.vivo.assistant", PackageManager.GET_META_DATA);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                Bundle bundle = packageInfo.applicationInfo.metaData;
                if (bundle != null && (bundle.getBoolean("vivo.assistant.support.commute.address"))
                        && AppSelectUtil.getAppVersion(AgentApplication.getContext(), "com.vivo.car.networking") >= 2130
                        && AppSelectUtil.getAppVersion(AgentApplication.getContext(), "com.vivo.carlauncher") >= 17100) {
                    isSupported = true;
                }
            }
        } catch (Exception e) {
            LogUtils2.e(tag, "isAssistantVersionSupported isSupported failed " + e.getMessage());
        }
        LogUtils2.d(tag, "isAssistantVersionSupported isSupported = " + isSupported);
        return isSupported;
    }

    public boolean isCarlife3Supported() {
        // Compares only the installed networking app's version code against 3000.
        boolean isSupported = AppSelectUtil.getAppVersion(AgentApplication.getContext(), "com.vivo.car.networking") >= 3000;
        LogUtils2.d(tag, "isSupport Carlife 3.0: " + isSupported);
        return isSupported;
    }

    /**
     * The metadata int must be exactly 1; Bundle.getInt returns 0 for a missing key, which gives
     * false.
     */
    public boolean isAssistantAddressDeeplinkSupported() {
        boolean isSupported = false;
        try {
            PackageInfo packageInfo = AgentApplication.getContext().getPackageManager().
                    getPackageInfo("com.vivo.assistant", PackageManager.GET_META_DATA);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                Bundle bundle = packageInfo.applicationInfo.metaData;
                if (bundle != null && bundle.getInt("vivo.assistant.support.addressFavorites") == 1) {
                    isSupported = true;
                }
            }
        } catch (Exception e) {
            LogUtils2.e(tag, "isAssistantSupportedAddressDeeplink isSupported failed " + e.getMessage());
        }
        LogUtils2.d(tag, "isAssistantSupportedAddressDeeplink isSupported = " + isSupported);
        return isSupported;
    }

    /**
     * 初始化助理通勤地址数据
     */
    public void initAssistantAddressData(Handler handler) {
        // Runs only once and only when isAssistantVersionSupported is true. BusConfig is
        // initialised before the manager is created, requests addresses and registers its change
        // listener, all on the given handler.
        LogUtils2.d(tag, "initAssistantAddressData, isVIPCInit: " + vipcInitialized);
        if (!vipcInitialized && isAssistantVersionSupported()) {
            vipcInitialized = true;
            BusConfig.init(AgentApplication.getApplication2());
            commuterAddressVipcManager = new CommuterAddressVipcManager();
            commuterAddressVipcManager.requestAddresses(handler);
            commuterAddressVipcManager.registerAddsChangeListener(handler);
        }
    }

    /**
     * 助理通勤地址
     */
    public String getCommuterAddress(int type) {
        // Null until initAssistantAddressData has created the manager.
        if (commuterAddressVipcManager != null) {
            return commuterAddressVipcManager.getAddress2(type);
        }
        LogUtils2.d(tag, "commuterAddressVipcManager is not init");

        return null;
    }

    public void setHasCommuterAddressPermission(boolean state) {
        if (carServiceProxy != null) {
            try {
                LogUtils2.d(tag, "setHasCommuterAddressPermission: " + state);
                carServiceProxy.setHasCommuterAddressPermission(state);
            } catch (Exception e) {
                LogUtils2.w(tag, "setHasCommuterAddressPermission ", e);
            }
        }
    }

    public boolean hasCommuterAddressPermission() {
        // Defaults to true when there is no proxy or the query throws.
        boolean state = true;
        if (carServiceProxy != null) {
            try {
                state = carServiceProxy.hasCommuterAddressPermission();
                LogUtils2.d(tag, "hasCommuterAddressPermission: " + state);
            } catch (Exception e) {
                LogUtils2.w(tag, "hasCommuterAddressPermission ", e);
            }
        }
        return state;
    }

    /**
     * Needs the networking app at version 2020 or above and a live proxy. True means only that
     * joviStartApp returned without throwing.
     */
    public boolean startCarApp(String pkg, Bundle extraBundle) {
        LogUtils2.d(tag, "startCarApp " + pkg + ", args: " + extraBundle);
        if (AppSelectUtil.getAppVersion(AgentApplication.getContext(), "com.vivo.car.networking") >= 2020) {
            if (carServiceProxy != null) {
                try {
                    LogUtils2.d(tag, "real  startCarApp!!!");
                    carServiceProxy.joviStartApp(pkg, extraBundle);
                    return true;
                } catch (Exception e) {
                    LogUtils2.w(tag, "startCarApp ", e);
                }
            }
        }
        return false;
    }

    /**
     * 创建车机屏幕context
     */
    public Context createCarContext(Context context) {
        // Starts from the default display and switches to the car display when one is connected.
        // An invalid or missing display returns the input context unchanged, and a null context
        // comes back null.
        if (context != null) {
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (isCarDisplayOn()) {
                display = displayManager.getDisplay(displayId);
            }
            if (display != null && display.isValid()) {
                LogUtils2.d(tag, "mDisplayId: " + display.getDisplayId());
                context = context.createDisplayContext(display);
            } else {
                LogUtils2.d(tag, "display isn't vaild!" + this.toString());
            }
        }
        return context;
    }

    /**
     * 创建指定屏幕context
     */
    public Context createDisplayContext(Context context, int displayId) {
        LogUtils2.d(tag, this.toString());
        // Negative ids and null contexts are passed back untouched; so is a context whose display
        // is missing or invalid.
        if (context != null && displayId >= 0) {
            Display display = displayManager.getDisplay(displayId);
            if (display != null && display.isValid()) {
                context = context.createDisplayContext(display);
            } else {
                LogUtils2.d(tag, "display isn't vaild!" + this.toString());
            }
        }
        return context;
    }

    /**
     * 创建手机屏context
     */
    public Context createMainDisplayContext(Context context) {
        return createDisplayContext(context, Display.DEFAULT_DISPLAY);
    }

    /**
     * 车机屏是否打开
     */
    public boolean isCarDisplayOn() {
        // The log runs before isCarDisplayConnected rescans, so on SDK 31+ it shows the previous
        // id.
        LogUtils2.d(tag, "DisplayID " + displayId);
        return isCarDisplayConnected();
    }

    /**
     * SDK 31+: true for any rescanned id other than -1 and 0. Older releases: true only when the
     * stored id is the fixed default car id.
     */
    public boolean isCarDisplayConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            refreshDisplayId();
            return displayId != -1 && displayId != Display.DEFAULT_DISPLAY;
        }
        return displayId == defaultCarDisplayId;
    }

    /**
     * When a car screen is active, this returns a context bound to the default display through
     * createMainDisplayContext; otherwise it returns the unbound application context.
     */
    public static Context getCarContext() {
        if (isCarScreenActive()) {
            return instance.createMainDisplayContext(AgentApplication.getContext());
        }
        return AgentApplication.getContext();
    }

    /** The context of the display the assistant shows on: the flip's outer screen, else as getCarContext. */
    public static Context getDisplayContext() {
        if (com.vivo.agent.base.device.DeviceUtils.getCurrentDisplay() == 1) {
            return com.vivo.agent.base.device.DeviceUtils.getFlipContext();
        }
        return getCarContext();
    }

    /**
     * Sets the id directly; on SDK 31+ the next refreshDisplayId overwrites it with the scan
     * result.
     */
    public void setDisplayId(int displayId) {
        LogUtils2.d(tag, "setDisplayId " + displayId);
        this.displayId = displayId;
        SdkVersionCheck.setCachedVersion(this.displayId);
    }

    /**
     * No rescan: returns the last stored id, which may be stale on SDK 31+.
     */
    public int getDisplayId() {
        LogUtils2.d(tag, "getDisplayId " + displayId);
        return displayId;
    }

    public int getCarDisplayId() {
        return getDisplayId();
    }

    /**
     * Always the platform default display id, 0.
     */
    public int getMainDisplayId() {
        return Display.DEFAULT_DISPLAY;
    }

    /** A car display is connected: the phone runs in car life mode and shows on it too. */
    public boolean isCarDisplayActive() {
        return isCarDisplayConnected();
    }

    /**
     * Same check as isCarDisplayConnected, so on SDK 31+ it also rescans.
     */
    public boolean isCarLifeMode() {
        return isCarDisplayConnected();
    }

    /**
     * Same check as isCarDisplayConnected, so on SDK 31+ it also rescans.
     */
    public boolean isSecondaryDisplayActive() {
        return isCarDisplayConnected();
    }

    /** Like isCarScreenActive, these do not create the singleton. */
    public static boolean isCarDisplayConnectedIfNeed() {
        return isCarScreenActive();
    }

    public static boolean isMultiDisplaySupported() {
        return isCarScreenActive();
    }

    /**
     * SDK 31+ asks CastManagerProxy for the display's foreground app. Older releases reach the
     * hidden ActivityManagerNative.getDefault().getTopActivityForDisplay(int) by reflection. Any
     * reflection failure is logged and the method returns null.
     */
    public ComponentName getActivityByDisplay2(int displayId) {
        ComponentName component = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            component = CastManagerProxy.getInstance().getForegroundApp(displayId);
            LogUtils2.d(tag, "VivoDisplayApi getActivityByDisplay: " + component);
        } else {
            try {
                LogUtils2.r(tag, "getActivityByDisplay() = null ?" + displayId);
                // android.app.ActivityManagerNative.getDefault();
                Class<?> amnCls = Class.forName("android.app.ActivityManagerNative");
                Method getDefaultMethod = amnCls.getMethod("getDefault");
                // getDefault is static, so the receiver passed to invoke is null.
                Object amn = getDefaultMethod.invoke(null, (Object[]) null);
                if (amn != null) {
                    // amn.getTopActivityForDisplay(displayId);
                    Method getTopActivityMethod = amn.getClass().getMethod("getTopActivityForDisplay", Integer.TYPE);
                    component = (ComponentName) getTopActivityMethod.invoke(amn, displayId);
                }
                LogUtils2.r(tag, "getActivityByDisplay = " + component);
            } catch (Exception e) {
                LogUtils2.e(tag, "", e);
            }
        }
        return component;
    }

    @Override
    public String toString() {
        return "displayId= " + displayId + ", displayName= " + displayName;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Prefers a car-link activity inside the package and falls back to the package's launcher
     * intent. Car-link intents get the mode flag and the car display id. Example: SDK 31+ with car
     * display 5 gives displayId 5; with the car gone, the rescan gives -1. The caller's bundle is
     * merged last, so it can override those extras.
     */
    public Intent getLaunchIntent(String packageName, Bundle bundle) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = buildCarLinkIntent(packageName);
        if (intent == null) {
            intent = AgentApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            LogUtils2.d(tag, "packageManager.getLaunchIntentForPackage(packageName) :" + packageName + ",return :" + (intent == null ? null : intent.getComponent()));
        } else {
            intent.putExtra("isVivoCarLinkMode", true);
            int displayId = defaultCarDisplayId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                refreshDisplayId();
                displayId = this.displayId;
            }
            intent.putExtra("displayId", displayId);
            LogUtils2.d(tag, "找到适配应用:" + packageName);
        }

        if (intent != null && bundle != null){
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Three lookups in a fixed order, first hit wins: kit action with kit category, then the UCAR
     * action with its category, then the kit action with no category.
     */
    private Intent buildCarLinkIntent(String packageName) {
        Intent intent = findCarLinkActivity(packageName,
                "vivo.intent.action.carlink.kit", "vivo.intent.category.carlink.kit");
        if (intent == null) {
            intent = findCarLinkActivity(packageName, "com.ucar.intent.action.UCAR",
                    "com.ucar.intent.category.UCAR");
        }
        if (intent == null) {
            intent = findCarLinkActivity(packageName, "vivo.intent.action.carlink.kit", null);
        }
        return intent;
    }

    /**
     * Queries every activity that handles the action and category, skipping entries without
     * package info. It returns a fresh explicit intent for the first one in the requested package,
     * or null. setFlags replaces all flags with NEW_TASK only.
     */
    private Intent findCarLinkActivity(String userRequestLaunchPkg, String action, String category) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(category)) {
            intent.addCategory(category);
        }

        List<ResolveInfo> activities = AgentApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (activities == null || activities.size() == 0) {
            return null;
        }
        Iterator<ResolveInfo> iterator = activities.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            if (info == null || info.activityInfo == null || TextUtils.isEmpty(info.activityInfo.packageName)) {
                continue;
            }
            LogUtils2.d(tag, "found activity: " + info.activityInfo.packageName);
            if (TextUtils.equals(info.activityInfo.packageName, userRequestLaunchPkg)) {
                Intent launchIntent = new Intent(action);
                if (!TextUtils.isEmpty(category)) {
                    launchIntent.addCategory(category);
                }
                launchIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return launchIntent;
            }
        }
        return null;
    }

    /**
     * Explicit intent for the car launcher's music activity. NEW_DOCUMENT together with NEW_TASK
     * lets it open as its own task.
     */
    public Intent buildMusicIntent(int cmd, String audioPkgName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.carlauncher", "com.vivo.carlauncher.musictemplate.mvp.main.MainMusicActivity"));
        intent.putExtra(startMethodKey, cmd);
        intent.putExtra(pkgNameKey, audioPkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Explicit intent for the map app's car activity, carrying the UCAR action, category and
     * car-mode extras with screenMode 1.
     */
    public Intent buildUcarMapIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.UcarMapActivity"));
        intent.setAction("com.ucar.intent.action.UCAR");
        intent.addCategory("com.ucar.intent.category.UCAR");
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isUcarMode", true);
        intent.putExtra("screenMode", 1);
        return intent;
    }

    /**
     * Connection callbacks only log; they do not change carServiceReady or carServiceProxy.
     */
    CarListener carListener = new CarListener() {
        @Override
        public void onServiceReady() {
            super.onServiceReady();
            LogUtils2.d(tag, "onServiceReady");
        }

        @Override
        public void onServiceDisconnect() {
            super.onServiceDisconnect();
            LogUtils2.d(tag, "onServiceDisconnect");
        }
    };

    public void setCarServiceReady(boolean ready) {
        carServiceReady = ready;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * Rebuilt from scratch on every call. On SDK 31+ the scan starts from -1, so a car display
     * that has gone leaves -1. A non-default display whose DisplayInfo name is exactly
     * "vivo_car_screen" wins, and if several match the last one wins. Below SDK 31 the id is left
     * as it is and only passed on again.
     */
    private void refreshDisplayId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int foundId = -1;
            Display[] displays = displayManager.getDisplays();
            for (Display display : displays ) {
                // Null entries and the default display 0 are skipped, so the phone screen can
                // never be picked.
                if (display == null || display.getDisplayId() == 0){
                    continue;
                }
                // getDisplayInfo is not public API, so it is called by reflection. A failure for
                // one display is logged and the scan moves on.
                DisplayInfo displayInfo = new DisplayInfo();
                try {
                    Class<?> displayClass = display.getClass();
                    Method getDisplayInfoMethod = displayClass.getMethod("getDisplayInfo", DisplayInfo.class);
                    getDisplayInfoMethod.invoke(display, displayInfo);
                    // Exact name equality, which is stricter than the prefix test used in the
                    // constructor.
                    if ("vivo_car_screen".equals(displayInfo.name)) {
                        foundId = display.getDisplayId();
                    }
                } catch (Exception e) {
                    LogUtils2.e(tag, "", e);
                }
            }
            displayId = foundId;
        }

        // Runs on every SDK level, so the current id is always passed on, even when it was not
        // rescanned.
        SdkVersionCheck.setCachedVersion(displayId);
        LogUtils2.d(tag, "mDisplayId: " + displayId);
    }
    /**
     * 判断是否是手机端语音识别
     *
     */
    public boolean isVoiceRecognizeByPhone() {

        // Missing setting reads as 0; only 1 means recognition runs on the phone.
        int voiceRecognize = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "phone_radio_reception", 0);

        LogUtils2.d(tag, "isVoiceRecognizeByPhone: " + voiceRecognize);

        return voiceRecognize == 1;
    }

    /**
     * 判断车端唤醒开关是否开启
     */
    public boolean isCarVoiceWakeupSwitchOn() {

        // Missing setting reads as 1, so the car wakeup switch counts as on unless it is set to
        // something else.
        int voiceWakeupSwitch = Settings.Global.getInt(AgentApplication.getContext().getContentResolver(), "car_wake_up", 1);
        LogUtils2.d(tag, "isCarVoiceWakeupSwitch: " + voiceWakeupSwitch);
        return voiceWakeupSwitch == 1;
    }

    /**
     * 判断手机是否是soc芯片唤醒
     */
    public boolean isPhoneChipWakeup() {
        // Missing property reads as "none"; only the exact values "chip" and "chip software"
        // count.
        String type = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
        boolean result = type.equals("chip") || type.equals("chip software");
        LogUtils2.d(tag, "isPhoneChipWakeup: " + result);
        return result;
    }

    /**
     * 判断手机端唤醒开关是否开启
     */
    public boolean isPhoneVoiceWakeupSwitchOn() {
        // Missing setting reads as -1; only 1 counts as on.
        int voicewakeupSwitch = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "voicewakeup_switch", -1);
        LogUtils2.d(tag, "isPhoneVoiceWakeupSwitch: " + voicewakeupSwitch);
        return voicewakeupSwitch == 1;
    }

    /**
     * 获取当前语音识别类型
     */
    public int getVoiceRecognizeType() {

        int type = DeviceUtils2.getWakeupWordType();
        LogUtils2.d(tag, "type: " + type);
        // canVoiceWakeup true gives 1. Otherwise an untrained voiceprint gives 4; a trained one
        // gives 3 for wakeup type 0, 2 for type 1, and 0 for any other type.
        return !canVoiceWakeup() ? (!DeviceUtils2.isVoiceprintTrained() ? 4 : (
                type == 0 ? 3 : (type == 1 ? 2 : 0)
        )) : 1;
    }

    /**
     * Does nothing unless a car display is connected. The stored count moves 0→1→2 silently, and
     * from 2, 3 and 4 it increments while speaking the warning. At 5 or more it only shows the
     * long toast on the car context, without incrementing. Phone-side recognition or a negative
     * count writes -1.
     */
    public void handleCarRecognizeError() {
        if (DisplayManager.getInstance().isCarDisplayConnected()) {
            int errorTimes = getCarRecognizeErrorTimes();
            LogUtils2.d(tag, "setCarRecognizeErrorTimes: " + errorTimes);
            if (!DisplayManager.getInstance().isVoiceRecognizeByPhone() && errorTimes >= 0) {
                if (errorTimes >= 5) {
                    Toast.makeText(createCarContext(AgentApplication.getContext()), AgentApplication.getContext().getString(R.string.carlife_car_recognize_error_more_than_max_times), Toast.LENGTH_LONG).show();
                } else if (errorTimes >= 2) {
                    AgentPreferences.commitDefaultValue("sp_car_recognize_fail_times", errorTimes + 1);
                    EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.carlife_car_recognize_error_less_than_max_times), true);
                } else {
                    AgentPreferences.commitDefaultValue("sp_car_recognize_fail_times", errorTimes + 1);
                }
            } else {
                AgentPreferences.commitDefaultValue("sp_car_recognize_fail_times", -1);
            }
        }
    }
    /**
     * Writes -1. handleCarRecognizeError then keeps rewriting -1 and no longer counts.
     */
    public void resetCarRecognizeErrorTimes() {
        AgentPreferences.commitDefaultValue("sp_car_recognize_fail_times", -1);
    }

    public int getCarRecognizeErrorTimes() {
        // An unset preference reads as 0, which is why counting starts when nothing is stored.
        int errorTimes = (Integer) AgentPreferences.getPrivateDataValue("sp_car_recognize_fail_times", 0);
        LogUtils2.d(tag, "getCarRecognizeErrorTimes: " + errorTimes);
        return errorTimes;
    }

    /**
     * Status 1 hides the input method, but only while the car display is on and float window 4 is
     * showing; every other status is only logged.
     */
    private BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.vivo.inputmethod.status".equals(intent.getAction())) {
                int status = intent.getIntExtra("status", 0);
                LogUtils2.d(tag, "inputmethod " + status);
                if (status == 1 && isCarDisplayOn() && FloatViewManager.getInstance().isFloatWindowShowing(4, null)) {
                    ReflectionUnit.hideInputMethod(AgentApplication.getContext());
                }
            }
        }
    };

}
