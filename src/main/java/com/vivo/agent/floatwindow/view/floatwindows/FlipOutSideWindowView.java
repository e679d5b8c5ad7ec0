/*
 * Runs a full-screen overlay window for the voice assistant on the flip context's display. It
 * switches the window's content between a main prompt, live recognized text, a result card, two
 * hang-on prompts and a no-network card. showFloatView inflates the layout once, adds the view to
 * the WindowManager and picks the first state from its params; addCard sends ask cards to the
 * recording state and other cards to the result state, or to the hang-on state when the card view
 * cannot render here. setStatus reacts to numeric codes, including handing the ask text and card
 * to another float window before setExpanded ends the session. The status field, current card,
 * card-view references and lastAskText are written by the enter methods and addCard and read by
 * setStatus; hideFloatView clears them, removes the window and unregisters the close receiver.
 */
package com.vivo.agent.floatwindow.view.floatwindows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.guide.VGuideView;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.emoji.NlgTextUtils;
import com.vivo.agent.commonbusiness.floatfullscreen.factory.CardViewFactory;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.custom.AnimTextView;
import com.vivo.agent.floatwindow.custom.FloatMainTextView;
import com.vivo.agent.floatwindow.custom.FloatRecommendRV;
import com.vivo.agent.floatwindow.custom.JoviRecordView;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.FloatMainController;
import com.vivo.agent.floatwindow.view.listener.FloatWindowListener;
import com.vivo.agent.floatwindow.viewmodel.FlipOutsideWindowViewModel;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AppCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SimCardData;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.BlurOverlayHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.card.BaseCardView;
import com.vivo.agent.view.card.TextCallback;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.agent.view.card.newbase.ViscousHeadCardView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The view is its own click listener for the touch area and close button, and its own scroll
 * listener for the result scroll view. It also serves as the float-view callback, the window
 * listener and the text callback that card views use to push title text through onText.
 */
public class FlipOutSideWindowView extends ConstraintLayout implements View.OnClickListener,
        NestedScrollView.OnScrollChangeListener, FloatViewCallback, FloatWindowListener,
        TextCallback {
    private final String TAG = "FlipOutSideWindowView";
    // 窗口控制器
    private FlipOutsideWindowViewModel controller;

    private View flipContentView;
    private JoviRecordView recordView;
    private LinearLayout scrollChildLayout;
    private FloatMainTextView mainTipsText;
    private View touchArea;
    private FloatRecommendRV recommendView;
    private FrameLayout startBackground;
    private Bitmap blurBitmap;
    private ImageView closeBtn;
    private ImageView closeBtnBkg;
    private AnimTextView recordInputView;
    private Group mainGroup;
    private NestedScrollView resultContentView;
    private ImageView gradientBkg;
    private Space scrollBtmSpace;
    private TextView cardTitleView;
    private FrameLayout cardFrame;
    private TextView multRoundsAskText;
    private TextView multRoundsAnswerText;
    private ScrollView multRoundGroup;
    private LinearLayout multTextLayout;
    private TextView unsupportIntentText;
    private LottieAnimationView systemContinueGuideView;
    private FrameLayout systemContinueGroup;
    /**
     * Set true when the window is added or revealed and false by hideWindow and hideFloatView.
     * showFloatView checks it together with isFloatViewShowing, so a true value on a detached view
     * stops the view from being added again.
     */
    private volatile boolean mShown = false;
    /**
     * Guards registerCloseReceiver and unregisterCloseReceiver, so the receiver is registered at
     * most once per show and is unregistered only when it was registered.
     */
    private volatile boolean receiverRegistered = false;
    /**
     * Status values stored in currentStatus. Each enter method writes its own value: main,
     * recording, result, hang-on, system hang-on and no-network. The checks in showFloatView,
     * enterFloatMainStatus and setStatus compare against them.
     */
    private final int STATUS_INIT = 0;
    private final int STATUS_MAIN = 1;
    private final int STATUS_RECORDING = 2;
    private final int STATUS_RESULT = 3;
    private final int STATUS_HANG_ON = 4;
    private final int STATUS_SYSTEM_HANG_ON = 5;
    private final int STATUS_NO_NETWORKING = 6;
    /**
     * Written only by the enter methods and reset to STATUS_INIT in hideFloatView.
     */
    private volatile int currentStatus = STATUS_INIT;

    /**
     * Flip context captured in the constructor. It is used for inflation, resource lookups, system
     * services and dp conversion throughout the class.
     */
    private Context context;
    // 主界面文字动画偏移量
    private float translationOffset = DensityUtils.dipToPxWithContext(33, DeviceUtils.getFlipContext());

    private Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Used by animateCloseButton for the close-button background colour change.
     * translateInterpolator drives the slide-up of the main tips text in enterFloatMainStatus.
     */
    private PathInterpolator closeAnimInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private PathInterpolator translateInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);

    /**
     * Fetched only on API level Q and later inside initViews. When it is null, disableExpand and
     * enableExpand do nothing.
     */
    private StatusBarManager statusBarManager;
    /**
     * Created lazily in showFloatView from the tips text and the recommendation list. It refreshes
     * recommended commands and resets the tip, and every use checks it for null first.
     */
    FloatMainController helper;
    /**
     * The last final ask text, taken from the "askdata" show param or from an ask card marked
     * last. setStatus code 31 passes it to FloatWindowManager.setAskCard when handing over.
     */
    private String lastAskText;
    /**
     * Current card and the view created for it. They stay set even when the view is rejected, so
     * setStatus code 31 can see that the card cannot render here. clearCardState, hideFloatView
     * and each new ask card clear them.
     */
    private BaseCardData nowCard;
    private BaseCardView baseCardView;
    private ScrollCardView scrollCardView;
    private ViscousHeadCardView viscousHeadCardView;

    /**
     * Assigned only in initWindowParams, so it stays null until the first fresh show. setExpanded
     * checks it for null, while updateGradientBackground and setShowStatusOnFlipDisplay rely on it
     * being set.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set by the "flip_command_hide_win" query and cleared on each showFloatView. While it is
     * true, setStatus code 31 returns before any hand-over or session teardown.
     */
    private boolean hideRequested = false;

    /**
     * The filter built in registerCloseReceiver lists exactly four actions: the two gesture
     * actions take the else branch, and the close-dialogs and power-off actions take the inner
     * branch. So every delivered intent ends the session through setExpanded(false, true).
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reason extra is only logged and has no effect on the branch taken.
            String reason = intent.getStringExtra("reason");
            LogUtils2.v(TAG, "onReceive : " + intent + ", reason=" + reason);
            if (!TextUtils.equals("com.vivo.upslide.intent.action.GESTURE_START", intent.getAction())
                    && !TextUtils.equals("com.vivo.upslide.intent.action.GESTURE_END", intent.getAction())) {
                if (TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())
                        || TextUtils.equals("com.vivo.systemui.poweroff.action.ENTER_POWER_OFF", intent.getAction())) {
                    setExpanded(false, true);
                }
            } else {
                setExpanded(false, true);
            }
        }
    };

    /**
     * Builds the view on the flip context and creates its view model bound to this view. Inflation
     * is left to initViews, which showFloatView calls before anything touches child views.
     */
    public FlipOutSideWindowView() {
        super(DeviceUtils.getFlipContext());
        controller = new FlipOutsideWindowViewModel(this);
        context = DeviceUtils.getFlipContext();
    }

    /**
     * Inflates the layout into this view only while flipContentView is null, so repeated shows
     * reuse the same child views. Every other method that touches a child view assumes this has
     * already run.
     */
    private void initViews() {
        if (flipContentView == null) {
            flipContentView = LayoutInflater.from(context).inflate(R.layout.flip_outside_float_mini_layout, this);

            recordView = flipContentView.findViewById(R.id.flip_jovi_record_view);
            recordView.setTAG("Flip_JoviRecordView");
            Objects.requireNonNull(recordView);
            // Passes the record view its source value and its surface size and position, all as dp
            // values converted to pixels for the flip context.
            recordView.setFrom(1);
            recordView.setSurfaceSize(AppLauncher.dpToPxWithContext(48, context), AppLauncher.dpToPxWithContext(56, context));
            recordView.setSurfacePosition(AppLauncher.dpToPxWithContext(49, context), AppLauncher.dpToPxWithContext(49, context));

            scrollChildLayout = flipContentView.findViewById(R.id.flip_scroll_child);

            mainTipsText = flipContentView.findViewById(R.id.flip_float_main_tips_text);
            touchArea = flipContentView.findViewById(R.id.flip_float_main_touch_area);
            // A tap on the touch area goes to onClick, which ends the session.
            touchArea.setOnClickListener(this);

            recommendView = flipContentView.findViewById(R.id.flip_float_main_query_view);

            startBackground = flipContentView.findViewById(R.id.flip_outside_start_background);
            // Forbids night mode on the blurred background, the close button and its background,
            // and the card frame, so those views keep the same look in night mode.
            SpecialStateBaseUtil.forbidNightMode(startBackground);

            closeBtn = flipContentView.findViewById(R.id.flip_close_btn);
            closeBtnBkg = flipContentView.findViewById(R.id.flip_close_btn_bkg);
            SpecialStateBaseUtil.forbidNightMode(closeBtn);
            SpecialStateBaseUtil.forbidNightMode(closeBtnBkg);
            closeBtn.setOnClickListener(this);

            recordInputView = flipContentView.findViewById(R.id.flip_record_input_view);
            mainGroup = flipContentView.findViewById(R.id.flip_main_group);

            resultContentView = flipContentView.findViewById(R.id.flip_result_content_view);
            gradientBkg = flipContentView.findViewById(R.id.flip_outside_gradient_bkg);

            scrollBtmSpace = flipContentView.findViewById(R.id.flip_scroll_btm);

            cardTitleView = flipContentView.findViewById(R.id.flip_card_title);
            cardFrameTopSpace = flipContentView.findViewById(R.id.flip_card_frame_top);

            cardFrame = flipContentView.findViewById(R.id.flip_card_frame);
            SpecialStateBaseUtil.forbidNightMode(cardFrame);

            multRoundsAskText = flipContentView.findViewById(R.id.flip_mult_rounds_ask_text);
            multRoundsAnswerText = flipContentView.findViewById(R.id.flip_mult_rounds_answer_text);
            multRoundGroup = flipContentView.findViewById(R.id.flip_mult_round_group);
            multTextLayout = flipContentView.findViewById(R.id.flipMultTextLayout);
            unsupportIntentText = flipContentView.findViewById(R.id.flip_unsupport_intent_continue);
            systemContinueGuideView = flipContentView.findViewById(R.id.flip_system_continue_guide_view);
            systemContinueGroup = flipContentView.findViewById(R.id.flip_system_continue_group);

            // Scroll changes feed onScrollChange, which toggles the bottom gradient and animates
            // the close-button background.
            resultContentView.setOnScrollChangeListener(this);

            // Both values are cached once here. canCardScroll compares a card's measured height
            // against their difference.
            screenHeight = DensityUtils.getRealScreenHeight(context);
            gradientHeight = context.getResources().getDimensionPixelSize(R.dimen.flip_outside_scroll_gradient_height);

            // The StatusBarManager type is available only from API level Q, so older levels leave
            // the field null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                statusBarManager = (StatusBarManager) context.getSystemService("statusbar");
            }
            // Runs on the first inflation. The disableExpand call at the top of showFloatView
            // found statusBarManager still null on that first show.
            disableExpand();
        }
    }

    /**
     * Records session timing on attach. If a wake time is set, the page name is "1" and the start
     * time is the time elapsed since the wake, for example a wake at 1000 and an attach at 1350
     * give 350. Otherwise an end time gives page "2". Both timestamps are then reset to -1, so a
     * later attach with no new wake or end records nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AgentSessionInfo.getWakeTime() > 0L) {
            AgentSessionInfo.setPageName("1");
            AgentSessionInfo.setStartTime(System.currentTimeMillis() - AgentSessionInfo.getWakeTime());
        } else if (AgentSessionInfo.getEndTime() > 0L) {
            AgentSessionInfo.setPageName("2");
            AgentSessionInfo.setStartTime(System.currentTimeMillis() - AgentSessionInfo.getEndTime());
        }
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
    }

    /**
     * Applies the same status-bar disable flag twice, once through a reflective disable(int) call
     * and once through a direct call. An exception from the reflective path is only logged, and
     * the direct call still runs. showFloatView calls this, and hideFloatView undoes it through
     * enableExpand.
     */
    private void disableExpand() {
        if (statusBarManager != null) {
            LogUtils2.i(TAG, "disableExpand: ");
            try {
                Class<?> cStatusBarManager = Class.forName("android.app.StatusBarManager");
                Method m = cStatusBarManager.getDeclaredMethod("disable", Integer.TYPE);
                m.setAccessible(true);
                m.invoke(statusBarManager, 0x10000);
            } catch (Exception e) {
                LogUtils2.i(TAG, "disableExpand: " + e);
            }
            statusBarManager.disable(0x10000);
        }
    }

    /**
     * Reflectively calls disable with 0, the value that leaves no status-bar feature disabled, and
     * so undoes disableExpand. Failures are only logged.
     */
    private void enableExpand() {
        if (statusBarManager != null) {
            try {
                Class<?> cStatusBarManager = Class.forName("android.app.StatusBarManager");
                Method m = cStatusBarManager.getDeclaredMethod("disable", Integer.TYPE);
                m.setAccessible(true);
                m.invoke(statusBarManager, 0x0);
            } catch (Exception e) {
                LogUtils2.i(TAG, "disableNone: " + e);
            }
        }
    }

    /**
     * Rebuilds the blurred backdrop. It clears the background's children and captures the display
     * with id 1 at the background's current size into blurBitmap, which showVGuideView reuses. The
     * capture is handed to BlurOverlayHelper as its stationary image, and a full-size overlay
     * ImageView is added on top.
     */
    private void captureBlurBackground() {
        FrameLayout startBackground = this.startBackground;
        if (startBackground != null) {
            startBackground.removeAllViews();
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            this.startBackground.measure(widthMeasureSpec, heightMeasureSpec);
            blurBitmap = BlurOverlayHelper.captureDisplayBitmap(context, this.startBackground,
                    ((DisplayManager) BaseApplication.Companion.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(1),
                    this.startBackground.getWidth(), this.startBackground.getHeight());
            ImageView blurBkg = new ImageView(context);
            BlurOverlayHelper blurHelper = new BlurOverlayHelper(this.startBackground, BaseApplication.Companion.getApplication());
            // Whether the blur animation ends or is cancelled, the bottom gradient is recomputed
            // from the now-blurred screen.
            blurHelper.setAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    updateGradientBackground();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    updateGradientBackground();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            blurHelper.setStationaryBitmap(blurBitmap);
            blurHelper.startBlur();
            blurBkg.setImageResource(R.drawable.flip_blur_bkg);
            this.startBackground.addView(blurBkg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds the fade image shown over the bottom of the result scroll. It captures the default
     * display, reads one pixel near the top of the fade band and one at its bottom, and forces
     * their alpha to 0 and 255. It then paints a vertical gradient between them into a bitmap as
     * wide as the screen minus both side margins. windowManager must already be set by
     * initWindowParams.
     */
    private void updateGradientBackground() {
        Bitmap bitmap = BlurOverlayHelper.captureDisplayBitmap(context, startBackground, windowManager.getDefaultDisplay(),
                startBackground.getWidth(), startBackground.getHeight());
        if (bitmap != null) {
            try {
                if (bitmap.getHeight() > 0) {
                    int gradientHeight = context.getResources().getDimensionPixelSize(R.dimen.flip_outside_gradient_bkg_height);
                    int gradientWidth = DensityUtils.getRealScreenWidth(context)
                            - context.getResources().getDimensionPixelSize(R.dimen.flip_outside_margin_horizontal) * 2;

                    int realScreenHeight = DensityUtils.getRealScreenHeight(context);
                    // The band ends at the screen height minus the result bottom margin and starts
                    // one gradient height above that. For example, a screen of 2000, a margin of
                    // 40 and a gradient of 100 give endY 1960 and startY 1860.
                    int gradientEndY = realScreenHeight - context.getResources().getDimensionPixelSize(R.dimen.flip_result_content_margin_bottom);
                    int gradientStartY = gradientEndY - context.getResources().getDimensionPixelSize(R.dimen.flip_outside_gradient_bkg_height);
                    int gradientStartX = context.getResources().getDimensionPixelSize(R.dimen.flip_outside_startX) - 1;
                    int gradientEndX = context.getResources().getDimensionPixelSize(R.dimen.flip_outside_margin_horizontal) - 1;

                    // getPixel throws IllegalArgumentException for coordinates outside the
                    // captured bitmap. createBitmap does the same for a non-positive size, and the
                    // catch below logs both.
                    int startColor = bitmap.getPixel(gradientStartX, gradientStartY);
                    int endColor = bitmap.getPixel(gradientEndX, gradientEndY);
                    bitmap.recycle();
                    startColor = blendAlpha(0f, startColor);
                    endColor = blendAlpha(1f, endColor);
                    LogUtils2.d(TAG, "onGlobalLayout, startColor: " + startColor + "," + "endColor " + endColor + ","
                            + "startY " + gradientStartY + "," + "endY " + gradientEndY + "," + "realHeight " + realScreenHeight);

                    Bitmap gradientBitmap = Bitmap.createBitmap(gradientWidth, gradientHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(gradientBitmap);
                    Paint p = new Paint();
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, gradientHeight,
                            new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                    p.setShader(linearGradient);
                    p.setAntiAlias(true);
                    canvas.drawRect(0, 0, gradientWidth, gradientHeight, p);
                    gradientBkg.setImageBitmap(gradientBitmap);
                }
            } catch (IllegalArgumentException e) {
                LogUtils2.e(TAG, "setGradientBitmap IllegalArgumentException " + e);
            }
        }
    }

    /**
     * Keeps the RGB bits of color and replaces its alpha with alpha scaled to 0..255 and clamped.
     * For example, alpha 1f on 0x80123456 gives 0xFF123456, and alpha 0f gives 0x00123456. The
     * shifted alpha and the masked RGB never share bits, so the addition acts as a bitwise OR.
     */
    private int blendAlpha(float alpha, int color) {
        int newAlpha = (int) (255 * alpha);
        newAlpha = Math.max(0, newAlpha);
        newAlpha = Math.min(255, newAlpha);
        return (newAlpha << 24) + (0xffffff & color);
    }

    /**
     * Either handles a window that is already attached or adds the window fresh. When the view is
     * attached but hidden by hideWindow, it is only revealed. When the record view is gone, the
     * main state is re-entered, and when the status is hang-on, the view switches to recording. A
     * fresh show adds the window and then opens a card, the system-continue prompt or the main
     * state, according to params.
     */
    @Override
    public void showFloatView(HashMap params) {
        LogUtils2.d(TAG, "showFloatView, params: " + params);
        disableExpand();
        hideRequested = false;
        initViews();
        if (helper == null) {
            helper = new FloatMainController(context, mainTipsText, recommendView);
        }
        // When mShown is true but the view is detached, only the log below runs and the view is
        // not re-added.
        if (isFloatViewShowing(null) || mShown) {
            if (isFloatViewShowing(null)) {
                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                    setShowStatusOnFlipDisplay();
                    mShown = true;
                    controller.setRemoveFlag(false);
                } else if (recordView.getVisibility() == View.GONE) {
                    // 回到主页
                    enterFloatMainStatus();
                    setVisibility(View.VISIBLE);
                    mShown = true;
                    controller.setRemoveFlag(false);
                } else if (currentStatus == STATUS_HANG_ON) {
                    // 面挂起
                    enterFloatRecordingStatus();
                }
            }
            LogUtils2.d(TAG, "is already attached, not show");
        } else {
            // Fresh show: new layout params are built each time before the view is added, which
            // also sets windowManager for later calls.
            initWindowParams();
            setVisibility(View.VISIBLE);
            mShown = true;
            // 添加FloatWindow
            windowManager.addView(this, layoutParams);
            // Notifies the view model that the window is now shown; hideFloatView sends the
            // matching removal notice.
            controller.onWindowViewShow();
            if (params != null) {
                BaseCardData cardData;
                if (params.get("carddata") != null
                        && params.get("carddata") instanceof BaseCardData) {
                    if (params.get("askdata") != null && !TextUtils.isEmpty(params.get("askdata").toString())) {
                        lastAskText = params.get("askdata").toString();
                        LogUtils2.d(TAG, "set ask text: " + params.get("askdata").toString());
                    }

                    cardData = (BaseCardData) params.get("carddata");
                    // addCard returns false when the card view cannot render here, and by then it
                    // has already switched to the hang-on state. Only an accepted card reaches the
                    // result state and the delayed timer.
                    if (addCard(cardData)) {
                        // 展示面主体页面
                        enterResultStatus();
                        // Runs 100 ms later with delay set, so calculateTimeByCard starts the
                        // disappear timer with its last argument false, unless dictation mode is
                        // on.
                        TaskExecutor.getInstance().postNormalDelayed(() -> calculateTimeByCard(cardData, true), 100, TimeUnit.MILLISECONDS);
                    }
                    // The card and system-continue paths return before registerCloseReceiver, so
                    // only the main-state path below registers the close receiver.
                    return;

                } else if (params.get("systemContinue") != null) {
                    enterSystemHangOnStatus();
                    return;
                } else {
                    // Only the main-state paths allow the record view to pre-show.
                    recordView.setCanPreShowRecord(true);
                }
            } else {
                recordView.setCanPreShowRecord(true);
            }
            registerCloseReceiver();
            // 主界面
            enterFloatMainStatus();
        }
    }

    /**
     * Builds full-screen, match-parent params for the overlay. The window type depends on whether
     * the API level is at most Q. The format, flags, gravity, orientation and cutout mode are set
     * as fixed numeric values, the params are marked as a trusted overlay through ReflectionUnit,
     * and the window gets a title that identifies it.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.screenOrientation = 11;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            layoutParams.type = 2014;
        } else {
            layoutParams.type = 2017;
        }
        ReflectionUnit.setTrustedOverlay(layoutParams);
        layoutParams.format = -2;
        layoutParams.flags = 151061152;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = 1;
        }
        layoutParams.gravity = 49;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        LogUtils2.d(TAG, "width: " + layoutParams.width + ", height: " + layoutParams.height);
        layoutParams.setTitle("Jovi_Flip_Outside_FloatWindow");
    }

    /**
     * Reflectively sets the public "showStatusOnFlipDisplay" field of the layout params to false
     * and pushes the params with updateViewLayout. A missing field, or an update on a detached
     * view, throws, and the exception is only logged. Each enter method and showWindow call this
     * after changing the content.
     */
    private void setShowStatusOnFlipDisplay() {
        try {
            Field field = WindowManager.LayoutParams.class.getField("showStatusOnFlipDisplay");
            field.setAccessible(true);
            field.set(layoutParams, false);
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            LogUtils2.e(TAG, "setShowStatusOnFlipDisplay " + e.getMessage());
        }
    }

    @Override
    public void hideFloatView(HashMap params) {
        LogUtils2.d(TAG, "hideFloatView: " + params);
        // Runs even when the view is already removed, so the status-bar expansion flag is cleared
        // on every hide request.
        enableExpand();
        if (isFloatViewShowing(null)) {
            // Card state is cleared before the view is removed, so the card no longer references
            // this view through the text callback, and setStatus finds nothing to hand over
            // afterwards.
            controller.onWindowViewRemove();
            mShown = false;

            currentStatus = STATUS_INIT;
            lastAskText = null;
            nowCard = null;
            if (baseCardView != null) {
                baseCardView.setiUpdateAnswerTextFromCardView(null);
            }
            baseCardView = null;
            scrollCardView = null;
            viscousHeadCardView = null;
            // 移除FloatWindow
            windowManager.removeViewImmediate(this);
            // Removal is synchronous, so the view is already detached and onDetachedFromWindow has
            // run before its children are reset for the next show.
            resetViewAfterRemove();
            unregisterCloseReceiver();
        } else {
            LogUtils2.d(TAG, "is already removed");
        }
    }

    /**
     * Reveals a window that hideWindow hid without detaching it. It also resets the view model's
     * wake-up count and pushes the flip-display flag.
     */
    @Override
    public void showWindow() {
        LogUtils2.v(TAG, "show window");
        setVisibility(View.VISIBLE);
        controller.setWakeUpCount(0);
        setShowStatusOnFlipDisplay();
        mShown = true;
    }

    /**
     * Hides the window with GONE but keeps it attached, so isFloatViewShowing stays true and
     * showFloatView's first branch can reveal it again.
     */
    @Override
    public void hideWindow() {
        LogUtils2.v(TAG, "hide window");
        recordInputView.setText(null);
        controller.setWakeUpCount(0);
        setVisibility(View.GONE);
        mShown = false;
    }

    /**
     * At most one guide view is kept. dismissVGuideView clears the reference once the guide is
     * detached from its parent.
     */
    private VGuideView vGuideView;

    /**
     * Shows the guide that points at the system-continue group, unless a guide is already visible.
     * It reuses the blur capture from captureBlurBackground, or captures the display with id 1 if
     * none exists. With a bitmap the guide is blurred; without one, a plain guide is built. The
     * dismiss callback of either guide ends the session.
     */
    private void showVGuideView() {
        LogUtils2.d(TAG, "showVGuideView");
        if (vGuideView != null && vGuideView.isShown()) {
            return;
        }
        if (blurBitmap == null && startBackground != null) {
            blurBitmap = BlurOverlayHelper.captureDisplayBitmap(context, startBackground,
                    ((DisplayManager) BaseApplication.Companion.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(1),
                    startBackground.getWidth(), startBackground.getHeight());
        }
        if (blurBitmap != null) {
            vGuideView = new VGuideView.Builder(context)
                    .setTarget(systemContinueGroup)
                    .setBlurEnabled(true)
                    .setBackground(blurBitmap)
                    .setOnDismissListener(this::onGuideClickDismiss)
                    .build();
        } else {
            vGuideView = new VGuideView.Builder(context)
                    .setTarget(systemContinueGroup)
                    .setOnDismissListener(this::onGuideTouchDismiss)
                    .build();
        }
        if (vGuideView != null) {
            vGuideView.setOnClickListener(this::onVGuideClicked);
            vGuideView.show();
        }
    }

    /**
     * Dismissing the blurred guide removes it and ends the session without keeping it, the same
     * outcome as onGuideTouchDismiss.
     */
    private void onGuideClickDismiss() {
        dismissVGuideView();
        LogUtils2.d(TAG, "float system_continue touch area click");
        setExpanded(false, true);
    }

    private void onGuideTouchDismiss() {
        dismissVGuideView();
        LogUtils2.d(TAG, "float system_continue touch area click");
        setExpanded(false, true);
    }

    /**
     * A click on the guide hides and detaches it but, unlike the dismiss callbacks, does not end
     * the session.
     */
    private void onVGuideClicked(View v) {
        vGuideView.hide();
        dismissVGuideView();
    }

    /**
     * The reference is cleared only when the guide has a parent. A guide that was never attached
     * keeps its reference, and since isShown is then false, showVGuideView builds a new guide
     * anyway.
     */
    private void dismissVGuideView() {
        if (vGuideView != null) {
            ViewGroup parent = (ViewGroup) vGuideView.getParent();
            if (parent != null) {
                parent.removeView(vGuideView);
                vGuideView = null;
            }
        }
    }

    /**
     * Switches to the main prompt. The backdrop is re-captured first, even when the status is
     * no-network, in which case the method returns with every other view unchanged. Otherwise only
     * the record view remains visible, while the tips text and close button start hidden at their
     * animation start values. A 150 ms background fade runs, and once the same delay has passed,
     * the text slide, the fades and a recommendations refresh start.
     */
    private void enterFloatMainStatus() {
        setVisibility(View.VISIBLE);
        captureBlurBackground();
        LogUtils2.d(TAG, "enterFloatMainStatus last status: " + currentStatus);
        if (currentStatus == STATUS_NO_NETWORKING) {
            return;
        }
        // Leaving the system hang-on state removes its guide view; every enter method except the
        // system hang-on one does the same.
        if (currentStatus == STATUS_SYSTEM_HANG_ON) {
            dismissVGuideView();
        }
        currentStatus = STATUS_MAIN;
        mainGroup.setVisibility(View.VISIBLE);
        recommendView.setVisibility(INVISIBLE);
        recordInputView.setVisibility(View.GONE);
        resultContentView.setVisibility(View.GONE);
        unsupportIntentText.setVisibility(View.GONE);
        systemContinueGuideView.setVisibility(View.GONE);
        systemContinueGroup.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(INVISIBLE);
        closeBtnBkg.setVisibility(INVISIBLE);
        multRoundGroup.setVisibility(View.GONE);
        // Through the helper this resets the tip, hides the result scroll, clears the multi-round
        // and input texts, and drops the card state.
        setVisible(false);
        mainTipsText.setVisibility(View.INVISIBLE);
        mainTipsText.setAlpha(0);
        mainTipsText.setTranslationY(translationOffset);
        recordInputView.setText(null);
        // The listeners pin alpha at 1 when the fade ends or is cancelled, so an interrupted fade
        // never leaves the backdrop partly transparent.
        ObjectAnimator backgroundAlphaAnim = ObjectAnimator.ofFloat(startBackground, "alpha", 0, 1).setDuration(150);
        backgroundAlphaAnim.setInterpolator(linearInterpolator);
        backgroundAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtils2.d(TAG, "enterFloatMainStatus onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils2.d(TAG, "enterFloatMainStatus onAnimationEnd");
                startBackground.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                LogUtils2.d(TAG, "enterFloatMainStatus onAnimationCancel");
                startBackground.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                LogUtils2.d(TAG, "enterFloatMainStatus onAnimationRepeat");
            }
        });
        backgroundAlphaAnim.start();
        ObjectAnimator tipsTranslationYAnim = ObjectAnimator.ofFloat(mainTipsText, "translationY", translationOffset, 0).setDuration(500);
        tipsTranslationYAnim.setInterpolator(translateInterpolator);
        ObjectAnimator tipsAlphaAnim = ObjectAnimator.ofFloat(mainTipsText, "alpha", 0, 1).setDuration(150);
        tipsAlphaAnim.setInterpolator(linearInterpolator);
        tipsAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainTipsText.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mainTipsText.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ObjectAnimator closeAlphaAnim = ObjectAnimator.ofFloat(closeBtn, "alpha", 0, 1).setDuration(150);
        closeAlphaAnim.setInterpolator(linearInterpolator);
        closeAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The close button and its background were made INVISIBLE above, and they become
                // visible only when their fade starts.
                closeBtn.setVisibility(View.VISIBLE);
                closeBtnBkg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                closeBtn.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                closeBtn.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ObjectAnimator closeBkgAlphaAnim = ObjectAnimator.ofFloat(closeBtnBkg, "alpha", 0, 1).setDuration(150);
        closeBkgAlphaAnim.setInterpolator(linearInterpolator);
        closeBkgAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                closeBtnBkg.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                closeBtnBkg.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(tipsTranslationYAnim, tipsAlphaAnim, closeAlphaAnim, closeBkgAlphaAnim);
        // The 150 ms delay matches the background fade, so the tips slide and the close-button
        // fades begin after the backdrop is opaque.
        TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils2.d(TAG, "enterFloatMainStatus mFlipStartBackground.setAlpha(1.0f)");
                startBackground.setAlpha(1f);
                set.start();
                if (helper != null) {
                    helper.refreshRecommendCommands();
                }
                setShowStatusOnFlipDisplay();
            }
        }, 150, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows only the result scroll and hides the main group, the input text and both hang-on
     * views. The card content itself is set up by addCard before it calls this method.
     */
    private void enterResultStatus() {
        LogUtils2.d(TAG, "enterResultStatus last status: " + currentStatus);
        setVisibility(View.VISIBLE);
        if (currentStatus == STATUS_SYSTEM_HANG_ON) {
            dismissVGuideView();
        }
        currentStatus = STATUS_RESULT;
        mainGroup.setVisibility(View.GONE);
        recordInputView.setVisibility(View.GONE);
        resultContentView.setVisibility(View.VISIBLE);
        unsupportIntentText.setVisibility(View.GONE);
        systemContinueGuideView.setVisibility(View.GONE);
        systemContinueGroup.setVisibility(View.GONE);
        recordInputView.setText(null);
        setShowStatusOnFlipDisplay();
    }

    /**
     * Entered when a card view cannot render here, and on status code 33. It queues a spoken
     * prompt with the unsupported-intent string and marks the view model as hung on, which makes
     * setStatus code 31 stop recognition. It also sets the record state to idle, plays the guide
     * animation, starts the disappear timer with 6000 and sets the remove flag.
     */
    private void enterHandOnStatus() {
        LogUtils2.d(TAG, "enterHandOnStatus last status: " + currentStatus);
        setVisibility(View.VISIBLE);
        if (currentStatus == STATUS_SYSTEM_HANG_ON) {
            dismissVGuideView();
        }
        currentStatus = STATUS_HANG_ON;
        EventDispatcher.getInstance().requestNlg(context.getString(R.string.flip_unsupport_intent_continue), true);
        controller.setFlipHangOn(true);
        RecordStateManager.getInstance().updateRecordState("state_idle");
        mainGroup.setVisibility(View.GONE);
        recordInputView.setVisibility(View.GONE);
        resultContentView.setVisibility(View.GONE);
        unsupportIntentText.setVisibility(View.VISIBLE);
        systemContinueGuideView.setVisibility(View.VISIBLE);
        systemContinueGuideView.playAnimation();
        systemContinueGroup.setVisibility(View.GONE);
        recordInputView.setText(null);
        MinFloatDisappearEngine.getInstance().startTimer(6000, 1, true);
        controller.setRemoveFlag(true);
        setShowStatusOnFlipDisplay();
    }

    /**
     * Shows the system-continue group with its guide and hides the record view and close button.
     * It resets the close-button background to its start colour, sets the record state to idle and
     * starts the disappear timer with 6000. It does not dismiss an earlier guide, and
     * showVGuideView returns early when one is still visible.
     */
    private void enterSystemHangOnStatus() {
        LogUtils2.d(TAG, "enterSystemHangOnStatus last status: " + currentStatus);
        setVisibility(View.VISIBLE);
        currentStatus = STATUS_SYSTEM_HANG_ON;
        RecordStateManager.getInstance().updateRecordState("state_idle");
        mainGroup.setVisibility(View.GONE);
        recordInputView.setVisibility(View.GONE);
        resultContentView.setVisibility(View.GONE);
        unsupportIntentText.setVisibility(View.GONE);
        systemContinueGuideView.setVisibility(View.GONE);
        systemContinueGroup.setVisibility(View.VISIBLE);
        recordView.setVisibility(GONE);
        closeBtn.setVisibility(GONE);
        closeBtnBkg.setVisibility(GONE);
        closeBtnBkg.setBackgroundResource(R.color.flip_close_btn_bkg_start);
        showVGuideView();
        MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false);
        setShowStatusOnFlipDisplay();
    }

    /**
     * Cancels recognition and shows an offline answer card through addCard, with a single
     * network-setting recommendation and the no-network error type. addCard then calls
     * enterResultStatus, or enterHandOnStatus if the card view is rejected, which overwrites the
     * status set here. The error type makes addCard show the recommendation list.
     */
    private void enterNoNetworkingStatus() {
        LogUtils2.d(TAG, "enterNoNetworkingStatus last status: " + currentStatus);
        setVisibility(View.VISIBLE);
        if (currentStatus == STATUS_SYSTEM_HANG_ON) {
            dismissVGuideView();
        }
        currentStatus = STATUS_NO_NETWORKING;
        AgentServiceManager.getInstance().cancelRecognize();
        String tts = getResources().getString(R.string.asr_offline_unsupported_tip);
        AnswerCardData data = new AnswerCardData(tts);
        List<String> recommendList = new ArrayList<>();
        recommendList.add(getResources().getString(R.string.network_setting));
        data.setRecommendList(recommendList);
        data.setMustShow(false);
        data.setFavorFlag(false);
        data.setErrorType(AnswerCardData.ERROR_TYPE_NO_NETWORK);
        data.setStartCardFlag(true);
        addCard(data);
        setShowStatusOnFlipDisplay();
    }

    /**
     * Every touch restarts the disappear timer, clears the remove flag and tells the view model
     * that disappearing was cancelled, before the event is dispatched normally. This keeps the
     * window up while the user interacts with it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MinFloatDisappearEngine.getInstance().startTimer(6000, 4, false);
        controller.setRemoveFlag(false);
        controller.onDisappearCancelled();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the reused child views to their empty state after removal: no recommendations, no
     * card, no gradient, no bottom space and the scroll at the top.
     */
    private void resetViewAfterRemove() {
        LogUtils2.d(TAG, "resetViewAfterRemove");
        recommendView.hide();
        cardFrame.removeAllViews();
        gradientBkg.setVisibility(View.GONE);
        scrollBtmSpace.getLayoutParams().height = 0;
        resultContentView.smoothScrollTo(0, 0);
    }

    /**
     * Both the touch area and the close button end the session without keeping it. The close
     * button first schedules a data report whose reason is "exit".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flip_float_main_touch_area) {
            LogUtils2.d(TAG, "float main touch area click");
            setExpanded(false, true);
        } else if (id == R.id.flip_close_btn) {
            LogUtils2.d(TAG, "close btn click");
            Map<String, String> reportParam = new HashMap<>();
            reportParam.put("reason", "exit");
            DataReportUtil.getInstance().scheduleReport("005|003|01|032", reportParam);
            setExpanded(false, true);
        }
    }

    /**
     * True once the layout has been inflated and while the view is attached, regardless of
     * visibility, so a window hidden by hideWindow still counts as showing.
     */
    @Override
    public boolean isFloatViewShowing(HashMap params) {
        if (flipContentView != null && isAttachedToWindow()) {
            return true;
        }
        return false;
    }

    /**
     * Handles two commands: one drops the card state, and the other blocks the hand-over in
     * setStatus code 31 until the next show. Every command, known or not, gets a null result.
     */
    @Override
    public Bundle queryFloatView(String command, HashMap commandParams) {
        LogUtils2.d(TAG, "command: " + command + ", params: " + commandParams);
        switch (command) {
            case "flip_command_clear_card":
                clearCardState();
                break;
            case "flip_command_hide_win":
                hideRequested = true;
                break;
        }
        return null;
    }

    @Override
    public void clearCards() {
        clearCardState();
    }

    /**
     * Drops the card references without touching the views, and without detaching the text
     * callback that hideFloatView clears.
     */
    private void clearCardState() {
        lastAskText = null;
        nowCard = null;
        baseCardView = null;
        scrollCardView = null;
        viscousHeadCardView = null;
    }

    /**
     * Does nothing until showFloatView has created the helper. Otherwise it clears the multi-round
     * texts, lets the helper reset the tip with the given flag, hides the result scroll, clears
     * the input text and drops the card state.
     */
    @Override
    public void setVisible(boolean ifNeedHide) {
        if (helper != null) {
            multRoundsAskText.setText(null);
            multRoundsAnswerText.setText(null);
            helper.showTip(0, ifNeedHide);
            resultContentView.setVisibility(View.GONE);
            recordInputView.setText(null);
            clearCardState();
        }
    }

    /**
     * Ends the overlay: the window is removed if it is shown. When keepSession is false, NLU and
     * message state are cleared and the session is reset, with recognition stopped first if
     * saveToHistory is true; saveToHistory is used only in that branch. The remaining steps always
     * run: auto trigger is re-enabled, speech extras are released on a worker, audio focus is
     * abandoned, the agent session is stopped and a status event is posted.
     */
    @Override
    public void setExpanded(boolean keepSession, boolean saveToHistory) {
        LogUtils2.d(TAG, "setExpanded: " + keepSession);
        if (windowManager != null && isFloatViewShowing(null)) {
            hideFloatView(null);
        }
        if (!keepSession) {
            EventDispatcher.getInstance().clearNluSlot();
            EventDispatcher.getInstance().clearLastPayload();
            CommandFactory.clearMessageBuilder();
            if (saveToHistory) {
                AgentServiceManager.getInstance().stopRecognize();
            }
            AgentServiceManager.getInstance().resetSession();
        }
        AppSettings.getInstance().setAutoTrigger(true);
        // Posted to the normal executor, so stopping the phone finder and the ring does not run on
        // the calling thread.
        TaskExecutor.getInstance().postNormal(() -> FlipOutSideWindowView.this.releaseSpeechResources());
        AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
        AgentServiceManager.getInstance().stopAgentSession();
        EventBus.getDefault().post(new SpeechStatusEvent(1002, getClass()));
    }

    private void releaseSpeechResources() {
        PhoneFinder.getInstance(context).stopFinding();
        SpeechPlaybackManager.getInstance().stopRing();
    }

    /**
     * Returns the same value as isFloatViewShowing. In setStatus, isEmpty() is therefore true
     * while the view is attached.
     */
    @Override
    public boolean isEmpty() {
        return this.isFloatViewShowing(null);
    }

    /**
     * An ask card switches to recording, drops the previous card and clears the card area. A final
     * ask is stored and shown at once, while a partial ask is animated in. Any other card clears
     * the area and becomes nowCard. It is then shown either as multi-round text or as a card view
     * created by the factory, and the result state follows.
     */
    @Override
    public boolean addCard(BaseCardData cardData) {
        LogUtils2.d(TAG, "addCardMessage: " + cardData);
        if (cardData == null) {
            return false;
        }
        if (cardData instanceof AskCardData) {
            // ask card
            enterFloatRecordingStatus();
            LogUtils2.d(TAG, "add ask card: " + ((AskCardData) cardData).getTextContent());
            nowCard = null;
            baseCardView = null;
            scrollCardView = null;
            viscousHeadCardView = null;
            AskCardData askCardData = (AskCardData) cardData;
            if (askCardData.isLast()) {
                lastAskText = askCardData.getTextContent();
                recordInputView.cancelAnimation();
                recordInputView.setText(askCardData.getTextContent());
            } else {
                recordInputView.setAnimatedText(askCardData.getTextContent());
            }
            cardFrame.removeAllViews();
            gradientBkg.setVisibility(View.GONE);
            scrollBtmSpace.getLayoutParams().height = 0;
            resultContentView.smoothScrollTo(0, 0);
            mainTipsText.setText(null);
        } else {
            cardFrame.removeAllViews();
            gradientBkg.setVisibility(View.GONE);
            scrollBtmSpace.getLayoutParams().height = 0;
            resultContentView.smoothScrollTo(0, 0);
            LogUtils2.d(TAG, "need recognize: " + cardData.isNeedRecognize());
            nowCard = cardData;
            // Multi-round branch: an answer or chat card that needs further recognition, arriving
            // while recognized text is on screen, is shown as an ask/answer text pair instead of a
            // card view. No card view is created and no disappear timer is started.
            if (cardData.isNeedRecognize()
                    && (cardData instanceof AnswerCardData || cardData instanceof ChatCardData)
                    && !TextUtils.isEmpty(recordInputView.getText())) {
                String text = "";
                if (cardData instanceof AnswerCardData) {
                    text = ((AnswerCardData) cardData).getTextContent().toString();
                } else if (cardData instanceof ChatCardData) {
                    text = ((ChatCardData) cardData).getText();
                }
                // INVISIBLE rather than GONE, so the group is laid out and measured before
                // adjustCardScrollHeight reveals it.
                multRoundGroup.setVisibility(View.INVISIBLE);
                multRoundsAskText.setText(recordInputView.getText());
                Spannable spannable = NlgTextUtils.getEmojiSpannable(context, text, (int) multRoundsAnswerText.getTextSize());
                multRoundsAnswerText.setText(spannable);
                cardTitleView.setText(null);
                cardTitleView.setVisibility(GONE);
                cardFrameTopSpace.setVisibility(VISIBLE);
                postCardLayoutUpdate();
            } else {
                // Starts the disappear timer without the delay flag; calculateTimeByCard itself
                // skips cards that wait for a choice.
                calculateTimeByCard(cardData, false);
                multRoundGroup.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(cardData.getTitleText())) {
                    cardTitleView.setText(cardData.getTitleText());
                    cardTitleView.setVisibility(VISIBLE);
                    cardFrameTopSpace.setVisibility(GONE);
                } else {
                    cardTitleView.setText(null);
                    cardTitleView.setVisibility(GONE);
                    cardFrameTopSpace.setVisibility(VISIBLE);
                }

                // Each of the three capability checks stores the view reference before testing it.
                // A rejected card therefore leaves nowCard and that reference set, and it returns
                // false after switching to hang-on, before any view is added.
                CardView cardView = CardViewFactory.createCardView(context, cardData.mCardType, 2);
                if (cardView != null) {
                    if (cardView instanceof BaseCardView) {
                        baseCardView = (BaseCardView) cardView;
                        if (!baseCardView.hasPendingContent()) {
                            LogUtils2.d(TAG, "card not support flip outside, card: " + baseCardView);
                            enterHandOnStatus();
                            return false;
                        }
                    }
                    if (cardView instanceof ScrollCardView) {
                        scrollCardView = (ScrollCardView) cardView;
                        if (!scrollCardView.supportsFlipOutside()) {
                            LogUtils2.d(TAG, "card not support flip outside, card: " + scrollCardView);
                            enterHandOnStatus();
                            return false;
                        }
                    }
                    if (cardView instanceof ViscousHeadCardView) {
                        viscousHeadCardView = (ViscousHeadCardView) cardView;
                        if (!viscousHeadCardView.supportsFlipOutside()) {
                            LogUtils2.d(TAG, "card not support flip outside, card: " + viscousHeadCardView);
                            enterHandOnStatus();
                            return false;
                        }
                    }
                    if (cardData.isNeedUpdateAnswerText()) {
                        // The card view can then replace the title text through onText.
                        cardView.setiUpdateAnswerTextFromCardView(this);
                    }
                    cardView.bindCardData(cardData);
                    if (cardView instanceof View) {
                        cardFrame.addView((View) cardView);
                        // Measured after the card is added. A card taller than the screen minus
                        // the gradient band gets the bottom fade and extra bottom space, which
                        // onScrollChange then manages.
                        if (canCardScroll()) {
                            cardScrollable = true;
                            gradientBkg.setVisibility(View.VISIBLE);
                            scrollBtmSpace.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.flip_outside_scroll_btm_height);
                        } else {
                            cardScrollable = false;
                            gradientBkg.setVisibility(View.GONE);
                            scrollBtmSpace.getLayoutParams().height = 0;
                        }
                    }
                }
                updateCardFrameMargin(cardData);
            }
            // 展示面主体页面
            enterResultStatus();
            if (cardData instanceof AnswerCardData
                    && ((AnswerCardData) cardData).getErrorType() == AnswerCardData.ERROR_TYPE_NO_NETWORK
                    && cardData.getRecommendList() != null) {
                LogUtils2.d(TAG, "show error recommend");
                recommendView.setmRecommendList(cardData.getRecommendList());
                recommendView.show2(true, false);
            }
        }
        return true;
    }

    /**
     * Posted so that adjustCardScrollHeight reads the text and record heights after the next
     * layout pass.
     */
    private void postCardLayoutUpdate() {
        multRoundGroup.post(this::adjustCardScrollHeight);
    }

    /**
     * Chooses the group's height mode from measured heights. When the text layout plus the record
     * view is at least the real screen height, for example 1800 + 200 against 1900, the height
     * becomes 0 and the top is constrained to the parent, so the group fills its constraints and
     * scrolls. Otherwise it wraps its content with an unset top constraint. The group is made
     * visible afterwards.
     */
    private void adjustCardScrollHeight() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) multRoundGroup.getLayoutParams();
        boolean isLongScreen = multTextLayout.getHeight() + recordView.getHeight() >= DensityUtils.getRealScreenHeight(AppLauncher.getFixedAdjustContext(AgentApplication.getContext()));
        if (isLongScreen) {
            layoutParams.height = 0;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        }
        multRoundGroup.setLayoutParams(layoutParams);
        multRoundGroup.setVisibility(VISIBLE);
    }

    /**
     * Shows only the recognized-text view, cleared for the new input, and hides the main group,
     * the result scroll, both hang-on views, the multi-round text and the recommendations.
     */
    private void enterFloatRecordingStatus() {
        LogUtils2.d(TAG, "enterFloatRecordingStatus last status: " + currentStatus);
        setVisibility(View.VISIBLE);
        if (currentStatus == STATUS_SYSTEM_HANG_ON) {
            dismissVGuideView();
        }
        currentStatus = STATUS_RECORDING;
        mainGroup.setVisibility(View.GONE);
        recordInputView.setVisibility(View.VISIBLE);
        resultContentView.setVisibility(View.GONE);
        unsupportIntentText.setVisibility(View.GONE);
        systemContinueGuideView.setVisibility(View.GONE);
        systemContinueGroup.setVisibility(View.GONE);
        multRoundGroup.setVisibility(View.GONE);
        recommendView.hide();
        recordInputView.setText(null);
    }

    /**
     * Answer and chat cards sit flush at the top of the frame, while every other card type gets
     * the card-frame top margin.
     */
    private void updateCardFrameMargin(BaseCardData cardData) {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) cardFrame.getLayoutParams();
        if (cardData instanceof AnswerCardData || cardData instanceof ChatCardData) {
            param.topMargin = 0;
        } else {
            param.topMargin = context.getResources().getDimensionPixelSize(R.dimen.flip_card_frame_margin_top);
        }
        cardFrame.setLayoutParams(param);
    }

    /**
     * The screen and gradient heights are cached in initViews. cardScrollable records whether the
     * last card view overflowed, and onScrollChange reads it.
     */
    private int screenHeight;
    private int gradientHeight;
    private boolean cardScrollable;

    /**
     * Makes the result scroll visible if it is gone, then measures the scroll child at most as
     * wide as the screen minus both margins, with unbounded height, to get its natural height. The
     * card is treated as scrollable when that height reaches the screen height minus the gradient
     * height. For example, 950 against 1000 - 80 = 920 counts as scrollable.
     */
    private boolean canCardScroll() {
        boolean canScroll = false;
        if (resultContentView.getVisibility() == View.GONE) {
            resultContentView.setVisibility(View.VISIBLE);
        }
        if (scrollChildLayout != null) {
            int contentWidth = DensityUtils.getRealScreenWidth(context)
                    - context.getResources().getDimensionPixelSize(R.dimen.flip_outside_margin_horizontal) * 2;
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            scrollChildLayout.measure(widthMeasureSpec, heightMeasureSpec);
            int cardHeight = scrollChildLayout.getMeasuredHeight();

            LogUtils2.d(TAG, "canScroll lastCanScroll is " + cardScrollable + " mResultContentView.getHeight() "
                    + " " + cardHeight + "," + "RealScreenHeight " + screenHeight + "," + "gradientHeight " + gradientHeight);
            if (cardHeight >= screenHeight - gradientHeight) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    /**
     * Starts the disappear timer with the card's own disappear time, except for a null card, a
     * card waiting for a choice or an ask, a card that needs recognition, or a schedule card while
     * its static flag asks it to stay. The timer's last argument is true for an immediate call or
     * in dictation mode, and false for the delayed call from showFloatView.
     */
    public void calculateTimeByCard(BaseCardData card, boolean delay) {
        LogUtils2.v(TAG, "calculateTimeByCard the data is " + card);
        if (card == null) {
            return;
        }
        LogUtils2.v(TAG, "isNeedRecognize: " + card.isNeedRecognize() + ", Schedule: " + Schedule.needNotDisappear);
        if (card instanceof AskCardData || card instanceof SelectCardData || card instanceof AppCardData
                || card instanceof MapChooseCardData || card instanceof ContactsChooseCardData || card instanceof SimCardData
                || card instanceof IntentChooseCardData || card.isNeedRecognize() || (card instanceof Schedule && Schedule.needNotDisappear)) {
            LogUtils2.d(TAG, "calculateTimeByCard is select card or ask card, directly return;");
            return;
        }
        int timeleft = card.getFloatDisappearTime();
        LogUtils2.d(TAG, "calculateTimeByCard is: " + timeleft);
        if (!delay || SmartVoiceManager.getInstance().isDictationMode()) {
            MinFloatDisappearEngine.getInstance().startTimer(timeleft, 1, true);
        } else {
            MinFloatDisappearEngine.getInstance().startTimer(timeleft, 1, false);
        }
    }

    @Override
    public void setStatus(final int commandStatus) {
        LogUtils2.d(TAG, "commandStatus: " + commandStatus);
        switch (commandStatus) {
            // Code 8 shows the no-network card.
            case 8:
                enterNoNetworkingStatus();
                break;
            case 31:
                // Code 31 hands the session over when the window is visible and no hide was
                // requested; a hung-on view model stops recognition first.
                FloatWindowManager.getInstance().setAppShowing(false);
                if (getVisibility() != View.VISIBLE) {
                    return;
                }
                if (hideRequested) {
                    return;
                }
                if (controller.isFlipHangOn()) {
                    AgentServiceManager.getInstance().stopRecognize();
                }

                // 挂起状态下只有卡片不支持外屏时才转到内屏展示
                if (isEmpty() && !ExecutorStatus.isDriveModeEnabled()
                        && getVisibility() == View.VISIBLE
                        && ((currentStatus != STATUS_HANG_ON && currentStatus != STATUS_SYSTEM_HANG_ON)
                        || (baseCardView != null && !baseCardView.hasPendingContent())
                        || (scrollCardView != null && !scrollCardView.supportsFlipOutside())
                        || (viscousHeadCardView != null && !viscousHeadCardView.supportsFlipOutside()))) {
                    // Passes the ask text and the current card to a new float window created with
                    // the source marker "flip_out_window", with the silence-card flag set. A music
                    // card is replaced by the manager's current card data before it is passed.
                    FloatWindowManager.getInstance().setAskCard(lastAskText);
                    if (nowCard instanceof MusicCardData) {
                        nowCard = FloatWindowManager.getInstance().getNowCardData();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("create_from_source", "flip_out_window");
                    FloatWindowManager.getInstance().setSilenceCard(true);
                    FloatWindowManager.getInstance().createFloatWindowView(-1, nowCard, bundle);
                    LogUtils2.d(TAG, "NOTIFY_TYPE_FLIP_OUTSIDE_TO_INSIDE createFloatWindowView mLastAskText: " + lastAskText + ", mNowCard " + nowCard);
                } else if (STATUS_HANG_ON == currentStatus && lastAskText != null) {
                    // In the hang-on state with a card that renders here, only the ask text is
                    // passed on and no window is created.
                    FloatWindowManager.getInstance().setAskCard(lastAskText);
                    LogUtils2.d(TAG, "NOTIFY_TYPE_FLIP_OUTSIDE_TO_INSIDE, STATUS_HANG_ON, setAskCard: " + lastAskText);
                }
                // keepSession is true, so the NLU and session state survive for the window that
                // takes over; saveToHistory has no effect in that case.
                setExpanded(true, true);
                break;
            case 32:
                // Code 32 reveals a window that is attached but hidden before entering the system
                // hang-on state.
                if (isEmpty() && getVisibility() != View.VISIBLE) {
                    showWindow();
                }
                enterSystemHangOnStatus();
                break;
            case 33:
                if (isEmpty() && getVisibility() != View.VISIBLE) {
                    showWindow();
                    // Code 33 reveals a hidden window and sets the remove flag only while the
                    // agent is running, then enters the hang-on state.
                    if (!SmartVoiceManager.getInstance().isAgentRunning()) {
                        controller.setRemoveFlag(false);
                    } else {
                        controller.setRemoveFlag(true);
                    }
                }
                enterHandOnStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Runs on every detach, including the removal in hideFloatView. It disposes the helper's
     * pending requests and detaches the card's text callback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (helper != null) {
            helper.disposeRequests();
        }
        if (baseCardView != null) {
            baseCardView.setiUpdateAnswerTextFromCardView(null);
        }
    }

    @Override
    public void setFloatViewListener(FloatViewListener floatViewListener) {
    }

    /**
     * Registers closeReceiver for the close-dialogs, gesture start and end, and power-off actions
     * at priority 1000, with flag value 2 passed through ActivityLauncher.
     */
    private void registerCloseReceiver() {
        LogUtils2.d(TAG, "registerReceiver\uff1a " + receiverRegistered);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
            filter.addAction("com.vivo.upslide.intent.action.GESTURE_END");
            filter.addAction("com.vivo.systemui.poweroff.action.ENTER_POWER_OFF");
            filter.setPriority(1000);
            ActivityLauncher.registerReceiverWithFlags(context, closeReceiver, filter, 2);
            receiverRegistered = true;
        }
    }

    /**
     * Called only from hideFloatView, so the receiver stays registered while the window is merely
     * hidden with hideWindow.
     */
    private void unregisterCloseReceiver() {
        LogUtils2.d(TAG, "unregisterReceiver\uff1a " + receiverRegistered);
        if (receiverRegistered) {
            ActivityLauncher.unregisterReceiverSafely(context, closeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * closeBtnExpanded is the state the last close-button animation moved towards. scrollListening
     * is false while that animation runs, so scroll events cannot start another one.
     */
    private boolean closeBtnExpanded;
    private Space cardFrameTopSpace;
    private boolean scrollListening = true;

    /**
     * For a scrollable card, the fade is hidden once nothing remains below the viewport: rest =
     * child height - (viewport height + scrollY). For example, 1500 - (1000 + 500) = 0 hides it.
     * The close-button background animates towards expanded once the scroll passes the
     * flip_scroll_btm dimension and back below it, and runs only on a change of state.
     */
    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        if (cardScrollable) {
            int restHeight = resultContentView.getChildAt(0).getHeight() - (resultContentView.getHeight() + resultContentView.getScrollY());
            if (restHeight <= 0) {
                gradientBkg.setVisibility(GONE);
            } else {
                gradientBkg.setVisibility(VISIBLE);
            }
        }

        if (scrollListening) {
            if (resultContentView.getScrollY() > context.getResources().getDimensionPixelSize(R.dimen.flip_scroll_btm)) {
                if (closeBtnExpanded) {
                    return;
                }
                animateCloseButton(true);
            } else {
                if (!closeBtnExpanded) {
                    return;
                }
                animateCloseButton(false);
            }
        }
    }

    /**
     * Animates the close-button background over 200 ms between the start and end colours, in the
     * direction given by expanded. The start listener sets the from-colour and blocks scroll
     * handling, while end or cancel sets the to-colour and re-enables it.
     */
    private void animateCloseButton(final boolean expanded) {
        closeBtnExpanded = expanded;
        final ValueAnimator flipCloseAnim = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        flipCloseAnim.setInterpolator(closeAnimInterpolator);
        flipCloseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtils2.d(TAG, "flipCloseAnim onAnimationStart");
                closeBtnBkg.setBackgroundResource(expanded ? R.color.flip_close_btn_bkg_start : R.color.flip_close_btn_bkg_end);
                scrollListening = false;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils2.d(TAG, "flipCloseAnim onAnimationEnd");
                closeBtnBkg.setBackgroundResource(expanded ? R.color.flip_close_btn_bkg_end : R.color.flip_close_btn_bkg_start);
                scrollListening = true;

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                LogUtils2.d(TAG, "flipCloseAnim onAnimationCancel");
                closeBtnBkg.setBackgroundResource(expanded ? R.color.flip_close_btn_bkg_end : R.color.flip_close_btn_bkg_start);
                scrollListening = true;

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                LogUtils2.d(TAG, "flipCloseAnim onAnimationRepeat");
            }
        });
        flipCloseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float currentValue = (Float) valueAnimator.getAnimatedValue();
                // Each frame resolves both colours and blends them at the current fraction 0..1.
                closeBtnBkg.setBackgroundColor((Integer) new ArgbEvaluator().evaluate(currentValue,
                        ContextCompat.getColor(context, expanded ? R.color.flip_close_btn_bkg_start : R.color.flip_close_btn_bkg_end),
                        ContextCompat.getColor(context, expanded ? R.color.flip_close_btn_bkg_end : R.color.flip_close_btn_bkg_start)));
            }
        });
        flipCloseAnim.start();
    }

    /**
     * Called by a card view registered in addCard. Only the title text changes, so a title that
     * addCard hid stays hidden.
     */
    @Override
    public void onText(String text) {
        if (cardTitleView != null) {
            cardTitleView.setText(text);
        }
    }
}
