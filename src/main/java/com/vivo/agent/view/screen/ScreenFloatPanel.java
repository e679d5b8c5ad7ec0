/*
 * Runs a floating control panel, in its own window, for reading screen content aloud. createPanel
 * inflates it, and onFinishInflate finds every control and routes its clicks to onClick. onClick
 * passes play, skip, speed, timer, list and settings actions to the inherited screenController.
 * showPanel places the window inside the contentBounds rectangle that updateBounds computes, and
 * creates a WaterSlideAnimation drag helper that reports new positions back through onUpdate.
 * showFromEdge, hideToEdge, shrinkAndFade and expandAndFade animate the window. A sixty-second
 * idle timer hides the panel unless a click, a touch release or a show restarts it. release must
 * run at teardown to drop the drag helper, timers, preference listener and cached animators.
 */
package com.vivo.agent.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.content.model.screen.bean.NovelArticleBean;
import com.vivo.agent.content.model.screen.bean.ScreenReadLoadBean;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.screen.ScreenExecutorController;
import com.vivo.agent.executor.screen.ScreenNovelUtil;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.executor.screen.bean.VcnUtil;
import com.vivo.agent.executor.screen.view.ScreenFloatDialogActivity;
import com.vivo.agent.executor.screen.view.ScreenListFloatView;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.screen.dialog.ScreenCatalogueDialog;
import com.vivo.agent.view.screen.dialog.ScreenNovelGuideDialog;
import com.vivo.agent.view.screen.dialog.SpeedChooseDialog;
import com.vivo.agent.view.screen.dialog.TimbreChooseDialog;
import com.vivo.agent.view.screen.dialog.TimerChooseDialog;
import com.vivo.springkit.waterslide.WaterSlideAnimation;
import com.vivo.springkit.waterslide.WaterSlideWindowApi;
import com.vivo.springkit.waterslide.callback.IntUpdateListener;
import com.vivo.vivowidget.BbkMoveBoolButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ScreenFloatPanel extends AbstractScreenFloat implements View.OnClickListener, IntUpdateListener {
    private static final String TAG = "ScreenFloatPanel";
    /**
     * Scaled touch slop for this display, read once from ViewConfiguration in the constructor and
     * exposed to subclasses because it is protected.
     */
    protected final int touchSlop;
    /**
     * Status bar height. It is the top of contentBounds in portrait, and it is subtracted from
     * both the initial y in showPanel and the bottom bound in updateBounds.
     */
    private final int topInset;
    private final int panelMarginBottom;
    /**
     * ballSize is the size of the collapsed ball. getPos and calculateSnapPosition use it to line
     * the panel's bottom edge up with the ball when the panel is docked low. ballHalfSize is half
     * of it, truncated toward zero by the int cast, so 45 px gives 22.
     */
    private final int ballSize;
    private final int ballHalfSize;
    /**
     * Frozen from the inherited panelWidth when the constructor runs, so a later change to
     * panelWidth does not reach getPos, which adds this to windowParams.x to report the panel's
     * horizontal center.
     */
    private final int panelHalfWidth;
    private final boolean isLargeScreen;
    /**
     * Navigation bar height. It is subtracted from the bottom bound in portrait and on large
     * screens, and from the right bound in landscape.
     */
    private float bottomInset;
    /**
     * Last known fold-inner-screen state. It starts true. showPanel updates it only on foldable
     * devices, while onConfigurationChanged and refreshMetrics copy DeviceUtils.isFoldInnerScreen
     * directly. When it is false, shouldAnimateX returns true.
     */
    private boolean sizeFlag = true;
    /**
     * True when the window's y is below halfHeight. onUpdate and calculateSnapPosition set it, and
     * getPos and the edge animations use it to choose the bottom or the top ball position as the
     * reference and pivot.
     */
    private boolean dockedBottom = true;
    /**
     * The rectangle the panel may occupy on screen. updateBounds rewrites it in place and pushes
     * it to the drag helper. showPanel and calculateSnapPosition clamp y to [top, bottom -
     * panelHeight].
     */
    private Rect contentBounds = new Rect();
    /**
     * Whether the batch tip popup may be shown. It is loaded from preferences in the constructor,
     * and it is cleared when the tip is closed or dismissed while showing, and when the add-list
     * button is handled.
     */
    private boolean tipsShowing = false;

    /**
     * Set on every ACTION_DOWN. It is true only when the touch y lies in (0, dragHotArea], and
     * only then do later move and up events start and stop the drag helper.
     */
    private boolean touchInHotArea = false;

    /**
     * True from the start of shrinkAndFade or expandAndFade until its end listener runs, and
     * exposed through isBatchAnimating.
     */
    private boolean batchAnimating = false;
    /**
     * 拖拽
     */
    private WaterSlideAnimation dragHelper;
    /**
     * Height in pixels, from the top of the panel, of the strip that starts a drag.
     */
    private int dragHotArea;
    /**
     * Count held back by showListAddAnimation while screenLocked is true. -1 means nothing is
     * pending. expandAndFade replays the count only when it is above zero.
     */
    private int pendingAddNum = -1;
    /**
     * Number reported in a toast when hideListAddAnimation ends. It is reset to 0 after that toast
     * and by every slideInView.
     */
    private int replacePopNum = 0;
    /**
     * Whether the novel guide dialog was already shown. It is seeded from preferences and set
     * true, and persisted, the first time updateTtsList meets a novel item.
     */
    private boolean novelGuideShow = false;

    /**
     * Posted 300 ms after the show animations end, when neither the add-list button nor its guide
     * is visible. setListAddVisible removes it so that the guide takes precedence.
     */
    private final Runnable showTipsRunnable = new Runnable() {
        @Override
        public void run() {
            showTips(readThisView);
        }
    };
    private final Runnable showAddListGuideRunnable = new Runnable() {
        @Override
        public void run() {
            checkShowAddListGuide();
        }
    };
    /**
     * Each of these re-enable runnables is posted 500 ms after a tap disables its control.
     * Removing it before posting again leaves exactly one pending re-enable for rapid repeated
     * taps.
     */
    private final Runnable readThisEnableRunnable = new Runnable() {
        @Override
        public void run() {
            readThisView.setEnabled(true);
        }
    };
    private final Runnable tabEnableRunnable = new Runnable() {
        @Override
        public void run() {
            tabBgView.setEnabled(true);
        }
    };
    private final Runnable previousEnableRunnable = new Runnable() {
        @Override
        public void run() {
            previousArticleView.setEnabled(true);
        }
    };
    private final Runnable nextEnableRunnable = new Runnable() {
        @Override
        public void run() {
            nextArticleView.setEnabled(true);
        }
    };
    private final Runnable forwardEnableRunnable = new Runnable() {
        @Override
        public void run() {
            forwardView.setEnabled(true);
        }
    };
    private final Runnable rewindEnableRunnable = new Runnable() {
        @Override
        public void run() {
            rewindView.setEnabled(true);
        }
    };
    private final Runnable playEnableRunnable = new Runnable() {
        @Override
        public void run() {
            playButton.setEnabled(true);
        }
    };
    /**
     * Posted 1500 ms after the "+n" animation finishes, to run the reverse animation. release
     * removes it so that it cannot fire on a released panel.
     */
    private final Runnable listAddHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideListAddAnimation();
        }
    };
    /**
     * Sixty-second timer whose thirty-second ticks do nothing. Taps, touch releases and shows
     * restart it. Several paths cancel it just before opening a dialog, and it then stays stopped
     * until the next click, touch release or show.
     */
    private final CountDownTimer idleTimer = new CountDownTimer(60000L, 30000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            //1分钟无操作自动收起悬浮球
            if (screenController != null) {
                hideAddListGuide();
                screenController.hidePanel(false, false);
            }
        }
    };
    /**
     * Playback rates indexed by speedIndex, which starts at 1 (1.0x). setSpeedIndex wraps any
     * index above 4 to 0 and any negative index to 4.
     */
    private final float[] speedValues = {0.8f, 1.0f, 1.2f, 1.5f, 2.0f};
    private boolean listAddShowing = false;

    private Button playButton;
    private View dragView;
    private int speedIndex = 1;
    /**
     * 0 means no timer is selected; any other value is the index chosen in TimerChooseDialog. Only
     * mode 1 feeds elapsed time in updateSeekProgress and reacts in onTimerFinished and
     * cancelTimer.
     */
    private int timerMode = 0;
    private int screenWidth;
    private int screenHeight;
    private boolean playing;
    private ConstraintLayout controlLayout;
    private TextView titleView;
    private TextView playerView;
    private View readThisView;
    private ImageView readThisIcon;
    private TextView readThisTextView;
    private View addListView;
    private TextView addListTextView;
    private View addListGuideView;
    private TextView addSingleTextView;
    private ImageView addSingleIcon;
    private View tabBgView;
    private RelativeLayout listLayout;
    private ImageView previousArticleView;
    private ImageView nextArticleView;
    private View forwardView;
    private View rewindView;
    /**
     * Derived in updateBounds: halfWidth is (screenWidth - panelWidth) / 2, the window x beyond
     * which the panel counts as on the right, and halfHeight is screenHeight / 2, the y that
     * splits top and bottom docking.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * Last touch x handed to calculateSnapPosition. showFromEdge derives its starting x from this
     * value when the panel does not come from the left edge.
     */
    private int touchX;
    private TextView listTextView;
    private TextView listNumView;
    private ImageView listIconView;
    private CustomTimingView timerView;
    /**
     * Built lazily on the first slide and reused afterwards. Both shift controlLayout by 50 dp
     * and, through their update listeners, move listLayout the opposite way and listTextView the
     * same way, frame by frame.
     */
    private ObjectAnimator rightShiftAnimator;
    private ObjectAnimator leftShiftAnimator;
    /**
     * Both start true. Their setters return early when the value is unchanged, so the icon and
     * text color are only rebuilt on a real change.
     */
    private boolean readThisEnabled = true;
    private boolean addSingleEnabled = true;
    /**
     * True while a slideInView or slideOutView set runs. onClick ignores taps on the list,
     * settings and voice controls during that time, and slideOutView refuses to start.
     */
    private boolean animating = false;

    private ScreenListFloatView listFloatView;
    private ConstraintLayout absoluteLayout;
    private View rootView;

    private View settingsView;

    /**
     * Animators cached across show and hide calls. The position animators null themselves when
     * they end. release removes their update listeners and nulls them all, so that the next call
     * rebuilds them.
     */
    private ValueAnimator showScaleAnimator;
    private ValueAnimator showPositionAnimator;
    private ValueAnimator unusedScaleAnimator;
    private ValueAnimator unusedAlphaAnimator;
    private ValueAnimator hideScaleAnimator;
    private ValueAnimator hideAlphaAnimator;
    private ValueAnimator exitScaleAnimator;
    private ValueAnimator exitAlphaAnimator;
    private ValueAnimator enterScaleAnimator;
    private ValueAnimator enterAlphaAnimator;
    private ValueAnimator hidePositionAnimator;
    /**
     * showStartX is where the show animation starts on x. hideTargetX and hideOriginX are the x
     * values the hide animation runs between; hideOriginX is written back when it ends.
     * useXAnimation records shouldAnimateX for that hide, so its end listener knows whether x
     * moved.
     */
    private int showStartX;
    private int hideTargetX;
    private int hideOriginX;
    private boolean useXAnimation;
    /**
     * Spinner drawables, each created on first use by its loading method and kept. release stops
     * them.
     */
    private AnimatedVectorDrawable loadingDrawable;
    private AnimatedVectorDrawable readThisLoadingDrawable;
    private AnimatedVectorDrawable addSingleLoadingDrawable;
    private ImageView progressLoadingIcon;
    private ImageView readThisLoadingIcon;
    private ImageView addSingleLoadingIcon;

    private TextView settingsSummaryView;
    private CardView progressBgCardView;
    private PopupWindow tipsPopup;

    private BbkMoveBoolButton autoJumpSwitch;
    private TextView speedView;
    private String speakerType;
    private CustomSeekBar seekBar;

    /**
     * Listener on the "screen_tts_file" preferences, installed by initSettingsView and
     * unregistered in release.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private ViewStub settingsLayoutStub;
    private ViewStub listLayoutStub;
    private TextView catalogueView;
    /**
     * Last orientation seen. showPanel and onConfigurationChanged refresh it, and isLandscape
     * reads it, so it must be current before updateBounds runs.
     */
    protected int orientation;
    /**
     * Switch colors loaded in initSettingsView and applied by setSwitchColors.
     */
    ColorStateList switchBgColor;
    ColorStateList ringColor;
    ColorStateList thumbColor;
    /**
     * Density seen at the last show or configuration change. A mismatch in onConfigurationChanged
     * triggers a full re-measure.
     */
    private int lastDensityDpi;

    public ScreenFloatPanel(Context context) {
        this(context, null);
    }

    public ScreenFloatPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The superclass receives the context from AppLauncher.getFixedAdjustContext, while every
     * measurement here reads the context passed in. panelWidth comes from the superclass, so
     * panelHalfWidth fixes whatever value that constructor left in it.
     */
    public ScreenFloatPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(AppLauncher.getFixedAdjustContext(context), attrs, defStyleAttr);

        // 尺寸计算
        screenWidth = DensityUtils.getRealScreenWidth(context);
        screenHeight = DensityUtils.getRealScreenHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topInset = DensityUtils.getStatusBarHeight(context);
        bottomInset = DensityUtils.getNavigationBarHeight(context);
        panelMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_margin_bottom);
        ballSize = context.getResources().getDimensionPixelSize(R.dimen.screen_float_ball_size);
        // Truncates toward zero, for example 45 px gives 22.
        ballHalfSize = (int) (ballSize * 0.5);
        tipsShowing = ScreenTtsSpUtil.isBatchTips();
        panelHalfWidth = (int) (panelWidth * 0.5);
        dragHotArea = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_drag_hot_area);
        isLargeScreen = DeviceUtils.isTablet();
        novelGuideShow = ScreenTtsSpUtil.isNovelGuide();
    }

    /**
     * Inflates through a ContextThemeWrapper so the layout picks up the given style. The cast
     * requires the root of float_screen_tts_layout to be this class, and any other root throws
     * ClassCastException.
     */
    static ScreenFloatPanel createPanel(Context context) {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.progressBarTheme));
        View root = inflater.inflate(R.layout.float_screen_tts_layout, null);
        SpecialStateBaseUtil.forbidNightMode(root);
        return (ScreenFloatPanel) root;
    }

    /**
     * Runs once after inflation. It resolves every child view, points their clicks at onClick,
     * records both stubs, applies font weights and sets accessibility labels. The speed label
     * starts from speedValues[1], the default speedIndex.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = findViewById(R.id.float_tts_drag_view);
        playButton = (Button) findViewById(R.id.float_tts_play);
        playing = false;
        ImageView closeButton = (ImageView) findViewById(R.id.float_tts_close);
        ImageView backButton = (ImageView) findViewById(R.id.float_tts_back);
        titleView = (TextView) findViewById(R.id.float_tts_title);
        readThisView = findViewById(R.id.view_tts_read_this);
        readThisTextView = (TextView) findViewById(R.id.float_tts_read_this_tv);
        readThisIcon = (ImageView) findViewById(R.id.float_tts_read_this_iv);
        playerView = (TextView) findViewById(R.id.float_tts_player);
        speedView = (TextView) findViewById(R.id.float_tts_speed);
        speedView.setText(AgentApplication.getContext().getString(R.string.screen_speed, speedValues[speedIndex]));
        progressBgCardView = (CardView) findViewById(R.id.progress_bg_card_view);
        progressLoadingIcon = (ImageView) findViewById(R.id.progress_loading_iv);
        readThisLoadingIcon = (ImageView) findViewById(R.id.read_this_progress_loading_iv);
        addSingleLoadingIcon = (ImageView) findViewById(R.id.add_single_progress_loading_iv);
        controlLayout = (ConstraintLayout) findViewById(R.id.float_tts_control_layout);
        absoluteLayout = (ConstraintLayout) findViewById(R.id.float_tts_absolute_layout);
        rootView = findViewById(R.id.screen_float_root);
        playerView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        readThisView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        speedView.setOnClickListener(this);
        addListTextView = (TextView) findViewById(R.id.float_tts_add_list_tv);
        addListView = findViewById(R.id.float_tts_add_list);
        addListView.setOnClickListener(this);
        tabBgView = findViewById(R.id.view_tts_tab_bg);
        addSingleTextView = (TextView) findViewById(R.id.float_tts_add_single_tv);
        addSingleIcon = (ImageView) findViewById(R.id.float_tts_add_single_iv);
        tabBgView.setOnClickListener(this);
        listNumView = (TextView) findViewById(R.id.float_tts_list_num);
        listIconView = (ImageView) findViewById(R.id.float_tts_list_icon);
        listTextView = (TextView) findViewById(R.id.float_tts_list_text);
        forwardView = findViewById(R.id.float_tts_forward);
        rewindView = findViewById(R.id.float_tts_rewind);
        forwardView.setOnClickListener(this);
        rewindView.setOnClickListener(this);
        previousArticleView = (ImageView) findViewById(R.id.float_tts_previous_article);
        previousArticleView.setOnClickListener(this);
        nextArticleView = (ImageView) findViewById(R.id.float_tts_next_article);
        nextArticleView.setOnClickListener(this);
        listLayout = (RelativeLayout) findViewById(R.id.float_tts_list);
        listLayout.setOnClickListener(this);
        findViewById(R.id.float_tts_settings).setOnClickListener(this);

        timerView = (CustomTimingView) findViewById(R.id.float_tts_timer);
        timerView.setOnClickListener(this);

        seekBar = (CustomSeekBar) findViewById(R.id.screen_seekbar);
        // Gives the seek bar a reference back to this panel.
        seekBar.bindPanel(this);

        catalogueView = (TextView) findViewById(R.id.float_tts_catalogue);

        catalogueView.setOnClickListener(this);

        // Stores references to the list and settings stubs, which stay uninflated until their
        // screen is first opened.
        initViewStubs();

        initViewStubs();

        applyTextSizes();

        // Replaces the default click action for accessibility services with one that has a spoken
        // label. The handlers call callOnClick, so an accessibility click runs the same onClick
        // branch as a touch.
        ViewCompat.replaceAccessibilityAction(closeButton,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.talkback_close),
                (view, viewCommandArguments) -> performCloseClick(closeButton, view, viewCommandArguments));

        ViewCompat.replaceAccessibilityAction(backButton,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.screen_talkback_panel_back2),
                (view, viewCommandArguments) -> performBackClick(backButton, view, viewCommandArguments));

        AccessibilityUtil.setDescriptions(listLayout, getResources().getString(R.string.screen_tts_list_title),
                getResources().getString(R.string.talkback_button));
        AccessibilityUtil.setDescriptions(addSingleTextView, getResources().getString(R.string.screen_add_single),
                getResources().getString(R.string.talkback_button));
        AccessibilityUtil.setDescriptions(readThisTextView, getResources().getString(R.string.screen_tts_read_this),
                getResources().getString(R.string.talkback_button));
        AccessibilityUtil.setDescriptions(addListView, getResources().getString(R.string.screen_add_list),
                getResources().getString(R.string.talkback_button));
        // Sends a hover-enter event from the drag handle to accessibility services; showFromEdge
        // sends the same event when it finishes.
        dragView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

        AccessibilityUtil.setDescriptions(catalogueView, getResources().getString(R.string.screen_talkback_catalogue), "");

    }

    /**
     * Always reports the action as handled. The view and the arguments are ignored.
     */
    private static boolean performCloseClick(ImageView closeButton, View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        closeButton.callOnClick();
        return true;
    }

    private static boolean performBackClick(ImageView backButton, View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        backButton.callOnClick();
        return true;
    }

    /**
     * Sets default font weights: 80 for the "+n" count label and 55 for the other labels.
     */
    private void applyTextSizes() {
        VarFontUtils.setFontWeightDefault(listNumView, 80);
        VarFontUtils.setFontWeightDefault(listTextView, 55);
        VarFontUtils.setFontWeightDefault(addSingleTextView, 55);
        VarFontUtils.setFontWeightDefault(addListTextView, 55);
        VarFontUtils.setFontWeightDefault(readThisTextView, 55);
    }



    /**
     * Only saves the stub references; inflation is deferred to initListView and initSettingsView.
     */
    private void initViewStubs() {
        settingsLayoutStub = (ViewStub) findViewById(R.id.float_tts_settings_layout);
        listLayoutStub = (ViewStub) findViewById(R.id.float_list_layout);
    }

    /**
     * Places the window and, on the first attach, plays the entry sequence. y starts at
     * screenHeight - panelHeight, is halved on tablets or reduced by topInset and
     * panelMarginBottom elsewhere, then clamped into contentBounds. For example, 2400 - 600 - 80 -
     * 100 = 1620, clamped to 1600 when bottom is 2200 and panelHeight is 600. x centers the panel,
     * or is 0 when the panel is wider than the screen.
     */
    void showPanel(boolean enabled, String from, ScreenExecutorController controller) {
        // Captured before super.show, so the entry animation and onPanelShow run only when this
        // call is the one that attaches the window.
        boolean attached = isAttachedToWindow();
        // Orientation is refreshed first because updateBounds reads it through isLandscape.
        orientation = getResources().getConfiguration().orientation;
        updateBounds();
        int height = screenHeight - panelHeight;
        if (DeviceUtils.isTablet()) {
            height = height / 2;
        } else {
            height = height - topInset - panelMarginBottom;
        }
        if (height < contentBounds.top) {
            height = contentBounds.top;
        } else if (height > contentBounds.bottom - panelHeight) {
            height = contentBounds.bottom - panelHeight;
        }
        int width = screenWidth - panelWidth;
        if (width > 0) {
            width = width / 2;
        } else {
            width = 0;
        }
        super.show(width, height, controller);
        if (!attached && enabled) {
            if (screenController != null) {
                screenController.onPanelShow(true, false, from);
            }
            // The entry sequence runs shrinkAndFade, whose own end sets the panel GONE. After
            // that, this listener posts the tip popup (unless the add-list button or its guide is
            // visible) and starts the idle timer, provided the panel is still attached.
            shrinkAndFade(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    super.onAnimationEnd(animation);
                    if (addListView.getVisibility() != View.VISIBLE && (addListGuideView == null || addListGuideView.getVisibility() != View.VISIBLE)) {
                        postDelayed(showTipsRunnable, 300);
                    }
                    idleTimer.start();
                }
            });
        } else if (!enabled) {
            // A panel shown while disabled is kept attached but hidden.
            setVisibility(View.GONE);
        }
        // The drag helper is built only once, sized from the window params that super.show has
        // just filled. updateBounds then pushes contentBounds into it, which the earlier
        // updateBounds call could not do while the helper was still null.
        if (dragHelper == null) {
            dragHelper = new WaterSlideAnimation(getContext(), windowManager, windowParams.width, windowParams.height);
            applyDragBounds();
            updateBounds();
            ((WaterSlideWindowApi) dragHelper).addIntUpdateListener(this);
        }

        // Records the density and, on foldables, the fold state, so onConfigurationChanged can
        // detect a change later.
        lastDensityDpi = getResources().getConfiguration().densityDpi;
        if (DeviceUtils.isFoldable()) {
            sizeFlag = DeviceUtils.isFoldInnerScreen();
        }
        // Forwards the controller to the seek bar on every show, so it follows whichever
        // controller the last show received.
        if (seekBar != null) {
            seekBar.setFloatEnventListner(screenController);
        }
        updateHeight();
    }

    /**
     * Target of showAddListGuideRunnable. The guide is shown only if the add-list button is still
     * visible when the delay runs out. The window flags are narrowed to FLAG_LAYOUT_NO_LIMITS
     * alone, which removes NOT_FOCUSABLE, NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH. While the guide
     * is up, the window therefore takes focus and touches outside it are no longer passed through.
     * hideAddListGuide restores the flags.
     */
    private void checkShowAddListGuide() {
        if (addListView == null) {
            return;
        }
        addListView.removeCallbacks(showAddListGuideRunnable);
        if (addListView.getVisibility() == View.VISIBLE) {
            dismissTips();
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowManager.updateViewLayout(this, windowParams);
            showAddListGuide();
        }
    }

    /**
     * Clears the first-show preference before animating, so this guide appears automatically only
     * once. Timeline: the container fades in over 0–400 ms. The first text fades in and rises 12
     * dp over 150–600 ms. The second fades in over 300–700 ms and rises over 300–750 ms. The
     * Lottie animation plays only after the whole set ends, and only if the panel is still
     * attached.
     */
    private void showAddListGuide() {
        ScreenTtsSpUtil.setListAddFirstShow(false);
        addListGuideView = findViewById(R.id.float_add_list_guide);
        TextView tv1 = addListGuideView.findViewById(R.id.screen_tts_add_list_guide_summit_one);
        TextView tv2 = addListGuideView.findViewById(R.id.screen_tts_add_list_guide_summit_two);
        TextView tv3 = addListGuideView.findViewById(R.id.screen_tts_add_list_guide_skip);
        tv3.setOnClickListener(this);
        addListGuideView.setOnClickListener(this);
        // Both the skip text and this button route to onClick. The button runs the same branch as
        // the add-list button, so tapping it both hides the guide and adds the list.
        ConstraintLayout button = addListGuideView.findViewById(R.id.screen_tts_add_list_button);
        button.setOnClickListener(this);
        LottieAnimationView animationView = addListGuideView.findViewById(R.id.screen_tts_add_list_guide_anim);
        // Above density 3.3, except where DeviceUtils.isProductMatch(0) holds, the animation gets
        // a 15 dp start margin.
        boolean smallWindow = getResources().getDisplayMetrics().density > 3.3f && !DeviceUtils.isProductMatch(0);
        if (smallWindow) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) animationView.getLayoutParams();
            params.setMarginStart(DensityUtils.dpToPx(context, 15.0f));
            animationView.setLayoutParams(params);
        }
        animationView.setAnimation(R.raw.screen_tts_add_list_guide);
        ObjectAnimator animator = ObjectAnimator.ofFloat(addListGuideView, "alpha",0.0f,1.0f);
        animator.setDuration(400L);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tv1, "alpha",0.0f,1.0f);
        animator1.setDuration(450L);
        animator1.setInterpolator(new PathInterpolator(0.18f, 0.14f, 0.24f, 1f));
        animator1.setStartDelay(150L);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each text view becomes visible only when its own animator starts, so it does not
                // show at full opacity during its start delay.
                tv1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv1, "translationY",DensityUtils.dpToPx(context,12.0f),0.0f);
        animator2.setDuration(450L);
        animator2.setStartDelay(150L);
        animator2.setInterpolator(new PathInterpolator(0.18f, 0.14f, 0.24f, 1f));
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(tv2, "alpha",0.0f,1.0f);
        animator3.setDuration(400L);
        animator3.setInterpolator(new PathInterpolator(0.18f, 0.14f, 0.24f, 1f));
        animator3.setStartDelay(300L);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tv2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(tv2, "translationY",DensityUtils.dpToPx(context,12.0f),0.0f);
        animator4.setDuration(450L);
        animator4.setStartDelay(300L);
        animator4.setInterpolator(new PathInterpolator(0.18f, 0.14f, 0.24f, 1f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator,animator1,animator3,animator2,animator4);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                animationView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
        // Made visible right after the set starts; the container's alpha animator controls how it
        // appears.
        addListGuideView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the guide view lazily, because it may never have been shown. It acts only when the
     * guide is visible: it fades it out over 150 ms and leaves it INVISIBLE rather than GONE. The
     * four-flag window set is restored at once, not when the fade ends, so outside taps pass
     * through again immediately.
     */
    private void hideAddListGuide() {
        if (addListGuideView == null) {
            addListGuideView = findViewById(R.id.float_add_list_guide);
        }

        if (addListGuideView != null && addListGuideView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(addListGuideView, "alpha", 1.0f, 0.0f);
            animator.setDuration(150L);
            animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    addListGuideView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, windowParams);
        }
    }


    /**
     * Tears down everything this panel owns, after the superclass does its part. Stopping and
     * unhooking the drag helper keeps its listener from reaching this panel. Clearing the pending
     * "+n" hide, the pending count and the idle timer keeps deferred work from running later.
     * Nulling each cached animator makes the next show rebuild it. The loading spinners are
     * stopped but kept.
     */
    @Override
    void release() {
        super.release();
        if (dragHelper != null) {
            dragHelper.cancelAnimations();
            ((WaterSlideWindowApi) dragHelper).removeIntUpdateListener(this);
            dragHelper = null;
        }
        removeCallbacks(listAddHideRunnable);
        pendingAddNum = -1;
        idleTimer.cancel();
        listAddShowing = false;
        AgentPreferences.unregisterPrefsListener("screen_tts_file", preferenceListener);
        if (showScaleAnimator != null) {
            showScaleAnimator.removeAllUpdateListeners();
            showScaleAnimator = null;
        }
        if (showPositionAnimator != null) {
            showPositionAnimator.removeAllUpdateListeners();
            showPositionAnimator = null;
        }
        if (unusedScaleAnimator != null) {
            unusedScaleAnimator.removeAllUpdateListeners();
            unusedScaleAnimator = null;
        }
        if (unusedAlphaAnimator != null) {
            unusedAlphaAnimator.removeAllUpdateListeners();
            unusedAlphaAnimator = null;
        }
        if (hideScaleAnimator != null) {
            hideScaleAnimator.removeAllUpdateListeners();
            hideScaleAnimator = null;
        }
        if (hideAlphaAnimator != null) {
            hideAlphaAnimator.removeAllUpdateListeners();
            hideAlphaAnimator = null;
        }
        if (hidePositionAnimator != null) {
            hidePositionAnimator.removeAllUpdateListeners();
            hidePositionAnimator = null;
        }

        if (exitScaleAnimator != null) {
            exitScaleAnimator.removeAllUpdateListeners();
            exitScaleAnimator = null;
        }
        if (exitAlphaAnimator != null) {
            exitAlphaAnimator.removeAllUpdateListeners();
            exitAlphaAnimator = null;
        }
        if (enterScaleAnimator != null) {
            enterScaleAnimator.removeAllUpdateListeners();
            enterScaleAnimator = null;
        }
        if (enterAlphaAnimator != null) {
            enterAlphaAnimator.removeAllUpdateListeners();
            enterAlphaAnimator = null;
        }
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        if (readThisLoadingDrawable != null) {
            readThisLoadingDrawable.stop();
        }
        if (addSingleLoadingDrawable != null) {
            addSingleLoadingDrawable.stop();
        }

    }

    /**
     * Does nothing before inflation. Otherwise it stores the state, swaps the background, rewrites
     * the content description and re-registers the accessibility click action, whose label flips
     * between the pause and play strings as btnStatus changes.
     */
    void setPlayBtnStatus(boolean btnStatus) {
        if (playButton != null) {
            playing = btnStatus;
            playButton.setBackgroundResource(btnStatus ? R.drawable.ic_screen_btn_play_true : R.drawable.ic_screen_btn_play_false);
            AccessibilityUtil.setDescriptions(playButton,
                    getResources().getString(!btnStatus ? R.string.screen_talkback_panel_playing : R.string.screen_talkback_panel_pause),
                    getResources().getString(R.string.talkback_button));
            ViewCompat.replaceAccessibilityAction(playButton,
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    getResources().getString(btnStatus ? R.string.screen_talkback_panel_pause : R.string.screen_talkback_panel_playing),
                    (view, arguments) -> performPlayClick(view, arguments));
        }
    }

    /**
     * Accessibility click for the play button; it goes through the same onClick branch and always
     * reports the action as handled.
     */
    private boolean performPlayClick(View view, AccessibilityViewCommand.CommandArguments arguments) {
        playButton.callOnClick();
        return true;
    }

    /**
     * Returns false before the play button exists; after that it returns the cached playing flag,
     * not a value read from the view.
     */
    boolean getPlayBtnChecked() {
        if (playButton != null) {
            return playing;
        }
        return false;
    }

    /**
     * Applies a full player state in one call: button state, then voice label, then speed index.
     */
    void updatePlayerState(boolean btnStatus, int speed, String voice) {
        setPlayBtnStatus(btnStatus);
        this.speakerType = voice;
        setSpeakerType(speakerType);
        setSpeedIndex(speed);
    }

    /**
     * Changes only the icon and text color. onClick still receives the tap and uses this flag to
     * choose between starting playback and showing the "not supported" toast.
     */
    void setReadThisEnabled(boolean enabled) {
        if (readThisEnabled != enabled) {
            readThisEnabled = enabled;
            readThisIcon.setImageResource(enabled ? R.drawable.selector_ic_read_this : R.drawable.selector_ic_read_this_disable);
            readThisTextView.setTextColor(context.getColor(enabled ? R.color.screen_white_default : R.color.screen_white_press));
        }
    }

    void setAddSingleEnabled(boolean enabled) {
        if (addSingleEnabled != enabled) {
            addSingleEnabled = enabled;
            addSingleIcon.setImageResource(enabled ? R.drawable.selector_ic_screen_add_single : R.drawable.selector_screen_add_single_disable);
            addSingleTextView.setTextColor(context.getColor(enabled ? R.color.screen_white_default : R.color.screen_white_press));
        }
    }

    /**
     * Wraps out-of-range values instead of rejecting them: 5 or more gives 0 (0.8x) and any
     * negative value gives 4 (2.0x). An unchanged index skips the label update. The return value
     * is the index in effect, which onSpeedSelected passes on to the controller.
     */
    int setSpeedIndex(int speed) {
        if (speedIndex != speed) {
            if (speed > 4) {
                speed = 0;
            } else if (speed < 0) {
                speed = 4;
            }
            speedIndex = speed;
            if (speedView != null) {
                speedView.setText(AgentApplication.getContext().getString(R.string.screen_speed, speedValues[speed]));
            }
        }
        return speedIndex;
    }

    /**
     * Stores the voice id and shows its display name from VcnUtil. When no name is found the
     * previous label stays as it is.
     */
    void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
        String voiceName = VcnUtil.INSTANCE.queryVcnName(this.speakerType);
        if (voiceName != null) {
            playerView.setText(voiceName);
        }
    }

    int getContentWidth() {
        return contentView.getWidth();
    }

    int getContentHeight() {
        return contentView.getHeight();
    }

    /**
     * Restarts the sixty-second countdown from zero.
     */
    void resetIdleTimer() {
        idleTimer.cancel();
        idleTimer.start();
    }

    void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Every click first restarts the idle timer and dismisses the tip popup. Branches that open a
     * dialog cancel the timer again, leaving it stopped while the dialog is up. The branch is
     * chosen by view id, so any view that shares one of these ids runs the same code.
     */
    @Override
    public void onClick(View v) {
        idleTimer.cancel();
        idleTimer.start();
        dismissTips();
        int id = v.getId();
        // Closing asks the controller to close and then turns the synced reading switch off, even
        // when no controller is set.
        if (id == R.id.float_tts_close) {
            if (screenController != null) {
                screenController.closePanel();
            }

            ScreenTtsSpUtil.syncTtsSwitch(false);
        } else if (id == R.id.view_tts_read_this) {
            if (readThisEnabled) {
                if (screenController != null) {
                    ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("0");
                    screenController.setPlaying(true, true);
                }
            } else {
                if (screenController != null) {
                    screenController.reportUnavailable("5");
                }
                ToastUtils.showToast(context, context.getString(R.string.screen_catch_not_support), Toast.LENGTH_SHORT);
            }
            readThisView.setEnabled(false);
            readThisView.removeCallbacks(readThisEnableRunnable);
            readThisView.postDelayed(readThisEnableRunnable, 500);
        } else if (id == R.id.float_tts_speed) {
            idleTimer.cancel();
            // The dialog opens with the current speedIndex selected, and its result comes back
            // through onSpeedSelected.
            SpeedChooseDialog.Companion.create(context).selectSpeed(speedIndex)
                    .setListener((selectedText, selectedIndex) -> onSpeedSelected(selectedText, selectedIndex)).show();
            reportClickEvent("24",false);
        } else if (id == R.id.float_tts_timer) {
            idleTimer.cancel();
            TimerChooseDialog.Companion.create(context).selectTimer(timerMode).setListener((selectedText, selectedIndex) -> onTimerSelected(selectedText, selectedIndex)).show();
            reportClickEvent("22",false);
        } else if (id == R.id.float_tts_catalogue) {
            int index = 0;
            if (viewModel.getSelectedChapter().getValue() != null && viewModel.getSelectedChapter().getValue() != -1) {
                index = viewModel.getSelectedChapter().getValue();
            }
            idleTimer.cancel();
            ScreenCatalogueDialog.Companion.create(context).setReporter(screenController).bind(viewModel,index).show();
            reportClickEvent("25",false);
        } else if (id == R.id.float_tts_back) {
            if (screenController != null) {
                hideAddListGuide();
                screenController.hidePanel(false, true);
            }

        } else if (id == R.id.float_tts_play) {
            if (viewModel.getTtsBeans() == null || viewModel.getTtsBeans().getValue() == null || viewModel.getTtsBeans().getValue().size() <= 0) {
                setPlayBtnStatus(false);
                String tip = context.getString(R.string.screen_tts_content_null_toast);
                ToastUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                if (screenController != null) {
                    screenController.reportUnavailable("2");
                }
                if (screenController != null) {
                    screenController.speakTips(tip);
                }
            } else if (!NetworkUtils.isNetworkConnected()) {
                setPlayBtnStatus(false);
                if (screenController != null) {
                    screenController.reportUnavailable("2");
                }
                ToastUtils.showToast(context, context.getString(R.string.screen_net_not_connect), 2000);
            } else {
                if (NetworkUtils.isMobileNetwork()) {
                    ToastUtils.showToast(context, context.getString(R.string.screen_mobile_net), 2000);
                }
                playing = !playing;
                if (playButton != null) {
                    if (screenController != null) {
                        screenController.setPlaying(playing, false);
                    }
                    playButton.setEnabled(false);
                    playButton.removeCallbacks(playEnableRunnable);
                    playButton.postDelayed(playEnableRunnable, 500);
                }
            }
        } else if (id == R.id.float_tts_player) {
            // The voice dialog opens only from the main control screen, not during a slide or
            // while the list or settings screen covers it.
            if (!animating && controlLayout.getVisibility() == View.VISIBLE) {
                idleTimer.cancel();
                TimbreChooseDialog.Companion.create(context).setViewModel(viewModel).show();
            }
        } else if (id == R.id.float_tts_add_list || id == R.id.screen_tts_add_list_button) {
            hideAddListGuide();

            if (ScreenTtsSpUtil.isListAddFirstUse()) {
                idleTimer.cancel();
                ScreenFloatDialogActivity.Companion.startBatchCatchDialog(context, true, "1");
                ScreenTtsSpUtil.setListAddFirstUse(false);
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(context, context.getString(R.string.screen_net_not_connect), 2000);
                    return;
                }
                if (screenController != null) {
                    screenController.addList();
                }
            }
            reportClickEvent("14",true);
            tipsShowing = false;
        } else if (id == R.id.float_tts_list) {
            if (listLayoutStub != null) {
                if (!animating && controlLayout.getVisibility() == View.VISIBLE) {
                    if (listFloatView == null) {
                        initListView();
                    }
                    listFloatView.scrollToReadingItem();
                    slideInView(listFloatView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            listFloatView.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!isAttachedToWindow()) {
                                return;
                            }
                            listFloatView.refreshView();
                        }
                    });
                    reportClickEvent("13",false);
                }
            }
        } else if (id == R.id.view_tts_tab_bg) {
            if (addSingleEnabled) {
                if (screenController != null) {
                    ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("1");
                    screenController.addSingle();
                }
            } else {
                if (screenController != null) {
                    screenController.reportUnavailable("14");
                }
                ToastUtils.showToast(context, context.getString(R.string.screen_catch_not_support), Toast.LENGTH_SHORT);
            }
            tabBgView.setEnabled(false);
            tabBgView.removeCallbacks(tabEnableRunnable);
            tabBgView.postDelayed(tabEnableRunnable, 500);
        } else if (id == R.id.float_tts_settings) {
            if (settingsLayoutStub != null) {
                if (!animating && controlLayout.getVisibility() == View.VISIBLE) {
                    if (settingsView == null) {
                        initSettingsView();
                    } else if (settingsSummaryView != null) {
                        settingsSummaryView.setText(ScreenTtsSpUtil.getSyncedTtsLimit() + AgentApplication.getContext().getString(R.string.screen_tts_batch_patch_text));
                    }
                    slideInView(settingsView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            settingsView.setAlpha(1.0f);
                        }
                    });
                    reportClickEvent("8",false);
                }
            }
        } else if (id == R.id.float_tts_previous_article) {
            if (screenController != null) {
                screenController.control("previous");
            }
            reportClickEvent("12",false);
            previousArticleView.removeCallbacks(previousEnableRunnable);
            previousArticleView.setEnabled(false);
            previousArticleView.postDelayed(previousEnableRunnable, 500);
        } else if (id == R.id.float_tts_next_article) {
            if (screenController != null) {
                screenController.control("next");
            }
            nextArticleView.setEnabled(false);
            nextArticleView.removeCallbacks(nextEnableRunnable);
            nextArticleView.postDelayed(nextEnableRunnable, 500);
            reportClickEvent("11",false);
        } else if (id == R.id.float_tts_rewind) {
            if (screenController != null) {
                screenController.control("rewind");
            }
            reportClickEvent("10",false);
            rewindView.removeCallbacks(rewindEnableRunnable);
            rewindView.setEnabled(false);
            rewindView.postDelayed(rewindEnableRunnable, 500);
        } else if (id == R.id.float_tts_forward) {
            if (screenController != null) {
                screenController.control("forward");
            }
            reportClickEvent("9",false);
            forwardView.removeCallbacks(forwardEnableRunnable);
            forwardView.setEnabled(false);
            forwardView.postDelayed(forwardEnableRunnable, 500);
        } else if (id == R.id.float_add_list_guide || id == R.id.screen_tts_add_list_guide_skip) {
            hideAddListGuide();
        }
    }

    /**
     * A negative index means nothing was chosen and is ignored. Otherwise the index passes through
     * setSpeedIndex's wrapping, and the resulting speedIndex is what the controller receives.
     */
    private void onSpeedSelected(String selectedText, int selectedIndex) {
        if (selectedIndex > -1) {
            setSpeedIndex(selectedIndex);
            if (screenController != null) {
                screenController.setSpeed(speedIndex);
            }
            reportChooseEvent("24", "" + selectedIndex);
        }
    }

    /**
     * 0 turns the timer off. A positive index starts a countdown; the timer view's mode is
     * switched only when coming from mode 0. -1 is ignored and not reported.
     */
    private void onTimerSelected(String selectedText, int selectedIndex) {
        if (selectedIndex == 0) {
            timerMode = selectedIndex;
            timerView.setTimingDelayed(true);
        }
        if (selectedIndex > 0) {
            if (timerMode == 0) {
                timerView.setTimingDelayed(false);
            }
            setTimerBtnText(selectedIndex);
        }
        if (selectedIndex != -1) {
            reportChooseEvent("22", "" + selectedIndex);
        }
    }

    /**
     * Pushes progress to the seek bar. In timer mode 1 it also gives TimerChooseDialog the
     * totalTime value and has it refresh.
     */
    void updateSeekProgress(int currentTime, int totalTime) {
        seekBar.updateProgress(currentTime,totalTime);
        if (timerMode == 1) {
            TimerChooseDialog.Companion.setElapsedAndRefresh(totalTime);
        }
    }

    /**
     * Keeps the seek bar and the timer dialog on the same total duration.
     */
    void setTotalTime(int time) {
        seekBar.setCustomTotalTimer(time);
        TimerChooseDialog.Companion.setTotal(time);
    }

    /**
     * Records the mode and installs a listener on the shared TimerChooseDialog companion, which
     * replaces any earlier listener, then starts the chosen duration. setFinished(false) resets
     * the mode to 0, pauses playback if it was running and shows a finish tip. setFinished(true)
     * only tells the controller that the timer is running. showTime writes each countdown string
     * to the timer view.
     */
    private void setTimerBtnText(int selectedIndex) {
        timerMode = selectedIndex;
        TimerChooseDialog.Companion.setListener(new TimerChooseDialog.TimerListener() {
            @Override
            public void setFinished(boolean finished) {
                if (!finished) {
                    timerView.setTimingDelayed(true);
                    timerMode = 0;
                    timerView.setTimingDelayed(true);
                    // Playback is stopped by flipping the local flag and informing the controller,
                    // with the same 500 ms button lock that a tap uses.
                    if (playButton != null && playing) {
                        playing = false;
                        if (screenController != null) {
                            screenController.setPlaying(playing, false);
                        }
                        playButton.setEnabled(false);
                        playButton.removeCallbacks(playEnableRunnable);
                        playButton.postDelayed(playEnableRunnable, 500);
                    }

                    if (screenController != null) {
                        String timeStr = TimerChooseDialog.Companion.getDescription();
                        String tipText = getContext().getString(R.string.screen_timer_finish_tips, timeStr);
                        screenController.showTimerFinishTips(tipText);
                    }
                } else if (screenController != null) {
                    screenController.onTimerRunning();
                }

            }

            @Override
            public void showTime(String str) {
                timerView.setCountdown(str);
            }
        });
        TimerChooseDialog.Companion.selectDuration(selectedIndex);
    }

    /**
     * Only mode 1 reacts. It goes back to mode 0, stops playback if it is running, and shows the
     * finish tip built from the dialog's description.
     */
    public void onTimerFinished() {
        if (timerMode == 1) {
            timerView.setTimingDelayed(true);
            timerMode = 0;
            timerView.setTimingDelayed(true);
            if (playButton != null && playing) {
                playing = false;
                if (screenController != null) {
                    screenController.setPlaying(playing, false);
                }
                playButton.setEnabled(false);
                playButton.removeCallbacks(playEnableRunnable);
                playButton.postDelayed(playEnableRunnable, 500);
            }

            if (screenController != null) {
                String timeStr = TimerChooseDialog.Companion.getDescription();
                String tipText = getContext().getString(R.string.screen_timer_finish_tips, timeStr);
                screenController.showTimerFinishTips(tipText);
            }
        }
    }

    /**
     * Slides a sub-screen in from the right over 350 ms. The target moves from panelWidth to 0,
     * the absolute layout fades out in 200 ms, and the control layout fades out while shifting 50
     * dp left. The control layout is set GONE at the end. The caller's listener gets start and end
     * callbacks, and replacePopNum is reset to 0.
     */
    private void slideInView(View view, Animator.AnimatorListener listener) {
        dismissTips();
        replacePopNum = 0;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", panelWidth, 0);
        objectAnimator.setDuration(350L);
        objectAnimator.setInterpolator(new PathInterpolator(0.28f,0.6f,0.2f,1f));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(absoluteLayout, "alpha", 1.0f, 0.0f);
        objectAnimator2.setDuration(200L);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(controlLayout, "alpha", 1.0f, 0.0f);
        objectAnimator3.setDuration(350L);
        objectAnimator3.setInterpolator(new PathInterpolator(0.28f,0.6f,0.2f,1f));
        // Built once and reused. Its update listener counter-moves listLayout and moves
        // listTextView with the shift on every frame.
        if (leftShiftAnimator == null) {
            leftShiftAnimator = ObjectAnimator.ofFloat(controlLayout, "translationX", 0.0f, -DensityUtils.dpToPx(AgentApplication.getContext(), 50.0f));
            leftShiftAnimator.setDuration(350L);
            leftShiftAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
            leftShiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    listLayout.setTranslationX(-value);
                    listTextView.setTranslationX(value);
                }
            });
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator2, objectAnimator3,leftShiftAnimator, objectAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                super.onAnimationEnd(animation);
                controlLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                animating = true;
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }
        });
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Reverse of slideInView. It does nothing while another slide runs. The sub-screen slides out
     * to panelWidth and fades in 200 ms while the control layout comes back. At the end the
     * controller is told that the main screen is showing again and the sub-screen is set GONE.
     */
    private void slideOutView(View view, Animator.AnimatorListener listener) {
        if (animating) {
            LogUtils2.debug(TAG, "second show anim is playing");
            return;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, panelWidth);
        objectAnimator.setDuration(350L);
        objectAnimator.setInterpolator(new PathInterpolator(0.44f,0.35f,0.43f,1.0f));
        ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        objectAnimator6.setDuration(200L);
        objectAnimator6.setInterpolator(new PathInterpolator(0.25f, 0.09f, 0.25f, 1f));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(absoluteLayout, "alpha", 0.0f, 1.0f);
        objectAnimator2.setDuration(200L);
        objectAnimator2.setInterpolator(new PathInterpolator(0.25f, 0.09f, 0.25f, 1f));
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(controlLayout, "alpha", 0.0f, 1.0f);
        objectAnimator3.setDuration(350L);
        objectAnimator3.setInterpolator(new PathInterpolator(0.4f,0.0f,0.2f,1f));
        if (rightShiftAnimator == null) {
            rightShiftAnimator = ObjectAnimator.ofFloat(controlLayout, "translationX", -DensityUtils.dpToPx(AgentApplication.getContext(), 50.0f), 0.0f);
            rightShiftAnimator.setDuration(350L);
            rightShiftAnimator.setInterpolator(new PathInterpolator(0.4f,0.0f,0.2f,1f));
            rightShiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    listLayout.setTranslationX(-value);
                    listTextView.setTranslationX(value);
                }
            });
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator2, objectAnimator3, rightShiftAnimator, objectAnimator, objectAnimator6);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                controlLayout.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                super.onAnimationEnd(animation);
                if (screenController != null) {
                    screenController.onBackToMain();
                }
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                animating = false;
            }
        });
        animatorSet.start();
    }

    /**
     * Refreshes the title and the enabled look of the controls from the reading list. An empty or
     * null list resets the title, dims every control, zeroes and disables the seek bar, hides the
     * catalogue and cancels timer mode 1. Otherwise the first item that qualifies sets the title,
     * and the previous and next buttons are dimmed at the ends of the list. A list refresh follows
     * in both cases.
     */
    public void updateTtsList(ArrayList<ScreenTtsBean> list) {
        if(list == null || list.size() < 1){
            titleView.setText(AgentApplication.getContext().getString(R.string.screen_tts_float_title));
            titleView.setSelected(true);
            previousArticleView.setAlpha(0.3f);
            nextArticleView.setAlpha(0.3f);
            setSkipButtonsEnabled(false);
            playButton.setAlpha(0.3f);
            setPlayBtnStatus(false);
            updateSeekProgress(0, 0);
            setTotalTime(0);
            seekBar.setEnabled(false);
            catalogueView.setVisibility(View.GONE);
            cancelTimer();
        }else {
            playButton.setAlpha(1.0f);
            setSkipButtonsEnabled(true);
            seekBar.setEnabled(true);
            int readNum = -1;
            int readNovelIndex = -1;
            // The saved read position from preferences is consulted only when no novel chapter is
            // marked as being read. An in-range position on a novel with chapters targets its last
            // chapter. A position past the end is clamped to the last item, for example 7 with a
            // list of 3 gives 2. A negative position stays as it is.
            boolean hasNovel = ScreenNovelUtil.INSTANCE.hasReadNovelChapter(list);
            if (!hasNovel) {
                readNum = ScreenTtsSpUtil.getReadNum();
                if (readNum >= 0 && readNum < list.size()) {
                    ScreenTtsBean ttsBean = list.get(readNum);
                    if (ttsBean.isNovel() && ttsBean.hasNovelListContent()) {
                        readNovelIndex = ttsBean.getNovelArticleList().size() - 1;
                    }
                } else if (readNum >= list.size()) {
                    readNum = list.size() - 1;
                    ScreenTtsBean lastBean = list.get(readNum);
                    if (lastBean.isNovel() && lastBean.hasNovelListContent()) {
                        readNovelIndex = lastBean.getNovelArticleList().size() - 1;
                    }
                }
            }
            LogUtils2.debug(TAG, "updateList, hasReadingTtsBean = " + hasNovel + ", listPostion = " + readNum + ", novelChapterPosition = " + readNovelIndex);
            // A plain item qualifies when readed is 5 or 2, when it is 3 and no saved position was
            // used, or when its index equals the saved position. For example, with three plain
            // items, a saved position of 1 and no readed match, item 1 is chosen, so previous and
            // next both get alpha 1.0.
            for (int i = 0; i < list.size(); i++) {
                ScreenTtsBean ttsBean = list.get(i);
                if (ttsBean.isNovel()) {
                    // The first novel item in any update shows the guide dialog once and persists
                    // that it was shown.
                    if (!novelGuideShow) {
                        novelGuideShow = true;
                        reportGuide("2");
                        ScreenTtsSpUtil.setNovelGuide(true);
                        idleTimer.cancel();
                        ScreenNovelGuideDialog.Companion.create(context).show();
                    }
                    if (ttsBean.hasNovelListContent()) {
                        // Chapters qualify on the same readed values, or when they are the saved
                        // chapter of the saved item. The title becomes "title-chapter", with the
                        // title standing in when the chapter is empty. The chapter index is posted
                        // to readingChapter.
                        for (int j = 0; j < ttsBean.getNovelArticleList().size(); j++) {
                            NovelArticleBean article = ttsBean.getNovelArticleList().get(j);
                            if (((readNum == -1 && article.getReaded() == 3)
                                    || article.getReaded() == 5
                                    || article.getReaded() == 2
                                    || (i == readNum && j == readNovelIndex))) {
                                String chapter = article.getChapter();
                                if (TextUtils.isEmpty(chapter)) {
                                    chapter = article.getTitle();
                                }
                                if (!TextUtils.equals(titleView.getText(), chapter)) {
                                    String str = article.getTitle() + "-" + chapter;
                                    titleView.setText(str); //显示书名-章节
                                    titleView.setSelected(true);
                                    catalogueView.setVisibility(View.VISIBLE);
                                    viewModel.getReadingChapter().postValue(j);
                                }
                                // Previous is dimmed only on the very first chapter of the first
                                // item when that chapter has no previous URL. Next is dimmed only
                                // on the last chapter of the last item when it has no next URL.
                                if (i == 0 && j == 0 && TextUtils.isEmpty(article.getPrevUrl())) {
                                    previousArticleView.setAlpha(0.3f);
                                } else {
                                    previousArticleView.setAlpha(1.0f);
                                }
                                if (i == list.size() - 1
                                        && j == ttsBean.getNovelArticleList().size() - 1
                                        && TextUtils.isEmpty(article.getNextUrl())) {
                                    nextArticleView.setAlpha(0.3f);
                                } else {
                                    nextArticleView.setAlpha(1.0f);
                                }
                                // This break leaves only the chapter loop, so the scan goes on
                                // into later items, which can set the title again. The break in
                                // the plain branch ends the whole scan.
                                break;
                            }
                        }
                    }
                } else {
                    if ((readNum == -1 && ttsBean.getReaded() == 3)
                            || ttsBean.getReaded() == 5
                            || ttsBean.getReaded() == 2
                            || i == readNum) {
                        if (!TextUtils.equals(titleView.getText(), ttsBean.getListTitle())) {
                            titleView.setText(ttsBean.getListTitle());
                            titleView.setSelected(true);
                            catalogueView.setVisibility(View.GONE);
                            updateSeekProgress(0, 0);
                            setTotalTime(0);
                        }
                        if (i == 0) {
                            previousArticleView.setAlpha(0.3f);
                        } else {
                            previousArticleView.setAlpha(1.0f);
                        }
                        if (i == list.size() - 1) {
                            nextArticleView.setAlpha(0.3f);
                        } else {
                            nextArticleView.setAlpha(1.0f);
                        }
                        break;
                    }
                }
            }
        }
        if (listFloatView != null) {
            listFloatView.refreshView();
        }

    }

    /**
     * Leaves timer mode 1 and switches the timer view back; other modes are left untouched.
     */
    private void cancelTimer() {
        if (timerMode == 1) {
            timerView.setTimingDelayed(true);
            timerMode = 0;
        }
    }

    /**
     * Fades rewind and forward together over 300 ms between alpha 0.3 and 1.0. It is a visual
     * change only, and the buttons still take clicks. The current alpha of rewind decides whether
     * to skip: enabling when it is already 1.0 does nothing. Otherwise the fade always starts from
     * the opposite fixed alpha.
     */
    private void setSkipButtonsEnabled(boolean enabled) {
        float currentAlpha = enabled ? 0.3f : 1.0f;
        float targetAlpha = enabled ? 1.0f : 0.3f;
        if (targetAlpha == rewindView.getAlpha()) {
            return;
        }
        ObjectAnimator alphaRewind = ObjectAnimator.ofFloat(rewindView, View.ALPHA, currentAlpha, targetAlpha);
        ObjectAnimator alphaForward = ObjectAnimator.ofFloat(forwardView, View.ALPHA, currentAlpha, targetAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaRewind, alphaForward);
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        animatorSet.start();
    }

    /**
     * A ViewStub can be inflated only once, so this must run at most once. Callers check that
     * listFloatView is still null. The inflated view gets the view model and controller, and its
     * back and delete-all buttons are wired here.
     */
    private void initListView() {
        listFloatView = (ScreenListFloatView) listLayoutStub.inflate();
        if (listFloatView != null) {
            listFloatView.bind(viewModel, screenController);
            ImageView backButton = listFloatView.findViewById(R.id.screen_tts_list_back);
            ImageView deleteButton = listFloatView.findViewById(R.id.delete_all);
            backButton.setOnClickListener(v -> onListBackClick(v));
            deleteButton.setOnClickListener(v -> onDeleteAllClick(v));
        }
    }

    /**
     * The back button slides the list out without a listener; the controller is told about the
     * return when the slide ends.
     */
    private void onListBackClick(View v) {
        slideOutView(listFloatView, null);
    }

    /**
     * Opens the delete confirmation only when there is something to delete, telling it whether the
     * list holds a novel. An empty list shows a toast instead. Without a view model or list holder
     * it does nothing.
     */
    private void onDeleteAllClick(View v) {
        if (viewModel == null || viewModel.getTtsBeans() == null) {
            return;
        }
        if (viewModel.getTtsBeans().getValue() != null && viewModel.getTtsBeans().getValue().size() > 0) {
            idleTimer.cancel();
            boolean isNovelList = ScreenNovelUtil.INSTANCE.hasNovel(viewModel.getTtsBeans().getValue());
            idleTimer.cancel();
            ScreenFloatDialogActivity.Companion.startDeleteDialog(context, isNovelList);
        } else {
            ToastUtils.showToast(context, context.getString(R.string.screen_tts_list_null_toast), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Inflates the settings stub once and wires it up. The arrow drawable depends on the ROM
     * level: 13 or newer, 12, or older. The back button slides settings out. The list-count row
     * opens the batch dialog. The auto-jump switch writes the synced preference and reports type
     * 20 or 21. The listener left registered at the end refreshes both the summary and the switch
     * whenever any key in "screen_tts_file" changes.
     */
    private void initSettingsView() {
        settingsView = settingsLayoutStub.inflate();
        switchBgColor = context.getColorStateList(R.color.switch_bg_begin_color_screen_tts);
        ringColor = context.getColorStateList(R.color.screen_jump_ring_color_begin);
        thumbColor = context.getColorStateList(R.color.screen_jump_thumb_color_begin);
        if (settingsView != null) {
            settingsSummaryView = (TextView) settingsView.findViewById(R.id.summary_text);
            // The summary shows the synced limit followed by the batch suffix string.
            settingsSummaryView.setText(ScreenTtsSpUtil.getSyncedTtsLimit() + AgentApplication.getContext().getString(R.string.screen_tts_batch_patch_text));
            ImageView arrowRight = (ImageView) settingsView.findViewById(R.id.arrow);
            if (RomVersionUtil.isRomAtLeast13()) {
                arrowRight.setBackgroundResource(R.drawable.screen_tts_settings_right_arrow);
            } else if (RomVersionUtil.isRomAtLeast12()) {
                arrowRight.setBackgroundResource(R.drawable.settings_right_arrow);
            } else {
                arrowRight.setBackgroundResource(R.drawable.ic_preference_arrow_right);
            }
            settingsView.findViewById(R.id.screen_tts_setting_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideOutView(settingsView, null);
                }
            });

            settingsView.findViewById(R.id.screen_tts_setting_list_num_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idleTimer.cancel();
                    ScreenFloatDialogActivity.Companion.startBatchCatchDialog(context, false, "-1");
                }
            });


            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    switch (s) {
                        case "key_screen_tts_limit":
                            if (settingsSummaryView != null) {
                                settingsSummaryView.setText(ScreenTtsSpUtil.getTtsLimit() + AgentApplication.getContext().getString(R.string.screen_tts_batch_patch_text));
                            }
                            break;
                        case "key_screen_tts_auto_jump":
                            if (autoJumpSwitch != null) {
                                autoJumpSwitch.setChecked(ScreenTtsSpUtil.isAutoJump());
                            }
                            break;
                    }
                }
            };
            AgentPreferences.registerPrefsListener("screen_tts_file", preferenceListener);

            // The switch starts from the synced auto-jump value; its change listener writes that
            // same value back.
            autoJumpSwitch = this.settingsView.findViewById(R.id.auto_jump_readed_switch);
            setSwitchColors(autoJumpSwitch);
            autoJumpSwitch.setChecked(ScreenTtsSpUtil.isAutoJumpSynced());
            autoJumpSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                    ScreenTtsSpUtil.setAutoJumpSynced(isChecked);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("type",isChecked?"20":"21");
                    reportEvent(map);
                }
            });


            AgentPreferences.unregisterPrefsListener("screen_tts_file", preferenceListener);
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    settingsSummaryView.setText(ScreenTtsSpUtil.getTtsLimit() + AgentApplication.getContext().getString(R.string.screen_tts_batch_patch_text));
                    autoJumpSwitch.setChecked(ScreenTtsSpUtil.isAutoJumpSynced());
                }
            };
            AgentPreferences.registerPrefsListener("screen_tts_file", preferenceListener);
        }
    }

    /**
     * Only the background, ring and thumb colors are set; the other three slots are passed as
     * null.
     */
    private void setSwitchColors(BbkMoveBoolButton switchButton) {
        switchButton.setColorStateLists(switchBgColor, null, ringColor,null, thumbColor,null);
    }

    /**
     * Posted to the view's queue, so it runs on the UI thread in call order. true hides the play
     * button (keeping its space) behind a spinning card. The drawable is made once, and repeat
     * mode is turned on through reflection with any failure ignored. Below ROM 13, each true call
     * also registers one more callback that restarts the drawable when it ends. false stops the
     * drawable, clears those callbacks and shows the play button again.
     */
    void setLoading(boolean status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    progressBgCardView.setVisibility(View.VISIBLE);
                    if (loadingDrawable == null) {
                        loadingDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.screen_vigour_progress_light);
                        progressLoadingIcon.setImageDrawable(loadingDrawable);
                        try {
                            Method setRepeatMethod = loadingDrawable.getClass().getDeclaredMethod("setRepeat", boolean.class);
                            setRepeatMethod.invoke(loadingDrawable, true);
                        } catch (Exception e) {

                        }
                    }
                    loadingDrawable.start();
                    if (!RomVersionUtil.isRomAtLeast13()) {
                        loadingDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                super.onAnimationEnd(drawable);
                                loadingDrawable.start();
                            }
                        });
                    }
                    playButton.setVisibility(View.INVISIBLE);
                } else {
                    progressBgCardView.setVisibility(View.GONE);
                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                        if (!RomVersionUtil.isRomAtLeast13()) {
                            loadingDrawable.clearAnimationCallbacks();
                        }
                    }
                    playButton.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * Same spinner pattern on the read-this icon. Leaving the loading state also sets this panel
     * as readThisView's click listener again.
     */
    void setReadThisLoading(boolean status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    readThisLoadingIcon.setVisibility(View.VISIBLE);
                    if (readThisLoadingDrawable == null) {
                        readThisLoadingDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.screen_vigour_progress_white);
                        readThisLoadingIcon.setImageDrawable(readThisLoadingDrawable);
                        try {
                            Method setRepeatMethod = readThisLoadingDrawable.getClass().getDeclaredMethod("setRepeat", boolean.class);
                            setRepeatMethod.invoke(readThisLoadingDrawable, true);
                        } catch (Exception e) {

                        }
                    }
                    readThisLoadingDrawable.start();
                    if (!RomVersionUtil.isRomAtLeast13()) {
                        readThisLoadingDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                super.onAnimationEnd(drawable);
                                readThisLoadingDrawable.start();
                            }
                        });
                    }
                    readThisIcon.setVisibility(View.INVISIBLE);
                } else {
                    readThisLoadingIcon.setVisibility(View.GONE);
                    if (readThisLoadingDrawable != null) {
                        readThisLoadingDrawable.stop();
                        if (!RomVersionUtil.isRomAtLeast13()) {
                            readThisLoadingDrawable.clearAnimationCallbacks();
                        }
                    }
                    readThisIcon.setVisibility(View.VISIBLE);
                    readThisView.setOnClickListener(ScreenFloatPanel.this);
                }
            }

        });

    }

    /**
     * Same spinner pattern on the add-single icon. The tab's click listener is removed while
     * loading, so taps do nothing, and it is restored when loading ends.
     */
    void setAddSingleLoading(boolean status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    addSingleLoadingIcon.setVisibility(View.VISIBLE);
                    if (addSingleLoadingDrawable == null) {
                        addSingleLoadingDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.screen_vigour_progress_white);
                        addSingleLoadingIcon.setImageDrawable(addSingleLoadingDrawable);
                        try {
                            Method setRepeatMethod = addSingleLoadingDrawable.getClass().getDeclaredMethod("setRepeat", boolean.class);
                            setRepeatMethod.invoke(addSingleLoadingDrawable, true);
                        } catch (Exception e) {

                        }
                    }
                    addSingleLoadingDrawable.start();
                    if (!RomVersionUtil.isRomAtLeast13()) {
                        addSingleLoadingDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                super.onAnimationEnd(drawable);
                                addSingleLoadingDrawable.start();
                            }
                        });
                    }
                    addSingleIcon.setVisibility(View.INVISIBLE);
                    tabBgView.setOnClickListener(null);
                } else {
                    addSingleLoadingIcon.setVisibility(View.GONE);

                    if (addSingleLoadingDrawable != null) {
                        addSingleLoadingDrawable.stop();

                        if (!RomVersionUtil.isRomAtLeast13()) {
                            addSingleLoadingDrawable.clearAnimationCallbacks();
                        }
                    }

                    addSingleIcon.setVisibility(View.VISIBLE);
                    tabBgView.setOnClickListener(ScreenFloatPanel.this);
                }
            }

        });
    }

    /**
     * Jumps straight to the list screen with no animation. The control and absolute layouts are
     * made transparent and settings are parked off-screen. If the stub is gone and nothing was
     * inflated, listFloatView is still null at the next line.
     */
    private void showListView() {
        if (listFloatView == null && listLayoutStub != null) {
            initListView();
        }
        listFloatView.setVisibility(View.VISIBLE);
        listFloatView.setAlpha(1.0f);
        listFloatView.setTranslationX(0);
        if (absoluteLayout != null) {
            absoluteLayout.setAlpha(0.0f);
        }
        if (controlLayout != null) {
            controlLayout.setAlpha(0.0f);
        }
        if (settingsView != null) {
            settingsView.setAlpha(0.0f);
            settingsView.setVisibility(View.GONE);
            settingsView.setTranslationX(panelWidth);
            settingsView.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps straight to settings with no animation and parks the list off-screen at panelWidth. As
     * with the list, settingsView has to be inflatable or already present.
     */
    private void showSettingsView() {
        if (settingsView == null && settingsLayoutStub != null) {
            initSettingsView();
        }
        settingsView.setVisibility(View.VISIBLE);
        settingsView.setAlpha(1.0f);
        settingsView.setTranslationX(0);
        if (absoluteLayout != null) {
            absoluteLayout.setAlpha(0.0f);
        }
        if (controlLayout != null) {
            controlLayout.setAlpha(0.0f);
        }
        if (listFloatView != null) {
            listFloatView.setAlpha(0.0f);
            listFloatView.setVisibility(View.GONE);
            listFloatView.setTranslationX(panelWidth);
            listFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to the main control screen. Both sub-screens are hidden and moved to panelWidth, and
     * every translation that a slide could have left on the main layouts is set back to 0.
     */
    private void showPlayerView() {
        if (settingsView != null) {
            settingsView.setAlpha(0.0f);
            settingsView.setVisibility(View.GONE);
            settingsView.setTranslationX(panelWidth);
            settingsView.setVisibility(View.GONE);
        }
        if (listFloatView != null) {
            listFloatView.setAlpha(0.0f);
            listFloatView.setVisibility(View.GONE);
            listFloatView.setTranslationX(panelWidth);
            listFloatView.setVisibility(View.GONE);
        }
        if (absoluteLayout != null) {
            absoluteLayout.setAlpha(1.0f);
            absoluteLayout.setTranslationX(0);
        }
        if (controlLayout != null) {
            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.setAlpha(1.0f);
            controlLayout.setTranslationX(0);
            listLayout.setTranslationX(0);
            listTextView.setTranslationX(0);
        }
    }

    /**
     * Opens the voice dialog only when it is not already showing, stopping the idle timer first.
     */
    public void showPlayerDialogIfNeeded() {
        if (!TimbreChooseDialog.Companion.isShowing()) {
            idleTimer.cancel();
            TimbreChooseDialog.Companion.create(context).setViewModel(viewModel).show();
        }
    }

    /**
     * 1 shows the list, 2 the settings, 3 the voice dialog; any other value returns to the main
     * controls.
     */
    public void switchView(int status) {
        switch (status) {
            case 1:
                showListView();
                break;
            case 2:
                showSettingsView();
                break;
            case 3:
                showPlayerDialogIfNeeded();
                break;
            default:
                showPlayerView();
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the drag helper first; the switch below only decides when a drag
        // starts and stops.
        if (dragHelper != null) {
            ((WaterSlideWindowApi) dragHelper).handleTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                idleTimer.cancel();
                //关掉提示
                dismissTips();
                // This local touchX shadows the field. Both values are the distance of the touch
                // from the window origin, passed as the drag start point.
                float touchX = Math.abs(event.getRawX() - windowParams.x);
                float touchY = Math.abs(event.getRawY() - windowParams.y);
                //每次点击边界关掉视图
                if (event.getY() < 0 || event.getY() > windowParams.height || event.getX() < 0 || event.getX() > windowParams.width) {
                    // A down event outside the panel's own bounds hides the add-list guide when it
                    // is visible and consumes the event. Otherwise it hides the panel and falls
                    // through to the hot-area check.
                    if (addListGuideView != null && addListGuideView.getVisibility() == View.VISIBLE) {
                        hideAddListGuide();
                        return true;
                    } else if (screenController != null) {
                        screenController.hidePanel(false, true);
                    }
                }
                // Only touches in the top dragHotArea pixels count. A touch exactly at y = 0 does
                // not.
                if (event.getY() > 0 && event.getY() <= dragHotArea) {
                    touchInHotArea = true;
                } else {
                    touchInHotArea = false;
                }
                if (dragHelper != null && touchInHotArea) {
                    dragHelper.setStartPosition(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchInHotArea) {
                    break;
                }
                if (dragHelper != null) {
                    // Called on every move while the touch started in the hot area.
                    dragHelper.start();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragHelper != null && touchInHotArea) {
                    dragHelper.stop();
                }
                // Lifting the finger restarts the idle countdown even when no drag happened.
                idleTimer.start();
                break;
            // Delivered because the window carries FLAG_WATCH_OUTSIDE_TOUCH. While the guide is up
            // it only closes the guide; otherwise it hides the panel and stops the timer.
            case MotionEvent.ACTION_OUTSIDE:
                if (addListGuideView != null && addListGuideView.getVisibility() == View.VISIBLE) {
                    hideAddListGuide();
                    return false;
                }
                if (screenController != null) {
                    screenController.hidePanel(false, false);
                }
                idleTimer.cancel();
                break;
        }
        // Every event is consumed, so touches inside the window never reach views beneath it.
        return true;
    }

    /**
     * Called by the drag helper. Integer.MAX_VALUE on an axis means "leave unchanged", and z is
     * ignored. Docking is recomputed from the new y before the window layout is updated.
     */
    @Override
    public void onUpdate(int x, int y, int z) {
        if (x != Integer.MAX_VALUE) {
            windowParams.x = x;
        }
        if (y != Integer.MAX_VALUE) {
            windowParams.y = y;
        }

        dockedBottom = windowParams.y > halfHeight;
        windowManager.updateViewLayout(this, windowParams);
    }


    /**
     * Mirrors contentBounds into the drag helper, and does nothing before the helper exists.
     */
    private void applyDragBounds() {
        if (dragHelper != null) {
            ((WaterSlideWindowApi) dragHelper).setBounds(contentBounds.left, contentBounds.top,
                    contentBounds.right, contentBounds.bottom);
        }
    }

    /**
     * Does nothing until a window manager is available. A change in density, orientation or fold
     * state re-measures the screen, records the new values, informs the controller and re-lays
     * out. A fold change also closes every dialog, and an orientation change resizes the panel.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (windowManager == null) {
            return;
        }
        // 检测DPI变化
        boolean densityChanged = config.densityDpi != lastDensityDpi;
        // 检测横竖屏变化
        boolean orientationChanged = config.orientation != orientation;
        //检测折叠态变化
        boolean foldChanged = DeviceUtils.isFoldable() && sizeFlag != DeviceUtils.isFoldInnerScreen();

        // DPI、横竖屏或折叠态变化时更新尺寸
        if (densityChanged || orientationChanged || foldChanged) {
            screenWidth = DensityUtils.getRealScreenWidth(getContext());
            screenHeight = DensityUtils.getRealScreenHeight(getContext());

            lastDensityDpi = config.densityDpi;
            this.orientation = config.orientation;
            sizeFlag = DeviceUtils.isFoldInnerScreen();
            // Called without a null check, so reaching this point needs a controller.
            screenController.onConfigurationChanged(config, densityChanged);
            refreshLayout();
            if (foldChanged) {
                dismissAllDialogs();
            }
            if (orientationChanged) {
                updateHeight();
            }
        }
        // While the guide is visible under a restricted layout, it is hidden only when the
        // foreground app's package matches this one literal name.
        if (addListGuideView != null && (addListGuideView.getVisibility() == View.VISIBLE) && isLayoutRestricted()) {
            String curPackage = getCurPackage();
            if (TextUtils.equals(curPackage, "com.tencent.mm")) {
                hideAddListGuide();
            }
        }
    }

    /**
     * Re-measures through the application context and re-lays out, without comparing against
     * previous values.
     */
    public void refreshMetrics() {
        screenWidth = DensityUtils.getRealScreenWidth(AgentApplication.getContext());
        screenHeight = DensityUtils.getRealScreenHeight(AgentApplication.getContext());
        sizeFlag = DeviceUtils.isFoldInnerScreen();
        refreshLayout();
    }

    /**
     * The panel height and bounds are refreshed before moveTo places the window again at its
     * current coordinates.
     */
    public void refreshLayout() {
        updateHeight();
        updateBounds();
        moveTo(windowParams.x, windowParams.y);
    }

    /**
     * Applies only on device categories where supportsHeightAdjust is true. The root height and
     * panelHeight are set from the orientation's stored height, and the drag helper is resized to
     * match. dragHelper is not null-checked here; showPanel creates it before its own call.
     */
    void updateHeight() {
        if (supportsHeightAdjust() && rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (isLandscape()) {
                params.height = this.landscapeHeight;
                panelHeight = this.landscapeHeight;//把值回传给panelHeight
                dragHelper.setSize(panelWidth,this.landscapeHeight);
            } else {
                params.height = this.portraitHeight;
                panelHeight = this.portraitHeight;
                dragHelper.setSize(panelWidth,this.portraitHeight);
            }
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Picks the x and y the window settles at. A panel overflowing the right bound is pulled
     * inside it, and one left of edgeInset is pushed to it. A touch on the other side of halfWidth
     * snaps it to that side, otherwise x is kept. For example, with right 1080, panelWidth 900,
     * edgeInset 24, halfWidth 90 and x 50, a touch at 300 gives 1080 - 900 - 24 = 156.
     */
    @Override
    protected int[] calculateSnapPosition(int touchX, int touchY) {
        int[] newParams = new int[2];
        if (windowParams.x + panelWidth > contentBounds.right) {
            newParams[0] = contentBounds.right - panelWidth - edgeInset;
        } else if (windowParams.x < edgeInset) {
            newParams[0] = edgeInset;
        } else if (touchX > halfWidth && windowParams.x <= halfWidth) {
            newParams[0] = contentBounds.right - panelWidth - edgeInset;
        } else if (touchX <= halfWidth && windowParams.x > halfWidth) {
            newParams[0] = edgeInset;
        } else {
            newParams[0] = windowParams.x;
        }
        this.touchX = touchX;

        // Below the middle, the window's bottom-ball position is aligned with the touch. For
        // example, touchY 2000, panelHeight 600 and ballSize 48 give 1448. The result is then
        // clamped to [top, bottom - panelHeight].
        dockedBottom = touchY > halfHeight;
        if (dockedBottom) {
            newParams[1] = touchY - panelHeight + ballSize;
        } else {
            newParams[1] = touchY;
        }
        if (newParams[1] < contentBounds.top) {
            newParams[1] = contentBounds.top;
        } else if (newParams[1] > contentBounds.bottom - panelHeight) {
            newParams[1] = contentBounds.bottom - panelHeight;
        }
        return newParams;
    }

    /**
     * Prefers the activity tracked by the event dispatcher and falls back to the top activity; it
     * returns null when neither is known.
     */
    private String getCurPackage() {
        ComponentName componentName = EventDispatcher.getInstance().getCurrentPhoneActivity();
        if (componentName == null) {
            componentName = SpecialStateBaseUtil.getTopActivityComponent();
        }
        return (componentName != null) ? componentName.getPackageName() : null;
    }





    /**
     * While screenLocked is true the count is only stored for expandAndFade to replay. Otherwise
     * the list icon fades out over 350 ms while "+num" (for example "+3") fades in and rises 12 dp
     * over 100–450 ms. 1.5 s after the end, hideListAddAnimation reverses it. count is only
     * logged.
     */
    public void showListAddAnimation(int num, int count, boolean screenLocked) {
        LogUtils2.debug(TAG, "showListAddAnim, num : " + num + " , mReplacePopNum : " + count + " , maskWindowVisible : " + screenLocked);
        if (screenLocked) {
            pendingAddNum = num;
        } else {
            listAddShowing = true;
            pendingAddNum = -1;
            listNumView.setText("+" + num);
            ObjectAnimator alphaNum = ObjectAnimator.ofFloat(listNumView, "alpha", 0.0f, 1.0f);
            alphaNum.setDuration(350L);
            alphaNum.setInterpolator(new PathInterpolator(0.46f, 0.82f, 0.25f, 1f));
            alphaNum.setStartDelay(100L);
            alphaNum.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listNumView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ObjectAnimator translateNum = ObjectAnimator.ofFloat(listNumView, "translationY", DensityUtils.dpToPx(context, 12.0f), 0);
            translateNum.setDuration(350L);
            translateNum.setStartDelay(100L);
            translateNum.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
            ObjectAnimator hideIcon = ObjectAnimator.ofFloat(listIconView, "alpha", 1.0f, 0.0f);
            hideIcon.setDuration(350L);
            hideIcon.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaNum, translateNum, hideIcon);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    postDelayed(listAddHideRunnable, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }


    /**
     * Stores the number that hideListAddAnimation reports in its toast; applyReplacePopNum does
     * the same.
     */
    public void setReplacePopNum(int count) {
        replacePopNum = count;
    }

    /**
     * Reverse of the "+n" animation. The label fades and rises 12 dp over 250 ms, then the icon
     * fades back in over 250–450 ms. At the end a positive replacePopNum is shown once in a toast
     * and reset to 0.
     */
    void hideListAddAnimation() {
        ObjectAnimator alphaNum = ObjectAnimator.ofFloat(listNumView, "alpha", 1.0f, 0.0f);
        alphaNum.setDuration(250L);
        alphaNum.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        ObjectAnimator translateNum = ObjectAnimator.ofFloat(listNumView, "translationY", 0.0f, -DensityUtils.dpToPx(context, 12.0f));
        translateNum.setDuration(250L);
        translateNum.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        ObjectAnimator showIcon = ObjectAnimator.ofFloat(listIconView, "alpha", 0.0f, 1.0f);
        showIcon.setDuration(200L);
        showIcon.setStartDelay(250L);
        showIcon.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaNum, translateNum, showIcon);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                listAddShowing = false;
                LogUtils2.debug(TAG, "hideListAddAnim, after animation end mReplacePopNum = " + replacePopNum);
                if (replacePopNum > 0) {
                    ToastUtils.showToast(context,
                            context.getString(R.string.screen_read_replace_summit, "" + replacePopNum),
                            2000);
                    replacePopNum = 0;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }



    /**
     * Position of the collapsed ball: the panel's horizontal center, and either the window top or,
     * when docked low, the top of the ball at the bottom. For example, y 1000, panelHeight 600 and
     * ballSize 48 give 1552.
     */
    @Override
    int[] getPos() {
        int x = windowParams.x + panelHalfWidth;
        int y = dockedBottom ? windowParams.y + panelHeight - ballSize : windowParams.y;
        return new int[]{x, y};
    }


    /**
     * Grows the panel out of the ball. Scale goes from 0.08 to 1 over 400 ms and alpha from 0.3 to
     * 1 over 350 ms, after a 150 ms delay. When shouldAnimateX holds, x also moves into place. The
     * idle timer starts at once.
     */
    void showFromEdge(Animator.AnimatorListener listener, boolean flag) {

        idleTimer.start();

        AnimatorSet inAnimSet = new AnimatorSet();
        if (showScaleAnimator == null) {
            showScaleAnimator = ObjectAnimator.ofFloat(0.08f, 1.0f);
            showScaleAnimator.setDuration(400L);
            showScaleAnimator.setInterpolator(new PathInterpolator(0.11f, 0.27f, 0.07f, 1.0f));
            showScaleAnimator.addUpdateListener(animation -> onShowScaleUpdate(animation));
        }
        ObjectAnimator alphaRoot = ObjectAnimator.ofFloat(rootView, "alpha", 0.3f, 1.0f);
        alphaRoot.setDuration(350L);
        alphaRoot.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        // The position animator is built only when none is cached, and it nulls itself when it
        // ends, so each show starts from the current coordinates. With flag set it starts at
        // edgeInset. Otherwise it starts at touchX - x - edgeInset, raised to at least x. For
        // example, touchX 900, x 200 and edgeInset 24 animate from 676 to 200.
        if (shouldAnimateX() && showPositionAnimator == null) {
            if ((touchX - windowParams.x - edgeInset) < windowParams.x) {
                int x = windowParams.x;
            }
            if (flag) {
                showStartX = edgeInset;
            } else {
                showStartX = touchX - windowParams.x - edgeInset;
            }
            if (!flag) {
                if (showStartX < windowParams.x) {
                    showStartX = windowParams.x;
                }
            }
            showPositionAnimator = ObjectAnimator.ofFloat(showStartX, windowParams.x);
            showPositionAnimator.setDuration(400L);
            showPositionAnimator.setInterpolator(new PathInterpolator(0.11f, 0.27f, 0.07f, 1.0f));
            showPositionAnimator.addUpdateListener(animation -> onShowPositionUpdate(animation));
            showPositionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    super.onAnimationEnd(animation);
                    if (showPositionAnimator != null) {
                        showPositionAnimator.removeAllUpdateListeners();
                        showPositionAnimator = null;
                    }
                }
            });
        }
        // The pivot sits on the ball: near the left edge when flag is set, otherwise panelWidth -
        // ballHalfSize from the left. Vertically it is the bottom or top ball center, depending on
        // dockedBottom.
        rootView.setPivotX(flag ? (ballHalfSize - windowParams.x > 0 ? ballHalfSize - windowParams.x : ballHalfSize - edgeInset) : (panelWidth - ballHalfSize));
        rootView.setPivotY(dockedBottom ? panelHeight - ballHalfSize : ballHalfSize);
        if (showPositionAnimator != null) {
            inAnimSet.playTogether(showScaleAnimator, alphaRoot, showPositionAnimator);
        } else {
            inAnimSet.playTogether(showScaleAnimator, alphaRoot);
        }
        inAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Properties are set to the first-frame values at start, so the panel never shows
                // at full size during the start delay.
                rootView.setAlpha(0);
                rootView.setScaleY(0.08f);
                rootView.setScaleX(0.08f);
                setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (!isAttachedToWindow()) {
                    return;
                }
                setVisibility(View.VISIBLE);
                rootView.setScaleX(1.0f);
                rootView.setScaleY(1.0f);
                rootView.setAlpha(1.0f);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // Same tip scheduling as the first show; the drag handle is also announced to
                // accessibility again.
                if (addListView.getVisibility() != View.VISIBLE && (addListGuideView == null || addListGuideView.getVisibility() != View.VISIBLE)) {
                    postDelayed(showTipsRunnable, 300);
                }
                dragView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        });
        inAnimSet.setStartDelay(150);
        inAnimSet.start();
    }

    private void onShowScaleUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        rootView.setScaleX(value);
        rootView.setScaleY(value);
    }

    /**
     * Each frame writes x, truncated to an int, and pushes it to the window manager.
     */
    private void onShowPositionUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        windowParams.x = (int) value;
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * When the panel is visible and attached, any pending guide and tip are cancelled, and the
     * guide is scheduled 500 ms later if it has never been shown. A hidden button still schedules
     * it, but checkShowAddListGuide then finds it not visible and does nothing.
     */
    void setListAddVisible(boolean visible) {
        addListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            addListView.removeCallbacks(showAddListGuideRunnable);
            removeCallbacks(showTipsRunnable);
            if (ScreenTtsSpUtil.isListAddFirstShow()) {
                addListView.postDelayed(showAddListGuideRunnable, 500);
            }
        }
    }
    public boolean isListAddVisible() {
        return addListView != null && addListView.getVisibility() == View.VISIBLE;
    }



    /**
     * Shrinks the panel into the ball. It dismisses the tip and the guide and stops the idle
     * timer. Scale goes from 1 to 0.01 and alpha from 1 to 0.1 over 300 ms, and when
     * shouldAnimateX holds, x slides to the chosen edge. For example, on the right side with
     * screenWidth 1080, panelWidth 900 and edgeInset 24, the target is 156.
     */
    void hideToEdge(Animator.AnimatorListener listener, boolean leftSide) {
        dismissTips();
        hideAddListGuide();
        idleTimer.cancel();
        AnimatorSet outAnimSet = new AnimatorSet();
        if (hideScaleAnimator == null) {
            hideScaleAnimator = ObjectAnimator.ofFloat(1.0f, 0.01f);
            hideScaleAnimator.setDuration(300L);
            hideScaleAnimator.setInterpolator(new PathInterpolator(0.22f, 0.0f, 0.12f, 1.0f));
            hideScaleAnimator.addUpdateListener(animation -> onHideScaleUpdate(animation));
        }
        if (hideAlphaAnimator == null) {
            hideAlphaAnimator = ObjectAnimator.ofFloat(1.0f, 0.1f);
            hideAlphaAnimator.setDuration(300L);
            hideAlphaAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            hideAlphaAnimator.addUpdateListener(animation -> onHideAlphaUpdate(animation));
        }
        hideTargetX = leftSide ? edgeInset : screenWidth - panelWidth - edgeInset;
        hideOriginX = windowParams.x;
        useXAnimation = shouldAnimateX();
        if (useXAnimation && hidePositionAnimator == null) {
            hidePositionAnimator = ObjectAnimator.ofFloat(hideOriginX, hideTargetX);
            hidePositionAnimator.setDuration(300L);
            hidePositionAnimator.setInterpolator(new PathInterpolator(0.22f,0.0f,0.12f,1.0f));
            hidePositionAnimator.addUpdateListener(animation -> onHidePositionUpdate(animation));
            hidePositionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    super.onAnimationEnd(animation);
                    if (hidePositionAnimator != null) {
                        hidePositionAnimator.removeAllUpdateListeners();
                        hidePositionAnimator = null;
                    }
                }
            });
        }
        rootView.setPivotX(leftSide ? (ballHalfSize - windowParams.x > 0 ? ballHalfSize - windowParams.x : ballHalfSize - edgeInset) : (panelWidth - ballHalfSize));
        rootView.setPivotY(dockedBottom ? panelHeight - ballHalfSize : ballHalfSize);
        if (useXAnimation) {
            outAnimSet.playTogether(hideScaleAnimator, hideAlphaAnimator, hidePositionAnimator);
        } else {
            outAnimSet.playTogether(hideScaleAnimator, hideAlphaAnimator);
        }
        outAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (!isAttachedToWindow()) {
                    return;
                }
                // After hiding, the window is set GONE with its scale and alpha reset. If x was
                // animated, the original x is written back so the next show starts where the panel
                // was.
                setVisibility(View.GONE);
                rootView.setScaleX(1.0f);
                rootView.setScaleY(1.0f);
                rootView.setAlpha(1.0f);
                if (useXAnimation) {
                    windowParams.x = hideOriginX;
                    if (ScreenFloatPanel.this != null) {
                        windowManager.updateViewLayout(ScreenFloatPanel.this, windowParams);
                    }
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        outAnimSet.start();
    }

    private void onHideScaleUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        rootView.setScaleX(value);
        rootView.setScaleY(value);
    }

    /**
     * Alpha counterpart of the hide scale, applied to the root view on each frame.
     */
    private void onHideAlphaUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        rootView.setAlpha(value);
    }

    private void onHidePositionUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        windowParams.x = (int) value;
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Shrinks around the panel's center to 0.6 while fading to 0 over 300 ms, and raises
     * batchAnimating until it ends. The end sets the panel GONE and resets scale and alpha, but
     * only if it is still attached.
     */
    void shrinkAndFade(Animator.AnimatorListener listener) {
        batchAnimating = true;
        if (exitScaleAnimator == null) {
            exitScaleAnimator = ObjectAnimator.ofFloat(1.0f, 0.6f);
            exitScaleAnimator.setDuration(300);
            exitScaleAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
            exitScaleAnimator.addUpdateListener(animation -> onShrinkScaleUpdate(animation));
        }
        rootView.setPivotX((int) (panelWidth * 0.5));
        rootView.setPivotY((int) (panelHeight * 0.5));
        if (exitAlphaAnimator == null) {
            exitAlphaAnimator = ObjectAnimator.ofFloat(1.0f, 0.0f);
            exitAlphaAnimator.setDuration(300);
            exitAlphaAnimator.setInterpolator(new PathInterpolator(0.46f, 0.7f, 0.25f, 1f));
            exitAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exitScaleAnimator, exitAlphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                setVisibility(View.GONE);
                rootView.setScaleX(1.0f);
                rootView.setScaleY(1.0f);
                rootView.setAlpha(1.0f);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                batchAnimating = false;
            }
        });
        animatorSet.start();
    }

    private void onShrinkScaleUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        rootView.setScaleX(value);
        rootView.setScaleY(value);
    }

    /**
     * Recomputes contentBounds and the docking midlines. Portrait: top = topInset, bottom =
     * screenHeight - navigation bar - topInset, right = screenWidth; for example 1080x2400 with 80
     * and 48 insets gives top 80, bottom 2272. Landscape: top 0, bottom = screenHeight - topInset,
     * right = screenWidth - navigation bar - ballSize + edgeInset. On large screens the left,
     * right and bottom are then replaced, inset by edgeInset.
     */
    void updateBounds() {
        int left, top;
        float right, bottom;
        boolean landscape = isLandscape();
        top = landscape ? 0 : topInset;
        bottom = landscape ? (screenHeight - topInset)
                : screenHeight - bottomInset - topInset;
        right = landscape ? (screenWidth - bottomInset - ballSize + edgeInset)
                : screenWidth;
        left = 0;

        if (isLargeScreen) {
            right = screenWidth - edgeInset;
            left = edgeInset;
            bottom = screenHeight - bottomInset - topInset;
        }

        contentBounds.left = left;
        contentBounds.top = top;
        contentBounds.right = (int) right;
        contentBounds.bottom = (int) bottom;

        halfHeight = (int) (screenHeight * 0.5);
        // For example, a 1080 px screen and a 900 px panel give halfWidth 90.
        halfWidth = (int) ((screenWidth - panelWidth) * 0.5);

        applyDragBounds();
    }


    boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Height adjustment depends only on DeviceUtils.isSupportedCategory.
     */
    boolean supportsHeightAdjust() {
        return DeviceUtils.isSupportedCategory();
    }


    /**
     * Counterpart of shrinkAndFade. Scale goes from 0.6 to 1 and alpha from 0 to 1 over 500 ms
     * around the center. When it ends, the "+n" animation is replayed if a count above zero was
     * held back while the screen was locked.
     */
    void expandAndFade() {
        batchAnimating = true;
        if (enterScaleAnimator == null) {
            enterScaleAnimator = ObjectAnimator.ofFloat(0.6f, 1.0f);
            enterScaleAnimator.setDuration(500);
            enterScaleAnimator.setInterpolator(new PathInterpolator(0.46f, 0.7f, 0.25f, 1.0f));
            enterScaleAnimator.addUpdateListener(animation -> onExpandScaleUpdate(animation));
        }
        rootView.setPivotX((int) (panelWidth * 0.5));
        rootView.setPivotY((int) (panelHeight * 0.5));
        if (enterAlphaAnimator == null) {
            enterAlphaAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
            enterAlphaAnimator.setDuration(500);
            enterAlphaAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            enterAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterScaleAnimator, enterAlphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttachedToWindow()) {
                    return;
                }
                rootView.setScaleX(1.0f);
                rootView.setScaleY(1.0f);
                rootView.setAlpha(1.0f);
                batchAnimating = false;
                if (pendingAddNum > 0) {
                    LogUtils2.debug(TAG, "showExitBatchAni, after animation end mReplacePopNum = " + replacePopNum);
                    setReplacePopNum(replacePopNum);
                    showListAddAnimation(pendingAddNum, replacePopNum, false);
                }
            }
        });
        animatorSet.start();
    }

    private void onExpandScaleUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        rootView.setScaleX(value);
        rootView.setScaleY(value);
    }

    /**
     * Shows the tip only while tips are allowed, an anchor is given and read-this is enabled. The
     * popup is built once, is not focusable and closes through its own button. Each attempt
     * reports the guide. Positioning is posted to the anchor so its measured height is ready, and
     * any exception is logged instead of thrown.
     */
    private void showTips(View view) {
        if (!tipsShowing || view == null || !readThisEnabled) {
            LogUtils2.debug(TAG, "view is empty or " + tipsShowing + " , " + readThisEnabled);
            return;
        }
        try {
            if (tipsPopup == null) {
                View root = inflate(getContext(), R.layout.screen_popup_tips, null);
                tipsPopup = new PopupWindow(root, -2, -2);
                tipsPopup.setFocusable(false);
                tipsPopup.setAnimationStyle(R.style.ScreenTtsPopAnim);
                View closeButton = root.findViewById(R.id.screen_tip_close);
                closeButton.setOnClickListener(v -> onTipCloseClick(v));
            }
            reportGuide("1");
            TextView textView = tipsPopup.getContentView().findViewById(R.id.screen_tip_text);
            VarFontUtils.setFontWeightDefault(textView, 65);
            view.post(() -> showTipsAtLocation(view));
        } catch (Exception e) {
            LogUtils2.error(TAG, "show popup error:", e);
        }
    }

    /**
     * Closing the tip turns the preference off, so the tip is not offered again.
     */
    private void onTipCloseClick(View v) {
        tipsShowing = false;
        ScreenTtsSpUtil.setBatchTips(false);
        dismissTips();
    }

    /**
     * Anchored at the bottom-end of this panel's window. For example, at density 3 with a 150 px
     * anchor, the offsets are 48 px across and 150 - 54 = 96 px up.
     */
    private void showTipsAtLocation(View anchor) {
        int offsetX = DensityUtils.dpToPx(getContext(), 16.0f);
        int offsetY = anchor.getMeasuredHeight() - DensityUtils.dpToPx(getContext(), 18.0f);
        tipsPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.END, offsetX, offsetY);
    }


    /**
     * Clears tipsShowing only if the popup was actually open, but always writes the tip preference
     * as off. Every path that calls this, including any click, touch down or sub-screen slide,
     * therefore switches off future tips.
     */
    private void dismissTips() {
        try {
            if (tipsPopup != null && tipsPopup.isShowing()) {
                tipsPopup.dismiss();
                tipsShowing = false;
            }
            ScreenTtsSpUtil.setBatchTips(false);
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }
    }


    /**
     * The show and hide animations also move x on large screens, when the device is not on its
     * fold inner screen, or in landscape.
     */
    boolean shouldAnimateX() {
        return isLargeScreen || !sizeFlag || isLandscape();
    }

    boolean isBatchAnimating() {
        return batchAnimating;
    }

    /**
     * Resets the controller's layout mode to 0 and clears the "+n" flag whenever the window leaves
     * the screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listAddShowing = false;
        if (screenController != null) {
            screenController.setLayoutMode(0);
        }
    }

    public void applyReplacePopNum(int count) {
        replacePopNum = count;
    }

    /**
     * Posts the flag change to the main thread. true narrows the window to FLAG_LAYOUT_NO_LIMITS,
     * which takes focus and outside touches. false restores the four-flag set that passes outside
     * touches through and watches them.
     */
    public void postChangeWindowType(boolean change) {
        TaskExecutor.getInstance().scheduleOnMain(() -> applyWindowType(change));
    }

    private void applyWindowType(boolean change) {
        LogUtils2.debug(TAG, "changePanelWindowType : " + change);
        if (change) {
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * true in landscape where DeviceUtils.isProductMatch(0) holds, and whenever the device is not
     * on its fold inner screen.
     */
    private boolean isLayoutRestricted() {
        if ((DeviceUtils.isProductMatch(0) && SpecialStateBaseUtil.isLandscape())
                || !DeviceUtils.isFoldInnerScreen()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty string when no title is set.
     */
    public String getTitle() {
        if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
            return titleView.getText().toString();
        }
        return null;
    }

    /**
     * Closes every dialog through its shared companion, plus any dialog the list screen owns;
     * onConfigurationChanged uses this when the fold state changes.
     */
    public void dismissAllDialogs() {
        TimbreChooseDialog.Companion.dismiss();
        TimerChooseDialog.Companion.dismiss();
        ScreenCatalogueDialog.Companion.release();
        SpeedChooseDialog.Companion.dismiss();
        ScreenNovelGuideDialog.Companion.dismissInstance();
        if (listFloatView != null) {
            listFloatView.dismissDialog();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key code is checked without the action, so a single back press runs this for both
        // the down and the up event. The event is still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            postChangeWindowType(false);
            if (screenController != null) {
                screenController.hidePanel(false, false);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends the guide type under "guide_model" with the fixed event id, and only when a controller
     * is set.
     */
    private void reportGuide(String type) {
        if (screenController != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("guide_model", type);
            screenController.reportTaskEvent("032|129|1|7", params, 3);
        }
    }
    /**
     * Lets outside callers stop the idle countdown; it stays stopped until the next click, touch
     * release or show.
     */
    public void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }
}
