/*
 * Drives the floating voice button's visuals from the record state. A surface view plays the idle
 * and processing animations, and lazily inflated views show recording (a recognition view),
 * dictation (a swinging pen) and a bonus. The view registers itself with RecordStateManager as a
 * record, mode or dictation listener and answers each state callback by cancelling, building and
 * chaining view animations; the end of each disappear animation hides the old view. While show and
 * bonus animations run it sets RecordStatusManager's forbidden flag, and onTouchDown checks that
 * flag, so presses are ignored mid-transition. Touches and accessibility clicks go through
 * onTouchDown, which starts, stops or cancels recording and uses the time since the last release
 * to filter quick repeat presses.
 */
package com.vivo.agent.floatwindow.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.handler.AsyncHandler;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CircleLightUtil;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.notalkguide.NoTalkGuideManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.SecondPageRenderFinshEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.JoviBonusView;
import com.vivo.agent.floatwindow.view.recognizevoiceview.RecognizeVoiceView;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.i.listeners.DictationModeListener;
import com.vivo.agent.i.listeners.NormalModeListener;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.surface.RecordSurfaceView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class JoviRecordView extends RelativeLayout implements RecordNormalStateListener, DictationModeListener, NormalModeListener {
    /**
     * Log tag used by this view; setTAG replaces it here and on the surface view.
     */
    private String logTag = "JoviRecordView";
    /**
     * When true, the next enterIdleState call schedules a switch to the bonus state one second
     * later and clears this flag, so one request yields at most one bonus.
     */
    private boolean waitingBonus = false;
    /**
     * Wall-clock time in ms of the last release. It is 0 until the first release, so the first
     * press always passes the quick-tap check because its delta is the whole current time.
     */
    private long lastTouchTime; // 上次抬起的时间
    /**
     * Wall-clock time of the current press. onTouchDown sets it and every release clears it to 0;
     * the release path only treats a press as long while this is above zero.
     */
    private long touchDownTime; // 按下的时间
    /**
     * A press must come more than this many ms after the last release to pass the quick-tap check.
     * For example, a release at 1000 and a press at 1300 give 300, which fails.
     */
    private final int quickTapThresholdMs = 400; // 400毫秒内重复点击
    private RecordSurfaceView recordSurfaceView;
    private RecognizeVoiceView recognizeVoiceView;
    /**
     * Set through setFrom. It picks the recognition animation variant, the wakeup type sent with
     * startRecording, which clicks are reported, and whether the hot-start path on attach can
     * apply (only value 1). The default 0 matches none of the named values.
     */
    private int source = 0;  // 触发来源：1、4、5 为浮窗，2、3 为客户端
    public final int sourceFloatPrimary = 1;  // 浮窗
    public final int sourceClientPrimary = 2;  // 客户端
    public final int sourceClientSecondary = 3;  // 客户端
    public final int sourceFloatSecondary = 4;  // 浮窗
    public final int sourceFloatTertiary = 5;  // 浮窗
    /**
     * Gate for the hot-start path in onAttachedToWindow. The constructor clears it, and only
     * setCanPreShowRecord sets it.
     */
    private boolean canPreShowRecord = false;
    /**
     * Absolute pivot in pixels for the processing scale animations. It is set to half the
     * processing size at the end of each onAttachedToWindow and is 0 before the first attach.
     */
    private int pivotX;
    private int pivotY;
    private Interpolator linearInterpolator;
    private Interpolator pathInterpolator;
    /**
     * These four animation fields are shared. Show methods overwrite growScale and fadeInAlpha,
     * disappear methods overwrite shrinkScale and fadeOutAlpha, and resetAnimations cancels
     * whichever of them has started.
     */
    private ScaleAnimation growScale;
    private AlphaAnimation fadeInAlpha;
    private ScaleAnimation shrinkScale;
    private AlphaAnimation fadeOutAlpha;
    /**
     * Content description restored whenever the view returns to idle. It is replaced by null while
     * recording or processing.
     */
    private final String recordViewDesc;
    /**
     * Label given to the replaced accessibility click action.
     */
    private final String recordViewIdleDesc;

    // 听写
    private ValueAnimator dictationAnimator;
    /**
     * Dictation views are inflated on the first entry to dictation mode; dictationPen is the view
     * the dictation animator rotates.
     */
    private View dictationView;
    private ImageView dictationPen;

    /**
     * Container inflated once from dictationBonusStub. It holds both the dictation stub and the
     * bonus stub.
     */
    private View dictationBonusView;
    private ViewStub dictationStub;
    /**
     * Stub for otherRecordView, the shared layout holding the recognition view and the
     * dictation/bonus container. Whichever ensure method runs first inflates it, and only once.
     */
    private ViewStub otherRecordViewStub;
    private ViewStub dictationBonusStub;
    private ViewStub bonusStub;
    private JoviBonusView bonusView;
    private View otherRecordView;

    /**
     * Needs onFinishInflate to have run first, because the surface view is looked up there.
     */
    public void setTAG(String logTag) {
        this.logTag = logTag;
        recordSurfaceView.setTAG(logTag);
    }

    /**
     * Both shorter constructors chain to the three-argument one.
     */
    public JoviRecordView(Context context) {
        this(context, null);
    }

    public JoviRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads both accessibility strings once. canPreShowRecord starts false, so hot start needs an
     * explicit setCanPreShowRecord(true).
     */
    public JoviRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCanPreShowRecord(false);
        recordViewDesc = getResources().getString(R.string.talkback_record_view);
        recordViewIdleDesc = getResources().getString(R.string.talkback_record_view_idle);
    }

    /**
     * Looks up the stub and the surface view and starts the idle animation; the recognition,
     * dictation and bonus views stay uninflated until first needed. The path interpolator is a
     * cubic curve that rises fast and eases into its end, and the grow animations use it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils2.info(logTag, "onFinishInflate start");

        // 初始化视图组件
        otherRecordViewStub = findViewById(R.id.other_record_view_group);
        recordSurfaceView = findViewById(R.id.record_surface);
        recordSurfaceView.setTAG(logTag);
        recordSurfaceView.startIdleAnimation();

        // 初始化动画插值器
        linearInterpolator = new LinearInterpolator();
        pathInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);

        // 配置无障碍访问
        setupAccessibility();

        LogUtils2.info(logTag, "onFinishInflate end");
    }

    /**
     * Size and position calls are dropped if inflation has not happened yet.
     */
    public void setSurfaceSize(int width, int height) {
        if (recordSurfaceView != null) {
            recordSurfaceView.setSurfaceSize(width, height);
        }
    }

    public void setSurfacePosition(int x, int y) {
        if (recordSurfaceView != null) {
            recordSurfaceView.setSurfacePosition(x, y);
        }
    }

    /**
     * Drops any pending message 1 queued by the idle transitions. It then turns off the circle
     * light on a background task, so the caller does not wait for it.
     */
    public void onDestroy() {
        LogUtils2.debug(logTag, "onDestroy");
        AsyncHandler.getHandler().removeMessages(1);
        // 在后台关闭光圈效果
        TaskExecutor.getInstance().postNormal(JoviRecordView::clearRecordingState);
    }

    /**
     * 关闭光圈效果
     */
    private static void clearRecordingState() {
        // Runs on a background task posted from onDestroy.
        CircleLightUtil.Companion.getInstance().stopCircleLight(0);
    }

    /**
     * 普通模式转听写模式
     */
    @Override
    public void onNormalToDictation() {
        // Swaps listeners first, so that in dictation mode this view gets dictation callbacks
        // instead of record callbacks; the mode listener stays registered so the way back still
        // arrives. Started animations are cancelled before the normal-mode views are torn down,
        // and the dictation views are shown last.
        LogUtils2.verbose(logTag, "normal2Dictation");

        // 移除普通模式的录制监听器
        RecordStateManager.getInstance().removeRecordListener(this);
        // 注册听写模式监听器
        RecordStateManager.getInstance().addDictationListener(this);

        // 重置动画
        resetAnimations();

        // 退出普通模式
        exitNormalMode();

        // 进入听写模式
        enterDictationMode();
    }

    /**
     * 听写模式转普通模式
     */
    @Override
    public void onDictationToNormal() {
        // Mirror of onNormalToDictation: listener swap, then the dictation views are hidden and
        // idle is restored. onDetachedFromWindow also calls this, and releaseResources then
        // removes the record listener added back here.
        LogUtils2.verbose(logTag, "dictation2Normal");
        // 移除听写模式的监听器
        RecordStateManager.getInstance().removeDictationListener(this);
        // 重新注册普通模式监听器
        RecordStateManager.getInstance().addRecordListener(this);
        exitDictationMode();
        enterNormalMode();
    }


    /**
     * 从空闲到录制
     */
    @Override
    public void onIdleToRecording() {
        // Cancels pending message 1 without queueing a new one, unlike the transitions back to
        // idle. The circle light starts in the background. The idle surface shrinks out (its end
        // calls exitIdleState) while the recognition view grows in, and the content description is
        // cleared while recording.
        LogUtils2.verbose(logTag, "idle2Recording");
        AsyncHandler.getHandler().removeMessages(1);
        // 在后台开启光圈效果
        TaskExecutor.getInstance().postNormal(this::startRecordService);

        // 隐藏当前状态并显示识音视图动画
        hideSurface();
        disappearIdleAnimation();
        showRecordAnimation();
        setContentDescription(null);
    }

    /**
     * 开启光圈效果
     */
    private void startRecordService() {
        // Runs on the background task posted from onIdleToRecording.
        CircleLightUtil.Companion.getInstance().startCircleLight(this.getContext());
    }

    /**
     * 从空闲直接到录制，不播放识音动画
     */
    @Override
    public void onIdleToRecordingDirectly() {
        // Handles the light and the description like onIdleToRecording, but without shrink or
        // grow. Started animations are cancelled, the idle surface is stopped and hidden at once,
        // and the recognition view appears at full scale.
        LogUtils2.debug(logTag, "idle2RecordingDirectly");
        AsyncHandler.getHandler().removeMessages(1);
        TaskExecutor.getInstance().postNormal(this::startRecordServiceDirectly);
        resetAnimations();
        exitIdleState();
        showRecognizeVoiceView();
        setContentDescription(null);
    }

    /**
     * Same body as startRecordService; the direct transition uses it.
     */
    private void startRecordServiceDirectly() {
        CircleLightUtil.Companion.getInstance().startCircleLight(this.getContext());
    }

    /**
     * 进入奖励状态
     */
    @Override
    public void onEnterBonus() {
        // Stops the idle surface before the bonus view and its animation take over.
        // playBonusAnimation later returns the view to idle on end or cancel.
        exitIdleState();
        enterBonusState();
        setContentDescription(null);
    }

    /**
     * 从录制到处理
     */
    @Override
    public void onRecordingToProcessing() {
        // Posts the render-finish event before any view work. The background task switches the
        // light to its warning effect. The recognition view shrinks out while the processing
        // surface grows in around the stored pivot.
        EventBus.getDefault().post(new SecondPageRenderFinshEvent("recording2Processing"));
        LogUtils2.info(logTag, "recording2Processing");
        AsyncHandler.getHandler().removeMessages(1);
        // 在后台开启光圈警示效果
        TaskExecutor.getInstance().postNormal(this::stopRecordService);
        disappearRecordAnimation();
        showProcessAnimation();
        setContentDescription(null);
    }

    /**
     * 开启光圈警示效果
     */
    private void stopRecordService() {
        // Switches the circle light to its warning effect, despite the method's name. Runs in the
        // background from onRecordingToProcessing.
        CircleLightUtil.Companion.getInstance().startCircleLightWarning(this.getContext());
    }

    /**
     * 从录制到空闲
     */
    @Override
    public void onRecordingToIdle() {
        // Removes any pending message 1 and queues a fresh one 500 ms later, so a burst of
        // transitions leaves only one pending. The recognition view shrinks out while the idle
        // surface grows in, and the description and click action are restored.
        EventBus.getDefault().post(new SecondPageRenderFinshEvent("recording2Idle"));
        LogUtils2.info(logTag, "recording2Idle");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        disappearRecordAnimation();
        showIdleAnimation();
        setupAccessibility();
    }

    /**
     * 从录制直接到空闲（无动画）
     */
    @Override
    public void onRecordingToIdleDirectly() {
        // Direct variant. It clears the forbidden flag here as well as in resetAnimations, hides
        // the recognition view without animating and restarts the idle surface at once.
        LogUtils2.debug(logTag, "recording2IdleDirectly");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        RecordStatusManager.getInstance().setForbidden(false);
        resetAnimations();
        hideRecognizeVoiceView();
        enterIdleState(0);
        setupAccessibility();
    }

    /**
     * 从处理返回录制
     */
    @Override
    public void onProcessingToRecording() {
        // Runs both the process and the idle disappear animations on the same surface view, then
        // grows the recognition view in. Both disappear calls write the shared shrink and fade-out
        // fields, so the second call replaces the first pair.
        LogUtils2.debug(logTag, "processing2Recording");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        disappearProcessAnimation();
        disappearIdleAnimation();
        showRecordAnimation();
        setContentDescription(null);
    }

    /**
     * 从处理到空闲
     */
    @Override
    public void onProcessingToIdle() {
        // Like onRecordingToIdle, but shrinks out the processing surface. showIdleAnimation then
        // plays its grow on that same surface view, and the idle animation restarts when the grow
        // begins.
        LogUtils2.info(logTag, "processing2Idle");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        disappearProcessAnimation();
        showIdleAnimation();
        setupAccessibility();
    }

    /**
     * 从处理直接到空闲（无动画）
     */
    @Override
    public void onProcessingToIdleDirectly() {
        // Direct variant of onProcessingToIdle: no animation, the forbidden flag is cleared, the
        // surface is paused and hidden, and idle restarts at once.
        LogUtils2.debug(logTag, "processing2IdleDirectly");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        RecordStatusManager.getInstance().setForbidden(false);
        resetAnimations();
        hideSurface();
        enterIdleState(0);
        setupAccessibility();
    }

    /**
     * 置为空闲并隐藏识音视图
     */
    @Override
    public void onResetFromRecording() {
        // Pushes the idle state first, then tears down the recognition view and restores idle
        // without animating.
        RecordStateManager.getInstance().updateRecordState("state_idle");
        hideRecognizeVoiceView();
        enterIdleState(0);
        setupAccessibility();
    }

    /**
     * 置为空闲并隐藏表面视图
     */
    @Override
    public void onResetFromProcessing() {
        // Same as onResetFromRecording, but hides the processing surface instead of the
        // recognition view.
        RecordStateManager.getInstance().updateRecordState("state_idle");
        hideSurface();
        enterIdleState(0);
        setupAccessibility();
    }

    /**
     * Stops the pen swing when dictation processing ends. The animator is kept, so
     * onDictationIdleToProcessing can restart it.
     */
    @Override
    public void onDictationProcessingToIdle() {
        LogUtils2.verbose(logTag, "dictationProcessing2Idle");
        if (dictationAnimator != null && dictationAnimator.isRunning()) {
            dictationAnimator.cancel();
        }
    }

    /**
     * 重新开始听写笔动画
     */
    @Override
    public void onDictationIdleToProcessing() {
        // Cancelling first makes the following start begin again from progress 0, even if the
        // swing was already running. If the animator was never created, neither step runs.
        LogUtils2.verbose(logTag, "dictationIdle2Processing");

        if (dictationAnimator != null && dictationAnimator.isRunning()) {
            dictationAnimator.cancel();
        }

        if (dictationAnimator != null && !dictationAnimator.isRunning()) {
            dictationAnimator.start();
        }
    }

    /**
     * Inflates the dictation stub only once. Later calls return straight away because
     * dictationView is set.
     */
    private void ensureDictationView() {
        if (dictationView == null) {
            ensureDictationViews();
            dictationView = dictationStub.inflate();
            dictationPen = dictationView.findViewById(R.id.dictation_pen);
        }
    }

    /**
     * Keeps the surface view in step with this view. VISIBLE registers the mode and record
     * listeners; any other value unregisters them and forces the idle layout. The value is passed
     * on, so GONE leaves the idle surface hidden, while INVISIBLE still sets the surface itself
     * visible because enterIdleState only skips GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        LogUtils2.debug(logTag, "setVisibility: " + visibility);
        super.setVisibility(visibility);

        setRecordSurfaceViewVisibility(visibility);

        if (visibility == View.VISIBLE) {
            registerStateListeners();
        } else {
            unregisterStateListeners();
            resetAndEnterIdle(visibility);
            RecordStatusManager.getInstance().setForbidden(false);
        }
    }

    /**
     * 初始化无障碍相关配置
     * 设置内容描述和点击动作
     */
    private void setupAccessibility() {
        // 设置主描述文本
        setContentDescription(recordViewDesc);

        // 配置点击动作的无障碍支持
        ViewCompat.replaceAccessibilityAction(
                this,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                recordViewIdleDesc,
                (view, arguments) -> onAccessibilityClick(view, arguments)
        );
    }

    /**
     * 处理无障碍点击事件
     *
     * @param view 触发事件的View
     * @param arguments 命令参数
     * @return 是否处理了点击事件
     */
    private boolean onAccessibilityClick(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // Treats an accessibility click as a quick tap. The press logic runs, listening starts as
        // on a short release, and touchDownTime is reset to 0, so no long-press handling can
        // follow.
        onTouchDown();
        SmartVoiceManager.getInstance().startListening();
        touchDownTime = 0;
        lastTouchTime = System.currentTimeMillis();
        return true;
    }

    /**
     * On Android Q and later, the surface view's visibility changes only when it has no
     * SurfaceControl or a valid one; a released surface is left as it is. Before Q it is set
     * directly. Any exception is logged and swallowed.
     */
    private void setRecordSurfaceViewVisibility(int visibility){
        // Q 及以上仅在 SurfaceControl 为空或有效时修改可见性
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (recordSurfaceView != null) {
                    if (recordSurfaceView.getSurfaceControl() != null) {
                        if (recordSurfaceView.getSurfaceControl().isValid()) {
                            recordSurfaceView.setVisibility(visibility);
                        }
                    } else {
                        recordSurfaceView.setVisibility(visibility);
                    }
                }
            } else {
                recordSurfaceView.setVisibility(visibility);
            }
        } catch (Exception e){
            LogUtils2.error(logTag, "mRecordSurfaceView.getSurfaceControl()," +
                    "mNativeObject is null. Have you called release() already");
        }
    }

    /**
     * 进入听写模式背景和动画
     */
    private void enterDictationMode() {
        // Builds a new animator on each entry to dictation mode and replaces the field.
        LogUtils2.debug(logTag, "enterDictationMode");
        ensureDictationView();
        // 修改组件可见性
        dictationView.setVisibility(View.VISIBLE);

        // 听写笔摆动动画
        dictationAnimator = ValueAnimator.ofFloat(0.0f, 2.0933335f);
        // Values run from 0 to about 2.093 over 698 ms and repeat forever. Multiplied by 3 they
        // reach about 6.28, so each cycle is one full sine period.
        dictationAnimator.setDuration(698L);
        dictationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dictationAnimator.setInterpolator(new LinearInterpolator());
        dictationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float progress = (float) animator.getAnimatedValue();
                // The angle is (1 - sin(3p)) * -10. At p = 0 it is -10 degrees, at sin = 1 it is 0
                // and at sin = -1 it is -20, so the pen swings between 0 and -20 degrees.
                float rotatedAngleValue = (float) ((1 - Math.sin(progress * 3.0f)) * -10.0);
                dictationPen.setRotation(rotatedAngleValue);
            }
        });
        // The swing starts right away only when dictation mode is entered while recording or
        // processing; otherwise it waits for onDictationIdleToProcessing.
        if ("state_recording".equals(RecordStateManager.getInstance().getRecordState())
                || "state_processing".equals(RecordStateManager.getInstance().getRecordState())){
            onDictationIdleToProcessing();
        }
    }

    /**
     * 退出听写模式，清理资源
     */
    private void exitDictationMode() {
        // Hides the inflated views rather than removing them, so re-entering dictation reuses
        // them.
        LogUtils2.debug(logTag, "exitDictationMode");
        // 隐藏听写视图
        if (dictationView != null) {
            dictationView.setVisibility(View.GONE);
            dictationView.clearAnimation();
        }

        // 重置状态
        if (dictationAnimator != null && dictationAnimator.isRunning()) {
            // Only a running animator is cancelled and cleared. One that is not running stays in
            // the field until enterDictationMode replaces it.
            dictationAnimator.cancel();
            dictationAnimator = null;
        }
    }

    /**
     * 进入普通模式，恢复初始状态
     */
    private void enterNormalMode() {
        // Passing 0 (VISIBLE) makes enterIdleState show the surface if the view is attached.
        LogUtils2.debug(logTag, "enterNormalMode");
        // 进入空闲状态
        enterIdleState(0);
    }

    /**
     * 退出普通模式
     */
    private void exitNormalMode() {
        // Tears down the normal-mode views: the idle surface, the recognition view, the surface
        // again through hideSurface, and the bonus view. resetBonusView inflates the bonus view if
        // it does not exist yet.
        LogUtils2.debug(logTag, "exitNormalMode");
        // 结束空闲状态
        exitIdleState();
        // 隐藏识音视图
        hideRecognizeVoiceView();
        // 隐藏录制表面
        hideSurface();
        // 重置奖励视图
        resetBonusView();
    }

    /**
     * 进入奖励状态
     */
    private void enterBonusState() {
        // getBonusView inflates the bonus layout on first use, so the views and score are ready
        // before the surface shrinks out.
        LogUtils2.debug(logTag, "enterBonusState");
        getBonusView().initViews();
        getBonusView().updateBonusScore();
        // 开始动画序列
        startBonusSequence();
    }

    /**
     * 开始奖励动画序列
     */
    private void startBonusSequence() {
        // 播放自定义动画
        playBonusAnimation();
        // 启动奖励视图动画
        getBonusView().startBonusViewAnimation();
    }

    /**
     * 获取奖励视图
     */
    private JoviBonusView getBonusView() {
        // Inflates the bonus stub once and caches the found view. The public score and source
        // methods below go through here, so calling them also inflates it.
        if (bonusView == null) {
            ensureBonusView();
            View bonusViewLayout = bonusStub.inflate();
            bonusView = bonusViewLayout.findViewById(R.id.jovi_recordview_bonus);
        }
        return bonusView;
    }

    /**
     * 设置奖励来源
     */
    public void setBonusFrom(String from) {
        getBonusView().setBonusFrom(from);
    }

    public int getScore() {
        return getBonusView().getScore();
    }

    public void setScore(int score) {
        getBonusView().setScore(score);
    }

    /**
     * Only stores the flag; enterIdleState acts on it.
     */
    public void setWaitBonus(boolean waitingBonus) {
        this.waitingBonus = waitingBonus;
    }

    /**
     * Shrinks the surface to half size and fades it out over 100 ms, keeps it hidden, then from
     * 1300 ms scales it back over 300 ms and fades it in over 200 ms. The set ends at 1600 ms. All
     * six animators play together, and their start delays decide the timing.
     */
    private void playBonusAnimation() {
        float fromXScale = 1.0f;
        float toXScale = 0.5f;
        float fromYScale = 1.0f;
        float toYScale = 0.5f;
        float alphaFrom = 1.0f;
        float alphaTo = 0.0f;

        Interpolator linearInterpolator = new LinearInterpolator();
        // Animates the surface view's own scale and alpha properties, unlike the view Animation
        // classes used elsewhere.
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(recordSurfaceView, "scaleX", fromXScale, toXScale);
        scaleXOut.setInterpolator(linearInterpolator);
        scaleXOut.setDuration(100L);

        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(recordSurfaceView, "scaleY", fromYScale, toYScale);
        scaleYOut.setInterpolator(linearInterpolator);
        scaleYOut.setDuration(100L);

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(recordSurfaceView, "alpha", alphaFrom, alphaTo);
        alphaOut.setInterpolator(linearInterpolator);
        alphaOut.setDuration(100L);

        // Fast-rising curve used only for the scale-in.
        PathInterpolator appearInterpolator =
                new PathInterpolator(0.167f, 0.98f, 0.2f, 1f);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(recordSurfaceView,
                "scaleX", toXScale, fromXScale);
        scaleXIn.setInterpolator(appearInterpolator);
        scaleXIn.setDuration(300L);
        scaleXIn.setStartDelay(1300);

        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(recordSurfaceView,
                "scaleY", toYScale, fromYScale);
        scaleYIn.setInterpolator(appearInterpolator);
        scaleYIn.setDuration(300L);
        scaleYIn.setStartDelay(1300);

        // Uses fromXScale, which is 1.0, as the target alpha, so the surface returns to fully
        // opaque.
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(recordSurfaceView,
                "alpha", alphaTo, fromXScale);
        alphaIn.setInterpolator(linearInterpolator);
        alphaIn.setDuration(200L);
        alphaIn.setStartDelay(1300);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXOut)
                .with(scaleYOut)
                .with(alphaOut)
                .with(scaleXIn)
                .with(scaleYIn)
                .with(alphaIn);

        // Touches are blocked for the whole 1600 ms. End and cancel do the same clean-up, so an
        // interrupted bonus still returns to idle and clears the forbidden flag.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.debug(logTag, "setIsForbidden 444");
                RecordStatusManager.getInstance().setForbidden(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // resetBonusView moves only a bonus state to idle; the explicit update after it
                // sets idle whatever the state is.
                resetBonusView();
                enterIdleState(0);
                RecordStateManager.getInstance().updateRecordState("state_idle");
                LogUtils2.debug(logTag, "resetForbidden 444");
                RecordStatusManager.getInstance().setForbidden(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetBonusView();
                enterIdleState(0);
                RecordStateManager.getInstance().updateRecordState("state_idle");
                LogUtils2.debug(logTag, "resetForbidden 444");
                RecordStatusManager.getInstance().setForbidden(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * 隐藏识音视图
     */
    private void hideRecognizeVoiceView() {
        // Does nothing if the recognition view was never inflated.
        if (recognizeVoiceView != null) {
            recognizeVoiceView.stopAnimation();
            recognizeVoiceView.clearAnimation();
            recognizeVoiceView.setVisibility(GONE);
        }
    }

    /**
     * 停止表面动画并隐藏相关视图
     */
    private void stopSurfaceAnimation() {
        // Used on detach. It pauses the surface and hides both the surface and the recognition
        // view without animation.
        LogUtils2.debug(logTag, "stopSurfaceAnim!!!");
        recordSurfaceView.pauseSurface();
        recordSurfaceView.clearAnimation();
        setRecordSurfaceViewVisibility(GONE);
        if (recognizeVoiceView != null) {
            recognizeVoiceView.stopAnimation();
            recognizeVoiceView.setVisibility(GONE);
        }
    }

    /**
     * 重置所有动画
     */
    private void resetAnimations() {
        // Cancels only animations that have started and keeps the fields; the cancelShow and
        // cancelDisappear helpers also null them. It always ends by clearing the forbidden flag.
        LogUtils2.debug(logTag, "resetAnimation!!!");
        if (fadeOutAlpha != null && fadeOutAlpha.hasStarted()) {
            fadeOutAlpha.cancel();
        }
        if (fadeInAlpha != null && fadeInAlpha.hasStarted()) {
            fadeInAlpha.cancel();
        }
        if (shrinkScale != null && shrinkScale.hasStarted()) {
            shrinkScale.cancel();
        }
        if (growScale != null && growScale.hasStarted()) {
            growScale.cancel();
        }
        RecordStatusManager.getInstance().setForbidden(false);
    }


    /**
     * 进入空闲状态
     */
    private void enterIdleState(int visiblity) {
        // visiblity is only compared with GONE. Most state callbacks pass 0 (VISIBLE), while the
        // reset methods and the cold-start path pass a real visibility.
        LogUtils2.debug(logTag, "enterIdleState");
        // The surface is only restarted while attached. When detached, only the pending bonus is
        // handled.
        if (isAttachedToWindow()) {
            recordSurfaceView.startIdleAnimation();
            if(visiblity!= View.GONE){
                setRecordSurfaceViewVisibility(VISIBLE);
            }
        }
        // 延迟执行奖励
        if (waitingBonus) {
            // The bonus state is posted with a 1000 ms delay, after the idle view is restored. The
            // flag is cleared at once, so a second idle entry in that time does not post another.
            TaskExecutor.getInstance().postNormalDelayed(JoviRecordView::setBonusStateAfterDelay,
                    1000, TimeUnit.MILLISECONDS);
            waitingBonus = false;
        }
    }

    /**
     * As a static method reference, the delayed task captures no view instance.
     */
    private static void setBonusStateAfterDelay() {
        RecordStateManager.getInstance().updateRecordState("state_bonus");
    }

    /**
     * 退出空闲状态
     */
    private void exitIdleState() {
        // Stops rendering as well as pausing; hideSurface only pauses.
        LogUtils2.debug(logTag, "exitIdleState");
        recordSurfaceView.stopRender();
        recordSurfaceView.pauseSurface();
        recordSurfaceView.clearAnimation();
        setRecordSurfaceViewVisibility(GONE);
    }

    /**
     * 显示表面视图
     */
    private void showSurface() {
        // Starts the processing animation on the shared surface view and shows it. It is skipped
        // when the view is detached.
        if (isAttachedToWindow()) {
            recordSurfaceView.startProcessingAnimation();
            setRecordSurfaceViewVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏表面视图
     */
    private void hideSurface() {
        // Pauses without stopping render, then hides. The processing and recording paths use it.
        recordSurfaceView.pauseSurface();
        recordSurfaceView.clearAnimation();
        setRecordSurfaceViewVisibility(GONE);
    }


    /**
     * 显示识音视图
     */
    private void showRecognizeVoiceView() {
        // Inflates on first use and sets the scale properties back to 1 before starting the inner
        // animation.
        ensureRecognizeVoiceView();
        // 显示识音视图
        recognizeVoiceView.setVisibility(VISIBLE);
        recognizeVoiceView.setScaleX(1.0f);
        recognizeVoiceView.setScaleY(1.0f);

        // 根据不同的启动源使用不同的处理方式
        switch (source) {
            // Sources 2 and 5 start the inner animation with false, and sources 1, 3 and 4 with
            // true. Any other value, including the default 0, leaves the view visible but not
            // animating.
            case sourceClientPrimary:
            case sourceFloatTertiary:
                recognizeVoiceView.startAnimation(false);
                break;

            case sourceFloatPrimary:
            case sourceClientSecondary:
            case sourceFloatSecondary:
                recognizeVoiceView.startAnimation(true);
                break;

            default:
                break;
        }
    }

    /**
     * 重置奖励视图状态
     */
    private void resetBonusView() {
        getBonusView().exitBonusState();
        // Resetting the bonus view returns a bonus record state to idle. Recording and processing
        // states are left as they are.
        if ("state_bonus".equals(RecordStateManager.getInstance().getRecordState())) {
            RecordStateManager.getInstance().updateRecordState("state_idle");
        }
    }

    /**
     * 显示录音动画效果，包括透明度渐变和缩放动画
     * 用于展示录音启动时的过渡动画
     */
    private void showRecordAnimation() {
        // Inflates the recognition view if needed and cancels started show animations before
        // building new ones.
        LogUtils2.debug(logTag, "showRecordAnimation");
        ensureRecognizeVoiceView();
        cancelShowAnimations();

        // 创建缩放动画
        growScale = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // 320 ms grow from zero around the view's centre; the fade-in lasts 150 ms.
        // AnimationSet(false) keeps each child's own interpolator.
        growScale.setDuration(320);
        growScale.setInterpolator(pathInterpolator);
        growScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks touches while the grow runs and starts the inner recognition animation as
                // the grow begins.
                RecordStatusManager.getInstance().setForbidden(true);
                LogUtils2.debug(logTag, "showRecordAnimation onAnimationStart");
                // 动画开始时显示识音视图
                showRecognizeVoiceView();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RecordStatusManager.getInstance().setForbidden(false);
                LogUtils2.debug(logTag, "showRecordAnimation onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 创建透明度渐变动画
        fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlpha.setDuration(150);
        fadeInAlpha.setInterpolator(linearInterpolator);

        // 检查动画状态并播放
        if (!growScale.hasStarted() && !fadeInAlpha.hasStarted()) {
            // Both animations were created just above and have not started, so the set plays.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(fadeInAlpha);
            animationSet.addAnimation(growScale);

            recognizeVoiceView.setVisibility(VISIBLE);
            recognizeVoiceView.startAnimation(animationSet);
        }
    }

    /**
     * 执行录音消失动画效果，包括缩放和透明度渐变
     * 用于平滑地隐藏录音界面
     */
    private void disappearRecordAnimation() {
        // Returns early if the recognition view was never inflated, since nothing can shrink.
        LogUtils2.debug(logTag, "disappearRecordAnimation");
        if (recognizeVoiceView == null) {
            return;
        }
        // 取消可能正在进行的动画
        cancelDisappearAnimations();

        // 创建缩小动画
        shrinkScale = new ScaleAnimation(1.0f, 0, 1.0f, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 150 ms shrink to zero around the centre, with a matching fade. When the shrink ends, the
        // recognition view is stopped and hidden.
        shrinkScale.setDuration(150);
        shrinkScale.setInterpolator(linearInterpolator);
        shrinkScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.debug(logTag, "disappearRecordAnimation onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.debug(logTag, "disappearRecordAnimation onAnimationEnd");
                // 动画结束后隐藏识音视图
                hideRecognizeVoiceView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 创建透明度渐变动画
        fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlpha.setDuration(150);
        fadeOutAlpha.setInterpolator(linearInterpolator);

        // 检查动画状态并播放
        if (!shrinkScale.hasStarted() && !fadeOutAlpha.hasStarted()) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(shrinkScale);
            animationSet.addAnimation(fadeOutAlpha);

            recognizeVoiceView.startAnimation(animationSet);
        }
    }

    /**
     * 显示空闲状态动画效果，包括透明度渐变和缩放动画
     */
    private void showIdleAnimation() {
        // Cancels started show animations, then plays the new grow on the surface view. Its start
        // calls enterIdleState(0), so the idle surface is restarted and shown as the grow begins.
        LogUtils2.debug(logTag, "showIdleAnimation");
        // 取消可能正在进行的显示动画
        cancelShowAnimations();

        // 创建透明度渐变动画
        fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlpha.setDuration(150);
        fadeInAlpha.setInterpolator(linearInterpolator);

        // 创建缩放动画
        growScale = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        growScale.setDuration(320);
        growScale.setInterpolator(pathInterpolator);

        // 设置缩放动画监听器
        growScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始时标记为禁止状态
                RecordStatusManager.getInstance().setForbidden(true);
                // 进入空闲状态
                enterIdleState(0);
                LogUtils2.debug(logTag, "setIsForbidden 222");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后解除禁止状态
                RecordStatusManager.getInstance().setForbidden(false);
                LogUtils2.debug(logTag, "resetForbidden 222");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!fadeInAlpha.hasStarted() && !growScale.hasStarted()) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(fadeInAlpha);
            animationSet.addAnimation(growScale);

            recordSurfaceView.startAnimation(animationSet);
        }
    }

    /**
     * 执行空闲状态消失动画，包括缩放和透明度渐变
     * 用于平滑地隐藏空闲状态界面
     */
    private void disappearIdleAnimation() {
        // Shrinks and fades the surface over 150 ms. Its end calls exitIdleState, which stops
        // render and hides the surface.
        LogUtils2.debug(logTag, "disappearIdleAnimation");
        // 取消可能正在进行的消失动画
        cancelDisappearAnimations();

        // 创建缩小动画
        shrinkScale = new ScaleAnimation(1.0f, 0, 1.0f, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkScale.setDuration(150);
        shrinkScale.setInterpolator(linearInterpolator);
        shrinkScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.debug(logTag, "disappearIdleAnimation onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.debug(logTag, "disappearIdleAnimation onAnimationEnd");
                // 动画结束后退出空闲状态
                exitIdleState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 创建透明度渐变动画
        fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlpha.setDuration(150);
        fadeOutAlpha.setInterpolator(linearInterpolator);

        // 检查动画状态并播放
        if (!shrinkScale.hasStarted() && !fadeOutAlpha.hasStarted()) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(shrinkScale);
            animationSet.addAnimation(fadeOutAlpha);

            recordSurfaceView.startAnimation(animationSet);
        }
    }


    /**
     * 显示处理状态动画效果，包括缩放和透明度渐变
     */
    private void showProcessAnimation() {
        // Grows the surface from the absolute pivot captured on attach rather than from its
        // centre. A pivot of 0 before the first attach scales from the top-left corner.
        LogUtils2.debug(logTag, "showProcessAnimation, mPivotX: " + pivotX);
        // 取消可能正在进行的显示动画
        cancelShowAnimations();

        // 创建缩放动画，使用pivotX和pivotY作为动画中心点
        growScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, this.pivotX, this.pivotY);
        growScale.setDuration(320);
        growScale.setInterpolator(pathInterpolator);

        // 创建透明度渐变动画
        fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlpha.setDuration(150);
        fadeInAlpha.setInterpolator(linearInterpolator);

        // 检查动画状态并播放
        if (!growScale.hasStarted() && !fadeInAlpha.hasStarted()) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(growScale);
            animationSet.addAnimation(fadeInAlpha);

            // The listener sits on the set. Its start blocks touches and switches the surface to
            // the processing animation.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    RecordStatusManager.getInstance().setForbidden(true);
                    LogUtils2.debug(logTag, "setIsForbidden 333");
                    showSurface();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RecordStatusManager.getInstance().setForbidden(false);
                    LogUtils2.debug(logTag, "resetForbidden 333");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The surface is shown before the set starts; showSurface sets it visible again when
            // the animation begins.
            setRecordSurfaceViewVisibility(VISIBLE);
            recordSurfaceView.startAnimation(animationSet);
        }
    }

    /**
     * 执行处理状态消失动画，包括缩放和透明度渐变
     */
    private void disappearProcessAnimation() {
        // The fade-out carries the listener; when it ends after 150 ms, the surface is paused and
        // hidden. The shrink uses the same absolute pivot as showProcessAnimation.
        LogUtils2.debug(logTag, "disappearProcessAnimation");
        // 取消可能正在进行的消失动画
        cancelDisappearAnimations();

        // 创建透明度渐变动画
        fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlpha.setDuration(150);
        fadeOutAlpha.setInterpolator(linearInterpolator);
        fadeOutAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.debug(logTag, "disappearProcessAnimation onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.debug(logTag, "disappearProcessAnimation onAnimationEnd");
                // 动画结束后隐藏表面
                hideSurface();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 创建缩小动画，使用pivotX和pivotY作为动画中心点
        shrinkScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, this.pivotX, this.pivotY);
        shrinkScale.setDuration(150);
        shrinkScale.setInterpolator(linearInterpolator);

        // 检查动画状态并播放
        if (!shrinkScale.hasStarted() && !fadeOutAlpha.hasStarted()) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(shrinkScale);
            animationSet.addAnimation(fadeOutAlpha);

            // Clears any running animation on the surface before the shrink set starts.
            recordSurfaceView.clearAnimation();
            recordSurfaceView.startAnimation(animationSet);
        }
    }


    /**
     * Leaves dictation mode before releasing resources, because onDictationToNormal adds the
     * record listener back; releaseResources then removes every listener and stops the surface.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.info(logTag, "onDetachedFromWindow");

        // 从听写模式切回普通模式
        onDictationToNormal();

        // 释放相关资源
        releaseResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.info(logTag, "onAttachedToWindow: " + getVisibility() + ", recordstateEngine state : " + RecordStateManager.getInstance().getRecordState());
        // Only a visible view outside dictation mode restores state and registers listeners.
        // Otherwise only the pivot below is updated.
        if (getVisibility() == View.VISIBLE && !"mode_dictation".equals(RecordStateManager.getInstance().getRecordMode())) {
            // 判断是否热启动
            boolean isTwsConnected = BluetoothTwsManager.getInstance().isTwsHeadsetConnected();
            // Hot start needs all of these: the app-showing flag unset, pre-show allowed, page
            // name not "1", page id neither "03" nor empty, source 1, and isTwsHeadsetConnected
            // false. For example, canPreShowRecord false gives a cold start whatever the rest.
            boolean hotStartFlag = !FloatWindowManager.getInstance().isAppShowing()
                    && canPreShowRecord
                    && !"1".equals(AgentSessionInfo.getPageName())
                    && !"03".equals(AgentSessionInfo.getPageId())
                    && !TextUtils.isEmpty(AgentSessionInfo.getPageId())
                    && source == sourceFloatPrimary
                    && !isTwsConnected;
            LogUtils2.debug(logTag, "hotStartFlag: " + hotStartFlag + ", canPreShowRecord: " +
                    canPreShowRecord + ", showtype: " + AgentSessionInfo.getPageName() + ", wakeuptype: " + AgentSessionInfo.getPageId() + ", from :" + source
            + ", isTwsHeadsetConnected: " + isTwsConnected);
            // The app-showing flag is read once above and cleared here on every visible attach
            // outside dictation mode.
            FloatWindowManager.getInstance().setAppShowing(false);
            if (hotStartFlag) {
                LogUtils2.debug(logTag, "hot start, enter recording state");
                // If the state is already recording, the recognition view is shown directly with
                // touches blocked; otherwise the recording state is pushed.
                if ("state_recording".equals(RecordStateManager.getInstance().getRecordState())) {
                    RecordStatusManager.getInstance().setForbidden(true);
                    showRecognizeVoiceView();
                } else {
                    RecordStateManager.getInstance().updateRecordState("state_recording");
                }
                FloatWindowManager.getInstance().notifyHotStart();
                // After 500 ms touches are unblocked. If by then nothing is recording and no
                // speaker is set, the state returns to idle and the hot start is reported as
                // failed.
                TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecordStatusManager.getInstance().setForbidden(false);
                        if (!SmartVoiceManager.getInstance().isRecording() && !SmartVoiceManager.getInstance().isSpeakerSet()) {
                            LogUtils2.debug(logTag, "check record state fail, return idle");
                            RecordStateManager.getInstance().updateRecordState("state_idle");
                            FloatWindowManager.getInstance().notifyHotStartFailed();
                        }
                    }
                }, 500, TimeUnit.MILLISECONDS);
            } else {
                LogUtils2.debug(logTag, "cold start, enter idle view");
                String recordState = RecordStateManager.getInstance().getRecordState();
                // Cold start mirrors the current state without animation. Idle or bonus shows the
                // idle surface, recording shows the recognition view, processing shows the
                // processing surface, and any other state shows nothing.
                if ("state_idle".equals(recordState) || "state_bonus".equals(recordState)) {
                    enterIdleState(getVisibility());
                } else if ("state_recording".equals(recordState)) {
                    showRecognizeVoiceView();
                } else if ("state_processing".equals(recordState)) {
                    showSurface();
                }
            }
            RecordStateManager.getInstance().addModeListener(this);
            RecordStateManager.getInstance().addRecordListener(this);
        }
        // Runs on every attach, visible or not; the processing scale animations use these values
        // as absolute pivots. Example: a processing size of 200 x 120 gives a pivot of (100, 60).
        this.pivotX = this.recordSurfaceView.getProcessingWidth() / 2;
        this.pivotY = this.recordSurfaceView.getProcessingHeight() / 2;
        LogUtils2.debug(logTag, "mPivot: " + pivotX + ", mPivotY: " + pivotY);
    }

    /**
     * 释放相关资源
     */
    private void releaseResources() {
        // 注销全部监听器
        RecordStateManager.getInstance().removeModeListener(this);
        // Removes all three listener kinds, then stops the surface and cancels animations;
        // resetAnimations also clears the forbidden flag.
        RecordStateManager.getInstance().removeRecordListener(this);
        RecordStateManager.getInstance().removeDictationListener(this);

        // 停止表面动画
        stopSurfaceAnimation();
        // 重置动画状态
        resetAnimations();
    }

    /**
     * Called from setVisibility(VISIBLE). It adds only the mode and record listeners, not the
     * dictation one.
     */
    public void registerStateListeners() {
        RecordStateManager.getInstance().addModeListener(this);
        RecordStateManager.getInstance().addRecordListener(this);
    }

    /**
     * Counterpart used for every non-visible value. The dictation listener is left as it is.
     */
    public void unregisterStateListeners() {
        // 移除录音状态监听器
        RecordStateManager.getInstance().removeModeListener(this);
        RecordStateManager.getInstance().removeRecordListener(this);
    }

    /**
     * Hides both the processing surface and the recognition view, restarts idle with the given
     * visibility and clears the forbidden flag.
     */
    public void resetAndEnterIdle(int visiblity) {
        LogUtils2.debug(logTag, "resetForbidden anyway");
        hideSurface();
        hideRecognizeVoiceView();
        enterIdleState(visiblity);
        RecordStatusManager.getInstance().setForbidden(false);
    }

    /**
     * Like resetAndEnterIdle, but leaves the surface unhidden, so a processing animation on it is
     * not paused.
     */
    public void resetAndKeepProcessing(int visiblity) {
        LogUtils2.debug(logTag, "resetForbidden anyway keep processing");
        hideRecognizeVoiceView();
        enterIdleState(visiblity);
        RecordStatusManager.getInstance().setForbidden(false);
    }

    /**
     * otherRecordView is inflated at most once and shared with the dictation and bonus helpers,
     * because a ViewStub can only be inflated once.
     */
    private void ensureRecognizeVoiceView() {
        if (recognizeVoiceView == null) {
            if (otherRecordView == null) {
                otherRecordView = otherRecordViewStub.inflate();
            }
            recognizeVoiceView = otherRecordView.findViewById(R.id.recording_surface);
        }
    }

    private void ensureDictationViews() {
        if (dictationBonusView == null) {
            if (otherRecordView == null) {
                otherRecordView = otherRecordViewStub.inflate();
            }
            dictationBonusStub = otherRecordView.findViewById(R.id.dictation_bonus_view_group);
            dictationBonusView = dictationBonusStub.inflate();
        }
        // The dictation stub is looked up again on every call, even when the container already
        // exists.
        dictationStub = dictationBonusView.findViewById(R.id.stub_recordview_dicration);
    }

    private void ensureBonusView() {
        if (dictationBonusView == null) {
            if (otherRecordView == null) {
                otherRecordView = otherRecordViewStub.inflate();
            }
            dictationBonusStub = otherRecordView.findViewById(R.id.dictation_bonus_view_group);
            dictationBonusView = dictationBonusStub.inflate();
        }
        // Sets up the container as ensureDictationViews does, then looks up the bonus stub.
        bonusStub = dictationBonusView.findViewById(R.id.view_stub_bonus);
    }

    /**
     * Cancels and nulls only the show animations that have started. Unstarted ones are kept, and
     * the caller overwrites them.
     */
    private void cancelShowAnimations() {
        if (fadeInAlpha != null && fadeInAlpha.hasStarted()) {
            fadeInAlpha.cancel();
            fadeInAlpha = null;
        }
        if (growScale != null && growScale.hasStarted()) {
            growScale.cancel();
            growScale = null;
        }
    }

    /**
     * Same as cancelShowAnimations, for the shrink and fade-out pair.
     */
    private void cancelDisappearAnimations() {
        if (fadeOutAlpha != null && fadeOutAlpha.hasStarted()) {
            fadeOutAlpha.cancel();
            fadeOutAlpha = null;
        }
        if (shrinkScale != null && shrinkScale.hasStarted()) {
            shrinkScale.cancel();
            shrinkScale = null;
        }
    }

    /**
     * The source-dependent paths read this on each touch and attach, so it must be set before them
     * to take effect.
     */
    public void setFrom(int from) {
        this.source = from;
    }

    /**
     * A waiting status counts as recognizing. It lets a quick repeat press still stop a recording
     * and blocks a quick start from idle.
     */
    private boolean isInRecognizing() {
        return RecordStatusManager.getInstance().isWaiting();
    }

    /**
     * Returns true for every event, so the view keeps receiving the rest of a gesture after the
     * press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取触摸事件的动作类型
        int action = event.getAction();

        LogUtils2.debug(logTag, "mRecordViewTouchListener action: " + action + ", forbidden: " + RecordStatusManager.getInstance().isForbidden());

        // 处理不同的触摸事件
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown();
                break;

            case MotionEvent.ACTION_UP:
                // A release counts as a long press when a press time is set and the hold exceeds
                // PackageConstants.delayMillis; an active recording is then stopped. Any other
                // release, including one with touchDownTime 0, starts listening.
                long currentTime = System.currentTimeMillis();

                // 处理长按后松手的情况
                if (touchDownTime > 0 && currentTime - touchDownTime > PackageConstants.delayMillis) {
                    // 如果当前状态为录制状态，关闭录音
                    if ("state_recording".equals(RecordStateManager.getInstance().getRecordState()) || SmartVoiceManager.getInstance().isRecording()) {
                        LogUtils2.debug(logTag, "ACTION_UP touch stop2");
                        if (source == sourceFloatPrimary || source == sourceFloatSecondary) {
                            NoTalkGuideManager.Companion.setGuideEnabled(false);
                        }
                        // Follows the same stop steps as onTouchDown: the guide is disabled for
                        // sources 1 and 4, then the state is forced to idle unless the status is
                        // already finished.
                        AgentServiceManager.getInstance().stopRecording(true);

                        // 未结束时将录音状态置为空闲
                        if (!RecordStatusManager.getInstance().isFinished()) {
                            RecordStateManager.getInstance().updateRecordState("state_idle");
                        }
                    }
                } else {
                    // 启动语音识别
                    SmartVoiceManager.getInstance().startListening();
                }

                // 重置触摸时间记录
                touchDownTime = 0;
                // Stored as the last release for the quick-tap check on the next press.
                lastTouchTime = currentTime;
                break;

            default:
                // 对于其他类型的触摸事件，暂不处理
                break;
        }

        return true;
    }

    /**
     * Only float sources 1, 4 and 5 report the click. Any phone finding or ringing is then
     * stopped.
     */
    private void reportTouchEvent() {
        HashMap<String, String> buriedPointMap2;
        // 浮窗入口上报点击
        if (source == sourceFloatPrimary || source == sourceFloatTertiary || source == sourceFloatSecondary) {
            buriedPointMap2 = new HashMap<>();
            buriedPointMap2.put("clickid", "5");
            DataReportUtil.getInstance().scheduleReport("066|002|01|032", buriedPointMap2);
        }
        // 停止寻机铃声
        boolean isFindingPhone = PhoneFinder.getInstance(AgentApplication.getContext()).isFinding();
        if (isFindingPhone) {
            PhoneFinder.getInstance(AgentApplication.getContext()).stopFinding();
        }
        if (SpeechPlaybackManager.getInstance().isRinging()) {
            SpeechPlaybackManager.getInstance().stopRing();
        }
    }

    /**
     * Chooses one of three actions from the record state and the time since the last release.
     * Nothing happens without privacy consent or while the forbidden flag is set.
     */
    private void onTouchDown() {
        LogUtils2.info(logTag, "performDownEvent" + "performDownEvent" + "performDownEvent" + "performDownEvent" + "performDownEvent");
        // Client sources 2 and 3 also clear the full-screen animating flag and use the client
        // wakeup type. Float sources 1, 4 and 5 use the float type, and any other source sends an
        // empty type.
        String wakeupType = "";
        if (source == sourceClientPrimary || source == sourceClientSecondary) {
            FullScreenStateHolder.getInstance().setAnimating(false);
            wakeupType = "05_client";
        }
        if (source == sourceFloatPrimary || source == sourceFloatTertiary || source == sourceFloatSecondary) {
            wakeupType = "04_float";
        }
        // The press time is stored before the consent and forbidden checks, so a blocked press can
        // still count as a long press on release.
        touchDownTime = System.currentTimeMillis();
        // With the last release at 1000 ms and this press at 1500 ms, the delta is 500, which
        // passes the 400 ms check.
        long touchDeltaTime = touchDownTime - lastTouchTime;
        // 条件不满足或处于禁止状态时不响应
        boolean isAgreed = AppSettings.getInstance().isPrivacyAgreed() ||
                AppSettings.getInstance().isPrivacyTemporarilyAgreed();
        if (!isAgreed || RecordStatusManager.getInstance().isForbidden()) {
            return;
        }
        // 判断快速点击
        boolean isQuickDownTimeInterceptPass = touchDeltaTime > quickTapThresholdMs;
        LogUtils2.info(logTag, "onTouch:---down--isInRecognizing: " + isInRecognizing() +
                ", isQuickDownTimeInterceptPass: " + isQuickDownTimeInterceptPass);
        boolean isRecording = "state_recording".equals(RecordStateManager.getInstance().getRecordState())
                || SmartVoiceManager.getInstance().isRecording();
        // 录音中再次点击则停止录音
        if (isRecording && (isInRecognizing() || isQuickDownTimeInterceptPass)) {
            // Recording branch: stops when recognizing, or when the press is not a quick repeat.
            LogUtils2.debug(logTag, "touch stop2");
            reportTouchEvent();

            // 停止录制
            if (source == sourceFloatPrimary || source == sourceFloatSecondary) {
                NoTalkGuideManager.Companion.setGuideEnabled(false);
            }
            AgentServiceManager.getInstance().stopRecording(true);

            // 如果录制状态未完成，更新为空闲
            if (!RecordStatusManager.getInstance().isFinished()) {
                RecordStateManager.getInstance().updateRecordState("state_idle");
            }
        } else if ("state_processing".equals(RecordStateManager.getInstance().getRecordState())
                && isQuickDownTimeInterceptPass) {
            // Processing branch, slow presses only. Float sources report a user cancel, the
            // command executor is reset, and the state returns to idle unless the status is
            // finished.
            reportTouchEvent();

            HashMap<String, String> buriedPointMap;
            if (source == sourceFloatPrimary || source == sourceFloatTertiary || source == sourceFloatSecondary) {
                buriedPointMap = new HashMap<>();
                buriedPointMap.put("reason", "by_user");
                DataReportUtil.getInstance().scheduleReport("005|003|01|032", buriedPointMap);
            }
            EventDispatcher.getInstance().resetCommandExecutor(3);
            // 如果录制状态未完成，更新为空闲
            if (!RecordStatusManager.getInstance().isFinished()) {
                RecordStateManager.getInstance().updateRecordState("state_idle");
            }
        } else if ("state_idle".equals(RecordStateManager.getInstance().getRecordState())
                && (!isInRecognizing() || isQuickDownTimeInterceptPass)) {
            // Idle branch: starts recording unless the press is quick while recognizing. The
            // disappear handling is reset or cancelled depending on car mode and two float views.
            // Then push is enabled, recording starts with the wakeup type, and a short vibration
            // runs in the background.
            reportTouchEvent();

            // 手动开始录音
            if (MinFloatDisappearEngine.getInstance().isInCarMode()
                    || FloatViewManager.getInstance().isFloatViewShowing(4, null)
                    || FloatViewManager.getInstance().isFloatViewShowing(5, null)) {
                MinFloatDisappearEngine.getInstance().resetDisappearFlag();
            } else {
                MinFloatDisappearEngine.getInstance().cancelAllDisappear();
            }
            AppSettings.getInstance().setPushEnabled(true);
            AgentServiceManager.getInstance().startRecording(wakeupType);
            TaskExecutor.getInstance().postNormal(JoviRecordView::startVoiceService);
            // Timer 104 is stopped for sources 1 and 5, and for source 4 only when the light is
            // active.
            if (source == sourceFloatPrimary || source == sourceFloatTertiary || (source == sourceFloatSecondary
                    && AppSettings.getInstance().isLightActive())) {
                MinFloatDisappearEngine.getInstance().stopTimer(104);
            }
        }
    }

    /**
     * 短震动反馈
     */
    private static void startVoiceService() {
        // Only triggers a short vibration, despite the method's name. Runs in the background from
        // onTouchDown.
        AppLaunchUtil2.vibrateShort(AgentApplication.getContext());
    }

    /**
     * Stops rendering only; the surface stays visible and is not paused.
     */
    public void pauseSurface() {
        if (recordSurfaceView != null) {
            recordSurfaceView.stopRender();
        }
    }

    /**
     * Delegates to the surface view, so inflation must have finished.
     */
    public int getCurrentAnimationIndex() {
        return recordSurfaceView.getCurrentIndex();
    }

    /**
     * Read only by the hot-start check on the next attach.
     */
    public void setCanPreShowRecord(boolean canPreShowRecord) {
        LogUtils2.debug(logTag, "setCanPreShowRecord: " + canPreShowRecord);
        this.canPreShowRecord = canPreShowRecord;
    }

    /**
     * Required by the listener interfaces; this view returns no binder.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
}
