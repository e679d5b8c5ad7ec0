/*
 * Moves a floating window with a water-slide animation that reports positions through onUpdate,
 * which writes them into windowParams and calls WindowManager.updateViewLayout. windowManager and
 * windowParams must be set before the posted attach work runs; otherwise doAttach returns without
 * setting anything up. Setup reads the gesture-navigation setting, creates the animation sized
 * from the params or the measured size, and sets its movement range through updateScreenBounds.
 * That range, kept in screenLeft through screenBottom, is recomputed when the navigation setting
 * or system UI visibility changes, and snapToEdge uses it to pull the window back inside. Posted
 * runnables are tracked in pendingTasks so release can remove them from the queue.
 */
package com.vivo.agent.caption.window.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.springkit.waterslide.WaterSlideAnimation;
import com.vivo.springkit.waterslide.WaterSlideWindowApi;
import com.vivo.springkit.waterslide.callback.IntUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class WindowWaterSlideView extends FrameLayout
        implements View.OnSystemUiVisibilityChangeListener, IntUpdateListener {
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams windowParams;
    protected WaterSlideAnimation waterSlide;
    protected ContentResolver contentResolver;
    protected ContentObserver settingsObserver;
    /**
     * True unless SYSTEM_UI_FLAG_HIDE_NAVIGATION is set; only a change in this value triggers
     * onNavModeChanged.
     */
    protected boolean systemUiShown = false;
    /**
     * Movement range last given to the animation; snapToEdge compares windowParams x/y against
     * these four values.
     */
    protected float screenLeft;
    protected float screenTop;
    protected float screenRight;
    protected float screenBottom;
    /**
     * Navigation bar height in pixels; it is 0 while gesture navigation is on.
     */
    protected float navHeight;
    private String logTag = "WindowWaterSlideView";
    /**
     * Cached status bar height; 0 means it has not been read yet.
     */
    private int statusHeight;
    /**
     * Runnables posted to this view's queue; release removes each one from the queue and clears
     * the list.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public WindowWaterSlideView(Context context) {
        this(context, null);
    }

    public WindowWaterSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowWaterSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLogTAG(String logTAG) {
        this.logTag = logTAG;
    }

    public String getLogTAG() {
        return logTag;
    }

    /**
     * Posting defers setup until after the pending layout pass, so getWidth and getHeight hold
     * real sizes by then.
     */
    public void attach() {
        Runnable runnable = this::doAttach;
        post(runnable);
        pendingTasks.add(runnable);
    }

    private void doAttach() {
        if (windowManager == null || windowParams == null) {
            return;
        }
        // contentResolver must be set before registerSettingsObserver and updateNavHeight, which
        // both use it.
        contentResolver = getContext().getContentResolver();
        registerSettingsObserver();
        updateNavHeight();
        systemUiShown = (getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        setOnSystemUiVisibilityChangeListener(this);
        // -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) are not pixel sizes, so the measured size is
        // used in their place.
        int windowWidth = -1 == windowParams.width || -2 == windowParams.width ? getWidth() : windowParams.width;
        int windowHeight = -1 == windowParams.height || -2 == windowParams.height ? getHeight() : windowParams.height;
        LogUtils2.info(logTag, "attachWaterSlide, windowWidth: " + windowWidth + ", windowHeight: " + windowHeight);
        // The animation must exist before updateScreenBounds, which returns early while waterSlide
        // is null.
        waterSlide = new WaterSlideAnimation(getContext(), windowManager, windowWidth, windowHeight);
        updateScreenBounds();
        ((WaterSlideWindowApi) waterSlide).setSpeed(0);
        ((WaterSlideWindowApi) waterSlide).setOnUpdateListener(this);
        pendingTasks.remove(this);
    }

    protected void registerSettingsObserver() {
        // Registers at most once; a second call while an observer is held does nothing.
        if (settingsObserver != null) {
            return;
        }
        settingsObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onSettingChanged();
                        pendingTasks.remove(this);
                    }
                };
                // The change callback posts its work so the nav height update and the bounds
                // recompute run on this view's queue.
                post(runnable);
                pendingTasks.add(runnable);
            }

            private void onSettingChanged() {
                updateNavHeight();
                onNavModeChanged();
                pendingTasks.remove(this);
            }
        };
        // Watches the secure gesture-navigation setting, and with true also any URI below it.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true,
                settingsObserver);
    }

    protected void onNavModeChanged() {
        updateScreenBounds();
    }

    protected void updateNavHeight() {
        navHeight = getNavBarHeight(isNavGestureDisabled());
    }

    protected void unregisterSettingsObserver() {
        if (null != settingsObserver) {
            contentResolver.unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    public void setWindowSize(int windowWidth, int windowHeight) {
        // Ignored until doAttach has created the animation.
        if (waterSlide == null) {
            return;
        }
        LogUtils2.info(logTag, "setWaterSlideWindowSize, windowWidth: " + windowWidth + ", windowHeight: " + windowHeight);
        waterSlide.setSize(windowWidth, windowHeight);
    }

    public void scheduleSizeUpdate() {
        // Posted so the size is read after the next layout has applied it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                applyCurrentSize();
                pendingTasks.remove(this);
            }
        };
        post(runnable);
        pendingTasks.add(runnable);
    }

    private void applyCurrentSize() {
        setWindowSize(getWidth(), getHeight());
        pendingTasks.remove(this);
    }

    public void updateScreenBounds() {
        if (waterSlide == null) {
            return;
        }
        // Min and max of the device dimensions keep the result independent of which side the
        // display reports as width.
        boolean isPort = isPortrait();
        int deviceWidth = DensityUtils.getRealScreenWidth(getContext());
        int deviceHeight = DensityUtils.getRealScreenHeight(getContext());
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;
        int statusBarHeight = getStatusHeight();
        // Each branch produces the same pattern except phone landscape. With FLAG_LAYOUT_IN_SCREEN
        // the top is the status height and the bottom excludes only the nav bar; without it the
        // top is 0 and the status height is also subtracted. Example, phone portrait 1080×2400,
        // status 80, nav 0: with the flag (0, 80, 1080, 2400), without it (0, 0, 1080, 2320).
        boolean isFoldableOuterScreen = DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen();
        if (isFoldableOuterScreen) {
            if (isPort) {
                // 外折屏竖屏布局
                right = Math.min(deviceWidth, deviceHeight);
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    top = statusBarHeight;
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight;
                } else {
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
            } else {
                // 外折屏横屏布局
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    right = Math.max(deviceWidth, deviceHeight);
                    top = statusBarHeight;
                    bottom = Math.min(deviceWidth, deviceHeight) - navHeight;
                } else {
                    right = Math.max(deviceWidth, deviceHeight) - statusBarHeight;
                    bottom = Math.min(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
            }
        } else if (DeviceUtils.isTablet()) {
            // 平板布局
            if (isPort) {
                // 竖屏布局
                right = Math.min(deviceWidth, deviceHeight);
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    top = statusBarHeight;
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight;
                } else {
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
            } else {
                // 横屏布局
                right = Math.max(deviceWidth, deviceHeight);
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    top = statusBarHeight;
                    bottom = Math.min(deviceWidth, deviceHeight) - navHeight;
                } else {
                    bottom = Math.min(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
            }
        } else {
            // 手机布局
            if (isPort) {
                // 竖屏布局
                right = Math.min(deviceWidth, deviceHeight);
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    top = statusBarHeight;
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight;
                } else {
                    bottom = Math.max(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
            } else {
                // 横屏布局
                if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) {
                    left = 0;
                    right = Math.max(deviceWidth, deviceHeight) - navHeight;
                } else {
                    left = 0 - statusBarHeight;
                    right = Math.max(deviceWidth, deviceHeight) - navHeight - statusBarHeight;
                }
                bottom = Math.min(deviceWidth, deviceHeight) - statusBarHeight;
            }
        }
        LogUtils2.info(logTag, "setWaterSlideScreenSize, left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom + ", navHeight: " + navHeight);
        screenLeft = left;
        screenTop = top;
        screenRight = right;
        screenBottom = bottom;
        ((WaterSlideWindowApi) waterSlide).setRange(left, top, right, bottom);
    }

    public void scheduleSnapToEdge() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pendingTasks.remove(this);
                snapToEdge();
            }
        };
        // Runs 100 ms later; the runnable drops itself from the list before snapping.
        postDelayed(runnable, 100);
        pendingTasks.add(runnable);
    }

    private void snapToEdge() {
        if (windowParams == null) {
            return;
        }
        int destX = windowParams.x;
        int destY = windowParams.y;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: screenBottom 2320
        // and height 200 give a limit of 2120, so y = 2200 moves to 2120 minus the edge size.
        if (windowParams.y > (int) (screenBottom - getHeight() + 0.5f)) {
            destY = (int) (screenBottom - getHeight() - getEdgeSize() + 0.5f);
        } else if (windowParams.y < (int) (screenTop + 0.5f)) {
            destY = (int) (screenTop + getEdgeSize() + 0.5f);
        }
        if (windowParams.x > (int) (screenRight - getWidth() + 0.5f)) {
            destX = (int) (screenRight - getWidth() - getEdgeSize() + 0.5f);
        } else if (windowParams.x < (int) (screenLeft + 0.5f)) {
            destX = (int) (screenLeft + getEdgeSize() + 0.5f);
        }
        // Moves only when a coordinate actually changed, going through onUpdate with state 1.
        if (windowParams.x != destX || windowParams.y != destY) {
            onUpdate(destX, destY, 1);
            pendingTasks.remove(this);
        }
    }

    protected float getEdgeSize() {
        // Returns 0 before attach or after release.
        return null == waterSlide ? 0 : waterSlide.getCurrentState();
    }

    @Override
    public void onUpdate(int x, int y, int state) {
        if (windowManager == null || windowParams == null) {
            return;
        }
        windowParams.x = x;
        // With FLAG_LAYOUT_IN_SCREEN set, in landscape on a foldable's inner screen of a
        // non-tablet device, a state of 1 or 3 that puts the window's bottom plus the edge size at
        // or past screenBottom resets y to 0.
        if ((windowParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0
                && !isPortrait() && !DeviceUtils.isTablet()
                && DeviceUtils.isFoldInnerScreen()
                && (1 == state || 3 == state)
                && getHeight() + y + getEdgeSize() >= screenBottom) {
            y = 0;
        }
        windowParams.y = y;
        // windowParams is updated even while detached, but the window manager is only asked to
        // relayout while this view is attached.
        if (isAttachedToWindow()) {
            onWindowMoved();
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    protected void onWindowMoved() {

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        boolean oldShowing = systemUiShown;
        systemUiShown = (visibility
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (oldShowing != systemUiShown) {
            onNavModeChanged();
        }
    }

    public void release() {
        // Posted tasks are removed first so none of them runs against the animation after it is
        // nulled.
        removeAllCallbacks();
        if (waterSlide != null) {
            waterSlide.cancelAnimations();
            waterSlide = null;
        }
        unregisterSettingsObserver();
    }

    private void removeAllCallbacks() {
        for (int i = 0; i < pendingTasks.size(); ++i) {
            removeCallbacks(pendingTasks.get(i));
        }
        pendingTasks.clear();
    }

    private boolean isNavGestureDisabled() {
        // A missing setting reads as 0, which counts as gesture navigation being disabled, so a
        // nav bar height gets looked up.
        return 0 == Settings.Secure.getInt(contentResolver, "navigation_gesture_on", 0);
    }

    private float getNavBarHeight(boolean isDisabled) {
        float height = 0;
        if (isDisabled) {
            Resources resources = getResources();
            // Looks up the framework dimension by name; a missing resource yields id 0 and a
            // height of 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

    private boolean isPortrait() {
        int rotation = 0;
        Display display;
        // With no window manager or display the rotation stays 0, which counts as portrait.
        if (null != windowManager && null != (display = windowManager.getDefaultDisplay())) {
            rotation = display.getRotation();
        }
        return Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation;
    }

    public int getStatusHeight() {
        // Caching applies only to nonzero values; a read that returns 0 is repeated on the next
        // call.
        if (statusHeight == 0) {
            statusHeight = DensityUtils.getStatusBarHeight(getContext());
        }
        return statusHeight;
    }
}
