/*
 * Draws a full-screen overlay window, flagged to appear over the lock screen, with voice-unlock
 * and go-unlock controls and a transient tip. showCardBackground drives the sequence: inflate if
 * needed, bind views, build window parameters from the status, add the view to the WindowManager
 * with a fade-in, and register the broadcast receiver. removeWinBackground fades the overlay out,
 * after which removeWindow detaches the view and unregisters the receiver. Taps on the background
 * show the tip for two seconds through TipsHandler, and once three tips have been shown, a burst
 * of taps within five seconds tears down the float window and this overlay. tipsShowCount and
 * viewAdded are shared between the listeners and the add and remove paths, which reset them.
 */
package com.vivo.agent.floatwindow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.AppLaunchUtil2;

import java.lang.ref.WeakReference;

public class MinFloatWinLockBackground extends LinearLayout {
    private static final String TAG = "MinFloatWinLockBackground";
    private Context context;
    private RelativeLayout backgroundLayout;
    private TextView voiceUnlockText;
    private TextView goUnlockText;
    private TextView tipsText;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean receiverRegistered = false;
    private TipsHandler tipsHandler;
    /**
     * Status passed to showCardBackground. The values 0, 3 and 100 make the window ignore touches
     * and focus, and -1 means no status has been given yet.
     */
    private int windowStatus = -1;
    /**
     * Set just before addView and cleared on removal or detach, so showWindow will not add the
     * view a second time while the window manager has not yet attached it.
     */
    private boolean viewAdded = false;
    private Object lock = new Object();
    private View inflatedView;
    /**
     * Number of tips shown by background taps since the last reset. Once it reaches 3, taps can
     * exit instead; key events, clicks and removal all set it back to 0.
     */
    private int tipsShowCount = 0;
    /**
     * The last three recorded ACTION_UP times in uptime milliseconds, oldest first. An up is
     * recorded only after a tip has been shown, and the array is replaced with zeros when exit is
     * armed.
     */
    private long[] touchTimestamps = new long[3];
    // 最近三次抬起都在 5 秒内时置为 true，此时再满足提示次数即退出
    boolean exitArmed = false;

    //设置键盘背景或者卡片背景的点击事件
    private View.OnTouchListener backgroundTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    // 记录最近三次抬起的时间
                    if (tipsShowCount != 0) {
                        System.arraycopy(touchTimestamps, 1, touchTimestamps, 0, touchTimestamps.length - 1);
                        touchTimestamps[touchTimestamps.length - 1] = SystemClock.uptimeMillis();
                        // Only the oldest of the three stored times is tested: ups at 11.0, 12.0
                        // and 13.0 s give 11000 >= 8000, which arms exit.
                        if (touchTimestamps[0] >= (SystemClock.uptimeMillis() - 5000)) {
                            // 三次抬起都在 5 秒内，允许退出；重置序列
                            exitArmed = true;
                            touchTimestamps = null;
                            touchTimestamps = new long[3];
                        }
                    }
                    LogUtils2.info(TAG, "mBackgroundTouchListener mCountShowTips = " + tipsShowCount);
                    // With taps at 10, 11, 12 and 13 s, the first three only show tips and raise
                    // the count to 3. The fourth stores {11000, 12000, 13000}, arms exit and lands
                    // in the exit branch. Slower taps keep landing in the last branch until three
                    // stored ups fit within five seconds.
                    if (tipsShowCount < 3) {
                        // 前 3 次仅显示提示，累积计数
                        tipsHandler.removeCallbacksAndMessages(null);
                        tipsHandler.sendEmptyMessage(1);
                        tipsShowCount++;
                    } else if (exitArmed) {
                        // 关浮窗、移除背景、释放资源
                        exitArmed = false;
                        // This is the same teardown as the go-unlock link. removeWinBackground
                        // also resets tipsShowCount to 0, so the next tap starts with tips again.
                        FloatWindowManager.getInstance().removeFloatWindow();
                        removeWinBackground();
                        AudioHelper.resetSpecialState(context);
                        ScreenExcutorManager.getInstance(context).release();
                    } else {
                        // 继续显示提示
                        tipsHandler.removeCallbacksAndMessages(null);
                        tipsHandler.sendEmptyMessage(1);
                    }
                    break;
                }
            }
            // Returning true consumes every touch on the background, not only ACTION_UP.
            return true;
        }
    };
    /**
     * Closes the float window and this overlay, then resets audio state and releases the screen
     * executor, the same steps as the armed-exit path.
     */
    private View.OnClickListener goUnlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //去解锁界面
            FloatWindowManager.getInstance().removeFloatWindow();
            removeWinBackground();
            AudioHelper.resetSpecialState(context);
            ScreenExcutorManager.getInstance(context).release();
            tipsShowCount = 0;
        }
    };
    /**
     * Chooses by the float window manager's speech state: it starts speech when none has started,
     * and otherwise closes the float window and stops speech.
     */
    private View.OnClickListener voiceUnlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FloatWindowManager.getInstance().isSpeechStarted()) {
                FloatWindowManager.getInstance().prepareSpeech();
                AgentServiceManager.getInstance().startSpeech("04_float");
            } else {
                LogUtils2.debug(TAG, "onClick remove window");
                FloatWindowManager.getInstance().removeFloatWindow();
                AgentServiceManager.getInstance().stopSpeech(true);
            }
            tipsShowCount = 0;
        }
    };
    //Home键的监听
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on ACTION_CLOSE_SYSTEM_DIALOGS whose reason extra is homekey or
            // recentapps. The keyguard action that the filter also admits passes through here
            // without effect, as does a missing reason.
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action)) {
                if (reason != null && ("homekey".equals(reason) || "recentapps".equals(reason))) {
                    LogUtils2.verbose(TAG, "home key press");
                    FloatWindowManager.getInstance().onHomeKeyPressed();
                }
            }
        }
    };

    /**
     * The given context goes only to super; inflation, the window manager and the receiver all use
     * DisplayManager.getCarContext(). The handler is created before any view is bound, and binding
     * happens only later, in showCardBackground.
     */
    public MinFloatWinLockBackground(Context context) {
        super(context);
        this.context = DisplayManager.getCarContext();
        tipsHandler = new TipsHandler(MinFloatWinLockBackground.this);
        inflateLayout();
    }

    /**
     * 惰性加载布局
     */
    private void inflateLayout() {
        // Inflates into this layout once, so later calls from showCardBackground do nothing.
        if(inflatedView == null){
            inflatedView = LayoutInflater.from(context).inflate(R.layout.screenlock_mini_layout_background, this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the up event of the back key navigates home. Any key event resets the tip count.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            AppLaunchUtil2.goToHome();
            // Release is posted to the executor's handler 500 ms later instead of being called
            // directly.
            ScreenExcutorManager.getInstance(AgentApplication.getContext()).mHandler.sendEmptyMessageDelayed(ScreenExcutorManager.MSG_RELEASE, 500);
        }
        tipsShowCount = 0;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Must run after inflation. It repeats on every showCardBackground, re-attaching the same
     * listeners and hiding the tip again.
     */
    private void bindViews(Context context) {
        backgroundLayout = findViewById(R.id.float_win_lock_background);
        voiceUnlockText = findViewById(R.id.voice_unlock_mode);
        goUnlockText = findViewById(R.id.go_unlock);
        tipsText = findViewById(R.id.tips_text);
        tipsText.setVisibility(GONE);
        backgroundLayout.setOnTouchListener(backgroundTouchListener);
        voiceUnlockText.setOnClickListener(voiceUnlockListener);
        goUnlockText.setOnClickListener(goUnlockListener);
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSPARENT;

        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Statuses 0, 3 and 100 make the overlay pass touches through and take no focus; any other
        // status, including the initial -1, leaves it touchable.
        if ((windowStatus == 3)
                || (windowStatus == 0)
                || (windowStatus == 100)) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The window type depends only on the SDK level: one value up to Android 10 (Q), another
        // above it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            layoutParams.type = 2014;
        }else {
            layoutParams.type = 2017;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        int statusBarHeight = VigourThemeUtil.getStatusBarHeight(context);
        VigourThemeUtil.getNavigationBarHeight(context);
        int height =DensityUtils.getScreenHeight(context);
        // Height is the screen height plus the status bar height, e.g. 2340 + 80 = 2420.
        layoutParams.height = height + statusBarHeight ;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.setTitle("Jovi_FloatWindow_lbg");
    }

    /**
     * show windowbackground or not
     */
    public void showWindow() {
        LogUtils2.verbose(TAG, "showWindow " + isAttachedToWindow());
        LogUtils2.verbose(TAG, "the window manager is "+windowManager);
        LogUtils2.verbose(TAG, "the addFlag is "+viewAdded);
        // windowManager is null until initLayoutParams runs, so calling this before
        // showCardBackground does nothing. The other two checks prevent a second addView of the
        // same view, which the window manager would throw on.
        if (windowManager != null && !isAttachedToWindow() && !viewAdded) {
            setVisibility(View.VISIBLE);
            viewAdded = true;
            windowManager.addView(this, layoutParams);
            fadeIn();
        }
    }

    /**
     * show window background and set layout param
     *
     * @param status
     */
    public void showCardBackground(int status) {
        LogUtils2.verbose(TAG, "showCardBg");
        LogUtils2.verbose(TAG, "the winbackground status is "+status);
        // The status must be stored before initLayoutParams, which reads it for the touch flags.
        // Views must be bound before showWindow because fadeIn animates backgroundLayout.
        windowStatus = status;
        if(inflatedView == null) {
            inflateLayout();
        }
        bindViews(context);
        initLayoutParams();
        showWindow();
        registerHomeKeyReceiver();
    }

    public void fadeIn() {
        // Animates backgroundLayout rather than this view, from alpha 0 to 1 over 150 ms, so a
        // layout left at 0 by fadeOut is restored on the next show.
        ObjectAnimator oa = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 0f, 1f);
        Interpolator lin = new LinearInterpolator();
        oa.setInterpolator(lin);
        oa.setDuration(150);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundLayout.setVisibility(View.VISIBLE);
            }
        });
        oa.start();
    }

    public void fadeOut() {
        // When the 150 ms fade to alpha 0 ends, removeWindow detaches the window; backgroundLayout
        // keeps alpha 0 until the next fadeIn.
        ObjectAnimator oa = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 1f, 0f);
        Interpolator lin = new LinearInterpolator();
        oa.setInterpolator(lin);
        oa.setDuration(150);
        oa.addListener(new AnimatorListenerAdapter() {
            boolean removed = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!removed) {
                     removeWindow();
                }
            }
        });
        if (!oa.isStarted()) {
            oa.start();
        }
    }

    public void removeWinBackground() {
        LogUtils2.verbose(TAG, "removeWinBackground");
        // Only an attached overlay is faded and then removed. Otherwise nothing is removed here,
        // and only the tip count is reset.
        if (windowManager != null) {
            LogUtils2.verbose(TAG, "it is attch ?"+isAttachedToWindow());
            if (isAttachedToWindow()) {
                fadeOut();
            }
        }
        tipsShowCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.verbose(TAG, "onDetachedFromWindow");
        // Clearing viewAdded here lets showWindow add the view again after any detach, not only
        // one made through removeWindow.
        viewAdded = false;
    }

    public void removeWindow(){
        setVisibility(View.GONE);
        tipsShowCount = 0;
        LogUtils2.verbose(TAG, "really remove");
        // removeViewImmediate detaches synchronously, so the window is gone before the full-card
        // flag is cleared and the receiver is unregistered. The visibility, alpha and count resets
        // run even if the view was never attached.
        if (isAttachedToWindow()) {
            viewAdded = false;
            windowManager.removeViewImmediate(this);
        }
        setAlpha(1);
        FloatWindowManager.getInstance().setShowFullCardFlag(false);
        unregisterHomeKeyReceiver();
    }

    /**
     *
     * @param focusable 窗口是否可获取焦点和触摸
     */
    public void setWindowFocusable(boolean focusable) {
        LogUtils2.verbose(TAG, "win backgroudn setFocusable" +isAttachedToWindow());
        // Does nothing unless the overlay is attached and its parameters exist.
        if(layoutParams != null && windowManager != null && isAttachedToWindow()) {
            LogUtils2.verbose(TAG,"win backgroudn setFocusable "+focusable);
            // true rebuilds the flags from scratch, although statuses 0, 3 and 100 still force
            // pass-through; false adds the pass-through flags on top of the current set.
            if (focusable) {
                layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                if ((windowStatus == 3)
                        || (windowStatus == 0)
                        || (windowStatus == 100)) {
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
            } else {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void registerHomeKeyReceiver() {
        // The flag stops repeated showCardBackground calls from registering the same receiver
        // twice; removeWindow clears it through unregisterHomeKeyReceiver.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); // HOME键监听
            //锁屏变化需要监听
            intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            intentFilter.setPriority(1000);
            ActivityLauncher.registerReceiverWithFlags(context, homeKeyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (receiverRegistered) {
            ActivityLauncher.unregisterReceiverSafely(context, homeKeyReceiver);
            receiverRegistered = false;
        }
    }

    private TextView getTipsTextView() {
        return tipsText;
    }

    /**
     * Holds the overlay only weakly, so pending messages do not keep it alive, and ignores
     * messages once it has been collected.
     */
    private static class TipsHandler extends Handler {

        private WeakReference<MinFloatWinLockBackground> ref;

        private TipsHandler(MinFloatWinLockBackground header) {
            ref = new WeakReference<>(header);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MinFloatWinLockBackground background = ref.get();
            if (background == null) {
                return;
            }
            // Message 1 shows the tip and reschedules message 2 to hide it 2000 ms later, so taps
            // less than two seconds apart keep the tip visible continuously.
            switch (msg.what) {
                case 1: {
                    final TextView textView = background.getTipsTextView();
                    if (textView.getVisibility() == GONE) {
                        textView.setVisibility(VISIBLE);
                    }
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 2000);
                    break;
                }
                case 2: {
                    background.getTipsTextView().setVisibility(GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
