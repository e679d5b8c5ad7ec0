package com.vivo.agent.base.device;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.devicestate.DeviceStateManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManager.DisplayListener;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SystemPropertyUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Static helpers for device form factor and flip-screen state. All caches are plain static fields
 * filled on first use.
 */
public class DeviceUtils {
    private static final String PRODUCT_TYPE_TABLET = "tablet";

    /** Indicates that this device is a tablet */
    public static final int PRODUCT_TYPE_TABLET_INT = 2;

    /** Indicates that this device is a foldable phone */
    public static final int PRODUCT_TYPE_FOLDABLE_INT = 3;

    /** Indicates that this device is a non-foldable phone */
    public static final int PRODUCT_TYPE_HANDSET_INT = 1;

    /**
     * -1 means not yet read, 0 tablet, 1 not a tablet. It is set once and never reset.
     */
    private static int tabletState = -1;

    /**
     * Cached only once it is non-empty, so an empty device type is queried again on every call.
     */
    private static String productType = "";

    private static WeakReference<FlipDisplayCallback> mainCallback;

    private static CopyOnWriteArrayList<WeakReference<FlipDisplayCallback>> activityCallbacks =
            new CopyOnWriteArrayList<>();

    private static String reservedText = "";

    public static Display insideDisplay;
    public static Display outsideDisplay;
    private static DisplayManager displayManager;

    private static volatile boolean flipCallbackRegistered = false;
    private static DisplayListener displayListener;

    private static int lastDisplayId = Display.INVALID_DISPLAY;

    private static String deviceModel;

    private static String getProductType() {
        if (TextUtils.isEmpty(productType)) {
            productType = ReflectionUnit.getDeviceType();
        }
        return productType;
    }

    /**
     * 判断平板设备是否符合给定类型：0 任意平板，1 DPD2106 机型，2 特定折叠机型
     */
    public static boolean isProductMatch(int productType) {
        // Non-tablets return false for every argument, so the model checks below run only on
        // tablets.
        if(tabletState < 0) {
            tabletState = PRODUCT_TYPE_TABLET.equals(getProductType()) ? 0 : 1;
        }
        if(tabletState != 0) {
            return false;
        }
        switch(productType) {
            case 0:
                return true;
            case 1:
                return isDpd2106Model();
            case 2:
                return isSpecialFoldModel();
            default:
                return false;
        }
    }

    /**
     * @deprecated 请改用 isProductMatch(0)
     */
    @Deprecated
    public static boolean isTablet() {
        if(tabletState < 0) {
            tabletState = PRODUCT_TYPE_TABLET.equals(getProductType()) ? 0 : 1;
        }
        return tabletState == 0;
    }

    public static boolean isFoldable() {
        return TextUtils.equals(getProductType(), "foldable");
    }

    /**
     * 当前是否处于折叠设备的内屏状态
     */
    public static boolean isFoldInnerScreen() {
        // Any device that is not "foldable" counts as being on the inner screen.
        if (!isFoldable()) {
            return true;
        }
        return isScreenLayoutLarge(BaseApplication.Companion.getAppContext().getResources().getConfiguration(), true);
    }

    /**
     * 折叠设备内外屏的判断规则不一样，config里不一定包含设备类型信息，因此存在直接查询的情况。此时无config传入，即查询设备当前是内屏还是外屏。
     * 传入config的时候即给定状态，看该状态下是哪种屏
     */
    public static boolean isFoldInnerScreen(Configuration newConfig) {
        if (!isFoldable()) {
            return true;
        }
        // Default kept when the configuration's long-layout bits are undefined.
        boolean isInner = true;
        Configuration configuration = newConfig == null ? BaseApplication.Companion.getAppContext().getResources().getConfiguration(): newConfig;
        return isScreenLayoutLarge(configuration, isInner);
    }

    /**
     * Reads only the SCREENLAYOUT_LONG bits of screenLayout. LONG_NO gives false, LONG_YES gives
     * true, and UNDEFINED returns the stateVal passed in.
     */
    private static boolean isScreenLayoutLarge(Configuration configuration, boolean stateVal) {
        switch (configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                stateVal = false;
                break;
            case Configuration.SCREENLAYOUT_LONG_YES:
                stateVal = true;
                break;
            case Configuration.SCREENLAYOUT_LONG_UNDEFINED:
            default:
                break;
        }
        return stateVal;
    }

    public static boolean isFlip() {
        return TextUtils.equals(getProductType(), "flip");
    }

    /**
     * 判断折叠状态
     * @return 当折叠状态等于1时为"翻盖合"状态，等于0时为"翻盖开"状态
     */
    public static int getFlipState() {
        // Runs first so outsideDisplay is resolved before it is read. Returns 1 when display 1 is
        // on, 0 when it is not, and -1 on non-flip devices.
        initDisplays();
        if (isFlip()) {
            return outsideDisplay.getState() == Display.STATE_ON ? 1 : 0;
        }
        return -1;
    }

    public static boolean isFlipOutside() {
        return getFlipState() == 1;
    }

    /**
     * Does nothing on non-flip devices, so the display fields stay null there. Each field is
     * filled only while null, so repeated calls reuse the same objects.
     */
    static void initDisplays() {
        // 判断当前是否为闪变
        if (!isFlip()) {
            return;
        }
        if (displayManager == null) {
            displayManager = (DisplayManager) BaseApplication.Companion.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        }
        if (insideDisplay == null) {
            insideDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        if (outsideDisplay == null) {
            // Display id 1 is treated as the outer screen throughout this class.
            outsideDisplay = displayManager.getDisplay(1);
        }
        if (displayListener == null) {
            // Built once and kept until an unregister call sets it back to null. The next call
            // then builds a new listener.
            displayListener = new DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    LogUtils.debug("ProductUtils", "DisplayManager onDisplayChanged: " + displayId + ", lastOnDisplayID: " + lastDisplayId);
                    Display display = displayManager.getDisplay(displayId);
                    // 仅在display亮屏时，分发内外屏切换事件
                    if (display != null && display.getState() == Display.STATE_ON) {
                        LogUtils.error("ProductUtils", "DisplayManager onDisplayChanged: 1");
                        // INVALID_DISPLAY is accepted as the previous id, so the first lit display
                        // after registration always fires an event. That event's previous id is
                        // -1.
                        if ((lastDisplayId == Display.DEFAULT_DISPLAY || lastDisplayId == Display.INVALID_DISPLAY) && displayId == 1) {
                            LogUtils.error("ProductUtils", "DisplayManager onDisplayChanged: 1 NOTIFY_TYPE_FLIP_INSIDE_TO_OUTSIDE");
                            // The main callback is notified before the activity callbacks. Weak
                            // references already cleared are skipped without being removed.
                            if (mainCallback != null) {
                                FlipDisplayCallback flipDisplayCallback = mainCallback.get();
                                if (flipDisplayCallback != null) {
                                    flipDisplayCallback.onFlipStateChanged(lastDisplayId, FlipDisplayCallback.NOTIFY_TYPE_FLIP_INSIDE_TO_OUTSIDE);
                                }
                            }

                            if (activityCallbacks != null) {
                                for (WeakReference<FlipDisplayCallback> activityCallback : activityCallbacks) {
                                    FlipDisplayCallback flipDisplayCallback = activityCallback.get();
                                    if (flipDisplayCallback != null) {
                                        flipDisplayCallback.onFlipStateChanged(lastDisplayId, FlipDisplayCallback.NOTIFY_TYPE_FLIP_INSIDE_TO_OUTSIDE);
                                    }
                                }

                            }
                        } else if ((lastDisplayId == 1 || lastDisplayId == Display.INVALID_DISPLAY) && displayId == Display.DEFAULT_DISPLAY) {
                            LogUtils.error("ProductUtils", "DisplayManager onDisplayChanged: 2");
                            if (mainCallback != null) {
                                FlipDisplayCallback flipDisplayCallback = mainCallback.get();
                                if (flipDisplayCallback != null) {
                                    flipDisplayCallback.onFlipStateChanged(lastDisplayId, FlipDisplayCallback.NOTIFY_TYPE_FLIP_OUTSIDE_TO_INSIDE);
                                }
                            }
                            if (activityCallbacks != null) {
                                LogUtils.error("ProductUtils", "DisplayManager onDisplayChanged: 3");
                                for (WeakReference<FlipDisplayCallback> activityCallback : activityCallbacks) {
                                    FlipDisplayCallback flipDisplayCallback = activityCallback.get();
                                    if (flipDisplayCallback != null) {
                                        LogUtils.error("ProductUtils", "DisplayManager onDisplayChanged: 4");
                                        flipDisplayCallback.onFlipStateChanged(lastDisplayId, FlipDisplayCallback.NOTIFY_TYPE_FLIP_OUTSIDE_TO_INSIDE);
                                    }
                                }
                            }
                        }
                        // Updated for every lit display, including ids that raised no event.
                        lastDisplayId = displayId;
                    }
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                }
            };
        }
    }

    public static Context createOutsideContext(Context context) {
        if (outsideDisplay != null) {
            // Falls back to the given context while the outer display is unresolved, for example
            // before initDisplays or on non-flip devices.
            return context.createDisplayContext(outsideDisplay);
        }
        LogUtils.error("ProductUtils", "createOutSideContext sFlipOutsideDisplay is null !!!!!");
        return context;
    }

    public static void registerFlipDisplayCallback(FlipDisplayCallback callback) {
        LogUtils.debug("ProductUtils", "registerFlipDisplayCallback isFlipDevice: " + isFlip() + ", hasRegister: " + flipCallbackRegistered);
        // Only the first registration on a flip device stores the callback. A later call is
        // ignored until unregisterFlipDisplayCallback runs.
        if (isFlip() && !flipCallbackRegistered) {
            initDisplays();
            // Reset so the first lit display after registering is reported whichever screen it is.
            lastDisplayId = Display.INVALID_DISPLAY;
            mainCallback = new WeakReference<>(callback);
            // Events are delivered on the main thread.
            displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        }
        flipCallbackRegistered = true;
    }

    public static void unregisterFlipDisplayCallback() {
        LogUtils.debug("ProductUtils", "unregisterFlipDisplayCallback");
        if (isFlip() && flipCallbackRegistered) {
            if (activityCallbacks.isEmpty()) {
                displayManager.unregisterDisplayListener(displayListener);
                displayListener = null;
            }
            // The display objects and DisplayManager are kept; the callback is dropped, and the
            // listener too once no activity callback remains.
            mainCallback = null;
            flipCallbackRegistered = false;
        }

    }

    public static void registerActivityFlipDisplayCallback(FlipDisplayCallback callback) {
        LogUtils.debug("ProductUtils", "registerActivityFlipDisplayCallback isFlipDevice: " + isFlip());
        if (isFlip()) {
            initDisplays();
            // Held weakly, so an activity that is never unregistered can still be collected. Its
            // entry stays until the next unregister pass.
            activityCallbacks.add(new WeakReference<>(callback));
            // Registers the listener only when no main callback registration is active; otherwise
            // that registration already delivers to this list.
            if (!flipCallbackRegistered) {
                displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
            }
        }
    }

    public static void unregisterActivityFlipDisplayCallback(FlipDisplayCallback callback) {
        LogUtils.debug("ProductUtils", "unregisterActivityFlipDisplayCallback");
        if (activityCallbacks == null) {
            return;
        }
        if (isFlip()) {
            // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop is
            // allowed. Cleared references are removed in the same pass.
            for (WeakReference<FlipDisplayCallback> activityCallback : activityCallbacks) {
                FlipDisplayCallback flipDisplayCallback = activityCallback.get();
                if (flipDisplayCallback == null || flipDisplayCallback == callback) {
                    activityCallbacks.remove(activityCallback);
                }
            }
            // Without an active main registration, the listener is removed here once no activity
            // callback remains, and rebuilt on the next register call.
            if (!flipCallbackRegistered && activityCallbacks.isEmpty()) {
                displayManager.unregisterDisplayListener(displayListener);
                displayListener = null;
            }
        }
    }

    /**
     * 获取闪变的外屏 Context
     */
    @Deprecated
    public static Context getFlipContext() {
        initDisplays();
        if (!isFlip() || outsideDisplay == null) {
            return BaseApplication.Companion.getAppContext();
        }
        return BaseApplication.Companion.getAppContext().createDisplayContext(outsideDisplay);
    }

    public static void registerFlipDeviceStateCallback(DeviceStateManager.DeviceStateCallback callback) {
        LogUtils.info("ProductUtils", "registerFlipDeviceStateCallback");
        try {
            // The class and its methods are looked up by reflection, so any failure is caught
            // instead of crashing.
            Class<?> deviceStateManagerClass = Class.forName("android.hardware.devicestate.DeviceStateManager");
            Object systemServiceInstance = BaseApplication.Companion.getAppContext().getSystemService(deviceStateManagerClass);
            Class<?> deviceStateCallbackClass = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
            Method registerCallbackMethod = systemServiceInstance.getClass().getMethod("registerCallback", Executor.class, deviceStateCallbackClass);
            // Callbacks run on the main thread through a HandlerExecutor.
            registerCallbackMethod.invoke(systemServiceInstance, new HandlerExecutor(new Handler(Looper.getMainLooper())), callback);
        } catch (Exception e) {
            LogUtils.error("ProductUtils", "registerFlipDeviceStateCallback failed");
            // If registration fails, the callback still receives base state 1 once, so the caller
            // has a starting state.
            // onBaseStateChanged(int) is the older platform's callback, so it is reached by name.
            try {
                callback.getClass().getMethod("onBaseStateChanged", int.class).invoke(callback, 1);
            } catch (Exception ignored) {
                // the callback has no such method on this platform
            }
        }
    }

    public static void unregisterFlipDeviceStateCallback(DeviceStateManager.DeviceStateCallback callback) {
        LogUtils.info("ProductUtils", "unregisterFlipDeviceStateCallback");
        try {
            Class<?> deviceStateManagerClass = Class.forName("android.hardware.devicestate.DeviceStateManager");
            Object systemServiceInstance = BaseApplication.Companion.getAppContext().getSystemService(deviceStateManagerClass);
            Class<?> deviceStateCallbackClass = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
            Method unregisterCallbackMethod = systemServiceInstance.getClass().getMethod("unregisterCallback", deviceStateCallbackClass);
            unregisterCallbackMethod.invoke(systemServiceInstance, callback);
        } catch (Exception e) {
            LogUtils.error("ProductUtils", "unregisterFlipDeviceStateCallback failed, " + e);
        }
    }

    public static boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) BaseApplication.Companion.getAppContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on.
        if (powerManager != null) {
            boolean isInteractive = powerManager.isInteractive();
            if (!isInteractive) {
                LogUtils.debug("ProductUtils", "check Screen off true");
                return true;
            }
        }
        return false;
    }

    public static int getProductCategory() {
        // 4 tablet, 3 foldable on inner screen, 2 foldable on outer screen, 6 flip with outer
        // display on, 5 flip otherwise, 1 any other device.
        int category;
        if (isTablet()) {
            category = 4;
        } else if (isFoldable()) {
            if (isFoldInnerScreen()) {
                category = 3;
            } else {
                category = 2;
            }
        } else if (isFlip()) {
            if (getFlipState() == 1) {
                category = 6;
            } else {
                category = 5;
            }
        } else {
            category = 1;
        }
        return category;
    }

    // 当前设备形态是否属于支持的类型（1、3、5）
    public static boolean isSupportedCategory() {
        int productCat = getProductCategory();
        if (productCat == 3 || productCat == 5 || productCat == 5 || productCat == 1) {
            return true;
        }
        return false;
    }

    // 返回设备形态代码：平板 "2"、折叠屏 "fold"、闪变 "flip"、其它 "1"
    public static String getProductCategoryCode() {
        // Checked in the same order as getProductCategory: tablet, foldable, flip, then the
        // default.
        if (isTablet()) {
            return "2";
        }
        if (isFoldable()) {
            return "fold";
        }
        if (isFlip()) {
            return "flip";
        }
        return "1";
    }

    /**
     *  获取不同开关状态的设备类型
     *  category为1或100时返回0，其它取值返回1
     */
    public static int getSwitchType(int category) {
        return (1 == category || 100 == category) ? 0 : 1;
    }

    private static boolean isSpecialFoldModel() {
        String deviceModel = getDeviceModel();
        if(TextUtils.isEmpty(deviceModel)) {
            return false;
        }
        // Substring checks, so model strings with extra suffixes still match.
        return deviceModel.contains("DPD2221")
                || deviceModel.contains("DPD2307")
                || deviceModel.contains("DPD2305");
    }

    private static boolean isDpd2106Model() {
        String deviceModel = getDeviceModel();
        return deviceModel != null && deviceModel.contains("DPD2106");
    }

    public static String getDeviceModel() {
        // "unknown" is non-empty, so once both properties report it, that value is cached and
        // never read again.
        if(!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }
        // The vivo model property is read first and the bbk property only as a fallback.
        // getBbkModel in DeviceInfo uses the reverse order.
        deviceModel = SystemPropertyUtil.getProperty("ro.vivo.product.model", "unknown");
        if("unknown".equals(deviceModel)) {
            deviceModel = SystemPropertyUtil.getProperty("ro.product.model.bbk", "unknown");
        }
        return deviceModel;
    }

    /** Phones with a large screen (the same rule as AppLaunchUtil2.isLargeScreen). */
    public static boolean isLargeScreen() {
        return com.vivo.agent.util.AppLaunchUtil2.isLargeScreen();
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isPadDevice() {
        return isTablet();
    }

    public static boolean isPadMode(int productType) {
        return isProductMatch(productType);
    }

    /** A foldable device showing its outer (folded) screen. */
    public static boolean isFolded() {
        return !isFoldInnerScreen();
    }

    public static boolean isFoldableDevice() {
        return isFoldable();
    }

    public static boolean isFoldDevice() {
        return isFoldable();
    }

    public static boolean isFlipDevice() {
        return isFlip();
    }

    /** Landscape layouts are offered on tablets only. */
    public static boolean isLandscapeAllowed() {
        return isTablet();
    }

    /** True on the inner (unfolded) screen of a foldable, and on every other device. */
    public static boolean getFoldableState() {
        return isFoldInnerScreen();
    }

    public static boolean getCurrentFoldState() {
        return isFoldInnerScreen();
    }

    public static boolean getFoldState(Configuration newConfig) {
        return isFoldInnerScreen(newConfig);
    }

    /** 1 while a flip device shows on its outer display, else 0. */
    public static int getCurrentDisplay() {
        return isFlipOutside() ? 1 : 0;
    }

    /** The outer display of a flip device is the small screen. */
    public static boolean isSmallScreen() {
        return isFlipOutside();
    }

    public static Context getOutsideDisplayContext() {
        initDisplays();
        return createOutsideContext(BaseApplication.Companion.getAppContext());
    }

    public static int getOrientation() {
        return BaseApplication.Companion.getAppContext().getResources().getConfiguration().orientation;
    }

    public static void unregisterFlipListener() {
        unregisterFlipDisplayCallback();
    }

    /**
     * prevDisplayState receives the previous display id, or -1 for the first event after
     * registration. newDisplayState receives one of the NOTIFY_TYPE values.
     */
    public interface FlipDisplayCallback {
        void onFlipStateChanged(int prevDisplayState, int newDisplayState);

        int NOTIFY_TYPE_FLIP_INSIDE_TO_OUTSIDE = 30;
        int NOTIFY_TYPE_FLIP_OUTSIDE_TO_INSIDE = 31;
    }
}
