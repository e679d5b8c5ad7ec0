/*
 * Runs the mini floating voice window and everything around it as one process-wide singleton.
 * Speech status, command status and card data arrive through listeners and are posted to a
 * main-looper Handler. From there the code decides whether to create, update, hide or remove the
 * MinFloatWindowView, or to hand the card to a car, flip-outside or background-message window
 * through FloatViewManager. It also launches the full-screen, chat and privacy pages, shows and
 * removes the floating icon through FloatEggManager, and starts or stops the auto-dismiss timers
 * in MinFloatDisappearEngine. Most methods read and write shared fields such as commandStatus,
 * speechStatus, nowCardData, displayMode, floatWinStatus and the pending-hide flags, so the order
 * of status messages matters. registerListeners (or init) must run before any events can reach the
 * window; the methods at the end are alternate names that forward to the core calls.
 */
package com.vivo.agent.floatwindow.manager;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.AgentService;
import com.vivo.agent.PerfTrace;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.base.business.recordview.RecordViewStateManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.screenshot.ScreenshotHelper;
import com.vivo.agent.business.audiocard.big.AnimeAudioManager;
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.business.littlesleep.view.LittleSleepViewManager;
import com.vivo.agent.business.notalkguide.NoTalkGuideItem;
import com.vivo.agent.business.notalkguide.NoTalkGuideManager;
import com.vivo.agent.business.notalkguide.model.NoTalkGuideCardData;
import com.vivo.agent.report.ElapsedListener;
import com.vivo.agent.report.InteractionCallback;
import com.vivo.agent.callback.OnCardDataChangeListener;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.actor.carlife.CarModeUtil;
import com.vivo.agent.business.festivalanime.FestivalAnimeFileHelper;
import com.vivo.agent.floatwindow.disappear.FloatStateHolder;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.egg.FloatEggManager;
import com.vivo.agent.floatwindow.egg.JoviEggShowTask;
import com.vivo.agent.floatwindow.external.ExternalFloatWindowManager;
import com.vivo.agent.floatwindow.external.hotcommand.HotCommandData;
import com.vivo.agent.floatwindow.recommandcommand.model.CommandType;
import com.vivo.agent.floatwindow.recommandcommand.model.RecommendCommandList;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.view.FloatViewUtils;
import com.vivo.agent.floatwindow.view.JoviIconFloatView;
import com.vivo.agent.floatwindow.view.MinFloatWinLockBackground;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.floatwindow.view.callback.StateChecker;
import com.vivo.agent.floatwindow.view.asyncinflate.AsyncLayoutRegistry;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity2;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.interaction.PresentWindowBuilder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.CommandDataLoader;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AppCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BackgroundCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.model.carddata.BusInfoCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SimCardData;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.model.carddata.UserPrivacyCardData;
import com.vivo.agent.privacy.PrivacyPermissionHelper;
import com.vivo.agent.privacy.VaPermissionActivity;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.event.EventSender;
import com.vivo.agent.shortvalue.ShortValue;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;
import com.vivo.agent.util.ActivityUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.BackgroundMessageUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DeviceStateUtil;
import com.vivo.agent.util.HybridUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SystemSettingsHelper;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.activities.BasePrivacyDialogActivity;
import com.vivo.agent.view.activities.FlipOutSidePrivacyPermissionActivity;
import com.vivo.agent.web.UpdateDataEngine;
import com.vivo.aisdk.net.payload.VivoPayload;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * 这是一个悬浮窗的管理者，负责实现悬浮窗的相关逻辑
 */
public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";

    //Handler的消息类型：更新指令状态的消息
    private static final int MSG_TYPE_COMMAND_STATUS_CHANGE = 2000;
    //Handler的消息类型：更新语音状态的消息
    private static final int MSG_TYPE_SPEECH_STATUS_CHANGE = 2001;
    //Handler的消息类型：更新语音数据的消息
    private static final int MSG_TYPE_SPEECH_DATA_CHANGE = 2002;
    //Handler的消息类型：添加卡片的消息
    private final int msgAddCard = 2006;
    //Handler的消息类型：隐藏悬浮窗的消息
    private static final int MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT = 2005;

    private final int defaultDelay = 1 * 1000;

    /**
     * Owns the floating icon (egg). Every show, remove, refresh and position call for the icon
     * goes through this one instance.
     */
    private final FloatEggManager floatEggManager = new FloatEggManager();

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built manager
     * to another thread.
     */
    private static volatile FloatWindowManager instance;

    // 上次刷新在线数据的时间
    private static long lastUpdateTime;

    //指令状态
    private int commandStatus = -1;

    //语音状态
    private int speechStatus = -1;

    /**
     * The single mini window view. It is created lazily, either by ensureMinFloatView from the
     * async inflater or by inflation in createFloatWindowView, and is then reused across shows.
     * rebuildViews drops it only while it is detached.
     */
    private MinFloatWindowView miniFloatView;

    /**
     * Set when a command status (5, 22 or 29) removes the window. clearAllFloatState then leaves
     * any current speech playing. resetCommandStatus and onCommandStart clear it again.
     */
    private boolean removingMinFloat = false;
    /**
     * Set by command status 7 or 11. onCommandStart consumes it to show the window again,
     * onTtsCompleted consumes it to hide once speech ends, and resetCommandStatus consumes it to
     * clear everything if the view is still attached.
     */
    private boolean pendingHide = false;
    /**
     * Set by command status 8 and cleared by 9. While it is set, both TTS start and TTS completion
     * call updateCommandHide.
     */
    private boolean pendingCommandHide = false;

    private boolean unusedFlag = false;

    /**
     * Bound to the main looper. Every listener callback posts here, so all view work and state
     * changes happen on the main thread in arrival order.
     */
    private MessageHandler handler;

    //语音卡片数据
    private BaseCardData nowCardData;

    //待显示的卡片
    private BaseCardData pendingCardData;

    /**
     * Starts as the car display context. setCarWindowFlag(true) reassigns it, and it is used for
     * inflation, resources and activity starts.
     */
    private Context appContext;

    /**
     * True from the moment createFloatWindowView proceeds to show the view until
     * removeFloatWindowView runs (and command status 30 clears it too).
     */
    private boolean speechStarted = false;
    /**
     * Backs getShowFullCardFlag and setShowFullCardFlag. Despite the naming, it is a separate
     * field from showFullCardFlag below.
     */
    private boolean fullCardShown = false;
    //并行结果出来了
    private boolean parallelResult = false;
    /**
     * Backs get/setParallelResultFlag. It is separate from parallelResult, which the speech
     * handlers use.
     */
    private boolean parallelResultFlag = false;
    /**
     * Backs isJoviInFullscreen and setJoviInFullscreen. Every full-screen or chat start sets it
     * back to false once the activity has been launched.
     */
    private boolean showFullCardFlag = false;
    /**
     * Cleared at the start of createFloatWindowInternal. createFloatWindowWithCommand sets it only
     * after the window call returns, so that value survives.
     */
    private boolean minFloatFlag = false;
    /**
     * When true, createFloatWindowInternal continues even though the required permissions are
     * missing.
     */
    private boolean createWithCmd = false;
    /**
     * When true, createFloatWindowInternal skips its 6000 ms disappear timer after showing the
     * view.
     */
    private boolean createCommandFlag = false;
    /**
     * Forces createFloatWindowView to inflate a fresh view (with the current appContext) instead
     * of reusing the kept one. It is cleared once that view is shown.
     */
    private boolean carWindowFlag = false;
    /**
     * Set by setDisplayScaleFlag when the font scale density differs from the last recorded value.
     */
    private boolean displayScaleChanged = false;
    private boolean pendingRecognizeFlag = false;
    /**
     * True while a full-screen, chat or v-play page is being started. While it is set,
     * removeFloatWindowView keeps the app_id and app_wait NLU slots. createFloatWindowInternal and
     * createFloatWindowView reset it.
     */
    private boolean cardAnimationRunning = false;
    /**
     * Despite its name, this is a ScreenshotHelper. It captures the screen, supplies the
     * background color and registers the focus listener when the view is shown.
     */
    private ScreenshotHelper speechDataManager;

    /**
     * clearAllFloatState and removeFloatWindowWithReset(false) empty this list together with the
     * two below.
     */
    private final ArrayList<HotComandBean> recommendCommandList = new ArrayList<>();
    private final ArrayList<HotComandBean> guideCommandList = new ArrayList<>();
    private final ArrayList<HotComandBean> hotCommandList = new ArrayList<>();

    /**
     * While true, the delayed icon restore after a window removal does not create the icon.
     */
    private boolean hideFragmentShow = false;
    /**
     * Passed once as isSilence to the car window (type 5), then reset to false right after, so
     * each value applies to one car window only.
     */
    private boolean carSilence = false;
    /**
     * Baseline scale density. setDisplayScaleFlag compares against it and updates it when it
     * changes.
     */
    private float scaledDensity;

    /**
     * Set by checkBackgroundCard when a BackgroundCardData is shown; read by isBackgroundCardShown
     * and its aliases.
     */
    private boolean backgroundCardShown = false;

    /**
     * Lazily created shared default builder (see getDefaultBuilder). Anything set on it stays for
     * later calls that use the default.
     */
    private PresentWindowBuilder presentWindowBuilder;
    private boolean silenceCard = false;
    private String lastAppId;
    private String lastTag;
    private String lastSource;
    /**
     * The bundle from the most recent createFloatWindowView call, kept even when that call returns
     * early.
     */
    private Bundle floatWindowBundle;

    private JoviEggShowTask joviEggShowTask;
    private Disposable joviEggShowDelayDisposable;
    private Disposable joviEggRemoveDelayDisposable;
    private boolean appShowing = false;

    public void setAppShowing(boolean showing) {
        this.appShowing = showing;
    }

    public boolean isAppShowing() {
        return appShowing;
    }

    /**
     * The pending 300 ms icon restore scheduled by removeFloatWindowView. createFloatWindowView
     * disposes it so the icon does not pop up over a window shown within that delay.
     */
    private Disposable removeDelayDisposable = null;

    /**
     * Double-checked locking: the unsynchronized first check keeps the common path lock-free, and
     * the second check inside the lock stops two threads from both constructing.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in. The handler is created here on the main looper,
     * so messages may be posted from any thread.
     */
    private FloatWindowManager() {
        appContext = DisplayManager.getCarContext();
        handler = new MessageHandler(this);
        speechDataManager = new ScreenshotHelper(appContext);
        // The font scale density is read from the application resources as the baseline for
        // setDisplayScaleFlag.
        scaledDensity = AgentApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Must be called before speech, command, card or bonus events can reach the window. Calling it
     * twice depends on whether the dispatchers accept the same listener twice.
     */
    public void registerListeners() {
        LogUtils2.v(TAG, "initSpeechChangListener");
        EventDispatcher.getInstance().addOnSpeechStatusChangeListener(speechStatusListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
        PayloadSender.getInstance().addDataChangeListener(cardDataListener);
        PayloadSender.getInstance().addBonusStatusChangeListener(elapsedListener);
    }

    /**
     * Besides detaching the four listeners, it drops every queued and delayed message, including
     * the 200 ms data retries and the pending dictation hide.
     */
    public void unregisterListeners() {
        LogUtils2.v(TAG, "removSpeechChangeListener");
        EventDispatcher.getInstance().removeOnSpeechStatusChangeListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
        PayloadSender.getInstance().removeDataChangeListener(cardDataListener);
        PayloadSender.getInstance().removeBonusStatusChangeListener(elapsedListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Speech 状态监听器，用来更改状态
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {

        // Called by the event dispatcher, possibly off the main thread. It only filters and
        // forwards; the real work is in handleSpeechStatusChange.
        @Override
        public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) {
            int status = speechStatusEvent.getStatus();
            // FloatViewManager types 4 and 5 are the car windows that createFloatWindowView opens.
            // While either shows, speech status is not applied to the mini window.
            if (FloatViewManager.getInstance().isShowing(4, null)
                    || FloatViewManager.getInstance().isShowing(5, null)) {
                LogUtils2.d(TAG, "is in chat full, do not change status: " + status);
                return;
            }
            LogUtils2.i(TAG, "Speech status change status: " + status);
            // arg1 carries the status and arg2 the event value. For status 7 that value is the
            // error code that decides whether the no-talk guide is shown.
            Message msg = handler.obtainMessage(MSG_TYPE_SPEECH_STATUS_CHANGE);
            msg.arg1 = status;
            msg.arg2 = speechStatusEvent.getValue();
            msg.sendToTarget();
        }
    };

    /**
     * 语音数据监听器，用来更改语音数据
     */
    private OnCardDataChangeListener cardDataListener = new OnCardDataChangeListener.Stub() {
        // Card data is dropped while type 7 (the background message window) or either car window
        // is showing.
        @Override
        public void onDataChangeListener(BaseCardData data) {
            if (FloatViewManager.getInstance().isShowing(7, null)
                    || FloatViewManager.getInstance().isShowing(4, null)
                    || FloatViewManager.getInstance().isShowing(5, null)) {
                LogUtils2.d(TAG, "is in chat full, do not change Speech data: " + data);
                return;
            }
            LogUtils2.d(TAG, "Speech data change data: " + data);
            // The card travels as msg.obj and is handled on the main thread by the
            // MSG_TYPE_SPEECH_DATA_CHANGE branch of handleMessage.
            Message msg = handler.obtainMessage(MSG_TYPE_SPEECH_DATA_CHANGE);
            msg.obj = data;
            msg.sendToTarget();
        }
    };

    /**
     * 指令状态监听器，用来更改指令状态
     */
    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        // Command status is never filtered here. handleCommandStatusChange always stores it, even
        // when the window is not attached.
        @Override
        public void onCommandStatus(int status) {
            LogUtils2.d(TAG, "command status change status: " + status);
            Message msg = handler.obtainMessage(MSG_TYPE_COMMAND_STATUS_CHANGE);
            msg.arg1 = status;
            msg.sendToTarget();
        }
    };

    /**
     * Unlike the other listeners, this one calls onBonusStatusChange directly on whatever thread
     * delivers the update, without going through the handler.
     */
    private ElapsedListener elapsedListener = new ElapsedListener() {
        @Override
        public void onTimeUpdate(long elapsedTime, int remainTimes) {
            LogUtils2.i("FloatWindowManager-BonusFromServer", "onBonusStatusChangeChange");
            FloatWindowManager.this.onBonusStatusChange(elapsedTime, remainTimes);
        }
    };

    // 隐私弹窗关闭后重新创建悬浮球
    private DialogActionListener privacyDialogListener = new DialogActionListener() {
        // When the privacy dialog shown over the protocol page closes, the icon is requested again
        // through handleJoviIconCreate(true).
        @Override
        public void onDismissListener() {
            FloatWindowManager.getInstance().handleJoviIconCreate(true);
        }

        @Override
        public void onClickNegative() {
        }

        @Override
        public void onClickPositive() {
        }

        @Override
        public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void preShow() {
        }
    };

    /**
     * Same as the bundle overload with a null bundle.
     */
    public void showFloatWindow(int commandStatus, int ask, boolean isNeedRecognize) {
        showFloatWindow(commandStatus, ask, isNeedRecognize, null);
    }

    /**
     * resetCommandStatus runs first so the window is created with the given command status and no
     * leftover card.
     */
    public void showFloatWindow(int commandStatus, int ask, boolean isNeedRecognize, Bundle bundle) {
        resetCommandStatus(commandStatus, ask);
        showFloatWindowWithBundle(isNeedRecognize, bundle);
    }

    /**
     * withCommand becomes recognizerMode 1 or 0. In createFloatWindowInternal, 1 counts as privacy
     * agreed and 0 as not agreed, so false always leads to the privacy card path.
     */
    public void showFloatWindowWithCommand(int commandStatus, int ask, boolean isNeedRecognize, boolean withCommand) {
        resetCommandStatus(commandStatus, ask);
        createFloatWindowInternal("", 0, getDefaultBuilder(), isNeedRecognize, withCommand ? 1 : 0, null);
    }

    /**
     * Whether recognition is needed comes from the service-enabled setting. If the service is
     * disabled, createFloatWindowInternal returns before showing anything.
     */
    public void showDefaultFloatWindow() {
        showFloatWindowWithBundle(AppSettings.getInstance().isServiceEnabled(), (Bundle) null);
    }

    /**
     * The cmd argument doubles as the app id for the ext-data request and for the permission
     * exception in createFloatWindowInternal. An empty value stops everything.
     */
    public void createFloatWindow(String cmd, int type, PresentWindowBuilder windowBuilder) {
        LogUtils2.i(TAG, "createFloatWindow(final String appId)");
        if (TextUtils.isEmpty(cmd)) {
            LogUtils2.e(TAG, "AppId is NULL -RETURN");
            return;
        }
        if (windowBuilder == null) {
            windowBuilder = getDefaultBuilder();
        }

        // With an enabled builder that has hints, the first hint becomes a must-show AskCardData.
        if (windowBuilder.getEnabled()) {
            final List<String> hintList = windowBuilder.getStringCommands();
            if (hintList != null && !hintList.isEmpty()) {
                AskCardData data = new AskCardData(windowBuilder.getStringCommands().get(0));
                data.setMustShow(true);
                // In a full-screen display mode the card is also stored in
                // FloatFullscreenCardManager, so the full page can restore it.
                addCardIfFullScreen(type, data);
                nowCardData = data;
            }
        }
        // The command status goes back to -1 and nowCardData is reset, which also resolves any
        // pending hide (see resetCommandStatus).
        resetCommandStatus(-1, -1);
        // recognizerMode -1 lets the privacy settings decide. Because cmd is not empty here, a
        // temporary privacy agreement is enough.
        createFloatWindowInternal(cmd, type, windowBuilder, AppSettings.getInstance().isServiceEnabled(), -1, null);
    }

    /**
     * The preference cache holds one app id (EXT_REQ_APP_ID) with its raw JSON (EXT_REQ_JSON).
     * Each network result overwrites both.
     */
    private static final String EXT_REQ_APP_ID = "ext_req_app_id";
    private static final String EXT_REQ_JSON = "ext_req_json";
    /**
     * In-memory cache keyed by cmd. applyExtDataFromNetwork clears it before each insert, so it
     * holds at most one entry.
     */
    private Map<String, HotCommandData> extFloatDataMap = null;

    /**
     * 尝试获取ext接口数据，目的是为了展示指令列表
     * 先取缓存，同时从网络拉取
     * 只有在文本模式(16)下才会请求
     *
     * @param cmd 原始指令
     */
    private void requestExtFloatData(final String cmd, PresentWindowBuilder windowBuilder) {
        if (TextUtils.isEmpty(cmd) || 16 != FloatViewUtils.getUsageMode(displayMode)) {
            return;
        }
        // Hot commands supplied by the builder win outright: no cache is read and no network
        // request is made.
        List<HotComandBean> hotCommands = windowBuilder.getHotCommands();
        if (hotCommands != null && !hotCommands.isEmpty()) {
            HotCommandData hotCommandData = new HotCommandData(windowBuilder.getStringCommands(), hotCommands);
            applyExtData(hotCommandData);
            return;
        }

        // The in-memory entry is used unless the builder mode is 1. In that mode the code falls
        // through to a fresh fetch every time.
        if (extFloatDataMap != null && extFloatDataMap.containsKey(cmd) && windowBuilder.getMode() != 1) {
            applyExtData(extFloatDataMap.get(cmd));
            return;
        }

        // If the preference cache was written for this same cmd, its stored JSON can be shown
        // while the network request is still running.
        boolean fetchedFromPreference = cmd.equals((String) AgentPreferences.get(EXT_REQ_APP_ID, ""));
        LogUtils2.i(TAG, "reqExtFloatData spHasAppId:" + fetchedFromPreference);
        // Shared by the preference and network results, both delivered on the main thread. If the
        // preference result comes first, the network result replaces it only when the builder mode
        // is 1. If the network result comes first, the preference result is skipped.
        final AtomicBoolean applied = new AtomicBoolean(false);
        if (fetchedFromPreference) {
            // Reading and parsing run on the IO scheduler and the result is applied on the main
            // thread. A parse failure goes to logPreferenceError and shows nothing.
            Single.fromCallable(this::readExtJsonFromPreference)
                    .map(HotCommandData.Companion::fromJson)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hotCommandData -> applyExtDataFromPreference(applied, hotCommandData),
                            FloatWindowManager::logPreferenceError);
        }
        // The network fetch always runs, even after a cache hit, so the caches are refreshed for
        // the next show. The JSON is written to preferences on the IO thread before it is mapped.
        HotCommandData.Companion.fetch(cmd)
                .map(jsonObject -> saveExtJson(cmd, jsonObject))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hotCommandData -> applyExtDataFromNetwork(cmd, applied, windowBuilder, hotCommandData),
                        FloatWindowManager::logNetworkError);
    }

    /**
     * An empty stored string yields an empty JsonObject instead of a parse error. Malformed JSON
     * throws, and the subscriber's error handler logs it.
     */
    private JsonObject readExtJsonFromPreference() throws Exception {
        String json = (String) AgentPreferences.get(EXT_REQ_JSON, "");
        return TextUtils.isEmpty(json) ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
    }

    /**
     * Skipped in a hidden display mode or when the network result already landed, so stale cached
     * commands never overwrite fresher ones.
     */
    private void applyExtDataFromPreference(AtomicBoolean applied, HotCommandData hotCommandData) throws Exception {
        if (hotCommandData != null && !FloatViewUtils.isHiddenMode(displayMode) && !applied.get()) {
            LogUtils2.i(TAG, "reqExtFloatData update from SP");
            applied.set(true);
            applyExtData(hotCommandData);
        }
    }

    private static void logPreferenceError(Throwable throwable) throws Exception {
        LogUtils2.e(TAG, "", throwable);
    }

    /**
     * Overwrites the single cached app id and JSON pair, then converts the same JsonObject for
     * display.
     */
    private HotCommandData saveExtJson(String cmd, JsonObject jsonObject) throws Exception {
        AgentPreferences.put(EXT_REQ_APP_ID, (Object) cmd);
        AgentPreferences.put(EXT_REQ_JSON, (Object) jsonObject.toString());
        return HotCommandData.Companion.fromJson(jsonObject);
    }

    /**
     * The in-memory map is refreshed even when the result is not applied, so the next show for the
     * same cmd can use it without waiting.
     */
    private void applyExtDataFromNetwork(String cmd, AtomicBoolean applied, PresentWindowBuilder builder,
            HotCommandData hotCommandData) throws Exception {
        if (extFloatDataMap == null) {
            extFloatDataMap = new HashMap<>();
        } else {
            extFloatDataMap.clear();
        }
        extFloatDataMap.put(cmd, hotCommandData);
        if (hotCommandData != null && !FloatViewUtils.isHiddenMode(displayMode)
                && (!applied.get() || builder.getMode() == 1)) {
            LogUtils2.i(TAG, "reqExtFloatData update from NET");
            applied.set(true);
            applyExtData(hotCommandData);
        }
    }

    private static void logNetworkError(Throwable throwable) throws Exception {
        LogUtils2.e(TAG, "", throwable);
    }

    /**
     * Uses an empty app id, type 0 and recognizerMode -1, so privacy and permissions come from the
     * settings. Unlike showFloatWindow, it does not reset the command status first.
     */
    public void showFloatWindowWithBundle(boolean isNeedRecognize, Bundle bundle) {
        createFloatWindowInternal("", 0, getDefaultBuilder(), isNeedRecognize, -1, bundle);
    }

    /**
     * type becomes the display mode of the window, and recognizerMode -1, 0 or 1 has the meaning
     * described in createFloatWindowInternal.
     */
    public void showFloatWindowByType(int type, boolean isNeedRecognize, int recognizerMode) {
        resetCommandStatus(-1, -1);
        createFloatWindowInternal("", type, getDefaultBuilder(), isNeedRecognize, recognizerMode, null);
    }

    /**
     * Gatekeeper before any view work. In order, it can return for an ask card during command end,
     * when recognition is not needed, when privacy is not agreed, or when permissions are missing.
     * Only then does it build the view and arm the default timer. Each early return marks the
     * session start and end times as -1.
     */
    private void createFloatWindowInternal(String appId, int type, PresentWindowBuilder windowBuilder,
            boolean isNeedRecognize, int recognizerMode, Bundle bundle) {
        PerfTrace.mark("wakeup CREATE_VIEW start ");
        LogUtils2.v(TAG, "createFloatWindow MiniView data " + nowCardData + ", command status is " + commandStatus
                + ", speech status is " + speechStatus + ", appId: " + appId);
        // Both flags are reset on every attempt, so a value left over from an earlier show or
        // full-screen start cannot leak into this one.
        minFloatFlag = false;
        cardAnimationRunning = false;
        // Command status 4 together with a current ask card means the command has just ended on a
        // question, so no new window is opened over it.
        if (commandStatus == 4 && nowCardData instanceof AskCardData) {
            LogUtils2.v(TAG, "return condition");
            AgentSessionInfo.setStartTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        if (!isNeedRecognize) {
            AgentSessionInfo.setStartTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        // Any pending disappear timer is stopped first so it cannot close the window that is about
        // to appear.
        MinFloatDisappearEngine.getInstance().stopTimer(103);
        boolean privacyAgreed;
        // recognizerMode -1 reads the settings, where a temporary agreement counts only when an
        // app id was given. 1 forces agreed and anything else forces not agreed. Example:
        // showFloatWindowWithCommand(..., withCommand=false) passes 0, so privacyAgreed is false.
        if (recognizerMode == -1) {
            if (TextUtils.isEmpty(appId)) {
                privacyAgreed = AppSettings.getInstance().isPrivacyAgreed();
            } else {
                privacyAgreed = AppSettings.getInstance().isPrivacyAgreed()
                        || AppSettings.getInstance().isPrivacyTemporarilyAgreed();
            }
        } else {
            privacyAgreed = recognizerMode == 1;
        }
        // Without consent, a privacy card becomes the current card. If the top activity's class
        // name contains the checked protocol activity name, the dialog is shown over that
        // activity. Otherwise the full-screen page opens with the card, jumpType -1 (so "from" is
        // "03") and reporting skipped.
        if (!privacyAgreed) {
            UserPrivacyCardData privacyCardData = new UserPrivacyCardData();
            privacyCardData.setMinFlag(true);
            nowCardData = privacyCardData;
            Activity activity = AgentApplication.getTopActivity();
            if (activity != null
                    && activity.getComponentName().getClassName().contains("JoviHomeUnacceptProtocolActivity")) {
                PrivacyDialogHelper.INSTANCE.show(activity, privacyDialogListener);
            } else {
                startFullScreenActivity(nowCardData, true, -1, false, true);
            }
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        LogUtils2.d(TAG, "nowTime: " + currentTimeMillis + ", mPrevTime :" + lastUpdateTime);
        long prevTime = lastUpdateTime;
        // 30分钟内只刷新本地数据，否则同时刷新在线数据
        if (prevTime > 0L && Math.abs(currentTimeMillis - prevTime) < 1800000L) {
            TaskExecutor.getInstance().postNormalDelayed(this::updateLocalData, 2000L, TimeUnit.MILLISECONDS);
        } else {
            TaskExecutor.getInstance().postNormalDelayed(this::updateAllData, 5000L, TimeUnit.MILLISECONDS);
            // The timestamp is static and is set only when the full refresh is scheduled, so the
            // 30 minute window counts from the last online refresh.
            lastUpdateTime = currentTimeMillis;
        }
        // Without the required permissions the window still opens for a command start, for that
        // one fixed app id, or in keyboard type. Every other case returns.
        if (!PrivacyPermissionHelper.hasRequiredPermissions() && !createWithCmd
                && !"e5e36a7347c6add4e327422f4b264f9e".equals(appId) && !FloatViewUtils.isKeyboardMode(type)) {
            AgentSessionInfo.setStartTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }
        // The current nowCardData and commandStatus are passed along, so a card that arrived
        // before the window was created is shown at once.
        createFloatWindowView(appId, type, windowBuilder, commandStatus, nowCardData, bundle);
        // Speech status 15 is TTS start, which arms its own 120000 ms timer in
        // handleSpeechStatusChange. In every other case a 6000 ms disappear timer starts here
        // unless createCommandFlag is set.
        if (speechStatus != 15 && !createCommandFlag) {
            MinFloatDisappearEngine.getInstance().startTimer(6000, 6, false);
        }
        PerfTrace.mark("wakeup CREATE_VIEW end ");
    }

    /**
     * Starts the online data update and then reloads the command data from appContext.
     */
    private void updateAllData() {
        UpdateDataEngine.getInstance().asyncUpdateOnlineData(false);
        new CommandDataLoader().load(appContext);
    }

    private void updateLocalData() {
        new CommandDataLoader().load(appContext);
    }

    /**
     * Source 3 is the default query source for the one-argument form.
     */
    public void createFloatWindowWithCommand(String command) {
        createFloatWindowWithCommand(command, 3);
    }

    /**
     * An empty command does nothing. Otherwise the command is sent first and the default window
     * opened for its result.
     */
    public void createFloatWindowWithCommand(String command, int source) {
        if (!TextUtils.isEmpty(command)) {
            // A card is kept only while the window still shows it. For a closed window the old
            // card is dropped so it cannot reappear.
            if (miniFloatView == null || !miniFloatView.isShowing()) {
                nowCardData = null;
            }
            commandStatus = -1;
            EventDispatcher.getInstance().sendCommand(command, source);
            // Must be set before showDefaultFloatWindow, because createFloatWindowInternal uses it
            // to skip the missing-permission return.
            setCreateWithCmd(true);
            showDefaultFloatWindow();
            // Set after the show call because createFloatWindowInternal clears minFloatFlag at its
            // start.
            minFloatFlag = true;
        }
    }

    /**
     * Uses a null bundle, so the flip display id is 0.
     */
    public void createFloatWindowView(int commandStatus, BaseCardData data) {
        LogUtils2.d(TAG, "1createFloatWindowView: " + data);
        createFloatWindowView(commandStatus, data, null);
    }

    /**
     * Uses an empty app id, type 0 and the shared default builder.
     */
    public void createFloatWindowView(int commandStatus, BaseCardData data, Bundle bundle) {
        LogUtils2.d(TAG, "2createFloatWindowView: " + data);
        createFloatWindowView("", 0, getDefaultBuilder(), commandStatus, data, bundle);
    }

    /**
     * Chooses where a card goes. In order: nowhere if a car window already shows; a car or
     * flip-outside window for display 1; a car-mode, car-display or background-message window in
     * voice mode; otherwise the mini window, which is reshown if kept and attached, or inflated
     * and shown.
     */
    public void createFloatWindowView(String appId, int type, PresentWindowBuilder windowBuilder, int commandStatus,
            BaseCardData data, Bundle bundle) {
        LogUtils2.d(TAG, "createFloatWindowView: " + data);
        floatWindowBundle = bundle;
        // With car window type 4 or 5 showing, the card stays there and no mini window is created.
        if (FloatViewManager.getInstance().isShowing(4, null)
                || FloatViewManager.getInstance().isShowing(5, null)) {
            LogUtils2.d(TAG, "carlife window is attach, don't create float window");
            return;
        }
        PresentWindowBuilder builder = windowBuilder == null ? getDefaultBuilder() : windowBuilder;
        // The flip display id comes from the bundle. On a flip device any id of 100 or more means
        // the outside display. Example: 105 becomes 1, which takes the outside branch below.
        int flipDisplayId;
        if (bundle != null) {
            flipDisplayId = bundle.getInt("flip_display_id", 0);
            if (DeviceUtils.isFlipDevice() && flipDisplayId >= 100) {
                flipDisplayId = 1;
            }
        } else {
            flipDisplayId = 0;
        }
        // For display 1, a connected car display wins unless the wakeup type is one of 01, 02, 04,
        // 05 or 06. Otherwise the card goes to flip-outside window type 9, with a null map when
        // there is no card.
        if (DeviceUtils.getCurrentDisplay() == 1 || 1 == flipDisplayId) {
            if (DisplayManager.getInstance().isCarDisplayConnected()
                    && !"01".equals(AgentSessionInfo.getWakeupType())
                    && !"02".equals(AgentSessionInfo.getWakeupType())
                    && !"04".equals(AgentSessionInfo.getWakeupType())
                    && !"05".equals(AgentSessionInfo.getWakeupType())
                    && !"06".equals(AgentSessionInfo.getWakeupType())) {
                LogUtils2.d(TAG, "iscarconnected, create carlife window");
                HashMap<String, Object> map = new HashMap<>();
                map.put("source", 0);
                map.put("carddata", data);
                map.put("isSilence", carSilence);
                setCarWindowViewSilence(false);
                FloatViewManager.getInstance().show(5, map);
                return;
            }
            LogUtils2.d(TAG, "is flip outside, create flip outside window, data: " + data);
            HashMap<String, Object> map;
            if (data != null) {
                map = new HashMap<>();
                map.put("carddata", data);
            } else {
                map = null;
            }
            FloatViewManager.getInstance().show(9, map);
            return;
        }
        // In voice mode the car-mode window (type 4, source 1) wins, then the car-display window
        // (type 5, source 0). Then comes the background message window (type 7), used only when no
        // mini window is attached and the card allows it.
        if (FloatViewUtils.isVoiceMode(type)) {
            boolean carConnected = DisplayManager.isCarDisplayConnectedIfNeed();
            LogUtils2.d(TAG, "createFloatWindowView, carDisplayConnectedIfNeed: " + carConnected
                    + ", current wakeupType: " + AgentSessionInfo.getWakeupType());
            if (CarModeUtil.isCarModeOpen()) {
                LogUtils2.d(TAG, "isCarModeOpen, create carlife window");
                HashMap<String, Object> map = new HashMap<>();
                map.put("source", 1);
                map.put("carddata", data);
                FloatViewManager.getInstance().show(4, map);
                return;
            }
            if (carConnected && !"01".equals(AgentSessionInfo.getWakeupType())
                    && !"02".equals(AgentSessionInfo.getWakeupType())
                    && !"04".equals(AgentSessionInfo.getWakeupType())
                    && !"05".equals(AgentSessionInfo.getWakeupType())
                    && !"06".equals(AgentSessionInfo.getWakeupType())) {
                LogUtils2.d(TAG, "iscarconnected, create carlife window");
                HashMap<String, Object> map = new HashMap<>();
                map.put("source", 0);
                map.put("carddata", data);
                map.put("isSilence", carSilence);
                setCarWindowViewSilence(false);
                FloatViewManager.getInstance().show(5, map);
                return;
            }
            if (BackgroundMessageUtil.isEnabled() && (data == null || data.isSupportBgMsg())
                    && !isMinFloatViewAttached()) {
                LogUtils2.d(TAG, "create bgmsg window");
                FloatViewManager.getInstance().show(7, (HashMap<String, Object>) null);
                return;
            }
        } else if (FloatViewUtils.isKeyboardMode(type)) {
            SpeechRecognizerHolder.getInstance().setKeyboardState(1, false);
            if (getInstance().getFloatWinStatus() == WindowState.AnimeState.INSTANCE) {
                AnimeAudioManager.Companion.getInstance().release();
            }
        }
        // The service is told a float window was created, except while the little-sleep view is
        // showing.
        if (!LittleSleepViewManager.getInstance().isShowing()) {
            AgentServiceManager.getInstance().onFloatWindowCreate();
        }
        speechStarted = true;
        cardAnimationRunning = false;
        AgentSessionInfo.setFloatShowTime(System.currentTimeMillis());
        // The icon and a minimized dictation window are removed so they do not sit on top of the
        // new window.
        if (hasJoviFloatView() || WindowState.DictationState.INSTANCE.isMinimized()) {
            removeJoviFloatView();
        }
        // Cancels the 300 ms icon restore from a recent removal, which would otherwise create the
        // icon over this window.
        disposeRemoveDelayTask();
        if (ExternalFloatWindowManager.getInstance().isShowing()) {
            LogUtils2.d(TAG, "remove extenal float window");
            ExternalFloatWindowManager.getInstance().remove();
        }
        // With no app id, the previous app_id NLU slot is removed so the new request is not tied
        // to an earlier app.
        if (TextUtils.isEmpty(appId)) {
            LogUtils2.d(TAG, "clear appid");
            AgentService service = AgentServiceManager.getInstance().getService();
            if (service != null) {
                service.removeNluRequestSlot("app_id");
            }
        }
        // A kept view is reused unless car-window mode is set while it is not showing. In that
        // case the else branch inflates a fresh one with the car context.
        if (miniFloatView != null && (!isCarWindowFlag() || miniFloatView.isShowing())) {
            LogUtils2.v(TAG, "the minview attach to window ?" + miniFloatView.isAttachedToWindow());
            checkDictationMode();
            // The previous mode is kept because a switch from a non-voice mode without a card has
            // to return to the main state before reshowing.
            int preDisplayMode = displayMode;
            displayMode = type;
            miniFloatView.setDisplayMode(type, builder.getIndexes());
            // Read as (attached and not dictation) or anime state. Such a view is only reshown,
            // while a detached or dictation view gets ext data, a possible ask card and a full
            // show.
            if (miniFloatView.isAttachedToWindow() && !isDictationMode2()
                    || getFloatWinStatus() == WindowState.AnimeState.INSTANCE) {
                if (!FloatViewUtils.isVoiceMode(preDisplayMode) && data == null) {
                    setFloatWinStatus(WindowState.MainState.INSTANCE);
                }
                miniFloatView.reshow();
            } else {
                requestExtFloatData(appId, builder);
                // A pending ask text (set through setAskText) becomes an ask card placed above the
                // data and stored as the current ask card, unless the data is itself an ask card.
                if (!TextUtils.isEmpty(getInstance().getAskText()) && !(data instanceof AskCardData)) {
                    LogUtils2.d(TAG, "add full to float ask card!");
                    AskCardData askCardData = new AskCardData(getInstance().getAskText());
                    miniFloatView.addAskCard(askCardData);
                    setAskCardData(askCardData);
                }
                miniFloatView.show(commandStatus, data);
            }
        } else {
            PerfTrace.mark("wakeup CREATE_VIEW -inflaterXml- start ");
            // Inflation is skipped when a view was already prepared (for example by
            // ensureMinFloatView), unless car-window mode needs one built with the car context.
            if (miniFloatView == null || isCarWindowFlag()) {
                miniFloatView = (MinFloatWindowView) LayoutInflater.from(appContext)
                        .inflate(R.layout.float_mini_layout, null);
            }
            displayMode = type;
            miniFloatView.setDisplayMode(type, builder.getIndexes());
            PerfTrace.mark("wakeup CREATE_VIEW -inflaterXml- end ");
            if (!TextUtils.isEmpty(getInstance().getAskText()) && !(data instanceof AskCardData)) {
                LogUtils2.d(TAG, "add full to float ask card!");
                miniFloatView.addAskCard(new AskCardData(getInstance().getAskText()));
            }
            miniFloatView.show(commandStatus, data);
            requestExtFloatData(appId, builder);
            // Sends short value 2 through EventSender after a fresh inflate-and-show. This is the
            // value that clearAllFloatState pairs with 6.
            EventSender.getInstance().send(new ShortValue((short) 2));
            // Car-window mode applies to one inflation only, so later shows reuse this view.
            setCarWindowFlag(false);
        }
        // Both branches end here: the focus listener is registered and status 1 is reported to the
        // callback and the system.
        speechDataManager.registerFocusListener();
        dispatchCommandStatus(1);
    }

    public void setJoviEggShowTask(JoviEggShowTask task) {
        joviEggShowTask = task;
    }

    /**
     * Despite its name, this posts the stored task to run on the main thread and does not clear
     * it. A null task does nothing.
     */
    public void cancelJoviEggShowTask() {
        if (joviEggShowTask == null) {
            return;
        }
        TaskExecutor.getInstance().scheduleOnMain(joviEggShowTask);
    }

    public void resetJoviEggShowTask() {
        LogUtils2.e(TAG, "resetJoviEggShowTask----------");
        joviEggShowTask = null;
    }

    /**
     * Returns the same instance every time, so settings on the default builder carry over between
     * shows.
     */
    private PresentWindowBuilder getDefaultBuilder() {
        if (presentWindowBuilder == null) {
            presentWindowBuilder = new PresentWindowBuilder();
        }
        return presentWindowBuilder;
    }

    /**
     * 预先加载MinFloatWindowView的布局
     */
    public void ensureMinFloatView() {
        // Only fetches when no view is held, so a kept view is never replaced. The async registry
        // supplies a view inflated from float_mini_layout.
        if (miniFloatView == null) {
            miniFloatView = (MinFloatWindowView) AsyncLayoutRegistry.getInstance(appContext)
                    .getView(appContext, R.layout.float_mini_layout, 500L, R.id.window_content);
        }
    }

    public void preloadMinFloatView() {
        // Starts async inflation of the mini layout ahead of time so ensureMinFloatView can pick
        // it up.
        AsyncLayoutRegistry.getInstance(appContext).preload(appContext, R.layout.float_mini_layout, null);
    }

    private void checkDictationMode() {
        // Dictation only becomes the window state when dictation mode is active and
        // FloatViewManager type 6 is not showing. setFloatWinStatus may still refuse it without
        // permissions.
        if (DictationCommandBuilder.getInstance().isDictationMode()
                && !FloatViewManager.getInstance().isShowing(6, null)) {
            FloatWindowManager.getInstance().setFloatWinStatus(WindowState.DictationState.INSTANCE);
        }
    }

    /**
     * 将悬浮窗状态分发给InteractionCallback，并广播给系统
     */
    public void dispatchCommandStatus(int status) {
        // Values used here are 1 when the window is shown, 0 when it is removed or replaced by the
        // full page, and 2 when it is hidden. The callback hears first and synchronously.
        if (null != interactionCallback) {
            interactionCallback.onStatusChanged(status);
        }
        // The broadcast and settings write are posted off the caller's thread, so the callback has
        // already seen a status before the system does.
        TaskExecutor.getInstance().postNormal(() -> sendAgentWindowStatus(status));
    }

    private void sendAgentWindowStatus(int status) {
        // The broadcast carries the status under agent_window_status and can only be received by
        // holders of the named permission.
        Intent intent = new Intent("vivo.intent.action.AGENT_WINDOW_STATUS_CHANGED");
        intent.putExtra("agent_window_status", status);
        ActivityLauncher.sendBroadcastWithPermission(appContext, intent,
                "com.vivo.agent.permission.AGENT_WINDOW_STATUS_CHANGED");
        try {
            // The same value is mirrored into Settings.System. Any exception from that write is
            // logged and ignored, so the broadcast still counts.
            Settings.System.putInt(appContext.getContentResolver(), "agent_window_status", status);
        } catch (Exception e) {
            LogUtils2.d(TAG, e.getMessage());
        }
    }

    public void notifyInteractionString(String text, int code) {
        if (null != interactionCallback) {
            interactionCallback.onStatusChangedWithText(text, code);
        }
    }

    public void notifyInteractionInt(int status) {
        if (null != interactionCallback) {
            interactionCallback.onCallStatusChanged(status);
        }
    }

    /**
     * A single listener; setting a new one replaces the old, and null turns all notify calls into
     * no-ops.
     */
    private InteractionCallback interactionCallback;

    public void setInteractionCallback(InteractionCallback interactionCallback) {
        this.interactionCallback = interactionCallback;
    }

    /**
     * @param isCreateJoviIcon 是否创建浮球
     */
    public void handleJoviIconCreate(boolean isCreateJoviIcon) {
        LogUtils2.i(TAG, "createJoviFloatView isCreateJoviIcon = " + isCreateJoviIcon);
        // A false argument only marks the application as resumed and never creates the icon.
        if (!isCreateJoviIcon) {
            AgentApplication.resumed = true;
            return;
        }
        // The icon is created only when no mini window is attached and no full-screen page is
        // showing, so it never overlaps either.
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached()
                && !FullScreenStateHolder.getInstance().isFullScreenShow()) {
            createJoviFloatView();
        }
    }

    /**
     * Runs a sequence of refusals, each returning early: push view page without permission,
     * another app in front, hybrid content full screen, and a locked device with no resumed page.
     * The icon then shows only if one of three conditions allows it.
     */
    public void createJoviFloatView() {
        LogUtils2.d(TAG, "createJoviFloatView!!!");
        ComponentName curPhoneActivity = EventDispatcher.getInstance().getCurrentActivity();
        // While a car display is connected, the current activity is replaced by the null component
        // from ActivityUtil, so the push-view check cannot block.
        if (DisplayManager.getInstance().isCarDisplayConnected()) {
            curPhoneActivity = ActivityUtil.getNullComponent();
        }
        if (null != curPhoneActivity
                && "com.vivo.agent.pushview.view.PushViewActivity".equals(curPhoneActivity.getClassName())
                && !AppSettings.getInstance().isPushViewAllowed()) {
            return;
        }

        if (hasOtherAppOverride()) {
            LogUtils2.i(TAG, "createJoviFloatView, has other app override");
            return;
        }

        if (SpecialStateBaseUtil.getHybridSupport()) {
            LogUtils2.i(TAG, "createJoviFloatView, but video is full screen");
            return;
        }

        boolean currentActivityInResumed = isCurrentAppResumed();
        boolean lockScreen = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        LogUtils2.i(TAG, "createJoviFloatView, lockScreen: " + lockScreen + ", currentActivityInResumed: " + currentActivityInResumed);

        if (lockScreen && !currentActivityInResumed) {
            LogUtils2.i(TAG, "createJoviFloatView, but device is locked and current activity in created or destroyed");
            return;
        }
        // The three show conditions: our resumed top page wants the icon, the top activity asks
        // for the icon, or a StateChecker page reports itself active.
        boolean currentAppActivityInResumed = currentActivityInResumed
                && SpecialStateBaseUtil.isActivityNeedShowJoviFloat(AgentApplication.getTopActivity());
        boolean isTopActivityShowFloat = SpecialStateBaseUtil.isTopActivityShowJovi();
        boolean isFreeControlJoviEgg = isFreeControlJoviEgg();

        LogUtils2.i(TAG, "createJoviFloatView, isFreeControlJoviEgg: " + isFreeControlJoviEgg + ", joviShowInScreen: " + isTopActivityShowFloat + ", currentActivityInResumed: " + currentActivityInResumed);

        if (currentAppActivityInResumed || isTopActivityShowFloat || isFreeControlJoviEgg) {
            // Any delayed icon show is cancelled first so the icon is not shown a second time when
            // that delay fires.
            disposeJoviEggShowDelay();
            floatEggManager.showWindow(FloatWindowManager.getInstance().isDictationMode2());
        }
    }

    /**
     * True only when the phone's current activity is known, its class name lacks this app's
     * package name, and our own top page is not resumed. A null activity gives false.
     */
    private boolean hasOtherAppOverride() {
        ComponentName curPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
        if (curPhoneActivity == null || curPhoneActivity.getClassName().contains(AgentApplication.getContext().getPackageName())) {
            return false;
        }

        boolean currentAppStoppedInPausing = !isCurrentAppResumed();
        return currentAppStoppedInPausing;
    }

    /**
     * 其他App抢占前台后是否可以移除小圆点
     */
    public void removeJoviFloatViewWhenOtherAppOverride(String pkgName) {
        // A resumed page of ours keeps the icon even though another app's activity has started.
        boolean currentAppActivityInResumed = isCurrentAppResumed();
        LogUtils2.i(TAG, "removeJoviFloatViewWhenOtherAppOverride, currentAppActivityInResumed: " + currentAppActivityInResumed);

        if (currentAppActivityInResumed) {
            return;
        }

        // One fast-pair activity leaves the icon in place on product 0.
        if (TextUtils.equals("com.android.vivo.tws.fastpair.view.TwsFastPairActivity", pkgName) && DeviceUtils.isProductMatch(0)) {
            return;
        }

        removeJoviFloatView();
    }

    /**
     * Requires a LifecycleOwner activity that the policy allows the icon on and that is in the
     * RESUMED state. An activity that is not a LifecycleOwner, or no activity at all, gives false.
     */
    private boolean isCurrentAppResumed() {
        Activity currentActivity = AgentApplication.getTopActivity();
        boolean activityNeedShowJoviFloat = SpecialStateBaseUtil.isActivityNeedShowJoviFloat(currentActivity);
        boolean currentActivityInResumed = currentActivity instanceof LifecycleOwner &&
                activityNeedShowJoviFloat &&
                Lifecycle.State.RESUMED == ((LifecycleOwner) currentActivity).getLifecycle().getCurrentState();
        return currentActivityInResumed;
    }

    /**
     * Only a top activity that implements StateChecker can turn this on, by reporting isActive.
     */
    private boolean isFreeControlJoviEgg() {
        boolean freeControlJoviEgg = false;
        Activity curActivity = AgentApplication.getTopActivity();
        if (curActivity instanceof StateChecker) {
            freeControlJoviEgg = ((StateChecker) curActivity).isActive();
        }
        LogUtils2.d(TAG, "isFreeControlJoviEgg --" + freeControlJoviEgg);
        return freeControlJoviEgg;
    }

    public void showJoviIconDirectly() {
        floatEggManager.showDirectly();
    }

    public boolean isJoviEggInScreenCenter() {
        boolean inCenter = floatEggManager.isInScreenCenter();
        LogUtils2.i(TAG, "isJoviEggInScreenCenter: " + inCenter);
        return inCenter;
    }

    public void setJoviEggInScreenCenter(boolean isInCenter) {
        LogUtils2.i(TAG, "setJoviEggInScreenCenter, isInCenter: " + isInCenter);
        floatEggManager.setInScreenCenter(isInCenter);
    }

    /**
     * Disposes the previous delayed show before storing the new one, so at most one delayed show
     * is pending.
     */
    public void setJoviEggShowDelayDisposable(Disposable disposable) {
        LogUtils2.i(TAG, "setJoviEggShowDelayDisposable");
        disposeJoviEggShowDelay();
        joviEggShowDelayDisposable = disposable;
    }

    /**
     * Disposes only if not already disposed, then always drops the reference.
     */
    public void disposeJoviEggShowDelay() {
        if (null == joviEggShowDelayDisposable) {
            return;
        }

        boolean disposable = joviEggShowDelayDisposable.isDisposed();
        LogUtils2.i(TAG, "dispose JoviEggDelayShowTask, disposable is disposed? : " + disposable);
        if (!disposable) {
            joviEggShowDelayDisposable.dispose();
        }
        joviEggShowDelayDisposable = null;
    }

    /**
     * Stores the new disposable without disposing one that is already held.
     */
    public void setJoviEggRemoveDelayDisposable(Disposable disposable) {
        LogUtils2.i(TAG, "setJoviEggRemoveDelayDisposable");
        joviEggRemoveDelayDisposable = disposable;
    }

    public void disposeJoviEggRemoveDelay() {
        if (null == joviEggRemoveDelayDisposable) {
            return;
        }

        boolean disposable = joviEggRemoveDelayDisposable.isDisposed();
        LogUtils2.i(TAG, "dispose JoviEggDelayRemoveTask, disposable is disposed? : " + disposable);
        if (!disposable) {
            joviEggRemoveDelayDisposable.dispose();
        }
        joviEggRemoveDelayDisposable = null;
    }

    /**
     * Set by setAskText. When it is non-empty, createFloatWindowView puts it in an ask card above
     * the incoming data.
     */
    private String mAskText;

    /**
     * Created on first use with appContext and reused afterwards.
     */
    private MinFloatWinLockBackground lockBackground;

    /**
     * Shows the lock background with argument -1, creating it first if needed. addCard calls this
     * whenever the screen is locked.
     */
    public void showLockBackground() {
        if (lockBackground != null) {
            lockBackground.showCardBackground(-1);
        } else {
            lockBackground = new MinFloatWinLockBackground(appContext);
            lockBackground.showCardBackground(-1);
        }
    }

    public void hideLockBackground() {
        if (lockBackground != null) {
            lockBackground.removeWinBackground();
        }
    }

    /**
     * Stores the new command status, drops the current card and clears removingMinFloat. If a hide
     * was pending and the view is still attached, all float state is cleared (stopping speech,
     * leaving recording and icon untouched). The pending flags are cleared last. The ask argument
     * is not read.
     */
    private void resetCommandStatus(int commandStatus, int ask) {
        this.commandStatus = commandStatus;
        nowCardData = null;
        removingMinFloat = false;
        if ((pendingHide || pendingCommandHide) && miniFloatView != null
                && miniFloatView.isAttachedToWindow()) {
            clearAllFloatState(false, true, false, false);
        }
        pendingHide = false;
        pendingCommandHide = false;
    }

    /**
     * 清除悬浮窗相关状态并移除悬浮窗
     */
    public void removeFloatWindowAndStatus() {
        LogUtils2.d(TAG, "removeFloatWindowAndStatus");
        // Clears with checkShow false, stops speech and recording, and lets the icon come back
        // after the removal.
        clearAllFloatState(false, true, true, true);
        hideLockBackground();
    }

    /**
     * 清除所有悬浮窗相关的状态
     * @param checkShow  传给removeFloatWindowView
     * @param reqRecord  是否需要停止播报
     * @param reset      是否停止录音
     * @param fgTitle    移除后是否恢复悬浮球
     */
    public void clearAllFloatState(boolean checkShow, boolean reqRecord, boolean reset, boolean fgTitle) {
        // While a time scene task runs in the background, nothing is cleared and the window stays
        // as it is.
        if (EventDispatcher.getInstance().isTimeSceneTaskRunningBg()) {
            LogUtils2.v(TAG, "removeFloatWindowAndStatus timeScene task running bg just return");
            return;
        }
        // The pending intent, both cards and the speech status go first, so callbacks fired during
        // removal see no stale card.
        pendingIntent = null;
        pendingCardData = null;
        nowCardData = null;
        speechStatus = -1;
        pendingCommandHide = false;

        recommendCommandList.clear();
        hotCommandList.clear();
        guideCommandList.clear();

        DisplayManager.getInstance().setEnabled(false);
        // Receives the command status from before the reset below, so the view can pick its exit
        // for the last command.
        removeFloatWindowView(checkShow, commandStatus, fgTitle);
        commandStatus = -1;

        // Dictation is exited before the window state is set to null below, so the dictation state
        // winds down on its own object.
        if (isDictationMode2()) {
            WindowState.DictationState.INSTANCE.exit();
        }

        final boolean privacyAgreed = AppSettings.getInstance().isPrivacyAgreed()
                || AppSettings.getInstance().isPrivacyTemporarilyAgreed();
        // Posted so stopping the phone finder and the ring does not block this call.
        TaskExecutor.getInstance().postNormal(() -> releaseRecordResources());

        // Service-side cleanup (TTS, recording, NLU slot, last payload, message builder) only
        // happens once privacy consent exists, because without it those sessions never started.
        if (privacyAgreed) {
            AppSettings.getInstance().setFloatWindowRemoved(true);
            // Speech keeps playing when the removal itself came from a command (removingMinFloat),
            // even if reqRecord is true.
            if (reqRecord && !removingMinFloat) {
                AgentServiceManager.getInstance().stopTts();
            }
            if (reset) {
                AgentServiceManager.getInstance().stopRecording();
            }
            EventDispatcher.getInstance().clearNluSlot();
            EventDispatcher.getInstance().clearLastPayload();
            CommandFactory.clearMessageBuilder();
        }
        AgentServiceManager.getInstance().onFloatWindowRemove();
        SpeechRecognizerHolder.getInstance().setFloatWindowShown(false);

        // Events 1002 and 1003 are posted on the default EventBus with this class as source.
        // removeFloatWindowWithReset posts only 1002.
        EventBus.getDefault().post(new SpeechStatusEvent(1002, this.getClass()));
        EventBus.getDefault().post(new SpeechStatusEvent(1003, this.getClass()));
        // A null state runs onFloatWinStatusChanged, which exits dictation or anime state in the
        // view.
        FloatWindowManager.getInstance().setFloatWinStatus(null);

        EventSender.getInstance().send(new ShortValue((short) 6));

        // Display mode 0 means no mode, so isKeyboardEnabled, isUnclosableMode and the ext-data
        // requests see a closed window.
        displayMode = 0;
    }

    private void releaseRecordResources() {
        PhoneFinder.getInstance(appContext).stopFinding();
        SpeechPlaybackManager.getInstance().stopRing();
    }

    /**
     * Removes the view and clears cards, status and command lists, but leaves speech, recording
     * and NLU slots alone.
     */
    public void removeFloatWindow() {
        removeFloatWindowWithReset(false);
    }

    public void removeFloatWindowWithReset(boolean keepCard) {
        LogUtils2.d(TAG, "removeFloatWindow " + keepCard);
        // With keepCard true, the card, command status, window state and lists survive, so a later
        // show can restore them. Only the view is removed.
        if (!keepCard) {
            DisplayManager.getInstance().setEnabled(false);
            pendingCardData = null;
            nowCardData = null;
            commandStatus = -1;
            setFloatWinStatus(null);
            recommendCommandList.clear();
            hotCommandList.clear();
            guideCommandList.clear();
        }

        EventBus.getDefault().post(new SpeechStatusEvent(1002, this.getClass()));

        // Passes command status -1, so the view takes its default exit, and lets the icon come
        // back after 300 ms.
        removeFloatWindowView(false, -1, true);
        AgentServiceManager.getInstance().onFloatWindowRemove();
    }

    public void removeFloatWindowView(boolean checkShow, int commandStatus, boolean fgTitle) {
        LogUtils2.v(TAG, "removeFloatWindowView " + checkShow + ", commandStatus=" + commandStatus);
        // A null view skips removal and capture release, but the icon, status report and slot
        // cleanup below still run.
        if (miniFloatView != null) {
            speechStarted = false;
            miniFloatView.removeFromWindow(checkShow, commandStatus);
            releaseScreenCapture();
        }
        FloatViewManager.getInstance().remove(3, null);
        // A minimized dictation window is shown as the icon, so that icon is removed together with
        // the window.
        if (WindowState.DictationState.INSTANCE.isMinimized()) {
            floatEggManager.forceRemoveJoviIconView();
        }

        // The icon comes back 300 ms later, after the removal has played. The disposable is stored
        // so a show within that time (createFloatWindowView) can cancel it.
        removeDelayDisposable = TaskExecutor.getInstance().scheduleOnMainDelayed(
                () -> restoreJoviIconAfterRemove(fgTitle), 300L, TimeUnit.MILLISECONDS);

        // Saving the pending text again also resets the egg manager (see savePendingText).
        if (!TextUtils.isEmpty(pendingText)) {
            savePendingText(pendingText);
        }

        LogUtils2.v(TAG, "removeFloatWindowView END " + miniFloatView);

        dispatchCommandStatus(0);

        MusicServiceManager.getInstance().unbindMusicService();

        if (ScreenExcutorManager.getInstance(appContext).isScreenExcutorState()) {
            ScreenExcutorManager.getInstance(appContext).mHandler.sendEmptyMessage(ScreenExcutorManager.MSG_RESTORE_APP);
        }

        // While a full or chat page is starting, the app_id and app_wait slots are kept so the
        // next page keeps the app context.
        if (!cardAnimationRunning) {
            EventDispatcher.getInstance().removeNluSlot("app_id");
            EventDispatcher.getInstance().removeNluSlot("app_wait");
        }
    }

    private void restoreJoviIconAfterRemove(boolean fgTitle) {
        LogUtils2.e(TAG, "removeFloatWindowView, isVideoFullScreen: " + SpecialStateBaseUtil.getHybridSupport());
        // The icon comes back only when asked for (fgTitle), when a top page exists that allows
        // it, when no icon shows yet, when the hide fragment is not shown, and when no hybrid
        // content is full screen.
        if (fgTitle && null != AgentApplication.getTopActivity()
                && SpecialStateBaseUtil.isActivityNeedShowJoviFloat(AgentApplication.getTopActivity())
                && !hasJoviFloatView()
                && !isHideFragmentShow()
                && !SpecialStateBaseUtil.getHybridSupport()) {
            createJoviFloatView();
        }
    }

    /**
     * Leaves an already disposed reference in place. Only a live task is disposed and its
     * reference dropped.
     */
    private void disposeRemoveDelayTask() {
        if (null == removeDelayDisposable) {
            return;
        }

        if (removeDelayDisposable.isDisposed()) {
            return;
        }

        LogUtils2.i(TAG, "disposeShowJoviEggWhenMinFloatWindowRemoveTask");
        removeDelayDisposable.dispose();
        removeDelayDisposable = null;
    }

    public boolean hasJoviFloatView() {
        LogUtils2.d(TAG, "hasJoviFloatView: " + floatEggManager.hasJoviFloatView());
        return floatEggManager.hasJoviFloatView();
    }

    public void setJoviFloatViewShown(boolean isShow) {
        floatEggManager.setJoviFloatViewShown(isShow);
    }

    /**
     * The shown flag and dictation minimization are reset even when no icon view exists, so state
     * and screen stay consistent.
     */
    public void removeJoviFloatView() {
        LogUtils2.d(TAG, "removeJoviFloatView");

        JoviIconFloatView joviIconFloatView = floatEggManager.getJoviIconFloatView();

        floatEggManager.setJoviFloatViewShown(false);
        WindowState.DictationState.INSTANCE.setMinimized(false);

        if (null == joviIconFloatView) {
            return;
        }

        // The icon's context is a ContextWrapper. If its base is an Activity, the window goes with
        // that activity, so dismissal is skipped once the activity is finishing or destroyed.
        Context context = ((ContextWrapper) joviIconFloatView.getContext()).getBaseContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                joviIconFloatView.dismissWindow();
            }
        } else {
            // For an icon not tied to an activity, only an attached view is dismissed.
            if (joviIconFloatView.isAttachedToWindow()) {
                joviIconFloatView.dismissWindow();
            }
        }
    }

    /**
     * A minimized dictation window keeps its icon. The IllegalArgumentException caught here is the
     * kind the window manager throws for a view it does not hold.
     */
    public void forceRemoveJoviIconView() {
        try {
            if (!isDictationMode2()) {
                floatEggManager.forceRemoveJoviIconView();
            }
        } catch (IllegalArgumentException e) {
            LogUtils2.e(TAG, "force Remove App JoviIconView failed: " + e);
        }
    }

    public MinFloatWindowView getMinFloatWindowView() {
        return miniFloatView;
    }

    private String pendingText;

    /**
     * Resetting the egg manager each time makes the icon reflect the new text state.
     */
    public void savePendingText(String text) {
        floatEggManager.reset();
        pendingText = text;
    }

    /**
     * An empty string rather than null; removeFloatWindowView tests it with TextUtils.isEmpty,
     * which treats both the same.
     */
    public void clearPendingText() {
        pendingText = "";
    }

    public boolean getParallelResultFlag() {
        return parallelResultFlag;
    }

    public void setParallelResultFlag(boolean hasResult) {
        parallelResultFlag = hasResult;
    }

    public void showAnimeContent() {
        // Only acts in anime state with the view attached; otherwise the content is not shown.
        if (floatWinStatus == WindowState.AnimeState.INSTANCE && isMinFloatViewAttached()) {
            miniFloatView.showAnimeContent();
        }
    }

    /**
     * Falls back from a failed anime page to a normal result: it exits anime layout, shows the
     * result state, speaks and shows the load-error text, and releases the anime audio.
     */
    public void showAnimeH5Error() {
        LogUtils2.d(TAG, "showAnimeH5Error");
        if (!isMinFloatViewAttached()) {
            return;
        }
        if (floatWinStatus != WindowState.AnimeState.INSTANCE) {
            return;
        }
        miniFloatView.exitAnimeState();
        miniFloatView.setContentLayoutIsMatchHeight(false);
        miniFloatView.showResultState(true);
        // Assigned directly, skipping setFloatWinStatus, because the view calls above already did
        // what its change handler would do.
        floatWinStatus = WindowState.ResultState.INSTANCE;
        String content = AgentApplication.getContext().getString(R.string.h5_anime_load_error);
        EventDispatcher.getInstance().requestCardView(new AnswerCardData(content));
        EventDispatcher.getInstance().requestNlg(content, true);
        AnimeAudioManager.Companion.getInstance().release();
    }

    /**
     * Static with a weak reference so the handler does not hold the manager. Since the manager is
     * a singleton, a null reference only appears if the instance was ever released.
     */
    private static class MessageHandler extends Handler {
        WeakReference<FloatWindowManager> manager = null;

        public MessageHandler(FloatWindowManager manager) {
            super(Looper.getMainLooper());
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatWindowManager floatWindowManager = manager.get();
            if (floatWindowManager == null) {
                LogUtils2.d(TAG, "MyHandler floatWindowManager is null");
                return;
            }
            floatWindowManager.handleMessage(msg);
        }
    }

    /**
     * Routes each message by its what value. The data-change branch decides whether a card goes to
     * an existing surface (handleDataChange) or needs a window created for it.
     */
    public void handleMessage(Message message) {
        if (message.what == MSG_TYPE_COMMAND_STATUS_CHANGE) {
            handleCommandStatusChange(message);
        } else if (message.what == MSG_TYPE_SPEECH_STATUS_CHANGE) {
            handleSpeechStatusChange(message);
        } else if (message.what == MSG_TYPE_SPEECH_DATA_CHANGE) {
            //如果是ASK或者ANSWER卡片, 要求必须展示时(mustShow), 才继续展示
            BaseCardData cardData = (BaseCardData) message.obj;
            // Cards other than ask and answer always count as must-show.
            boolean mustShow = true;
            if (cardData instanceof AskCardData) {
                mustShow = ((AskCardData) cardData).getMustShow();
            } else if (cardData instanceof AnswerCardData) {
                mustShow = ((AnswerCardData) cardData).getMustShow();
            }

            final boolean isFullScreenShow = FullScreenStateHolder.getInstance().isFullScreenShow();
            final boolean isChatViewShow = ChatViewStatusManager.getInstance().isShowFlag();
            final boolean isChatVPlayShow = ChatViewStatusManager.getInstance().getVPlayResumeFlag();
            final boolean isInGame = PlaygroundDataManager.getInstance().isSilent();
            final boolean isMinFloatViewAttached = isMinFloatViewAttached();
            ComponentName componentName = EventDispatcher.getInstance().getCurrentActivity();
            String cmpName = null;
            if (componentName != null) {
                cmpName = componentName.getClassName();
            }
            final boolean isVaPermissionShow = VaPermissionActivity.class.getName().equals(cmpName);
            final boolean fullScreenShow = FullScreenStateHolder.getInstance().isFullScreenVisible();

            LogUtils2.d(TAG, "handle data change: isFullScreenShow: " + isFullScreenShow
                    + ", isChatViewShow: " + isChatViewShow + ", isChatVPlayShow: " + isChatVPlayShow + ", isInGame: " + isInGame
                    + ", isMinFloatViewAttached: " + isMinFloatViewAttached + ", isMustShow: " + mustShow
                    + ", isVaPermissionShow: " + isVaPermissionShow + ", isFullScreenVisible: " + fullScreenShow);

            // If any surface already handles the card (full screen, chat, v-play, game, attached
            // mini window, flip window type 9), or the card need not show, it goes to
            // handleDataChange. Otherwise a window is opened for it below.
            if ((isFullScreenShow
                    || (isVaPermissionShow && fullScreenShow && isVaPermissionShow)
                    || isChatViewShow
                    || isChatVPlayShow
                    || isInGame
                    || isMinFloatViewAttached
                    || isInGame
                    || !mustShow
                    || FloatViewManager.getInstance().isShowing(9, null))) {
                handleDataChange(message);
            } else {
                // A car-life card with a car display connected opens car window type 5 with the
                // silence flag, which is then reset.
                if (message.obj != null && ((BaseCardData) message.obj).isCarlifeCard()
                        && DisplayManager.getInstance().isCarDisplayConnected()) {
                    HashMap<String, Object> minFloatViewData = new HashMap<>();
                    minFloatViewData.put("carddata", message.obj);
                    minFloatViewData.put("isSilence", carSilence);
                    setCarWindowViewSilence(false);
                    FloatViewManager.getInstance().show(5, minFloatViewData);
                } else {
                    LogUtils2.d(TAG, "add card without panel, create float window: " + message.obj);
                    // The card is stored first, so createFloatWindowView shows it, and its
                    // disappear time and festival animation are applied right after.
                    nowCardData = (BaseCardData) message.obj;
                    createFloatWindowView(commandStatus, nowCardData);
                    calculateTimeByCard((BaseCardData) message.obj);
                    playFestivalAnim(nowCardData);
                }
            }
        } else if (message.what == MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT) {
            updateCommandHide();
        } else if (message.what == msgAddCard) {
            addCard();
        }
    }

    /**
     * Used throughout as the test for whether the mini window is on screen. It logs each time it
     * is called.
     */
    public boolean isMinFloatViewAttached() {
        boolean minFloatViewAttach = (miniFloatView != null && miniFloatView.isAttachedToWindow());
        LogUtils2.d(TAG, "isMinFloatViewAttach " + minFloatViewAttach);
        return minFloatViewAttach;
    }

    public boolean isMinFloatViewVisible() {
        // A hidden display mode counts as not visible even when the view is attached.
        return !FloatViewUtils.isHiddenMode(displayMode) && isMinFloatViewAttached();
    }

    /**
     * Makes the card current. If the view is not attached, it may retry. Otherwise it updates
     * dictation or ask state, then either updates the live ask text (parallel result) or adds the
     * card.
     */
    public void handleDataChange(Message msg) {
        LogUtils2.v(TAG, "handleDataChange");
        // Recommendation tips are reset before anything else, even when the message turns out to
        // be null.
        resetRecommendTips();
        if (msg == null) {
            return;
        }
        if (msg.obj != null) {
            nowCardData = (BaseCardData) msg.obj;
            if (nowCardData != null && nowCardData instanceof AnswerCardData) {
                // An answer during command status 1 or 2 is marked as an ask and not as a
                // favourite.
                if (commandStatus == 1 || commandStatus == 2) {
                    nowCardData.setFavorFlag(false);
                    nowCardData.setAskFlag(true);
                }
            }

            if (miniFloatView == null || !miniFloatView.isAttachedToWindow()) {
                // 悬浮窗还未添加时，稍后重发数据和指令状态
                if (commandStatus == 0 || commandStatus == 100) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils2.v(TAG, "send the retry data");
                            Message msg = handler.obtainMessage(MSG_TYPE_SPEECH_DATA_CHANGE);
                            msg.obj = nowCardData;
                            msg.sendToTarget();
                            Message msg2 = handler.obtainMessage(MSG_TYPE_COMMAND_STATUS_CHANGE);
                            msg2.arg1 = commandStatus;
                            msg2.sendToTarget();
                        }
                    }, 200L);
                }
            } else {
                if (nowCardData != null && nowCardData instanceof AskCardData) {
                    // Dictation mode 1 or 3 updates the live dictation text. Mode 2 is a final
                    // result shown as a card before the window closes after 500 ms. Any other mode
                    // just records the ask card.
                    int dictationMode = ((AskCardData) nowCardData).getDictationMode();
                    if (dictationMode == 1 || dictationMode == 3) {
                        setFloatWinStatus(WindowState.DictationState.INSTANCE);
                        miniFloatView.updateAskText(((AskCardData) nowCardData).getTextContent());
                    } else if (dictationMode == 2) {
                        setFloatWinStatus(WindowState.ResultState.INSTANCE);
                        miniFloatView.addCard(nowCardData);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
                    } else {
                        setAskCardData((AskCardData) nowCardData);
                    }
                }
                // A new card stops the running disappear timer; calculateTimeByCard starts the
                // right one later.
                MinFloatDisappearEngine.getInstance().stopTimer(101);
                if (nowCardData instanceof AnswerCardData) {
                    if (commandStatus == 1 || commandStatus == 2) {
                        nowCardData.setFavorFlag(false);
                        nowCardData.setAskFlag(true);
                    }
                }
                miniFloatView.setCardData(nowCardData);

                // An error answer clears any half-recognized text and is shown at once, even
                // during a parallel result.
                if (nowCardData instanceof AnswerCardData && ((AnswerCardData) nowCardData).isErrorCard()) {
                    LogUtils2.d(TAG, "add error card: " + ((AnswerCardData) nowCardData).getTextContent());
                    clearAskText();
                    addCard();
                } else {
                    LogUtils2.d(TAG, "mParallelResult: " + parallelResult + ", mNowData: " + nowCardData);
                    // During intermediate recognition (speech status 3) only ask cards update the
                    // live text, either as input in dictation mode 2 or as ask text until the last
                    // one. Other cards wait.
                    if (parallelResult) {
                        if (nowCardData instanceof AskCardData) {
                            AskCardData askCardData = (AskCardData) nowCardData;
                            calculateTimeByCard((BaseCardData) askCardData);
                            String askCardText = askCardData.getTextContent();
                            if (askCardData.getDictationMode() == 2) {
                                miniFloatView.setInputText(askCardText);
                            } else {
                                if (askCardData.isLast()) {
                                    miniFloatView.finishAskText();
                                } else {
                                    miniFloatView.setAskText(askCardText);
                                }
                            }
                        }
                    } else {
                        // If the user typed input while recording and a result card arrives, that
                        // input is added first as an ask card, so the question appears above the
                        // answer.
                        if (getFloatWinStatus() == WindowState.RecordingState.INSTANCE
                                && !(nowCardData instanceof AskCardData)
                                && !TextUtils.isEmpty(miniFloatView.getInputText())) {
                            LogUtils2.d(TAG, "recording to result, add: " + miniFloatView.getInputText());
                            miniFloatView.addCard(new AskCardData(getAskTextContent()));
                        }
                        addCard();
                    }
                }
            }
        }
    }

    public void addCard() {
        LogUtils2.v(TAG, "ADD_CARD_MESSAGE" + nowCardData);
        // Skipped while the record view shows, in dictation, or when detached. The card then stays
        // in nowCardData and is not added.
        if (!RecordViewStateManager.getInstance().isRecordViewShowing() && !isDictationMode2() && isMinFloatViewAttached()) {
            calculateTimeByCard(nowCardData);
            miniFloatView.addCard(nowCardData);
            // Over the locked screen the card shows on the lock background.
            if (DeviceStateUtil.isScreenLocked(appContext)) {
                showLockBackground();
            }
            playFestivalAnim(nowCardData);
        }
    }

    /** A festival card fetches its animation files and starts the animation over the window. */
    private void playFestivalAnim(BaseCardData data) {
        if (data instanceof FestivalCardData && data.getFestivalAnimeModel() != null && miniFloatView != null) {
            FestivalAnimeFileHelper.INSTANCE.prepareFiles(data.getFestivalAnimeModel());
            miniFloatView.showFestivalCard(data);
        }
    }

    /**
     * Stores the status even for a detached window, arms the matching disappear timer, then
     * applies the status to the view. Statuses 0, 3, 4 and 100 are skipped while a time scene runs
     * in the background.
     */
    public void handleCommandStatusChange(Message msg) {
        if (msg == null) {
            return;
        }
        int status = msg.arg1;
        commandStatus = status;
        LogUtils2.v(TAG, "handleCommandStatusChange,receiver the command status " + commandStatus);
        // Statuses 0, 1 and 100 keep the window for 30000 ms. Status 4 with an attached window
        // keeps it for 6000 ms.
        if (commandStatus == 1 || commandStatus == 0 || commandStatus == 100) {
            MinFloatDisappearEngine.getInstance().startTimer(30000, 2, false);
        } else if (status == 4 && isMinFloatViewAttached()) {
            MinFloatDisappearEngine.getInstance().startTimer(6000, 6, false);
        }

        // Continues only when the window is attached, or when a minimized dictation window is
        // shown as the icon. Otherwise the status is stored but not applied.
        if (!isMinFloatViewAttached() && (!WindowState.DictationState.INSTANCE.isMinimized()
                || floatEggManager.getJoviIconFloatView() == null)) {
            LogUtils2.d(TAG, "the view not attach");
            return;
        }

        boolean isTimerSceneRunningBg = EventDispatcher.getInstance().isTimeSceneTaskRunningBg();
        switch (status) {
            case 0:
                LogUtils2.v(TAG, "NOTIFY_TYPE_GOTO");
                if (!isTimerSceneRunningBg) {
                    onCommandStart();
                }
                break;
            case 1:
                onHangUp();
                break;
            case 3:
                if (!isTimerSceneRunningBg) {
                    onCommandStart();
                }
                break;
            case 4:
                if (!isTimerSceneRunningBg) {
                    onCommandEnd();
                }
                break;
            case 5:
            case 22:
                LogUtils2.v(TAG, "COMMAND_STATUS_REMOVE");
                // Outside continuous and duplex dialogue the window and its state are removed;
                // removingMinFloat lets any current speech finish. In those modes the user stop is
                // sent to the speech manager instead.
                if (!SpeechManager.getInstance().isContinuousDialogueEnabled() && !SpeechManager.getInstance().isDuplexEnabled()) {
                    removingMinFloat = true;
                    removeFloatWindowAndStatus();
                } else {
                    SpeechManager.getInstance().onStopByUser();
                }
                break;
            case 7:
            case 11:
                LogUtils2.v(TAG, "NOTIFY_TYPE_HIDE ");
                // Reports hidden (2) before the view reacts. pendingHide lets a later command
                // start show it again.
                dispatchCommandStatus(2);
                pendingHide = true;
                if (miniFloatView.isShowing() && !isTimerSceneRunningBg) {
                    miniFloatView.onCommandHide();
                }
                if (SpeechManager.getInstance().isContinuousDialogueEnabled() || SpeechManager.getInstance().isDuplexEnabled()) {
                    SpeechManager.getInstance().endScene();
                }

                // In dictation the hide goes through the handler so updateCommandHide minimizes
                // the window into the icon.
                if (isDictationMode2()) {
                    Message msgHide = handler.obtainMessage(MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT);
                    handler.sendMessage(msgHide);
                }
                break;
            case 8:
                pendingCommandHide = true;
                break;
            case 9:
                pendingCommandHide = false;
                break;
            case 100:
                LogUtils2.v(TAG, "NOTIFY_TYPE_GOTO_THIRD_APP");
                if (!isTimerSceneRunningBg) {
                    onCommandStart();
                    isMinFloatViewAttached();
                }
                if (SpeechManager.getInstance().isContinuousDialogueEnabled() || SpeechManager.getInstance().isDuplexEnabled()) {
                    SpeechManager.getInstance().endScene();
                }
                break;
            case 14:
                if (isMinFloatViewAttached()) {
                    LogUtils2.d(TAG, "NOTIFY_TYPE_MSG_UPDATE_FLOAT_BANNER, update float banner data");
                }
                break;
            case 15:
                if (isMinFloatViewAttached()) {
                    LogUtils2.d(TAG, "NOTIFY_TYPE_START_CHAT_FULL, remove last ask card");
                    startChatFull(true);
                }
                break;
            case 23:
                if (isMinFloatViewAttached()) {
                    LogUtils2.d(TAG, "NOTIFY_TYPE_CHANGE_TO_PROCESS_STATE, change record state to process");
                    // The record state goes to recording first and then to processing, so the
                    // processing step always follows a recording state.
                    RecordViewStateManager.getInstance().setProcessing(true);
                    RecordStateManager.getInstance().updateRecordState("state_recording");
                    RecordStateManager.getInstance().updateRecordState("state_processing");
                }
                break;
            case 27:
                LogUtils2.d(TAG, "NOTIFY_TYPE_START_CAT_CARE, remove last ask card");
                if (isMinFloatViewAttached()) {
                    startChatFull(false);
                }
                break;
            case 28:
                LogUtils2.d(TAG, "NOTIFY_TYPE_START_CHAT_V_PLAY, remove last ask card");
                startChatVPlay();
                break;
            case 29:
                LogUtils2.d(TAG, "NOTIFY_TYPE_START_INSTALL_DIALOG, remove MinFloat");
                removingMinFloat = true;
                // Removes the window at once (delay 0); removingMinFloat keeps current speech
                // playing.
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                break;
            case 30:
                if (isMinFloatViewAttached()) {
                    LogUtils2.d(TAG, "NOTIFY_TYPE_FLIP_INSIDE_TO_OUTSIDE, start flip window, askdata: " + getAskTextContent() + ", mNowData: " + nowCardData);
                    speechStarted = false;
                    // Screen capture is released before the full clear.
                    releaseScreenCapture();
                    removeFloatWindowAndStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * If a hide was pending, status 1 is reported and the view shown again before the command
     * start runs, so the command plays in a visible window.
     */
    public void onCommandStart() {
        LogUtils2.v(TAG, "COMMAND_STATUS_START");
        removingMinFloat = false;
        if (isMinFloatViewAttached()) {
            if (pendingHide) {
                dispatchCommandStatus(1);
                miniFloatView.onCommandShow();
            }
            miniFloatView.onCommandStart();
        }
        pendingHide = false;
    }

    public void onCommandEnd() {
        LogUtils2.v(TAG, "COMMAND_STATUS_END");
        if (isMinFloatViewAttached()) {
            miniFloatView.onCommandEnd();
        }
    }

    public void onHangUp() {
        LogUtils2.v(TAG, "NOTIFY_TYPE_HANG_UP ");
        if (isMinFloatViewAttached()) {
            miniFloatView.onHangUp();
        }
    }

    /**
     * Always reports hidden (2). An attached dictation window keeps running with its content
     * hidden and the icon shows after 200 ms; other windows run their normal command hide.
     */
    public void updateCommandHide() {
        LogUtils2.d(TAG, "updateCommandHide");
        dispatchCommandStatus(2);
        if (isMinFloatViewAttached()) {
            // 听写模式下隐藏悬浮窗并展示悬浮球
            if (isDictationMode2()) {
                miniFloatView.setContentVisible(false);
                WindowState.DictationState.INSTANCE.setMinimized(true);
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                    showJoviIconWindow();
                }, 200L, TimeUnit.MILLISECONDS);
            } else {
                miniFloatView.onCommandHide();
            }
        }
    }

    private void showJoviIconWindow() {
        floatEggManager.showWindow(true);
    }

    /**
     * Stores the status before the attach check, so createFloatWindowInternal still sees a TTS
     * start (15) when it decides on its 6000 ms timer.
     */
    public void handleSpeechStatusChange(Message msg) {
        if (msg == null) {
            return;
        }
        speechStatus = msg.arg1;
        if (!isMinFloatViewAttached()) {
            LogUtils2.w(TAG, "minfloat not attach, do not handleSpeechStatusChange: " + speechStatus);
            return;
        }
        LogUtils2.v(TAG, "handleSpeechStatusChange " + speechStatus);
        switch (speechStatus) {
            case 1:
                resetRecommendTips();
                // Recognition start resets the parallel-result flags, turns the view visible again
                // and hides the bottom buttons. Dictation hides them without animation.
                RecordViewStateManager.getInstance().setNotChangeState(true);
                getInstance().setParallelResultFlag(false);
                parallelResult = false;
                onRecognizeStart();
                // The recognize timer runs unless the window must stay or a car window shows; then
                // every disappear timer is stopped.
                if (!MinFloatDisappearEngine.getInstance().isKeepShowing()
                        && !FloatViewManager.getInstance().isShowing(4, null)
                        && !FloatViewManager.getInstance().isShowing(5, null)) {
                    MinFloatDisappearEngine.getInstance().startRecognizeTimer();
                } else {
                    MinFloatDisappearEngine.getInstance().stopAllTimer();
                }
                // A ringing phone-finder sound stops when listening starts, except in continuous
                // dialogue.
                if (SpeechPlaybackManager.getInstance().isRinging() && !SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                if (miniFloatView != null && miniFloatView.isShowing()) {
                    if (getFloatWinStatus() == WindowState.DictationState.INSTANCE) {
                        miniFloatView.hideBottomButtonDirectly();
                    } else {
                        miniFloatView.hideBottomButton();
                    }
                    setAskCardData(null);
                }
                break;
            case 3:
                // The first intermediate result switches the view to recording state once; later
                // ones find it already there.
                parallelResult = true;
                if (!isDictationMode2()) {
                    if (miniFloatView != null && !miniFloatView.isInRecordingState()) {
                        LogUtils2.d(TAG, "STATUS_PARALLEL_RESULT");
                        setFloatWinStatus(WindowState.RecordingState.INSTANCE);
                    }
                }
                break;
            case 4:
                resetRecommendTips();
                // In continuous or duplex dialogue the bottom buttons stay hidden, because
                // listening resumes on its own.
                if (miniFloatView != null && !isDictationMode2()
                        && (!SpeechManager.getInstance().isContinuousDialogueEnabled() && !SpeechManager.getInstance().isDuplexEnabled())) {
                    miniFloatView.showBottomButton();
                }
                break;
            case 6:
            case 27:
                parallelResult = false;
                break;
            case 7: {
                parallelResult = false;
                startErrorDisappearTimer();
                if (miniFloatView != null && !isDictationMode2()) {
                    miniFloatView.showBottomButton();
                }
                // arg2 is the error code carried from the speech event's value.
                int code = msg.arg2;
                LogUtils2.v(TAG, "handleSpeechStatusChange status:" + speechStatus + " code:" + code);
                // For those specific codes, when the service is not busy, a float state of 2 first
                // notifies the agent with 4. The no-talk guide's flag is true only on a pad with
                // code 70000.
                if (!AgentServiceManager.getInstance().isServiceBusy()
                        && (code == 30206 || code == 30200 || code == 30214 || code == 30213 || code == 70000)) {
                    if (FloatStateHolder.getInstance().getFloatState() == 2) {
                        EventDispatcher.getInstance().notifyAgent(4);
                    }
                    showNoTalkGuide(DeviceUtils.isPadDevice() && code == 70000);
                }
                break;
            }
            case 10:
            case 13:
                // In continuous or duplex dialogue these statuses are ignored. Otherwise they fall
                // through and are handled like 8 and 11.
                if (SpeechManager.getInstance().isContinuousDialogueEnabled() || SpeechManager.getInstance().isDuplexEnabled()) {
                    return;
                }
                // fall through
            case 8:
            case 11:
                parallelResult = false;
                onRecognizeError();
                if (miniFloatView != null && !isDictationMode2()) {
                    miniFloatView.showBottomButton();
                }
                // After a recognize error the disappear timer follows the current card.
                calculateTimeByCard(nowCardData);
                break;
            case 12:
                parallelResult = false;
                // Only when the record view is not showing and the record state is still recording
                // is the view switched out of it.
                if (!RecordViewStateManager.getInstance().isRecordViewShowing()
                        && "state_recording".equals(RecordStateManager.getInstance().getRecordState())) {
                    miniFloatView.switchRecordState(false);
                }
                if (miniFloatView != null && !isDictationMode2()) {
                    miniFloatView.showBottomButton();
                }
                break;
            case 15:
                parallelResult = false;
                // TTS start replaces the current timer with a 120000 ms one, so the window stays
                // while long speech plays.
                MinFloatDisappearEngine.getInstance().stopTimer(105);
                onTtsStart();
                MinFloatDisappearEngine.getInstance().startTimer(120000, 3, false);
                if (SpeechPlaybackManager.getInstance().isRinging()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                break;
            case 18:
                onTtsCompleted();
                break;
            case 20:
                // A 6000 ms timer is armed and restarted before onTtsStart runs.
                MinFloatDisappearEngine.getInstance().startTimer(6000, 6, false);
                MinFloatDisappearEngine.getInstance().restartTimer();
                onTtsStart();
                break;
            case 21:
                // Goes straight to idle: the ask text is cleared, speech and recording stop, and
                // the view returns to the main state unless dictation is showing.
                clearAskText();
                updateSpeechToDirectIdle();
                if (miniFloatView != null && getFloatWinStatus() != WindowState.DictationState.INSTANCE) {
                    setFloatWinStatus(WindowState.MainState.INSTANCE);
                    miniFloatView.hideBottomButton();
                }
                break;
            case 22:
                switchToResultView();
                break;
            case 23:
                if (!SpeechManager.getInstance().isContinuousDialogueEnabled() && !SpeechManager.getInstance().isDuplexEnabled()) {
                    parallelResult = false;
                    onNetworkProblem();
                    if (miniFloatView != null && !isDictationMode2()) {
                        miniFloatView.showBottomButton();
                    }
                    calculateTimeByCard(nowCardData);
                }
                break;
            case 31:
                RecordViewStateManager.getInstance().setNotChangeState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Keyboard mode outside dictation opens keyboard input instead. Only voice mode shows the
     * guide, and only when this session has no card yet. The guide list comes from the online or
     * offline source on the IO scheduler and is applied on the main thread.
     */
    private void showNoTalkGuide(boolean hasNet) {
        boolean isDictationMode = isDictationMode2();
        if (FloatViewUtils.isKeyboardMode(displayMode) && !isDictationMode) {
            miniFloatView.showKeyboardInput();
            return;
        }
        if (!FloatViewUtils.isVoiceMode(displayMode)) {
            return;
        }

        //是否需要显示无说词引导
        boolean isMinFloatViewAttached = miniFloatView.isAttachedToWindow();
        boolean needShowNoTalkGuide = NoTalkGuideManager.GuideHelper.needShowNoTalkGuide();

        final boolean thisTimeHasCard = miniFloatView.hasCardThisTime();
        LogUtils2.i(TAG, "dictationModel:" + isDictationMode + " attachedToWindow:" + isMinFloatViewAttached +
                " needShowNoTalkGuide:" + needShowNoTalkGuide + " thisTimeHasCard:" + thisTimeHasCard);
        if (miniFloatView != null && !isDictationMode
                && isMinFloatViewAttached
                && needShowNoTalkGuide
                && !thisTimeHasCard) {
            final boolean isOnline = AgentServiceManager.getInstance().isNetworkConnected();
            Observable<NoTalkGuideCardData> sourceCard = isOnline ? NoTalkGuideManager.GuideHelper.getOnlineGuideCard()
                    : NoTalkGuideManager.GuideHelper.getOfflineGuideCard();

            sourceCard.subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn((AndroidSchedulers.mainThread()))
                    .subscribe(this::onNoTalkGuideLoaded, throwable -> onNoTalkGuideFailed(isOnline, throwable));
        }
    }

    /**
     * The no-talk command cache is cleared so the next guide builds a fresh list. A detached
     * window or a visible ask text shows nothing.
     */
    private void onNoTalkGuideLoaded(NoTalkGuideCardData noTalkGuideCardData) throws Exception {
        RecommendCommandList.RecommendCommandFactory.clearCache(CommandType.NoTalkCommandType.INSTANCE);

        if (miniFloatView != null) {
            boolean isMinFloatViewAttach = miniFloatView.isAttachedToWindow();
            String askText = miniFloatView.getInputText();
            LogUtils2.i(TAG, "aw:" + isMinFloatViewAttach);
            LogUtils2.i(TAG, "askText :" + askText);
            if (isMinFloatViewAttach) {
                if (!TextUtils.isEmpty(askText) && miniFloatView.isAskTextShowing()) {
                    //无说词引导不打断真正的结果
                    LogUtils2.i(TAG, "noTalkGuide return by ask text");
                    return;
                }
                // The guide is requested as a card without praise, then marked shown for
                // NoTalkGuideManager's rules.
                noTalkGuideCardData.setShowPraise(false);
                EventDispatcher.getInstance().requestCardView(noTalkGuideCardData);
                NoTalkGuideManager.GuideHelper.onGuideShown();
            }
        }
    }

    /**
     * The cache is cleared only for an online failure. The fallback card uses the default guide
     * list online or the single offline item offline, after any result card is cleared.
     */
    private void onNoTalkGuideFailed(boolean isOnline, Throwable throwable) throws Exception {
        LogUtils2.i(TAG, throwable.getMessage(), throwable);
        if (isOnline) {
            RecommendCommandList.RecommendCommandFactory.clearCache(CommandType.NoTalkCommandType.INSTANCE);
        }
        if (miniFloatView != null) {
            boolean isMinFloatViewAttach = miniFloatView.isAttachedToWindow();
            String askText = miniFloatView.getInputText();
            LogUtils2.i(TAG, "aw:" + isMinFloatViewAttach);
            if (isMinFloatViewAttach) {
                if (!TextUtils.isEmpty(askText) && miniFloatView.isAskTextShowing()) {
                    //无说词引导不打断真正的结果
                    LogUtils2.i(TAG, "noTalkGuide return by ask text");
                    return;
                }

                NoTalkGuideCardData noTalkGuideCardData = new NoTalkGuideCardData();
                noTalkGuideCardData.setRecommendList(null);
                noTalkGuideCardData.setShowPraise(false);

                List<NoTalkGuideItem> guideItemList;
                if (isOnline) {
                    guideItemList = NoTalkGuideManager.GuideHelper.getDefaultGuideList();
                } else {
                    guideItemList = new ArrayList<>();
                    guideItemList.add(NoTalkGuideManager.GuideHelper.getOfflineGuideItem());
                }

                noTalkGuideCardData.getGuideList().addAll(guideItemList);
                clearResultCard();
                EventDispatcher.getInstance().requestCardView(noTalkGuideCardData);
                NoTalkGuideManager.GuideHelper.onGuideShown();
            }
        }
    }

    /**
     * In dictation, a hide is posted 1000 ms later and replaces any earlier one. An attached
     * window without a showing record view either shows the pending chat view or closes after 3000
     * ms when locked, or 6000 ms otherwise.
     */
    public void startErrorDisappearTimer() {
        if (isDictationMode2()) {
            handler.removeMessages(MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT);

            Message msg = handler.obtainMessage(MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT);
            handler.sendMessageDelayed(msg, (long) 1000);
        }

        if (isMinFloatViewAttached()) {
            if (RecordViewStateManager.getInstance().isRecordViewShowing()) {
                return;
            }

            final int time;
            if (ChatViewStatusManager.getInstance().isPendingShow()) {
                ChatViewStatusManager.getInstance().showPending();
                return;
            }

            if (DeviceStateUtil.isScreenLocked(appContext)) {
                time = 3000;
            } else {
                time = 6000;
            }

            MinFloatDisappearEngine.getInstance().startTimer(time, 3, false);
        }
    }

    /**
     * Only acts when the window is attached. It stops by user, then stops recording and TTS in
     * that order.
     */
    public void updateSpeechToDirectIdle() {
        LogUtils2.d(TAG, "updateSpeechToDirectIdle");

        if (!isMinFloatViewAttached()) {
            return;
        }

        SpeechManager.getInstance().onStopByUser();
        AgentServiceManager.getInstance().stopRecording();
        AgentServiceManager.getInstance().stopTts();
    }

    public void onRecognizeStart() {
        LogUtils2.v(TAG, "STATUS_RECOGNIZE_START");

        MinFloatDisappearEngine.getInstance().stopTimer(104);

        // A new listen cancels a pending dictation hide, so the window does not minimize while the
        // user speaks.
        if (isDictationMode2()) {
            handler.removeMessages(MSG_TYPE_COMMAND_STATUS_HIDE_MINIFLOAT);
        }

        // Undoes setMinFloatCardVisible(false), so listening always shows the view.
        if (miniFloatView != null && miniFloatView.getVisibility() == View.GONE) {
            miniFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void onRecognizeError() {
        LogUtils2.v(TAG, "STATUS_RECOGNIZE_ERROR");
        // Recognition is cancelled only while the window is attached.
        if (isMinFloatViewAttached()) {
            AgentServiceManager.getInstance().cancelRecognize();
        }
    }

    public void onNetworkProblem() {
        LogUtils2.v(TAG, "SpeechStatusEvent.STATUS_NOT_NETWORK_PROBLEM");
        if (isMinFloatViewAttached()) {
            AgentServiceManager.getInstance().cancelRecognize();
        }
    }

    /**
     * The timer is recomputed from the card and restarted. Any pending hide then stops it and
     * hides. pendingHide is cleared here, but pendingCommandHide stays set until status 9 or a
     * reset.
     */
    public void onTtsCompleted() {
        LogUtils2.v(TAG, "STATUS_TTS_COMPLETED");
        calculateTimeByCard(nowCardData);
        MinFloatDisappearEngine.getInstance().restartTimer();

        if (pendingHide || pendingCommandHide) {
            MinFloatDisappearEngine.getInstance().stopTimer(106);
            updateCommandHide();
        }
        pendingHide = false;
    }

    public void onTtsStart() {
        LogUtils2.v(TAG, "STATUS_TTS_START, isNotChangeState: " + RecordViewStateManager.getInstance().isNotChangeState());
        // Processing is cleared in continuous dialogue or when the state must not change, so the
        // record view leaves its processing look while speech plays.
        if (isMinFloatViewAttached() && (SpeechManager.getInstance().isContinuousDialogueEnabled()
                || RecordViewStateManager.getInstance().isNotChangeState())) {
            RecordViewStateManager.getInstance().setProcessing(false);
        }
        if (pendingCommandHide) {
            updateCommandHide();
        }
    }

    /**
     * 根据卡片类型决定悬浮窗消失时间
     */
    public void calculateTimeByCard(BaseCardData preData) {
        LogUtils2.v(TAG, "calculateTimeByCard the data is " + preData + ", dictation is " + isDictationMode2());

        // In dictation the window never times out on its own; the timer is stopped.
        if (isDictationMode2()) {
            MinFloatDisappearEngine.getInstance().stopTimer(107);
            return;
        }

        if (preData == null) {
            return;
        }

        LogUtils2.v(TAG, "isNeedRecognize: " + preData.isNeedRecognize() + ", Schedule: " + Schedule.needNotDisappear);
        // Cards that wait for user input (asks, choices, apps, maps, contacts, SIMs, intents, a
        // card that needs recognition, or a schedule while its static flag is set) keep the window
        // open. Any other card closes it after its own getFloatDisappearTime.
        if (preData instanceof AskCardData || preData instanceof SelectCardData
                || preData instanceof AppCardData || preData instanceof MapChooseCardData
                || preData instanceof ContactsChooseCardData || preData instanceof SimCardData
                || preData instanceof IntentChooseCardData || preData.isNeedRecognize()
                || (preData instanceof Schedule && Schedule.needNotDisappear)) {
            LogUtils2.d(TAG, "calculateTimeByCard is select card or ask card, directly return;");
        } else {
            int time = preData.getFloatDisappearTime();
            LogUtils2.d(TAG, "calculateTimeByCard is: " + time);
            MinFloatDisappearEngine.getInstance().startTimer(time, 1, true);
        }
    }

    public boolean isDictationMode2() {
        // True only for a non-null state whose isDictation is true, so a cleared state (null)
        // never counts.
        boolean dictation = floatWinStatus != null && floatWinStatus.isDictation();
        LogUtils2.v(TAG, "getDictationFlag" + dictation);
        return dictation;
    }

    public boolean isCardAnimationRunning() {
        return cardAnimationRunning;
    }

    public void setCardAnimationRunning(boolean running) {
        cardAnimationRunning = running;
    }

    public void setPendingCardData(BaseCardData cardData) {
        pendingCardData = cardData;
    }

    public void setNowCardData(BaseCardData cardData) {
        nowCardData = cardData;
    }

    public BaseCardData getNowCardData() {
        return nowCardData;
    }

    private void runStartFullScreen(BaseCardData data, boolean showCard, int jumpType, boolean isFromMinFloat,
            boolean skipReport) {
        startFullScreenActivityInternal(data, showCard, jumpType, isFromMinFloat, skipReport);
    }

    /**
     * Always posted to the main thread, even when already there, so the launch runs after the
     * current message finishes.
     */
    public void startFullScreenActivity(BaseCardData data, boolean showCard, int jumpType, boolean isFromMinFloat,
            boolean skipReport) {
        TaskExecutor.getInstance().scheduleOnMain(
                () -> runStartFullScreen(data, showCard, jumpType, isFromMinFloat, skipReport));
    }

    /**
     * Prepares the window for hand-off, builds the target intent (full page, car page or privacy
     * page), sets extras by jumpType, resets the command status and starts the activity on the
     * right display.
     */
    private void startFullScreenActivityInternal(BaseCardData data, boolean showCard, int jumpType,
            boolean isFromMinFloat, boolean skipReport) {
        LogUtils2.d(TAG, "preData: " + data + ", showCard: " + showCard + ", jumpType: " + jumpType
                + ", isFromMinFloat: " + isFromMinFloat);
        // Set first, so a window removed during the hand-off keeps its NLU slots.
        cardAnimationRunning = true;
        if (miniFloatView != null) {
            // The view's current animation index goes to the record view so its animation can
            // continue across the change.
            RecordViewStateManager.getInstance().setAnimationIndex(miniFloatView.getCurrentAnimationIndex());
        }
        MinFloatDisappearEngine.getInstance().stopTimer(108);
        // Outside full screen and continuous or duplex dialogue, a card start only cancels
        // recognition. A plain start reports "full" (unless skipped) and stops recording.
        if (!isJoviInFullscreen() && !SpeechManager.getInstance().isContinuousDialogueEnabled()
                && !SpeechManager.getInstance().isDuplexEnabled()) {
            if (showCard) {
                AgentServiceManager.getInstance().cancelRecognize();
            } else {
                if (!skipReport) {
                    DataReportUtil.getInstance().report("" + System.currentTimeMillis(), "full");
                }
                AgentServiceManager.getInstance().stopRecording();
            }
        }
        Intent intent = new Intent();
        Context context = appContext;
        Bundle bundle = null;
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            // A car display that is active and a call from the car phone app open the second
            // full-screen activity on the car display with no animation.
            if (DisplayManager.getInstance().isCarDisplayActive() && isCallerCarPhone()) {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, 0, 0);
                options.setLaunchDisplayId(DisplayManager.getInstance().getCarDisplayId());
                bundle = options.toBundle();
                intent.setClass(appContext, FullScreenInteractionActivity2.class);
            } else {
                // An existing full page is finished first so the new one starts fresh. With
                // skipReport the holder is told at once that full screen is no longer showing.
                WeakReference<Activity> reference = AgentApplication.getFullActivityReference();
                if (reference != null && reference.get() != null) {
                    Activity activity = reference.get();
                    if (activity != null && !activity.isDestroyed()) {
                        activity.finish();
                        if (skipReport) {
                            FullScreenStateHolder.getInstance().setFullScreenShow(false);
                        }
                    }
                }
                intent.setClass(appContext, FullScreenInteractionActivity.class);
            }
        } else {
            // Without consent, the lite build opens a privacy activity: the flip-outside one on
            // display 1, otherwise the dialog activity with next "float". The full build uses the
            // privacypermission deep link.
            if (AgentFlags.isLite) {
                if (DeviceUtils.isFlipDevice() && DeviceUtils.getCurrentDisplay() == 1) {
                    intent = new Intent(DeviceUtils.getOutsideDisplayContext(), FlipOutSidePrivacyPermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = new Intent(AgentApplication.getContext(), BasePrivacyDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("next", "float");
                }
            } else {
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("agent://privacypermission"));
            }
            // A privacy page on display 1 over a lock screen asks the system to unlock first.
            if (DeviceUtils.getCurrentDisplay() == 1 && SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                SystemSettingsHelper.requestUnlock();
            }
        }
        // The card is handed over as the pending card, with the full-card flag set, for the full
        // page to pick up.
        if (showCard) {
            setShowFullCardFlag(true);
            setPendingCardData(data);
        }
        intent.putExtra("isFromMinFloat", isFromMinFloat);
        intent.putExtra("isKeyBoardMode", FloatViewUtils.isKeyboardMode(displayMode));
        // jumpType 2 opens the edit view with the current ask text, source "1" and from "06".
        // jumpType 3 opens the edit view with no text. 0 gives from "04", and any other value
        // (such as the privacy path's -1) gives "03".
        if (jumpType == 2) {
            intent.putExtra("from", "06");
            intent.putExtra("key_enter_edit_view", getAskTextContent());
            intent.putExtra("key_enter_edit_view_source", "1");
            intent.setAction("action_enter_edit_view");
        } else if (jumpType == 3) {
            intent.putExtra("from", "06");
            intent.setAction("action_enter_edit_view");
        } else if (jumpType == 0) {
            intent.putExtra("from", "04");
        } else {
            intent.putExtra("from", "03");
        }
        intent.putExtra("show_keyboard", 2 == jumpType || 3 == jumpType);
        LogUtils2.v(TAG, "start full activity, showcard: " + showCard);
        intent.putExtra("key_show_hot_command", !showCard);
        // Limits resolution of the intent to this app's package.
        intent.setPackage("com.vivo.base.agent");
        setStartFlags(intent);
        getInstance().setCardAnimationRunning(true);
        ChatViewStatusManager.getInstance().setPendingShow(true);
        if (data instanceof TimeSceneCardData) {
            ((TimeSceneCardData) data).setToFullActivity(true);
        }
        if (data instanceof BusInfoCardData) {
            ((BusInfoCardData) data).setJumpType(jumpType);
        }
        // Command state is reset and status 0 reported before the start, because the full page
        // takes over from the window.
        resetCommandStatus(-1, -1);
        dispatchCommandStatus(0);
        intent.putExtra("showCard", showCard);
        // On a flip device the launch display follows the current display (1 outside, 0 otherwise)
        // through the outside display context. Otherwise the car options, or none, apply.
        if (DeviceUtils.isFlipDevice()) {
            ActivityOptions options = ActivityOptions.makeBasic();
            if (DeviceUtils.getCurrentDisplay() == 1) {
                options.setLaunchDisplayId(1);
            } else {
                options.setLaunchDisplayId(0);
            }
            ActivityLauncher.startActivityWithOptions(DeviceUtils.getOutsideDisplayContext(), intent, options.toBundle());
        } else {
            ActivityLauncher.startActivityWithOptions(AgentApplication.getContext(), intent, bundle);
        }
        DeviceStateUtil.closeSystemDialogs(AgentApplication.getContext());
        // The in-fullscreen flag is cleared after each launch.
        setJoviInFullscreen(false);
    }

    private boolean isCallerCarPhone() {
        return TextUtils.equals(EventDispatcher.getInstance().getCallerApp(), "com.vivo.car.phone");
    }

    /**
     * true opens ChatInteractionActivity and false the cat-game action. The lite build cannot run
     * the game, so it sends an install reminder payload, answers "success" and returns. Without
     * consent the privacy pages open instead.
     */
    public void startChatFull(boolean startChatFull) {
        MinFloatDisappearEngine.getInstance().stopTimer(108);
        Intent intent = new Intent();
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            if (!startChatFull) {
                if (AgentFlags.isLite) {
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.createInstallPayload("com.vivo.agent",
                            appContext.getString(R.string.jovi_title), false,
                            appContext.getString(R.string.install_remind_agent)));
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                intent.setAction("vivo.intent.action.CHAT_CAT_GAME");
            } else {
                intent.setClass(appContext, ChatInteractionActivity.class);
            }
            intent.putExtra("from", 19);
        } else if (AgentFlags.isLite) {
            if (DeviceUtils.isFlipDevice() && DeviceUtils.getCurrentDisplay() == 1) {
                intent = new Intent(DeviceUtils.getOutsideDisplayContext(), FlipOutSidePrivacyPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(AgentApplication.getContext(), BasePrivacyDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("agent://privacypermission"));
        }
        LogUtils2.v(TAG, "start chat full activity startChatFull = " + startChatFull);
        setStartFlags(intent);
        getInstance().setCardAnimationRunning(true);
        // The slide animation is used except for the lite flip-outside start, which uses display 1
        // options instead.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(appContext,
                R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        // The window is removed before the chat page starts. cardAnimationRunning is already true,
        // so the NLU slots survive the removal.
        removeFloatWindow();
        if (AgentFlags.isLite && DeviceUtils.isFlipDevice() && DeviceUtils.getCurrentDisplay() == 1) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(1);
            ActivityLauncher.startActivityWithOptions(DeviceUtils.getOutsideDisplayContext(), intent, options.toBundle());
        } else {
            ActivityLauncher.startActivityWithOptions(appContext, intent, compat.toBundle());
        }
        DeviceStateUtil.closeSystemDialogs(AgentApplication.getContext());
        setJoviInFullscreen(false);
    }

    /**
     * These flags replace, not merge with, any flags set on the intent before, including
     * FLAG_ACTIVITY_NEW_TASK from the privacy branches. If the current activity belongs to this
     * app or voice wakeup and the screen is unlocked, the intent gets NEW_TASK | SINGLE_TOP.
     * Otherwise it gets NEW_TASK | CLEAR_TOP | CLEAR_TASK.
     */
    private void setStartFlags(Intent intent) {
        ComponentName currentActivity = EventDispatcher.getInstance().getCurrentActivity();
        // ComponentName.toString contains the package name, so this matches any activity of this
        // app or of voice wakeup.
        if (currentActivity != null && !TextUtils.isEmpty(currentActivity.toString())
                && (currentActivity.toString().contains("com.vivo.base.agent")
                || currentActivity.toString().contains("com.vivo.voicewakeup"))
                && !SpecialStateBaseUtil.checkLockScreen(appContext)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * The lite build only sends the install reminder and returns. Otherwise it starts the v-play
     * action (or a privacy page), passing the category as title and the recognized query as
     * original query.
     */
    public void startChatVPlay() {
        if (AgentFlags.isLite) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.createInstallPayload("com.vivo.agent",
                    appContext.getString(R.string.jovi_title), false,
                    appContext.getString(R.string.install_remind_agent)));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        MinFloatDisappearEngine.getInstance().stopTimer(108);
        Intent intent = new Intent();
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            intent.setAction("vivo.intent.action.CHAT_V_PLAY");
        } else if (AgentFlags.isLite) {
            if (DeviceUtils.isFlipDevice() && DeviceUtils.getCurrentDisplay() == 1) {
                intent = new Intent(DeviceUtils.getOutsideDisplayContext(), FlipOutSidePrivacyPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(AgentApplication.getContext(), BasePrivacyDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("agent://privacypermission"));
        }
        LocalSceneItem currentVerticalPayloadNotClear = EventDispatcher.getInstance()
                .getCurrentVerticalPayloadNotClear();
        String originQuery = "";
        String titleName;
        // Title and query come from the current vertical payload's slot skill_category and nlg
        // asr. Without a payload or slot both stay empty.
        if (currentVerticalPayloadNotClear != null && currentVerticalPayloadNotClear.getSlot() != null) {
            titleName = currentVerticalPayloadNotClear.getSlot().get("skill_category");
            originQuery = currentVerticalPayloadNotClear.getNlg().get("asr");
        } else {
            titleName = "";
        }
        intent.putExtra("originQuery", originQuery);
        intent.putExtra("titleName", titleName);
        LogUtils2.v(TAG, "start chat v_play activity");
        setStartFlags(intent);
        getInstance().setCardAnimationRunning(true);
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(appContext,
                R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        removeFloatWindow();
        if (AgentFlags.isLite && DeviceUtils.isFlipDevice() && DeviceUtils.getCurrentDisplay() == 1) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(1);
            ActivityLauncher.startActivityWithOptions(DeviceUtils.getOutsideDisplayContext(), intent, options.toBundle());
        } else {
            ActivityLauncher.startActivityWithOptions(appContext, intent, compat.toBundle());
        }
        DeviceStateUtil.closeSystemDialogs(AgentApplication.getContext());
        setJoviInFullscreen(false);
    }

    public void startFullWithApp(String appName, String packageName) {
        Intent intent = new Intent();
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        // Both extras ride on an intent that startFull completes and launches on the main thread.
        postStartFull(intent);
    }

    @Deprecated
    public void startFullWithCommand(String command) {
        startFullWithCommand(command, 3);
    }

    /**
     * The command and its query source travel as extras to the full page, which runs the command
     * itself.
     */
    public void startFullWithCommand(String command, int querySource) {
        Intent intent = new Intent();
        intent.putExtra("command", command);
        intent.putExtra("query_source", querySource);
        postStartFull(intent);
    }

    private void postStartFull(Intent intent) {
        TaskExecutor.getInstance().scheduleOnMain(() -> runStartFull(intent));
    }

    private void runStartFull(Intent intent) {
        startFull(intent);
    }

    /**
     * Recording stops unless continuous or duplex dialogue keeps it. The full page starts through
     * startActivitySafely with the same flag rules as the other starts.
     */
    private void startFull(Intent intent) {
        MinFloatDisappearEngine.getInstance().stopTimer(108);
        if (!SpeechManager.getInstance().isContinuousDialogueEnabled() && !SpeechManager.getInstance().isDuplexEnabled()) {
            AgentServiceManager.getInstance().stopRecording();
        }
        intent.setClass(appContext, FullScreenInteractionActivity.class);
        LogUtils2.v(TAG, "start full activity");
        intent.setPackage("com.vivo.base.agent");
        setStartFlags(intent);
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    public void startHybrid(String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        String path = url.replace("hap://app/", "");
                        String packageName = path.substring(0, path.indexOf("/"));
                        String params = path.substring(path.indexOf("/"));
                        HybridUtil.startHybrid(AgentApplication.getContext(), packageName,
                                HybridUtil.parseParams(params), "", "");
                    }
                } catch (Exception e) {
                    LogUtils2.e(TAG, "startHybrid error!", e);
                }
            }
        }, 100L);
    }

    public void onBonusStatusChange(long elapsedTime, int remainTimes) {
        // Bonus updates only reach a window that is showing.
        if (miniFloatView != null && miniFloatView.isShowing()) {
            miniFloatView.updateBonusStatus(elapsedTime, remainTimes);
        }
    }

    public int getCommandStatus() {
        LogUtils2.d(TAG, "getCommandStatus:" + commandStatus);
        return commandStatus;
    }

    /**
     * 是否在展示全屏界面
     */
    public boolean getShowFullCardFlag() {
        // Reads fullCardShown, which startFullScreenActivityInternal sets for card starts.
        LogUtils2.d(TAG, "getShowFullCardFlag: " + fullCardShown);
        return fullCardShown;
    }

    /**
     * 设置展示全屏页面状态
     */
    public void setShowFullCardFlag(boolean isShowFullCardFlag) {
        LogUtils2.d(TAG, "setShowFullCardFlag: " + isShowFullCardFlag);
        fullCardShown = isShowFullCardFlag;
    }

    public boolean isJoviInFullscreen() {
        // Reads showFullCardFlag, which every full-screen or chat start clears after launching.
        return showFullCardFlag;
    }

    public void setJoviInFullscreen(boolean isInFull) {
        showFullCardFlag = isInFull;
    }

    public boolean isSpeechStarted() {
        return speechStarted;
    }

    public boolean isAllowedPackage(String topPackage) {
        // Any name without PushViewActivity is allowed and marks the push-view check as done. The
        // push view page itself depends on its setting.
        if (!topPackage.contains("PushViewActivity")) {
            AppSettings.getInstance().setPushViewChecked(true);
            return true;
        }

        return AppSettings.getInstance().isPushViewAllowed();
    }

    public void clearAskText() {
        if (miniFloatView != null) {
            LogUtils2.d(TAG, "clearAskText");
            // A null ask text clears what the view shows.
            miniFloatView.setAskText((String) null);
        }
    }

    public void switchToResultView() {
        if (miniFloatView != null) {
            // true moves the record view into its result state.
            miniFloatView.switchRecordState(true);
        }
    }

    public boolean isMinFloatFlag() {
        return minFloatFlag;
    }

    public void setMinFloatFlag(boolean isMinFloatFlag) {
        minFloatFlag = isMinFloatFlag;
    }

    public boolean isCreateWithCmd() {
        return createWithCmd;
    }

    public void setCreateWithCmd(boolean createWithCommand) {
        LogUtils2.d(TAG, "setCreateWithCmd : " + createWithCommand);
        createWithCmd = createWithCommand;
    }

    public void setCreateCommandFlag(boolean createCommandFlag) {
        this.createCommandFlag = createCommandFlag;
    }

    public boolean isPendingHideFlag() {
        return pendingHide;
    }

    private Intent pendingIntent = null;

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public boolean isCarWindowFlag() {
        return carWindowFlag;
    }

    /**
     * true switches appContext to the car context and rechecks the scale density. false only
     * clears the flag and keeps the current context.
     */
    public void setCarWindowFlag(boolean carWindowFlag) {
        this.carWindowFlag = carWindowFlag;
        if (carWindowFlag) {
            appContext = DisplayManager.getCarContext();
            setDisplayScaleFlag(true);
        }
    }

    /**
     * Worked example: with a baseline of 3.0 and a new density of 3.3, the flag turns true and the
     * baseline becomes 3.3. A second call at 3.3 leaves the flag true. Passing false clears the
     * flag without touching the baseline.
     */
    public void setDisplayScaleFlag(boolean modified) {
        final float newScaleDensity = AgentApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        if (modified) {
            if (newScaleDensity != scaledDensity) {
                scaledDensity = newScaleDensity;
                displayScaleChanged = true;
            }
        } else {
            displayScaleChanged = false;
        }
    }

    public boolean isDisplayScaleChanged() {
        return displayScaleChanged;
    }

    /**
     * Empty while the window is detached or no ask card is stored, so callers such as the
     * edit-view intent never get null.
     */
    public String getAskTextContent() {
        if (isMinFloatViewAttached() && askCardData != null) {
            return askCardData.getTextContent();
        } else {
            return "";
        }
    }

    public void setAskCardData(AskCardData askData) {
        askCardData = askData;
    }

    /**
     * Set by handleDataChange, createFloatWindowView and setAskCardData; cleared at recognition
     * start.
     */
    private AskCardData askCardData;

    public String getAskText() {
        return mAskText;
    }

    public void setAskText(String askText) {
        mAskText = askText;
    }

    public boolean isDictationShowing() {
        return isDictationMode2();
    }

    /**
     * A card-specific background from CardBackgroundManager wins. Otherwise a pad uses a default
     * built for night mode, and a phone decodes the unfold background for a complex hybrid last
     * card on a non-small screen, else the plain one. A NullPointerException in that lookup falls
     * back to the plain background.
     */
    public Bitmap getFullScreenBitmap() {
        Bitmap bitmap = null;
        if (nowCardData != null) {
            bitmap = CardBackgroundManager.getInstance().getBackgroundBitmap(nowCardData);
        }

        if (bitmap == null) {
            if (DeviceUtils.isPadDevice()) {
                boolean nightMode = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
                bitmap = CardBackgroundManager.getInstance().createDefaultBitmap(nightMode);
            } else {
                try {
                    if (FloatFullscreenCardManager.getInstance().getLastCard() != null
                            && FloatFullscreenCardManager.getInstance().getLastCard().isComplexHybridCard()
                            && !DeviceUtils.isSmallScreen()) {
                        bitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.full_screen_card_view_unfold_bkg);
                    } else {
                        bitmap = BitmapFactory
                                .decodeResource(appContext.getResources(),
                                        R.drawable.full_screen_card_view_bkg);
                    }
                } catch (NullPointerException e) {
                    LogUtils2.e(TAG, e.getMessage());
                    bitmap = BitmapFactory
                            .decodeResource(appContext.getResources(),
                                    R.drawable.full_screen_card_view_bkg);
                }
            }

        }
        return bitmap;
    }

    public Drawable getFullScreenDrawable() {
        // Same choice as getFullScreenBitmap without the card-specific step.
        Drawable drawable;
        if (DeviceUtils.isPadDevice()) {
            boolean nightMode = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
            drawable = CardBackgroundManager.getInstance().createDefaultDrawable(nightMode);
        } else {
            try {
                if (FloatFullscreenCardManager.getInstance().getLastCard() != null
                        && FloatFullscreenCardManager.getInstance().getLastCard().isComplexHybridCard()
                        && !DeviceUtils.isSmallScreen()) {
                    drawable = appContext.getDrawable(R.drawable.full_screen_card_view_unfold_bkg);
                } else {
                    drawable = appContext.getDrawable(R.drawable.full_screen_card_view_bkg);
                }
            } catch (NullPointerException e) {
                LogUtils2.e(TAG, e.getMessage());
                drawable = appContext.getDrawable(R.drawable.full_screen_card_view_bkg);
            }
        }

        return drawable;
    }

    public int getBackgroundColor() {
        return speechDataManager.getBackgroundColor();
    }

    public void captureScreen() {
        speechDataManager.capture();
    }

    public void releaseScreenCapture() {
        speechDataManager.release();
    }

    private FloatWindowListener floatListener;

    /**
     * The view is told whether a listener exists, so it can decide whether to report drags and
     * flings.
     */
    public void setFloatListener(FloatWindowListener listener) {
        this.floatListener = listener;
        if (miniFloatView != null) {
            miniFloatView.setHasFloatListener(listener != null);
        }
    }

    public void notifyHideListener() {
        if (floatListener != null) {
            floatListener.onHide(false);
        }
    }

    public void notifyHideListenerWithAnim() {
        if (floatListener != null) {
            floatListener.onHide(false, false);
        }
    }

    public void notifyProgressListener(float progress) {
        if (floatListener != null) {
            floatListener.onSliding(progress);
        }
    }

    public void notifyShowListenerWithAnim() {
        if (floatListener != null) {
            floatListener.onShow(false, false);
        }
    }

    /**
     * Volatile because it is read from the listeners' threads as well as the main thread.
     */
    private volatile WindowState floatWinStatus;

    /**
     * Dictation is refused while required permissions are missing. The state stays as it was and
     * nothing is logged.
     */
    public void setFloatWinStatus(WindowState windowState) {
        if (!PrivacyPermissionHelper.hasRequiredPermissions()
                && windowState == WindowState.DictationState.INSTANCE) {
            return;
        }
        String preWindowState = (floatWinStatus == null) ? "null" : floatWinStatus.getName();
        String curWindowState = (windowState == null) ? "null" : windowState.getName();
        LogUtils2.i(TAG, "setFloatWinStatus pre: " + preWindowState + " now:" + curWindowState);

        // A repeat of the same state is ignored, except the main state, which is applied again so
        // the view rebuilds its main layout. The change handler runs before assignment so it sees
        // the previous state.
        if (floatWinStatus != windowState || windowState == WindowState.MainState.INSTANCE) {
            onFloatWinStatusChanged(floatWinStatus, windowState);
            floatWinStatus = windowState;
        }
    }

    public WindowState getFloatWinStatus() {
        return floatWinStatus;
    }

    /**
     * Leaves the old state (dictation or anime, where anime also reports, releases audio and
     * restores content height) before entering the new one. With a null view nothing happens, but
     * the state is still stored by the caller.
     */
    private void onFloatWinStatusChanged(WindowState preWindowState, WindowState newWindowState) {
        if (miniFloatView != null) {
            if (preWindowState == WindowState.DictationState.INSTANCE) {
                miniFloatView.exitDictationState();
            } else if (preWindowState == WindowState.AnimeState.INSTANCE) {
                AnimeAudioManager.Companion.getInstance().reportFinished();
                AnimeAudioManager.Companion.getInstance().release();
                miniFloatView.exitAnimeState();
                miniFloatView.setContentLayoutIsMatchHeight(false);
            }
            if (newWindowState == WindowState.MainState.INSTANCE) {
                miniFloatView.showMainState();
            } else if (newWindowState == WindowState.RecordingState.INSTANCE) {
                miniFloatView.showRecordingState();
            } else if (newWindowState == WindowState.ResultState.INSTANCE) {
                miniFloatView.showResultState(true);
            } else if (newWindowState == WindowState.DictationState.INSTANCE) {
                miniFloatView.showDictationState();
            } else if (newWindowState == WindowState.AnimeState.INSTANCE) {
                miniFloatView.showAnimeState();
            }
        }
    }

    /**
     * Clears text, card views and the current card. clearOnlyCardView below keeps the text and
     * card data.
     */
    public void clearResultCard() {
        LogUtils2.d(TAG, "clearResultCard");
        if (isMinFloatViewAttached()) {
            miniFloatView.setResultText((String) null);
            miniFloatView.clearCardView();
            setNowCardData((BaseCardData) null);
        }
    }

    public void clearOnlyCardView() {
        LogUtils2.d(TAG, "clearOnlyCardView");
        if (isMinFloatViewAttached()) {
            miniFloatView.clearCardView();
        }
    }

    public void setLastAppId(String appID) {
        lastAppId = appID;
    }

    public String getLastAppId() {
        return lastAppId;
    }

    /**
     * Set from the type at creation and reset to 0 by clearAllFloatState. FloatViewUtils
     * interprets it as voice, keyboard, text, hidden or full-screen mode.
     */
    private int displayMode = 0;

    public int getDisplayMode() {
        return displayMode;
    }

    public boolean isSecondLayerVisible() {
        return miniFloatView != null && miniFloatView.isSecondLayerVisible();
    }

    /**
     * 将请求得到的指令信息展示在悬浮窗上
     * @param extFloatData 请求得到的数据
     */
    private void applyExtData(HotCommandData extFloatData) {
        // null clears both lists. Nothing is applied once rebuildViews has dropped the view.
        if (miniFloatView == null) {
            return;
        }
        miniFloatView.setTipList(extFloatData != null ? extFloatData.getTipList() : null);
        miniFloatView.setMainQueryList(extFloatData != null ? extFloatData.getMainQueryList() : null);
    }

    public void showFestivalCard(BaseCardData data) {
        if (isMinFloatViewAttached()) {
            miniFloatView.showFestivalCard(data);
        }
    }

    public void setAnimeModel(AnimeModel model) {
        if (isMinFloatViewAttached()) {
            miniFloatView.setAnimeModel(model);
        }
    }

    public void stopFestivalAnim() {
        if (isMinFloatViewAttached()) {
            miniFloatView.stopFestivalAnim();
        }
    }

    /**
     * Gives false for a detached window instead of asking the view.
     */
    public boolean isMinFloatContentShowing() {
        if (isMinFloatViewAttached()) {
            return miniFloatView.isContentShowing();
        }
        return false;
    }

    public boolean isHideFragmentShow() {
        LogUtils2.d(TAG, "isHideFragmentShow: " + hideFragmentShow);
        return hideFragmentShow;
    }

    public void setHideFragmentShow(boolean show) {
        hideFragmentShow = show;
    }

    public void setCarWindowViewSilence(boolean isSilence) {
        LogUtils2.d(TAG, "setCarWindowViewSilence: " + isSilence);
        carSilence = isSilence;
    }

    /**
     * Heard by the full-screen page (the manager's show/hide/slide notices) and by the min float
     * view (its FloatAnimView's drag and fling). Each side implements the on-Float-Anim forms it
     * needs; the notice forms pass on to them.
     */
    public interface FloatWindowListener {
        /**
         * Each default below forwards a notice to its animation hook, so a listener that only
         * overrides the hooks still hears the notices.
         */
        default void onSliding(float progress) {
            onFloatAnimProgress(progress);
        }

        /**
         * Both show notices end the animation the same way and ignore their arguments.
         */
        default void onShow(boolean isBottom) {
            onFloatAnimEnd(false, true);
        }

        default void onShow(boolean isBottom, boolean withAnimate) {
            onFloatAnimEnd(false, true);
        }

        /**
         * Both hide notices only report the float state as not shown.
         */
        default void onHide(boolean isBottom) {
            onFloatStateChanged(false);
        }

        default void onHide(boolean isBottom, boolean withAnimate) {
            onFloatStateChanged(false);
        }

        /** FloatAnimView: a fling or snap begins (animated when true). */
        default void onFlingStart(boolean animated) {
            onFloatAnimStart(animated);
        }

        default void onSnapStart(boolean animated, boolean showFull) {
        }

        default void onEdgeChanged(boolean atEdge) {
        }

        /**
         * Drag progress arrives as the alpha argument of onFloatAnimUpdate.
         */
        default void onProgressChanged(float progress) {
            onFloatAnimUpdate(progress);
        }

        /** An animated snap is an upward fling; an unanimated one ends a drag released downward. */
        default void onSnapEnd(boolean animated, boolean showFull) {
            if (animated) {
                onFlingAnimEnd(true, showFull);
            } else {
                onDragAnimEnd(false, showFull);
            }
        }

        /**
         * The hooks below do nothing by default; implementers override only what they need.
         */
        default void onFloatAnimStart(boolean needPre) {
        }

        default void onFloatAnimProgress(float progress) {
        }

        default void onFloatAnimUpdate(float alpha) {
        }

        default void onFloatAnimUpdate(boolean z, boolean z1) {
        }

        default void onFloatAnimEnd(boolean canceled, boolean enterOrExit) {
        }

        default void onFloatStateChanged(boolean shown) {
        }

        default void onDragAnimEnd(boolean isUp, boolean immediately) {
        }

        default void onFlingAnimEnd(boolean isUp, boolean immediately) {
        }
    }

    public void showBottomButton() {
        if (miniFloatView != null) {
            miniFloatView.showBottomButton();
        }
    }

    public void hideBottomButton() {
        if (miniFloatView != null) {
            miniFloatView.hideBottomButton();
        }
    }

    public void hideBottomButtonDirectly() {
        if (miniFloatView != null) {
            miniFloatView.hideBottomButtonDirectly();
        }
    }

    public void changeKeyboardStatus(boolean isShow) {
        if (miniFloatView != null) {
            miniFloatView.changeKeyboardStatus(isShow, true);
        }
    }

    /**
     * 全屏模式下将卡片存一下，方便全屏的时候恢复
     */
    private void addCardIfFullScreen(int displayMode, BaseCardData data) {
        // The card is saved only in a full-screen mode and when it is not null.
        if (FloatViewUtils.isFullScreenMode(displayMode) && data != null) {
            FloatFullscreenCardManager.getInstance().addCardData(data);
        }
    }

    public boolean isDisappearAnimRunning() {
        return miniFloatView != null ? miniFloatView.isDisappearAnimRunning() : false;
    }

    public boolean isBackgroundCardShown() {
        return backgroundCardShown;
    }

    /**
     * Only sets the flag to true; other card types leave it unchanged.
     */
    public void checkBackgroundCard(BaseCardData cardToShow) {
        if (cardToShow instanceof BackgroundCardData) {
            backgroundCardShown = true;
        }
    }

    public boolean hasCardThisTime() {
        if (miniFloatView == null) {
            return false;
        }
        return miniFloatView.hasCardThisTime();
    }

    /**
     * Shows the recommend area, then tells the view whether recognition still runs: the record
     * state or the voice manager must say so, and the record view must agree.
     */
    public void onFrameAnimationEnd() {
        if (!isMinFloatViewAttached()) {
            LogUtils2.e(TAG, "onFrameAnimationEnd, but MinFloatWindowView detached window");
            return;
        }
        miniFloatView.setRecommendAreaVisibility(true);
        boolean isInRecognizing = "state_recording".equals(RecordStateManager.getInstance().getRecordState())
                || SmartVoiceManager.getInstance().isRecognizing();
        isInRecognizing = isInRecognizing && RecordViewStateManager.getInstance().isRecognizing();
        LogUtils2.i(TAG, "onFrameAnimationEnd, inRecognizing: " + isInRecognizing);
        miniFloatView.onFrameAnimationEnd(true, !isInRecognizing);
    }

    public void resetRecommendTips() {
        if (miniFloatView != null) {
            miniFloatView.resetRecommendTips();
        }
    }

    public String getLastTag() {
        return lastTag;
    }

    public void setLastTag(String lastTag) {
        this.lastTag = lastTag;
    }

    public void setLastSource(String lastSource) {
        this.lastSource = lastSource;
    }

    public void refreshJoviEgg() {
        floatEggManager.refresh();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        floatEggManager.onConfigurationChanged(newConfig);
    }

    public void updateMinFloatText(int index, String text) {
        if (miniFloatView != null) {
            miniFloatView.updateText(index, text);
        }
    }

    public boolean isSilenceCard() {
        return silenceCard;
    }

    public void setSilenceCard(boolean silence) {
        silenceCard = silence;
    }

    // ---- The other names callers use for the calls above, and the small states they set. ----

    private boolean cardShowing;
    /**
     * Small states set by the alternate entry points below. zoomAnimRunning is read by
     * canDragToFull, cardShowing by hasCardShowing and resultCardActive by hideResultSwitch.
     */
    private boolean bonusShowing;
    private boolean dragging;
    private boolean zoomAnimRunning;
    private boolean resultCardActive;
    private boolean configurationChanged;
    private boolean chatFullStarted;
    private boolean hotStartPending;
    private int floatWindowState;

    public void init() {
        // init and release pair up like registerListeners and unregisterListeners.
        registerListeners();
    }

    public void release() {
        unregisterListeners();
    }

    /**
     * Removes the window (without speech or recording stops) and force-removes the icon unless
     * dictation is active.
     */
    public void destroy() {
        removeFloatWindow();
        forceRemoveJoviIconView();
    }

    public void setMode(int mode) {
        // Sets the display mode directly, without updating the view or the state.
        displayMode = mode;
    }

    /**
     * Returns the display mode, the same value as getDisplayMode.
     */
    public int getNotifyType() {
        return displayMode;
    }

    /** Drops a detached mini window, so the next show builds it again (new configuration). */
    public void rebuildViews() {
        // An attached view is kept so a window on screen is never lost.
        if (!isMinFloatViewAttached()) {
            miniFloatView = null;
        }
    }

    public MinFloatWindowView getFloatView() {
        return miniFloatView;
    }

    public void setConfigurationChanged(boolean changed) {
        configurationChanged = changed;
    }

    public void handleConfigurationChange(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    public WindowState getWindowState() {
        return getFloatWinStatus();
    }

    public void setWindowState(WindowState windowState) {
        setFloatWinStatus(windowState);
    }

    public void switchState(WindowState windowState) {
        setFloatWinStatus(windowState);
    }

    public boolean isDictationState() {
        return isDictationMode2();
    }

    /**
     * Mirrors the check that makes setFloatWinStatus refuse dictation.
     */
    public boolean isDictationBlocked() {
        return !PrivacyPermissionHelper.hasRequiredPermissions();
    }

    public boolean isFloatWindowShowing() {
        return isMinFloatViewAttached();
    }

    public boolean isFloatShowing() {
        return isMinFloatViewAttached();
    }

    public boolean isFloatViewShowing() {
        return isMinFloatViewAttached();
    }

    public boolean isMinFloatAttached() {
        return isMinFloatViewAttached();
    }

    public boolean isMinFloatShowing() {
        return isMinFloatViewVisible();
    }

    public boolean isResultCardAttached() {
        // True only when the window is attached and a current card exists.
        return isMinFloatViewAttached() && nowCardData != null;
    }

    public boolean isCardFloatShowing() {
        return isMinFloatViewAttached();
    }

    public boolean isFullWindowShowing() {
        return getShowFullCardFlag();
    }

    public boolean isShowFlag() {
        return isMinFloatFlag();
    }

    public void setMinFloatShowing(boolean showing) {
        setMinFloatFlag(showing);
    }

    public boolean isParallelResult() {
        return getParallelResultFlag();
    }

    public boolean isCommandRunning() {
        // Command statuses 1 and 2 are the ones that mark an answer as an ask in handleDataChange.
        return commandStatus == 1 || commandStatus == 2;
    }

    public boolean hasPendingCard() {
        return pendingCardData != null;
    }

    public boolean isRecordBlocked() {
        return !PrivacyPermissionHelper.hasRequiredPermissions();
    }

    public boolean isKeyboardEnabled() {
        return FloatViewUtils.isKeyboardMode(displayMode);
    }

    public boolean isUnclosableMode() {
        return FloatViewUtils.isHiddenMode(displayMode);
    }

    // Showing the window.

    /**
     * Shows an app's speak request as an ask: with isNeedRecognize, listening starts once its
     * speech ends (an unanswered listen, status 7, lets AgentRequestManager speak it again).
     */
    public void showFloat(int commandStatus, int ask, boolean isNeedRecognize) {
        showFloatWindow(commandStatus, ask, isNeedRecognize);
        // The recognize TTS start is sent right after the show request, whether or not the window
        // actually opened.
        if (isNeedRecognize) {
            AgentServiceManager.getInstance().sendRecognizeTTSStart(0L);
        }
    }

    public void showFloatState(int commandStatus, int ask, boolean isNeedRecognize, boolean withCommand) {
        showFloatWindowWithCommand(commandStatus, ask, isNeedRecognize, withCommand);
    }

    /**
     * Same as showFloatState: the call goes to showFloatWindowWithCommand.
     */
    public void startRecognize(int commandStatus, int ask, boolean isNeedRecognize, boolean withCommand) {
        showFloatWindowWithCommand(commandStatus, ask, isNeedRecognize, withCommand);
    }

    public void showFloatWindowWithExtras(int commandStatus, int ask, boolean isNeedRecognize, Bundle bundle) {
        showFloatWindow(commandStatus, ask, isNeedRecognize, bundle);
    }

    public void startDictationFloat(int commandStatus, int ask, boolean isNeedRecognize) {
        // Dictation state is set after the show request; without permissions it is refused.
        showFloatWindow(commandStatus, ask, isNeedRecognize);
        setFloatWinStatus(WindowState.DictationState.INSTANCE);
    }

    public void showFloatWindowForApp(String appId, int type, PresentWindowBuilder windowBuilder) {
        // A null builder becomes the shared default, and an empty app id makes createFloatWindow
        // return early.
        createFloatWindow(appId, type, windowBuilder != null ? windowBuilder : getDefaultBuilder());
    }

    /** Opens the window for a start whose intent waits for the privacy consent. */
    public void showWithIntent(Intent intent) {
        // The intent is stored before the show; clearAllFloatState drops it when the window
        // closes.
        setPendingIntent(intent);
        showDefaultFloatWindow();
    }

    public void prepareFloatWindow() {
        preloadMinFloatView();
    }

    public void prepareSpeech() {
        // Only sets the flag; no view is created.
        speechStarted = true;
    }

    public void prepareForNewCard() {
        clearResultCard();
    }

    public void onWakeupStart() {
        // Fetches the pre-inflated view so the coming show can skip inflation.
        ensureMinFloatView();
    }

    public void addCardData(int commandStatus, BaseCardData data) {
        // Routes the card through createFloatWindowView with the given command status, without the
        // privacy or permission gates of createFloatWindowInternal.
        createFloatWindowView(commandStatus, data);
    }

    public void setCardData(BaseCardData data) {
        setNowCardData(data);
    }

    public void setCurrentCardData(BaseCardData data) {
        setNowCardData(data);
    }

    public void updateCardData(BaseCardData data) {
        setNowCardData(data);
    }

    public void updateCardState(int commandStatus, BaseCardData data) {
        setNowCardData(data);
        // A negative status leaves the current command status unchanged.
        if (commandStatus >= 0) {
            this.commandStatus = commandStatus;
        }
    }

    public void setAskCard(String askText) {
        setAskText(askText);
    }

    public void resetCardState() {
        // Clears the card animation flag, so NLU slots are removed again on the next removal.
        setCardAnimationRunning(false);
        cardShowing = false;
    }

    public void setCardShowFlag(boolean showing) {
        cardShowing = showing;
    }

    public boolean hasCardShowing() {
        return cardShowing;
    }

    public void setBonusShowing(boolean showing) {
        bonusShowing = showing;
    }

    public void setResultCardActive(boolean active) {
        resultCardActive = active;
    }

    public void setMinFloatCardVisible(boolean visible) {
        // GONE hides the view without detaching it; onRecognizeStart makes it visible again.
        if (miniFloatView != null) {
            miniFloatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void clearFloatStatus() {
        resetCommandStatus(-1, -1);
    }

    /** An empty text ends the continuous or duplex listen as no speech (speech status 7) does. */
    public void onEmptyAskText() {
        clearAskText();
        // The message carries arg1 7 and arg2 0. Code 0 matches none of the guide codes, so no
        // no-talk guide follows. Posting goes through the handler so it runs after messages
        // already queued.
        handler.obtainMessage(MSG_TYPE_SPEECH_STATUS_CHANGE, 7, 0).sendToTarget();
    }

    public void hideWave() {
        // Only a showing window hides its bottom buttons.
        if (miniFloatView != null && miniFloatView.isShowing()) {
            miniFloatView.hideBottomButton();
        }
    }

    public void stopLiveAnimation() {
        hideWave();
    }

    // Drag and zoom of the window towards the full-screen page.

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean canDragToFull() {
        // Dragging is refused in dictation, in anime state and while a zoom animation runs.
        return !isDictationMode2() && getFloatWinStatus() != WindowState.AnimeState.INSTANCE && !zoomAnimRunning;
    }

    public void setFloatAlpha(float progress) {
        // The progress only goes to the float listener; the view is not touched here.
        notifyProgressListener(progress);
    }

    public void onZoomAnimPrepare() {
        // Marks the card animation as running before the zoom starts, so the window removal keeps
        // the NLU slots.
        setCardAnimationRunning(true);
    }

    public void onZoomAnimStart() {
        zoomAnimRunning = true;
    }

    public void onZoomAnimEnd() {
        zoomAnimRunning = false;
    }

    public boolean isSkipEnterAnim() {
        // Skips the enter animation after waking from screen off.
        return FloatAnimationUtil.isWakeUpFromScreenOff();
    }

    public boolean isStartFullActivity() {
        return isCardAnimationRunning();
    }

    public void startFullActivity(BaseCardData data, boolean showCard, int jumpType, boolean isFromMinFloat,
            boolean skipReport) {
        startFullScreenActivity(data, showCard, jumpType, isFromMinFloat, skipReport);
    }

    public void startFullScreen(BaseCardData data, boolean showCard, int jumpType, boolean isFromMinFloat,
            boolean skipReport) {
        startFullScreenActivity(data, showCard, jumpType, isFromMinFloat, skipReport);
    }

    public void startFullCard(BaseCardData data) {
        // Stores the card for the full page and marks the animation as running; no activity is
        // started here.
        setPendingCardData(data);
        setCardAnimationRunning(true);
    }

    public void setChatFullStarted(boolean started) {
        chatFullStarted = started;
    }

    public void setStartChatFull(boolean started) {
        chatFullStarted = started;
    }

    public void onAnimeShow() {
        // Set directly: the view calls this while setFloatWinStatus is entering anime state.
        floatWinStatus = WindowState.AnimeState.INSTANCE;
    }

    public void notifyWindowFocused() {
        // Sends status 1 directly on the caller's thread; the interaction callback is not told.
        sendAgentWindowStatus(1);
    }

    /** The car, flip and message windows tell whether they show (1) or not (0). */
    public void setFloatWindowState(int state) {
        // Unlike dispatchCommandStatus, the broadcast and settings write run synchronously on the
        // caller's thread and the interaction callback is not told.
        floatWindowState = state;
        sendAgentWindowStatus(state);
    }

    public void updateWindowState(int state) {
        setFloatWindowState(state);
    }

    public void notifyFloatWindowState(int state) {
        setFloatWindowState(state);
    }

    public void setWindowShowState(int state) {
        setFloatWindowState(state);
    }

    public void setFloatState(int state) {
        setFloatWindowState(state);
    }

    public void notifyHotStart() {
        // Only records the hot start; notifyHotStartFailed clears it.
        hotStartPending = true;
    }

    public void notifyHotStartFailed() {
        hotStartPending = false;
    }

    public void updateMinFloatStatus(int index, String text) {
        updateMinFloatText(index, text);
    }

    public void showFloatText(String text, int windowType) {
        // The text is stored as the pending ask text and written into view slot 0.
        setAskText(text);
        updateMinFloatText(0, text);
    }

    public void switchWindow(int commandStatus, boolean isNeedRecognize, int ask) {
        // Its parameter order differs from showFloatWindow: ask and isNeedRecognize are swapped
        // back here.
        showFloatWindow(commandStatus, ask, isNeedRecognize);
    }

    // Closing.

    public void hideFloatWindow(boolean checkShow, boolean reqRecord, boolean reset, boolean fgTitle) {
        // Same four flags as clearAllFloatState, passed through unchanged.
        clearAllFloatState(checkShow, reqRecord, reset, fgTitle);
    }

    public void dismiss(boolean checkShow, boolean reqRecord, boolean reset, boolean fgTitle) {
        clearAllFloatState(checkShow, reqRecord, reset, fgTitle);
    }

    public void hideFloatView() {
        removeFloatWindow();
    }

    public void hideMinFloatView() {
        // Hides without detaching, so the window still counts as attached.
        setMinFloatCardVisible(false);
    }

    public void onHomeKeyPressed() {
        // Home closes the window and clears everything, including speech and recording.
        removeFloatWindowAndStatus();
    }

    /** A voice engine going away leaves the windows open: a query may be answered in them. */
    public void onOperatorDestroy() {
    }

    /** In the unclosable mode, leaving to another activity hides the result of the window. */
    public void hideResultSwitch(String className) {
        // Clears the result only in a hidden display mode with a result marked active; the class
        // name is not checked.
        if (isUnclosableMode() && resultCardActive) {
            clearResultCard();
        }
    }

    /** Finishes the full-screen page that is showing. */
    public void closeFullWindow() {
        // Finishes the page only if it still exists and is not destroyed; FullScreenStateHolder is
        // left as it is.
        WeakReference<Activity> reference = AgentApplication.getFullActivityReference();
        Activity activity = reference == null ? null : reference.get();
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    // Running things from other pages.

    public void executeCommand(String command, int querySource) {
        // Goes to the full page, posted to the main thread.
        startFullWithCommand(command, querySource);
    }

    public void executeFloatCommand(String command, int querySource) {
        // Runs the command in the mini window, with the given query source.
        createFloatWindowWithCommand(command, querySource);
    }

    public void playCommand(String command) {
        createFloatWindowWithCommand(command);
    }

    public void openUrl(String url) {
        // Opens the hybrid url after the 100 ms delay in startHybrid.
        startHybrid(url);
    }

    public void showAppInstallGuide(String appName, String packageName) {
        startFullWithApp(appName, packageName);
    }

    public void showAnim(AnimeModel model) {
        // The model is set first so showAnimeContent has content; both steps need an attached
        // window, and the second also needs anime state.
        setAnimeModel(model);
        showAnimeContent();
    }

    public void showMinFloatWindowAnimation() {
        showAnimeContent();
    }

    public Drawable getDefaultBackground() {
        return getFullScreenDrawable();
    }

    public boolean hasLastBackBg() {
        return isBackgroundCardShown();
    }

    public boolean getLastHasBackBg() {
        return isBackgroundCardShown();
    }

    // The floating icon (egg).

    public void showJoviEgg(boolean show) {
        // true asks for the icon; false only marks the application resumed.
        handleJoviIconCreate(show);
    }

    public void showMinFloat(boolean show) {
        handleJoviIconCreate(show);
    }

    public void showJoviFloat() {
        // The three names below all run the same guarded icon creation.
        createJoviFloatView();
    }

    public void showJoviFloatIcon() {
        createJoviFloatView();
    }

    public void showJoviFloatView() {
        createJoviFloatView();
    }

    public void removeJoviEgg() {
        removeJoviFloatView();
    }

    public boolean isJoviEggHidden() {
        // The icon counts as hidden while the hide fragment shows.
        return isHideFragmentShow();
    }

    public boolean isJoviEggBlocked() {
        // True when another app's activity is in front and our page is not resumed.
        return hasOtherAppOverride();
    }

    public boolean isAllowedActivity(String className) {
        return isAllowedPackage(className);
    }

    public void runShowTask(JoviEggShowTask task) {
        // The task is stored, then run synchronously on the caller's thread.
        setJoviEggShowTask(task);
        task.run();
    }

    public void setShowDisposable(Disposable disposable) {
        // Disposes any earlier delayed show before storing this one.
        setJoviEggShowDelayDisposable(disposable);
    }

    public void setRemoveDisposable(Disposable disposable) {
        // Replaces the stored remove disposable without disposing the previous one.
        setJoviEggRemoveDelayDisposable(disposable);
    }

    public void disposeJoviEggShowTask() {
        disposeJoviEggShowDelay();
    }

    public void disposeJoviEggRemoveTask() {
        disposeJoviEggRemoveDelay();
    }

    public void resetJoviShow() {
        resetJoviEggShowTask();
    }

    public void setJoviFloatVisible(boolean visible) {
        // Passes visibility straight to the egg manager without the guards of createJoviFloatView.
        floatEggManager.setJoviFloatVisible(visible);
    }

    /** The icon stands in the middle of the screen width (true) or not. */
    public void setPositionLeft(boolean inCenter) {
        setJoviEggInScreenCenter(inCenter);
    }
}
