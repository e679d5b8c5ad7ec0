/*
 * Shows a text-entry overlay along the bottom of the screen through WindowManager, so the user can
 * type a command instead of speaking it. showFloatView inflates the layout once, rebuilds the
 * layout params and adds the view. It then registers an IME visibility listener and either raises
 * the soft keyboard or plays a slide-up. hideFloatView reverses this, either at once or after a
 * slide-down whose end is driven by a delayed task. IME visibility arrives through a broadcast
 * receiver below API 30 or a window-insets listener on API 30+, and both feed
 * changeInputEditorVisible, which toggles the like/dislike strip when showLikeView is set. Sending
 * trims the text, clears the field and, 500 ms later, reports it and dispatches it as a command.
 */
package com.vivo.agent.floatwindow.view.floatwindows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationControlListenerCompat;
import androidx.core.view.WindowInsetsAnimationControllerCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.commonview.ApprovalAgainstView;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.view.callback.FloatWindowController;
import com.vivo.agent.floatwindow.viewmodel.KeyBoardWindowViewModel;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 键盘输入window
 */
public class KeyBoardWindowView extends ConstraintLayout implements View.OnClickListener, WindowInsetsAnimationControlListenerCompat, FloatViewCallback, FloatWindowController {
    private final String TAG = "KeyBoardWindowView";

    /**
     * view相关
     */
    private View windowView;
    /**
     * Non-null once initView has inflated the layout; initView uses it to inflate only once, and
     * isShowing requires it together with window attachment.
     */
    private View inflatedView;
    private View realContentLayout;
    private View exitEditView;
    private View sendEditView;
    private EditText editContent;
    private ApprovalAgainstView likeDislikeView;
    /**
     * Rebuilt from scratch on every show by updateWindowParams, so flags added later, such as
     * FLAG_NOT_FOCUSABLE from setNotFocusable, do not carry over to the next show.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Assigned in updateWindowParams, so it is null until the first show.
     */
    private WindowManager windowManager;
    private Context context;
    private KeyBoardWindowViewModel keyboardInputHelper;


    /**
     * Night-mode value the background was last painted for; it is compared with isNight so colours
     * are repainted only when the mode actually changed.
     */
    private boolean lastNight = false;
    private boolean isNight = false;


    /**
     * Set when the slide-down starts, and cleared when the window is removed or re-added; it stops
     * hideFloatView from starting a second exit animation.
     */
    private boolean isExitAnimating = false;

    /**
     * The slide-down awaiting removal. The delayed removal task checks identity against it, so
     * clearing or replacing it turns that task into a no-op.
     */
    private Animation pendingExitAnim;

    /**
     * Whether the like/dislike strip belongs to this session; when true, IME changes hide the
     * strip while the keyboard is up and show it while it is down.
     */
    private boolean showLikeView = false;

    /**
     * 键盘动画
     */
    private PathInterpolator imeInterpolator = new PathInterpolator(0.4f, 0f, 1f, 1f);


    /**
     * Orientation the current width was computed for. adjustWidthForOrientation resizes only when
     * the reported orientation differs, except in the rotated case, which always recomputes.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Uses the application context, so the view is not bound to any activity; the view model is
     * given this view as its controller.
     */
    public KeyBoardWindowView() {
        super(AgentApplication.getContext());
        context = AgentApplication.getContext();
        keyboardInputHelper = new KeyBoardWindowViewModel(this);
        FloatWindowManager.getInstance().setDisplayScaleFlag(false);
    }

    /**
     * isNight is re-read on every call. The first call inflates the layout and wires the click and
     * text listeners; later calls only repaint the background if night mode changed since the last
     * paint.
     */
    private void initView() {
        isNight = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
        if (inflatedView == null) {
            // With a non-null root, inflate attaches the layout as children of this
            // ConstraintLayout and returns the root, so inflatedView refers to this view itself.
            inflatedView = AppSettings.getInstance().getLayoutInflater().inflate(R.layout.keyboard_float_mini_layout, this);
            windowView = inflatedView.findViewById(R.id.keyboard_windowview_layout);
            realContentLayout = inflatedView.findViewById(R.id.keyboard_real_content_layout);
            likeDislikeView = inflatedView.findViewById(com.vivo.base.agent.R.id.approval_against_view);
            likeDislikeView.setInKeyboardWindow(true);
            exitEditView = inflatedView.findViewById(R.id.exit_edit);
            sendEditView = inflatedView.findViewById(R.id.send_edit_content);
            editContent = inflatedView.findViewById(R.id.edit_content);
            sendEditView.setOnClickListener(this);
            exitEditView.setOnClickListener(this);
            // The watcher keeps the send button enabled only while the field holds text.
            editContent.addTextChangedListener(textWatcher);

            lastNight = isNight;
            updateBackgroundColor();
        } else {
            LogUtils2.debug(TAG, "showFloatView lastnight: " + lastNight + ", isNight: " + isNight);
            if (lastNight != isNight) {
                updateBackgroundColor();
                lastNight = isNight;
            }
        }
    }

    /**
     * Creates new layout params on every show: bottom-start gravity at 0,0, a fixed height from
     * resources, and a width chosen by rotation.
     */
    private void updateWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SEARCH_BAR;
        ReflectionUnit.setTrustedOverlay(windowLayoutParams);
        windowLayoutParams.format = PixelFormat.TRANSPARENT;
        // 原始窗口flag位值
        windowLayoutParams.flags = android.R.attr.textAppearanceSearchResultSubtitle;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // With START|BOTTOM gravity, x and y of 0 place the window flush against the bottom-left
        // edge.
        windowLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        int screenWidth = DensityUtils.getScreenWidthCompat(context);

        int screenHeight = DensityUtils.getRealScreenHeight(context);
        // When the reported width is smaller than the height but the display rotation is 90 or
        // 270, the screen height becomes the width, less the button navigation bar. Example:
        // height 2400 and bar 120 give a width of 2280; under gesture navigation the width is
        // 2400.
        if (screenWidth < screenHeight && (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 || windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90)) {
            //在水平态时虚拟导航栏是竖着的,要减去
            windowLayoutParams.width = DensityUtils.getRealScreenHeight(context) - getNowNavigationHeight();
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            // orientation must be set before getWindowParamsWidthOffset runs, because that method
            // reads it.
            orientation = getCurrentOrientation();
            windowLayoutParams.width = screenWidth - getWindowParamsWidthOffset();
        }
        windowLayoutParams.height = (int) context.getResources().getDimension(R.dimen.keyboard_window_height);
        LogUtils2.debug(TAG, "width: " + windowLayoutParams.width + ", height: " + windowLayoutParams.height);
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.setTitle("Jovi_Keyboard_Window");
    }

    /**
     * 显示键盘输入view
     */
    @Override
    public void showFloatView(HashMap floatMap) {
        // Map keys: showKeyboard is off only for the string "false", and delay is on only for the
        // string "true". showLikeView must hold a Boolean because it is cast and unboxed. text may
        // be any object and is read through toString.
        boolean showKeyboard = true;
        boolean delay = false;
        boolean showLike = false;
        String content = "";
        if (floatMap != null) {
            showKeyboard = !"false".equals(floatMap.get("showKeyboard"));
            delay = "true".equals(floatMap.get("delay"));
            if (floatMap.containsKey("showLikeView")) {
                showLike = (boolean) floatMap.get("showLikeView");
            }
            if (floatMap.containsKey("text")) {
                Object o = floatMap.get("text");
                if (o != null) {
                    content = o.toString();
                }
            }
        }
        LogUtils2.debug(TAG, "showFloatView: " + floatMap);
        initView();
        // A pending slide-down means an earlier hide has not removed the window yet. Finishing it
        // here removes the old window, so the check below re-adds a fresh one instead of treating
        // it as already shown.
        if (pendingExitAnim != null) {
            windowView.clearAnimation();
            onExitAnimationEnd();
        }
        // isFloatViewShowing ignores its argument and only reports isShowing(), so null is acceptable
        // here.
        if (!isFloatViewShowing(null)) {
            LogUtils2.debug(TAG, "showFloatView");
            // Params are rebuilt before addView, so the width matches the current rotation and no
            // FLAG_NOT_FOCUSABLE left by an earlier exit remains.
            updateWindowParams();
            setVisibility(VISIBLE);
            try {
                // If addView throws, the steps below still run; isShowing stays false, so a later
                // show attempts the add again.
                windowManager.addView(this, windowLayoutParams);
            } catch (Exception e) {
                LogUtils2.error(TAG ,"windowManager addView exception, " +e);
            }
            isExitAnimating = false;
            // removeFloatView sets this same keyboard state back to false.
            SpeechRecognizerHolder.getInstance().setKeyboardState(1, true);
            keyboardInputHelper.onWindowViewShow();
            // Registered after the window is added. On the broadcast path below API 30, this call
            // also reveals hidden content and plays the slide-up.
            addImeListener();
            if (showKeyboard) {
                // With delay, the keyboard request is posted to the main thread 500 ms later
                // instead of being made right away.
                if (delay) {
                    TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardInputHelper.showInputKeyboard(editContent);
                        }
                    }, 500, TimeUnit.MILLISECONDS);

                } else {
                    keyboardInputHelper.showInputKeyboard(editContent);
                }
            } else {
                // With no keyboard requested, the content is revealed here by playing the slide-up
                // directly, rather than through an IME-visible event.
                playEnterAnimation();
            }

        } else {
            // Already attached: params and listeners stay as they are, and the keyboard is raised
            // again only if it is currently down.
            LogUtils2.debug(TAG, "is already attached, not show");
            SpeechRecognizerHolder.getInstance().setKeyboardState(1, true);
            if (!isImeUp()) {
                keyboardInputHelper.showInputKeyboard(editContent);
            }

        }

        // Applied on both branches. The strip starts shown or hidden without animation, and later
        // IME changes toggle it through changeInputEditorVisible.
        this.showLikeView = showLike;
        if (showLike) {
            showLikeDisLikeView(false);
        } else {
            hideLikeDislikeView(false);
        }

        // Prefilled text replaces the field's contents and puts the cursor at its end; empty or
        // missing text leaves the field as it is.
        if (!TextUtils.isEmpty(content)) {
            editContent.setText(content);
            editContent.setSelection(content.length());
        }
    }

    /**
     * While shown, this repaints the colours when night mode flipped and refits the width to
     * rotation. Outside the folding inner screen, the width is then set to the full real screen
     * width whether or not the view is shown. That step relies on windowLayoutParams and
     * windowManager having been set by a previous show.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isShowing()) {
            isNight = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
            LogUtils2.debug(TAG, "onConfigurationChanged lastnight: " + lastNight + ", isNight: " + isNight);
            if (lastNight != isNight) {
                // Only a visible strip is re-themed here; a hidden strip picks up the current mode
                // through initViewState when it is next shown.
                updateLikeDislikeTheme();
                updateBackgroundColor();
                lastNight = isNight;
            }
            adjustWidthForOrientation(newConfig);
        }
        if (!DeviceUtils.isFoldInnerScreen()) {
            windowLayoutParams.width = DensityUtils.getRealScreenWidth(context);
            windowManager.updateViewLayout(KeyBoardWindowView.this, windowLayoutParams);
        }
    }

    /**
     * Repaints only the inner content layout, so initView must already have inflated it.
     */
    private void updateBackgroundColor() {
        if (isNight) {
            int color = context.getResources().getColor(R.color.float_keyboard_layout_bg_color_night, null);
            realContentLayout.setBackgroundColor(color);
        } else {
            int color = context.getResources().getColor(R.color.float_keyboard_layout_bg_color, null);
            realContentLayout.setBackgroundColor(color);
        }
    }

    private void updateLikeDislikeTheme() {
        if (likeDislikeView != null && likeDislikeView.getVisibility() == View.VISIBLE) {
            likeDislikeView.switchColorMode(isNight);
        }
    }

    /**
     * Keeps the current width unless a rotation is detected, and pushes params to the live window
     * only when the width changed. Example: turning landscape on the folding inner screen of a
     * non-tablet with a 120 px button bar gives the screen width minus 120.
     */
    private void adjustWidthForOrientation(Configuration newConfig) {
        int newWidth = windowLayoutParams.width;
        int screenWidth = DensityUtils.getRealScreenWidth(context);
        int screenHeight = DensityUtils.getRealScreenHeight(context);
        if (screenWidth < screenHeight && (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270
                || windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90)) {
            newWidth = DensityUtils.getRealScreenHeight(context) - getNowNavigationHeight();
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            int currentOrientation = getCurrentOrientation();
            LogUtils2.info(TAG, "onConfigurationChanged old orientation:" + orientation + ", new orientation: " + currentOrientation);
            // Comparing against the stored orientation means unrelated configuration changes, such
            // as a night-mode switch, don't resize the window.
            if (orientation != currentOrientation) {
                orientation = currentOrientation;
                // orientation is updated first so that getWindowParamsWidthOffset sees the new
                // value.
                newWidth = screenWidth - getWindowParamsWidthOffset();
            }
        }

        if (newWidth != windowLayoutParams.width) {
            LogUtils2.info(TAG, "orientationChange, newWidth: " + newWidth + ", mWMParams.width: " + windowLayoutParams.width);
            //实时修改
            windowLayoutParams.width = newWidth;
            windowManager.updateViewLayout(this, windowLayoutParams);
        }
    }

    /**
     * Subtracts the navigation bar height only in landscape, on the folding inner screen, on a
     * device that is not a tablet; otherwise 0. Under gesture navigation getNowNavigationHeight
     * returns 0, so the offset is 0 then as well.
     */
    private int getWindowParamsWidthOffset() {
        boolean foldInnerScreen = DeviceUtils.isFoldInnerScreen();
        return orientation == Configuration.ORIENTATION_LANDSCAPE && foldInnerScreen && !DeviceUtils.isTablet() ? getNowNavigationHeight() : 0;
    }

    /**
     * Delegates to FloatWindowManager; this view keeps no enabled state of its own.
     */
    public boolean isKeyboardEnabled() {
        return FloatWindowManager.getInstance().isKeyboardEnabled();
    }

    /**
     * Returns only landscape or portrait, never undefined, so the result can be compared with the
     * stored orientation.
     */
    private int getCurrentOrientation() {
        return SpecialStateBaseUtil.isLandscape() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * clearAnimation first drops any slide still running on the window view. invalidate is
     * scheduled for when the slide's duration has passed.
     */
    private void playEnterAnimation() {
        LogUtils2.debug(TAG, "enterAnimation");
        realContentLayout.setVisibility(View.VISIBLE);
        windowView.clearAnimation();
        Animation slideUp = FloatAnimationUtil.getSlideUpAnim();
        windowView.startAnimation(slideUp);

        TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
            invalidate();
        }, slideUp.getDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * isWithAnim defaults to true and must be a Boolean if present. It is forced to false while
     * the IME is up, so hiding with the keyboard open removes the window at once. The IME listener
     * is removed first in every case.
     */
    @Override
    public void hideFloatView(HashMap hashMap) {
        LogUtils2.debug(TAG, "disappearFloatView: " + hashMap);
        removeImeListener();
        boolean isWithAnim = true;
        if (hashMap != null) {
            if (hashMap.containsKey("isWithAnim")) {
                isWithAnim = (boolean) hashMap.get("isWithAnim");
            }
        }
        if (isImeUp()) {
            isWithAnim = false;
        }
        //只有attach的视图才允许移除
        if (isFloatViewShowing(null)) {
            if (isWithAnim) {
                // An animated hide that arrives while a slide-down is already running is ignored;
                // the task already scheduled still removes the window.
                if (!isExitAnimating) {
                    Animation slideDownAnim = FloatAnimationUtil.getSlideDownAnim();
                    slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            LogUtils2.verbose(TAG, "exitAnimation onAnimationStart");
                            isExitAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    LogUtils2.debug(TAG, "exitAnimation");
                    keyboardInputHelper.hideInputKeyBoard(editContent);
                    windowView.clearAnimation();
                    windowView.startAnimation(slideDownAnim);

                    // Removal is driven by this delayed task, not by onAnimationEnd. Example:
                    // hide, then show within the duration: showFloatView finishes the exit itself,
                    // clearing pendingExitAnim, so the stale task finds a mismatch and does
                    // nothing.
                    pendingExitAnim = slideDownAnim;
                    TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                        if (pendingExitAnim == slideDownAnim) {
                            onExitAnimationEnd();
                        }
                    }, slideDownAnim.getDuration(), TimeUnit.MILLISECONDS);

                    // The window stops taking focus while it slides out; since params are rebuilt
                    // on the next show, the flag does not persist.
                    setNotFocusable();
                }
            } else {
                keyboardInputHelper.hideInputKeyBoard(editContent);
                removeFloatView();
            }
        } else {
            LogUtils2.debug(TAG, "is already removed");
        }
    }

    /**
     * Hides the content so the next show starts from INVISIBLE and is revealed by its slide-up,
     * then removes the window and clears the exit guard. It is called by the delayed task and by
     * showFloatView when a show interrupts an exit.
     */
    private void onExitAnimationEnd() {
        LogUtils2.verbose(TAG, "exitAnimation onAnimationEnd");
        if (realContentLayout != null) {
            realContentLayout.setVisibility(View.INVISIBLE);
        }
        removeFloatView();
        isExitAnimating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.info(TAG, "attached---");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.info(TAG, "detached---");
    }

    /**
     * Clearing pendingExitAnim first disarms any scheduled exit task, even when the window is
     * already detached. When attached, it notifies the view model, empties the field, hides the
     * strip, detaches synchronously, then resets the keyboard state and drops the IME listener.
     */
    private void removeFloatView() {
        pendingExitAnim = null;
        if (isFloatViewShowing(null)) {
            LogUtils2.verbose(TAG, "really remove window");
            keyboardInputHelper.onWindowViewRemove();
            clearInput();
            // removeViewImmediate detaches at once, so isShowing returns false as soon as this
            // call returns.
            windowManager.removeViewImmediate(this);
            SpeechRecognizerHolder.getInstance().setKeyboardState(1, false);
            removeImeListener();
        }
    }

    /**
     * Does nothing before the first show, or once the window is detached.
     */
    private void setNotFocusable() {
        if (windowLayoutParams == null || windowManager == null) {
            return;
        }
        if (isShowing()) {
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, windowLayoutParams);
        }
    }

    /**
     * 清除输入框内容
     */
    private void clearInput() {
        // Setting null text fires the watcher, which disables the send button.
        editContent.setText(null);
        hideLikeDislikeView(false);
    }

    @Override
    public boolean isFloatViewShowing(HashMap hashMap) {
        return isShowing();
    }

    /**
     * Shown means inflated and attached to a window; it becomes false right after
     * removeViewImmediate.
     */
    @Override
    public boolean isShowing() {
        LogUtils2.debug(TAG, "mInflateView: " + inflatedView + ", attached: " + isAttachedToWindow());
        return inflatedView != null && isAttachedToWindow();
    }

    /**
     * Only the two buttons wired in initView send clicks here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.exit_edit) {
            exitEditMode();
        } else if (id == R.id.send_edit_content) {
            sendEditContent();
        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Switches from typing back to the mini voice card: it clears the field, lowers the
        // keyboard, removes the window without animation, marks the card and float window visible,
        // and reports the switch.
        LogUtils2.info(TAG, "exitEditMode KeyboardModeManager.getInstance().getKeyboardModeKey() = " + SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable());
        ///输入框内容清除、退出虚拟键盘
        editContent.setText(null);
        keyboardInputHelper.hideInputKeyBoard(editContent);
        ///退出键盘
        HashMap hashMap = new HashMap();
        // Passing no animation removes the window at once, before the mini card is made visible.
        hashMap.put("isWithAnim", false);
        hideFloatView(hashMap);
        /// 显示小卡
        FloatWindowManager.getInstance().setMinFloatCardVisible(true);
        SpeechRecognizerHolder.getInstance().setFloatWindowShown(true);
        AgentServiceManager.getInstance().reportKeyboardVoice("18_keyboard_style_icon");
    }

    /**
     * 发送内容
     */
    private void sendEditContent() {
        String content = editContent.getText().toString();
        LogUtils2.debug(TAG, "sendEditContent: " + content);
        // Trimming first means whitespace-only input counts as empty, so nothing is sent and the
        // field keeps its text.
        String data = content.trim();
        //为空不发送
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The trimmed text is captured and the field cleared now; the text is sent 500 ms later.
        editContent.setText(null);
        editContent.postDelayed(() -> sendContent(data), 500);

    }

    /**
     * 发送指令
     */
    private void sendContent(String content) {
        // Reports the send under two event keys, then dispatches the text as a command, then
        // lowers the keyboard.
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        // source records whether keyboard mode was active at the moment of sending.
        if (SpeechRecognizerHolder.getInstance().isInKeyboardMode()) {
            map.put("source", "keyboard_mode");
        } else {
            map.put("source", "normal");
        }
        DataReportUtil.getInstance().scheduleReport("063|000|01|032", map);

        Map<String, String> map1 = new HashMap<>();
        map1.put("source", "13_keyboard");
        map1.put("pro_id", AppIdManager.getInstance().getProId());
        map1.put("app_id", DataReportUtil.DEFAULT_APP_ID);
        DataReportUtil.getInstance().scheduleReport("000|001|49|032", map1);

        // The slot is added just before sendCommand and removed right after it, so it is not left
        // in place for later commands.
        EventDispatcher.getInstance().putNluSlot("text_type", "1");
        AgentSessionInfo.setSessionId(content);
        EventDispatcher.getInstance().sendCommand(content, 35);
        EventDispatcher.getInstance().removeNluSlot("text_type");
        SmartVoiceManager.getInstance().setFromSendButton(true);
        // On API 30+ the IME is animated out through an inset animation controller with a 250 ms
        // duration and imeInterpolator; this view receives the controller callbacks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final WindowInsetsControllerCompat WindowInsetsControllerCompat =
                    ViewCompat.getWindowInsetsController(windowView);
            if (WindowInsetsControllerCompat != null) {
                WindowInsetsControllerCompat.controlWindowInsetsAnimation(WindowInsetsCompat.Type.ime(),
                        250, imeInterpolator, null, this);
            }
        }
        // Runs on every API level; below 30 it is the only step that lowers the keyboard.
        keyboardInputHelper.hideInputKeyBoard(editContent);
        // Cleared again because the field may have gained text during the 500 ms delay.
        editContent.setText(null);
    }

    /**
     * On API 30+ this reads IME visibility from the field's root insets, giving false when insets
     * are unavailable. Older versions judge from position: in portrait, a field at least 500 px
     * above the screen bottom counts as raised. Example: height 2400 and y 1700 leave 700, so
     * true; y 2200 leaves 200, so false. Landscape gives false on that path.
     */
    public boolean isImeUp() {
        boolean visible = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(editContent);
            if (rootWindowInsets != null) {
                visible = rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
            }
        } else {
            if (editContent != null && editContent.getVisibility() == View.VISIBLE) {
                int[] locations = new int[2];
                editContent.getLocationOnScreen(locations);
                int screenHeight = DensityUtils.getRealScreenHeight(context);
                if (ReflectionUnit.getFocusedDisplayId(context) != 0) {
                    screenHeight = 1920;
                }
                LogUtils2.debug(TAG, "y: " + locations[1] + ", screen height: " + screenHeight);
                //输入框距屏幕底部不少于500px时视为键盘已弹起
                if (!SpecialStateBaseUtil.isLandscape() && locations[1] > 0 && (screenHeight - locations[1] >= 500)) {
                    visible = true;
                }
            }
        }
        LogUtils2.debug(TAG, "isImeUp: " + visible);
        return visible;
    }

    /**
     * 文本监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s. Any character enables the button, including
            // whitespace, which sendEditContent rejects after trimming.
            if (editContent.getText() == null || editContent.getText().length() == 0) {
                sendEditView.setEnabled(false);
            } else {
                sendEditView.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Below API 30 this listens for the input-method status broadcast on the application context
     * and reveals hidden content at once. On API 30+ the insets listener on the field reports IME
     * visibility each time insets are dispatched to it.
     */
    private void addImeListener() {
        LogUtils2.debug(TAG, "addImeListener");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            IntentFilter intentFilter = new IntentFilter("android.vivo.inputmethod.status");
            ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), imeStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            if (realContentLayout.getVisibility() != View.VISIBLE) {
                realContentLayout.setVisibility(View.VISIBLE);
                playEnterAnimation();
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(editContent, new androidx.core.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(editContent);
                    boolean visible = false;
                    if (rootWindowInsets != null) {
                        visible = rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
                    }
                    LogUtils2.debug(TAG, "ime visible: " + visible);
                    changeInputEditorVisible(visible);
                    // Insets are returned unchanged, so normal dispatch to the view continues.
                    return insets;
                }
            });
        }
    }

    /**
     * Runs on every hide and again inside removeFloatView, so it can run when nothing is
     * registered. The exception unregisterReceiver throws for an unregistered receiver is caught
     * and ignored.
     */
    private void removeImeListener() {
        LogUtils2.debug(TAG, "removeImeListener");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            try {
                AgentApplication.getContext().unregisterReceiver(imeStatusReceiver);
            } catch (Exception e) {

            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(editContent, null);
        }
    }

    //监听键盘变化
    private BroadcastReceiver imeStatusReceiver = new BroadcastReceiver() {
        // Only a status extra of exactly 1 counts as visible; any other value, or a missing extra
        // (which defaults to 0), counts as hidden.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("android.vivo.inputmethod.status".equals(action)) {
                    int status = intent.getIntExtra("status", 0);
                    boolean visible = false;
                    LogUtils2.debug(TAG, "inputmethod " + status);
                    if (status == 1) {
                        // 键盘显隐切换回调
                        visible = true;
                    }
                    changeInputEditorVisible(visible);
                }
            }

        }
    };

    /**
     * 按键盘已显示处理
     */
    @Override
    public void dismiss() {
        // Takes the same path as an IME-shown event: with showLikeView set the strip is hidden,
        // and content that is still hidden is revealed with the slide-up.
        LogUtils2.info(TAG, "onImeShow-");
        changeInputEditorVisible(true);
    }

    /**
     * When showLikeView is set, the strip is shown while the keyboard is down and hidden while it
     * is up; otherwise the strip is left untouched. The slide-up plays only on a visible event
     * while content is hidden, so repeated events don't replay it.
     */
    private void changeInputEditorVisible(boolean visible) {
        LogUtils2.debug(TAG, "changeInputEditorVisible: " + visible);
        if (showLikeView) {
            if (!visible) {
                showLikeDisLikeView(false);
            } else {
                hideLikeDislikeView(false);
            }
        }

        //防止第一次未显示
        if (realContentLayout.getVisibility() != View.VISIBLE && visible) {
            realContentLayout.setVisibility(View.VISIBLE);
            playEnterAnimation();
        }
    }

    /**
     * Refreshes the strip's state on every call, passing 1 for night and 0 for day along with the
     * question text; card text and action are null when there is no current card. The fade-in
     * needs both a hidden strip and isWithAnim, and every caller here passes false.
     */
    private void showLikeDisLikeView(boolean isWithAnim) {
        LogUtils2.debug(TAG, "showLikeDisLikeView isWithAnim: " + isWithAnim);
        if (FloatWindowManager.getInstance().getNowCardData() != null) {
            likeDislikeView.initViewState(isNight ? 1 : 0,
                    FloatWindowManager.getInstance().getAskTextContent(),
                    FloatWindowManager.getInstance().getNowCardData().getContentText(),
                    FloatWindowManager.getInstance().getNowCardData().getEventAction());
        } else {
            likeDislikeView.initViewState(isNight ? 1 : 0, FloatWindowManager.getInstance().getAskTextContent(), null, null);
        }
        if (likeDislikeView.getVisibility() != View.VISIBLE) {
            likeDislikeView.setVisibility(View.VISIBLE);
            if (isWithAnim) {
                likeDislikeView.clearAnimation();
                likeDislikeView.startAnimation(FloatAnimationUtil.getFadeInAnim());
            }
        }
    }

    /**
     * With animation, visibility becomes GONE only in onAnimationEnd; without it, at once. A strip
     * that is already GONE is left as it is.
     */
    private void hideLikeDislikeView(boolean isWithAnim) {
        LogUtils2.debug(TAG, "hideLikeDislikeView isWithAnim: " + isWithAnim + ", visible: " + likeDislikeView.getVisibility());
        //消失
        if (likeDislikeView != null && likeDislikeView.getVisibility() != View.GONE) {
            if (isWithAnim) {
                Animation likeHideAnim = FloatAnimationUtil.getFadeOutAnim();
                likeHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        LogUtils2.debug(TAG, "likeHideAnim onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        LogUtils2.debug(TAG, "likeHideAnim onAnimationEnd");
                        likeDislikeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                likeDislikeView.clearAnimation();
                likeDislikeView.startAnimation(likeHideAnim);
                LogUtils2.debug(TAG, "hideLikeDislikeView startAnimation");

            } else {
                likeDislikeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both strip commands change showLikeView only while shown, so later IME changes follow the
     * new setting. isImeUp is returned under the same key, and any other command returns an empty
     * Bundle.
     */
    @Override
    public Bundle queryFloatView(String command, HashMap packageMap) {
        LogUtils2.debug(TAG, "command: " + command + ", params: " + packageMap);
        Bundle resultBundle = new Bundle();
        switch (command) {
            case "showLikeDisLikeView":
                if (isShowing()) {
                    showLikeView = true;
                    showLikeDisLikeView(false);
                }
                break;
            case "hideLikeDislikeView":
                if (isShowing()) {
                    showLikeView = false;
                    hideLikeDislikeView(false);
                }
                break;
            case "isImeUp":
                resultBundle.putBoolean("isImeUp", isImeUp());
                break;
            default:
                break;
        }
        return resultBundle;
    }

    /**
     * The controller passed here is neither stored nor driven; all three controller callbacks only
     * log.
     */
    @Override
    public void onReady(WindowInsetsAnimationControllerCompat controller, int types) {
        LogUtils2.debug(TAG, "onReady");
    }

    @Override
    public void onFinished(WindowInsetsAnimationControllerCompat controller) {
        LogUtils2.debug(TAG, "onFinished");
    }

    @Override
    public void onCancelled(WindowInsetsAnimationControllerCompat controller) {
        LogUtils2.debug(TAG, "onCancelled");
    }

    @Override
    public void destroyFloatView() {

    }

    @Override
    public void setFloatViewListener(FloatViewListener listener) {

    }

    /**
     * Reads the secure setting navigation_gesture_on. Only an explicit 0 yields the navigation bar
     * height; 1, any other value, or a missing setting (read as -1) yields 0.
     */
    private int getNowNavigationHeight() {
        int navigationHeight = 0;
        int isGestureOn = Settings.Secure.getInt(context.getContentResolver(),
                "navigation_gesture_on", -1);
        if (isGestureOn == 0) {
            //非全面屏
            navigationHeight = VigourThemeUtil.getNavigationBarHeight(context);
        }
        LogUtils2.debug(TAG, "getNowNavigationHeight: " + navigationHeight);
        return navigationHeight;
    }
}
