/*
 * Tracks whether the device shows navigation keys or a gesture bar, and how tall each is, in
 * static fields filled by the single lazily created instance. Construction first checks, through
 * reflection on the window manager service, whether a navigation bar exists. If so, it registers
 * an observer on the gesture secure setting and reads the current state. It then measures the key
 * bar height from a system dimension and the gesture bar height through a reflected device-info
 * call. Setting changes are re-read on a task posted to HeavyworkHandler, and getBottomBarHeight
 * returns the height that matches the current mode.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.IWindowManager;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.HeavyworkHandler;

import java.lang.reflect.Method;

public class NavBarManager {
    private static volatile NavBarManager sInstance;


    private Context context;
    /**
     * Shared static state, which keeps its defaults of false and 0 until getInstance builds the
     * instance.
     */
    private static boolean mSupportNavBar = false;
    private static boolean mNavKeyOn = false;
    private static boolean mNavBarOn = false;
    private static int mNavKeyHeight = 0;
    private static int mNavBarHeight = 0;

    private IWindowManager windowManager;

    private final int DEFAULT_VALUE = 0;

    private final String NAV_GESTURE_SETTING_KEY = "navigation_gesture_on";

    private final Uri navGestureUri = Settings.Secure.getUriFor(NAV_GESTURE_SETTING_KEY);

    /**
     * The Handler is bound to the thread that first builds the instance, which must have a Looper.
     * onChange only posts the re-read, so the settings query runs on HeavyworkHandler.
     */
    private ContentObserver navGestureObserver = new android.database.ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtils.debug("NavBarManager", "onChange, selfChange = " + selfChange);
            HeavyworkHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateNavBarState();
                }
                }
                );

        }
    };

    private NavBarManager() {
        this.context = BaseApplication.Companion.getAppContext();
        init();
    }

    private void init() {
        try {
            mSupportNavBar = checkSupportNavBar();
        } catch (Exception e) {
            LogUtils.error("NavBarManager", "get windowManagerService failed", e);
            mSupportNavBar = false;
        }
        LogUtils.debug("NavBarManager", "init, mNavBarOn : " + mNavBarOn);
        if (mSupportNavBar) {
            // The observer is registered only when a navigation bar exists. Otherwise the key flag
            // is false and the bar flag keeps its default, so getBottomBarHeight returns 0.
            context.getContentResolver().registerContentObserver(navGestureUri, true, navGestureObserver);
            updateNavBarState();
        } else {
            LogUtils.debug("NavBarManager", "mSupportNavBar is false ! ");
            mNavKeyOn = false;
        }

        // Heights are read whether or not a bar is supported, so a height can be nonzero while its
        // matching on flag is false.
        initNavKeyHeight();
        initGestureBarHeight();

        LogUtils.debug("NavBarManager", "init, mSupportNavBar: " + mSupportNavBar + "; mNavKeyOn: " + mNavKeyOn + "; mNavKeyHeight: " + mNavKeyHeight);
        LogUtils.debug("NavBarManager", "init, mNavBarOn : " + mNavBarOn + ", mNavBarHeight: " + mNavBarHeight);
    }

    public boolean checkSupportNavBar() {
        if (windowManager == null) {
            windowManager = WindowManagerGlobal.getWindowManagerService();
        }
        return hasNavigationBar(windowManager);
    }



    public static boolean hasNavigationBar(IWindowManager windowManager) {
        boolean flag = false;
        try {
            // From Android Q, the hidden method takes a display id, taken from the default display
            // when DisplayManager provides it and 0 otherwise. Earlier releases use the
            // no-argument form. Any reflection failure leaves the result false.
            if (SpecialStateBaseUtil.isAndroidQOrLater()) {
                Method method = IWindowManager.class.getMethod("hasNavigationBar", int.class);
                int displayID = 0;
                DisplayManager displayManager =
                        (DisplayManager) BaseApplication.Companion.getAppContext().getSystemService(Context.DISPLAY_SERVICE);

                if (displayManager != null && displayManager.getDisplay(Display.DEFAULT_DISPLAY) != null) {
                    displayID = displayManager.getDisplay(Display.DEFAULT_DISPLAY).getDisplayId();
                }
                flag = (boolean) method.invoke(windowManager, displayID);
            } else {
                Method mHasNavigationBar = IWindowManager.class.getMethod("hasNavigationBar");
                flag = (boolean) mHasNavigationBar.invoke(windowManager);
                LogUtils.verbose("NavBarManager", "is not Q ,flag is " + flag);
            }
        } catch (Exception e) {
            LogUtils.error("NavBarManager", "hasNavigationBar the exception" + e.getMessage());
        }

        return flag;
    }

    public static NavBarManager getInstance() {
        if (sInstance == null) {
            synchronized (NavBarManager.class) {
                if (sInstance == null) {
                    sInstance = new NavBarManager();
                    LogUtils.debug("NavBarManager", "mNavBarManager is " + sInstance.hashCode());
                }
            }
        }

        return sInstance;
    }



    public boolean isNavBarOn() {
        return mNavBarOn;
    }


    public boolean isNavKeyOn() {
        return mNavKeyOn;
    }

    public void updateNavBarState() {
        boolean defaultValue = RomVersionUtil.isRomAtLeast12();
        // A setting value of 0 means keys are on; any other value means the gesture bar is on.
        // When the setting is missing, the default is -1 if isRomAtLeast12 is true (gesture bar
        // on) and 0 otherwise (keys on).
        mNavKeyOn = (Settings.Secure.getInt(context.getContentResolver(), NAV_GESTURE_SETTING_KEY, defaultValue ? -1 : 0) == 0);
        mNavBarOn = !mNavKeyOn;
        LogUtils.debug("NavBarManager", "onChange, mNavBarOn : " + mNavBarOn);
        LogUtils.debug("NavBarManager", "updateNavKeyOnOff, mNavKeyOn = " + mNavKeyOn);
    }

    public int getNavKeyHeight() {
        return mNavKeyHeight;
    }

    public int getNavBarHeight() {
        return mNavBarHeight;
    }

    private void initNavKeyHeight() {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        int resId = context.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        // A device with a permanent menu key, or without the navigation_bar_height resource, gets
        // a key height of 0.
        if (resId > 0 && !hasMenuKey) {
            mNavKeyHeight = context.getResources().getDimensionPixelSize(resId);
        } else {
            mNavKeyHeight = 0;
        }
        LogUtils.debug("NavBarManager", "mNavKeyHeight: " + mNavKeyHeight);
    }

    private void initGestureBarHeight() {
        try {
            Class GestureManagerClass = Class.forName("android.util.FtDeviceInfo");
            Method GestureHeightMethod = GestureManagerClass.getDeclaredMethod("getGestureBarHeight", Context.class);
            // On any failure, such as the class being absent, the height keeps its previous value,
            // which is 0 on first use.
            mNavBarHeight = (int)(GestureHeightMethod.invoke(GestureManagerClass, context));
        } catch (Exception e) {
            LogUtils.debug("NavBarManager", "[initNaviGestureHeight] get gesture bar height e = " + e.toString());
        } finally {
            LogUtils.info("NavBarManager", "[initNaviGestureHeight] get gesture bar height, mNaviGestureHeight = " + mNavBarHeight);
        }
    }

    /**
     * Keys take precedence over the gesture bar. Since updateNavBarState sets the two flags as
     * opposites, the final 0 is reached only when neither was set, as on a device without a
     * navigation bar.
     */
    public int getBottomBarHeight() {
        if (isNavKeyOn()) {
            return getNavKeyHeight();
        } else if (isNavBarOn()) {
            return getNavBarHeight();
        } else {
            return 0;
        }
    }


}
