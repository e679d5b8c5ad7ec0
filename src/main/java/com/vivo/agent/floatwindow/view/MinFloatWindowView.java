package com.vivo.agent.floatwindow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.vivo.agent.PrivacyState;
import com.vivo.agent.R;
import com.vivo.agent.StartupTracer;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.EventText;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.CircleLightUtil;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.StatusBarUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.audiocard.big.AnimeAudioCardHelper;
import com.vivo.agent.business.audiocard.big.AnimeAudioData;
import com.vivo.agent.business.audiocard.big.AnimeAudioManager;
import com.vivo.agent.business.audiocard.big.AnimeAudioView;
import com.vivo.agent.business.festivalanime.FestivalAnimManager;
import com.vivo.agent.business.festivalanime.FestivalAnimView;
import com.vivo.agent.business.notalkguide.NoTalkGuideManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.event.EventSender;
import com.vivo.agent.shortvalue.ShortValue;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.SecondPageRenderFinshEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.actor.ActorPluginManager;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.floatwindow.custom.FloatContentView;
import com.vivo.agent.floatwindow.custom.JoviHomePageBtn;
import com.vivo.agent.floatwindow.custom.JoviKeyboardBtn;
import com.vivo.agent.floatwindow.custom.JoviRecordView;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.util.OrientationUtil;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.location.LocationUtil;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.model.carddata.JoviVolumeCardData;
import com.vivo.agent.model.carddata.MsgReplyCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.startchannelfactory.business.PushBusiness;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.BackgroundUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.view.activities.EmptyActivity;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.card.sdk.CardClient;

public class MinFloatWindowView extends ConstraintLayout implements FloatViewCallback, FloatWindowManager.FloatWindowListener {
    private final String TAG;
    /**
     * Created in initMinWindow from the view's own context, or lazily by getOrientationAngle from
     * mDisplayContext. It stays null until one of those runs, which is why showWindow and the
     * command-status methods check it before use.
     */
    private WindowManager mWindowManager;
    /**
     * Rebuilt on every initMinWindow call from mWinStyle. Its flags are edited in place: command
     * start ORs in 0x18, command end clears 0x18 and sets 0x20, and dictation toggles 0x08 alone.
     * Each edit is pushed to the window with updateViewLayout.
     */
    private MinFloatWindowLayoutParams mWMParams;

    private final int ANIM_DURATION;
    /**
     * Holds Configuration orientation values, 1 for portrait and 2 for landscape. It is -1 until
     * initMinWindow sets it from the shape of the params. onConfigurationChanged compares against
     * it to skip repeated portrait updates.
     */
    private int mLastOrientation;
    /**
     * Written only by changeOrientationInPad: 0 after a landscape pass, 1 after a portrait pass,
     * -1 before either. The sense is inverted, so 0 means landscape.
     */
    private int mLastLandScape;
    /**
     * Fold state sampled at attach. onConfigurationChanged removes the whole window when the
     * current state differs from it.
     */
    private boolean mLastFoldableState;
    private InputEventDispatcher mInputEventDispatcher;
    private AudioManager mAudioManager;
    private BaseCardData mCardData;
    private BaseCardData mPreCardData;
    /**
     * Command type passed to showCard. initMinWindow asks for the command-start window flags for
     * types 0, 3 and 100.
     */
    private int mNotifyType;
    /**
     * Set from the cancelResult argument of removeWinView. The removal paths skip
     * resetCommandExecutor(5) for some values: 11 and 22 everywhere, and also 18 in
     * disappearAnimation.
     */
    private int mCommandStatus;
    private boolean mIsReceiverRegistered;
    private boolean mIsWindowAdded;
    /**
     * Timestamps for the 500 ms keyboard-button debounce. Both are reset to 0 on detach, so the
     * first click after a new attach passes the gap test.
     */
    private long mKeyboardClickTime;
    private long mLastKeyboardClickTime;
    /**
     * Back-press timestamps shared by the input-hook listener and dispatchKeyEvent. Because both
     * read and write them, a back key seen by both paths within 200 ms is acted on once.
     */
    private long mBackPressTime;
    private long mLastBackPressTime;
    /**
     * Set when a back press only collapsed an expanded view. dispatchKeyEvent clears it on
     * ACTION_UP, so a slow key release after a collapse cannot also close the window.
     */
    private boolean mBackHandled;
    private final int BACK_PRESS_INTERVAL;
    private final int CLICK_INTERVAL;
    private final int KEEP_SCREEN_ON_INTERVAL;
    private final int LOCK_CHECK_INTERVAL;
    /**
     * Message codes for mHandler. handleMessage switches on the same literal values: 0 keeps the
     * screen awake, 1 retries command end, 4 enters dictation, and 5 checks the lock state.
     */
    private final int MSG_KEEP_SCREEN_ON;
    private final int MSG_UPDATE_COMMAND_END;
    private final int MSG_SHOW_CARD_DELAY;
    private final int MSG_ENTER_DICTATION;
    private final int MSG_CHECK_LOCK_SCREEN;
    /**
     * Scaled touch slop in pixels. A finger must move upward more than this from ACTION_DOWN
     * before handleDragTouch starts a drag.
     */
    private final int mTouchSlop;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Recomputed by checkTouchArea on each ACTION_DOWN or hover enter and read when the gesture
     * ends. A press that starts outside the content therefore counts as outside even if it is
     * released inside.
     */
    private boolean mIsTouchOutside;
    private boolean mIsDragging;
    private int mDownX;
    private int mDownY;
    private int mLastMoveY;
    private boolean mIsMovingUp;
    private Rect mContentRect;
    private Rect mRecordRect;
    private Context mDisplayContext;
    /**
     * Raised for 1000 ms after every drag-style touch release. The keyboard and home-page click
     * listeners ignore clicks while it is set.
     */
    private boolean mIsForbiddenBt;
    private boolean mHasWindowFocused;
    /**
     * Set to 1 when checkNeedStartFull begins a full-screen transition. The drag or fling end
     * callbacks pass it to startFullActivity and then reset it to 0.
     */
    private int mStartFullType;
    /**
     * Class names of three third-party music lock-screen activities and one further package name.
     * getNowNavigationHeight compares against the same strings written out as literals.
     */
    private final String NETEASE_LOCK_SCREEN_ACTIVITY;
    private final String QQMUSIC_LOCK_SCREEN_ACTIVITY;
    private final String KUGOU_LOCK_SCREEN_ACTIVITY;
    private final String MAGAZINE_PACKAGE;
    /**
     * Raw style value from setFloatViewType. It is -1 until the first call, so the first call with
     * any real style goes down the rebuild path and creates mFloatConfig.
     */
    private int mWinStyle;
    private int mAssType;
    /**
     * Built by FloatViewUtils.buildStyle in setFloatViewType and null before that. Its width and
     * height fields double as second-layer button type codes. goUnlockVisibility, tipsVisibility
     * and contentVisibility hold View visibility values.
     */
    private FloatViewUtils.StyleConfig mFloatConfig;
    /**
     * True from the start of the content exit animation until its end handler body runs. It blocks
     * a second disappearAnimation from removeWinView, and both the listener and the 300 ms
     * fallback check it so the removal body runs once.
     */
    private boolean mIsDisappearAnimRun;
    private int mShowCount;
    private AnimeAudioView mAnimeAudioView;
    private ViewStub mAnimeAudioStub;
    private FestivalAnimView mFestivalAnimView;
    private ViewStub mFestivalAnimStub;
    private Space mFoldStartSpace;
    private Space mFoldEndSpace;
    private JoviHomePageBtn mHomePageView;
    private JoviKeyboardBtn mKeyboardView;
    private ViewStub mSecondLayerStub;
    private View mSecondLayerView;
    private JoviRecordView mRecordView;
    private Space mNavigationSpace;
    private ConstraintLayout mContentLayout;
    private FloatAnimView mFloatAnimView;
    private FloatContentView mFloatContentView;
    private TextView mLoadingText;
    private ProgressBar mLoadingProgress;
    /**
     * When set, the end or cancel of the top-align transition restores the record view to
     * mFloatConfig.tipsVisibility and clears the flag. onDetachedFromWindow also clears it.
     */
    boolean mNeedRestoreRecordVisibility;
    /**
     * mDragAnimEnd and mAnimCallbackRegistered form a two-sided handshake. fadeOutAfterStartFull
     * starts when the second of them becomes true, whether that is the drag or fling end or
     * onAnimCallRegistered(true).
     */
    private boolean mDragAnimEnd;
    private boolean mAnimCallbackRegistered;
    private int mLandScapeBtnMargin;
    private int mPortraitBtnMargin;
    private final int mPadPortraitMargin;
    private final int mPadLandMargin;
    /**
     * Cached pixel sizes of the fold-open side margins. -1 means not yet read; the getters fill
     * them from resources on first use.
     */
    private int mFoldOpenMarginHorizontal;
    private int mFoldOpenLandMarginHorizontal;
    private final int HOVER_AREA_EXTRA;
    /**
     * Whether the current show displays a card rather than the main state. It decides whether an
     * orientation change may start full screen, and it is passed to startFullActivity.
     */
    private boolean mIsThisTimeHasCard;
    private Handler mHandler;
    private InputEventDispatcher.InputEventListener mInputEventListener;
    private BroadcastReceiver mSystemReceiver;
    private View.OnClickListener mKeyboardClickListener;
    private View.OnClickListener mHomePageClickListener;
    private View.OnClickListener mKeyboardFunctionClickListener;
    private View.OnClickListener mScannerClickListener;

    public MinFloatWindowView(Context context) {
        this(context, (AttributeSet)null);
    }

    public MinFloatWindowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Initializes the constants and builds the handler, the back-key hook, the broadcast receiver
     * and the click listeners as anonymous objects tied to this view; none of them is registered
     * here. System services come from DisplayManager.getCarContext(), kept in mDisplayContext and
     * used later for settings, receivers and power checks.
     */
    public MinFloatWindowView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.TAG = "MinFloatWindowView";
        this.ANIM_DURATION = 250;
        this.mLastOrientation = -1;
        this.mLastLandScape = -1;
        this.mLastFoldableState = true;
        this.mNotifyType = -1;
        this.mCommandStatus = -1;
        this.mIsReceiverRegistered = false;
        this.mIsWindowAdded = false;
        this.mBackHandled = false;
        this.BACK_PRESS_INTERVAL = 200;
        this.CLICK_INTERVAL = 500;
        this.KEEP_SCREEN_ON_INTERVAL = 5000;
        this.LOCK_CHECK_INTERVAL = 1000;
        this.MSG_KEEP_SCREEN_ON = 0;
        this.MSG_UPDATE_COMMAND_END = 1;
        this.MSG_SHOW_CARD_DELAY = 3;
        this.MSG_ENTER_DICTATION = 4;
        this.MSG_CHECK_LOCK_SCREEN = 5;
        // Converted once to pixels: side margins for the bottom buttons (40 dp landscape, 20 dp
        // portrait) and content margins for pads (36 dp portrait, 96 dp landscape). At density
        // 3.0, for example, 40 dp becomes 120 px.
        this.mLandScapeBtnMargin = DensityUtils.dp2px(AgentApplication.getAppContext(), 40.0F);
        this.mPortraitBtnMargin = DensityUtils.dp2px(AgentApplication.getAppContext(), 20.0F);
        this.mPadPortraitMargin = DensityUtils.dp2px(AgentApplication.getAppContext(), 36.0F);
        this.mPadLandMargin = DensityUtils.dp2px(AgentApplication.getAppContext(), 96.0F);
        this.mFoldOpenMarginHorizontal = -1;
        this.mFoldOpenLandMarginHorizontal = -1;
        this.HOVER_AREA_EXTRA = 20;
        this.mShowCount = 0;
        this.mIsThisTimeHasCard = false;
        this.mIsDisappearAnimRun = false;
        this.mStartFullType = 0;
        this.mIsForbiddenBt = false;
        this.mHasWindowFocused = false;
        this.NETEASE_LOCK_SCREEN_ACTIVITY = "com.netease.cloudmusic.activity.LockScreenActivity";
        this.QQMUSIC_LOCK_SCREEN_ACTIVITY = "com.tencent.qqmusic.business.lockscreennew.LockScreenActivity";
        this.KUGOU_LOCK_SCREEN_ACTIVITY = "com.kugou.android.app.lockscreen.LockScreenActivity";
        this.MAGAZINE_PACKAGE = "com.vivo.magazine";
        this.mWinStyle = -1;
        this.mAssType = 0;
        this.mNeedRestoreRecordVisibility = false;
        // Runs on the main looper, so every case touches views on the UI thread.
        // onDetachedFromWindow and removeWinView drop the queued messages, which ends the
        // self-reposting loops below.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        // Keep-awake loop: while the view is attached and visible it wakes the
                        // screen and re-posts itself 5000 ms later. Once the view is hidden or
                        // detached, the check fails and the loop stops without re-posting;
                        // showWindow restarts it.
                        if (MinFloatWindowView.this.isAttachedToWindow() && MinFloatWindowView.this.getVisibility() == View.VISIBLE) {
                            LogUtils2.i("MinFloatWindowView", "keepScreenWakeUp");
                            AppLaunchUtil2.wakeScreenAt(AgentApplication.getAppContext(), SystemClock.uptimeMillis());
                            MinFloatWindowView.this.mHandler.sendEmptyMessageDelayed(0, 5000L);
                        }
                        break;
                    case 1:
                        MinFloatWindowView.this.updateCommandEndStatus();
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                        // Entering dictation applies only while the window is flagged as added, so
                        // a message that arrives after removal is ignored.
                        if (MinFloatWindowView.this.isWindowAdded()) {
                            FloatWindowManager.getInstance().setWindowState(WindowState.DictationState.INSTANCE);
                        }
                        break;
                    case 5:
                        // Lock check every 1000 ms while attached. If the screen is no longer
                        // interactive and the agent is not busy, the window is hidden. The message
                        // keeps re-posting after hiding for as long as the view stays attached.
                        if (MinFloatWindowView.this.isAttachedToWindow()) {
                            PowerManager powerManager = (PowerManager)MinFloatWindowView.this.mDisplayContext.getSystemService("power");
                            if (powerManager != null) {
                                LogUtils2.d("MinFloatWindowView", "the lockScreen status is " + powerManager.isInteractive());
                            }

                            boolean agentEnabled = AgentServiceManager.getInstance().isAgentBusy();
                            if (powerManager != null && !powerManager.isInteractive() && !agentEnabled) {
                                FloatWindowManager.getInstance().hideFloatWindow(true, true, true, false);
                            }

                            MinFloatWindowView.this.mHandler.sendEmptyMessageDelayed(5, 1000L);
                        }
                }

                super.handleMessage(msg);
            }
        };
        // Back-key hook, added to mInputEventDispatcher by registerSystemReceiver. It always
        // returns false, so the key is never consumed by this listener.
        this.mInputEventListener = new InputEventDispatcher.InputEventListener() {
            @Override
            public boolean onInputEvent(InputEvent event) {
                if (event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent)event;
                    // Only the down half of a back press reaches this hook.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtils2.d("MinFloatWindowView", "Back press");
                        MinFloatWindowView.this.mBackPressTime = System.currentTimeMillis();
                        // Debounce: only a press more than 200 ms after the previous one acts. For
                        // example, presses at 1000 ms and 1150 ms are 150 ms apart, so the second
                        // is ignored, but it still moves mLastBackPressTime to 1150 at the end.
                        if (Math.abs(MinFloatWindowView.this.mBackPressTime - MinFloatWindowView.this.mLastBackPressTime) > 200L) {
                            // In keyboard style, while float view 6 reports isImeUp, the back
                            // press is left to the keyboard and this hook steps aside.
                            if (FloatViewUtils.isKeyboardStyle(MinFloatWindowView.this.mWinStyle)) {
                                Bundle bundle = FloatViewManager.getInstance().queryView(6, "isImeUp", (HashMap)null);
                                if (bundle != null && bundle.getBoolean("isImeUp", false)) {
                                    LogUtils2.d("MinFloatWindowView", "keyboard windowview ime is up, minfloatwindowview not handle this back press");
                                    MinFloatWindowView.this.mLastBackPressTime = System.currentTimeMillis();
                                    return false;
                                }
                            }

                            // A back press on an expanded content view only collapses it. Setting
                            // mBackHandled stops dispatchKeyEvent from closing the window on the
                            // release of the same press.
                            if (MinFloatWindowView.this.isExpanded()) {
                                MinFloatWindowView.this.collapseExpandedView();
                                MinFloatWindowView.this.mBackHandled = true;
                                MinFloatWindowView.this.mLastBackPressTime = System.currentTimeMillis();
                                return false;
                            }

                            Map map = new HashMap();
                            map.put("reason", "by_user");
                            if (AppSettings.getInstance().updateInstructionDialog()) {
                                DataReportUtil.getInstance().scheduleReport("005|003|01|032", map);
                            }

                            LogUtils2.d("MinFloatWindowView", "inputhook Back press");
                            // Otherwise back closes the window and its status and resets the
                            // command executor with reason 2.
                            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                            EventDispatcher.getInstance().resetCommandExecutor(2);
                        }

                        MinFloatWindowView.this.mLastBackPressTime = System.currentTimeMillis();
                    }
                }

                return false;
            }
        };
        // Registered only while attached, by registerSystemReceiver. It maps system broadcasts to
        // FloatWindowManager calls: most dialog-close reasons and the reboot menu remove the
        // window, the home key and home gesture hide it, slide-up panel expansion removes it,
        // unlock refreshes navigation spacing, and power-off hides it.
        this.mSystemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                LogUtils2.v("MinFloatWindowView", "onReceive : " + intent + ", reason=" + reason);
                // Home-gesture start and end broadcasts skip this chain and are handled in the
                // final else branch.
                if (!TextUtils.equals("com.vivo.upslide.intent.action.GESTURE_START", intent.getAction()) && !TextUtils.equals("com.vivo.upslide.intent.action.GESTURE_END", intent.getAction())) {
                    if (TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())) {
                        // A CLOSE_SYSTEM_DIALOGS broadcast with no reason extra is ignored.
                        if (reason != null) {
                            // Reasons other than homekey and recentapps remove the window. The
                            // exception is a current AskCardData whose text contains the shut_down
                            // string; that card stays on screen.
                            if (!"homekey".equals(reason) && !"recentapps".equals(reason)) {
                                BaseCardData baseCardData = FloatWindowManager.getInstance().getNowCardData();
                                if (baseCardData instanceof AskCardData) {
                                    if (!((AskCardData)baseCardData).getTextContent().toString().contains(AgentApplication.getAppContext().getString(R.string.shut_down))) {
                                        SmartVoiceManager.getInstance().isSpeaking();
                                        SmartVoiceManager.getInstance().onRecognizeType(3);
                                        FloatWindowManager.getInstance().removeFloatWindow();
                                    }
                                } else {
                                    SmartVoiceManager.getInstance().isSpeaking();
                                    SmartVoiceManager.getInstance().onRecognizeType(3);
                                    FloatWindowManager.getInstance().removeFloatWindow();
                                }
                            } else {
                                // With gesture navigation on (setting 1 or 2), the homekey or
                                // recentapps reason is ignored here. The home case is then covered
                                // by the gesture broadcasts in the last branch.
                                if (MinFloatWindowView.this.isGestureNavigation()) {
                                    LogUtils2.e("MinFloatWindowView", "intercept home key event in gesture navigation bar");
                                    return;
                                }

                                LogUtils2.v("MinFloatWindowView", "home key press");
                                // Hides the window rather than removing it, reports a user exit,
                                // and resets the executor with reason 1.
                                FloatWindowManager.getInstance().hideFloatWindow(false, true, true, false);
                                Map hashMap = new HashMap();
                                hashMap.put("reason", "by_user");
                                DataReportUtil.getInstance().scheduleReport("005|003|01|032", hashMap);
                                EventDispatcher.getInstance().resetCommandExecutor(1);
                            }
                        }
                    } else if ("com.vivo.intent.action.SHOW_REBOOT_MENU".equals(intent.getAction())) {
                        BaseCardData baseCardData = FloatWindowManager.getInstance().getNowCardData();
                        if (baseCardData instanceof AskCardData) {
                            if (!((AskCardData)baseCardData).getTextContent().toString().contains(AgentApplication.getAppContext().getString(R.string.shut_down))) {
                                SmartVoiceManager.getInstance().isSpeaking();
                                SmartVoiceManager.getInstance().onRecognizeType(3);
                                FloatWindowManager.getInstance().removeFloatWindow();
                            }
                        } else {
                            SmartVoiceManager.getInstance().isSpeaking();
                            SmartVoiceManager.getInstance().onRecognizeType(3);
                            FloatWindowManager.getInstance().removeFloatWindow();
                        }
                    } else if ("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED".equals(intent.getAction())) {
                        // Removes the window only when the slide-up panel starts expanding; other
                        // panel states pass through.
                        if ("starting_expand".equals(intent.getStringExtra("panel_state"))) {
                            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                        }
                    } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                        try {
                            // A value of 0 is the only one for which getNowNavigationHeight can
                            // return a nonzero height. So after unlock the bottom spacing and the
                            // window y offset are recomputed only in that case. A missing setting
                            // reads as -1 and causes no update.
                            int isNavigateHidden = Settings.Secure.getInt(MinFloatWindowView.this.mDisplayContext.getContentResolver(), "navigation_gesture_on", -1);
                            if (isNavigateHidden == 0 && MinFloatWindowView.this.isAttachedToWindow()) {
                                LogUtils2.d("MinFloatWindowView", "ACTION_USER_PRESENT, need update float bottom navigation height!!!");
                                // Orientation 0 counts as landscape in updateLayoutByOrientation
                                // only when the params are wider than they are tall; otherwise
                                // this takes the portrait-style branch.
                                MinFloatWindowView.this.updateLayoutByOrientation(0);
                                MinFloatWindowView.this.updateNavigationOffset();
                            }
                        } catch (Exception exception) {
                            LogUtils2.e("MinFloatWindowView", "ACTION_USER_PRESENT, exception: " + exception);
                        }
                    } else if (TextUtils.equals("com.vivo.systemui.poweroff.action.ENTER_POWER_OFF", intent.getAction())) {
                        FloatWindowManager.getInstance().hideFloatWindow(true, false, true, true);
                    }
                } else {
                    // Home-gesture path: hide, report a user exit, reset with reason 1, then
                    // re-check the floating icon 1600 ms later.
                    LogUtils2.v("MinFloatWindowView", "os11 home gesture swipe");
                    FloatWindowManager.getInstance().hideFloatWindow(false, true, true, false);
                    Map map = new HashMap();
                    map.put("reason", "by_user");
                    DataReportUtil.getInstance().scheduleReport("005|003|01|032", map);
                    EventDispatcher.getInstance().resetCommandExecutor(1);
                    // After the home gesture settles, bring back the jovi icon float view if it should be shown
                    TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ComponentName currentActivityComponentName = EventDispatcher.getInstance().getCurrentActivity();
                            boolean needShow = currentActivityComponentName != null
                                    && SpecialStateBaseUtil.needShowFloatIcon(EventDispatcher.getInstance().getCurrentActivity().getClassName());

                            boolean hasView = FloatWindowManager.getInstance().hasJoviFloatView();
                            boolean floatWindowViewAttached = FloatWindowManager.getInstance().isMinFloatViewAttached();
                            boolean attach = true;
                            // attach is true when the min float view is attached or full-screen
                            // keep-alive is on. The icon is shown only when attach is false, no
                            // icon view exists, the current activity needs one, and no card is
                            // showing.
                            if (!floatWindowViewAttached && !FullScreenStateHolder.getInstance().getKeepAlive()) {
                                attach = false;
                            }

                            LogUtils2.d("MinFloatWindowView", "check jovi icon float view after gesture end\uff0c hasview: " + hasView + ", neeShow: " + needShow + ", attach: " + attach + ", floatWindowViewAttached: " + floatWindowViewAttached);
                            if (!hasView && needShow && !attach && !FloatWindowManager.getInstance().hasCardShowing()) {
                                FloatWindowManager.getInstance().showJoviFloatIcon();
                            }

                        }
                    }, 1600L, TimeUnit.MILLISECONDS);
                }

            }
        };
        // Keyboard button. It is ignored in split screen and during the post-drag block, accepts
        // at most one click per 500 ms, and shows a toast instead on the lock screen. Otherwise it
        // reports the click, cancels the agent session, clears the command message builder and
        // requests the keyboard-mode window with delay=true.
        this.mKeyboardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils2.v("MinFloatWindowView", "mKeyboardClickListener ");
                if (FullScreenStateHolder.getInstance().getSplitScreen()) {
                    LogUtils2.i("MinFloatWindowView", "mKeyboardClickListener forbidden Bt");
                } else if (MinFloatWindowView.this.mIsForbiddenBt) {
                    LogUtils2.i("MinFloatWindowView", "mKeyboardClickListener mIsForbiddenBt true");
                } else {
                    MinFloatWindowView.this.mKeyboardClickTime = System.currentTimeMillis();
                    // Example: last accepted click at 10,000 ms and a new click at 10,300 ms give
                    // 300, which is not above 500, so the click is dropped and
                    // mLastKeyboardClickTime stays at 10,000.
                    if (MinFloatWindowView.this.mKeyboardClickTime - MinFloatWindowView.this.mLastKeyboardClickTime > 500L) {
                        MinFloatWindowView.this.mLastKeyboardClickTime = MinFloatWindowView.this.mKeyboardClickTime;
                        if (SpecialStateBaseUtil.isScreenLocked(MinFloatWindowView.this.mDisplayContext)) {
                            ToastUtils.showToast(MinFloatWindowView.this.mDisplayContext, MinFloatWindowView.this.mDisplayContext.getString(R.string.lock_screen_forbidden_tips), 2000);
                        } else {
                            Map map = new HashMap();
                            map.put("clickid", "4");
                            DataReportUtil.getInstance().scheduleReport("066|002|01|032", map);
                            AgentServiceManager.getInstance().cancelAgentSession();
                            CommandFactory.clearMessageBuilder();
                            HashMap params = new HashMap();
                            params.put("delay", "true");
                            SpeechRecognizerHolder.getInstance().showKeyboardModeFloatWindow(params);
                        }
                    }

                }
            }
        };
        // Home-page button. When the home activity is already in front, it only removes the
        // window. While privacy agreement is pending, it sends the privacy dialog payload.
        // Otherwise it opens the home deep link. In all three cases it reports the click and then
        // removes the window.
        this.mHomePageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FullScreenStateHolder.getInstance().getSplitScreen()) {
                    LogUtils2.i("MinFloatWindowView", "mHomePageClickListener forbidden Bt");
                } else if (MinFloatWindowView.this.mIsForbiddenBt) {
                    LogUtils2.i("MinFloatWindowView", "mKeyboardClickListener mIsForbiddenBt true");
                } else {
                    if (EventDispatcher.getInstance().getCurrentActivity() != null && "com.vivo.agent.desktop.view.activities.JoviHomeNewActivity".equals(EventDispatcher.getInstance().getCurrentActivity().getClassName())) {
                        LogUtils2.d("MinFloatWindowView", "in already in JoviHomeNewActivity, directly remove window");
                    } else if (PrivacyState.needAgree) {
                        PayloadSender.dispatch((VivoPayload)PayloadBuilder.createDialogPayload("com.vivo.agent", AgentApplication.getAppContext().getString(R.string.user_privacy_policy_dialog_title), null));
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("agent://homeviewpager/home"));
                        intent.putExtra("source", "bottomright");
                        intent.putExtra("page_position", 0);
                        // CLEAR_TASK with NEW_TASK opens the home page in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PayloadSender.dispatch((VivoPayload)PayloadBuilder.createIntentPayload(intent, null));
                    }

                    Map map = new HashMap();
                    map.put("source", "1");
                    map.put("button", "2");
                    DataReportUtil.getInstance().scheduleReport("063|001|01|032", map);
                    map = new HashMap();
                    map.put("clickid", "2");
                    DataReportUtil.getInstance().scheduleReport("066|002|01|032", map);
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                }
            }
        };
        // setSecondLayerBtnType assigns this listener to button type 1 and mScannerClickListener
        // to type 3. Each passes its own fixed code to setVoiceVolume.
        this.mKeyboardFunctionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartVoiceManager.getInstance().setVoiceVolume(1);
            }
        };
        this.mScannerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartVoiceManager.getInstance().setVoiceVolume(3);
            }
        };
        // The slop and fling limit come from the creating context's ViewConfiguration, so they
        // scale with that context's display density.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.mDisplayContext = DisplayManager.getCarContext();
        this.mAudioManager = (AudioManager)this.mDisplayContext.getSystemService("audio");
    }

    /**
     * Returns the view to a hidden, fully opaque state after a removal so the next showWindow
     * starts clean: GONE, alpha 1, the keyboard-style record view GONE, content reset, animations
     * stopped and the loading indicator hidden. Each removal path in this class calls it after
     * removeViewImmediate.
     */
    private void resetViewAfterMove() {
        LogUtils2.d("MinFloatWindowView", "resetViewAfterMove\uff01\uff01\uff01");
        this.setVisibility(View.GONE);
        this.setAlpha(1.0F);
        if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            LogUtils2.d("MinFloatWindowView", "reset keyboard view");
            this.mRecordView.setVisibility(View.GONE);
        }

        if (this.mFloatContentView != null) {
            this.mFloatContentView.resetView();
        }

        this.mFloatAnimView.resetAnim();
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }

        if (this.mLoadingText != null) {
            this.mLoadingText.setVisibility(View.GONE);
        }

        if (this.mFloatAnimView != null) {
            this.mFloatAnimView.stopAnim();
        }

    }

    /**
     * Binds child views once after inflation and sets this view as mFloatAnimView's animation
     * callback. The second-layer, festival and anime-audio views stay as stubs until first needed.
     */
    @Override
    protected void onFinishInflate() {
        StartupTracer.trace("wakeup CREATE_VIEW -onFinishInflate- start ");
        super.onFinishInflate();
        LogUtils2.v("MinFloatWindowView", "initView start");
        this.mFloatAnimView = (FloatAnimView)this.findViewById(R.id.float_anim_view);
        this.mLoadingProgress = (ProgressBar)this.findViewById(R.id.progress);
        this.mLoadingText = (TextView)this.findViewById(R.id.tv_loading);
        this.mFloatContentView = (FloatContentView)this.findViewById(R.id.frameLayoutFlexible);
        this.mFloatAnimView.setAnimationCallback(this);
        this.mContentLayout = (ConstraintLayout)this.findViewById(R.id.float_content_layout);
        this.mFestivalAnimStub = (ViewStub)this.findViewById(R.id.festival_anim_viewstub);
        this.mAnimeAudioStub = (ViewStub)this.findViewById(R.id.float_anime_audio_stub_view);
        this.mNavigationSpace = (Space)this.findViewById(R.id.float_bottom_height);
        this.mRecordView = (JoviRecordView)this.findViewById(R.id.jovi_record_view);
        this.mRecordView.setTAG("Min_JoviRecordView");
        // setFloatViewType dereferences mFloatAnimView, which is bound in this method, so
        // mFloatConfig is still null here and record source 1 is chosen. setFloatViewType picks 5
        // later for thirty-two-inch styles.
        if (this.mFloatConfig != null && FloatViewUtils.isThirtyTwoInch(this.mWinStyle)) {
            this.mRecordView.setFrom(5);
        } else {
            this.mRecordView.setFrom(1);
        }

        this.mSecondLayerStub = (ViewStub)this.findViewById(R.id.float_start_second_layer_btn);
        // Inflating in landscape applies the landscape margins at once. With mFloatConfig still
        // null, initSecondLayerBtn does nothing, and the button margins are skipped because no
        // buttons exist yet.
        if (SpecialStateBaseUtil.isLandscape()) {
            this.onOrientationLandScape();
        }

        LogUtils2.v("MinFloatWindowView", "initView end");
        // Hover-enter accessibility event on the record view. It is sent again after each card and
        // each content-orientation update.
        this.mRecordView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        StartupTracer.trace("wakeup CREATE_VIEW -onFinishInflate- end ");
    }

    /**
     * goUnlockVisibility of 0 is View.VISIBLE.
     */
    public boolean isSecondLayerBtnShow() {
        return this.mFloatConfig != null && this.mFloatConfig.goUnlockVisibility == 0;
    }

    private void initSecondLayerBtn(FloatViewUtils.StyleConfig config) {
        this.initSecondLayerBtn(config, true);
    }

    /**
     * inflate=false only updates a layer that was already inflated, so setFloatViewType never
     * creates the stub's views; the show paths pass true. A config whose goUnlockVisibility is not
     * VISIBLE applies that same value to an existing layer and never inflates. A null config does
     * nothing.
     */
    private void initSecondLayerBtn(FloatViewUtils.StyleConfig config, boolean inflate) {
        LogUtils2.d("MinFloatWindowView", "initSecondLayerBtn start ");
        if (config != null) {
            if (config.goUnlockVisibility == 0) {
                // ViewStub.inflate can run only once. Afterwards mSecondLayerView is reused, and
                // the click listeners set here may be replaced by updateSecondLayerBtn.
                if (this.mSecondLayerView == null && inflate) {
                    this.mSecondLayerView = this.mSecondLayerStub.inflate();
                    this.mKeyboardView = (JoviKeyboardBtn)this.mSecondLayerView.findViewById(R.id.float_keyboard);
                    this.mHomePageView = (JoviHomePageBtn)this.mSecondLayerView.findViewById(R.id.float_homepage);
                    this.mFoldStartSpace = (Space)this.mSecondLayerView.findViewById(R.id.fold_start_space);
                    this.mFoldEndSpace = (Space)this.mSecondLayerView.findViewById(R.id.fold_end_space);
                    this.mKeyboardView.setOnClickListener(this.mKeyboardClickListener);
                    this.mHomePageView.setOnClickListener(this.mHomePageClickListener);
                }

                if (this.mSecondLayerView != null) {
                    this.mSecondLayerView.setVisibility(View.VISIBLE);
                    // The values 0 and 8 are VISIBLE and GONE: the two spacer views are hidden
                    // when getFoldableState() is true and shown otherwise.
                    int isFoldOpen = 0;
                    if (DeviceUtils.getFoldableState()) {
                        isFoldOpen = 8;
                    }

                    this.mFoldStartSpace.setVisibility(isFoldOpen);
                    this.mFoldEndSpace.setVisibility(isFoldOpen);
                    this.updateSecondLayerBtn(config);
                }
            } else if (this.mSecondLayerView != null) {
                this.mSecondLayerView.setVisibility(config.goUnlockVisibility);
            }
        }

        LogUtils2.d("MinFloatWindowView", "initSecondLayerBtn end");
    }

    /**
     * width holds the button type code for the keyboard slot and height for the home-page slot. 0
     * restores the default image and listener; any other value goes through setSecondLayerBtnType.
     * Example: wh {3, 2} from setFloatViewType puts the scanner button in the keyboard slot and
     * the home-page button in the home slot.
     */
    private void updateSecondLayerBtn(FloatViewUtils.StyleConfig config) {
        if (config.width == 0) {
            this.mKeyboardView.setImageResource(R.drawable.float_keyboard_btn);
            this.mKeyboardView.setOnClickListener(this.mKeyboardClickListener);
        } else {
            this.setSecondLayerBtnType(this.mKeyboardView, config.width);
        }

        if (config.height == 0) {
            this.mHomePageView.setImageResource(R.drawable.float_homepage_btn);
            this.mHomePageView.setOnClickListener(this.mHomePageClickListener);
        } else {
            this.setSecondLayerBtnType(this.mHomePageView, config.height);
        }

    }

    /**
     * Type 1 keeps the keyboard image but wires mKeyboardFunctionClickListener instead of
     * mKeyboardClickListener. Type 3 is the scanner. Type 2 and any unknown value fall back to the
     * home page.
     */
    private void setSecondLayerBtnType(ImageView bottomImageView, int resId) {
        switch(resId) {
            case 1:
                bottomImageView.setImageResource(R.drawable.float_keyboard_btn);
                bottomImageView.setOnClickListener(this.mKeyboardFunctionClickListener);
                break;
            case 2:
            default:
                bottomImageView.setImageResource(R.drawable.float_homepage_btn);
                bottomImageView.setOnClickListener(this.mHomePageClickListener);
                break;
            case 3:
                bottomImageView.setImageResource(R.drawable.float_scanner_btn);
                bottomImageView.setOnClickListener(this.mScannerClickListener);
        }

    }

    /**
     * Sets content margins, the bottom navigation spacer height and the content view's maximum
     * height for the given Configuration orientation. When getFoldableState() is false,
     * updateLayoutForScreenOpen does the work regardless of orientation.
     */
    private void updateLayoutByOrientation(int orientation) {
        boolean foldableDevice = DeviceUtils.getFoldableState();
        LogUtils2.d("MinFloatWindowView", "orientation: " + orientation + ", mWMParams.width: " + this.mWMParams.width + ", mWMParams.height: " + this.mWMParams.height + ", getOrientationAngle: " + this.getOrientationAngle() + ", isFoldable: " + foldableDevice);
        if (!foldableDevice) {
            this.updateLayoutForScreenOpen(orientation);
            return;
        }

        int displayHeight = DensityUtils.getScreenHeight(AgentApplication.getAppContext());
        int statusBarHeight = DensityUtils.getStatusBarHeight(AgentApplication.getAppContext());
        int navigationHeight = this.getNowNavigationHeight();
        int navigationViewHeight = 1;
        // The else branch runs only for landscape (orientation 2, or 0 with params wider than
        // tall) at rotation 3, Surface.ROTATION_270, on a non-pad device. Every other case,
        // including all pads, takes this branch.
        if (orientation != 2 && (orientation != 0 || this.mWMParams.width <= this.mWMParams.height) || this.getOrientationAngle() != 3 || DeviceUtils.isPad()) {
            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)this.mContentLayout.getLayoutParams();
            int marginStart = (int)this.getResources().getDimension(R.dimen.float_window_area_margin_start);
            if (contentLayoutParams.getMarginStart() != marginStart) {
                contentLayoutParams.setMarginStart(marginStart);
                this.mContentLayout.setLayoutParams(contentLayoutParams);
            }

            ConstraintLayout.LayoutParams flexibleLayoutParams = (ConstraintLayout.LayoutParams)this.mFloatContentView.getLayoutParams();
            // The maximum height leaves room for the status bar and the record area; portrait also
            // subtracts the navigation height and 60 dp. Example: screen 2400, status 80,
            // navigation 0, record 300, and 60 dp at density 3 equal to 180 give 2400 - 80 - 0 -
            // 300 - 180 = 1840 px.
            if (orientation == 2) {
                flexibleLayoutParams.matchConstraintMaxHeight = (int)(displayHeight - statusBarHeight - this.getResources().getDimension(R.dimen.float_record_height));
            } else {
                flexibleLayoutParams.matchConstraintMaxHeight = (int)(displayHeight - statusBarHeight - navigationHeight - this.getResources().getDimension(R.dimen.float_record_height) - DensityUtils.dp2px(AgentApplication.getAppContext(), 60.0F));
            }

            this.mFloatContentView.setLayoutParams(flexibleLayoutParams);
            // In landscape at rotation 1, Surface.ROTATION_90, on a non-pad device, the end margin
            // becomes the navigation height and the start margin the status bar height. Otherwise
            // the end margin is the standard dimension.
            if (orientation != 2 && (orientation != 0 || this.mWMParams.width <= this.mWMParams.height) || this.getOrientationAngle() != 1 || DeviceUtils.isPad()) {
                int marginEnd = (int)this.getResources().getDimension(R.dimen.float_window_area_margin_end);
                if (contentLayoutParams.getMarginEnd() != marginEnd) {
                    contentLayoutParams.setMarginEnd(marginEnd);
                    this.mContentLayout.setLayoutParams(contentLayoutParams);
                }
            } else {
                int currentNavigationHeight = this.getNowNavigationHeight();
                contentLayoutParams.setMarginEnd(currentNavigationHeight);
                contentLayoutParams.setMarginStart(DensityUtils.getStatusBarHeight(this.mDisplayContext));
                this.mContentLayout.setLayoutParams(contentLayoutParams);
                LogUtils2.d("MinFloatWindowView", "margin end: " + currentNavigationHeight);
            }

            ViewGroup.LayoutParams navigationLayoutParams = this.mNavigationSpace.getLayoutParams();
            boolean thirtyTwoInch = FloatViewUtils.isThirtyTwoInch(this.mWinStyle);
            boolean isPad = DeviceUtils.isPad();
            // foldableDevice is true in this branch, so the first test reduces to: not
            // thirty-two-inch, rotation not 1, and either pad or not landscape. The spacer height
            // is 1 plus the navigation height below Android R, or 1 plus twice it from R on;
            // navigation 48 on R gives 97. Pads add the term at any rotation. Thirty-two-inch
            // styles, and non-pad devices at rotation 1 or in landscape, keep 1.
            if (!thirtyTwoInch && this.getOrientationAngle() != 1 && (isPad || orientation != 2 || !foldableDevice)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    navigationViewHeight += this.getNowNavigationHeight();
                } else {
                    navigationViewHeight += this.getNowNavigationHeight() * 2;
                }
            } else if (!thirtyTwoInch && isPad) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    navigationViewHeight += this.getNowNavigationHeight();
                } else {
                    navigationViewHeight += this.getNowNavigationHeight() * 2;
                }
            }

            // setLayoutParams runs only when the computed value, before the extra height, differs
            // from the current height. The value actually stored also includes
            // getNavigationExtraHeight().
            if (navigationViewHeight != navigationLayoutParams.height) {
                navigationLayoutParams.height = navigationViewHeight + DensityUtils.getNavigationExtraHeight();
                LogUtils2.d("MinFloatWindowView", "update navigationview height: " + navigationLayoutParams.height);
                this.mNavigationSpace.setLayoutParams(navigationLayoutParams);
            }
        } else {
            // Rotation-270 landscape: the start margin takes the navigation height, the spacer
            // collapses to 1 plus the extra height, and the maximum height drops the 60 dp term.
            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)this.mContentLayout.getLayoutParams();
            contentLayoutParams.setMarginStart(navigationHeight);
            int marginHorizontal = (int)this.getResources().getDimension(R.dimen.float_window_area_margin_start);
            contentLayoutParams.setMarginEnd(marginHorizontal);
            LogUtils2.d("MinFloatWindowView", "margin start: " + navigationHeight + ", margin end: " + marginHorizontal);
            this.mContentLayout.setLayoutParams(contentLayoutParams);
            ViewGroup.LayoutParams navigationLayoutParams = this.mNavigationSpace.getLayoutParams();
            navigationLayoutParams.height = DensityUtils.getNavigationExtraHeight() + 1;
            LogUtils2.d("MinFloatWindowView", "landscape update navigationview height: " + navigationLayoutParams.height);
            this.mNavigationSpace.setLayoutParams(navigationLayoutParams);
            ConstraintLayout.LayoutParams flexibleLayoutParams = (ConstraintLayout.LayoutParams)this.mFloatContentView.getLayoutParams();
            flexibleLayoutParams.matchConstraintMaxHeight = (int)(displayHeight - statusBarHeight - navigationHeight - this.getResources().getDimension(R.dimen.float_record_height));
            this.mFloatContentView.setLayoutParams(flexibleLayoutParams);
        }
    }

    /**
     * Layout used when getFoldableState() is false. The spacer height is 1, plus twice the
     * navigation height unless the style is thirty-two-inch, plus the extra height; navigation 48
     * with extra 0 gives 97. The content's maximum height subtracts the navigation height and 60
     * dp in every orientation.
     */
    private void updateLayoutForScreenOpen(int orientation) {
        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)this.mContentLayout.getLayoutParams();
        if (contentLayoutParams.getMarginStart() != (int)this.getResources().getDimension(R.dimen.float_window_area_margin_start)) {
            contentLayoutParams.setMarginStart((int)this.getResources().getDimension(R.dimen.float_window_area_margin_start));
            this.mContentLayout.setLayoutParams(contentLayoutParams);
        }

        ViewGroup.LayoutParams navigationLayoutParams = this.mNavigationSpace.getLayoutParams();
        int satisfyNavigationViewHeight = 1;
        boolean thirtyTwoInch = FloatViewUtils.isThirtyTwoInch(this.mWinStyle);
        if (!thirtyTwoInch) {
            satisfyNavigationViewHeight += 2 * this.getNowNavigationHeight();
        }

        satisfyNavigationViewHeight += DensityUtils.getNavigationExtraHeight();
        if (satisfyNavigationViewHeight != navigationLayoutParams.height) {
            navigationLayoutParams.height = satisfyNavigationViewHeight;
            LogUtils2.d("MinFloatWindowView", "update navigationview height for foldableDevice screen open: " + navigationLayoutParams.height);
            this.mNavigationSpace.setLayoutParams(navigationLayoutParams);
        }

        int displayHeight = DensityUtils.getScreenHeight(AgentApplication.getAppContext());
        int statusBarHeight = DensityUtils.getStatusBarHeight(AgentApplication.getAppContext());
        int navigationHeight = this.getNowNavigationHeight();
        contentLayoutParams = (ConstraintLayout.LayoutParams)this.mFloatContentView.getLayoutParams();
        contentLayoutParams.matchConstraintMaxHeight = (int)(displayHeight - statusBarHeight - navigationHeight - this.getResources().getDimension(R.dimen.float_record_height) - DensityUtils.dp2px(AgentApplication.getAppContext(), 60.0F));
        this.mFloatContentView.setLayoutParams(contentLayoutParams);
    }

    /**
     * Clears the alpha, scale and translation left by an earlier exit or start-full fade. It then
     * plays enter animations on the record view and, if visible, on the animation view, unless
     * FloatWindowManager says to skip them.
     */
    public void initMinFloatView() {
        LogUtils2.d("MinFloatWindowView", "initMinFloatView");
        this.setAlpha(1.0F);
        this.setScaleX(1.0F);
        this.setScaleY(1.0F);
        this.mContentLayout.setAlpha(1.0F);
        this.mContentLayout.setTranslationY(0.0F);
        if (!FloatWindowManager.getInstance().isSkipEnterAnim()) {
            this.mRecordView.startAnimation(FloatAnimationUtil.getRecordEnterAnim());
        }

        if (this.mFloatAnimView.getVisibility() == View.VISIBLE && !FloatWindowManager.getInstance().isSkipEnterAnim()) {
            this.mFloatAnimView.startAnimation(FloatAnimationUtil.getAnimViewEnterAnim());
        }

    }

    /**
     * In keyboard style the card is only stored; the content view is not updated.
     */
    public void updateCard(BaseCardData cardData) {
        this.mCardData = cardData;
        if (!FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            this.addCard(this.mCardData);
        }

    }

    /**
     * Shows a card in the content area and moves the window state to Result. A null card does
     * nothing, and a non-null card requires mFloatConfig to be set. Passing the same object twice
     * is caught by the identity check against mPreCardData, but only after the visibility and
     * state updates have run.
     */
    public void addCard(BaseCardData cardData) {
        StartupTracer.trace("wakeup CREATE_VIEW -addCard- start ");
        LogUtils2.d("MinFloatWindowView", "addCardMessage: " + cardData);
        if (cardData != null && this.mFloatConfig.canShowCard) {
            FloatWindowManager.getInstance().setWindowState(WindowState.ResultState.INSTANCE);
            if (this.getVisibility() == View.GONE) {
                this.setVisibility(View.VISIBLE);
            }

            this.mIsThisTimeHasCard = true;
            if (this.mPreCardData == cardData) {
                LogUtils2.d("MinFloatWindowView", "the predata and now data equals");
                return;
            }

            // checkNeedStartFull runs only when checkNeedStartBgMsg returned false and the style
            // allows full mode. Only a true result from checkNeedStartFull returns here, after it
            // has handed the card to the full-screen path.
            if (!this.checkNeedStartBgMsg(cardData) && FloatViewUtils.canStartFull(this.mWinStyle) && this.checkNeedStartFull(cardData)) {
                return;
            }

            this.setRecommendAndRadioAreaDisplay(cardData);
            if (this.mFloatContentView != null) {
                this.mFloatContentView.addCardMessage(cardData);
            }

            this.mPreCardData = cardData;
            // Dictation modes 1 and 3, or a dictation already in progress, set the Dictation
            // state. Mode 2 sets Result. Any other mode keeps the Result state set above.
            if (cardData instanceof AskCardData) {
                int dictationMode = ((AskCardData)cardData).getDictationMode();
                if (dictationMode == 1 || dictationMode == 3 || FloatWindowManager.getInstance().isDictationState()) {
                    FloatWindowManager.getInstance().setWindowState(WindowState.DictationState.INSTANCE);
                } else if (dictationMode == 2) {
                    FloatWindowManager.getInstance().setWindowState(WindowState.ResultState.INSTANCE);
                }
            } else if (this.isAttachedToWindow() && this.getVisibility() == View.VISIBLE && !this.mIsDisappearAnimRun && ChatDisplayManger.getInstance().isFinish() && !cardData.isNeedRecognize() && FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                if (SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable()) {
                    LogUtils2.d("MinFloatWindowView", "reset keyboard mode");
                    if (!FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                        HashMap virtualKeyEvent = new HashMap();
                        virtualKeyEvent.put("showKeyboard", "false");
                        virtualKeyEvent.put("showLikeView", cardData.getShowPraise());
                        this.hideRecordBtnWithAnim(virtualKeyEvent);
                    }
                } else {
                    LogUtils2.d("MinFloatWindowView", "reset to normal mode");
                    if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                        FloatViewManager.getInstance().hideView(6, (HashMap)null);
                    }

                    BaseCardData baseCardData = this.mCardData;
                    FloatWindowManager.getInstance().updateCardState(-1, baseCardData);
                    TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.getInstance().calculateTimeByCard(MinFloatWindowView.this.mCardData);
                        }
                    }, 1000L, TimeUnit.MILLISECONDS);
                }
            }

            // Re-announces the record view to accessibility 100 ms after the card is added.
            this.mRecordView.postDelayed(() -> {
                this.sendRecordAccessibilityEvent();
            }, 100L);
            StartupTracer.trace("wakeup CREATE_VIEW -addCard- end ");
        }

    }

    private void sendRecordAccessibilityEvent() {
        this.mRecordView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Only the default style honours the card's display flags. Recommend type 1 shows the content
     * area. Radio type 1 shows both the record button and the two operation buttons. Any other
     * value hides them.
     */
    private void setRecommendAndRadioAreaDisplay(BaseCardData cardData) {
        if (FloatViewUtils.isDefaultStyle(this.mWinStyle) && cardData != null) {
            int recommendDisplayFlag = cardData.getRecommendDisplayType();
            int radioDisplayFlag = cardData.getRadioDisplayType();
            LogUtils2.e("MinFloatWindowView", "MinFloatWindowView-----dealRecommendAndRadioDisplay---recommendDisplayFlag: " + recommendDisplayFlag + ", radioDisplayFlag: " + radioDisplayFlag);
            this.setRecommendAreaVisibility(recommendDisplayFlag == 1);
            this.setRecordAndOperationVisibility(radioDisplayFlag == 1, radioDisplayFlag == 1);
        } else {
            LogUtils2.e("MinFloatWindowView", "setRecommendAndRadioAreaDisplay, return: mWinStyle: " + this.mWinStyle);
        }

    }

    /**
     * INVISIBLE keeps the content area's space in the layout.
     */
    public void setRecommendAreaVisibility(boolean isShow) {
        if (!FloatViewUtils.isDefaultStyle(this.mWinStyle)) {
            LogUtils2.e("MinFloatWindowView", "setRecommendVisibility, return: mWinStyle: " + this.mWinStyle);
        } else if (this.mFloatContentView == null) {
            LogUtils2.e("MinFloatWindowView", "setRecommendVisibility, but mFloatContentView is null");
        } else {
            LogUtils2.i("MinFloatWindowView", "setRecommendAreaVisibility, isShow: " + isShow);
            this.mFloatContentView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Needs the second layer to be inflated, since mKeyboardView and mHomePageView come from it;
     * before that only a log is written. The record view is removed with GONE, while the buttons
     * use INVISIBLE and keep their space.
     */
    public void setRecordAndOperationVisibility(boolean isShowRadio, boolean isShowInPutBt) {
        if (!FloatViewUtils.isDefaultStyle(this.mWinStyle)) {
            LogUtils2.e("MinFloatWindowView", "setRecommendVisibility, return: mWinStyle: " + this.mWinStyle);
        } else if (this.mRecordView != null && this.mKeyboardView != null && this.mHomePageView != null) {
            LogUtils2.i("MinFloatWindowView", "setRecommendAreaVisibility, showRecord: " + isShowRadio + ", showOperationButton: " + isShowInPutBt);
            this.mRecordView.setVisibility(isShowRadio ? View.VISIBLE : View.GONE);
            this.mKeyboardView.setVisibility(isShowInPutBt ? View.VISIBLE : View.INVISIBLE);
            this.mHomePageView.setVisibility(isShowInPutBt ? View.VISIBLE : View.INVISIBLE);
        } else {
            LogUtils2.e("MinFloatWindowView", "setRecommendVisibility, but mRecordBt or mKeyboardView or mHomePageView is null");
        }

    }

    /**
     * Switches to keyboard input only when the window is attached, visible, not in its exit
     * animation, and view 6 is not already up. The record button hides first, and view 6 is then
     * shown with showKeyboard=false.
     */
    public void showKeyboardModeView() {
        if (this.isAttachedToWindow() && this.getVisibility() == View.VISIBLE && !this.mIsDisappearAnimRun && !FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
            HashMap<String, String> params = new HashMap();
            params.put("showKeyboard", "false");
            this.hideRecordBtnWithAnim(params);
            this.mFloatContentView.setKeyboardShow(false);
        }

    }

    /**
     * Decides whether a card leaves the small window for full screen. In landscape on a non-pad
     * device whose getFoldableState() is true, every card goes full except ask, answer, chat and
     * message-reply cards. Otherwise SelectCardData never goes full, and other cards follow
     * checkCardNeedStartFull. A true result starts the full animation, hands the card to
     * FloatWindowManager and sets mStartFullType to 1.
     */
    private boolean checkNeedStartFull(BaseCardData cardData) {
        if (OrientationUtil.isLandscape() && !DeviceUtils.isPad() && DeviceUtils.getFoldableState() && !(cardData instanceof AskCardData) && !(cardData instanceof AnswerCardData) && !(cardData instanceof ChatCardData) && !(cardData instanceof MsgReplyCardData)) {
            LogUtils2.d("MinFloatWindowView", "checkNeedStartFull(), is landscape, goto full");
            this.mStartFullType = 1;
            this.mFloatAnimView.startFullAnim(this.mIsThisTimeHasCard);
            FloatWindowManager.getInstance().startFullCard(cardData);
            return true;
        } else {
            if (cardData instanceof SelectCardData) {
                LogUtils2.d("MinFloatWindowView", "checkNeedStartFull(), don't limit SelectCard");
            } else {
                boolean cardNeedStartFull = cardData.checkCardNeedStartFull();
                LogUtils2.d("MinFloatWindowView", "checkNeedStartFull(), cardNeedStartFull: " + cardNeedStartFull);
                if (cardNeedStartFull) {
                    this.mStartFullType = 1;
                    this.mFloatAnimView.startFullAnim(this.mIsThisTimeHasCard);
                    FloatWindowManager.getInstance().startFullCard(cardData);
                    // The card-driven path also closes the keyboard float view; the landscape path
                    // above leaves it open.
                    FloatViewManager.getInstance().hideView(6, (HashMap)null);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A non-ask card that supports background messages, while AudioHelper reports the agent
     * enabled, moves to float view 7. The window is removed through removeWindow(false), which
     * animates when the keyguard is unlocked, and the card is passed in params under carddata.
     */
    private boolean checkNeedStartBgMsg(BaseCardData cardData) {
        LogUtils2.d("MinFloatWindowView", "checkNeedStartBgMsg data: " + cardData + ", suportbgmsg: " + cardData.isSupportBgMsg() + ", canbg: " + AudioHelper.isAgentEnabled());
        if (!(cardData instanceof AskCardData) && cardData.isSupportBgMsg() && AudioHelper.isAgentEnabled()) {
            LogUtils2.d("MinFloatWindowView", "StartBgMsg");
            this.removeWindow(false);
            HashMap<String, Object> params = new HashMap();
            params.put("carddata", cardData);
            FloatViewManager.getInstance().showView(7, params);
            return true;
        } else {
            return false;
        }
    }

    public void clearResultCardView() {
        LogUtils2.d("MinFloatWindowView", "clearResultCardView");
        if (this.mFloatContentView != null) {
            this.mFloatContentView.clearResultCard();
        }

    }

    /**
     * Plays a festival animation for a FestivalCardData that has a model, only in Result or Main
     * state. The stub inflates on first use. When getFoldableState() is false, the view is
     * anchored to the top at half the window width in landscape, or to the bottom at MATCH_PARENT
     * (-1) height in portrait. topToTop and bottomToBottom of 0 mean the parent; -1 means unset.
     */
    public void showFestivalAnimByCard(BaseCardData cardData) {
        if (cardData != null && cardData instanceof FestivalCardData && ((FestivalCardData)cardData).getFestivalAnimeModel() != null && (FloatWindowManager.getInstance().getWindowState() == WindowState.ResultState.INSTANCE || FloatWindowManager.getInstance().getWindowState() == WindowState.MainState.INSTANCE)) {
            if (this.mFestivalAnimView == null) {
                this.mFestivalAnimView = (FestivalAnimView)this.mFestivalAnimStub.inflate();
            }

            if (!DeviceUtils.getFoldableState()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)this.mFestivalAnimView.getLayoutParams();
                if (SpecialStateBaseUtil.isLandscape()) {
                    params.topToTop = 0;
                    params.bottomToBottom = -1;
                    params.height = this.getWidth() / 2;
                } else {
                    params.bottomToBottom = 0;
                    params.topToTop = -1;
                    params.height = -1;
                }

                this.mFestivalAnimView.setLayoutParams(params);
            }

            LogUtils2.d("MinFloatWindowView", "height: " + this.mFestivalAnimView.getHeight());
            this.mFestivalAnimView.playCardAnim(cardData);
        }

    }

    /**
     * Same placement as showFestivalAnimByCard, but driven by a model with no card checks.
     */
    public void showFestivalAnimByModel(AnimeModel animeModel) {
        if (FloatWindowManager.getInstance().getWindowState() == WindowState.ResultState.INSTANCE || FloatWindowManager.getInstance().getWindowState() == WindowState.MainState.INSTANCE) {
            if (this.mFestivalAnimView == null) {
                this.mFestivalAnimView = (FestivalAnimView)this.mFestivalAnimStub.inflate();
            }

            if (!DeviceUtils.getFoldableState()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)this.mFestivalAnimView.getLayoutParams();
                if (SpecialStateBaseUtil.isLandscape()) {
                    params.topToTop = 0;
                    params.bottomToBottom = -1;
                    params.height = this.getWidth() / 2;
                } else {
                    params.bottomToBottom = 0;
                    params.topToTop = -1;
                    params.height = -1;
                }

                this.mFestivalAnimView.setLayoutParams(params);
            }

            LogUtils2.d("MinFloatWindowView", "height: " + this.mFestivalAnimView.getHeight());
            this.mFestivalAnimView.playModelAnim(animeModel);
        }

    }

    public void hideFestivalAnim() {
        if (this.mFestivalAnimView != null) {
            this.mFestivalAnimView.stopAnim();
        }

    }

    public boolean isFestivalAnimShowing() {
        return this.mFestivalAnimView != null && this.mFestivalAnimView.getVisibility() == View.VISIBLE;
    }

    /**
     * Entry point for a new show: store the notify type, apply special-state tweaks, store or add
     * the card, build the window params, then add the window. The order matters: addCard reads
     * mFloatConfig, and initMinWindow must create mWindowManager before showWindow, which skips
     * addView without it.
     */
    public void showCard(int commandType, BaseCardData cardData) {
        this.mNotifyType = commandType;
        SpecialStateBaseUtil.applySpecialState(this);
        this.updateCard(cardData);
        this.initMinWindow();
        this.showWindow();
        AppLaunchUtil2.updateScreenState(1, false);
        if (SmartVoiceManager.getInstance().isInteracting()) {
            // While a voice interaction is running, the bottom buttons are hidden with animation.
            this.hideBottomBtn();
        }

        this.mHandler.sendEmptyMessageDelayed(3, 5000L);
        // Show cost for a fresh wake: a wake at 5000 ms and a show at 5350 ms record type 1 with
        // cost 350. onAttachedToWindow may overwrite this with type 2 measured from the attach
        // start time.
        if (AgentSessionInfo.getWakeTime() > 0L) {
            AgentSessionInfo.setShowType("1");
            AgentSessionInfo.setShowCost(System.currentTimeMillis() - AgentSessionInfo.getWakeTime());
        }

        LogUtils2.i("MinFloatWindowView", "showCard end");
    }

    /**
     * Exit path used by removeWinView. If the view is not VISIBLE, it is removed at once.
     * Otherwise the content runs its exit animation and removal happens in the listener, with a
     * 300 ms timer forcing the end if the animation does not finish first.
     */
    private void disappearAnimation() {
        LogUtils2.d("MinFloatWindowView", "disappearAnimation");
        if (this.mRecordView != null) {
            // The record view's surface is paused first, on both paths.
            this.mRecordView.pauseSurface();
        }

        if (this.getVisibility() != View.VISIBLE) {
            this.mIsWindowAdded = false;
            if (this.isAttachedToWindow()) {
                LogUtils2.v("MinFloatWindowView", "really remove when hide");
                this.mWindowManager.removeViewImmediate(this);
                if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                    HashMap<String, Object> isNeedReserve = new HashMap();
                    if (FloatWindowManager.getInstance().isStartFullActivity()) {
                        isNeedReserve.put("isWithAnim", false);
                    }

                    FloatViewManager.getInstance().hideView(6, isNeedReserve);
                }
            }

            LogUtils2.d("MinFloatWindowView", "disappearAnimation:CommandStatus:" + this.mCommandStatus + ", isStartFullActivity: " + FloatWindowManager.getInstance().isStartFullActivity());
            // The command executor is reset with reason 5 unless the command status is 11, 18 or
            // 22 or a full-screen activity is starting.
            if (this.mCommandStatus != 11 && !FloatWindowManager.getInstance().isStartFullActivity()) {
                if (this.mCommandStatus != 18 && this.mCommandStatus != 22) {
                    EventDispatcher.getInstance().resetCommandExecutor(5);
                }
            }

            // After removal the push ID is cleared, the receiver and back-key hook are dropped,
            // and the view is reset to GONE.
            EventDispatcher.getInstance().setPushID((String)null);
            this.unregisterSystemReceiver();
            this.resetViewAfterMove();
            this.mIsDisappearAnimRun = false;
        } else {
            AnimationSet animationSet = FloatAnimationUtil.getContentExitAnimSet();
            final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.v("MinFloatWindowView", "disappearAnimation onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.v("MinFloatWindowView", "disappearAnimation onAnimationEnd, isDisappearAnimRun: " + MinFloatWindowView.this.mIsDisappearAnimRun);
                    // onAnimationEnd can be reached both from the animation itself and from
                    // forceEndDisappearAnimation. The flag is cleared at the end of the first run,
                    // so a later run skips the body.
                    if (MinFloatWindowView.this.mIsDisappearAnimRun) {
                        MinFloatWindowView.this.mIsWindowAdded = false;
                        if (MinFloatWindowView.this.isAttachedToWindow()) {
                            LogUtils2.v("MinFloatWindowView", "really remove");
                            MinFloatWindowView.this.mWindowManager.removeViewImmediate(MinFloatWindowView.this);
                            if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                                FloatViewManager.getInstance().hideView(6, (HashMap)null);
                            }
                        }

                        LogUtils2.d("MinFloatWindowView", "disappearAnimation:CommandStatus:" + MinFloatWindowView.this.mCommandStatus + ", isStartFullActivity: " + FloatWindowManager.getInstance().isStartFullActivity());
                        if (MinFloatWindowView.this.mCommandStatus != 11 && !FloatWindowManager.getInstance().isStartFullActivity()) {
                            if (MinFloatWindowView.this.mCommandStatus != 18 && MinFloatWindowView.this.mCommandStatus != 22) {
                                EventDispatcher.getInstance().resetCommandExecutor(5);
                            }
                        }

                        EventDispatcher.getInstance().setPushID((String)null);
                        MinFloatWindowView.this.unregisterSystemReceiver();
                        MinFloatWindowView.this.resetViewAfterMove();
                        MinFloatWindowView.this.mIsDisappearAnimRun = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            animationSet.setAnimationListener(animationListener);
            this.mContentLayout.clearAnimation();
            this.mContentLayout.startAnimation(animationSet);
            // Set after startAnimation and before the timer is scheduled, so both the listener and
            // the 300 ms fallback see true.
            this.mIsDisappearAnimRun = true;
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                this.forceEndDisappearAnimation(animationSet, animationListener);
            }, 300L, TimeUnit.MILLISECONDS);
            // The animation view plays its own keyboard or normal exit animation in parallel; that
            // animation does not gate removal.
            if (this.mFloatAnimView.getVisibility() == View.VISIBLE) {
                if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                    this.mFloatAnimView.startAnimation(FloatAnimationUtil.getAnimViewKeyboardExitAnim());
                } else {
                    this.mFloatAnimView.startAnimation(FloatAnimationUtil.getAnimViewExitAnim());
                }
            }
        }

    }

    /**
     * Fallback 300 ms after the exit animation starts. If the end handler has not yet run, the
     * animation is cancelled and cleared, and onAnimationEnd is called directly.
     */
    private void forceEndDisappearAnimation(AnimationSet animationSet, Animation.AnimationListener animationListener) {
        LogUtils2.i("MinFloatWindowView", "delay 300ms remove window, isDisappearAnimRun: " + this.mIsDisappearAnimRun);
        if (this.mIsDisappearAnimRun) {
            animationSet.cancel();
            this.mContentLayout.clearAnimation();
            animationListener.onAnimationEnd(animationSet);
        }
    }

    /**
     * Used instead of the normal exit when FloatWindowManager's show flag is set. It fades only
     * the content layout from alpha 1 to 0 over 250 ms, then removes the window. Animator.cancel()
     * calls onAnimationCancel and then onAnimationEnd, so a cancelled fade runs both handlers; the
     * second finds the view detached and only repeats the unregister and the reset.
     */
    private void disappearAnimationStartFull() {
        LogUtils2.d("MinFloatWindowView", "disappearAnimationStartFull");
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.mContentLayout, "alpha", new float[]{1.0F, 0.0F});
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                MinFloatWindowView.this.mIsWindowAdded = false;
                if (MinFloatWindowView.this.isAttachedToWindow()) {
                    LogUtils2.d("MinFloatWindowView", "disappearAnimationStartFull really remove");
                    MinFloatWindowView.this.mWindowManager.removeViewImmediate(MinFloatWindowView.this);
                    if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                        FloatViewManager.getInstance().hideView(6, (HashMap)null);
                    }

                    MinFloatWindowView.this.mContentLayout.setAlpha(0.0F);
                    FloatWindowManager.getInstance().setMinFloatShowing(false);
                }

                MinFloatWindowView.this.unregisterSystemReceiver();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MinFloatWindowView.this.mIsWindowAdded = false;
                if (MinFloatWindowView.this.isAttachedToWindow()) {
                    LogUtils2.d("MinFloatWindowView", "disappearAnimationStartFull really remove");
                    MinFloatWindowView.this.mWindowManager.removeViewImmediate(MinFloatWindowView.this);
                    if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                        FloatViewManager.getInstance().hideView(6, (HashMap)null);
                    }

                    MinFloatWindowView.this.mContentLayout.setAlpha(0.0F);
                    FloatWindowManager.getInstance().setMinFloatShowing(false);
                }

                MinFloatWindowView.this.unregisterSystemReceiver();
                MinFloatWindowView.this.resetViewAfterMove();
            }
        });
        // The curve goes from (0,0) through control points (0,0.5) and (0,1) to (1,1), so x equals
        // t³. At t = 0.5 the time fraction is 0.125 while progress is 0.6875, so about two thirds
        // of the fade happens in the first eighth of the 250 ms.
        Path path = new Path();
        path.moveTo(0.0F, 0.0F);
        path.cubicTo(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F);
        objectAnimator.setInterpolator(new PathInterpolator(path));
        objectAnimator.setDuration(250L);
        objectAnimator.start();
    }

    /**
     * Runs once addView has attached the view. It resets per-attach flags and registers with
     * EventBus; onDetachedFromWindow unregisters, and EventBus rejects a second registration of
     * the same subscriber. It feeds a synthetic configuration change when the orientation differs
     * from mLastOrientation and applies the notify-type window flags and layout. It then shows the
     * frame either at once or 500 ms later, depending on isSkipEnterAnim.
     */
    @Override
    protected void onAttachedToWindow() {
        StartupTracer.trace("wakeup CREATE_VIEW -onAttachedToWindow- start ");
        super.onAttachedToWindow();
        LogUtils2.v("MinFloatWindowView", "onAttachedToWindow start");
        this.mHasWindowFocused = false;
        this.mIsDisappearAnimRun = false;
        FullScreenStateHolder.getInstance().setPaused(false);
        EventBus.getDefault().register(this);
        int newOrientation = this.getResources().getConfiguration().orientation;
        // From Android S the orientation comes from the display context's metrics and rotation
        // instead of the view's configuration. Wider than tall means landscape; otherwise rotation
        // 1 or 3 (90° or 270°) means landscape and 0 or 2 means portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (this.mDisplayContext.getResources().getDisplayMetrics().widthPixels > this.mDisplayContext.getResources().getDisplayMetrics().heightPixels) {
                newOrientation = 2;
            } else if (this.mWindowManager.getDefaultDisplay().getRotation() != 3 && this.mWindowManager.getDefaultDisplay().getRotation() != 1) {
                newOrientation = 1;
            } else {
                newOrientation = 2;
            }
        }

        // A mismatch is pushed through onConfigurationChanged with a copied configuration, so
        // orientation handling runs before the first layout update below.
        if (newOrientation != this.mLastOrientation) {
            LogUtils2.i("MinFloatWindowView", "onAttachedToWindow, screen orientation changed, mLastOrientation: " + this.mLastOrientation + ", orientation: " + newOrientation);
            Configuration orientationConfig = new Configuration(this.getResources().getConfiguration());
            orientationConfig.orientation = newOrientation;
            this.onConfigurationChanged(orientationConfig);
        }

        LogUtils2.d("MinFloatWindowView", "onAttachedToWindow mLastOrientation: " + this.mLastOrientation + ", orientation: " + newOrientation);
        if (AgentSessionInfo.getWakeTime() > 0L) {
            // When a wake time is recorded, the foreground notice is posted to the normal executor
            // instead of running inline.
            TaskExecutor.getInstance().postNormal(() -> {
                notifyFloatWindowForeground();
            });
        } else {
            BackgroundUtils.getInstance().onFloatWindowForeground();
        }

        this.updateAudioStreamAsync();
        if (AppSettings.getInstance().isNotifyEnabled()) {
            TelecomManager tm = (TelecomManager)this.mDisplayContext.getSystemService("telecom");
            // When the notify setting is on, any ringing call is silenced as the window appears.
            tm.silenceRinger();
        }

        this.updateWindowStatus();
        if (this.mLastOrientation == 2) {
            this.updateLayoutByOrientation(2);
        } else {
            this.updateLayoutByOrientation(1);
        }

        // Outside the dictation and result states, the content view starts empty and any festival
        // animation stops.
        if (!FloatWindowManager.getInstance().isDictationState() && FloatWindowManager.getInstance().getWindowState() != WindowState.ResultState.INSTANCE) {
            this.mFloatContentView.removeAllViews();
            this.hideFestivalAnim();
        }

        // With enter animations, the frame appears and the receiver is registered 500 ms after
        // attach. If the view detaches in between, registerSystemReceiver sees it is not attached
        // and does nothing.
        if (!FloatWindowManager.getInstance().isSkipEnterAnim()) {
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                this.showFrameAndRegisterReceiver();
            }, 500L, TimeUnit.MILLISECONDS);
        } else {
            this.showFrameAreaAfterAttachAnim();
            this.registerSystemReceiver();
        }

        NoTalkGuideManager.Companion.setGuideEnabled(true);
        ChatViewStatusManager.getInstance().setChatModel(false, null);
        EventSender.getInstance().send(new ShortValue((short)3));
        EventBus.getDefault().post("min_float_view_appear_action");
        EventBus.getDefault().post(new EventText("key_close_world_cup_tips"));
        // The fold state is sampled here so that onConfigurationChanged can detect a fold or
        // unfold while the window is shown.
        if (DeviceUtils.isFoldableDevice()) {
            this.mLastFoldableState = DeviceUtils.getFoldableState();
        }

        TaskExecutor.getInstance().postNormalDelayed(() -> {
            initDelayedComponents();
        }, 1000L, TimeUnit.MILLISECONDS);
        LogUtils2.i("MinFloatWindowView", "onAttachedToWindow: " + AgentSessionInfo.getStartTime() + ", show type = " + AgentSessionInfo.getShowType());
        // A cost measured from attach replaces the wake-based one set by showCard, with show type
        // 2.
        if (AgentSessionInfo.getAttachStartTime() > 0L) {
            AgentSessionInfo.setShowType("2");
            AgentSessionInfo.setShowCost(System.currentTimeMillis() - AgentSessionInfo.getAttachStartTime());
        }

        // Both timing markers return to -1. removeWinView reports a display duration only while
        // the float show time is positive.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setFloatShowTime(-1L);
        StartupTracer.trace("wakeup CREATE_VIEW -onAttachedToWindow- end ");
        StartupTracer.trace("wakeup end ");
    }

    private static void notifyFloatWindowForeground() {
        BackgroundUtils.getInstance().onFloatWindowForeground();
    }

    private void showFrameAndRegisterReceiver() {
        this.showFrameAreaAfterAttachAnim();
        this.registerSystemReceiver();
    }

    /**
     * Work deferred 1000 ms after attach: the Bluetooth handler, the awake report, the screen
     * executor instance, and resetting the invisible display id to -1.
     */
    private static void initDelayedComponents() {
        BluetoothTwsManager.initHandler();
        DataReportUtil.getInstance().reportAwakeInfo();
        ScreenExcutorManager.getInstance(AgentApplication.getAppContext());
        ExecutorStatus.getInstance().setInvisibleDisplayId(-1);
    }

    /**
     * Picks the window state after the attach delay. With no card, no pending card and no running
     * command, or in keyboard style, the window goes to Main, or to Anime, or stays in Dictation,
     * and disappear timer 103 stops. Otherwise the card decides: Anime state takes precedence; a
     * non-push ask card moves to Result and replays recording then processing on the record state;
     * other cards are shown in the content area unless Result is already set. The card's display
     * time is then computed.
     */
    private void showFrameAreaAfterAttachAnim() {
        this.mFloatAnimView.setBackgroundResource(R.drawable.float_window_bg_image);
        LogUtils2.d("MinFloatWindowView", "showFrameAreaAfterAttachAnim!!!: " + this.mCardData);
        if (this.mCardData == null && !FloatWindowManager.getInstance().hasPendingCard() && !FloatWindowManager.getInstance().isCommandRunning() || FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            if (FloatWindowManager.getInstance().getWindowState() == WindowState.AnimeState.INSTANCE) {
                this.enterAnimeStatus();
            } else if (!FloatWindowManager.getInstance().isDictationState()) {
                FloatWindowManager.getInstance().setWindowState(WindowState.MainState.INSTANCE);
            }

            this.mIsThisTimeHasCard = false;
            MinFloatDisappearEngine.getInstance().stopTimer(103);
        } else {
            this.mIsThisTimeHasCard = true;
            if (FloatWindowManager.getInstance().getWindowState() == WindowState.AnimeState.INSTANCE) {
                this.enterAnimeStatus();
            } else if (this.mCardData instanceof AskCardData && !((AskCardData)this.mCardData).isPush()) {
                FloatWindowManager.getInstance().setWindowState(WindowState.ResultState.INSTANCE);
                if (this.isAttachedToWindow()) {
                    RecordStateManager.getInstance().updateRecordState("state_recording");
                    RecordStateManager.getInstance().updateRecordState("state_processing");
                }
            } else if (FloatWindowManager.getInstance().getWindowState() != WindowState.ResultState.INSTANCE) {
                this.showHomeContent(false);
                this.mFloatContentView.showCardData(this.mCardData, false);
            }

            FloatWindowManager.getInstance().calculateTimeByCard(this.mCardData);
        }

        String recordState = RecordStateManager.getInstance().getRecordState();
        // The bottom buttons appear only when the record state is idle or processing and the card,
        // if any, asks for the radio area (type 1); with no card this check passes.
        if (this.mRecordView != null && ("state_idle".equals(recordState) || "state_processing".equals(recordState))) {
            boolean isNeedShowRecordBt = this.mCardData != null ? this.mCardData.getRadioDisplayType() == 1 : true;
            if (isNeedShowRecordBt) {
                this.showBottomBtn();
            }
        }

        // Plugin initialization and the status-bar collapse run off the main thread.
        TaskExecutor.getInstance().scheduleOnAsync(() -> {
            this.initActorPluginAndStatusBar();
        });
    }

    private void initActorPluginAndStatusBar() {
        ActorPluginManager.init();
        StatusBarUtils.collapseStatusBar(this.mDisplayContext);
    }

    /**
     * Undoes the attach. It restores default visibility for the next attach, drops the receiver
     * and hook, releases the forced volume stream (-1), closes the keyboard float view, clears the
     * shared FloatWindowManager state, empties the handler queue, ends the agent session, and
     * finally unregisters from EventBus.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.v("MinFloatWindowView", "onDetachedFromWindow");
        this.setRecommendAreaVisibility(true);
        this.setRecordAndOperationVisibility(true, true);
        this.mHasWindowFocused = false;
        this.unregisterSystemReceiver();
        BackgroundUtils.getInstance().onFloatWindowBackground();
        AudioConfigUtil.setForceVolumeControlStream(this.mAudioManager, -1);
        // Speech status 1002 is posted when speech is neither recognizing nor speaking, or when no
        // interaction is marked as running.
        if (!SmartVoiceManager.getInstance().isRecognizing() && !SmartVoiceManager.getInstance().isSpeaking() || !SmartVoiceManager.getInstance().isInteracting()) {
            EventBus.getDefault().post(new SpeechStatusEvent(1002, this.getClass()));
        }

        if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
            HashMap<String, Object> isNeedReserve = new HashMap();
            // If a full-screen activity is starting, the keyboard view is closed without its
            // animation.
            if (FloatWindowManager.getInstance().isStartFullActivity()) {
                isNeedReserve.put("isWithAnim", false);
            }

            FloatViewManager.getInstance().hideView(6, isNeedReserve);
        }

        MinFloatDisappearEngine.getInstance().stopTimer(110);
        SmartVoiceManager.getInstance().setPushBusiness(PushBusiness.getInstance());
        FloatWindowManager.getInstance().setCardShowFlag(false);
        FloatWindowManager.getInstance().setDragging(false);
        FloatWindowManager.getInstance().setWindowState((WindowState)null);
        FloatWindowManager.getInstance().setBonusShowing(false);
        this.setAskText((String)null);
        this.mKeyboardClickTime = 0L;
        this.mLastKeyboardClickTime = 0L;
        FloatWindowManager.getInstance().clearFloatStatus();
        // Clears every queued message. This ends the keep-awake and lock-check loops and any
        // pending command-end retry.
        this.mHandler.removeCallbacksAndMessages((Object)null);
        AgentApplication.finishPendingActivity();
        AgentServiceManager.getInstance().stopAgentSession();
        EventBus.getDefault().post("min_float_view_disappear_action");
        this.mNeedRestoreRecordVisibility = false;
        // Stops any transition still running on the content layout from updateContentLayoutAlign.
        TransitionManager.endTransitions(this.mContentLayout);
        this.releaseAfterDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Per-session cleanup that does not touch this view's layout: collapse the expanded view,
     * clear the query text, cancel disappear timers, release anime audio, stop festival playback,
     * and clear the ask text and the push guide card.
     */
    private void releaseAfterDetach() {
        this.collapseExpandedView();
        AgentSessionInfo.setQueryText("");
        MinFloatDisappearEngine.getInstance().cancelAllDisappear();
        AnimeAudioManager.Companion.getInstance().release();
        FestivalAnimManager.getInstance().setPlaying(false);
        IntentTriggerManager.getInstance().trigger(2);
        IntentParserManager.getInstance().setCheckPushGuideCard((BaseCardData)null);
        FloatWindowManager.getInstance().setAskText(null);
        ChatViewStatusManager.getInstance().updateShowFlag();
    }

    /**
     * Only the first focus gain per attach notifies FloatWindowManager. mHasWindowFocused is reset
     * on both attach and detach.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && !this.mHasWindowFocused) {
            this.mHasWindowFocused = true;
            TaskExecutor.getInstance().postNormal(() -> {
                onWindowFirstFocused();
            });
        }

    }

    private static void onWindowFirstFocused() {
        FloatWindowManager.getInstance().notifyWindowFocused();
    }

    /**
     * On a foldable device, a change in fold state removes the window outright. Otherwise, when
     * getFoldableState() is false, the params are repositioned from their current values. When it
     * is true, the orientation is normalised (Android S metrics first, then rotation 1 or 3
     * forcing landscape), and a repeated portrait value is skipped while landscape is always
     * reprocessed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean foldableState = DeviceUtils.getFoldableState();
        if (DeviceUtils.isFoldableDevice() && this.mLastFoldableState != foldableState) {
            LogUtils2.d("MinFloatWindowView", "foldable state change, remove window. mLastFoldableState: " + this.mLastFoldableState + ", foldableState: " + foldableState);
            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
        } else {
            LogUtils2.i("MinFloatWindowView", "onConfigurationChanged old orientation:" + this.mLastOrientation + ", new orientation: " + newConfig.orientation + ", getRotation: " + this.mWindowManager.getDefaultDisplay().getRotation());
            if (!foldableState) {
                this.mWMParams.updateLocation((Integer)null);
                this.mWindowManager.updateViewLayout(this, this.mWMParams);
                this.changeOrientationByParams();
                if (FloatWindowManager.getInstance().getWindowState() == WindowState.AnimeState.INSTANCE) {
                    this.enterAnimeStatus();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (this.mDisplayContext.getResources().getDisplayMetrics().widthPixels > this.mDisplayContext.getResources().getDisplayMetrics().heightPixels) {
                        newConfig.orientation = 2;
                    } else {
                        newConfig.orientation = 1;
                    }

                    LogUtils2.i("MinFloatWindowView", "ard12 orientation:" + newConfig.orientation);
                }

                // A portrait report while the display is rotated 90° or 270° is treated as
                // landscape.
                if (newConfig.orientation == 1 && (this.mWindowManager.getDefaultDisplay().getRotation() == 3 || this.mWindowManager.getDefaultDisplay().getRotation() == 1)) {
                    newConfig.orientation = 2;
                }

                // A repeated portrait value returns early, but every landscape report goes
                // through, so the landscape layout runs again on each change.
                if (newConfig.orientation != 2 && this.mLastOrientation == newConfig.orientation) {
                    return;
                }

                LogUtils2.i("MinFloatWindowView", "onConfigurationChanged new orientation:" + newConfig.orientation);
                this.mLastOrientation = newConfig.orientation;
                if (this.mLastOrientation == 2) {
                    this.onOrientationLandScape();
                    // Float view 3 is closed on entering landscape.
                    FloatViewManager.getInstance().hideView(3, (HashMap)null);
                } else if (this.mLastOrientation == 1 && !FloatWindowManager.getInstance().isDictationState()) {
                    this.onOrientationPortrait();
                }

                // The new location is computed from the orientation and applied to the window. The
                // layout pass runs before and after the keyboard-mode margin update.
                this.mWMParams.updateLocation(this.mLastOrientation);
                this.mWindowManager.updateViewLayout(this, this.mWMParams);
                this.updateLayoutByOrientation(this.mLastOrientation);
                this.updateContentMarginInKeyboardMode();
                this.updateLayoutByOrientation(newConfig.orientation);
            }

        }
    }

    /**
     * Keyboard style only: sets the content view's top margin to
     * getContentMarginTopInKeyboardMode().
     */
    private void updateContentMarginInKeyboardMode() {
        if (!FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)this.mFloatContentView.getLayoutParams();
        marginParams.topMargin = this.getContentMarginTopInKeyboardMode();
        this.mFloatContentView.setLayoutParams(marginParams);
    }

    /**
     * Infers the orientation from the window params instead of the configuration; wider than tall
     * counts as landscape.
     */
    private void changeOrientationByParams() {
        if (this.mWMParams.width > this.mWMParams.height) {
            this.changeOrientationInPad(true);
        } else {
            this.changeOrientationInPad(false);
        }

    }

    /**
     * Portrait refresh. It re-renders Main or Result content when recording is idle, ensures the
     * second layer exists, and gives the bottom buttons 20 dp side margins.
     */
    private void onOrientationPortrait() {
        LogUtils2.d("MinFloatWindowView", "onOrientationPortrait");
        if (FloatWindowManager.getInstance().getWindowState() == WindowState.MainState.INSTANCE && "state_idle".equals(RecordStateManager.getInstance().getRecordState())) {
            this.showMainState(false);
        } else if (FloatWindowManager.getInstance().getWindowState() == WindowState.ResultState.INSTANCE && "state_idle".equals(RecordStateManager.getInstance().getRecordState())) {
            this.mFloatContentView.showCardData(this.mCardData, false);
        }

        this.initSecondLayerBtn(this.mFloatConfig, true);
        if (this.mKeyboardView != null) {
            this.mKeyboardView.setKeyboardLeftMargin(this.mPortraitBtnMargin);
        }

        if (this.mHomePageView != null) {
            this.mHomePageView.setHomePageRightMargin(this.mPortraitBtnMargin);
        }

        this.changeOrientationInPad(false);
    }

    /**
     * Landscape refresh. It notifies the content view, ensures the second layer exists, and gives
     * the bottom buttons 40 dp side margins.
     */
    private void onOrientationLandScape() {
        LogUtils2.d("MinFloatWindowView", "onOrientationLandScape");
        if (this.mFloatContentView != null) {
            this.mFloatContentView.onLandscape();
        }

        this.initSecondLayerBtn(this.mFloatConfig, true);
        if (this.mKeyboardView != null) {
            this.mKeyboardView.setKeyboardLeftMargin(this.mLandScapeBtnMargin);
        }

        if (this.mHomePageView != null) {
            this.mHomePageView.setHomePageRightMargin(this.mLandScapeBtnMargin);
        }

        this.changeOrientationInPad(true);
    }

    /**
     * Applies content side margins for the orientation. On pads it acts only when the orientation
     * differs from mLastLandScape, with -1 counting as portrait, so from the initial state only a
     * landscape call sets pad margins. When getFoldableState() is false it also applies the
     * fold-open margins, which overwrite the pad ones if both blocks run. In landscape either
     * block may start full screen for the current card; startedFull limits that to one attempt per
     * call.
     */
    private void changeOrientationInPad(boolean isLandScape) {
        ViewGroup.LayoutParams paramsx;
        boolean startedFull = false;
        if (DeviceUtils.isPad() && isLandScape != (this.mLastLandScape == 0)) {
            LogUtils2.d("MinFloatWindowView", "pad changeOrientationInPad isLandScape: " + isLandScape + ", lastLandScape: " + this.mLastLandScape + ", isThisTimeHasCard: " + this.mIsThisTimeHasCard);
            paramsx = this.mContentLayout.getLayoutParams();
            if (paramsx instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)paramsx;
                if (isLandScape) {
                    contentLayoutParams.leftMargin = this.mPadLandMargin;
                    contentLayoutParams.rightMargin = this.mPadLandMargin;
                    if (this.mCardData != null && this.mIsThisTimeHasCard) {
                        startedFull = this.checkNeedStartFull(this.mCardData);
                    }
                } else {
                    contentLayoutParams.leftMargin = this.mPadPortraitMargin;
                    contentLayoutParams.rightMargin = this.mPadPortraitMargin;
                }

                this.mContentLayout.setLayoutParams(contentLayoutParams);
            }

            this.mLastLandScape = !isLandScape ? 1 : 0;
        }

        if (!DeviceUtils.getFoldableState()) {
            LogUtils2.d("MinFloatWindowView", "nex changeOrientationInPad isLandScape: " + isLandScape + ", lastLandScape: " + this.mLastLandScape + ", isThisTimeHasCard: " + this.mIsThisTimeHasCard);
            paramsx = this.mContentLayout.getLayoutParams();
            if (paramsx instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)paramsx;
                if (isLandScape) {
                    contentLayoutParams.leftMargin = this.getFoldOpenLandMarginHorizontal();
                    contentLayoutParams.rightMargin = this.getFoldOpenLandMarginHorizontal();
                    if (this.mCardData != null && this.mIsThisTimeHasCard && !startedFull) {
                        this.checkNeedStartFull(this.mCardData);
                    }
                } else {
                    contentLayoutParams.leftMargin = this.getFoldOpenMarginHorizontal();
                    contentLayoutParams.rightMargin = this.getFoldOpenMarginHorizontal();
                }

                this.mContentLayout.setLayoutParams(contentLayoutParams);
            }
        }

    }

    /**
     * checkTouchArea sees every touch before the children do, so mIsTouchOutside is updated even
     * when a child consumes the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.checkTouchArea(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        this.checkTouchArea(event);
        return super.dispatchHoverEvent(event);
    }

    /**
     * Updates mIsTouchOutside on ACTION_DOWN and ACTION_HOVER_ENTER. The touch handlers
     * later read this value when the gesture is released.
     */
    private void checkTouchArea(MotionEvent event) {
        // Keyboard style tests against the content view's rect widened by 20 px at top and bottom,
        // the same value as HOVER_AREA_EXTRA; a rect from 500 to 900 becomes 480 to 920. Other
        // styles use the whole content layout with its top moved down by getContentTop().
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            if (this.mContentRect == null) {
                this.mContentRect = new Rect();
            }

            if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                this.mFloatContentView.getHitRect(this.mContentRect);
                this.mContentRect.top -= 20;
                this.mContentRect.bottom += 20;
            } else {
                this.mContentLayout.getHitRect(this.mContentRect);
                this.mContentRect.top += this.mFloatContentView.getContentTop();
            }

            this.mIsTouchOutside = !this.mContentRect.contains((int)event.getX(), (int)event.getY());
            if (!this.mIsTouchOutside) {
                // A touch or hover inside the content restarts disappear timer 4 with 6000 ms.
                MinFloatDisappearEngine.getInstance().startTimer(6000, 4, false);
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    if (this.mRecordRect == null) {
                        this.mRecordRect = new Rect();
                    }

                    this.mRecordView.getHitRect(this.mRecordRect);
                    // A hover above the record view's top, shifted by the content rect's top,
                    // reports recognize type 8.
                    if (!(event.getY() >= (float)(this.mRecordRect.top + this.mContentRect.top))) {
                        SmartVoiceManager.getInstance().onRecognizeType(8);
                    }
                }
            }
        }

    }

    /**
     * Touches that reach this view itself go to drag handling for style types 0, 2 and 48, or to
     * outside-tap handling for 1, 16, 32 and 64. Every branch returns true, so the rest of the
     * gesture keeps coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(FloatViewUtils.getStyleType(this.mWinStyle)) {
            case 0:
            case 2:
            case 48:
                return this.handleDragTouch(event);
            case 1:
            case 16:
            case 32:
            case 64:
                return this.handleTouchOutside(event);
            default:
                return true;
        }
    }

    private boolean handleTouchOutside(MotionEvent event) {
        int action = event.getAction();
        // Acts on ACTION_UP or ACTION_CANCEL of a touch that began outside the content. It
        // closes the window, or, while a command is running, only updates the command's hide
        // status.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.mIsTouchOutside) {
                if (!FloatWindowManager.getInstance().isCommandRunning()) {
                    LogUtils2.d("MinFloatWindowView", "click blank view, remove float");
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                } else {
                    FloatWindowManager.getInstance().updateCommandHide();
                }
            }
        }

        return true;
    }

    /**
     * Tracks a gesture for the drag-to-full effect. An upward move beyond the touch slop starts a
     * drag, later moves feed mFloatAnimView while the finger stays above the down point, and
     * release passes velocity and direction to onDragEnd. A press that began outside the content
     * instead closes or hides the window on release.
     */
    private boolean handleDragTouch(MotionEvent event) {
        int action = event.getAction();
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }

        this.mVelocityTracker.addMovement(event);
        int y;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.mDownX = (int)event.getX();
                this.mDownY = (int)event.getY();
                this.mLastMoveY = this.mDownY;
                this.mIsDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mIsTouchOutside) {
                    // Only single-pointer releases close the window, so a multi-finger gesture
                    // outside the content does nothing here.
                    if (event.getPointerCount() == 1) {
                        if (!FloatWindowManager.getInstance().isCommandRunning()) {
                            LogUtils2.d("MinFloatWindowView", "click blank view, remove float");
                            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                        } else {
                            FloatWindowManager.getInstance().updateCommandHide();
                        }
                    }
                } else if (this.mIsDragging) {
                    VelocityTracker velocityTracker = this.mVelocityTracker;
                    // Velocity is in pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, this.mMaxFlingVelocity);
                    // The release counts as upward only if the last move went up and the total
                    // vertical travel exceeds the horizontal travel. Down at (100, 800) and up at
                    // (140, 500) give 300 > 40, so up is true.
                    boolean up = this.mIsMovingUp && Math.abs(event.getY() - (float)this.mDownY) > Math.abs(event.getX() - (float)this.mDownX);
                    this.mFloatAnimView.onDragEnd(up, velocityTracker.getYVelocity(), false);
                }

                if (this.mVelocityTracker != null) {
                    this.mVelocityTracker.recycle();
                    this.mVelocityTracker = null;
                }

                // Every release blocks the bottom buttons for 1000 ms, including taps inside the
                // content.
                this.mIsForbiddenBt = true;
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                    this.resetForbiddenBt();
                }, 1000L, TimeUnit.MILLISECONDS);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is disabled outside the content, in dictation, during recording, and
                // while a festival animation plays.
                if (!this.mIsTouchOutside && !FloatWindowManager.getInstance().isDictationState() && FloatWindowManager.getInstance().getWindowState() != WindowState.RecordingState.INSTANCE && !FestivalAnimManager.getInstance().isPlaying()) {
                    y = (int)event.getY();
                    this.mIsMovingUp = y - this.mLastMoveY < 0;
                    this.mLastMoveY = y;
                    if (this.mIsDragging) {
                        // Each move updates the direction and mLastMoveY. The drag visual follows
                        // only when full screen is allowed and the finger is above the down point,
                        // and the returned rate also fades the content.
                        if (FloatWindowManager.getInstance().canDragToFull() && this.mDownY - y > 0) {
                            float moveRate = this.mFloatAnimView.onDragMove(y);
                            if (this.mFloatContentView != null) {
                                this.mFloatContentView.setContentAlpha(moveRate);
                            }
                        }
                    } else if (this.mDownY - y > this.mTouchSlop) {
                        this.mIsDragging = true;
                        this.mFloatAnimView.onDragStart(y);
                    }
                }
        }

        return true;
    }

    private void resetForbiddenBt() {
        this.mIsForbiddenBt = false;
    }

    /**
     * Back handling here mirrors the input-hook listener and shares its timestamps, and it returns
     * false for back. Volume keys are consumed: with a volume card nothing is adjusted; otherwise
     * ACTION_DOWN adjusts the volume off the main thread. Other keys first close the window while
     * the phone finder is running, then dispatch normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.d("InputHook", "dispatchKeyEvent " + event);
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                this.mBackPressTime = System.currentTimeMillis();
                Map map = new HashMap();
                map.put("reason", "by_user");
                if (AppSettings.getInstance().updateInstructionDialog()) {
                    DataReportUtil.getInstance().scheduleReport("005|003|01|032", map);
                }

                // Leaving dictation with back reports the session duration and a time code chosen
                // from the current activity name: 1 when it contains FunnyChatCreateActivity, 2
                // for CreateCommandActivity, and 3 otherwise.
                if (FloatWindowManager.getInstance().isDictationState()) {
                    Map map1 = new HashMap();
                    map1.put("duration", "" + (System.currentTimeMillis() - AgentSessionInfo.getStartTime()));
                    map1.put("out_reason", "back_button");
                    map1.put("pkg", EventDispatcher.getInstance().getCurrentApp());
                    if (String.valueOf(EventDispatcher.getInstance().getCurrentActivity()).contains("FunnyChatCreateActivity")) {
                        map1.put("time", "1");
                    } else if (String.valueOf(EventDispatcher.getInstance().getCurrentActivity()).contains("CreateCommandActivity")) {
                        map1.put("time", "2");
                    } else {
                        map1.put("time", "3");
                    }

                    DataReportUtil.getInstance().scheduleReport("000|007|30|032", map1);
                }

                // Both the down and up events of a back press arrive here. A down that passes the
                // 200 ms gap either collapses an expanded view (setting mBackHandled) or removes
                // the window. A matching up more than 200 ms later is stopped by mBackHandled,
                // which the up event then clears.
                if (Math.abs(this.mBackPressTime - this.mLastBackPressTime) > 200L && !this.mBackHandled) {
                    if (this.isExpanded()) {
                        this.collapseExpandedView();
                        this.mBackHandled = true;
                        this.mLastBackPressTime = System.currentTimeMillis();
                        return false;
                    }

                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                    EventDispatcher.getInstance().resetCommandExecutor(2);
                }

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.mBackHandled = false;
                }

                this.mLastBackPressTime = System.currentTimeMillis();
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Consumed without changing the volume while a JoviVolumeCardData card is shown.
                if (this.mCardData instanceof JoviVolumeCardData) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    TaskExecutor.getInstance().scheduleOnAsync(() -> {
                        this.adjustVolume(event);
                    });
                }
                return true;
            default:
                if (PhoneFinder.getInstance(this.mDisplayContext).isFinding()) {
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                }

                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Uses the configured agent audio stream, or STREAM_MUSIC whenever music is playing.
     * FLAG_SHOW_UI makes the system volume panel appear.
     */
    private void adjustVolume(KeyEvent event) {
        AudioManager mAudioManager = (AudioManager)this.mDisplayContext.getSystemService("audio");
        int uri = AudioConfigUtil.getTtsStreamType(this.mDisplayContext);
        if (AudioHelper.isNewsOrMusicActive(mAudioManager)) {
            uri = AudioManager.STREAM_MUSIC;
        }

        Integer direction = null;
        if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode()) {
            direction = AudioManager.ADJUST_LOWER;
        } else if (KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode()) {
            direction = AudioManager.ADJUST_RAISE;
        }

        // Keys other than volume up and down give no direction and change nothing.
        if (direction != null) {
            mAudioManager.adjustStreamVolume(uri, direction, AudioManager.FLAG_SHOW_UI);
        }

    }

    /**
     * Builds fresh window params for the current style and seeds mLastOrientation from their
     * shape. updateCommandStartStatus needs the view to be attached, so when this runs before
     * showWindow the flags for types 0, 3 and 100 are not applied here. onAttachedToWindow applies
     * flags later through updateWindowStatus, based on FloatWindowManager's notify type.
     */
    public void initMinWindow() {
        StartupTracer.trace("wakeup CREATE_VIEW -initMinWindow- start ");
        this.mWindowManager = (WindowManager)this.getContext().getSystemService("window");
        this.mWMParams = new MinFloatWindowLayoutParams(this.mWinStyle);
        this.mWMParams.initialization();
        if (this.mWMParams.width > this.mWMParams.height) {
            this.mLastOrientation = 2;
            this.changeOrientationInPad(true);
        } else {
            this.mLastOrientation = 1;
            this.changeOrientationInPad(false);
        }

        if (this.mNotifyType == 3 || this.mNotifyType == 0 || this.mNotifyType == 100) {
            this.updateCommandStartStatus();
        }

        StartupTracer.trace("wakeup CREATE_VIEW -initMinWindow- end ");
    }

    /**
     * Returns the navigation bar height only when navigation_gesture_on is 0 and at least one of
     * these holds: the keyguard is not locked, a music lock-screen activity is in front, the
     * device runs Android R or later, or the style is keyboard. Otherwise it returns 0. For
     * example, on Android Q with the keyguard locked and an ordinary activity in front, the result
     * is 0 even with the setting at 0.
     */
    private int getNowNavigationHeight() {
        int isNavigateHidden = Settings.Secure.getInt(this.mDisplayContext.getContentResolver(), "navigation_gesture_on", -1);
        ComponentName currentActivity = EventDispatcher.getInstance().getCurrentActivity();
        int navigationHeight = 0;
        boolean musicLockScreen = false;
        if (currentActivity != null) {
            String className = currentActivity.getClassName();
            String packageName = currentActivity.getPackageName();
            if ("com.netease.cloudmusic.activity.LockScreenActivity".equals(className) || "com.tencent.qqmusic.business.lockscreennew.LockScreenActivity".equals(className) || "com.kugou.android.app.lockscreen.LockScreenActivity".equals(className) || "com.vivo.magazine".equals(packageName)) {
                LogUtils2.d("MinFloatWindowView", "is music lock screen: " + packageName + ", " + className);
                musicLockScreen = true;
            }
        }

        if ((!AppLaunchUtil2.isKeyguardLocked3(this.mDisplayContext) || musicLockScreen || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || FloatViewUtils.isKeyboardStyle(this.mWinStyle)) && isNavigateHidden == 0) {
            navigationHeight = VigourThemeUtil.getNavigationBarHeight(this.mDisplayContext);
        }

        LogUtils2.d("MinFloatWindowView", "getNowNavigationHeight: " + navigationHeight);
        return navigationHeight;
    }

    /**
     * Settings 1 and 2 count as gesture navigation; 0 and the -1 default do not.
     */
    private boolean isGestureNavigation() {
        int isNavigateHidden = Settings.Secure.getInt(this.mDisplayContext.getContentResolver(), "navigation_gesture_on", -1);
        return 1 == isNavigateHidden || 2 == isNavigateHidden;
    }

    /**
     * Adds the view to WindowManager once per removal cycle. The add is skipped if the view is
     * already attached, already flagged as added, or mWindowManager is null. A failed addView
     * returns before the handler loops start. Otherwise the method ends by restarting the
     * keep-awake loop at once and the lock check 1000 ms later; removeMessages first keeps a
     * single copy of each loop.
     */
    public void showWindow() {
        StartupTracer.trace("wakeup CREATE_VIEW -showWindow- start " + (!this.isAttachedToWindow() && !this.mIsWindowAdded));
        Map map;
        if (!this.isAttachedToWindow() && !this.mIsWindowAdded && this.mWindowManager != null) {
            // The launch report fires only when no activity of the app is open, or when the only
            // one is EmptyActivity. The type 01_forbid_aikey is added for a settings-switch card
            // of type 103.
            if (AgentApplication.getActivityCount() <= 0 || AgentApplication.getActivityCount() == 1 && AgentApplication.getTopActivity() instanceof EmptyActivity) {
                map = new HashMap();
                map.put("path", "01");
                if (this.mCardData instanceof SettingsSwitchCardData && ((SettingsSwitchCardData)this.mCardData).getType() == 103) {
                    map.put("type", "01_forbid_aikey");
                }

                DataReportUtil.getInstance().scheduleReport("026|001|00|032", map);
            }

            try {
                this.mWindowManager.addView(this, this.mWMParams);
            } catch (Exception exception) {
                LogUtils2.e("MinFloatWindowView", "windowManager add view exception: " + exception);
                return;
            }

            ++this.mShowCount;
            if (this.getVisibility() == View.GONE) {
                this.setVisibility(View.VISIBLE);
            }

            this.initMinFloatView();
            // Pre-showing the record animation is allowed only with no card and no pending card,
            // outside keyboard style, when recording is not blocked, and when either the agent
            // session is active or the offline model is ready.
            if (this.mRecordView != null && !FloatWindowManager.getInstance().isRecordBlocked() && this.mCardData == null && !FloatWindowManager.getInstance().hasPendingCard() && !FloatViewUtils.isKeyboardStyle(this.mWinStyle) && (AgentServiceManager.getInstance().isCurrentSessionActive() || ModelManager.getInstance(AgentApplication.getAppContext()).isReady())) {
                this.mRecordView.setCanPreShowRecord(true);
            } else {
                this.mRecordView.setCanPreShowRecord(false);
            }

            // Set only after a successful add; the removal paths clear it before
            // removeViewImmediate.
            this.mIsWindowAdded = true;
        } else {
            // When the add is skipped, the session timing markers are reset to -1 instead.
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setFloatShowTime(-1L);
        }

        this.mHandler.removeMessages(0);
        this.mHandler.sendEmptyMessage(0);
        this.mHandler.removeMessages(5);
        this.mHandler.sendEmptyMessageDelayed(5, 1000L);
        StartupTracer.trace("wakeup CREATE_VIEW -showWindow- end ");
    }

    public void updateCommandStartStatus() {
        if (this.mWMParams != null && this.mWindowManager != null && this.isAttachedToWindow()) {
            LogUtils2.v("MinFloatWindowView", "updateCommandStartStatus");
            // ORs bits 0x08 and 0x10 into the window flags; flags of 0x20, for example, become
            // 0x38. Nothing happens unless the view is attached.
            this.mWMParams.flags |= 0x18;
            this.mWindowManager.updateViewLayout(this, this.mWMParams);
        }

    }

    public void updateCommandEndStatus() {
        if (this.mWMParams != null && this.mWindowManager != null && this.isAttachedToWindow()) {
            LogUtils2.v("MinFloatWindowView", "updateCommandEndStatus");
            // Clears 0x08 and 0x10 and sets 0x20, so 0x38 becomes 0x20. If the view is not
            // attached yet, message 1 retries in 100 ms. The content layout is made visible either
            // way.
            this.mWMParams.flags &= ~0x18;
            this.mWMParams.flags |= 0x20;
            this.mWindowManager.updateViewLayout(this, this.mWMParams);
        } else {
            this.mHandler.sendEmptyMessageDelayed(1, 100L);
        }

        this.mContentLayout.setVisibility(View.VISIBLE);
    }

    public void updateHangUpStatus() {
        LogUtils2.v("MinFloatWindowView", "updateHangUpStatus");
        if (this.mWMParams != null && this.mWindowManager != null && this.isAttachedToWindow()) {
            LogUtils2.v("MinFloatWindowView", "updateHangUpStatus");
        }

    }

    /**
     * Maps FloatWindowManager's notify type to window flags: 0, 100 and 3 apply command start, 1
     * goes to the hang-up update, and 4 applies command end. Type 2 and unknown types leave the
     * flags alone.
     */
    public void updateWindowStatus() {
        int newStatus = FloatWindowManager.getInstance().getNotifyType();
        LogUtils2.d("MinFloatWindowView", "updateWindowStatus: " + newStatus);
        switch(newStatus) {
            case 0:
            case 100:
                LogUtils2.v("MinFloatWindowView", "NOTIFY_TYPE_GOTO");
                this.updateCommandStartStatus();
                break;
            case 1:
                this.updateHangUpStatus();
                break;
            case 2:
            default:
                break;
            case 3:
                this.updateCommandStartStatus();
                break;
            case 4:
                this.updateCommandEndStatus();
        }

    }

    private void updateAudioStreamAsync() {
        TaskExecutor.getInstance().postNormal(() -> {
            this.updateAudioStream();
        });
    }

    /**
     * While news or music plays, volume control is forced to the TTS stream; onDetachedFromWindow
     * releases the override with -1.
     */
    private void updateAudioStream() {
        if (AudioHelper.isNewsOrMusicActive(this.mAudioManager)) {
            AudioConfigUtil.setForceVolumeControlStream(this.mAudioManager, AudioConfigUtil.getTtsStreamType(AgentApplication.getAppContext()));
        }

    }

    public void removeWindow(boolean animation) {
        this.removeWinView(animation, -1);
    }

    /**
     * Removes the window and records cancelResult in mCommandStatus for the executor-reset checks.
     * Only an attached view is removed. animation=false with the keyguard unlocked plays an exit:
     * the start-full fade if the show flag is set, otherwise disappearAnimation unless one is
     * already running. animation=true or a locked keyguard removes the view at once. The handler
     * loops stop and the circle light turns off 500 ms later even when nothing was attached.
     */
    public void removeWinView(boolean animation, int cancelResult) {
        LogUtils2.v("MinFloatWindowView", "removeWinView");
        this.mCommandStatus = cancelResult;
        if (this.mWindowManager != null && this.isAttachedToWindow()) {
            this.mRecordView.pauseSurface();
            // The display duration is reported at most once per show: it needs a positive show
            // time, no earlier report, more than 200 ms on screen, and no exit already running. A
            // show at 10,000 ms and removal at 10,150 ms give 150, too short to report.
            if (AgentSessionInfo.getFloatShowTime() > 0L && AgentSessionInfo.getFloatReportTime() <= 0L && System.currentTimeMillis() - AgentSessionInfo.getFloatShowTime() > 200L && !this.mIsDisappearAnimRun) {
                Map map = new HashMap();
                map.put("duration", "" + (System.currentTimeMillis() - AgentSessionInfo.getFloatShowTime()));
                map.put("type", "float");
                if (AppSettings.getInstance().updateInstructionDialog()) {
                    DataReportUtil.getInstance().scheduleReport("000|006|30|032", map);
                }

                AgentSessionInfo.setFloatReportTime(-1L);
            }

            if (SmartVoiceManager.getInstance().isRecognizing() || SmartVoiceManager.getInstance().isSpeaking()) {
                SmartVoiceManager.getInstance().isInteracting();
            }

            if (this.mFloatContentView != null) {
                this.mFloatContentView.setResultText((String)null);
            }

            if (!animation && !AppLaunchUtil2.isKeyguardLocked3(AgentApplication.getAppContext())) {
                boolean showFlag = FloatWindowManager.getInstance().isShowFlag();
                LogUtils2.d("MinFloatWindowView", "isDisappearAnimRun: " + this.mIsDisappearAnimRun + ", showFlag: " + showFlag);
                if (showFlag) {
                    this.disappearAnimationStartFull();
                } else if (!this.mIsDisappearAnimRun) {
                    this.disappearAnimation();
                }
            } else {
                LogUtils2.i("MinFloatWindowView", "removeView direct");
                if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                    HashMap<String, Object> isNeedReserve = new HashMap();
                    if (FloatWindowManager.getInstance().isStartFullActivity()) {
                        isNeedReserve.put("isWithAnim", false);
                    }

                    FloatViewManager.getInstance().hideView(6, isNeedReserve);
                    EventDispatcher.getInstance().clearNluSlot();
                    EventDispatcher.getInstance().clearLastPayload();
                }

                FloatWindowManager.getInstance().setMinFloatShowing(false);
                LogUtils2.d("MinFloatWindowView", "CommandStatus:" + this.mCommandStatus);
                // On this direct path, only statuses 11 and 22, or a starting full-screen
                // activity, skip the reason-5 executor reset.
                if (this.mCommandStatus != 11 && !FloatWindowManager.getInstance().isStartFullActivity() && this.mCommandStatus != 22) {
                    EventDispatcher.getInstance().resetCommandExecutor(5);
                }

                this.mIsWindowAdded = false;
                this.mWindowManager.removeViewImmediate(this);
                this.unregisterSystemReceiver();
                this.resetViewAfterMove();
            }
        }

        try {
            // A hybrid card's CardClient is destroyed unless full-screen keep-alive is on. This
            // runs whether or not the view was attached, and an exception is only logged.
            if (!FullScreenStateHolder.getInstance().getKeepAlive() && this.mCardData != null && this.mCardData instanceof HybridCardData) {
                CardClient.getInstance().destroy();
            }
        } catch (Exception exception) {
            LogUtils2.e("MinFloatWindowView", "removeWindow, CardClient destroy exception: " + exception);
        }

        this.mHandler.removeMessages(0);
        this.mHandler.removeMessages(5);
        SchedulerProvider.executeNormalDelayed(() -> {
            stopCircleLight();
        }, 500L, TimeUnit.MILLISECONDS);
    }

    private static void stopCircleLight() {
        CircleLightUtil.Companion.getInstance().stopCircleLight(0);
    }

    /**
     * Keyboard style removes the window entirely. Other styles only set GONE and stop the
     * keep-awake loop, leaving the view attached so showWindowVisible can bring it back; the
     * lock-check loop keeps running because it tests only attachment.
     */
    public void hideWindow() {
        LogUtils2.v("MinFloatWindowView", "hide window");
        if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            FloatViewManager.getInstance().hideView(6, (HashMap)null);
            this.removeWindow(false);
        } else {
            this.mContentLayout.clearAnimation();
            this.mFloatAnimView.clearAnimation();
            this.setVisibility(View.GONE);
            this.mHandler.removeMessages(0);
        }

    }

    public void showWindowVisible() {
        LogUtils2.v("MinFloatWindowView", "show window VISIBLE");
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Registers once per attach: mIsReceiverRegistered blocks repeats, and a detached view is
     * skipped. The filter has priority 1000, and the reboot-menu action is added only where
     * supported. The back-key hook is added at the same time, and location starts if the
     * instruction-dialog setting and location permission allow.
     */
    private void registerSystemReceiver() {
        LogUtils2.d("MinFloatWindowView", "registerReceiver\uff1a " + this.mIsReceiverRegistered);
        if (!this.mIsReceiverRegistered && this.isAttachedToWindow()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            filter.addAction("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED");
            filter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
            filter.addAction("com.vivo.upslide.intent.action.GESTURE_END");
            filter.addAction("android.intent.action.USER_PRESENT");
            filter.addAction("com.vivo.systemui.poweroff.action.ENTER_POWER_OFF");
            if (ActivityFlagUtil.isRebootMenuSupported()) {
                filter.addAction("com.vivo.intent.action.SHOW_REBOOT_MENU");
            }

            filter.setPriority(1000);
            ActivityLauncher.registerReceiverWithFlags(this.mDisplayContext, this.mSystemReceiver, filter, 2);
            if (this.mInputEventDispatcher == null) {
                this.mInputEventDispatcher = new InputEventDispatcher();
            }

            this.mInputEventDispatcher.addInputListener(this.mInputEventListener);
            TaskExecutor.getInstance().postNormal(() -> {
                startLocationIfAllowed();
            });
            this.mIsReceiverRegistered = true;
        }
    }

    private static void startLocationIfAllowed() {
        if (AppSettings.getInstance().updateInstructionDialog() && PermissionRequester.hasLocationPermission()) {
            LocationUtil.getInstance().startLocation();
        }

    }

    /**
     * Does nothing when not registered, so each removal path can call it. Besides the receiver, it
     * removes every listener from mInputEventDispatcher.
     */
    private void unregisterSystemReceiver() {
        LogUtils2.d("MinFloatWindowView", "unregisterReceiver\uff1a " + this.mIsReceiverRegistered);
        if (this.mIsReceiverRegistered) {
            ActivityLauncher.unregisterReceiverSafely(this.mDisplayContext, this.mSystemReceiver);
            this.mIsReceiverRegistered = false;
            if (this.mInputEventDispatcher != null) {
                this.mInputEventDispatcher.removeAllListeners();
            }
        }

    }

    /**
     * Moves the window up by the navigation height: a height of 48 gives y = -48, and a height of
     * 0 clears the offset.
     */
    private void updateNavigationOffset() {
        if (this.mWMParams != null) {
            this.mWMParams.y = -this.getNowNavigationHeight();
            this.mWindowManager.updateViewLayout(this, this.mWMParams);
        }

    }

    /**
     * Needs the second layer to be inflated; before that it does nothing.
     */
    public void hideBottomBtn() {
        LogUtils2.d("MinFloatWindowView", "hideBottomBtn");
        if (this.mSecondLayerView != null) {
            this.mKeyboardView.hideWithAnim();
            this.mHomePageView.hideWithAnim();
        }

    }

    public void hideBottomBtnDirectly() {
        LogUtils2.d("MinFloatWindowView", "hideBottomBtnDirectly");
        if (this.mSecondLayerView != null) {
            this.mKeyboardView.setVisibility(View.INVISIBLE);
            this.mHomePageView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Never shows the buttons in keyboard style. Otherwise it inflates the second layer if the
     * config asks for it, then animates both buttons in.
     */
    public void showBottomBtn() {
        LogUtils2.d("MinFloatWindowView", "showBottomBtn");
        if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            LogUtils2.d("MinFloatWindowView", "do not show bottom btn in keyboard mode");
        } else {
            this.initSecondLayerBtn(this.mFloatConfig);
            if (this.mKeyboardView != null) {
                this.mKeyboardView.showWithAnim();
            }

            if (this.mHomePageView != null) {
                this.mHomePageView.showWithAnim();
            }
        }

    }

    /**
     * The digit becomes the record view's score. The record state switches to bonus only from
     * idle.
     */
    public void bonusFromNewIntent(long coutTime, int digit) {
        LogUtils2.i("MinFloatWindowView-BonusFromServer", "MinFloatWinView bonusFromNewIntent!");
        if (this.mRecordView != null) {
            this.mRecordView.setBonusFrom("from_new_intent");
            this.mRecordView.setScore(digit);
            if ("state_idle".equals(RecordStateManager.getInstance().getRecordState())) {
                RecordStateManager.getInstance().updateRecordState("state_bonus");
            } else {
                "state_processing".equals(RecordStateManager.getInstance().getRecordState());
            }
        }

    }

    public void setCardData(BaseCardData baseCardData) {
        this.mCardData = baseCardData;
    }

    public BaseCardData getBaseCardData() {
        return this.mCardData;
    }

    public boolean isWindowAdded() {
        return this.mIsWindowAdded;
    }

    /**
     * Returns 0 when the view is detached or the record view is missing.
     */
    public int getCurrentAnimationIndex() {
        return this.isAttachedToWindow() && this.mRecordView != null ? this.mRecordView.getCurrentAnimationIndex() : 0;
    }

    public boolean isDisappearAnimRun() {
        return this.mIsDisappearAnimRun;
    }

    /**
     * The content is told landscape only on a non-pad device whose getFoldableState() is true, at
     * rotation 1 or 3. Without mWindowManager it is told portrait.
     */
    public void updateContentOrientation() {
        if (this.mFloatContentView != null) {
            boolean isLandscape = this.mWindowManager != null && !DeviceUtils.isPad() && DeviceUtils.getFoldableState() && (this.mWindowManager.getDefaultDisplay().getRotation() == 1 || this.mWindowManager.getDefaultDisplay().getRotation() == 3);
            this.mFloatContentView.updateOrientation(isLandscape);
        }

        this.mRecordView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    public void refreshContent() {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.refresh();
        }

    }

    public void showHomeContent(boolean isClick) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.showHomeContent(isClick);
        }

    }

    /**
     * Needs initMinWindow to have run, since mWMParams must be set. It sets flag 0x08 on an added
     * window, re-anchors keyboard-style content to the bottom, closes the keyboard float view and
     * brings the record button back, switches the animation and content views to dictation, and
     * hides both bottom buttons.
     */
    public void enterDictationStatus() {
        if (this.mWMParams != null) {
            this.mIsThisTimeHasCard = false;
            LogUtils2.i("MinFloatWindowView", "enterDictationStatus");
            if (this.isWindowAdded()) {
                this.mWMParams.flags |= 8;
                this.mWindowManager.updateViewLayout(this, this.mWMParams);
            }

            if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                // The record view is set to GONE before updateContentLayoutAlign(true), so that
                // call's hide animation, which runs only for a non-GONE record view, is skipped.
                // The view is then shown directly.
                this.mRecordView.setVisibility(View.GONE);
                this.updateContentLayoutAlign(true);
                this.mRecordView.setVisibility(View.VISIBLE);
            }

            if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
                FloatViewManager.getInstance().hideView(6, (HashMap)null);
                this.showRecordBtnWithAnim();
            }

            this.mFloatAnimView.setWindowState(WindowState.DictationState.INSTANCE);
            this.hideFestivalAnim();
            if (this.mFloatContentView != null) {
                this.mFloatContentView.enterDictation();
            }

            this.initSecondLayerBtn(this.mFloatConfig);
            if (this.mKeyboardView != null) {
                // The buttons become INVISIBLE right after initSecondLayerBtn may have made the
                // layer visible, so dictation keeps their space without showing them.
                this.mKeyboardView.setVisibility(View.INVISIBLE);
            }

            if (this.mHomePageView != null) {
                this.mHomePageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setKeyboardShow(boolean isClick) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.setKeyboardShow(isClick);
        }

    }

    public void showMainState(boolean isClick) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.showMainState(isClick);
        }

    }

    public void setAskText(String text) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.setAskText(text);
        }

    }

    public void updateAskText(String inputText) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.updateAskText(inputText);
        }

    }

    public void clearInput() {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.clearInput();
        }

    }

    public String getInputText() {
        return this.mFloatContentView != null ? this.mFloatContentView.getInputText() : null;
    }

    public void setInputText(String mainActivityText) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.setInputText(mainActivityText);
        }

    }

    public void setTipList(List<String> tips) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.setTipList(tips);
        }

    }

    public void setMainQueryList(List<HotComandBean> mainQueryList) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.setMainQueryList(mainQueryList);
        }

    }

    /**
     * Switches the content between MATCH_PARENT (-1) and WRAP_CONTENT (-2). When
     * getFoldableState() is false, or on a pad, full height also clears the side margins, and wrap
     * height restores the fold-open margins for the current orientation.
     */
    public void setContentLayoutIsMatchHeight(boolean isMatch) {
        ViewGroup.LayoutParams params = this.mContentLayout.getLayoutParams();
        params.height = isMatch ? -1 : -2;
        if ((!DeviceUtils.getFoldableState() || DeviceUtils.isPad()) && params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)params;
            if (isMatch) {
                contentLayoutParams.leftMargin = 0;
                contentLayoutParams.rightMargin = 0;
            } else if (SpecialStateBaseUtil.isLandscape()) {
                contentLayoutParams.leftMargin = this.getFoldOpenLandMarginHorizontal();
                contentLayoutParams.rightMargin = this.getFoldOpenLandMarginHorizontal();
            } else {
                contentLayoutParams.leftMargin = this.getFoldOpenMarginHorizontal();
                contentLayoutParams.rightMargin = this.getFoldOpenMarginHorizontal();
            }
        }

        this.mContentLayout.setLayoutParams(params);
    }

    /**
     * Enters the anime-audio state. If the keyboard float view is up, it closes it and recomputes
     * the card timer 1000 ms later. It then inflates the anime view on first use, stretches the
     * content to full height, starts the animation with the current command list, and hides the
     * regular content with INVISIBLE.
     */
    public void enterAnimeStatus() {
        if (FloatViewManager.getInstance().isViewShowing(6, (HashMap)null)) {
            LogUtils2.d("MinFloatWindowView", "reset to normal mode when enter anime status");
            FloatViewManager.getInstance().hideView(6, (HashMap)null);
            BaseCardData baseCardData = this.mCardData;
            FloatWindowManager.getInstance().updateCardState(-1, baseCardData);
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().calculateTimeByCard(MinFloatWindowView.this.mCardData);
                }
            }, 1000L, TimeUnit.MILLISECONDS);
        }

        if (this.mAnimeAudioView == null) {
            this.mAnimeAudioView = (AnimeAudioView)this.mAnimeAudioStub.inflate();
        }

        AnimeAudioView animeAudioView = this.mAnimeAudioView;
        if (this.mFloatContentView != null && animeAudioView != null) {
            this.setContentLayoutIsMatchHeight(true);
            animeAudioView.setVisibility(View.VISIBLE);
            animeAudioView.startAnim();
            AnimeAudioData audioData = AnimeAudioCardHelper.Companion.getCurrentData();
            if (audioData != null) {
                animeAudioView.setCommandList(audioData.getCommandList());
            }

            FloatWindowManager.getInstance().onAnimeShow();
            this.mFloatContentView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Hides the anime view and shows the content again; the full-height setting from
     * enterAnimeStatus is left as it is.
     */
    public void exitAnimeStatus() {
        if (this.mAnimeAudioView != null) {
            this.mAnimeAudioView.setVisibility(View.INVISIBLE);
            if (this.mFloatContentView != null) {
                this.mFloatContentView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void showAnimeAudioResult() {
        if (this.mAnimeAudioView == null) {
            this.mAnimeAudioView = (AnimeAudioView)this.mAnimeAudioStub.inflate();
        }

        this.mAnimeAudioView.showResult();
    }

    /**
     * Second half of the handshake with the drag and fling end callbacks: if the drag animation
     * has already ended, the fade-out starts now.
     */
    public void onAnimCallRegistered(boolean register) {
        LogUtils2.d("FloatAnimView", "onAnimCallRegistered: registered=" + register + ", mDragAnimEnd=" + this.mDragAnimEnd);
        this.mAnimCallbackRegistered = register;
        if (register && this.mDragAnimEnd) {
            this.fadeOutAfterStartFull();
        }

    }

    /**
     * A new animation clears the drag-end half of the handshake. needPre shows the loading spinner
     * and text, which SecondPageRenderFinshEvent or resetViewAfterMove hide again.
     */
    @Override
    public void onFloatAnimStart(boolean needPre) {
        this.mDragAnimEnd = false;
        if (needPre) {
            this.mLoadingProgress.setVisibility(View.VISIBLE);
            this.mLoadingText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The content's alpha follows the animation only when dragging to full is allowed; the loading
     * indicator follows it in every case.
     */
    @Override
    public void onFloatAnimUpdate(float alpha) {
        if (FloatWindowManager.getInstance().canDragToFull() && this.mFloatContentView != null) {
            this.mFloatContentView.setContentAlpha(alpha);
        }

        this.mLoadingProgress.setAlpha(alpha);
        this.mLoadingText.setAlpha(alpha);
    }

    /**
     * The drag end starts the full activity when isUp is false, while onFlingAnimEnd does so when
     * isUp is true. Neither runs while the chat view is marked as showing. mStartFullType returns
     * to 0 once it has been passed on.
     */
    @Override
    public void onDragAnimEnd(boolean isUp, boolean immediately) {
        if (!isUp) {
            LogUtils2.d("FloatAnimView", "onFloatAnimEnd: mAnimCallbackRegistered=" + this.mAnimCallbackRegistered + ",FullScreenStatusManager.getInstance().getShowFlag() " + FullScreenStateHolder.getInstance().getKeepAlive());
            if (!ChatViewStatusManager.getInstance().isShowFlag()) {
                LogUtils2.d("FloatAnimView", "onFloatAnimEnd startFullActivity");
                FloatWindowManager.getInstance().startFullActivity(this.mPreCardData, this.mIsThisTimeHasCard, this.mStartFullType, true, immediately);
                this.mStartFullType = 0;
                this.mDragAnimEnd = true;
                if (this.mAnimCallbackRegistered) {
                    this.fadeOutAfterStartFull();
                }
            }

        }
    }

    /**
     * Delivered on the main thread. When the full page reports its card loaded, the loading
     * indicator hides and the animation view stops.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(SecondPageRenderFinshEvent secondPageRenderFinshEvent) {
        LogUtils2.d("MinFloatWindowView", "FloatAnimView SecondPageRenderFinshEvent action is " + secondPageRenderFinshEvent.getmAction() + " mCardLoadFinish is " + secondPageRenderFinshEvent.isCardLoadFinish());
        if (secondPageRenderFinshEvent.isCardLoadFinish()) {
            this.mLoadingProgress.setVisibility(View.GONE);
            this.mLoadingText.setVisibility(View.GONE);
            this.mFloatAnimView.stopAnim();
        }

    }

    /**
     * A fling that ends upward starts the full activity, unless the chat view is marked as
     * showing, and completes this side of the fade-out handshake.
     */
    @Override
    public void onFlingAnimEnd(boolean isUp, boolean immediately) {
        LogUtils2.d("FloatAnimView", "onFloatAnimEnd: mAnimCallbackRegistered=" + this.mAnimCallbackRegistered);
        if (isUp && !ChatViewStatusManager.getInstance().isShowFlag()) {
            LogUtils2.d("FloatAnimView", "onFloatAnimEnd startFullActivity");
            FloatWindowManager.getInstance().startFullActivity(this.mPreCardData, this.mIsThisTimeHasCard, this.mStartFullType, true, immediately);
            this.mStartFullType = 0;
            this.mDragAnimEnd = true;
            if (this.mAnimCallbackRegistered) {
                this.fadeOutAfterStartFull();
            }
        }

    }

    /**
     * Waits 350 ms, then over 150 ms fades this view from 1 to 0 while setting
     * FloatWindowManager's float alpha to the complement; a view alpha of 0.25 gives a float alpha
     * of 0.75. At the end the window is removed with animation=true, which takes the
     * immediate-removal path, and the handshake flag is cleared.
     */
    private void fadeOutAfterStartFull() {
        final ValueAnimator tempAlpha = ObjectAnimator.ofFloat(new float[]{1.0F, 0.0F});
        tempAlpha.setDuration(150L);
        tempAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float)animation.getAnimatedValue();
                MinFloatWindowView.this.setAlpha(alpha);
                FloatWindowManager.getInstance().setFloatAlpha(1.0F - alpha);
            }
        });
        tempAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                FloatWindowManager.getInstance().onZoomAnimStart();
                FloatWindowManager.getInstance().onZoomAnimPrepare();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FloatWindowManager.getInstance().onZoomAnimEnd();
                MinFloatWindowView.this.removeWindow(true);
                MinFloatWindowView.this.resetViewAfterMove();
                MinFloatWindowView.this.mAnimCallbackRegistered = false;
            }
        });
        tempAlpha.setStartDelay(350L);
        tempAlpha.start();
    }

    /**
     * Clears flag 0x08 on an added window and returns the record mode to normal. In keyboard style
     * it also re-anchors the content to the top, sets it to MATCH_PARENT and shows the record
     * button without animation.
     */
    public void exitDictationModel() {
        if (this.mWMParams != null) {
            LogUtils2.d("MinFloatWindowView", "exitDictationModel");
            if (this.isWindowAdded()) {
                this.mWMParams.flags &= ~8;
                this.mWindowManager.updateViewLayout(this, this.mWMParams);
            }

            RecordStateManager.getInstance().updateRecordMode("mode_normal");
            this.mFloatAnimView.setWindowState(null);
        }

        if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            this.updateContentLayoutAlign(false);
            this.changeKeyBoardStatus(true, false);
        }

    }

    public boolean isThisTimeHasCard() {
        return this.mIsThisTimeHasCard;
    }

    /**
     * Falls back to the display context's WindowManager when initMinWindow has not run yet, so
     * layout code can read the rotation (0 to 3, Surface.ROTATION_0 to ROTATION_270) at any time.
     */
    public Integer getOrientationAngle() {
        if (this.mWindowManager == null) {
            this.mWindowManager = (WindowManager)this.mDisplayContext.getSystemService("window");
        }

        return this.mWindowManager.getDefaultDisplay().getRotation();
    }

    public boolean hasContent() {
        return this.mFloatContentView != null && this.mFloatContentView.hasContent();
    }

    public boolean isPushAskCard() {
        return this.mCardData instanceof AskCardData && ((AskCardData)this.mCardData).isPush();
    }

    /**
     * Applies a window style. An assType of 0 becomes 8192 in night mode and 4096 otherwise. With
     * the same style and assType, simple mode only toggles the second layer from wh, and other
     * modes only resync the record view's visibility. A different pair rebuilds mFloatConfig and
     * reapplies every style-driven view. Afterwards keyboard style refreshes its layout, and
     * leaving keyboard style closes the keyboard float view if it was up.
     */
    public void setFloatViewType(int winStyle, int[] wh) {
        LogUtils2.d("MinFloatWindowView", "setFloatViewType: ----" + winStyle + ", last=" + this.mWinStyle);
        int assType = FloatViewUtils.getAssType(winStyle);
        if (assType == 0) {
            if (this.getResources().getBoolean(R.bool.night_mode)) {
                assType = 8192;
            } else {
                assType = 4096;
            }
        }

        boolean oldIsKBStatus = FloatViewManager.getInstance().isViewShowing(6, (HashMap)null);
        int lastWinStyle = this.mWinStyle;
        if (lastWinStyle == winStyle && this.mAssType == assType) {
            if (this.mFloatConfig != null && this.mFloatConfig.isSimpleMode()) {
                // Simple mode hides a visible second layer when wh is null. It shows a hidden one
                // when wh has two nonzero entries, which become the button type codes; wh {1, 3}
                // gives the keyboard-function and scanner buttons. With inflate=false, showing
                // needs the layer to have been inflated earlier.
                if (this.mFloatConfig.goUnlockVisibility == 0 && wh == null) {
                    this.mFloatConfig.width = 0;
                    this.mFloatConfig.height = 0;
                    this.mFloatConfig.goUnlockVisibility = 8;
                    this.initSecondLayerBtn(this.mFloatConfig, false);
                } else if (this.mFloatConfig.goUnlockVisibility != 0 && wh != null && wh.length == 2 && wh[0] != 0 && wh[1] != 0) {
                    this.mFloatConfig.width = wh[0];
                    this.mFloatConfig.height = wh[1];
                    this.mFloatConfig.goUnlockVisibility = 0;
                    this.initSecondLayerBtn(this.mFloatConfig, false);
                }
            } else if (this.mFloatConfig != null) {
                if (this.mRecordView != null && this.mRecordView.getVisibility() != this.mFloatConfig.tipsVisibility) {
                    this.mRecordView.setVisibility(this.mFloatConfig.tipsVisibility);
                }
            }
        } else {
            this.mWinStyle = winStyle;
            this.mAssType = assType;
            this.mFloatConfig = FloatViewUtils.buildStyle(this.getContext(), FloatViewUtils.getStyleType(winStyle), assType, wh);
            if (this.mFloatContentView != null) {
                this.mFloatContentView.setWinStyle(this.mWinStyle);
                this.mFloatContentView.setFloatConfig(this.mFloatConfig);
                // needsKeyboard anchors the content to the bottom above the record view; otherwise
                // the content goes to the top with the animated transition.
                if (this.mFloatConfig.needsKeyboard) {
                    this.updateContentLayoutAlign(true);
                } else {
                    this.updateContentLayoutAlign(false);
                }
            }

            // Simple mode does not stay in dictation; the state drops back to Main.
            if (this.mFloatConfig.isSimpleMode() && FloatWindowManager.getInstance().isDictationState()) {
                FloatWindowManager.getInstance().setWindowState(WindowState.MainState.INSTANCE);
            }

            if (this.mRecordView != null) {
                if (FloatViewUtils.isThirtyTwoInch(this.mWinStyle)) {
                    this.mRecordView.setFrom(5);
                } else {
                    this.mRecordView.setFrom(1);
                }

                this.mRecordView.setVisibility(this.mFloatConfig.tipsVisibility);
            }

            this.mFloatAnimView.setVisibility(this.mFloatConfig.contentVisibility);
            if (this.mFloatConfig.contentVisibility == View.VISIBLE) {
                this.mFloatAnimView.setBackground(this.mDisplayContext.getDrawable(this.mFloatConfig.backgroundRes));
            }

            // A contentBackground of -1 means no background.
            if (this.mFloatConfig.contentBackground == -1) {
                this.mContentLayout.setBackground(null);
            } else {
                this.mContentLayout.setBackgroundResource(this.mFloatConfig.contentBackground);
            }

            this.initSecondLayerBtn(this.mFloatConfig, false);
            // Switching from keyboard to default style reapplies the card's display flags, which
            // keyboard mode did not apply.
            if (FloatViewUtils.isKeyboardStyle(lastWinStyle) && FloatViewUtils.isDefaultStyle(this.mWinStyle)) {
                LogUtils2.e("MinFloatWindowView", "keyboardMode change to defaultMode, setRecommendAndRadioAreaDisplay");
                this.setRecommendAndRadioAreaDisplay(this.mCardData);
            }
        }

        if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
            this.updateKeyboardModeLayout();
        } else if (oldIsKBStatus) {
            FloatViewManager.getInstance().hideView(6, (HashMap)null);
        }

    }

    /**
     * Keyboard-style layout refresh: it updates the orientation, collapses the content to wrap
     * height with the record view GONE, and aligns the content to the top where ReflectionUnit
     * asks for it.
     */
    private void updateKeyboardModeLayout() {
        this.updateContentOrientation();
        this.changeKeyBoardStatus(false, false);
        if (ReflectionUnit.isKeyboardAlignTop()) {
            this.updateContentLayoutAlign(false);
        }

    }

    /**
     * Re-anchors the content layout inside this view and re-chains the content view with a
     * ConstraintSet. Bottom alignment pins the layout to the parent's bottom (0 is PARENT_ID, -1
     * unset), clears the content's top margin, chains it above the record view, and collapses it
     * with the record button hidden, without a transition. Top alignment pins the layout to the
     * top and animates the change.
     */
    private void updateContentLayoutAlign(boolean alignBottom) {
        LogUtils2.d("MinFloatWindowView", "updateContentLayoutAlign: " + alignBottom);
        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams)this.mContentLayout.getLayoutParams();
        int topMargin = 0;
        // In a non-zero display mode, the top offset is the screen height minus 606 dp: a 2400 px
        // screen at density 3 gives 2400 - 1818 = 582 px.
        if (ReflectionUnit.getDisplayMode(this.mDisplayContext) != 0) {
            topMargin = DensityUtils.getScreenHeight(this.mDisplayContext) - DensityUtils.dp2px(this.mDisplayContext, 606.0F);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.mContentLayout);
        if (alignBottom) {
            if (contentLayoutParams.bottomToBottom != 0) {
                LogUtils2.d("MinFloatWindowView", "change contentview to bottom");
                contentLayoutParams.bottomToBottom = 0;
                contentLayoutParams.topToTop = -1;
                this.mContentLayout.setLayoutParams(contentLayoutParams);
            }

            // The content's bottom is tied to the
            // record view's top, or to -1 when there is no record view.
            constraintSet.setMargin(this.mFloatContentView.getId(), ConstraintSet.TOP, 0);
            int contentId = this.mFloatContentView.getId();
            int recordId;
            if (this.mRecordView != null) {
                recordId = this.mRecordView.getId();
            } else {
                recordId = -1;
            }

            constraintSet.connect(contentId, ConstraintSet.BOTTOM, recordId, ConstraintSet.TOP);
            // This call also hides the record button with animation when it is not already GONE.
            this.changeKeyBoardStatus(false, true);
        } else {
            if (contentLayoutParams.topToTop != 0) {
                LogUtils2.d("MinFloatWindowView", "change contentview to top");
                contentLayoutParams.topToTop = 0;
                contentLayoutParams.bottomToBottom = -1;
                this.mContentLayout.setLayoutParams(contentLayoutParams);
            }

            int margin = this.getContentMarginTopInKeyboardMode();
            // The top margin combines the display-mode offset with
            // getContentMarginTopInKeyboardMode(), and the bottom link is cleared.
            constraintSet.setMargin(this.mFloatContentView.getId(), ConstraintSet.TOP, topMargin + margin);
            constraintSet.connect(this.mFloatContentView.getId(), ConstraintSet.BOTTOM, -1, ConstraintSet.TOP);
        }

        if (!alignBottom) {
            // A 250 ms AutoTransition animates the move to the top and leaves the main query view
            // out. Its end and cancel handlers both restore the record view when
            // mNeedRestoreRecordVisibility is set.
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(250L);
            autoTransition.excludeTarget(com.vivo.base.agent.R.id.float_main_query_view, true);
            autoTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    LogUtils2.d("MinFloatWindowView", "onTransitionStart");
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    LogUtils2.d("MinFloatWindowView", "onTransitionEnd");
                    if (MinFloatWindowView.this.mRecordView != null && MinFloatWindowView.this.mFloatConfig != null && MinFloatWindowView.this.mNeedRestoreRecordVisibility) {
                        MinFloatWindowView.this.mRecordView.setVisibility(MinFloatWindowView.this.mFloatConfig.tipsVisibility);
                        MinFloatWindowView.this.mNeedRestoreRecordVisibility = false;
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    LogUtils2.d("MinFloatWindowView", "onTransitionCancel");
                    if (MinFloatWindowView.this.mRecordView != null && MinFloatWindowView.this.mFloatConfig != null && MinFloatWindowView.this.mNeedRestoreRecordVisibility) {
                        MinFloatWindowView.this.mRecordView.setVisibility(MinFloatWindowView.this.mFloatConfig.tipsVisibility);
                        MinFloatWindowView.this.mNeedRestoreRecordVisibility = false;
                    }
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    LogUtils2.d("MinFloatWindowView", "onTransitionPause");
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
            TransitionManager.beginDelayedTransition(this.mContentLayout, autoTransition);
        }

        // The ConstraintSet is applied after beginDelayedTransition, so the transition captures
        // the new constraints as its end state.
        constraintSet.applyTo(this.mContentLayout);
    }

    /**
     * Top margin for keyboard-style content. Foldables whose getFoldableState() is false, and pad
     * mode, use the status bar height. Otherwise, in landscape, Android S and later add the status
     * and navigation heights (80 + 48 = 128), R uses the navigation height only, and earlier
     * versions the status height only. In portrait, R gives 0 and every other version the status
     * bar height.
     */
    private int getContentMarginTopInKeyboardMode() {
        if (DeviceUtils.isFoldableDevice() && !DeviceUtils.getFoldableState()) {
            return DensityUtils.getStatusBarHeight(this.getContext());
        } else if (DeviceUtils.isPadMode(0)) {
            return DensityUtils.getStatusBarHeight(this.getContext());
        } else {
            int offset;
            int deviceWidth = DensityUtils.getScreenWidth(this.getContext());
            int deviceHeight = DensityUtils.getScreenHeight(this.getContext());
            int statusBarHeight = DensityUtils.getStatusBarHeight(this.getContext());
            int navigationHeight = this.getNowNavigationHeight();
            boolean isLandscape = deviceWidth > deviceHeight;
            int sdkInt = Build.VERSION.SDK_INT;
            if (isLandscape) {
                if (sdkInt >= 31) {
                    offset = statusBarHeight + navigationHeight;
                } else if (sdkInt == 30) {
                    offset = navigationHeight;
                } else {
                    offset = statusBarHeight;
                }
            } else if (sdkInt < 31 && sdkInt == 30) {
                offset = 0;
            } else {
                offset = statusBarHeight;
            }

            return offset;
        }
    }

    /**
     * Show sets the content to MATCH_PARENT and makes the record button visible; hide sets
     * WRAP_CONTENT and the record button GONE. The record button changes only in keyboard style,
     * with or without animation, while the height changes in every style.
     */
    public void changeKeyBoardStatus(boolean isShow, boolean isWithAnim) {
        LogUtils2.d("MinFloatWindowView", "changeKeyBoardStatus: " + isShow + ", isWithAnim: " + isWithAnim);
        ViewGroup.LayoutParams params = this.mContentLayout.getLayoutParams();
        if (isShow) {
            params.height = -1;
            if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                if (isWithAnim) {
                    this.showRecordBtnWithAnim();
                } else {
                    this.mRecordView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            params.height = -2;
            if (FloatViewUtils.isKeyboardStyle(this.mWinStyle)) {
                if (isWithAnim) {
                    this.hideRecordBtnWithAnim((HashMap)null);
                } else {
                    this.mRecordView.setVisibility(View.GONE);
                }
            }
        }

        this.mContentLayout.setLayoutParams(params);
    }

    /**
     * Acts only when the record view is not already visible. The view is made visible first so
     * that the show animation is drawn.
     */
    private void showRecordBtnWithAnim() {
        if (this.mRecordView != null && this.mRecordView.getVisibility() != View.VISIBLE) {
            LogUtils2.d("MinFloatWindowView", "showRecordBtnWithAnim");
            this.mRecordView.setVisibility(View.VISIBLE);
            this.mRecordView.clearAnimation();
            this.mRecordView.startAnimation(FloatAnimationUtil.getRecordShowAnim());
        }
    }

    // Hides the record button; when extras are given, the keyboard float view is shown with them afterwards
    private void hideRecordBtnWithAnim(final HashMap extras) {
        // Does nothing when the record view is already GONE. That includes the deferred showView
        // of float view 6, so a caller that passes extras gets no keyboard view in that case.
        if (this.mRecordView != null && this.mRecordView.getVisibility() != View.GONE) {
            Animation animationRecordFullOut = FloatAnimationUtil.getRecordHideAnim();
            animationRecordFullOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.d("MinFloatWindowView", "recordbtn onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.d("MinFloatWindowView", "recordbtn onAnimationEnd");
                    MinFloatWindowView.this.mRecordView.setVisibility(View.GONE);
                    if (extras != null) {
                        FloatViewManager.getInstance().showView(6, extras);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.mRecordView.clearAnimation();
            this.mRecordView.startAnimation(animationRecordFullOut);
        }

    }

    public void collapseExpandedView() {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.collapseExpandedView();
        }

    }

    public boolean isExpanded() {
        return this.mFloatContentView != null ? this.mFloatContentView.isExpanded() : false;
    }

    private int getFoldOpenMarginHorizontal() {
        if (this.mFoldOpenMarginHorizontal == -1) {
            this.mFoldOpenMarginHorizontal = AgentApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.float_card_fold_open_margin_horizontal);
        }

        return this.mFoldOpenMarginHorizontal;
    }

    private int getFoldOpenLandMarginHorizontal() {
        if (this.mFoldOpenLandMarginHorizontal == -1) {
            this.mFoldOpenLandMarginHorizontal = AgentApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.float_card_fold_open_land_margin_horizontal);
        }

        return this.mFoldOpenLandMarginHorizontal;
    }

    public void updateViewText(int viewType, String text) {
        if (this.mFloatContentView != null) {
            this.mFloatContentView.updateViewText(viewType, text);
        }

    }

    /**
     * The FloatViewCallback query answers null for every method name. The other callback members
     * below are empty or report false.
     */
    @Override
    public Bundle queryFloatView(String methodName, HashMap hashMap) {
        return null;
    }

    @Override
    public void destroyFloatView() {
    }

    @Override
    public void setFloatViewListener(FloatViewListener listener) {
    }

    @Override
    public void showFloatView(HashMap hashMap) {
    }

    @Override
    public void onKeyboardStatusChanged(boolean isShowKeyBoard) {
    }

    @Override
    public void hideFloatView(HashMap hashMap) {
    }

    @Override
    public boolean isFloatViewShowing(HashMap hashMap) {
        return false;
    }

    // ---- The names FloatWindowManager calls these views by. ----

    private boolean hasFloatListener;

    /**
     * This method and the ones after it forward under the names FloatWindowManager uses to the
     * methods above.
     */
    public void show(int commandStatus, BaseCardData cardData) {
        showCard(commandStatus, cardData);
    }

    public void reshow() {
        showWindowVisible();
    }

    /**
     * Reports mIsWindowAdded, which is set after a successful addView and cleared before removal,
     * rather than isAttachedToWindow.
     */
    public boolean isShowing() {
        return isWindowAdded();
    }

    /**
     * checkShow is passed as removeWinView's animation flag: true removes the view at once, while
     * false animates when the keyguard is unlocked.
     */
    public void removeFromWindow(boolean checkShow, int commandStatus) {
        removeWinView(checkShow, commandStatus);
    }

    public void onCommandShow() {
        showWindowVisible();
    }

    public void onCommandHide() {
        hideWindow();
    }

    public void onCommandStart() {
        updateCommandStartStatus();
    }

    public void onCommandEnd() {
        updateCommandEndStatus();
    }

    public void onHangUp() {
        updateHangUpStatus();
    }

    public void showBottomButton() {
        showBottomBtn();
    }

    public void hideBottomButton() {
        hideBottomBtn();
    }

    public void hideBottomButtonDirectly() {
        hideBottomBtnDirectly();
    }

    public void addAskCard(AskCardData askCardData) {
        addCard(askCardData);
    }

    public void clearCardView() {
        clearResultCardView();
    }

    public void setResultText(String text) {
        setAskText(text);
    }

    public void finishAskText() {
        clearInput();
    }

    /**
     * True only for a push AskCardData.
     */
    public boolean isAskTextShowing() {
        return isPushAskCard();
    }

    public boolean isContentShowing() {
        return hasContent();
    }

    public boolean hasCardThisTime() {
        return isThisTimeHasCard();
    }

    public boolean isDisappearAnimRunning() {
        return isDisappearAnimRun();
    }

    public boolean isSecondLayerVisible() {
        return isSecondLayerBtnShow();
    }

    /**
     * Reads FloatWindowManager's status rather than any state of this view.
     */
    public boolean isInRecordingState() {
        return FloatWindowManager.getInstance().getFloatWinStatus() == WindowState.RecordingState.INSTANCE;
    }

    public void setDisplayMode(int winStyle, int[] size) {
        setFloatViewType(winStyle, size);
    }

    public void setHasFloatListener(boolean hasListener) {
        hasFloatListener = hasListener;
    }

    public void setContentVisible(boolean visible) {
        this.mFloatContentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void changeKeyboardStatus(boolean isShow, boolean isWithAnim) {
        changeKeyBoardStatus(isShow, isWithAnim);
    }

    public void showKeyboardInput() {
        showKeyboardModeView();
    }

    public void switchRecordState(boolean show) {
        setRecordAndOperationVisibility(show, show);
    }

    public void showMainState() {
        showMainState(false);
    }

    public void showRecordingState() {
        this.mFloatContentView.enterInputStatus();
    }

    public void showResultState(boolean clear) {
        this.mFloatContentView.enterShowResultStatus(clear);
    }

    public void showDictationState() {
        enterDictationStatus();
    }

    public void exitDictationState() {
        exitDictationModel();
    }

    public void showAnimeState() {
        enterAnimeStatus();
    }

    public void exitAnimeState() {
        exitAnimeStatus();
    }

    public void showAnimeContent() {
        showAnimeAudioResult();
    }

    public void setAnimeModel(AnimeModel model) {
        showFestivalAnimByModel(model);
    }

    public void showFestivalCard(BaseCardData cardData) {
        showFestivalAnimByCard(cardData);
    }

    public void stopFestivalAnim() {
        hideFestivalAnim();
    }

    /**
     * Only refresh is acted on; idle has no effect.
     */
    public void onFrameAnimationEnd(boolean refresh, boolean idle) {
        if (refresh) {
            refreshContent();
        }
    }

    public void resetRecommendTips() {
        // Called on each chunk of audio heard and each new card: the last result's recommendations
        // go, the main state's command chips stay.
        if (this.mFloatContentView != null) {
            this.mFloatContentView.hideResultRecommend();
        }
    }

    /**
     * remainTimes becomes the bonus score digit. elapsedTime is passed through as coutTime.
     */
    public void updateBonusStatus(long elapsedTime, int remainTimes) {
        bonusFromNewIntent(elapsedTime, remainTimes);
    }

    public void updateText(int index, String text) {
        updateViewText(index, text);
    }
}
