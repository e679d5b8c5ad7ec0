/*
 * Shows a full-screen overlay window for car mode that holds one result card or one line of
 * recognized speech text at a time. The window removes itself after a back press, a tap outside
 * the content area, screen off, or a scheduled timeout. showFloatView inflates the layout, builds
 * window params from the car display context and adds the view to the WindowManager, and
 * updateCardData then renders cards into the card container. remove plays a slide-down animation
 * whose end calls hideFloatView, which detaches the window and resets session state. Timed removal
 * comes from main-thread Disposables kept in a list and from a java.util.Timer whose task checks
 * agent state again before it removes the window.
 */
package com.vivo.agent.floatwindow.view.floatwindows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.factory.CardViewFactory;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.floatwindow.custom.AnimTextView;
import com.vivo.agent.floatwindow.custom.JoviRecordView;
import com.vivo.agent.floatwindow.disappear.DisappearListener;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.view.callback.FloatWindowView;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.location.LocationUtil;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.msgreply.MessageReplyManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.view.card.newbase.CardView;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides drawing itself, the view is the listener that MinFloatDisappearEngine calls while the
 * window is shown, and the target of the command flags that minimize and restore set.
 */
public class CarModeWindowView extends RelativeLayout implements FloatViewCallback, DisappearListener, FloatWindowView {
    private static final String TAG = "CarModeWindowView";

    /**
     * Created in the constructor with this view. Its cardRemoved flag decides whether remove and
     * hideFloatView also clear the agent session.
     */
    private com.vivo.agent.floatwindow.viewmodel.CarModeWindowViewModel mWindowController;
    private FrameLayout mCardContent;
    private JoviRecordView mRecordView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * True from the start of the exit animation until it ends or the short path in
     * playDisappearAnimation finishes. While it is true, showFloatView retries every 150 ms
     * instead of adding the window.
     */
    private boolean mDisappearing = false;
    /**
     * Back presses that come within this many milliseconds of the previous one are ignored. For
     * example, presses at 1000 and 1300 ms give 300, which is not above 400, so the second press
     * does nothing.
     */
    private final int BACK_INTERVAL = 400;
    private long mBackPressTime;
    /**
     * Updated on every back press, ignored ones included, so a run of presses each under 400 ms
     * apart triggers removal only once.
     */
    private long mPrevBackPressTime;
    /**
     * The two-argument inflate with a non-null root returns that root, so this field ends up
     * pointing at this view. A non-null value only marks that inflation has happened, and
     * isAttached relies on that.
     */
    private View mInflateView;
    private View mRealView;
    /**
     * Content region. Its hit rectangle separates blank taps from content taps, and the exit
     * animation runs on it.
     */
    private View mRealViewContent;
    /**
     * -1 until initWindowParams records the real orientation, so the first configuration change
     * always counts as a change.
     */
    private int mOrientation = -1;
    // 标记最近一次物理尺寸变化时是否展开
    private boolean mLayoutFlag = false;
    /**
     * -1 means no removal is waiting for TTS. A value of 0 or more is the delay in ms that
     * disappear() applies once TTS has finished.
     */
    private int waitDisappearTime = -1;
    /**
     * Set before addView and cleared before removeViewImmediate. Together with the attachment
     * check, it stops a second show from adding the view twice.
     */
    private boolean mShown = false;
    /**
     * Reused buffer that getRealMetrics refills before each size or density calculation.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /**
     * Non-null only between show() and hide(). The back-press handling is active only in that
     * span.
     */
    private InputEventDispatcher mInputHook;
    /**
     * When true, updateCardData does not make a hidden window visible again. hideFloatView resets
     * it.
     */
    private boolean mKeepHidden = false;

    // 所有已调度的 Disappear Disposable
    private final List<Disposable> mDisappearDisposables = new CopyOnWriteArrayList<>();

    /**
     * Root of the inflated recording-text stub. It stays null until speech text is first shown.
     */
    private View mRecordingTextView;

    // 获取到AnimTextView后，做后面的动画文本效果
    private AnimTextView mAnimTextView;
    /**
     * Inflated at most once, by initRecordingView.
     */
    private ViewStub mRecordingTextStub;

    // 判断矩形边界
    private Rect mRectF;
    // 页面空白区域点击
    private boolean mBlankClick;

    /**
     * ACTION_SCREEN_OFF is added to this filter just before the receiver is registered.
     */
    private IntentFilter screenOffFilter = new IntentFilter();
    /**
     * Set by the delayed task in showFloatView and cleared in hideFloatView. The receiver is
     * registered at most once per show and unregistered only if it was registered.
     */
    private volatile boolean isRegisteredScreenOff = false;

    /**
     * Each schedule creates a new Timer and task. cancelTimer cancels both and sets them to null.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * The last card passed to updateCardData. While it is a contact or map choose card,
     * onTimerStarted does not start a removal timer. hideFloatView clears it.
     */
    private BaseCardData currentCardData;

    /**
     * Receives input events from the dispatcher that show() registers.
     */
    private InputEventDispatcher.InputEventListener mInputEventListener = new InputEventDispatcher.InputEventListener() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            // Only back key events are handled, and the method returns false for every event, back
            // included.
            if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK) {
                LogUtils2.d(TAG, "Back press");
                mBackPressTime = System.currentTimeMillis();
                if (mBackPressTime - mPrevBackPressTime > BACK_INTERVAL) {
                    LogUtils2.d(TAG, "inputhook Back press");
                    remove();
                    EventDispatcher.getInstance().resetCommandExecutor(2);
                }
                mPrevBackPressTime = System.currentTimeMillis();
            }
            return false;
        }
    };

    /**
     * The view itself uses the application context, while the window manager and card views use
     * the car display context created here. Inflation waits until showFloatView.
     */
    public CarModeWindowView() {
        super(AgentApplication.getContext());
        mDisplayContext = DisplayManager.getInstance().createCarContext(AgentApplication.getContext());
        mWindowController = new com.vivo.agent.floatwindow.viewmodel.CarModeWindowViewModel(this);
        mDisappearing = false;
    }

    private Context mDisplayContext;
    /**
     * Called on each show, so the window manager obtained in initWindowParams comes from the
     * current car context.
     */
    public void refreshDisplayContext(boolean forceRefresh) {
        mDisplayContext = DisplayManager.getCarContext();
    }

    /**
     * Task that onTimerStarted schedules. It runs once after the requested delay.
     */
    private class RemoveTimerTask extends TimerTask {
        @Override
        public void run() {
            LogUtils2.d(TAG, "Time finish, need remove");
            // Timer fires on its own thread, so the removal is posted to the main thread.
            // Conditions are checked again at firing time: the window is removed only if it is
            // still attached and the agent is neither running nor recording. Only this task's own
            // Timer is cancelled and dereferenced.
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                if (isAttached() && !SmartVoiceManager.getInstance().isAgentRunning() && !SmartVoiceManager.getInstance().isRecording()
                        && !("state_recording".equals(RecordStateManager.getInstance().getRecordState()))) {
                    LogUtils2.d(TAG, "no tts no record, remove");
                    remove();
                }
                if (mTimerTask == RemoveTimerTask.this) {
                    cancelTimer();
                }
            });
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }
    }

    /**
     * Inflates the car-mode layout into this view only the first time and caches its child views.
     * Later shows reuse the same hierarchy.
     */
    private void inflateViews() {
        if (mInflateView == null) {
            LayoutInflater mLayoutInflater = AppSettings.getInstance().getLayoutInflater();
            // 将布局关联到根结点上
            mInflateView = mLayoutInflater.inflate(R.layout.carmode_float_mini_layout, this);
            mRealView = mInflateView.findViewById(R.id.carmode_window_content);
            mRealViewContent = mInflateView.findViewById(R.id.real_view_content);
            mCardContent = mInflateView.findViewById(R.id.card_content);
            mRecordView = mInflateView.findViewById(R.id.jovi_record_view);
            // The stub is not inflated here. initRecordingView inflates it when speech text first
            // needs showing.
            mRecordingTextStub = findViewById(R.id.recording_text_view_stub);
        }
    }

    /**
     * Returns true, so this layout consumes every touch event that reaches it and none falls
     * through to it. If the gesture began outside the content, it ends the window and clears the
     * session: with cardRemoved set to false, remove calls clearSession.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBlankClick) {
                    LogUtils2.d(TAG, "click blank area, remove");
                    mWindowController.setCardRemoved(false);
                    remove();
                }
                break;
        }
        return true;
    }

    /**
     * Runs before children see the event. The down position alone decides whether the whole
     * gesture counts as a blank tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mRectF == null) {
                mRectF = new Rect();
            }
            mRealViewContent.getHitRect(mRectF);
            // The point is tested against the content's hit rectangle. For a rectangle of
            // (0,800)-(1080,1920), a down at (540,300) falls outside, so mBlankClick becomes true.
            mBlankClick = !mRectF.contains((int) ev.getX(), (int) ev.getY());
            LogUtils2.d(TAG, "dispatchTouchEvent mBlankClick: " + mBlankClick);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * params may hold a BaseCardData under the key "carddata", which is rendered once the window
     * is added.
     */
    @Override
    public void showFloatView(HashMap params) {
        LogUtils2.d(TAG, "showFloatView: " + params + ", displayid: " + mDisplayContext + ", params: " + params);

        //来电：静音
        if (AppSettings.getInstance().isNotifyEnabled()) {
            LogUtils2.d(TAG, "is ring, set this phone call silence");
            TelecomManager telecomManager = (TelecomManager) mDisplayContext.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.silenceRinger();
        }

        // Cancels any pending removal timer from an earlier session, so it cannot remove the
        // window that is being shown now.
        cancelTimer();
        inflateViews();

        BaseCardData cardData = null;
        if (params != null) {
            cardData = (BaseCardData) params.get("carddata");
        }

        refreshDisplayContext(false);

        // If the window is still attached or marked shown, two cases follow. During the exit
        // animation, the whole call is repeated after 150 ms until hideFloatView has run.
        // Otherwise the request is dropped, and its card is not rendered.
        if (isFloatViewShowing(null) || mShown) {
            if (mDisappearing) {
                LogUtils2.d(TAG, "delay show");
                TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFloatView(params);
                    }
                }, 150, TimeUnit.MILLISECONDS);
            } else {
                LogUtils2.d(TAG, "is already attached, not show");
            }
            return;
        }

        LogUtils2.d(TAG, "showFloatView");
        initWindowParams();
        // hide() may have left the view GONE after an earlier use.
        setVisibility(View.VISIBLE);

        mShown = true;
        mDisappearing = false;
        TaskExecutor.getInstance().postNormal(() ->
            FloatWindowManager.getInstance().updateWindowState(1)
        );

        mWindowManager.addView(this, mLayoutParams);
        // Looks up the same views again after addView. inflateViews already cached them from the
        // same hierarchy.
        mCardContent = findViewById(R.id.card_content);
        mRecordView = findViewById(R.id.jovi_record_view);
        mRecordView.setTAG("CarMode_Min_JoviRecordView");
        mRecordView.setFrom(1);
        mWindowController.onWindowViewShow(1);

        // Registers with the engine so it can schedule or cancel disappearance while the window is
        // shown. hideFloatView unregisters.
        MinFloatDisappearEngine.getInstance().addDisappearListener(this);

        // The card is applied only after addView, because onDisappearScheduled ignores calls while
        // the view is not attached.
        if (cardData != null) {
            LogUtils2.d(TAG, "add createCard: " + cardData);
            updateCardData(cardData);
        }
        AgentServiceManager.getInstance().startAgentSession();

        // After 500 ms, and only if the window is still shown, updateInstructionDialog returns
        // true and location permission is held, location starts and the screen-off receiver is
        // registered once.
        TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
            @Override
            public void run() {
                boolean guidePermissionHasShow = AppSettings.getInstance().updateInstructionDialog();

                if (mShown && guidePermissionHasShow && PermissionRequester.hasLocationPermission()) {
                    LocationUtil.getInstance().startLocation();
                    if (!isRegisteredScreenOff){
                        isRegisteredScreenOff = true;
                        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(),screenOffReceiver,screenOffFilter, Context.RECEIVER_EXPORTED);
                    }
                }
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils2.d(TAG, "set carmode window visibilty: " + visibility);
        super.setVisibility(visibility);
    }

    /**
     * Does the actual teardown. It runs from the exit animation's end, from the short path of
     * playDisappearAnimation and on screen off. It returns at once if the view is not attached.
     */
    @Override
    public void hideFloatView(HashMap params) {
        LogUtils2.d(TAG, "disappearFloatView: " + params);
        if (!isFloatViewShowing(null)) {
            LogUtils2.d(TAG, "is already removed");
            return;
        }

        clearAnimText();
        mCardContent.removeAllViews();
        currentCardData = null;
        // Pending scheduled removals are disposed before detaching, so none of them fires after
        // the view is gone.
        onDisappearCancelled();

        mKeepHidden = false;
        mWindowController.onWindowViewRemove();

        mShown = false;
        // Removes the window synchronously, so isAttachedToWindow is false as soon as this returns
        // and a deferred showFloatView can add the view again.
        mWindowManager.removeViewImmediate(this);
        TaskExecutor.getInstance().postNormal(() ->
            FloatWindowManager.getInstance().updateWindowState(0)
        );

        MinFloatDisappearEngine.getInstance().removeDisappearListener(this);
        // Same session reset as in remove. Both can run for one removal, because the
        // animation end calls this method.
        if (!mWindowController.getCardRemoved()) {
            AgentServiceManager.getInstance().clearSession();
        }

        AgentServiceManager.getInstance().resetSessionState();
        EventDispatcher.getInstance().clearNluSlot();
        EventDispatcher.getInstance().clearLastPayload();
        CommandFactory.clearMessageBuilder();

        if (isRegisteredScreenOff) {
            isRegisteredScreenOff = false;
            ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), screenOffReceiver);
        }

        // After 300 ms, asks FloatWindowManager to show its float view if SpecialStateBaseUtil
        // says the current activity class needs one and the manager reports none exists.
        TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
            if (EventDispatcher.getInstance().getCurrentActivity() != null) {
                if (SpecialStateBaseUtil.isNeedShowJoviFloatView(EventDispatcher.getInstance().getCurrentActivity().getClassName())
                        && !FloatWindowManager.getInstance().hasJoviFloatView()) {
                    FloatWindowManager.getInstance().showJoviFloatView();
                }
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    /**
     * Disposes every pending removal scheduled through onDisappearScheduled or disappear and
     * forgets any wait left after TTS. The Timer path is not touched here; cancelTimer handles it.
     */
    @Override
    public void onDisappearCancelled() {
        LogUtils2.d(TAG, "clearTimer");
        waitDisappearTime = -1;
        for (Disposable disposable : mDisappearDisposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mDisappearDisposables.clear();
    }

    @Override
    public boolean isFloatViewShowing(HashMap params) {
        LogUtils2.d(TAG, "mInflateView: " + mInflateView + ", attach: " + this.isAttachedToWindow());
        return mInflateView != null && this.isAttachedToWindow();
    }

    @Override
    public boolean isAttached() {
        LogUtils2.d(TAG, "mInflateView: " + mInflateView + ", attached: " + this.isAttachedToWindow());
        return mInflateView != null && this.isAttachedToWindow();
    }

    /**
     * 屏幕方向变化时触发
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Resizes the window to the full real display size only when the orientation or the fold
        // inner-screen state differs from the values last recorded. For example, going from
        // portrait 1080x2400 to landscape gives a 2400x1080 window.
        super.onConfigurationChanged(newConfig);
        LogUtils2.i(TAG, "onConfigurationChanged old orientation:" + mOrientation
                + ", new orientation: " + newConfig.orientation);
        boolean layoutFlag = DeviceUtils.isFoldInnerScreen();
        // 旋转屏幕
        if (mOrientation == newConfig.orientation && layoutFlag == mLayoutFlag) {
            return;
        }
        mOrientation = newConfig.orientation;
        mLayoutFlag = layoutFlag;

        // Real metrics include the system bar areas, so the window covers the whole display.
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        if (ActivityFlagUtil.isFlagEnabled()) {
            mLayoutParams.width = mDisplayMetrics.widthPixels;
        } else {
            mLayoutParams.width = mDisplayMetrics.widthPixels;
        }
        mLayoutParams.height = mDisplayMetrics.heightPixels;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Builds new params on each show, using the window manager of the current car display context.
     * The window type depends only on the SDK level.
     */
    private void initWindowParams() {
        mWindowManager = (WindowManager) mDisplayContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ?
                2014 :
                2017;
        ReflectionUnit.setTrustedOverlay(mLayoutParams);

        mLayoutParams.format = PixelFormat.TRANSPARENT;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // FLAG_KEEP_SCREEN_ON holds the screen on while the window is attached.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // With bottom gravity, y is an offset from the bottom edge, so a non-zero y raises the
        // window above the navigation bar.
        mLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        if (ActivityFlagUtil.isFlagEnabled()) {
            mLayoutParams.width = mDisplayMetrics.widthPixels;
        } else {
            mLayoutParams.width = mDisplayMetrics.widthPixels;
        }
        mLayoutParams.height = mDisplayMetrics.heightPixels;
        LogUtils2.d(TAG, "width: " + mLayoutParams.width + ", height: " + mLayoutParams.height);

        mLayoutParams.x = 0;
        // On Android 12 and later the window is lifted by the navigation bar height. Earlier
        // versions sit flush with the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mLayoutParams.y = getNowNavigationHeight();
        } else {
            mLayoutParams.y = 0;
        }
        mLayoutParams.setTitle("Jovi_CarMode_FloatWindow");
        // Records the state at show time so that onConfigurationChanged reacts only to real
        // changes.
        mOrientation = this.getResources().getConfiguration().orientation;
        mLayoutFlag = DeviceUtils.isFoldInnerScreen();
    }

    /**
     * Android 12及以上系统返回当前的导航栏高度
     */
    private int getNowNavigationHeight() {
        // A setting value of 0 returns the theme's navigation bar height. A value of 1, or -1 when
        // the setting is missing, returns 0.
        int navigationGestureOn = Settings.Secure.getInt(AgentApplication.getContext().getContentResolver(), "navigation_gesture_on", -1);
        int navigationBarHeight = 0;
        if (navigationGestureOn == 0) {
            //navigationGestureOn 等于 1，背景延伸，不需要减去导航栏高度
            navigationBarHeight = VigourThemeUtil.getNavigationBarHeight(AgentApplication.getContext());
        }
        LogUtils2.d(TAG, "getNowNavigationHeight: " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * convert dp to px.
     *
     * @param dp dp
     * @return px
     */
    public int dpToPx(float dp) {
        // Refreshes the metrics when the window manager exists, then rounds to the nearest pixel.
        // 98 dp at density 3.0 gives 294 + 0.5, which truncates to 294.
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        }
        return (int) (dp * mDisplayMetrics.density + 0.5f);
    }

    @Override
    public Bundle queryFloatView(String s, HashMap params) {
        return null;
    }

    @Override
    public void destroyFloatView() {

    }

    @Override
    public void setFloatViewListener(FloatViewListener listener) {

    }

    @Override
    public void updateState(int commandEnd) {

    }

    /**
     * Renders one card and returns early for null. It may also hand the card to full screen, show
     * text in place of it, or schedule removal.
     */
    @Override
    public void updateCardData(BaseCardData card) {
        LogUtils2.d(TAG, "addCardMessage: " + card);
        if (card == null) {
            return;
        }
        // Brings back a window that hide() made GONE, unless mKeepHidden is set.
        if (getVisibility() != View.VISIBLE && !mKeepHidden) {
            setVisibility(View.VISIBLE);
        }
        currentCardData = card;

        // Select cards skip the full-screen check. Other cards that ask for full screen go to
        // FloatWindowManager, and processing here then continues.
        if (card instanceof SelectCardData) {
            LogUtils2.d(TAG, "checkNeedStartFull(), don't limit SelectCard");
        } else {
            boolean cardNeedStartFull = card.checkCardNeedStartFull();
            LogUtils2.d(TAG, "checkNeedStartFull(), cardNeedStartFull: " + cardNeedStartFull);
            if (cardNeedStartFull) {
                FloatWindowManager.getInstance().startFullScreen(card, true, 1, true, true);
            }
        }
        //不支持carlife的卡片不展示
        if (!card.isCarlifeCard()) {
            LogUtils2.d(TAG, "card not support carlife, do not show");
            if (!(card instanceof AskCardData)) {
                mCardContent.removeAllViews();
                if (!card.isNeedRecognize()) {
                    onDisappearScheduled(500, true);
                }
            } else {
                // 询问卡片，显示asr和详情文本
                AskCardData askCardData = (AskCardData) card;
                showAsrText(askCardData.getTextContent(), askCardData.isLast());

            }
            return;
        }
        // The flags are changed only after the isCarlifeCard check above, so resetting it here
        // does not affect which branch was taken.
        card.setCarModeCard(true);
        card.setCarlifeCard(false);
        // The view is built with the car display context. When the factory returns null, the
        // previous content stays on screen.
        CardView cardView = CardViewFactory.createCardView(mDisplayContext, card.mCardType, 0);
        if (cardView != null) {
            clearAnimText();
            cardView.loadCardData(card);
            mCardContent.removeAllViews();
            if (cardView instanceof View) {
                View v = (View) cardView;
                mCardContent.addView(v);
                // The listener removes itself first, so the slide-up runs once. Returning false
                // cancels that first draw, so the card's first visible frame is the start of the
                // animation.
                v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        v.getViewTreeObserver().removeOnPreDrawListener(this);
                        LogUtils2.d(TAG, "onPreDraw, startAnim!");
                        mCardContent.setVisibility(View.VISIBLE);
                        mCardContent.startAnimation(FloatAnimationUtil.getSlideUpFastSet());
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void minimize() {
        // Does nothing until the window has been added and its params exist.
        if (mLayoutParams == null || mWindowManager == null || !isAttachedToWindow()) return;
        LogUtils2.v(TAG, "updateCommandStartStatus");
        // While a command runs, the window takes neither focus nor touches, so input passes to
        // what lies beneath. restore clears both flags and restores FLAG_NOT_TOUCH_MODAL.
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    @Override
    public void restore() {
        // Like minimize, this is a no-op before the window is shown or after it is removed.
        if (mLayoutParams == null || mWindowManager == null || !isAttachedToWindow()) {
            LogUtils2.v(TAG, "updateCommandEndStatus failed");
            return;
        }
        LogUtils2.v(TAG, "updateCommandEndStatus");
        mLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    // 显示窗口
    @Override
    public void show() {
        // The input hook is created only once, so repeated show() calls do not register the
        // listener twice.
        LogUtils2.v(TAG, "show window");
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        if (mInputHook == null) {
            mInputHook = new InputEventDispatcher();
            mInputHook.register(mInputEventListener);
        }
    }

    // 隐藏窗口
    @Override
    public void hide() {
        // Unregistering the hook turns off back-press removal while the window is hidden.
        LogUtils2.v(TAG, "hide window");
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }

        if (mInputHook != null) {
            mInputHook.unregister();
            mInputHook = null;
        }
    }

    /**
     * The animation starts only when the view is attached and no exit is already running. The
     * session cleanup below runs on every call, attached or not, and a later hideFloatView repeats
     * part of it.
     */
    @Override
    public void remove() {
        LogUtils2.v(TAG, "removeWinView: " + mDisappearing);
        if (mWindowManager != null && isAttachedToWindow()) {
            if (!mDisappearing) {
                playDisappearAnimation();
            }
        }
        // cardRemoved must be read before the session reset below. A blank tap sets it to false,
        // so in that case the session is cleared.
        if (!mWindowController.getCardRemoved()) {
            AgentServiceManager.getInstance().clearSession();
        }

        AgentServiceManager.getInstance().resetSessionState();
        EventDispatcher.getInstance().clearNluSlot();
        EventDispatcher.getInstance().clearLastPayload();
        CommandFactory.clearMessageBuilder();
        AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
        AgentServiceManager.getInstance().stopAgentSession();
        EventBus.getDefault().post(new SpeechStatusEvent(1002, this.getClass()));
    }

    private void playDisappearAnimation() {
        LogUtils2.d(TAG, "disappearAnimation visible: " + this.getVisibility());
        // A hidden window or hidden content cannot show an exit animation, so the window is torn
        // down at once and mDisappearing is reset directly.
        if (this.getVisibility() != View.VISIBLE || mRealViewContent.getVisibility() != View.VISIBLE) {
            if (isAttached()) {
                LogUtils2.v(TAG, "really remove when hide");
                hideFloatView(null);
            }
            EventDispatcher.getInstance()
                    .resetCommandExecutor(5);
            mDisappearing = false;
            return;
        }

        // The slide distance is the larger of the window height and 98 dp. A 2400 px window slides
        // 2400 px, while a window shorter than 294 px at density 3.0 still slides 294 px.
        AnimationSet disappearAnim = FloatAnimationUtil.getSlideDownOnlySet(Math.max(mLayoutParams.height, dpToPx(98.0f)));

        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
            boolean cancelAnim = false;

            @Override
            public void onAnimationStart(Animation animation) {
                mDisappearing = true;
                LogUtils2.d(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.v(TAG, "disappearAnimation onAnimationEnd" + !cancelAnim);
                // Teardown happens only when the animation ends. A second remove during the
                // animation does not start it again, because mDisappearing is already true.
                if (!cancelAnim) {
                    if (isAttached()) {
                        LogUtils2.v(TAG, "remove after disappear animation");
                        hideFloatView(null);
                    }
                    EventDispatcher.getInstance().resetCommandExecutor(5);
                    mDisappearing = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Any running animation on the content is cleared, so the exit animation starts from the
        // content's current layout.
        mRealViewContent.clearAnimation();
        mRealViewContent.startAnimation(disappearAnim);

        // This is set as soon as the animation is started, not only in onAnimationStart. A
        // showFloatView call that arrives before the first frame is then deferred, and a second
        // remove does not restart the animation.
        mDisappearing = true;
        LogUtils2.d(TAG, "start disappear Animation!");
    }

    @Override
    public void onTimerStarted(int time, int disappearPos, boolean afterTTS) {
        LogUtils2.d(TAG, "startTimer ms: " + time + ", source: "
                + disappearPos + ", isattach: " + isAttached() + ", startAfterTTS: " + afterTTS);
        // The request is ignored when the window is not shown or a contact or map choose card is
        // on screen, so choices are not cut off.
        if (!isAttached()) {
            return;
        }
        if (currentCardData instanceof ContactsChooseCardData ||
                currentCardData instanceof MapChooseCardData) {
            return;
        }
        // Starting a new timer replaces the old one, so only the latest delay is in effect.
        cancelTimer();

        mTimer = new Timer();
        mTimerTask = new RemoveTimerTask();
        mTimer.schedule(mTimerTask, time);
    }

    @Override
    public void onTimerStopped(int disappearPos) {
        LogUtils2.d(TAG, "stopTimer source: " + disappearPos + ", isattach: " + isAttached());
        if (disappearPos == 8 && isAttached()) {
            cancelTimer();
        }
    }

    /**
     * Can be called when no timer exists. Timer.cancel discards its scheduled task and ends its
     * thread once any running task finishes.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    @Override
    public void onDisappearScheduled(int time, boolean afterTTS) {
        LogUtils2.d(TAG, "disappearMinFloatWindow ms = " + time + ", startAfterTTS: " + afterTTS);
        if (!isAttached()) {
            LogUtils2.d(TAG, "is not attached, do not handle disappearMinFloatWindow");
            return;
        }
        if (afterTTS) {
            // With voice broadcast closed, removal is scheduled directly after time ms instead of
            // waiting for disappear.
            if (ExecutorStatus.getInstance().isVoiceBroadcastClosed()) {
                LogUtils2.d(TAG, "afterTTS error, remove after： " + time);
                Disposable disposable = TaskExecutor.getInstance().scheduleOnMainDelayed(this::removeAfterTtsError, time, TimeUnit.MILLISECONDS);
                mDisappearDisposables.add(disposable);
            } else {
                //消息回复,不消失
                if (!MessageReplyManager.getInstance().isMessageEmpty()) {
                    // While replies are pending, -1 makes the next disappear() do nothing, so the
                    // window stays open.
                    waitDisappearTime = -1;
                } else {
                    waitDisappearTime++;
                    LogUtils2.d(TAG, "add waitDisappearTime: " + waitDisappearTime);
                    // The stored value is the delay passed in. For example, 500 makes disappear()
                    // schedule removal 500 ms after TTS ends.
                    waitDisappearTime = time;
                }
            }
        } else {
            Disposable disposable = TaskExecutor.getInstance().scheduleOnMainDelayed(this::removeAfterTimeout, time, TimeUnit.MILLISECONDS);
            mDisappearDisposables.add(disposable);
        }
    }

    private void removeAfterTtsError() {
        remove();
    }

    private void removeAfterTimeout() {
        remove();
    }

    /**
     * TTS完成
     */
    @Override
    public void disappear() {
        // Runs when TTS has finished. The stored delay is not cleared when the removal is
        // scheduled, so a second call before removeAndResetWait runs schedules another removal.
        // Both disposables are kept in the list.
        LogUtils2.d(TAG, "disappear() waitDisappearTime: " + waitDisappearTime);
        if (waitDisappearTime >= 0) {
            Disposable disposable = TaskExecutor.getInstance().scheduleOnMainDelayed(this::removeAndResetWait, waitDisappearTime, TimeUnit.MILLISECONDS);
            mDisappearDisposables.add(disposable);
        }
    }

    /**
     * The wait is cleared only after removal, so an onDisappearScheduled that arrives later starts
     * from a clean state.
     */
    private void removeAndResetWait() {
        remove();
        waitDisappearTime = -1;
    }

    // 监听用户息屏，息屏时销毁悬浮窗
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        // Screen off calls hideFloatView directly. This skips the exit animation and remove()'s
        // abandoning of audio focus and session stop.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LogUtils2.d(TAG, " screen off, remove car mode window");
                hideFloatView(null);
            }
        }
    };

    /**
     * A ViewStub can be inflated only once, so the null check keeps later calls from inflating it
     * again. inflateViews must have set the stub first.
     */
    private void initRecordingView() {
        if (mRecordingTextView == null) {
            mRecordingTextView = mRecordingTextStub.inflate();
            mAnimTextView = mRecordingTextView.findViewById(com.vivo.base.agent.R.id.record_input);
        }
    }

    // mAnimTextView用于播放动画文本效果
    public void showAsrText(String text, boolean isLast) {
        // Non-empty text replaces any card. Final text is set at once with the animation
        // cancelled, while partial text is animated. Null or empty text clears the view and hides
        // it.
        LogUtils2.d(TAG, "asrText: " + text + ", isFinal: " + isLast);
        initRecordingView();
        if (!TextUtils.isEmpty(text)) {
            mCardContent.removeAllViews();
            mAnimTextView.setVisibility(VISIBLE);
            if (isLast) {
                mAnimTextView.cancelAnimation();
                mAnimTextView.setText(text);
            } else {
                mAnimTextView.setAnimatedText(text);
            }
        } else {
            mAnimTextView.setText(null);
            mAnimTextView.setAnimatedText(null);
            mAnimTextView.setVisibility(GONE);
        }
    }

    public void clearAnimText() {
        // Does nothing before the recording view exists, so clearing never inflates the stub just
        // to empty it.
        LogUtils2.d(TAG, "clearAnimText");
        if (mRecordingTextView != null) {
            showAsrText(null, false);
        }
    }
}
