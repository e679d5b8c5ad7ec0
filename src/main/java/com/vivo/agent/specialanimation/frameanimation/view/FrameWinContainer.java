/*
 * Shows a full-screen, non-touchable overlay window that plays a frame animation, and removes it
 * again on request or on system events. showFloatView hands the parameter map to a
 * FrameAnimationDownloader that was built with this container as its ResourceCallback, and
 * onResourceReady is where the window is built, attached to the WindowManager, and the receivers
 * are registered. removeFloatView and removeFrameWindowView tear down in reverse: destroy the
 * FrameView, detach the window, then unregister. windowView, frameView, containerLayout and
 * receiverRegistered are shared across these calls, so a new show first clears any window that is
 * still attached.
 */
package com.vivo.agent.specialanimation.frameanimation.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.commonbusiness.floatview.view.FloatViewContainer;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.specialanimation.SpecialAnimationReporter;
import com.vivo.agent.specialanimation.frameanimation.callback.ResourceCallback;
import com.vivo.agent.specialanimation.frameanimation.viewmodel.FrameAnimationDownloader;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;

public class FrameWinContainer extends FloatViewContainer implements FloatViewCallback, ResourceCallback {
    //窗口管理类
    private WindowManager windowManager;
    //窗口参数
    private WindowManager.LayoutParams windowParams;
    //浮窗根View
    private FrameWindowView windowView;
    //帧动画最外层容器
    private RelativeLayout containerLayout;
    //帧动画内容View
    private FrameView frameView;

    /**
     * Display context taken in the constructor; it supplies the WindowManager, the screen sizes
     * and the receiver registration.
     */
    private Context context;

    //注册广播接收器标志
    private boolean receiverRegistered = false;

    // 帧动画资源
    private FrameAnimationDownloader frameAnimationController;

    //系统键监听类
    private InputEventDispatcher inputHookManager;

    /**
     * 处理KeyEvent事件回调
     */
    private static boolean handleKeyEvent(InputEvent event) {
        // Returns false on every path, so the event is passed on; the back key additionally asks
        // FloatViewManager to remove float view 3.
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            LogUtils2.i("FrameWinContainer", "mInputHookListener key.getKeyCode() = " + key.getKeyCode());
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //返回键收起动画
                FloatViewManager.getInstance().removeFloatView(3, null);
                return false;
            }
        }
        return false;
    }

    //系统键广播接收器
    private BroadcastReceiver systemKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reason extra is read before the action is checked; a null reason on the
            // close-dialogs action is ignored.
            String reason = intent.getStringExtra("reason");
            LogUtils2.i("FrameWinContainer", "mSystemKeyRecivier reason = " + reason);
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, intent.getAction())) {
                if (reason != null) {
                    if ("homekey".equals(reason)
                            || "recentapps".equals(reason)) {
                        //按下Home键，退出动画；按下最近键，退出动画
                        LogUtils2.i("FrameWinContainer", "home key press");
                        FloatViewManager.getInstance().removeFloatView(3, null);
                    }
                }
            } else if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(intent.getAction())) {
                if(SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                    //收起动画
                    FloatViewManager.getInstance().removeFloatView(3, null);
                }
            }
        }
    };

    //系统键监听回调
    private InputEventDispatcher.InputEventListener inputHookListener = event -> handleKeyEvent(event);

    public FrameWinContainer() {
        super();
        context = DisplayManager.getDisplayContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        frameAnimationController = new FrameAnimationDownloader(this);
    }

    /**
     * 显示帧动画内容
     */
    private void showFrameView(String resourcePath) {
        // frameView is built only while it is null, so on reuse resourcePath is ignored and the
        // existing view just restarts; destroyFrameView nulls it so the next show builds a view
        // for the new path.
        if (frameView == null) {
            frameView = new FrameView(resourcePath, windowView);
            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameView.setLayoutParams(frame);
            containerLayout.addView(frameView);
        }
        frameView.startAnimation();
    }

    /**
     * 销毁动画View
     */
    private void destroyFrameView() {
        LogUtils2.i("FrameWinContainer", "destroyFrameView");
        if (frameView != null) {
            // The view is removed from the layout before destroy, and the field is nulled so
            // showFrameView creates a fresh view next time.
            containerLayout.removeView(frameView);
            frameView.destroy();
            frameView = null;
        }
    }

    /**
     * 初始化窗口参数
     */
    private void initLayoutParams() {
        windowParams = new WindowManager.LayoutParams();

        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // The window type value is picked by SDK level, using the numbers as given for Q and
        // earlier versus later releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            windowParams.type = 2014;
        } else {
            windowParams.type = 2017;
        }
        windowParams.gravity = Gravity.CENTER_VERTICAL;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        int statusBarHeight = VigourThemeUtil.getStatusBarHeight(context);
        int navBarHeight = VigourThemeUtil.getNavigationBarHeight(context);
        // The height covers the screen plus both bars, and y shifts the window up by the status
        // bar; e.g. screen 2000, status 80, nav 100 gives height 2180 and y = -80.
        int realHeight = DensityUtils.getScreenHeight(context) + statusBarHeight + navBarHeight;
        windowParams.height = realHeight;
        windowParams.x = 0;
        windowParams.y = -1 * statusBarHeight;
    }

    /**
     * 显示总的窗口view
     */
    @Override
    public void onResourceReady(String asr, String resourcePath, String type) {
        LogUtils2.i("FrameWinContainer", "showFrameWindowView");
        //没有在主页面和聊天界面的ASR的动画都终止播放
        if (!FloatWindowManager.getInstance().isFloatWindowShowing() && !(AgentApplication.getCurrentActivity() instanceof FullScreenInteractionActivity) &&
                !ChatViewStatusManager.getInstance().isChatViewShowing()) {
            SpecialAnimationReporter.INSTANCE.reportFrameStep4(asr, type);
            return;
        }
        // An already attached window is torn down first; this also destroys frameView and
        // unregisters receivers, so the new resource path is what gets played.
        if (windowView != null && windowView.isAttachedToWindow()) {
            removeFrameWindowView();
        }
        // 隐藏正在聆听动画
        SpeechManager.getInstance().hideListeningAnimation();
        SpecialAnimationReporter.INSTANCE.reportFrameStep2(asr, type);
        // prepareFrameWindow guarantees windowView is non-null before isAttachedToWindow is called
        // below.
        prepareFrameWindow(resourcePath);
        final boolean isAttached = windowView.isAttachedToWindow();
        LogUtils2.i("FrameWinContainer", "showFrameWindowView isAttached = " + isAttached);
        // The view is added only when it is not yet attached, and only then is float view 2
        // removed.
        if (windowManager != null && !isAttached) {
            windowView.setVisibility(View.VISIBLE);
            windowManager.addView(windowView, windowParams);
            FloatViewManager.getInstance().removeFloatView(2, null);
        }
        // Runs even when addView was skipped; the receiverRegistered flag keeps this from
        // registering twice.
        registerReceivers();
    }

    /**
     * 隐藏总的窗口view
     */
    private void removeFrameWindowView() {
        LogUtils2.i("FrameWinContainer", "removeFrameWindowView");
        destroyFrameView();
        if (null != windowView) {
            windowView.setVisibility(View.GONE);
            LogUtils2.i("FrameWinContainer", "removeFrameWindowView isAttachedToWindow() = " +
                    windowView.isAttachedToWindow());
            if (windowView.isAttachedToWindow()) {
                // Removal is limited to attached views, since WindowManager throws for a view it
                // does not hold; alpha is reset afterwards so the next show starts opaque.
                windowManager.removeViewImmediate(windowView);
            }
            windowView.setAlpha(1);
        }
        unregisterReceivers();
    }

    /**
     * 准备图形浮窗
     */
    private void prepareFrameWindow(String resourcePath) {
        // windowView is reused across shows, while containerLayout is looked up again each time.
        if (windowView == null) {
            windowView = new FrameWindowView();
        }
        containerLayout = windowView.findViewById(R.id.frame_animation_layout);
        showFrameView(resourcePath);
        // Parameters are rebuilt on every show, so bar and screen sizes are read fresh.
        initLayoutParams();
    }

    /**
     * 注册广播接收器、键盘监听类
     */
    private void registerReceivers() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            filter.setPriority(1000);
            // Priority 1000 and flag value 2 are passed through as given to ActivityLauncher.
            ActivityLauncher.registerReceiverWithFlags(context, systemKeyReceiver, filter, 2);
            //注册键盘监听
            if (inputHookManager == null) {
                inputHookManager = new InputEventDispatcher();
                inputHookManager.addInputEventListener(inputHookListener);
            }
            receiverRegistered = true;
        }
    }

    /**
     * 注销广播接收器、键盘监听类
     */
    private void unregisterReceivers() {
        if (receiverRegistered) {
            ActivityLauncher.unregisterReceiverSafely(context, systemKeyReceiver);
            if (inputHookManager != null) {
                inputHookManager.release();
                inputHookManager = null;
            }
            receiverRegistered = false;
        }
    }

    /**
     * 添加浮窗，显示浮窗
     * @param hashMap 参数对象
     */
    @Override
    public void showFloatView(HashMap hashMap) {
        LogUtils2.i("FrameWinContainer", "showFloatView");
        // Only starts the resource load; the window appears later, when onResourceReady runs.
        frameAnimationController.downloadFrameResource(hashMap);
    }

    /**
     * 移除浮窗，隐藏浮窗
     *
     * @param hashMap 参数对象
     */
    @Override
    public void removeFloatView(HashMap hashMap) {
        // The map is ignored; removal always tears down the whole window.
        removeFrameWindowView();
    }

    @Override
    public void reset() {

    }

    /**
     * 提供浮窗显示状态给外部
     */
    @Override
    public boolean isFloatViewShowing(HashMap hashMap) {
        LogUtils2.d("FrameWinContainer", "mFrameWindowView : " + windowView);
        // Showing means the root view exists and is attached to a window.
        return windowView != null && windowView.isAttachedToWindow();
    }

    @Override
    public void setFloatViewListener(FloatViewListener floatViewListener) {
    }

    @Override
    public Bundle getFloatViewData(String s, HashMap hashMap) {
        return null;
    }
}
