/*
 * Shows a small floating icon in its own window near the bottom of the screen, either as an
 * animated idle surface or as a dictation view, and opens the voice or dictation window when it is
 * tapped. showWindow sets the mode, registers a broadcast receiver, rebuilds the window layout
 * params, then adds or updates the window and installs the click handler. dismissWindow undoes
 * this: it notifies listeners, unregisters the back-key hook, hides the surface, removes the
 * window and unregisters the receiver. The horizontal position comes from calculateParamsX and is
 * recomputed on configuration changes. The mode, receiver and window flags are shared by all of
 * these paths, so showWindow must run before any configuration-driven update.
 */
package com.vivo.agent.floatwindow.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.business.recordview.IdleSurfaceView;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.EventText;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.homecard.CachedIntHolder;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.floatwindow.joviegg.listener.JoviEggListener;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.floatwindow.view.callback.StateChecker;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class JoviIconFloatView extends RelativeLayout {
    private final String tag = "JoviIconFloatView";
    /**
     * Context tied to the main display; inflation and the window manager use it, while
     * getContext() still returns the context passed to the constructor.
     */
    private Context context;
    private IdleSurfaceView recordSurface;
    private WindowManager windowManager;
    /**
     * Set by showWindow, read when registering the receiver, placing the window and handling
     * clicks, and cleared by unregisterReceiver.
     */
    private boolean isDictationMode = false;
    /**
     * Timestamps in milliseconds compared against BACK_PRESS_INTERVAL by the back-key listener.
     */
    private long lastBackPressTime;
    private long backPressTime;
    private View dictationView;
    /**
     * Guards against registering or unregistering the broadcast receiver twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Null until the first showWindow call and rebuilt on every call after that; the configuration
     * handlers write into it directly.
     */
    private WindowManager.LayoutParams windowParams;
    private InputEventDispatcher inputHook;
    /**
     * On tablets this holds the last seen landscape state, so a layout update happens only when
     * the orientation actually flips.
     */
    private boolean splitScreenMode = false;
    /**
     * Becomes true once the reflective bind-to-app fields are set; while it is true, gesture-end
     * broadcasts do not dismiss the icon.
     */
    private boolean isFollowingApp = false;
    /**
     * Notified with onEggShown when the view attaches and with onEggHidden when dismissWindow
     * runs.
     */
    private List<JoviEggListener> listeners = new ArrayList<>();

    public JoviIconFloatView(Context context) {
        this(context, null);
    }

    public JoviIconFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoviIconFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = DisplayManager.getInstance().createMainDisplayContext(AgentApplication.getAppContext());
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(this.context).inflate(R.layout.float_jovi_icon, this);
        recordSurface = findViewById(R.id.jovi_record_surface);
        recordSurface.setTAG(tag);
        dictationStub = findViewById(R.id.stub_jovi_dicration);
        // Replaces the TalkBack click label and routes the accessibility click to performClick,
        // which reaches the click listener installed by showWindow.
        ViewCompat.replaceAccessibilityAction(recordSurface, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getResources().getString(R.string.talkback_record_view_idle), (view, arguments) -> performAccessibilityClick(view,arguments));
    }

    /**
     * Always reports the action as handled.
     */
    private boolean performAccessibilityClick(View view, AccessibilityViewCommand.CommandArguments argument) {
        performClick();
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtils.isFoldable()) {
            // The value stored is the negation of DeviceUtils.isFoldInnerScreen(), and
            // calculateParamsX reads it with that meaning. The window is repositioned when the
            // flag changes, and on every configuration change while it is true.
            boolean foldInnerScreenNew = !DeviceUtils.isFoldInnerScreen();
            if (foldInnerScreenNew != mFoldInsideScreen || foldInnerScreenNew) {
                updateWindowPosition();
            }
            // Stored after the comparison so the next configuration change compares against this
            // value.
            mFoldInsideScreen = foldInnerScreenNew;
        }
        if (DeviceUtils.isTablet()) {
            boolean isLand = SpecialStateBaseUtil.isLandscape();
            if (isLand != splitScreenMode) {
                splitScreenMode = isLand;
                int width = DensityUtils.getRealScreenWidth(getContext());
                // On tablets the icon is re-centred whenever the orientation flips; in dictation
                // mode the right-edge position is recomputed instead. For example, a
                // width of 1600 px with 60 dp at density 2 (120 px) gives x = 740. This assumes
                // showWindow has already built windowParams.
                windowParams.x = isDictationMode ? calculateParamsX(true) : (width - DensityUtils.dpToPx(getContext(), 60.0F)) / 2;
                windowManager.updateViewLayout(this, windowParams);
            }
        }
        // Forwarded on every configuration change, whatever the device type.
        FloatWindowManager.getInstance().handleConfigurationChange(newConfig);
    }

    /**
     * Recomputes x for the current mode; updateViewLayout needs windowParams built and the view
     * attached to the window manager.
     */
    private void updateWindowPosition() {
        LogUtils2.i(tag, "onConfigurationChanged---onConfigurationChangedInNexOpen: " + isAttachedToWindow());
        windowParams.x = calculateParamsX(isDictationMode);
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Reports the tap and then either refuses with a toast or starts a voice or dictation session
     * and removes this icon.
     */
    private void openFloatWindow() {
        Map<String, String> map = new HashMap<>();
        Activity curActivity = AgentApplication.getTopActivity();
        // The page id is "0" followed by the cached value when the top activity's class name
        // contains JoviHomeNewActivity, so a cached 3 gives "03"; every other case reports "02".
        if (curActivity != null && curActivity.getComponentName().getClassName().contains("JoviHomeNewActivity")) {
            map.put("pageid", "0" + CachedIntHolder.INSTANCE.getCachedValue());
        } else {
            map.put("pageid", "02");
        }
        DataReportUtil.getInstance().scheduleReport("040|002|01|032", map);
        // When this setting is off, only a toast is shown and the icon stays on screen.
        if (!AppSettings.getInstance().isLightActive()) {
            AudioHelper.showUnsupportedToast(AgentApplication.getAppContext());
        } else {
            // While the car window is attached, a toast is shown for 2000 ms and the icon stays.
            if (FloatViewManager.getInstance().isCarWindowAttached(5, null)) {
                LogUtils2.d(tag, "carlife window is attach, don't create float window");
                ToastUtils.showToast(AgentApplication.getAppContext(), AgentApplication.getAppContext().getResources().getString(R.string.carlife_float_window_already_show_in_car), 2000);
            } else if (isDictationMode) {
                LogUtils2.d(tag, "show dictation window");
                FloatWindowManager.getInstance().startDictationFloat(-1, 1, true);
                AgentServiceManager.getInstance().startSessionBySource("04_float");
                SmartVoiceManager.getInstance().setFakeVad(true);
                boolean isSmartDictationOn = DictationCommandBuilder.getInstance().checkSmartDictationOn(true);
                if (isSmartDictationOn) {
                    FloatWindowManager.getInstance().setWindowState(WindowState.DictationState.INSTANCE);
                }
                FloatWindowManager.getInstance().removeJoviFloatView();
            } else {
                LogUtils2.d(tag, "start float window");
                FloatWindowManager.getInstance().setLastSource(FloatWindowManager.getInstance().getLastTag());
                Intent intent = new Intent(AgentApplication.getAppContext(), AgentService.class);
                intent.setAction("com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT");
                ActivityLauncher.startServiceSafely(AgentApplication.getAppContext(), intent);
                FloatWindowManager.getInstance().removeJoviFloatView();
            }
        }
    }

    public void showWindow(boolean isDictation) {
        LogUtils2.v(tag, "showWindow:attached:" + isAttachedToWindow() + " dic:" + isDictation);
        // Must be assigned before registerReceiver, because the receiver filter depends on the
        // mode at registration time.
        isDictationMode = isDictation;
        // The receiver is registered once per show cycle, so its filter is fixed by the mode of
        // the first show after registration.
        if (!receiverRegistered) {
            registerReceiver();
        }
        if (isDictation) {
            // The stub is inflated only once; later dictation shows just make the inflated view
            // visible again.
            if (dictationView == null) {
                dictationView = dictationStub.inflate();
            } else {
                dictationView.setVisibility(VISIBLE);
            }
            hideIdleSurface();
        } else {
            if (dictationView != null) {
                dictationView.setVisibility(GONE);
            }
            showIdleSurface();
        }
        // Rebuilt on every call; in dictation mode this also registers the back-key input hook.
        createWindowParams(isDictation);
        if (!isAttachedToWindow()) {
            try {
                // Add failures are logged and swallowed, so the view can stay detached while the
                // receiver is still registered.
                windowManager.addView(this, windowParams);
            } catch (IllegalStateException | WindowManager.InvalidDisplayException e) {
                LogUtils2.e(tag, e.getLocalizedMessage(), e);
            }
        } else {
            windowManager.updateViewLayout(this, windowParams);
        }
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        // Replaces any earlier listener; while recognition is running, a tap only posts an
        // event-bus string and does not open anything.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.getInstance().isRecognizing()) {
                    EventBus.getDefault().post("joviFloatEggClick");
                } else {
                    openFloatWindow();
                }
            }
        });
        // Records the current orientation so onConfigurationChanged reacts only to later flips.
        if (DeviceUtils.isTablet()) {
            splitScreenMode = SpecialStateBaseUtil.isLandscape();
        }
    }

    private ViewStub dictationStub;
    /**
     * Handles three actions: gesture end, system dialog close and the upslide panel change, the
     * last only when registered in dictation mode.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String endTarget = intent.getStringExtra("end_target");
            String reason = intent.getStringExtra("reason");
            LogUtils2.v(tag, "onReceive : " + intent + ", end_target:" + endTarget);
            if (TextUtils.equals("com.vivo.upslide.intent.action.GESTURE_END", intent.getAction())) {
                // Only these four end targets count; any other or empty target is ignored.
                if (!TextUtils.isEmpty(endTarget) && (TextUtils.equals("home", endTarget)
                        || TextUtils.equals("recents", endTarget) || TextUtils.equals("perv_app", endTarget) || TextUtils.equals(
                        "next_app", endTarget))) {
                    LogUtils2.v(tag, "home key press");
                    if (!isFollowingApp) {
                        LogUtils2.i(tag, "not use window follow mode, removeView");
                        dismissWindow();
                    }
                    // After 1600 ms this checks whether the minimal float should come back for the
                    // activity now on top.
                    TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = AgentApplication.getTopActivity();
                            boolean isNeedShow = false;
                            if (activity != null) {
                                // An activity implementing StateChecker decides for itself; other
                                // activities are checked by the shared utility.
                                if (activity instanceof StateChecker) {
                                    isNeedShow = ((StateChecker) activity).isActive();
                                    LogUtils2.d(tag, "ACTION_GESTURE_END--in quick open app, IFreeControlJoviEggShow is needShow: "
                                            + isNeedShow);
                                } else {
                                    isNeedShow = SpecialStateBaseUtil.isActivityNeedShowJoviFloat(activity);
                                }
                            }
                            boolean hasView = FloatWindowManager.getInstance().hasJoviFloatView();
                            boolean isAttached = FloatWindowManager.getInstance().isMinFloatViewAttached();
                            boolean isKeepAlive = isAttached || FullScreenStateHolder.getInstance().getKeepAlive();
                            LogUtils2.d(tag, "check jovi icon float view after gesture end， hasview: " + hasView + ", neeShow: " + isNeedShow + ", attach: " + isKeepAlive + ", floatWindowViewAttached: " + isAttached);
                            // Shows the minimal float only when no icon view exists, the top
                            // activity needs it, nothing is kept alive and the hide fragment is
                            // not showing.
                            if (!hasView && isNeedShow && !isKeepAlive && !FloatWindowManager.getInstance().isHideFragmentShow()) {
                                FloatWindowManager.getInstance().showMinFloat(true);
                            }
                        }
                    }, 1600L, TimeUnit.MILLISECONDS);
                }
            } else if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, intent.getAction())) {
                // Only the homekey and recentapps reasons dismiss the icon and close the tips;
                // other reasons and a null reason do nothing.
                if (reason != null && ("homekey".equals(reason) || "recentapps".equals(reason))) {
                    LogUtils2.v(tag, "home key press");
                    dismissWindow();
                    EventBus.getDefault().post(new EventText("key_close_world_cup_tips"));
                }
            } else if (TextUtils.equals("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED", intent.getAction())) {
                dismissWindow();
            }
        }
    };

    /**
     * Listeners are told the icon is hidden before any removal, even if the view was never
     * attached.
     */
    public void dismissWindow() {
        LogUtils2.d(tag, "removeView");
        for (JoviEggListener listener : listeners) {
            listener.onEggHidden();
        }
        try {
            // The hook exists only after a dictation show has built the params.
            if (inputHook != null) {
                inputHook.unregister();
            }
            hideIdleSurface();
            FloatWindowManager.getInstance().setAppShowing(false);
            if (isAttachedToWindow()) {
                // Synchronous removal, so onDetachedFromWindow runs before this returns.
                windowManager.removeViewImmediate(this);
            }
            if (receiverRegistered) {
                // Unregistering also clears dictation mode.
                unregisterReceiver();
            }
        } catch (IllegalArgumentException e) {
            LogUtils2.e(tag, e.getLocalizedMessage(), e);
        }
    }

    private void createWindowParams(boolean isDictation) {
        windowParams = new WindowManager.LayoutParams();
        // Bottom-start gravity means x is measured from the left edge and y from the bottom edge.
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        windowParams.format = PixelFormat.TRANSPARENT;
        // Touches outside the icon pass through to the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.START | Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (isDictation) {
            // The dictation window is not focusable and may extend beyond the screen bounds, drawn
            // at 0.6 alpha and placed 29 dp from the right edge.
            windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowParams.alpha = (float) 0.6;
            windowParams.x = calculateParamsX(true);
            windowParams.y = getResources().getDimensionPixelSize(R.dimen.dictation_y_distance);
            // The dispatcher is created once and its listener is registered on each dictation
            // params build.
            if (inputHook == null) {
                inputHook = new InputEventDispatcher();
            }
            inputHook.register(inputListener);
        } else {
            windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.x = calculateParamsX(false);
            windowParams.y = getResources().getDimensionPixelSize(R.dimen.jovi_icon_params_y);
            // The idle y offset is also stored in the shared counter, which the log line prints.
            PackageConstants.counter = windowParams.y;
        }
        LogUtils2.d(tag, "mCurX: " + windowParams.x + " mCurY: " + windowParams.y + " width: " + windowParams.width + " height:" + windowParams.height + " FLOAT_VIEW_Y: " + PackageConstants.counter);
        windowParams.setTitle("Jovi_FloatWindow_ico");
        // Bind the window to this app through fields only present on some system builds
        Class<? extends WindowManager.LayoutParams> layoutParamsClass = windowParams.getClass();
        try {
            Field bindToAppField = layoutParamsClass.getField("bindToApp");
            bindToAppField.setAccessible(true);
            bindToAppField.set(windowParams, true);
            Field bindPackageNameField = layoutParamsClass.getField("bindPackageName");
            bindPackageNameField.setAccessible(true);
            String packageName = AgentApplication.getAppContext().getPackageName();
            bindPackageNameField.set(windowParams, packageName);
            // Read back only for logging.
            Object bindToAppFieldValue = bindToAppField.get(windowParams);
            Object bindPackageNameFieldValue = bindPackageNameField.get(windowParams);
            isFollowingApp = true;
            LogUtils2.d(tag, "float follow application, bindToApp： " + bindToAppFieldValue + ", bindPackageName: " + bindPackageNameFieldValue);
        } catch (NoSuchFieldException e) {
            LogUtils2.e(tag, "float follow application unsupport, NoSuchFieldException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils2.e(tag, "float follow application unsupport, IllegalAccessException: " + e.getMessage());
        }

    }

    /**
     * Milliseconds between back presses.
     */
    private final int BACK_PRESS_INTERVAL = 400;
    private InputEventDispatcher.InputEventListener inputListener = new InputEventDispatcher.InputEventListener() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            // Only back key events are handled; true is returned only on the path that dismisses
            // the window.
            if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK) {
                backPressTime = System.currentTimeMillis();
                // With lastBackPressTime at its initial 0, the difference always exceeds 400, so
                // the press dismisses the window.
                if (backPressTime - lastBackPressTime > BACK_PRESS_INTERVAL) {
                    LogUtils2.d(tag, "inputhook Back press");
                    Map<String, String> map = new HashMap<>();
                    // The duration is the milliseconds since the recorded ASR time, sent as a
                    // string.
                    map.put("duration", System.currentTimeMillis() - AgentSessionInfo.getAsrTime() + "");
                    map.put("out_reason", "back_button");
                    map.put("pkg", EventDispatcher.getInstance().getCurrentApp());
                    // The time code is 1 or 2 for the two named activities and 3 for any other
                    // activity.
                    if (String.valueOf(EventDispatcher.getInstance().getCurrentActivity()).contains("FunnyChatCreateActivity")) {
                        map.put("time", "1");
                    } else if (String.valueOf(EventDispatcher.getInstance().getCurrentActivity()).contains("CreateCommandActivity")) {
                        map.put("time", "2");
                    } else {
                        map.put("time", "3");
                    }
                    DataReportUtil.getInstance().scheduleReport("000|007|30|032", map);
                    dismissWindow();
                    return true;
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
            return false;
        }
    };

    /**
     * Returns the left-edge x in pixels, chosen by mode, device type, fold state and split layout,
     * and records in the manager whether the icon sits on the left.
     */
    private int calculateParamsX(boolean dic) {
        int paramsX;
        int realScreenWidth;
        if (dic) {
            // For example, a width of 1080 px at density 3 gives 1080 - 87 = 993.
            paramsX = getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 29.0F);
        } else if (DeviceUtils.isTablet() || DisplayManager.getInstance().isCarDisplayConnected()) {
            realScreenWidth = DensityUtils.getRealScreenWidth(getContext());
            paramsX = (realScreenWidth - DensityUtils.dpToPx(getContext(), 60.0F)) / 2;
            LogUtils2.d(tag, "realScreenWidth1: " + realScreenWidth);
        } else {
            Activity curActivity = AgentApplication.getTopActivity();
            if (curActivity != null) {
                boolean isBreakMode = ActivitySplitUtils.isBreakMode(curActivity);
                if (DeviceUtils.isFoldable()) {
                    // Refreshes the fold flag as a side effect, which onConfigurationChanged
                    // compares against later.
                    mFoldInsideScreen = !DeviceUtils.isFoldInnerScreen();
                }
                LogUtils2.i(tag, "getParamsX, isBreakMode: " + isBreakMode + ", mFoldInsideScreen: " + mFoldInsideScreen);
                // In break mode the icon is centred in the right three quarters; a width of 2000
                // px with a 120 px icon gives 1500 - 60 = 1440.
                if (mFoldInsideScreen && isBreakMode) {
                    int rotation;
                    realScreenWidth = DensityUtils.getScreenWidthCompat(getContext());
                    rotation = getOrientationAngle();
                    if (rotation == 1) {
                        // Rotation 1 subtracts the status bar height from the width first.
                        realScreenWidth -= DensityUtils.getStatusBarHeight(getContext());
                    }
                    paramsX = realScreenWidth * 3 / 4 - DensityUtils.dpToPx(getContext(), 60.0F) / 2;
                    FloatWindowManager.getInstance().setPositionLeft(false);
                } else if (mFoldInsideScreen) {
                    int rotation = getOrientationAngle();
                    // Rotations 1 and 3 take the real screen height as the width; rotations 0 and
                    // 2 use the compat width.
                    if (rotation == 1 || rotation == 3) {
                        realScreenWidth = DensityUtils.getRealScreenHeight(getContext());
                    } else {
                        realScreenWidth = DensityUtils.getScreenWidthCompat(getContext());
                    }
                    LogUtils2.i(tag, "orientationAngle: " + rotation + ", realScreenWidth: " + realScreenWidth);
                    paramsX = (realScreenWidth - DensityUtils.dpToPx(getContext(), 60.0F)) / 2;
                    FloatWindowManager.getInstance().setPositionLeft(true);
                } else {
                    // Taking the smaller dimension keeps the portrait width; for 1080 by 2400 at
                    // density 3 this gives (1080 - 180) / 2 = 450.
                    realScreenWidth = Math.min(DensityUtils.getRealScreenWidth(getContext()), DensityUtils.getRealScreenHeight(getContext()));
                    paramsX = (realScreenWidth - DensityUtils.dpToPx(getContext(), 60.0F)) / 2;
                    FloatWindowManager.getInstance().setPositionLeft(true);
                }
            } else {
                realScreenWidth = Math.min(DensityUtils.getRealScreenWidth(getContext()), DensityUtils.getRealScreenHeight(getContext()));
                paramsX = (realScreenWidth - DensityUtils.dpToPx(getContext(), 60.0F)) / 2;
                FloatWindowManager.getInstance().setPositionLeft(true);
            }
            LogUtils2.d(tag, "realScreenWidth2: " + realScreenWidth);
        }
        return paramsX;

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        if (isDictationMode) {
            intentFilter.addAction("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED");
        }
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.vivo.upslide.intent.action.GESTURE_END");
        // Registered at priority 1000 as an exported receiver; the flag is set before the call.
        intentFilter.setPriority(1000);
        receiverRegistered = true;
        ActivityLauncher.registerReceiverWithFlags(getContext(), broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceiver() {
        receiverRegistered = false;
        // Also resets dictation mode, so the next registration without a dictation show leaves out
        // the upslide panel action.
        ActivityLauncher.unregisterReceiverSafely(getContext(), broadcastReceiver);
        if (isDictationMode) {
            isDictationMode = false;
        }
    }

    /**
     * Shows the idle surface and advances its animation by a frame.
     */
    private void showIdleSurface() {
        LogUtils2.d(tag, "showIdleSurface");
        recordSurface.setVisibility(VISIBLE);
        recordSurface.advanceFrame();
    }

    /**
     * Stops and clears the animation and draws a frame before hiding the surface.
     */
    private void hideIdleSurface() {
        LogUtils2.d(tag, "hideIdleSurface");
        recordSurface.stopAnimation();
        recordSurface.clearAnimation();
        recordSurface.drawAnimationFrame();
        recordSurface.setVisibility(GONE);
    }

    /**
     * Returns the default display rotation, 0 to 3 for ROTATION_0 through ROTATION_270, and
     * fetches the window manager again if it is null.
     */
    public int getOrientationAngle() {
        if (null == windowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager.getDefaultDisplay().getRotation();
    }

    public void addListener(JoviEggListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private Interpolator interpolator = new PathInterpolator(0.300f, 0.977f, 0.320f, 1);

    /**
     * Holds the negation of isFoldInnerScreen and is written by both onConfigurationChanged and
     * calculateParamsX.
     */
    private boolean mFoldInsideScreen = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.i(tag, "onAttachedToWindow");
        // Runs on each attach, so every show that adds the window notifies the listeners again.
        for (JoviEggListener listener : listeners) {
            listener.onEggShown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.i(tag, "onDetachedFromWindow");
    }
}
