/*
 * Runs an overlay window on the car display context that shows recognized speech text and result
 * cards, and removes itself on timeouts, outside touches or the back key. showFloatView inflates
 * the views, adds the window through WindowManager and registers with MinFloatDisappearEngine;
 * hideFloatView detaches it and resets the agent session, and remove does that cleanup plus audio
 * focus and event notices. updateCardData either puts a CardView into cardContent with a fade-in,
 * or shows ASR text, or schedules removal. Three removal paths share state: a java.util.Timer
 * running RemoveTimerTask, Rx disposables filled by onDisappearScheduled and disappear, and the
 * touch and key handlers. The isShowing, isDisappearing and isHidingStatus flags, together with
 * whether the view is attached, decide whether a show request adds the window, retries later or is
 * ignored.
 */
package com.vivo.agent.floatwindow.view.floatwindows;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.floatwindow.custom.AnimTextView;
import com.vivo.agent.floatwindow.disappear.DisappearListener;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.view.callback.FloatWindowView;
import com.vivo.agent.floatwindow.view.recognizevoiceview.CarlifeRecordView;
import com.vivo.agent.floatwindow.viewmodel.CarNetworkWindowViewModel;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.location.LocationUtil;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.msgreply.MessageReplyManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.CardView;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is the view, the FloatViewCallback, the DisappearListener and the FloatWindowView,
 * so engine and controller callbacks all act on this same window and its fields.
 */
public class CarLifeWindowView extends RelativeLayout
        implements FloatViewCallback, DisappearListener, FloatWindowView {
    private final String logTag = "CarNetworkWindowView";
    private CarNetworkWindowViewModel windowController;
    private Context displayContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True while the slide-down animation runs; showFloatView retries every 150 ms instead of
     * adding the window while it is set.
     */
    private boolean isDisappearing = false;
    /**
     * Milliseconds within which a back key after the previous one is ignored by the input hook.
     */
    private final int backPressInterval = 400;
    private long backPressTime;
    private long lastBackPressTime;
    private int orientation = -1;
    /**
     * Delay in ms stored by onDisappearScheduled for disappear to use; -1 means disappear
     * schedules nothing.
     */
    private int waitDisappearTime = -1;
    /**
     * Set when the window is added and cleared in hideFloatView; queryFloatView reports it as
     * "isShow".
     */
    private boolean isShowing = false;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Dock width in dp used when the system property is missing or parses to zero.
     */
    private final int defaultNavHeight = 80;
    /**
     * Last dock width parsed from the property, in dp; it persists, so a later missing or bad
     * property reuses it.
     */
    private int navigationHeight = 0;
    private View inflateView;
    private View visibleArea;
    private CarlifeRecordView recordView;
    private AnimTextView inputTextView;
    private FrameLayout cardContent;
    private View commonContent;
    /**
     * Last card given to updateCardData; onTimerStarted checks its type to skip the removal timer
     * for choice cards.
     */
    private BaseCardData currentCard;
    /**
     * Non-null only while show has registered the back-key hook; hide and hideFloatView unregister
     * it and set it back to null.
     */
    private InputEventDispatcher commandExecutor;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Taken from the "isSilence" parameter; while true the window is added as GONE and
     * updateCardData does not make it visible.
     */
    private boolean isHidingStatus = false;
    /**
     * Pending scheduled removals; the copy-on-write list lets onDisappearCancelled iterate a
     * snapshot while main-thread callbacks add entries.
     */
    private final List<Disposable> disposables = new CopyOnWriteArrayList<>();
    private AnimationSet fadeOutAnimation = null;
    /**
     * True while cardContent fades out, so repeated partial ASR text does not restart the fade.
     */
    private boolean isTextAnimating = false;
    /**
     * Main-looper handler handed to DisplayManager for assistant address loading.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String pendingText = null;
    /**
     * Reused on each ACTION_DOWN to avoid allocating a Rect per touch.
     */
    private Rect hitRect;
    /**
     * Set on ACTION_DOWN by dispatchTouchEvent and read on the gesture's ACTION_UP or
     * ACTION_CANCEL in onTouchEvent.
     */
    private boolean blankClick;
    /**
     * Set once RemoveTimerTask has granted a one-second grace period; showFloatView clears it so
     * each showing gets one grace at most.
     */
    private boolean waitingRemove = false;

    /**
     * Only context and controller are set up here; views, window manager and layout parameters
     * wait until showFloatView.
     */
    public CarLifeWindowView() {
        super(AgentApplication.getContext());
        isDisappearing = false;
        displayContext = DisplayManager.getInstance().createCarContext(AgentApplication.getContext());
        windowController = new CarNetworkWindowViewModel(this);
    }

    /**
     * Inflates the layout once into this view, and again whenever DensityUtils maps 10 dp to more
     * than 20 px, after recreating the car display context; then it applies the day or night
     * colors.
     */
    private void inflateViews(boolean isNight) {
        boolean hasDensity = false;
        if (DensityUtils.dpToPx(displayContext, 10f) > 20) {
            displayContext = DisplayManager.getInstance().createCarContext(AgentApplication.getContext());
            hasDensity = true;
            LogUtils2.debug(logTag, "recreate mDisplayCtx!!!");
        }
        if (inflateView == null || hasDensity) {
            // The layout is inflated with this view as root, so the old children are removed first
            // to avoid stacking two copies.
            removeAllViews();
            inflateView = LayoutInflater.from(displayContext).inflate(R.layout.carlife_float_mini_layout, this);
            visibleArea = inflateView.findViewById(R.id.carlife_window_visible_area);
            commonContent = inflateView.findViewById(R.id.carlife_common_content);
            recordView = inflateView.findViewById(R.id.carlife_record_view);
            recordView.setVisibility(View.VISIBLE);
            inputTextView = inflateView.findViewById(R.id.carlife_input_text_view);
            cardContent = inflateView.findViewById(R.id.carlife_card_content);
            SpecialStateBaseUtil.forbidNightMode(inflateView);
        }
        // Runs on every call, even without re-inflation, so a day/night change takes effect on the
        // next show.
        updateBackground(isNight);
    }

    /**
     * Needs inflateViews to have found commonContent and inputTextView, since both are
     * dereferenced without null checks.
     */
    private void updateBackground(boolean isNight) {
        if (isNight) {
            commonContent.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg_night, null));
            inputTextView.setTextColor(displayContext.getColor(R.color.carlife_window_view_input_text_color_night));
        } else {
            commonContent.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg, null));
            inputTextView.setTextColor(displayContext.getColor(R.color.carlife_window_view_input_text_color));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so this view keeps receiving the gesture through to ACTION_UP; only
        // a gesture that began outside visibleArea removes the window. Marking the controller not
        // shown first makes the session cleanup in remove and hideFloatView stop the agent
        // session.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blankClick) {
                    LogUtils2.debug(logTag, "click blank area, remove");
                    windowController.setShown(false);
                    remove();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The test runs only on ACTION_DOWN, so the whole gesture is judged by where it started,
        // not where it ends.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (hitRect == null) {
                hitRect = new Rect();
            }
            // getHitRect gives visibleArea's bounds in this view's coordinates, the same space as
            // ev.getX and ev.getY at this level.
            visibleArea.getHitRect(hitRect);
            // A touch outside the visible area counts as a click on the blank area
            blankClick = !hitRect.contains((int) ev.getX(), (int) ev.getY());
            LogUtils2.debug(logTag, "dispatchTouchEvent mBlankClick: " + blankClick);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void destroyFloatView() {

    }

    /**
     * Adds the window only when it is neither attached nor flagged as showing; if a disappear
     * animation is running, the same params are retried after 150 ms, and otherwise the request is
     * logged and dropped. A "carddata" entry in params is bound right after the window is added.
     */
    @Override
    public void showFloatView(final HashMap params) {
        LogUtils2.debug(logTag, "showFloatView: " + params + ", displayid: " + displayContext + ", params: " + params);
        // Recreated on every show so the new window is created against the current car display.
        displayContext = DisplayManager.getInstance().createCarContext(AgentApplication.getContext());
        if (AppSettings.getInstance().isNotifyEnabled()) {
            LogUtils2.debug(logTag, "is ring, set this phone call silence");
            TelecomManager tm = (TelecomManager) displayContext.getSystemService(Context.TELECOM_SERVICE);
            tm.silenceRinger();
        }
        // A RemoveTimerTask left from an earlier session would otherwise remove the window being
        // shown now.
        cancelTimer();
        // A refreshNightMode result of 1 selects the night colors; any other value selects the day
        // colors.
        inflateViews(DisplayManager.getInstance().refreshNightMode() == 1);
        BaseCardData card = null;
        if (params != null) {
            card = (BaseCardData) params.get("carddata");
            // "isSilence" is read only when a card is present; without one, isHidingStatus keeps
            // its previous value, which hideFloatView resets to false.
            if (card != null && params.get("isSilence") != null) {
                isHidingStatus = (boolean) params.get("isSilence");
            }
        }
        waitingRemove = false;
        if (!isFloatViewShowing(null) && !isShowing) {
            LogUtils2.debug(logTag, "showFloatView");
            // Creates windowManager and layoutParams, so it must run before addView and before
            // anything that resizes the window.
            initLayoutParams();
            if (isHidingStatus) {
                EventDispatcher.getInstance().notifyAgent(7);
                hide();
            } else {
                setVisibility(View.VISIBLE);
            }
            // Both flags are set before addView, so a re-entrant showFloatView sees the window as
            // showing and does not add it twice.
            isShowing = true;
            isDisappearing = false;
            TaskExecutor.getInstance().postNormal(CarLifeWindowView::notifyWindowShown);
            windowManager.addView(this, layoutParams);
            windowController.onWindowViewShow(0);
            MinFloatDisappearEngine.getInstance().addDisappearListener(this);
            // The card is bound only after the window is added and the disappear listener is
            // registered.
            if (card != null) {
                LogUtils2.debug(logTag, "add createCard: " + card);
                updateCardData(card);
            }
            AgentServiceManager.getInstance().onFloatWindowCreate();
            // Location start, address data loading and the voice status report run 500 ms later on
            // the normal executor, not within this call.
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PermissionRequester.hasLocationPermission()) {
                        LocationUtil.getInstance().startLocation();
                    }
                    DisplayManager.getInstance().initAssistantAddressData(handler);
                    reportVoiceStatus();
                }
            }, 500, TimeUnit.MILLISECONDS);
        } else {
            if (isDisappearing) {
                LogUtils2.debug(logTag, "delay show");
                // The retry calls showFloatView again, so it repeats every 150 ms until the
                // animation ends and the window is detached.
                TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFloatView(params);
                    }
                }, 150, TimeUnit.MILLISECONDS);
            } else {
                LogUtils2.debug(logTag, "is already attached, not show");
            }
        }
    }

    /**
     * Being static, the method reference posted to the executor captures no view instance.
     */
    private static void notifyWindowShown() {
        FloatWindowManager.getInstance().notifyFloatWindowState(1);
    }

    /**
     * Builds six string fields from DisplayManager state and schedules one online report. Note
     * that is_phone is "no" when isPhoneChipWakeup is true, the reverse of how the other yes/no
     * fields map.
     */
    private void reportVoiceStatus() {
        Map<String, String> params = new HashMap<>();
        String voiceStatus = DisplayManager.getInstance().isVoiceRecognizeByPhone() ? displayContext.getString(R.string.carlife_voice_status_by_phone) : displayContext.getString(R.string.carlife_voice_status_by_car);
        String isCar = DisplayManager.getInstance().canVoiceWakeup() ? "yes" : "no";
        String isPhone = DisplayManager.getInstance().isPhoneChipWakeup() ? "no" : "yes";
        String voiceWakeupCarSwitch = DisplayManager.getInstance().isCarVoiceWakeupSwitchOn() ? "yes" : "no";
        String voiceWakeupPhoneSwitch = DisplayManager.getInstance().isPhoneVoiceWakeupSwitchOn() ? "yes" : "no";
        String wakeupStatus = String.valueOf(DisplayManager.getInstance().getVoiceRecognizeType());
        params.put("voice_status", voiceStatus);
        params.put("is_car", isCar);
        params.put("is_phone", isPhone);
        params.put("on_off_voice_car", voiceWakeupCarSwitch);
        params.put("on_off_voice_phone", voiceWakeupPhoneSwitch);
        params.put("voice_word_status", wakeupStatus);
        LogUtils2.debug(logTag, "voiceStatus: " + voiceStatus + ", isCar: " + isCar + ", isPhone: " + isPhone + ", voiceWakeupCarSwitch: " + voiceWakeupCarSwitch
                + ", voiceWakeupPhoneSwitch: " + voiceWakeupPhoneSwitch + ", wakeupStatus: " + wakeupStatus);
        DataReportUtil.getInstance().scheduleOnlineReport("032|10007", -1, params);
    }

    @Override
    public void setVisibility(int visibilty) {
        LogUtils2.debug(logTag, "set carlife window visibilty: " + visibilty);
        super.setVisibility(visibilty);
    }

    /**
     * Does its work only while attached: it stops the card fade, clears text and card, cancels
     * scheduled removals, tells the controller, detaches the window synchronously, drops the back
     * hook, unregisters from the disappear engine and resets session, NLU slot, payload and
     * message builder. The agent session is stopped only when the controller reports not shown.
     */
    @Override
    public void hideFloatView(HashMap params) {
        LogUtils2.debug(logTag, "hideFloatView: " + params);
        if (isFloatViewShowing(null)) {
            if (cardContent != null) {
                // Reset explicitly so the next updateAsrText can start a fade again.
                isTextAnimating = false;
                cardContent.clearAnimation();
            }
            clearAnimText();
            cardContent.removeAllViews();
            currentCard = null;
            // Disposes pending removals so they cannot fire against a later showing of this same
            // instance.
            onDisappearCancelled();
            isHidingStatus = false;
            windowController.onWindowViewRemove();
            isShowing = false;
            // removeViewImmediate detaches before returning, so isAttached is false for the rest
            // of this call and for later callers.
            windowManager.removeViewImmediate(this);
            if (commandExecutor != null) {
                commandExecutor.unregisterInputHook();
                commandExecutor = null;
            }
            TaskExecutor.getInstance().postNormal(CarLifeWindowView::notifyWindowHidden);
            MinFloatDisappearEngine.getInstance().removeDisappearListener(this);
            if (!windowController.isShown()) {
                AgentServiceManager.getInstance().stopAgentSession();
            }
            AgentServiceManager.getInstance().resetSession();
            EventDispatcher.getInstance().clearNluSlot();
            EventDispatcher.getInstance().clearLastPayload();
            CommandFactory.clearMessageBuilder();
        } else {
            LogUtils2.debug(logTag, "is already removed");
        }
    }

    private static void notifyWindowHidden() {
        FloatWindowManager.getInstance().notifyFloatWindowState(0);
    }

    /**
     * Resets waitDisappearTime to -1 so disappear schedules nothing, then disposes every pending
     * removal not yet disposed and empties the list.
     */
    @Override
    public void onDisappearCancelled() {
        LogUtils2.debug(logTag, "clearTimer");
        waitDisappearTime = -1;
        for (Disposable dis : disposables) {
            if (!dis.isDisposed()) {
                dis.dispose();
            }
        }
        disposables.clear();
    }

    @Override
    public boolean isFloatViewShowing(HashMap params) {
        LogUtils2.debug(logTag, "mInflateView: " + inflateView + ", attach: " + isAttachedToWindow());
        return inflateView != null && isAttachedToWindow();
    }

    @Override
    public boolean isAttached() {
        LogUtils2.debug(logTag, "mInflateView: " + inflateView + ", attached: " + isAttachedToWindow());
        return inflateView != null && isAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.info(logTag, "onConfigurationChanged old orientation:" + orientation
                + ", new orientation: " + newConfig.orientation);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            if (ActivityFlagUtil.isDockOnLeft()) {
                layoutParams.width = displayMetrics.widthPixels;
            } else {
                layoutParams.width = displayMetrics.widthPixels - getNavigationHeight();
            }
            layoutParams.height = displayMetrics.heightPixels;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Builds full-display overlay parameters whose window type depends on the SDK level. With the
     * dock on the left the window starts at the dock's right edge at full display width; otherwise
     * it starts at x 0 and is narrowed by the dock width. Height is always the real display
     * height.
     */
    private void initLayoutParams() {
        windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            layoutParams.type = 2014;
        } else {
            layoutParams.type = 2017;
        }
        ReflectionUnit.setTrustedOverlay(layoutParams);
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        if (ActivityFlagUtil.isDockOnLeft()) {
            layoutParams.width = displayMetrics.widthPixels;
        } else {
            layoutParams.width = displayMetrics.widthPixels - getNavigationHeight();
        }
        layoutParams.height = displayMetrics.heightPixels;
        LogUtils2.debug(logTag, "width: " + layoutParams.width + ", height: " + layoutParams.height + ", nav: " + getNavigationHeight());
        if (ActivityFlagUtil.isDockOnLeft()) {
            layoutParams.x = getNavigationHeight();
        } else {
            layoutParams.x = 0;
        }
        layoutParams.y = 0;
        layoutParams.setTitle("Jovi_CarLife_FloatWindow");
        // Recorded so onConfigurationChanged reacts only to an actual orientation change.
        orientation = getResources().getConfiguration().orientation;
    }

    // Dock width in dp from the system property, falling back to the default
    private int getNavigationHeight() {
        String widthString = ReflectionUnit.getSystemProperty("sys.vivo.car.networking.dock_width", null);
        if (!TextUtils.isEmpty(widthString)) {
            try {
                navigationHeight = Integer.parseInt(widthString);
                LogUtils2.debug(logTag, "PROP_CARLIFE_NAVIGATIONBAR_HEIGHT: " + navigationHeight);
            } catch (NumberFormatException e) {
                LogUtils2.error(logTag, "", e);
            }
        }
        // The value is in dp and converted here; for example, a property of "80" at density 2
        // gives 80 * 2 + 0.5 = 160.5, truncated to 160 px. A parse failure leaves navigationHeight
        // at its previous value.
        int navHeightPx = navigationHeight != 0 ? dpToPx(navigationHeight) : dpToPx(defaultNavHeight);
        LogUtils2.debug(logTag, "getNavigationHeight: " + navHeightPx);
        return navHeightPx;
    }

    /**
     * Refreshes the metrics from the real display once windowManager exists, then rounds half up
     * by adding 0.5 before truncating; 98 dp at density 2.75 gives 269.5 + 0.5 = 270 px.
     */
    public int dpToPx(final float dp) {
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Null cards are ignored. A card not flagged for car display is handled in one of two ways: an
     * AskCardData shows its text, while any other kind clears the card area and may schedule
     * removal. A car card is rendered through CardViewFactory and faded in.
     */
    @Override
    public void updateCardData(BaseCardData baseCardData) {
        if (baseCardData == null) {
            LogUtils2.debug(logTag, "updateCardData: null");
            return;
        }
        LogUtils2.debug(logTag, "updateCardData: " + baseCardData);
        // The window is made visible for a new card unless it is in hiding status, in which case
        // it stays GONE.
        if (getVisibility() != VISIBLE) {
            if (!isHidingStatus) {
                setVisibility(VISIBLE);
            }
        }
        cardContent.clearAnimation();
        // Stored before branching so onTimerStarted sees the latest card even when nothing is
        // rendered for it.
        currentCard = baseCardData;
        BaseCardData card = baseCardData;
        if (!card.isCarlifeCard()) {
            LogUtils2.debug(logTag, "card not support carlife, do not show");
            if (!(card instanceof AskCardData)) {
                cardContent.removeAllViews();
                // With afterTTS true, the 500 ms goes through onDisappearScheduled's TTS branch:
                // it schedules removal only if voice broadcast is closed, and otherwise stores 500
                // for disappear or sets -1 while reply messages are pending.
                if (!card.isNeedRecognize()) {
                    onDisappearScheduled(500, true);
                }
            } else {
                // Shows the ask card's text, as final or animated, and resets the car recognize
                // error count; the report is sent only when DisplayManager reports Carlife3
                // support.
                AskCardData askCardData = (AskCardData) card;
                updateAsrText(askCardData.getTextContent(), askCardData.isLast());
                DisplayManager.getInstance().resetCarRecognizeErrorTimes();
                if (DisplayManager.getInstance().isCarlife3Supported()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("asr_engine", String.valueOf(SmartVoiceManager.getInstance().getSpeechStatus()));
                    params.put("pro_id", AppIdManager.getInstance().getProId());
                    params.put("app_id", AgentServiceManager.getInstance().getAppId());
                    params.put("package", DisplayManager.getInstance().getCurrentMapSource());
                    params.put("no_radio", String.valueOf(DisplayManager.getInstance().getCarRecognizeErrorTimes()));
                    DataReportUtil.getInstance().scheduleOnlineReport("00001|032", -1, params);
                }
            }
        } else {
            card.setCarlifeCard(true);
            card.setCarModeCard(false);
            // If the factory returns null, nothing changes and the previous card content stays on
            // screen.
            CardView cardView = CardViewFactory.createCardView(displayContext, card.mCardType, 0);
            if (cardView != null) {
                cardView.bindCardData(card);
                cardContent.clearAnimation();
                cardContent.removeAllViews();
                // Only a CardView that is also a View is added; the fade-in still starts on the
                // now empty container otherwise.
                if (cardView instanceof View) {
                    View view = (View) cardView;
                    cardContent.addView(view);
                }
                cardContent.setVisibility(VISIBLE);
                // Cleared so the next ASR text can fade this new card out.
                isTextAnimating = false;
                LogUtils2.debug(logTag, "start show Animation");
                cardContent.startAnimation(FloatAnimationUtil.getScaleFadeInCornerSet());
            }
        }
    }

    /**
     * While a command runs, the window stops taking focus and touches so that input reaches what
     * lies below. restore restores this. Both do nothing before the window has been
     * added.
     */
    @Override
    public void minimize() {
        if (layoutParams == null || windowManager == null || !isAttachedToWindow()) {
            return;
        }

        LogUtils2.verbose(logTag, "minimize");
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void restore() {
        if (layoutParams == null || windowManager == null || !isAttachedToWindow()) {
            LogUtils2.verbose(logTag, "restore failed");
            return;
        }
        LogUtils2.verbose(logTag, "restore");
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // minimize never clears this flag, so setting it again just keeps the value
        // initLayoutParams gave.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Makes the window visible and registers the back-key hook once; repeated calls do not
     * register a second hook.
     */
    @Override
    public void show() {
        LogUtils2.verbose(logTag, "show window");
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (commandExecutor == null) {
            commandExecutor = new InputEventDispatcher();
            commandExecutor.registerInputHook(inputHook);
        }
    }

    /**
     * The window stays attached while hidden, so isFloatViewShowing and isAttached remain true;
     * only visibility and the back-key hook change.
     */
    @Override
    public void hide() {
        LogUtils2.verbose(logTag, "hide window");
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
        if (commandExecutor != null) {
            commandExecutor.unregisterInputHook();
            commandExecutor = null;
        }
    }

    /**
     * Session cleanup, audio focus release, the remove notice and the SpeechStatusEvent run even
     * when the view is already detached, so calling remove twice repeats them.
     */
    @Override
    public void remove() {
        LogUtils2.verbose(logTag, "remove: " + isDisappearing);
        if (windowManager != null && isAttachedToWindow()) {
            hideFloatView(null);
        }
        if (windowManager != null && isAttachedToWindow() && !isDisappearing) {
            startDisappearAnimation();
        }
        if (!windowController.isShown()) {
            AgentServiceManager.getInstance().stopAgentSession();
        }
        AgentServiceManager.getInstance().resetSession();
        EventDispatcher.getInstance().clearNluSlot();
        EventDispatcher.getInstance().clearLastPayload();
        CommandFactory.clearMessageBuilder();
        AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocus();
        AgentServiceManager.getInstance().onFloatWindowRemove();
        EventBus.getDefault().post(new SpeechStatusEvent(1002,
                CarLifeWindowView.this.getClass()));
    }

    /**
     * When this view and its layout are both visible, slides the content down by the window height
     * or 98 dp, whichever is larger, and hides the window when the animation ends. Otherwise it
     * hides at once; either way it then resets the command executor and clears isDisappearing.
     */
    private void startDisappearAnimation() {
        LogUtils2.debug(logTag, "disappearAnimation visible: " + getVisibility());
        if (getVisibility() == View.VISIBLE && inflateView.getVisibility() == View.VISIBLE) {
            AnimationSet animationSet = FloatAnimationUtil.getSlideDownOnlySet(Math.max(layoutParams.height, dpToPx(98f)));
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                boolean finished = false;

                @Override
                public void onAnimationStart(Animation animation) {
                    isDisappearing = true;
                    LogUtils2.debug(logTag, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.verbose(logTag, "disappearAnimation onAnimationEnd" + !finished);
                    if (!finished) {
                        if (isAttached()) {
                            LogUtils2.verbose(logTag, "remove after disappear animation");
                            hideFloatView(null);
                        }
                        EventDispatcher.getInstance().resetCommandExecutor(5);
                        isDisappearing = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            inflateView.clearAnimation();
            inflateView.startAnimation(animationSet);
            // Set here as well as in onAnimationStart, so showFloatView defers even before the
            // animation's first frame.
            isDisappearing = true;
            LogUtils2.debug(logTag, "start disappear Animation!");
        } else {
            if (isAttached()) {
                LogUtils2.verbose(logTag, "really remove when hide");
                hideFloatView(null);
            }
            EventDispatcher.getInstance().resetCommandExecutor(5);
            isDisappearing = false;
        }
    }

    /**
     * Ignored when detached or when the current card is a contacts, map or select choice card, so
     * those cards are not removed by this timer. Otherwise any earlier timer is replaced; a time
     * of 5000 runs RemoveTimerTask on the Timer thread after 5 s.
     */
    @Override
    public void onTimerStarted(int time, int source, boolean afterTTS) {
        LogUtils2.debug(logTag, "startTimer ms: " + time + ", source: " + source + ", isattach: " + isAttached() + ", startAfterTTS: " + afterTTS);
        if (!isAttached() || (currentCard instanceof ContactsChooseCardData) || (currentCard instanceof MapChooseCardData)
                || (currentCard instanceof SelectCardData)) {
            return;
        } else {
            cancelTimer();
            timer = new Timer();
            timerTask = new RemoveTimerTask();
            timer.schedule((RemoveTimerTask) timerTask, time);
        }
    }

    @Override
    public void onTimerStopped(int source) {
        LogUtils2.debug(logTag, "stopTimer source: " + source + ", isattach: " + isAttached());
        // Only source 8 cancels the timer; stops from any other source leave it running.
        if (source == 8 && isAttached()) {
            cancelTimer();
        }
    }

    /**
     * Tolerates null fields, so it can be called when no timer was ever started; cancelling both
     * the Timer and the task ensures neither runs again.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }


    /**
     * With afterTTS, only the broadcast-closed case schedules removal here, because no TTS end
     * will follow. Pending reply messages set waitDisappearTime to -1 so disappear does
     * nothing. Otherwise the delay is stored for disappear to use. Every scheduled removal
     * goes into disposables so onDisappearCancelled can drop it.
     */
    @Override
    public void onDisappearScheduled(int delayTime, boolean afterTTS) {
        LogUtils2.debug(logTag, "disappearMinFloatWindow ms = " + delayTime + ", startAfterTTS: " + afterTTS);
        if (!isAttached()) {
            LogUtils2.debug(logTag, "is not attached, do not handle disappearMinFloatWindow");
            return;
        }
        if (afterTTS) {
            if (ExecutorStatus.getInstance().isVoiceBroadcastClosed()) {
                LogUtils2.debug(logTag, "afterTTS error, remove after： " + delayTime);
                disposables.add(TaskExecutor.getInstance().scheduleOnMainDelayed(() -> removeWindowAfterTtsError(), delayTime, TimeUnit.MILLISECONDS));
            } else if (!MessageReplyManager.getInstance().isMessageEmpty()) {
                waitDisappearTime = -1;
            } else {
                waitDisappearTime += 1;
                LogUtils2.debug(logTag, "add waitDisappearTime: " + waitDisappearTime);
                waitDisappearTime = delayTime;
            }
        } else {
            // Without afterTTS the removal is scheduled directly; a delay of 500 removes the
            // window after 500 ms unless onDisappearCancelled disposes it first.
            disposables.add(TaskExecutor.getInstance().scheduleOnMainDelayed(() -> removeWindowOnTimeout(), delayTime, TimeUnit.MILLISECONDS));
        }
    }

    private void removeWindowAfterTtsError() {
        remove();
    }

    private void removeWindowOnTimeout() {
        remove();
    }

    /**
     * Schedules removal after the stored delay only when one was stored; with waitDisappearTime
     * 500 the window goes after 500 ms, and with -1 nothing happens.
     */
    @Override
    public void disappear() {
        LogUtils2.debug(logTag, "disappear() waitDisappearTime: " + waitDisappearTime);
        if (waitDisappearTime >= 0) {
            disposables.add(TaskExecutor.getInstance().scheduleOnMainDelayed(() -> removeWindowAndResetWaitTime(), waitDisappearTime,
                    TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Reset after removing so a later disappear call does not schedule another removal with the
     * old delay.
     */
    private void removeWindowAndResetWaitTime() {
        remove();
        waitDisappearTime = -1;
    }

    /**
     * run executes on the Timer's own thread, so it moves the check to the main thread before
     * touching views or window state.
     */
    private class RemoveTimerTask extends TimerTask {

        @Override
        public void run() {
            LogUtils2.debug(logTag, "Time finish, need remove: " + waitingRemove);
            TaskExecutor.getInstance().scheduleOnMain(() -> removeIfIdle());
        }

        /**
         * Acts only while attached and while no agent task, recording or "state_recording" record
         * state is active. The first time a speaker is set it grants one grace by asking
         * MinFloatDisappearEngine for a 1000 ms timer; on the next idle pass, with waitingRemove
         * true, it removes the window.
         */
        private void removeIfIdle() {
            if (isAttached()
                    && !SmartVoiceManager.getInstance().isAgentRunning()
                    && !SmartVoiceManager.getInstance().isRecording()
                    && !"state_recording".equals(RecordStateManager.getInstance().getRecordState())) {
                if (SmartVoiceManager.getInstance().isSpeakerSet() && !waitingRemove) {
                    LogUtils2.debug(logTag, "wait for record, remove after 1s");
                    waitingRemove = true;
                    int delayTime = 1000;
                    MinFloatDisappearEngine.getInstance().startTimer(delayTime, 3, false);
                } else {
                    LogUtils2.debug(logTag, "no tts no record, remove");
                    remove();
                }
            }
            // Only this task's own Timer is cancelled and dereferenced here; one restarted above
            // stays cancellable.
            if (timerTask == RemoveTimerTask.this) {
                cancelTimer();
            }
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }
    }


    /**
     * Answers the two known actions with one boolean each; any other action returns an empty
     * Bundle.
     */
    @Override
    public Bundle queryFloatView(String action, HashMap params) {
        LogUtils2.debug(logTag, "command: " + action + ", params: " + params);
        Bundle bundle = new Bundle();
        switch (action) {
            case "isHidingStatus":
                bundle.putBoolean("isHidingStatus", isHidingStatus);
                break;
            case "isShow":
                bundle.putBoolean("isShow", isShowing);
                break;
        }
        return bundle;
    }

    @Override
    public void setFloatViewListener(FloatViewListener floatViewListener) {

    }

    /**
     * Built lazily once and reused; its end listener empties cardContent, so a faded-out card is
     * removed rather than left invisible.
     */
    private void prepareFadeAnimation() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = FloatAnimationUtil.getScaleFadeOutCornerSet();
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isTextAnimating = true;
                    LogUtils2.debug(logTag, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.debug(logTag, "onAnimationEnd");
                    isTextAnimating = false;
                    if (cardContent != null) {
                        cardContent.removeAllViews();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Empty or null text clears and hides the text view. Non-empty text starts the card fade-out
     * at most once: only when cards are present and no fade is already running. Final text
     * replaces any running animation at once, while partial text is animated.
     */
    public void updateAsrText(String asrText, boolean isLastText) {
        LogUtils2.debug(logTag, "asrText: " + asrText + ", isFinal: " + isLastText);
        if (!TextUtils.isEmpty(asrText)) {
            prepareFadeAnimation();
            if (cardContent != null && !isTextAnimating && cardContent.getChildCount() > 0) {
                cardContent.clearAnimation();
                LogUtils2.debug(logTag, "start hide Animation");
                cardContent.startAnimation(fadeOutAnimation);
                isTextAnimating = true;
            }
            inputTextView.setVisibility(VISIBLE);
            if (isLastText) {
                inputTextView.cancelAnimation();
                inputTextView.setText(asrText);
            } else {
                inputTextView.setAnimatedText(asrText);
            }
        } else {
            inputTextView.setText(null);
            inputTextView.setAnimatedText(null);
            inputTextView.setVisibility(GONE);
        }
    }

    /**
     * The null check covers calls made before the views have been inflated.
     */
    public void clearAnimText() {
        LogUtils2.debug(logTag, "clearAnimText");
        if (inputTextView != null) {
            updateAsrText(null, false);
        }
    }

    /**
     * Only status 15 starts the TTS playing animation, and only while the record view is visible.
     */
    @Override
    public void updateState(int ttsStatus) {
        LogUtils2.debug(logTag, "updateState: " + ttsStatus);
        if (recordView != null && recordView.getVisibility() == View.VISIBLE && ttsStatus == 15) {
            recordView.startTtsPlaying();
        }
    }

    /**
     * Handles only the back key and always returns false. Presses at 1000 and 1300 ms differ by
     * 300, under 400, so the second is ignored. Because lastBackPressTime is updated on every
     * press, presses arriving every 300 ms trigger removal just once. The first press compares
     * against 0, so it always removes.
     */
    private InputEventDispatcher.AgentInputHook inputHook = new InputEventDispatcher.AgentInputHook() {
        @Override
        public boolean onInputEvent(InputEvent inputEvent) {
            if (inputEvent instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) inputEvent;
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        LogUtils2.debug(logTag, "Back press");
                        backPressTime = System.currentTimeMillis();
                        // Ignore repeated back presses within the interval
                        if (backPressTime - lastBackPressTime > backPressInterval) {
                            LogUtils2.debug(logTag, "inputhook Back press");
                            remove();
                            EventDispatcher.getInstance().resetCommandExecutor(2);
                        }
                        lastBackPressTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };
}
