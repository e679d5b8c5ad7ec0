/*
 * Drives reading screen content aloud. handleCommand parses JSON intent commands and routes them.
 * An accessibility callback tracks the foreground package and activity, a content-catch connection
 * pulls article text from that page, and a play controller speaks the collected list while audio
 * focus is held. Nearly every UI, focus and playback step is posted to one main-looper Handler, so
 * commands, service callbacks and window updates run in order through mHandlerCallback. Shared
 * fields such as mPkgName, mActivityName, mCatchContentType, mPlayState and the pending and batch
 * flags link these parts. startScreenRead opens a session and disableScreenTts releases every
 * helper and resets the fields.
 */
package com.vivo.agent.executor.screen;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.google.gson.Gson;
import com.vivo.actor.sdk.ActorManagerApi;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.actor.sdk.screentts.ScreenAction;
import com.vivo.actor.sdk.screentts.ScreenTtsApi;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.PowerDetachHelper;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.PackageSecurityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.content.model.screen.bean.ScreenReadLoadBean;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.BaseCommandHandler;
import com.vivo.agent.executor.CommandManagerService;
import com.vivo.agent.executor.actor.ActorManager;
import com.vivo.agent.executor.screen.bean.CatcherAppBean;
import com.vivo.agent.executor.screen.browser.BrowserConnectionListener;
import com.vivo.agent.executor.screen.browser.BrowserServiceConnection;
import com.vivo.agent.executor.screen.novel.ContentBean;
import com.vivo.agent.executor.screen.view.ScreenFloatDialogActivity;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.screen.ScreenFloatWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户想要听屏幕内容的命令处理
 */
public class ScreenManager extends BaseCommandHandler
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ScreenManager";

    /**
     * Event code passed to every notifyAgent call in this class, whether it goes through
     * mActorManagerApi directly or through the CommandManagerService cast.
     */
    private static final int EVENT_MSG = 5;

    /**
     * What codes for mHandler; each has its own branch in mHandlerCallback. Most are posted from
     * callbacks and commands so that window, focus and player work runs in order on the main
     * looper instead of inside the caller.
     */
    private static final int MSG_READ_COMMAND = 10;
    private static final int MSG_STOP_READ = 100;
    /**
     * Posted 5.5 s after a catch or reconnect starts and removed by catch progress, content and
     * reader callbacks. An arg1 equal to SERVICES_CONNECTION_TIME_OUT marks the accessibility
     * reconnect watchdog rather than a content timeout.
     */
    private static final int MSG_CATCH_TIMEOUT = 101;
    /**
     * arg1 1 forces a replay even when the last focus change was not GAIN, arg2 1 asks the player
     * for new content, and obj 100 marks the single retry posted while the TTS engine is not
     * ready.
     */
    private static final int MSG_REQUEST_FOCUS = 102;
    private static final int MSG_UPDATE_STATE = 103;
    private static final int MSG_DISMISS_FLOAT_WINDOW = 105;
    private static final int MSG_ABANDON_FOCUS = 106;
    private static final int MSG_CHANGE_SPEAKER = 107;
    private static final int MSG_CHANGE_SPEED = 108;
    private static final int MSG_SERVICE_CONNECTION = 109;
    private static final int MSG_ON_VOLUME_CHANGE = 110;
    private static final int MSG_PROCESS_PENDING = 111;
    private static final int MSG_SHOW_REMINDER = 112;
    private static final int MSG_SHOW_COLLAPSE_FLOAT_WINDOW = 113;
    private static final int MSG_SHOW_MASK_CHANGE = 114;
    private static final int MSG_DELETE_ITEM_MASK = 115;
    private static final int MSG_UPDATE_PLAY_PAUSE_BUTTON = 116;
    private static final int MSG_UPDATE_ANIMATION = 117;
    private static final int MSG_SET_MASK_TEXT = 118;
    private static final int MSG_START_READ_READY = 119;
    private static final int MSG_UPDATE_CONTAINER_BG = 120;
    private static final int MSG_CATCH_EXECUTE_START = 121;
    private static final int MSG_RESET_MASK_DIALOG = 122;
    private static final int MSG_SERVICE_SUCCESS = 124;
    private static final int MSG_SERVICE_DISCONNECT = 125;
    private static final int MSG_SHOW_CONTENT_ERROR = 126;
    private static final int MSG_RESET_BATCH = 127;
    private static final int MSG_SEEK_TO = 128;
    private static final int MSG_SEEK_START = 129;
    private static final int MSG_VIDEO_START_POSITION = 130;
    private static final int MSG_VIDEO_END_POSITION = 131;
    /**
     * Debounced scroll report; updateWindow posts it 250 ms after the last scroll, replacing any
     * pending one.
     */
    private static final int MSG_SCROLL = 1000;

    /**
     * Preferences file watched through onSharedPreferenceChanged. The listener is registered after
     * the first handled command and removed again in disableScreenTts.
     */
    private static final String SP_NAME = "screen_tts_file";

    /**
     * Event names passed to mActorManagerApi.onEvent when a queued PendingCommand is delivered.
     */
    private static final String END_SUCCESS = "success";
    private static final String END_FAILURE = "failure";

    /**
     * Values stored in mAddType. They are written as add_type into each caught article's otherData
     * and into the add-count and read-end reports.
     */
    private static final String ADD_AUTO = "auto";
    private static final String ADD_LIST = "list";
    private static final String ADD_BATCH = "batch";

    /**
     * mFromSource value set when the float window's own controls start a catch; isFromCatcher
     * compares against it.
     */
    private static final String FROM_CATCHER = "1";

    /**
     * Fallback speaker name. loadAppList replaces mDefaultSpeaker with the file's defaultSpeaker
     * only when isValidSpeaker accepts it.
     */
    private static final String DEFAULT_SPEAKER = "x2_yige_news";
    /**
     * Package-name prefixes treated as system UI by onWindowChange, which collapses the float
     * window when such a package comes to the front.
     */
    private static final String[] SYSTEM_UI_ARRAY = new String[]{
            "com.vivo.systemui",
            "com.android.systemui",
    };

    /**
     * Minimum catch service version for mVersionSupport. Below it CATCH_TYPE_WEB_CATCH is never
     * chosen and MSG_UPDATE_CONTAINER_BG skips the batch page check.
     */
    private static final long CATCH_VERSION = 8440L;
    /**
     * Cap on stored articles. Adding a batch that would pass it deletes getArticleCount() -
     * MAX_ARTICLE_COUNT + getSyncedTtsLimit() articles first, or asks the user through a dialog.
     */
    private static final int MAX_ARTICLE_COUNT = 200;
    /**
     * Upper bound on voices kept from the speakers2 array in loadAppList.
     */
    private static final int MAX_SPEAKER_COUNT = 6;
    /**
     * Speed steps run from SPEED_MIN to SPEED_MAX. applySpeedCommand refuses to step past either
     * end and speaks a tip instead of posting MSG_CHANGE_SPEED.
     */
    private static final int SPEED_MAX = 4;
    private static final int SPEED_MIN = 0;

    /**
     * Values of mPlayState, mirrored to the command service by setCatchState.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_CATCHING = 3;

    /**
     * Values of mPendingState: what the 'screen_read.can_read' command does once the agent has
     * finished a spoken tip. SHOW_AND_READ also re-shows the window, FORCE_READ requests focus
     * with arg1 1, READ just requests focus.
     */
    private static final int PENDING_NONE = 0;
    private static final int PENDING_SHOW_AND_READ = 1;
    private static final int PENDING_READ = 2;
    private static final int PENDING_FORCE_READ = 3;

    /**
     * Values of mScreenConnectState for the accessibility service link. CATCHING is set by
     * startCatchContent once the service is connected and a catch has begun.
     */
    private static final int CONNECT_NONE = 0;
    private static final int CONNECT_CONNECTED = 1;
    private static final int CONNECT_CATCHING = 2;

    /**
     * Values of mCatchContentType. resolveCatchType picks the start value for a page,
     * onFindWidgetCallback moves it on after a widget or web view lookup, and startCatchContent
     * dispatches on it.
     */
    private static final int CATCH_TYPE_NONE = 0;
    private static final int CATCH_TYPE_NORMAL = 1;
    private static final int CATCH_TYPE_QUERY_WEB = 2;
    private static final int CATCH_TYPE_WEB_FOUND = 3;
    private static final int CATCH_TYPE_FIND_WIDGET = 4;
    private static final int CATCH_TYPE_WIDGET_FOUND = 5;
    private static final int CATCH_TYPE_WEB_CATCH = 6;

    /**
     * Values of mWindowState. BROWSER means a widget was found in a browser-type app, LEFT means a
     * later page no longer matched; LEFT blocks scroll reports and turns the next event into a
     * widget search.
     */
    private static final int WINDOW_STATE_DEFAULT = -1;
    private static final int WINDOW_STATE_BROWSER = 0;
    private static final int WINDOW_STATE_LEFT = 1;

    /**
     * Values of mAddFrom. reportAddType reports the stored value once and then resets it to
     * ADD_FROM_NONE.
     */
    private static final int ADD_FROM_NONE = 0;
    private static final int ADD_FROM_CATCHER_SHOW = 1;
    private static final int ADD_FROM_LIST_PAGE = 2;
    private static final int ADD_FROM_BATCH = 3;

    /**
     * arg1 on MSG_CATCH_TIMEOUT that marks the reconnect path. It is only ever compared with arg1,
     * never used as a what code, although MSG_SERVICE_CONNECTION has the same number.
     */
    private static final int SERVICES_CONNECTION_TIME_OUT = 109;

    /**
     * App rules parsed by loadAppList, keyed by package name. It stays null until a command loads
     * a non-empty list and becomes null again in disableScreenTts; both writes happen inside
     * synchronized (this).
     */
    private HashMap<String, CatcherAppBean> mCatchAppMap;
    /**
     * Package recorded by reportCatchStart and sent as 'app' in the end-of-read reports.
     */
    private String mReportApp;
    private Context mContext;

    /**
     * 连接状态(1表示已连接, 0表示未连接）
     */
    private int mScreenConnectState = CONNECT_NONE;
    /**
     * True between onCatcherConnected and onCatcherDisconnected; startCatchContent only asks for
     * content while it is set.
     */
    private boolean mCatcherConnected = false;

    /**
     * ACCESSIBILITY_ENABLED value saved when the service is enabled. A disable restores it only
     * when it is 0 or above, so -1 means nothing was saved.
     */
    private int mLastAccessEnable = -1;

    /**
     * Catch service version read on every command and compared with CATCH_VERSION and with each
     * rule's catchVersionRequire.
     */
    private long mCatchVersion;
    /**
     * Set when a catch is wanted and cleared once it actually runs, so a later service connection
     * or widget callback knows whether a catch is still owed.
     */
    private boolean mShouldCatchContent = false;
    private int mCatchContentType = CATCH_TYPE_NONE;

    private BroadcastReceiver mVolumeReceiver;

    /**
     * Page-support result remembered while no float window exists; setLayoutMode passes it to the
     * window later.
     */
    private boolean mFloatWindowShown = false;
    /**
     * Set by MSG_UPDATE_STATE when play and catch are asked together. While set, onContentChanged
     * handles an empty page through a main-thread task with the default tip.
     */
    private boolean mWaitingCatchContent = false;
    /**
     * Set true by MSG_STOP_READ and by the '6' content error, false when playback restarts or
     * finishes. Speed and speaker changes restart playback only while it is false.
     */
    private boolean mPaused = false;
    private ScreenFloatWindow mFloatWindow;
    /**
     * Media button receiver component used for registration below Android S.
     */
    private ComponentName mMediaButtonComponent;
    private AudioManager mAudioManager;
    /**
     * Main-looper handler; almost every state change goes through mHandlerCallback so it runs in
     * posting order.
     */
    private Handler mHandler;
    /**
     * Gates MSG_UPDATE_ANIMATION: the window's add animation runs only while a requested catch is
     * awaited.
     */
    private boolean mWaitCatch = false;
    /**
     * Action for the next 'screen_read.can_read' command, set whenever a tip is spoken while
     * playback waits.
     */
    private volatile int mPendingState = PENDING_NONE;
    /**
     * mLastWindow and mCurrentWindow hold accessibility windows; scroll positions reach the
     * catcher only while both refer to the same window.
     */
    private AccessibilityWindowInfo mLastWindow;
    private AccessibilityWindowInfo mCurrentWindow;
    private String mPkgName;
    private String mActivityName;
    /**
     * Widget lookup key ('viewId' or 'viewText') and value from the rule of the current activity,
     * set by resolveCatchType.
     */
    private String mDetailKey;
    private String mDetailValue;
    /**
     * Rule for the foreground package, or null when the package is not listed.
     */
    private CatcherAppBean mCurrentApp;
    private int mWindowState = WINDOW_STATE_DEFAULT;
    /**
     * Last state passed to setCatchState.
     */
    private int mPlayState = STATE_NONE;
    /**
     * True from requestAudioFocus until focus is abandoned; it keeps focus and the media button
     * registration from being taken or dropped twice.
     */
    private boolean mHasAudioFocus = false;
    private String mDefaultSpeaker = DEFAULT_SPEAKER;
    private ScreenReadPlayController mPlayController;
    /**
     * Helpers built lazily by their getters and released and nulled in disableScreenTts, so the
     * next getter call builds a fresh instance.
     */
    private ContentCatchConnection mContentCatcher;
    private NovelCatcher novelCatcher;
    private BrowserServiceConnection mCatchRunner;
    /**
     * Media session helper created by ensureMediaCallback; notifyServiceState, notifyEvent,
     * notifyWindowPage and updateMediaMetadata do nothing while it is null.
     */
    private ScreenMediaSessionHelper mAccessibilityController;

    /**
     * Elapsed-real-time start of the current read, -1 until reportCatchStart runs; getDuration
     * turns -1 into zero.
     */
    private long mStartTime = -1L;

    private int mSpeed;

    /**
     * Voice names offered by the float window, filtered by device model in loadAppList.
     */
    private List<String> mSpeakers;

    /**
     * Source tag of the current request: '0' by default, FROM_CATCHER when window controls start a
     * catch. It resets to '0' after each caught article and each read-end report.
     */
    private String mFromSource;
    private String mAddType = "other";
    /**
     * True when no read start is waiting for its end report. reportCatchStart clears it and the
     * end reports set it, so each start gets at most one end report.
     */
    private boolean mReportDone = true;

    /**
     * Screen density used to convert scroll deltas for apps whose rule has measureUnit 0.
     */
    private float mDensity;
    /**
     * needSend of the previous scroll, so the scroll right after a sendable one is still posted
     * even when it is not sendable itself.
     */
    private boolean mLastNeedSend = true;
    /**
     * Set by the tone-change command so a transient focus loss during the announcement neither
     * pauses nor reports an end. Cleared by the next command, focus request, permanent loss or
     * teardown.
     */
    private volatile boolean mChangeType = false;

    /**
     * Active speaker name, loaded from preferences on the first command and cleared in
     * disableScreenTts.
     */
    private volatile String mCurrentSpeaker;

    /**
     * Last focus change seen by the listener. MSG_REQUEST_FOCUS replays only when it is GAIN
     * unless the message is forced.
     */
    private int mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
    /**
     * Set while a read is resumed rather than started; startScreenRead then skips the timeout and
     * the new catch, and onCatcherConnected skips catching.
     */
    private boolean mResume = false;

    /**
     * Set when the icon command comes from settings; startScreenRead turns it into
     * MSG_READ_COMMAND arg1 1 and clears it.
     */
    private boolean mFromSetting = false;
    private boolean mVersionSupport = false;

    /**
     * Last music volume saved on a transient focus loss. While it is 0 and the stream volume is
     * also 0, replayScreenTts stops for the mute notice.
     */
    private int mZeroVolumeCount = 0;

    /**
     * Batch mode flag returned by isCatchExecuting. MSG_CATCH_EXECUTE_START sets it and the
     * batch-ending paths in onState and handleAction clear it.
     */
    private boolean mExecuting = false;
    /**
     * PendingIntent registered for media buttons on Android S and later; kept so the same object
     * can be unregistered.
     */
    private PendingIntent mMediaPendingIntent = null;

    /**
     * Tip text held until the player reports it is ready, then spoken before reading starts.
     */
    private String mPendingContinueValue;
    /**
     * Payload of the last command, reused when a read is resumed.
     */
    private Map<String, String> mExtraValue;
    /**
     * Titles added in the current batch; its size drives the mask index, the batch result tips and
     * the add reports.
     */
    private ArrayList<String> mRecordList = new ArrayList<>(10);
    /**
     * True while a voice 'add to list' request waits for the page-support answer from the actor or
     * the page check.
     */
    private boolean mIdentifyVoiceAdd = false;

    /**
     * Package at batch start, reported by reportAddResult.
     */
    private String mLastPkg;

    /**
     * Whether this object is registered as listener on SP_NAME.
     */
    private boolean mRegisterReceiver = false;
    private int mAddFrom = ADD_FROM_NONE;

    /**
     * Lock-screen state captured by the create-icon command; while it is false, a system UI
     * package in front collapses the window.
     */
    private boolean mSystemUi = false;

    /**
     * Articles caught during a batch. They are merged into the player list when the batch ends and
     * the buffer is then cleared.
     */
    private ArrayList<ScreenTtsBean> mTtsList;
    private long mStartCatchTime = 0L;
    /**
     * Player article count at batch start.
     */
    private int mArticleCount;
    /**
     * Cached report id from getProId; cleared in disableScreenTts so each session gets a new one.
     */
    private String mProId;

    public ScreenManager(ActorManagerApi manager) {
        super(manager);
        mContext = AppLauncher.getFixedAdjustContext(AgentApplication.getContext());
        getContentCatcher();
        mMediaButtonComponent = new ComponentName(mContext.getPackageName(),
                ScreenMediaButtonReceiver.class.getName());
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // mHandlerCallback is a field initializer, so it is already set when the constructor body
        // builds the handler.
        mHandler = new Handler(Looper.getMainLooper(), mHandlerCallback);
        mSpeed = ScreenTtsSpUtil.getTtsSpeed();
        // getPlayer builds the controller here while mCurrentSpeaker is still null; handleCommand
        // sets the speaker on the first command.
        getPlayer().setSpeed(mSpeed);
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Receives state codes from the actor after screen actions such as batch start, catch success
     * or failure and the page-support check. States 1, 3, 5 and 6 end a batch: buffered mTtsList
     * articles are merged into the player list, the player moves to the first new index and
     * mExecuting is cleared. 4 starts an ordinary read; 7 and 8 re-enable the window entry and
     * finish a pending voice add.
     */
    private final ScreenTtsApi mScreenTtsCallback = new ScreenTtsApi() {
        @Override
        public void onState(int state, String reason) {
            LogUtils.i(TAG, "onState " + state + " " + reason);
            // Boxed false sent as the obj of MSG_UPDATE_PLAY_PAUSE_BUTTON; the handler unboxes it.
            Boolean playing = false;
            switch (state) {
                case 1:
                case 6: {
                    // Only a running batch has buffered articles to merge. A tip with the batch
                    // title count is shown unless batch tips are muted.
                    if (isCatchExecuting()) {
                        if (!ScreenTtsSpUtil.isBatchTipMuted()) {
                            Message message = mHandler.obtainMessage(MSG_SHOW_REMINDER);
                            message.obj = mContext.getString(R.string.screen_read_batch_fail, mRecordList.size());
                            mHandler.sendMessage(message);
                        }
                        if (state == 1) {
                            reportVivoEventTwo(String.valueOf(1), reason);
                        }
                        // Snapshot of the list before merging, so findFirstAddedIndex can compare
                        // old and new lists and the player can move to the first article this
                        // batch added.
                        ArrayList<ScreenTtsBean> list = ScreenBatchUtil.INSTANCE.copyList(getPlayer().getTtsList());
                        if (mTtsList != null && mTtsList.size() > 0) {
                            Message message = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                            message.arg1 = mTtsList.size();
                            mHandler.sendMessage(message);
                            reportAddCount(mTtsList.size());
                            getPlayer().addArticlesToList(mTtsList, false, null, false);
                            int index = ScreenBatchUtil.INSTANCE.findFirstAddedIndex(list, mTtsList);
                            getPlayer().notifyIndexChanged(index);
                        }
                        mHandler.obtainMessage(MSG_SHOW_MASK_CHANGE).sendToTarget();
                        if (mTtsList != null) {
                            mTtsList.clear();
                        }
                    }
                    mExecuting = false;
                    // A voice add that ended here falls back to one catch: restartPlayback(1)
                    // posts play with catch, the current speech stops, and a success tip is spoken
                    // and toasted.
                    if (mIdentifyVoiceAdd) {
                        mAddType = ADD_LIST;
                        restartPlayback(1);
                        stopScreenTts(null, null);
                        Message message = mHandler.obtainMessage(MSG_SHOW_REMINDER);
                        String text = mContext.getString(R.string.screen_add_by_voice_success);
                        message.obj = text;
                        sendReadCommand(text, END_SUCCESS, true, false, true);
                        mHandler.sendMessage(message);
                    }
                    mIdentifyVoiceAdd = false;
                    break;
                }
                case 2: {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_PLAY_PAUSE_BUTTON);
                    message.obj = playing;
                    mHandler.sendMessage(message);
                }
                case 3: {
                    if (isCatchExecuting()) {
                        mHandler.obtainMessage(MSG_DELETE_ITEM_MASK).sendToTarget();
                        mHandler.obtainMessage(MSG_SHOW_MASK_CHANGE).sendToTarget();
                        if (!ScreenTtsSpUtil.isBatchTipMuted()) {
                            Message message = mHandler.obtainMessage(MSG_SHOW_REMINDER);
                            message.obj = mContext.getString(R.string.screen_read_batch_fail, mRecordList.size());
                            mHandler.sendMessage(message);
                        }
                        ArrayList<ScreenTtsBean> list = ScreenBatchUtil.INSTANCE.copyList(getPlayer().getTtsList());
                        if (mTtsList != null && mTtsList.size() > 0) {
                            Message message = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                            message.arg1 = mTtsList.size();
                            mHandler.sendMessage(message);
                            reportAddCount(mTtsList.size());
                            getPlayer().addArticlesToList(mTtsList, false, null, false);
                            int index = ScreenBatchUtil.INSTANCE.findFirstAddedIndex(list, mTtsList);
                            getPlayer().notifyIndexChanged(index);
                        }
                        reportAddResult("timeout");
                        if (state == 3) {
                            reportVivoEventTwo(String.valueOf(3), reason);
                        }
                        if (mTtsList != null) {
                            mTtsList.clear();
                        }
                    }
                    mExecuting = false;
                    break;
                }
                case 4:
                    // State 4 starts an ordinary screen read after clearing the catch connection's
                    // pending mark.
                    getContentCatcher().markPending(false);
                    startScreenRead(null, null);
                    break;
                case 5: {
                    if (isCatchExecuting()) {
                        // Success replaces any queued failure tip, shows the next mask page, and
                        // the animation gets both the added count and sameCount, the number the
                        // player reported as already present.
                        mHandler.removeMessages(MSG_SHOW_REMINDER);
                        Message message = mHandler.obtainMessage(MSG_SHOW_MASK_CHANGE);
                        message.arg1 = 1;
                        mHandler.sendMessage(message);
                        ArrayList<ScreenTtsBean> list = ScreenBatchUtil.INSTANCE.copyList(getPlayer().getTtsList());
                        if (mTtsList != null && mTtsList.size() > 0) {
                            reportAddCount(mTtsList.size());
                            int sameCount = getPlayer().addArticlesToList(mTtsList, false, null, false);
                            Message message1 = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                            message1.arg1 = mTtsList.size();
                            message1.arg2 = sameCount;
                            mHandler.sendMessage(message1);
                            int index = ScreenBatchUtil.INSTANCE.findFirstAddedIndex(list, mTtsList);
                            getPlayer().notifyIndexChanged(index);
                        }
                        reportAddResult("success");
                        if (mTtsList != null) {
                            mTtsList.clear();
                        }
                    }
                    mExecuting = false;
                    break;
                }
                case 7: {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_PLAY_PAUSE_BUTTON);
                    message.obj = true;
                    mHandler.sendMessage(message);
                    // For a voice add the first time, the batch guide dialog opens, with a spoken
                    // tip only when mFromSource is '0', and the guide is marked shown; later voice
                    // adds start a batch after 500 ms.
                    if (mIdentifyVoiceAdd) {
                        if (ScreenTtsSpUtil.needShowBatchGuide()) {
                            LogUtils.d(TAG, "STATE_JUDGE_SUPPORT_PAGE mFrom : " + mFromSource);
                            if (TextUtils.equals(mFromSource, "0")) {
                                sendReadCommand(mContext.getString(R.string.screen_tts_add_list_num_dialog_tts),
                                        END_SUCCESS, false, false, true);
                            }
                            ScreenFloatDialogActivity.Companion.startBatchCatchDialog(mContext, true, "0");
                            ScreenTtsSpUtil.setNeedShowBatchGuide(false);
                        } else {
                            mAddType = ADD_BATCH;
                            mHandler.removeMessages(MSG_CATCH_EXECUTE_START);
                            Message message1 = mHandler.obtainMessage(MSG_CATCH_EXECUTE_START);
                            mHandler.sendMessageDelayed(message1, 500L);
                        }
                    }
                    mIdentifyVoiceAdd = false;
                    // The entry was disabled when the page check was queued and is enabled again
                    // once the answer arrives.
                    if (mFloatWindow != null) {
                        mFloatWindow.setEntryEnabled(true);
                    }
                    break;
                }
                case 8: {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_PLAY_PAUSE_BUTTON);
                    message.obj = playing;
                    mHandler.sendMessage(message);
                    if (mIdentifyVoiceAdd) {
                        mAddType = ADD_LIST;
                        restartPlayback(1);
                        stopScreenTts(null, null);
                        Message message1 = mHandler.obtainMessage(MSG_SHOW_REMINDER);
                        String text = mContext.getString(R.string.screen_add_by_voice_success);
                        message1.obj = text;
                        sendReadCommand(text, END_SUCCESS, true, false, true);
                        mHandler.sendMessage(message1);
                    }
                    mIdentifyVoiceAdd = false;
                    if (mFloatWindow != null) {
                        mFloatWindow.setEntryEnabled(true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for agent commands. Each call clears mChangeType, loads the app list if needed,
     * sets the speaker if unset, parses the IntentCommand JSON, refreshes package, activity and
     * source from the payload, reads the catch service version and switches on the intent name.
     * Most branches end with a queued sendReadCommand so the agent gets a reply; an empty intent
     * replies END_FAILURE. The preference listener is registered after the first command.
     */
    @Override
    public void handleCommand(String command) {
        mChangeType = false;
        Gson gson = new Gson();
        // 读取app名单
        loadAppList();
        if (TextUtils.isEmpty(mCurrentSpeaker)) {
            mCurrentSpeaker = ScreenTtsSpUtil.getTtsSpeaker(mDefaultSpeaker);
            getPlayer().setSpeaker(mCurrentSpeaker);
        }
        // 解析
        IntentCommand icommand = gson.fromJson(command, IntentCommand.class);
        String intent = icommand.getIntent();
        Map<String, String> payload = icommand.getPayload();
        mExtraValue = payload;
        // Previous package and activity, restored when a start is refused for an outdated catch
        // service.
        String pkg = mPkgName;
        String activity = mActivityName;
        if (payload != null) {
            // Missing keys become empty strings and source '0'; without a payload the previous
            // values stay.
            mPkgName = payload.getOrDefault("currentPkg", "");
            mActivityName = payload.getOrDefault("currentActivity", "");
            mFromSource = payload.getOrDefault("from", "0");
        }
        mCatchVersion = getContentCatcher().getVersionCode();
        mVersionSupport = mCatchVersion >= CATCH_VERSION;
        LogUtils.d(TAG, "handleCommand  icommand=" + icommand + ";; " + command + ";version " + mCatchVersion);

        String content = icommand.getContent();
        if (!TextUtils.isEmpty(intent)) {
            switch (intent) {
                case "screen_read.start_read":
                case "screen_read.memo_read":
                    mAddType = ADD_AUTO;
                    if (payload != null) {
                        // A rule needing a newer catch service refuses the read: a failed read is
                        // reported, the old page is restored, the window is re-shown and the
                        // low-version tip is spoken.
                        CatcherAppBean bean = mCatchAppMap == null ? null : mCatchAppMap.get(mPkgName);
                        if (bean != null && bean.catchVersionRequire > mCatchVersion) {
                            LogUtils.d(TAG, "version to low pkg " + mPkgName + ",catchVersion " + mCatchVersion);
                            reportReadEnd("1", null);
                            mPkgName = pkg;
                            mActivityName = activity;
                            resumeRead(null);
                            mActorManagerApi.notifyAgent(EVENT_MSG);
                            sendReadCommand(mContext.getString(R.string.screen_read_catch_version_low), END_SUCCESS, false, false, true);
                            break;
                        }
                    }
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    sendReadCommand(null, END_SUCCESS, false, false, false);
                    // The catch connection is marked pending before the read starts; state 4 and
                    // restartPlayback clear the mark.
                    getContentCatcher().markPending(true);
                    startScreenRead(null, payload);
                    break;
                case "screen_read.continue_read":
                    // The window is shown first; when content is given the agent just speaks it
                    // and the command ends.
                    mHandler.obtainMessage(MSG_READ_COMMAND).sendToTarget();
                    if (!TextUtils.isEmpty(content)) {
                        // 返回需要说的文本
                        sendReadCommand(content, END_SUCCESS, false, true, true);
                        return;
                    }
                    // Already playing with focus: only the agent is answered.
                    if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN && getPlayer().isPlayingNow()) {
                        LogUtils.d(TAG, "is playing no need to continue");
                        mActorManagerApi.notifyAgent(EVENT_MSG);
                        sendReadCommand(content, END_SUCCESS, false, false, false);
                        return;
                    }
                    // Otherwise playback restarts through a non-forced focus request that replaces
                    // any queued one.
                    mHandler.removeMessages(MSG_REQUEST_FOCUS);
                    mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    sendReadCommand(content, END_SUCCESS, false, false, false);
                    break;
                case "screen_read.read_again": {
                    String sayText;
                    // With an empty list the float title is spoken instead of replaying.
                    if (getPlayer().isListEmpty()) {
                        sayText = mContext.getString(R.string.screen_tts_float_title);
                    } else {
                        mActorManagerApi.notifyAgent(EVENT_MSG);
                        replayScreenTts(false, false);
                        sayText = null;
                    }
                    sendReadCommand(sayText, END_SUCCESS, false, true, true);
                    setCatchState(STATE_PLAYING);
                    break;
                }
                case "screen_read.pause":
                    setCatchState(STATE_PAUSED);
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    // Speaks the reply, stops speech and marks the media session paused and
                    // inactive; focus is abandoned afterwards by a queued message.
                    pauseScreenTts(content, END_SUCCESS);
                    if (mActorManagerApi != null) {
                        mActorManagerApi.notifyAgent(EVENT_MSG);
                    }
                    scheduleAbandonFocus();
                    break;
                case "screen_read.exit": {
                    // Dismissal goes through the handler, which delays it by 550 ms when the
                    // window is collapsed.
                    Message message = Message.obtain();
                    message.what = MSG_DISMISS_FLOAT_WINDOW;
                    message.obj = content;
                    mHandler.sendMessage(message);
                    break;
                }
                case "screen_read.speed_control":
                    applySpeedCommand(icommand.getPayload(), content);
                    break;
                case "screen_read.can_read":
                    // Runs the action stored when a tip was spoken: FORCE_READ requests focus with
                    // arg1 1, SHOW_AND_READ re-shows the window and then requests focus, READ only
                    // requests focus.
                    if (mPendingState != PENDING_NONE) {
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                        if (mPendingState == PENDING_FORCE_READ) {
                            mHandler.obtainMessage(MSG_REQUEST_FOCUS, 1, 0).sendToTarget();
                        } else {
                            if (mPendingState == PENDING_SHOW_AND_READ) {
                                mHandler.obtainMessage(MSG_READ_COMMAND).sendToTarget();
                            }
                            mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
                        }
                        mPendingState = PENDING_NONE;
                    }
                    mPendingState = PENDING_NONE;
                    break;
                case "screen_read.tone_change": {
                    // Set so a transient focus loss during the announcement is ignored. Speech
                    // pauses with PENDING_READ, so reading resumes on can_read, and the speaker
                    // panel opens after the tip is queued.
                    mChangeType = true;
                    String newContent;
                    if (TextUtils.isEmpty(content)) {
                        newContent = mContext.getString(R.string.screen_tts_change_role);
                    } else {
                        newContent = content;
                    }
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    mPendingState = PENDING_READ;
                    pauseScreenTts(null, null);
                    sendReadCommand(newContent, END_SUCCESS, true, false, true);
                    mHandler.obtainMessage(MSG_CHANGE_SPEAKER).sendToTarget();
                    break;
                }
                case "screen_read.create_screen_icon":
                    LogUtils.d(TAG, "create_screen_icon");
                    if (payload != null) {
                        // Only read_from 'setting' marks the request as coming from settings;
                        // mSystemUi records whether the screen is locked at this moment.
                        mFromSetting = TextUtils.equals(payload.getOrDefault("read_from", ""), "setting");
                    }
                    mSystemUi = SpecialStateBaseUtil.isLockScreen(mContext);
                    resumeRead(content);
                    sendReadCommand(null, END_SUCCESS, false, false, false);
                    break;
                case "screen_read.start_read_no_catch":
                    mAddType = ADD_AUTO;
                    mResume = false;
                    startScreenRead(content, payload);
                    sendReadCommand(null, END_SUCCESS, false, false, false);
                    break;
                case "screen_read.read_hot_news":
                case "screen_read.read_news":
                    mAddType = "listen_news";
                    // News reads go through the novel catcher; a false return replies END_FAILURE
                    // and notifies the agent.
                    if (getNovelCatcher().readNews(intent, payload)) {
                        sendReadCommand(content, END_SUCCESS, false, true, false);
                        break;
                    }
                    sendReadCommand(null, END_FAILURE, false, false, false);
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    break;
                case "screen_read.play_control":
                case "screen_read.progress_control": {
                    if (payload == null) {
                        sendReadCommand(null, END_FAILURE, false, false, false);
                        LogUtils.d(TAG, "payload is null");
                        return;
                    }
                    // operatePlayback returns a tip only when the operation failed; an empty tip
                    // means it ran.
                    String operation = payload.getOrDefault("operation", "");
                    String tips = operatePlayback(operation);
                    boolean isRewind;
                    if (TextUtils.isEmpty(tips)) {
                        mActorManagerApi.notifyAgent(EVENT_MSG);
                        isRewind = false;
                    } else {
                        // On failure the tip is spoken while speech is paused and PENDING_READ
                        // resumes on can_read. Rewind passes flagD true when focus is held and is
                        // not followed by pausePlayback.
                        mPendingState = PENDING_READ;
                        isRewind = TextUtils.equals(operation, "rewind");
                        pauseScreenTts(null, null);
                    }
                    sendReadCommand(tips, END_SUCCESS, isRewind && mHasAudioFocus, true, true);
                    if (!TextUtils.isEmpty(tips) && !isRewind) {
                        pausePlayback(true);
                    }
                    break;
                }
                case "screen_read.resume_read": {
                    // Resume: stop records whether no read was active, which decides between a
                    // delayed play with a page refresh and an immediate replay.
                    mResume = true;
                    boolean stop = mPlayState == STATE_NONE;
                    setCatchState(STATE_CATCHING);
                    startScreenRead(null, mExtraValue);
                    String sayText;
                    if (getPlayer().isListEmpty()) {
                        // 如果当前阅读没有内容提示
                        String duration = DurationFormatter.formatDuration(ScreenTtsBean.SCREEN_TTS_MAX_SAVE_TIME);
                        // With a ready cache the tip includes the keep time formatted from
                        // SCREEN_TTS_MAX_SAVE_TIME; otherwise the plain float title is spoken.
                        if (getPlayer().isCacheReady()) {
                            sayText = mContext.getString(R.string.screen_tts_float_title_24hs, duration);
                        } else {
                            sayText = mContext.getString(R.string.screen_tts_float_title);
                        }
                    } else {
                        mShouldCatchContent = false;
                        // From a stopped state play is posted 500 ms later while the page state is
                        // refreshed now; a read that was already active replays at once.
                        if (stop) {
                            Message updateMessage = mHandler.obtainMessage(MSG_UPDATE_STATE);
                            updateMessage.arg1 = 1;
                            updateMessage.arg2 = 0;
                            mHandler.sendMessageDelayed(updateMessage, 500L);
                            onWindowChange(null, mPkgName, mActivityName, null);
                        } else {
                            replayScreenTts(false, false);
                        }
                        sayText = null;
                    }
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    sendReadCommand(sayText, END_SUCCESS, false, true, true);
                    break;
                }
                case "screen_read.read_list":
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    sendReadCommand(null, END_SUCCESS, false, false, false);
                    mHandler.obtainMessage(MSG_SHOW_COLLAPSE_FLOAT_WINDOW).sendToTarget();
                    break;
                case "screen_read.media_btn_play_control": {
                    if (payload == null) {
                        sendReadCommand(null, END_FAILURE, false, false, false);
                        LogUtils.d(TAG, "payload is null");
                        return;
                    }
                    // Media-button control: the window is re-shown first. A failing operation
                    // pauses speech, speaks the tip with flagD true except for previous and next,
                    // toasts it, and pauses playback unless it was rewind.
                    mHandler.obtainMessage(MSG_READ_COMMAND).sendToTarget();
                    String operate = payload.getOrDefault("operation", "");
                    String sayTips = operatePlayback(operate);
                    if (!TextUtils.isEmpty(sayTips)) {
                        mPendingState = PENDING_READ;
                        pauseScreenTts(null, null);
                        boolean isCon = !TextUtils.equals(operate, "previous") && !TextUtils.equals(operate, "next");
                        sendReadCommand(sayTips, END_SUCCESS, isCon, false, false);
                        Message tipsMessage = mHandler.obtainMessage(MSG_SHOW_REMINDER);
                        tipsMessage.obj = sayTips;
                        mHandler.sendMessage(tipsMessage);
                        if (!TextUtils.equals(operate, "rewind")) {
                            pausePlayback(true);
                        }
                    }
                    break;
                }
                case "screen_read.add_to_list": {
                    // Voice add-to-list: the entry is disabled and MSG_UPDATE_CONTAINER_BG with
                    // arg1 1 runs after 400 ms, which sets mIdentifyVoiceAdd and either checks
                    // batch support or adds the single page.
                    mWaitCatch = true;
                    mFromSource = "0";
                    if (mFloatWindow != null) {
                        mFloatWindow.setEntryEnabled(false);
                    }
                    mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
                    Message message1 = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
                    message1.arg1 = 1;
                    mHandler.sendMessageDelayed(message1, 400L);
                    mActorManagerApi.notifyAgent(EVENT_MSG);
                    sendReadCommand(null, END_SUCCESS, false, false, false);
                    break;
                }
                default:
                    break;
            }
        } else {
            sendReadCommand(null, END_FAILURE, false, false, false);
        }
        if (!mRegisterReceiver) {
            AgentPreferences.registerListener(SP_NAME, this);
            mRegisterReceiver = true;
        }
    }

    /**
     * Starts catching from the foreground page. Card-host activities and novel reader activities
     * are handled or refused here without the accessibility path. For other pages the
     * accessibility service is enabled when not connected, then the browser reader link or the
     * catch service is used. isFirst only reaches the novel catcher.
     */
    private void startScreenTts(boolean isFirst) {
        LogUtils.i(TAG, "startScreenTts mCurActivity : " + mActivityName);

        // Activities of the hard-coded card-host package never use the accessibility catch; those
        // with the card activity prefix go to the novel catcher, others get the illegal-end tip
        // and the timeout is cancelled.
        if (!TextUtils.isEmpty(mActivityName) && mActivityName.startsWith("com.vivo.hiboard")) {
            mShouldCatchContent = false;
            if (!TextUtils.isEmpty(mActivityName)
                    && mActivityName.startsWith(ScreenDialogKeys.ScreenExtraKeys.getCardActivityPrefix())) {
                getNovelCatcher().startCatch(isFirst);
            } else {
                sendReadCommand(mContext.getString(R.string.screen_tts_illegal_end), END_SUCCESS, false, true, true);
                mHandler.removeMessages(MSG_CATCH_TIMEOUT);
            }
            onWindowChange(null, mPkgName, mActivityName, null);
            return;
        }

        // Novel reader activities are refused with a toast, the pending catch is cancelled and the
        // timeout removed.
        if (!TextUtils.isEmpty(mActivityName) && ScreenNovelUtil.INSTANCE.isNovelActivity(mActivityName)) {
            getContentCatcher().cancelPending();
            ToastUtils.showToast(mContext, mContext.getString(R.string.screen_not_support_official_novel), 2000);
            mHandler.removeMessages(MSG_CATCH_TIMEOUT);
            onWindowChange(null, mPkgName, mActivityName, null);
            return;
        }

        mShouldCatchContent = true;
        mPaused = false;
        // With no accessibility link the service is switched on and a 1.5 s watchdog is posted;
        // onServiceConnected removes it before it fires.
        if (mScreenConnectState == CONNECT_NONE) {
            LogUtils.d(TAG, "screen tts accessibility not register");
            Message message2 = mHandler.obtainMessage(MSG_SERVICE_CONNECTION);
            mHandler.sendMessageDelayed(message2, 1500L);
            toggleScreenService(true);
        }
        LogUtils.d(TAG, "connect catch content service");
        // The browser reader path removes the catch timeout and asks the browser connection
        // directly; other packages bind the catch service.
        if (isBrowserSupported()) {
            mHandler.removeMessages(MSG_CATCH_TIMEOUT);
            getCatchRunner().onBrowserConnected();
        } else {
            // upslide的特殊判断
            if (TextUtils.equals(mPkgName, "com.vivo.upslide")) {
                // For one hard-coded package the real top activity is read again through
                // onBackToMain before binding.
                mFloatCallback.onBackToMain();
            }
            getContentCatcher().bindCatchService();
        }
    }

    /**
     * Runs one catch while mShouldCatchContent is set. It first refreshes the page state, through
     * the connected service or a top-activity lookup, then, if the catch service is connected,
     * clears the flag and acts on mCatchContentType: query a web view, search the rule's widget,
     * or catch directly. afterQuery is true when called back from onFindWidgetCallback, which
     * skips the top-activity lookup.
     */
    private void startCatchContent(boolean afterQuery) {
        LogUtils.i(TAG, "startCatchContent  mShouldCatchContent=" + mShouldCatchContent +
                ", mScreenConnectState=" + mScreenConnectState +
                ", mCatcherConnected=" + mCatcherConnected +
                ", mCatchContentType=" + mCatchContentType);
        if (mShouldCatchContent) {
            int state = mScreenConnectState;
            if (state == CONNECT_CONNECTED) {
                onWindowChange(null, mPkgName, mActivityName, null);
                mScreenConnectState = CONNECT_CATCHING;
                // During a batch a normal page is first checked for a web view.
                if (isCatchExecuting() && mCatchContentType == CATCH_TYPE_NORMAL) {
                    mCatchContentType = CATCH_TYPE_QUERY_WEB;
                }
            } else if (!afterQuery && state == CONNECT_NONE
                    || TextUtils.equals(mActivityName, "com.tencent.mm.plugin.brandservice.ui.timeline.BizTimeLineUI")) {
                // Reached for (no afterQuery and no service link) or for one hard-coded activity:
                // the top activity comes from the dispatcher, falling back to getTopComponent, and
                // is fed to onWindowChange.
                ComponentName currentPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
                if (currentPhoneActivity == null) {
                    currentPhoneActivity = SpecialStateBaseUtil.getTopComponent();
                }
                if (currentPhoneActivity != null) {
                    mActivityName = currentPhoneActivity.getClassName();
                    mPkgName = currentPhoneActivity.getPackageName();
                }
                onWindowChange(null, mPkgName, mActivityName, null);
            }
            // Every catch attempt resets the browser window state.
            mWindowState = WINDOW_STATE_DEFAULT;
            if (mCatcherConnected) {
                mShouldCatchContent = false;
                // CATCH_TYPE_NONE, set for unlisted packages or after a disconnect, clears the
                // flag without catching.
                if (mCatchContentType == CATCH_TYPE_NONE) {
                    LogUtils.i(TAG, "current app not support TTS");
                } else if (mCatchContentType == CATCH_TYPE_QUERY_WEB) {
                    // If no web view query could start, a normal catch runs instead.
                    if (!getContentCatcher().queryWebView()) {
                        mCatchContentType = CATCH_TYPE_NORMAL;
                        getContentCatcher().catchContent(mVersionSupport,
                                mCatchContentType == CATCH_TYPE_NORMAL, false, mPkgName);
                    }
                } else if (mCatchContentType == CATCH_TYPE_FIND_WIDGET) {
                    boolean found;
                    // Widget search order: by the rule's key and value, then by web view for
                    // browser-type apps, then a normal catch.
                    if (!TextUtils.isEmpty(mDetailValue) && !TextUtils.isEmpty(mDetailKey)) {
                        found = getContentCatcher().findWidget(mDetailKey, mDetailValue);
                    } else {
                        found = false;
                    }
                    // 如果没找到，可能控件是在webview中
                    if (!found && mCurrentApp != null && mCurrentApp.browser) {
                        found = getContentCatcher().queryWebView();
                    }
                    if (!found) {
                        mCatchContentType = CATCH_TYPE_NORMAL;
                        getContentCatcher().catchContent(mVersionSupport,
                                mCatchContentType == CATCH_TYPE_NORMAL, false, mPkgName);
                    }
                } else {
                    LogUtils.i(TAG, " START CATCH  mCatchContentType=" + mCatchContentType);
                    // Remaining types WIDGET_FOUND, WEB_FOUND, NORMAL and WEB_CATCH: the second
                    // argument is true for NORMAL and WEB_CATCH, the third for every type except
                    // NORMAL.
                    boolean webCatch = mCatchContentType == CATCH_TYPE_WEB_CATCH;
                    boolean normal = mCatchContentType == CATCH_TYPE_NORMAL;
                    getContentCatcher().catchContent(mVersionSupport, normal || webCatch, !normal, mPkgName);
                }
            }
        }
    }

    /**
     * Exposes the accessibility callback so the caller can forward service connection, event and
     * scroll notifications.
     */
    public ScreenEventHandler getScreenEventHandler() {
        return accessibilityCallback;
    }

    /**
     * Accessibility service callbacks: a connection opens the float window and media session,
     * events feed onWindowChange, scrolls feed updateWindow.
     */
    private final ScreenEventHandler accessibilityCallback = new ScreenEventHandler() {
        @Override
        public void onServiceConnected() {
            mHandler.removeMessages(MSG_SERVICE_CONNECTION);
            // Connected: the watchdog is cancelled, the window is shown with isFirst '0', and the
            // media session is created.
            mScreenConnectState = CONNECT_CONNECTED;
            LogUtils.i(TAG, "onServiceConnected");
            Message message1 = mHandler.obtainMessage(MSG_READ_COMMAND);
            message1.obj = "0";
            mHandler.sendMessage(message1);
            ensureMediaCallback();
            mResume = false;
        }

        @Override
        public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo source) {
            int eventType = event.getEventType();
            CharSequence className1 = null;
            CharSequence packageName1;
            CharSequence clazz;
            // Only window-state changes carry a usable class; other events start with no package
            // or class.
            if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                packageName1 = event.getPackageName();
                clazz = event.getClassName();
            } else {
                packageName1 = null;
                clazz = null;
            }
            CharSequence key = source != null ? source.getPackageName() : null;
            // When the event's package differs from the source node's, the source package wins and
            // the class stays null; when they agree the class is kept. Example: a content-change
            // event has no event package, so it takes the source package with a null class.
            if (!TextUtils.equals(packageName1, key)) {
                packageName1 = key;
            } else {
                className1 = clazz;
            }
            // Events from the hard-coded agent package are passed on only when they carry a class
            // other than FrameLayout.
            if (!TextUtils.equals(packageName1, "com.vivo.base.agent")
                    || className1 != null && !TextUtils.equals(className1, "android.widget.FrameLayout")) {
                onWindowChange(event, packageName1, className1, source);
            }
        }

        @Override
        public void onScroll(int deltaX, int deltaY, boolean needSend) {
            // 更新滚动
            updateWindow(deltaX, deltaY, needSend);
        }

        @Override
        public void onServiceDisconnected() {
            // Disconnection clears window tracking, the package and report state, and the catch
            // type, so the next connection starts from nothing.
            mScreenConnectState = CONNECT_NONE;
            mLastWindow = null;
            mCurrentWindow = null;
            mPkgName = null;
            mReportApp = null;
            mReportDone = true;
            mCatchContentType = CATCH_TYPE_NONE;
            LogUtils.i(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Tracks the foreground page and decides how it can be caught. It updates mPkgName and
     * mActivityName, looks up the rule, tells the window whether the page is supported, and sets
     * mCatchContentType and mWindowState. It returns early for dialog classes and for
     * content-change events of non-browser apps. Calls with a null event and source re-evaluate
     * the stored page.
     */
    private void onWindowChange(AccessibilityEvent event, CharSequence packageName,
                                CharSequence activityName, AccessibilityNodeInfo source) {
        LogUtils.d(TAG, "onWindowChange pkgName = " + packageName + ", className = " + activityName);
        // The in-call package notifies the window before any filtering.
        if (TextUtils.equals(packageName, "com.android.incallui")) {
            if (mFloatWindow != null) {
                mFloatWindow.onInCall();
            }
        }
        // 如果是dialog, 那么不处理
        if (TextUtils.equals(activityName, "ScreenFloatDialogActivity") || TextUtils.equals(activityName,
                "android.app.AlertDialog")) {
            return;
        }
        // The previous titled window is captured once, so scrolls can later be matched against it.
        if (source != null && mLastWindow == null) {
            if (mCurrentWindow != null && !TextUtils.isEmpty(mCurrentWindow.getTitle())) {
                mLastWindow = mCurrentWindow;
            }
        }
        if (packageName != null && !TextUtils.equals(packageName, mPkgName)) {
            LogUtils.d(TAG, "onWindowChange pkgName :" + packageName);
            mPkgName = packageName.toString();
            // For one hard-coded package an expanded window disables its entry and re-runs the
            // page check after 100 ms.
            if (TextUtils.equals(mPkgName, "com.zhihu.android")) {
                if (mFloatWindow != null && !mFloatWindow.isCollapsed()) {
                    mFloatWindow.setEntryEnabled(false);
                    mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
                    Message message = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
                    mHandler.sendMessageDelayed(message, 100L);
                }
            }
        }
        mCurrentApp = mCatchAppMap == null ? null : mCatchAppMap.getOrDefault(mPkgName, null);
        // A system UI package in front collapses the window unless mSystemUi recorded a locked
        // screen.
        boolean isSystemUi = !TextUtils.isEmpty(mPkgName) &&
                (mPkgName.startsWith(SYSTEM_UI_ARRAY[0]) || mPkgName.startsWith(SYSTEM_UI_ARRAY[1]));
        if (mFloatWindow != null && !TextUtils.isEmpty(mPkgName) && isSystemUi && !mSystemUi) {
            mSystemUi = false;
            mFloatWindow.setCollapsed(true);
        }
        // Content-change events matter only for browser-type apps; others stop here before the
        // activity changes.
        if (event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            if (mCurrentApp == null || !mCurrentApp.browser) {
                return;
            }
        }
        // 更新当前的activity
        if (activityName != null && !TextUtils.equals(activityName, mActivityName)) {
            // Activities listed in the rule's exceptActivities keep the previous activity name.
            if (mCurrentApp == null || CollectionUtils.isEmpty(mCurrentApp.exceptActivities)
                    || !mCurrentApp.exceptActivities.contains(activityName)) {
                mActivityName = activityName.toString();
            }
        }
        // Unlisted package: an expanded window marks the page unsupported, or, without a window,
        // mFloatWindowShown keeps the result.
        if (mCurrentApp == null) {
            mCurrentWindow = null;
            if (mFloatWindow != null) {
                if (mFloatWindow.isExpanded()) {
                    mFloatWindow.setPageSupported(false);
                }
            } else {
                mFloatWindowShown = false;
            }
        } else {
            // A page counts as supported only when the rule's version requirement is met and it is
            // not a card activity of the card-host package.
            if (mCurrentApp.catchVersionRequire > mCatchVersion) {
                if (mFloatWindow != null) {
                    if (mFloatWindow.isExpanded()) {
                        mFloatWindow.setPageSupported(false);
                    }
                } else {
                    mFloatWindowShown = false;
                }
            } else if (TextUtils.equals("com.vivo.hiboard", packageName) && !TextUtils.isEmpty(mActivityName)
                    && mActivityName.startsWith(ScreenDialogKeys.ScreenExtraKeys.getCardActivityPrefix())) {
                if (mFloatWindow != null) {
                    if (mFloatWindow.isExpanded()) {
                        mFloatWindow.setPageSupported(false);
                    }
                } else {
                    mFloatWindowShown = false;
                }
            } else {
                if (mFloatWindow != null) {
                    mFloatWindow.setPageSupported(true);
                } else {
                    mFloatWindowShown = true;
                }
            }
            if (source != null) {
                mCurrentWindow = source.getWindow();
            }
            mCatchContentType = resolveCatchType(mCurrentApp, mActivityName, source);
            // Window state flow: a found widget in a browser-type app enters BROWSER, any other
            // result while in BROWSER becomes LEFT, and an event while LEFT forces a widget
            // search. Example: a browser rule with highLight 2 gives WIDGET_FOUND and BROWSER; the
            // next page gives QUERY_WEB, so the state becomes LEFT.
            if (event != null && mWindowState == WINDOW_STATE_LEFT && mCurrentApp.browser) {
                mCatchContentType = CATCH_TYPE_FIND_WIDGET;
            }
            if (mCatchContentType == CATCH_TYPE_WIDGET_FOUND) {
                if (mCurrentApp.browser) {
                    mWindowState = WINDOW_STATE_BROWSER;
                } else {
                    mWindowState = WINDOW_STATE_DEFAULT;
                }
            } else if (mWindowState == WINDOW_STATE_BROWSER) {
                mWindowState = WINDOW_STATE_LEFT;
            }
        }
    }

    /**
     * Chooses the starting catch type for an activity from its rule's highLight; without an entry
     * for the activity the result is NORMAL. highLight 0 gives NORMAL for apps and QUERY_WEB for
     * browsers, 2 gives WIDGET_FOUND, 3 gives WEB_CATCH when mVersionSupport and otherwise NORMAL,
     * other values except 1 give NORMAL. For 1 the source node is searched. mDetailKey and
     * mDetailValue are set as a side effect.
     */
    private int resolveCatchType(CatcherAppBean bean, CharSequence activityName,
                                 AccessibilityNodeInfo source) {
        mDetailKey = null;
        mDetailValue = null;
        int type = CATCH_TYPE_WIDGET_FOUND;
        if (bean != null && bean.activityList != null && activityName != null
                && bean.activityList.containsKey(activityName.toString())) {
            CatcherAppBean.ActivityBean bean1 = bean.activityList.getOrDefault(activityName.toString(), null);
            if (bean1 != null) {
                mDetailKey = bean1.detailKey;
                mDetailValue = bean1.detailValue;
                if (bean1.highLight == 0) {
                    if (!bean.browser) {
                        return CATCH_TYPE_NORMAL;
                    }
                } else {
                    if (bean1.highLight != 1) {
                        if (bean1.highLight == 2) {
                            return type;
                        }
                        if (bean1.highLight == 3 && mVersionSupport) {
                            return CATCH_TYPE_WEB_CATCH;
                        }
                        return CATCH_TYPE_NORMAL;
                    }
                    mDetailKey = bean1.detailKey;
                    mDetailValue = bean1.detailValue;
                    // highLight 1 with a source node: a found view id keeps WIDGET_FOUND, a
                    // missing one gives FIND_WIDGET for browsers and QUERY_WEB otherwise. Without
                    // a source node the result is QUERY_WEB.
                    if (source != null) {
                        if ("viewId".equals(mDetailKey)) {
                            if (CollectionUtils.isEmpty(source.findAccessibilityNodeInfosByViewId(
                                    bean.pkgName + ":id/" + mDetailValue))) {
                                type = bean.browser ? CATCH_TYPE_FIND_WIDGET : CATCH_TYPE_QUERY_WEB;
                            }
                            // For the hard-coded browser package with an mTvIndicate node present,
                            // the result becomes FIND_WIDGET even when the view id was found.
                            if (!TextUtils.equals(bean.pkgName, "com.vivo.browser")
                                    || CollectionUtils.isEmpty(source.findAccessibilityNodeInfosByViewId(
                                    bean.pkgName + ":id/mTvIndicate"))) {
                                return type;
                            }
                            LogUtils.i(TAG, "vivo browser find");
                        } else {
                            // Keys other than viewId and viewText give QUERY_WEB. For viewText a
                            // match gives WIDGET_FOUND, a miss gives QUERY_WEB for apps and
                            // FIND_WIDGET for browsers.
                            if (!"viewText".equals(mDetailKey)) {
                                return CATCH_TYPE_QUERY_WEB;
                            }
                            if (!CollectionUtils.isEmpty(source.findAccessibilityNodeInfosByText(mDetailValue))) {
                                return type;
                            }
                            if (!bean.browser) {
                                return CATCH_TYPE_QUERY_WEB;
                            }
                        }
                        return CATCH_TYPE_FIND_WIDGET;
                    }
                }
                return CATCH_TYPE_QUERY_WEB;
            }
        }
        return CATCH_TYPE_NORMAL;
    }

    /**
     * Stops speech through stopAndSpeak, turns the window button off, and sets the media session
     * to state 2 and inactive. text and event are queued as a reply with flagE true, which also
     * drops any queued focus request.
     */
    private void pauseScreenTts(String text, String event) {
        LogUtils.i(TAG, "pause screen tts");
        sendReadCommand(text, event, false, true, true);
        getPlayer().stopAndSpeak(null);
        if (mFloatWindow != null) {
            mFloatWindow.setPlayButtonStatus(false);
        }
        notifyServiceState(2);
        notifyEvent(false);
    }

    /**
     * Same as pauseScreenTts but calls stopPlayback and leaves the session's active flag alone;
     * its reply is queued with flagE false, so queued focus requests survive.
     */
    private void stopScreenTts(String text, String event) {
        LogUtils.i(TAG, "stop screen tts");
        sendReadCommand(text, event, false, true, false);
        getPlayer().stopPlayback(null);
        if (mFloatWindow != null) {
            mFloatWindow.setPlayButtonStatus(false);
        }
        notifyServiceState(2);
    }

    /**
     * EventBus handler, registered only while a float window exists. Types: 0 and 1 are delete
     * results, 2 an item tap, 3 the auto-delete dialog answer, 4 the batch guide answer, 100 a
     * mask dialog reset.
     */
    @Subscribe
    public void onEvent(ScreenEvent event) {
        LogUtils.d(TAG, "onEvent : " + event.getType());
        int type = event.getType();
        int count = 0;
        if (type == 0) {
            if (mFloatWindow != null) {
                mFloatWindow.onDeleteResult(true, false, event.isDeleteAll());
            }
            updateMediaMetadata();
            reportDeleteType("18", event.isDeleteAll());
        } else if (type == 1) {
            if (mFloatWindow != null) {
                mFloatWindow.onDeleteResult(false, true, event.isDeleteAll());
            }
            updateMediaMetadata();
            reportDeleteType("17", event.isDeleteAll());
        } else if (type == 2) {
            onPlayItemClick(event);
        } else if (type == 3) {
            if (event.extras != null) {
                boolean autoDelete = false;
                // Unparsable extras fall back to false here and to count 0 below.
                try {
                    autoDelete = Boolean.parseBoolean(event.extras.get(ScreenDialogKeys.ScreenExtraKeys.getKeyAutoDelete()));
                } catch (Exception e) {
                }
                // Auto delete accepted: the batch starts after 500 ms and the excess is removed.
                // Example: 198 articles and a synced limit of 5 delete 198 - 200 + 5 = 3.
                if (autoDelete) {
                    mHandler.removeMessages(MSG_CATCH_EXECUTE_START);
                    Message message = mHandler.obtainMessage(MSG_CATCH_EXECUTE_START);
                    mHandler.sendMessageDelayed(message, 500L);
                    getPlayer().deleteExtraArticles(getPlayer().getArticleCount() - MAX_ARTICLE_COUNT
                            + ScreenTtsSpUtil.getSyncedTtsLimit());
                } else {
                    try {
                        count = Integer.parseInt(event.extras.getOrDefault(
                                ScreenDialogKeys.ScreenExtraKeys.getKeyDeleteCount(), "0"));
                    } catch (Exception e) {
                    }
                    // Otherwise the player is refilled with count articles.
                    getPlayer().refillArticles(count);
                }
            }
        } else if (type == 4) {
            if (event.extras != null) {
                // Add type '0' starts a batch after 500 ms; any other answer reruns addList after
                // 500 ms through MSG_RESET_BATCH.
                if (TextUtils.equals(event.extras.get(ScreenDialogKeys.ScreenExtraKeys.getKeyAddType()), "0")) {
                    mFromSource = "0";
                    mHandler.removeMessages(MSG_CATCH_EXECUTE_START);
                    Message message = mHandler.obtainMessage(MSG_CATCH_EXECUTE_START);
                    mHandler.sendMessageDelayed(message, 500L);
                } else {
                    Message message = mHandler.obtainMessage(MSG_RESET_BATCH);
                    mHandler.sendMessageDelayed(message, 500L);
                }
            }
        } else if (type == 100) {
            mHandler.removeMessages(MSG_RESET_MASK_DIALOG);
            mHandler.obtainMessage(MSG_RESET_MASK_DIALOG).sendToTarget();
        }
    }

    /**
     * Handles a tap on a list item. Tapping the playing item pauses it, tapping the current but
     * paused item resumes it, and any other item takes focus and switches playback there with a
     * new start report. Novel items match by list and article index, others by list index;
     * unparsable indexes stay -1. mPlayController must exist, and mFloatWindow too when switching.
     */
    private void onPlayItemClick(ScreenEvent event) {
        if (event != null && event.extras != null) {
            int articleIndex = -1;
            if (event.isNovel) {
                mPlayController.setNovelMode(true);
                String listText = event.extras.get(ScreenDialogKeys.ScreenExtraKeys.getKeyListIndex());
                String articleText = event.extras.get(ScreenDialogKeys.ScreenExtraKeys.getKeyArticleIndex());
                if (!TextUtils.isEmpty(listText) && !TextUtils.isEmpty(articleText)) {
                    int listIndex = -1;
                    try {
                        listIndex = Integer.parseInt(listText);
                    } catch (Exception e) {
                    }
                    try {
                        articleIndex = Integer.parseInt(articleText);
                    } catch (Exception e) {
                    }
                    Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
                    if (mPlayController.isPlayingNow() && mPlayController.getCurrentListIndex() == listIndex
                            && mPlayController.getNovelListIndex() == articleIndex) {
                        message.arg1 = 0;
                        message.arg2 = 0;
                        mHandler.sendMessage(message);
                    } else if (!mPlayController.isPlayingNow() && mPlayController.getCurrentListIndex() == listIndex
                            && mPlayController.getNovelListIndex() == articleIndex) {
                        ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("2");
                        message.arg1 = 1;
                        message.arg2 = 0;
                        mHandler.sendMessage(message);
                    } else {
                        ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("2");
                        requestAudioFocus();
                        mPlayController.changePlayNovelArticleByIndex(listIndex, articleIndex, "click", false);
                        reportCatchStart();
                        mFloatWindow.setPlayButtonStatus(true);
                    }
                }
            } else {
                mPlayController.setNovelMode(false);
                String listText = event.extras.get(ScreenDialogKeys.ScreenExtraKeys.getKeyListIndex());
                if (!TextUtils.isEmpty(listText)) {
                    try {
                        articleIndex = Integer.parseInt(listText);
                    } catch (Exception e) {
                    }
                    Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
                    if (mPlayController.isPlayingNow() && mPlayController.getCurrentListIndex() == articleIndex) {
                        message.arg1 = 0;
                        message.arg2 = 0;
                        mHandler.sendMessage(message);
                    } else if (!mPlayController.isPlayingNow() && mPlayController.getCurrentListIndex() == articleIndex) {
                        ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("2");
                        message.arg1 = 1;
                        message.arg2 = 0;
                        mHandler.sendMessage(message);
                    } else {
                        ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("2");
                        requestAudioFocus();
                        mPlayController.changePlayArticleByIndex(articleIndex, "click", false);
                        reportCatchStart();
                        mFloatWindow.setPlayButtonStatus(true);
                    }
                }
            }
        }
    }

    /**
     * Browser reader connection callbacks: reader info cancels the timeout and reads the browser
     * page, an unavailable browser falls back to binding the catch service.
     */
    private final BrowserConnectionListener catchWindowCallback = new BrowserConnectionListener() {
        @Override
        public void onReaderInfo(String dialogTitle, String readTitle) {
            mHandler.removeMessages(MSG_CATCH_TIMEOUT);
            mShouldCatchContent = false;
            getContentCatcher().resumePending();
            getContentCatcher().readBrowserPage(dialogTitle, readTitle);
        }

        @Override
        public void onBrowserConnected() {
            getCatchRunner().requestReader();
        }

        @Override
        public void onBrowserUnavailable() {
            getContentCatcher().bindCatchService();
        }
    };

    /**
     * Callbacks from the catch connection and the novel catcher: connection state, caught articles
     * or lists, widget search results, head and tail visibility and report events. Articles go
     * straight to the player outside a batch and into mTtsList during one.
     */
    private final ScreenCallback catcherCallback = new ScreenCallback() {
        @Override
        public void onCatcherConnected() {
            mCatcherConnected = true;
            // Card activities are not caught when the catcher connects.
            if (!TextUtils.isEmpty(mActivityName)
                    && mActivityName.startsWith(ScreenDialogKeys.ScreenExtraKeys.getCardActivityPrefix())) {
                mShouldCatchContent = false;
            } else {
                mShouldCatchContent = true;
            }
            LogUtils.i(TAG, "onCatcherConnected  mCurrentWindow=" + String.valueOf(mCurrentWindow));
            // A resumed read keeps the existing list, so no catch starts.
            if (!mResume) {
                startCatchContent(false);
            }
        }

        @Override
        public void onContentChanged(final boolean isEmpty, final boolean isForeign, final String pkg, boolean sameTitle) {
            LogUtils.i(TAG, "onContentChanged empty=" + isEmpty);
            mHandler.removeMessages(MSG_CATCH_TIMEOUT);
            // An empty page during a batch is sent to the actor as a catch failure and nothing
            // else happens.
            if (isEmpty && isCatchExecuting()) {
                ScreenAction screenAction = new ScreenAction();
                screenAction.setAction("action_catch_fail");
                ActorManager.getInstance().executeScreenAction(screenAction, mScreenTtsCallback);
                mWaitingCatchContent = false;
                return;
            }
            if (isEmpty) {
                reportAddType(null);
                // Outside a play-and-catch wait the tip is pkg, or a default text when pkg is
                // empty; during the wait the handling is posted to the main thread and always uses
                // the default text.
                if (!mWaitingCatchContent) {
                    final String finalPkg;
                    if (TextUtils.isEmpty(pkg)) {
                        finalPkg = mContext.getString(R.string.screen_tts_has_no_content);
                    } else {
                        finalPkg = pkg;
                    }
                    pausePlayback(true);
                    if (isForeign) {
                        reportReadEnd("3", "foreign");
                    } else {
                        reportReadEnd("2", "empty");
                        reportVivoEventOne("empty");
                    }
                    ToastUtils.showToast(mContext, finalPkg, 2000);
                    // Only automatic reads speak the tip; other add types only toast it.
                    if (TextUtils.equals(mAddType, ADD_AUTO)) {
                        sendReadCommand(finalPkg, null, false, false, true);
                    }
                } else {
                    TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback(true);
                            final String finalPkg = mContext.getString(R.string.screen_tts_has_no_content);
                            if (isForeign) {
                                reportReadEnd("3", "foreign");
                            } else {
                                reportReadEnd("2", "empty");
                                reportVivoEventOne("empty");
                            }
                            ToastUtils.showToast(mContext, finalPkg, 2000);
                            if (TextUtils.equals(mAddType, ADD_AUTO)) {
                                sendReadCommand(finalPkg, null, false, false, true);
                            }
                        }
                    });
                }
                // If the window still shows playing, focus is requested again.
                if (mFloatWindow != null && mFloatWindow.isPlaying()) {
                    requestAudioFocus();
                }
            }
            mWaitingCatchContent = false;
        }

        @Override
        public void onCatcherDisconnected() {
            mCatcherConnected = false;
            LogUtils.i(TAG, "onCatcherDisconnected ");
        }

        @Override
        public void onFindWidgetCallback(String updateType, boolean find) {
            mShouldCatchContent = true;
            LogUtils.i(TAG, "onFindWidgetCallback  method=" + updateType + ", hasFind=" + find);
            // After a web view query: found gives WEB_FOUND, else NORMAL. After a widget search:
            // found gives WIDGET_FOUND, else a web view query runs next instead of a catch.
            if (mCatchContentType == CATCH_TYPE_QUERY_WEB) {
                mCatchContentType = find ? CATCH_TYPE_WEB_FOUND : CATCH_TYPE_NORMAL;
            } else {
                mCatchContentType = find ? CATCH_TYPE_WIDGET_FOUND : CATCH_TYPE_QUERY_WEB;
            }
            if (mCatchContentType == CATCH_TYPE_QUERY_WEB) {
                getContentCatcher().queryWebView();
            } else {
                startCatchContent(true);
            }
        }

        // Adds one caught article: outside a batch it is counted and given to the player, during a
        // batch it is buffered and reported to the actor, which answers through
        // mScreenTtsCallback.
        @Override
        public void onContentCatched(ScreenTtsBean bean, boolean find, String pkg) {
            // Outside a batch the window animates one added article.
            if (!isCatchExecuting()) {
                Message message = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                message.arg1 = 1;
                message.arg2 = 0;
                mHandler.sendMessage(message);
            }
            // A missing source name falls back to the rule's app name.
            if (mCurrentApp != null && TextUtils.isEmpty(bean.getFromName())) {
                bean.setFromName(mCurrentApp.appName);
            }
            LogUtils.d(TAG, "isActorExecuteState : " + isCatchExecuting());

            boolean isLoadingError = false;
            String jumpUrl = null;
            // otherData is merged as JSON with reportFrom, add_type and curPkg, and url and
            // isNovelLoadError are read from it; a JSON error keeps the original text. Empty
            // otherData gets a new object with the same three keys.
            if (!TextUtils.isEmpty(bean.getOtherData())) {
                try {
                    JSONObject jsonObject = new JSONObject(bean.getOtherData());
                    jsonObject.put("reportFrom", mFromSource);
                    jumpUrl = jsonObject.optString("url");
                    isLoadingError = jsonObject.optBoolean("isNovelLoadError", false);
                    jsonObject.put("add_type", mAddType);
                    jsonObject.put("curPkg", pkg);
                    bean.setOtherData(jsonObject.toString());
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            } else {
                Map<String, String> ext = new HashMap<>();
                ext.put("reportFrom", mFromSource);
                ext.put("add_type", mAddType);
                ext.put("curPkg", pkg);
                JSONObject jsonObject = new JSONObject(ext);
                bean.setOtherData(jsonObject.toString());
            }
            // A novel load error skips the add-type report.
            if (!isLoadingError) {
                reportAddType(jumpUrl);
            }
            bean.setIsContinues(isCatchExecuting() ? "1" : "0");
            // During a batch the title is recorded and the mask index updated before catch success
            // is sent, so the window count matches mRecordList.
            if (!isCatchExecuting()) {
                reportAddCount(1);
                getPlayer().addArticle(bean, find, null, false);
            } else {
                if (mTtsList == null) {
                    mTtsList = new ArrayList<>();
                }
                mTtsList.add(bean);
                ScreenAction action = new ScreenAction();
                action.setAction("action_catch_success");
                if (!TextUtils.isEmpty(bean.getListTitle())) {
                    action.setTitle(bean.getListTitle());
                } else {
                    action.setTitle(bean.getStartText());
                }
                action.setAuthor(bean.getAuthor());
                mRecordList.add(bean.getListTitle());
                mHandler.obtainMessage(MSG_SET_MASK_TEXT).sendToTarget();
                ActorManager.getInstance().executeScreenAction(action, mScreenTtsCallback);
            }
            mFromSource = "0";
            // A catch with find false reports the load as successful.
            if (!find) {
                reportLoadResult(true);
            }
        }

        @Override
        public void onContentListCatched(ContentBean content, String pkg) {
            // A titled list outside a batch animates once when it has articles, and reports the
            // load unless it is appended to an earlier list.
            if (!TextUtils.isEmpty(content.getTitle()) && !isCatchExecuting()) {
                if (content.getArticles() != null && !content.getArticles().isEmpty()) {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                    message.arg1 = 1;
                    message.arg2 = 0;
                    mHandler.sendMessage(message);
                }
                if (!content.isAppend()) {
                    reportLoadResult(true);
                }
            }
            // Each article gets the same otherData enrichment as single articles, with the current
            // source and add type.
            for (ScreenTtsBean entity : content.getArticles()) {
                if (!TextUtils.isEmpty(entity.getOtherData())) {
                    try {
                        JSONObject jsonObject = new JSONObject(entity.getOtherData());
                        jsonObject.put("reportFrom", mFromSource);
                        jsonObject.put("add_type", mAddType);
                        jsonObject.put("curPkg", pkg);
                        entity.setOtherData(jsonObject.toString());
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                } else {
                    Map<String, String> ext = new HashMap<>();
                    ext.put("reportFrom", mFromSource);
                    ext.put("add_type", mAddType);
                    ext.put("curPkg", pkg);
                    JSONObject jsonObject = new JSONObject(ext);
                    entity.setOtherData(jsonObject.toString());
                }
            }
            if (!CollectionUtils.isEmpty(content.getArticles())) {
                reportAddCount(content.getArticles().size());
            }
            getPlayer().addArticles(content.getArticles(), content.isAppend(), content.getTitle(),
                    content.isNovel());
        }

        @Override
        public void onHeadShown() {
            // Head and tail visibility are posted to mHandler, which updates the window.
            mHandler.obtainMessage(MSG_VIDEO_START_POSITION, Boolean.valueOf(true)).sendToTarget();
        }

        @Override
        public void onTailShown() {
            mHandler.obtainMessage(MSG_VIDEO_END_POSITION, Boolean.valueOf(true)).sendToTarget();
        }

        @Override
        public void onHeadHidden() {
            mHandler.obtainMessage(MSG_VIDEO_START_POSITION, Boolean.valueOf(false)).sendToTarget();
        }

        @Override
        public void onTailHidden() {
            mHandler.obtainMessage(MSG_VIDEO_END_POSITION, Boolean.valueOf(false)).sendToTarget();
        }

        // Progress removes the catch timeout outright; nothing re-arms it.
        @Override
        public void onCatchProgress() {
            mHandler.removeMessages(MSG_CATCH_TIMEOUT);
        }

        @Override
        public boolean containsArticle(String title, String url) {
            return ScreenNovelUtil.INSTANCE.containsTitleAndHost(getPlayer().getTtsList(), title, url);
        }

        @Override
        public boolean isFromCatcher() {
            return TextUtils.equals(mFromSource, FROM_CATCHER);
        }

        @Override
        public void onReportEvent(String where, boolean forImage, String isContinuous, boolean isNovel) {
            sendReportEvent(where, "1", isContinuous, TextUtils.equals(where, "14") ? "0" : null,
                    forImage ? "1" : "0", isNovel ? "1" : "0");
        }
    };

    /**
     * Play controller callbacks: progress and state go to the window and media session, start and
     * end go to the reports.
     */
    private final ScreenStateListener screenCallback = new ScreenStateListener() {
        @Override
        public void onPlayEnd(Map<String, String> payload) {
            // Reports a normal end with code '0'; reportEnd ignores it when no start is pending.
            reportEnd("0", payload);
        }

        @Override
        public boolean isBatchExecuting() {
            return isCatchExecuting();
        }

        @Override
        public void onNotifyAgent() {
            ((CommandManagerService) mActorManagerApi).notifyAgent(EVENT_MSG);
        }

        @Override
        public void onPlayStart() {
            reportCatchStart();
        }

        @Override
        public void onPlayIndexChanged(int code) {
            if (mFloatWindow != null) {
                mFloatWindow.setPlayIndex(code);
            }
        }

        @Override
        public void onProgressChanged(int text, int time) {
            if (mFloatWindow != null) {
                mFloatWindow.updateProgress(text, time);
            }
        }

        @Override
        public void onDurationChanged(int code) {
            if (mFloatWindow != null) {
                mFloatWindow.setDuration(code);
            }
        }

        @Override
        public void onBufferChanged(int code) {
            if (mFloatWindow != null) {
                mFloatWindow.setBufferProgress(code);
            }
        }

        @Override
        public void onLoadingStart() {
            if (mFloatWindow != null) {
                mFloatWindow.showLoading();
            }
        }

        @Override
        public void onLoadingEnd() {
            if (mFloatWindow != null) {
                mFloatWindow.hideLoading();
            }
        }

        @Override
        public boolean isInBlackList(String pkg) {
            // Empty or unlisted packages count as blacklisted; a listed one uses its inBlackList
            // flag, which loadAppList defaults to true.
            if (TextUtils.isEmpty(pkg)) {
                return true;
            }
            HashMap<String, CatcherAppBean> map = mCatchAppMap;
            CatcherAppBean bean = null;
            if (map != null) {
                bean = map.getOrDefault(pkg, null);
            }
            return !(bean != null && !bean.inBlackList);
        }

        @Override
        public void onMetadataChanged() {
            updateMediaMetadata();
        }

        @Override
        public void onPlayComplete() {
            if (mFloatWindow != null) {
                mFloatWindow.onPlayComplete();
            }
        }

        @Override
        public void onPlayStateChanged() {
            if (mFloatWindow != null) {
                mHandler.obtainMessage(MSG_SERVICE_DISCONNECT).sendToTarget();
                if (!mHasAudioFocus) {
                    getPlayer().stopAndSpeak(null);
                    notifyServiceState(2);
                    notifyEvent(false);
                } else {
                    updateMediaMetadata();
                    notifyServiceState(3);
                    notifyEvent(true);
                }
                if (ScreenTtsSpUtil.readLoadBean != null) {
                    reportLoadResult(true);
                }
            }
        }

        @Override
        public void onPlayStopped() {
            // A stop with a window also pauses and reports the end; the session is set inactive
            // either way.
            if (mFloatWindow != null) {
                mFloatWindow.setPlayButtonStatus(false);
                pausePlayback(true);
            }
            notifyServiceState(2);
            notifyEvent(false);
        }

        @Override
        public void onPlayError(boolean autoTrigger, String tips) {
            // The tip travels as the error code text for MSG_SHOW_CONTENT_ERROR.
            Message message = mHandler.obtainMessage(MSG_SHOW_CONTENT_ERROR);
            message.obj = tips;
            mHandler.sendMessage(message);
            notifyServiceState(2);
            notifyEvent(false);
            if (ScreenTtsSpUtil.readLoadBean != null) {
                reportLoadResult(false);
            }
        }

        @Override
        public void onPlayFinished() {
            // Finished playback clears mPaused; the handler then shows the paused state and
            // abandons focus.
            mPaused = false;
            mHandler.obtainMessage(MSG_SERVICE_SUCCESS).sendToTarget();
            notifyServiceState(2);
            notifyEvent(false);
        }

        @Override
        public boolean hasAudioFocus() {
            LogUtils.d(TAG, "has audio focus " + mHasAudioFocus);
            return mHasAudioFocus;
        }

        @Override
        public void onPlayUrl(boolean isSuccess, String url) {
            reportPlayUrl(isSuccess, url);
        }

        @Override
        public void onReadyToRead(boolean isNovel) {
            getPlayer().setNovelMode(isNovel);
            mPendingState = PENDING_SHOW_AND_READ;
            if (!TextUtils.isEmpty(mPendingContinueValue)) {
                mPendingState = PENDING_SHOW_AND_READ;
                sendReadCommand(mPendingContinueValue, END_SUCCESS, true, true, true);
            } else {
                mHandler.obtainMessage(MSG_READ_COMMAND).sendToTarget();
                LogUtils.i(TAG, "from read this");
                mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
            }
            mPendingContinueValue = null;
        }
    };

    /**
     * Float window callbacks: play, seek, add, speed, speaker, panel and list controls, batch
     * actions and report forwarding.
     */
    private final ScreenExecutorController mFloatCallback = new ScreenExecutorController() {

        // Code from setOverlayMode, used as the seek start in updateProgress's report.
        private int mLastSpeed = 0;

        @Override
        public int resolveCode(int code) {
            return getPlayer().getSectionSize(code);
        }

        @Override
        public void setOverlayMode(int code) {
            // Seek start: speech is paused on the handler; updateProgress then seeks.
            mLastSpeed = code;
            mHandler.removeMessages(MSG_SEEK_START);
            Message message1 = mHandler.obtainMessage(MSG_SEEK_START);
            mHandler.sendMessage(message1);
        }

        @Override
        public void updateProgress(int progress) {
            // Only the newest seek is kept. The report carries the gap between the two section
            // starts: starts at 12 and 5 report modify_time 7000.
            mHandler.removeMessages(MSG_SEEK_TO);
            Message message = mHandler.obtainMessage(MSG_SEEK_TO, progress, 0);
            mHandler.sendMessage(message);
            reportSeek("23", getPlayer().getSectionStart(mLastSpeed), getPlayer().getSectionStart(progress));
        }

        @Override
        public void setPlaying(boolean play, boolean catchNew) {
            LogUtils.i(TAG, "onPlayClick play= " + play + ", catchNew=" + catchNew);
            // catchNew marks the catch pending; MSG_UPDATE_STATE then plays, catches or pauses.
            // Play with catch also arms a 5.5 s timeout and enables the add animation.
            if (catchNew) {
                getContentCatcher().markPending(true);
            }
            mHandler.removeMessages(MSG_UPDATE_STATE);
            Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
            message.arg1 = play ? 1 : 0;
            message.arg2 = catchNew ? 1 : 0;
            mHandler.sendMessage(message);
            if (play && catchNew) {
                mFromSource = FROM_CATCHER;
                mAddType = "homepage";
                Message timeoutMsg = Message.obtain();
                timeoutMsg.what = MSG_CATCH_TIMEOUT;
                mHandler.sendMessageDelayed(timeoutMsg, 5500L);
                mWaitCatch = true;
            }
            // A catch request records ADD_FROM_CATCHER_SHOW for reportAddType; a plain play
            // reports its event at once.
            if (catchNew) {
                mAddFrom = ADD_FROM_CATCHER_SHOW;
            } else {
                reportPlayEvent("2", "1", getPlayer().getLastUrl(), null);
            }
        }

        @Override
        public void addSingle() {
            mFromSource = FROM_CATCHER;
            mAddType = ADD_LIST;
            mAddFrom = ADD_FROM_LIST_PAGE;
            restartPlayback(0);
        }

        @Override
        public void closePanel() {
            LogUtils.i(TAG, "onExitClick ");
            Message message = mHandler.obtainMessage(MSG_DISMISS_FLOAT_WINDOW);
            mHandler.sendMessage(message);
            reportFocusType("1");
        }

        @Override
        public void hidePanel(boolean animate, boolean byUser) {
            // The panel folds back into the floating button.
            if (mFloatWindow != null) {
                mFloatWindow.setCollapsed(true);
            }
        }

        @Override
        public void onTimerRunning() {
        }

        @Override
        public void prepareScreen() {
        }

        @Override
        public void onFloatButtonClick(boolean forceStart, boolean reportRespond) {
            if (mFloatWindow != null) {
                mFloatWindow.expand();
            }
            onPanelShow(forceStart, reportRespond, "show");
        }

        @Override
        public void onPanelShow(boolean forceStart, boolean reportRespond, String via) {
            if (reportRespond) {
                reportFocusType("0");
            }
            if (forceStart) {
                if (mFloatWindow != null) {
                    mFloatWindow.setEntryEnabled(false);
                }
                mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
                Message message1 = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
                mHandler.sendMessageDelayed(message1, 100L);
                reportCatchShow(via);
                if (!TextUtils.equals(via, "show")) {
                    onBackToMain();
                    onWindowChange(null, mPkgName, mActivityName, null);
                }
            }
        }

        @Override
        public void speakTips(String tips) {
            if (!TextUtils.isEmpty(tips)) {
                sendReadCommand(tips, END_FAILURE, false, false, true);
            }
        }

        @Override
        public void onPause() {
            getPlayer().pauseTts();
        }

        @Override
        public void setIconRes(int index) {
            getPlayer().stopPlayback(null);
            if (mFloatWindow != null) {
                mFloatWindow.updateProgress(0, 0);
                mFloatWindow.setDuration(0);
            }
            if (getPlayer().isNovelAt(index)) {
                List<ScreenTtsBean> beans = getPlayer().getTtsList();
                if (beans.get(index).hasNovelListContent()) {
                    getPlayer().setNovelMode(true);
                    int articleIndex = ScreenNovelUtil.INSTANCE
                            .findMarkedIndex(beans.get(index).getNovelArticleList());
                    getPlayer().changePlayNovelArticleByIndex(index, articleIndex, "delete", true);
                }
            } else {
                getPlayer().changePlayArticleByIndex(index, "delete", true);
            }
            screenCallback.onPlayStopped();
        }

        @Override
        public void setSpeed(int speed) {
            LogUtils.i(TAG, "onSpeedChanged : mLastSpeed=" + mSpeed + ", speed=" + speed);
            ScreenManager.this.setSpeed(speed);
            reportFocusType("3");
        }

        @Override
        public boolean isPackageSupported(String speaker) {
            if (!TextUtils.equals(speaker, mCurrentSpeaker)) {
                reportSpeakerChange(mCurrentSpeaker, speaker);
                mCurrentSpeaker = speaker;
                getPlayer().setSpeaker(speaker);
                if (!mPaused && !getPlayer().isListEmpty()) {
                    if (mHasAudioFocus) {
                        reportCatchEnd("0", "player");
                    }
                    mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
                } else if (mFloatWindow != null) {
                    mFloatWindow.hideLoading();
                }
                ScreenTtsSpUtil.setTtsSpeaker(mCurrentSpeaker);
                if (mFloatWindow != null) {
                    mFloatWindow.setSpeaker(speaker);
                }
            }
            return mPaused;
        }

        @Override
        public void addList() {
            mAddFrom = ADD_FROM_BATCH;
            mFromSource = FROM_CATCHER;
            mAddType = ADD_BATCH;
            if (getPlayer().getArticleCount() + ScreenTtsSpUtil.getSyncedTtsLimit() > MAX_ARTICLE_COUNT) {
                if (ScreenTtsSpUtil.isAutoDelete()) {
                    mHandler.removeMessages(MSG_CATCH_EXECUTE_START);
                    mHandler.obtainMessage(MSG_CATCH_EXECUTE_START).sendToTarget();
                    getPlayer().deleteExtraArticles(getPlayer().getArticleCount() - MAX_ARTICLE_COUNT
                            + ScreenTtsSpUtil.getSyncedTtsLimit());
                } else {
                    ((CommandManagerService) mActorManagerApi).notifyAgent(EVENT_MSG);
                    ScreenFloatDialogActivity.Companion.startAutoDeleteDialog(mContext,
                            getPlayer().getArticleCount() - MAX_ARTICLE_COUNT + ScreenTtsSpUtil.getSyncedTtsLimit(),
                            true);
                }
            } else {
                mHandler.removeMessages(MSG_CATCH_EXECUTE_START);
                mHandler.obtainMessage(MSG_CATCH_EXECUTE_START).sendToTarget();
                mWaitCatch = true;
            }
        }

        @Override
        public void control(String hint) {
            ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("3");
            if (!TextUtils.isEmpty(hint) && "previous".equals(hint) && mPlayController.isNovelAtCurrent()) {
                int stateIndex = mPlayController.getNovelListIndex();
                // An index of -1 means no chapter position, and nothing happens.
                if (stateIndex != -1) {
                    mPlayController.getPrevNovelObservable(stateIndex, false)
                            .subscribe(s -> onPreviousLoaded(hint, s), throwable -> onPreviousError(throwable));
                }
            } else if (!TextUtils.isEmpty(hint) && "next".equals(hint) && mPlayController.isNovelAtCurrent()) {
                int stateIndex = mPlayController.getNovelListIndex();
                if (stateIndex != -1) {
                    mPlayController.getNextNovelObservable(false, stateIndex, false)
                            .subscribe(s -> onNextLoaded(hint, s), throwable -> onNextError(throwable));
                }
            } else {
                showOperationResult(hint, operatePlayback(hint));
            }
        }

        private void onPreviousLoaded(String hint, String result) throws Exception {
            // 'NOT_VALID' counts as success with no tip. Success with focus reports a new start;
            // without focus maybeStartPlayer posts play.
            if (TextUtils.equals("NOT_VALID", result)) {
                result = null;
            }
            if (mHasAudioFocus && TextUtils.isEmpty(result)) {
                if (mFloatWindow != null) {
                    mFloatWindow.setPlayButtonStatus(true);
                }
                reportCatchStart();
            }
            maybeStartPlayer(result);
            showOperationResult(hint, result);
        }

        private void onPreviousError(Throwable throwable) throws Exception {
            pauseScreenTts(null, null);
        }

        private void onNextLoaded(String hint, String result) throws Exception {
            if (TextUtils.equals("NOT_VALID", result)) {
                result = null;
            }
            if (mHasAudioFocus && TextUtils.isEmpty(result)) {
                if (mFloatWindow != null) {
                    mFloatWindow.setPlayButtonStatus(true);
                }
                reportCatchStart();
            }
            maybeStartPlayer(result);
            showOperationResult(hint, result);
        }

        private void onNextError(Throwable throwable) throws Exception {
            pauseScreenTts(null, null);
        }

        private void showOperationResult(String hint, String result) {
            // A failure tip is toasted and spoken while speech is paused with PENDING_READ. Rewind
            // passes flagD true and is not followed by pausePlayback.
            if (!TextUtils.isEmpty(result)) {
                ToastUtils.showToast(mContext, result, 0);
                mPendingState = PENDING_READ;
                pauseScreenTts(null, null);
                boolean notRewind = !TextUtils.equals(hint, "rewind");
                sendReadCommand(result, END_SUCCESS, !notRewind, false, true);
                if (notRewind) {
                    pausePlayback(true);
                }
            }
        }

        @Override
        public String handleAction(int event, String error) {
            LogUtils.d(TAG, "event " + event);
            String msg = null;
            if (event != 1 && event != 2 && event != 3) {
                if (event == 0) {
                    ScreenAction action = new ScreenAction();
                    action.setAction("action_restart");
                    // Needs a float window for the current catch count.
                    action.setCatchCount(mFloatWindow.getCatchCount());
                    action.setRecordList(mRecordList);
                    ActorManager.getInstance().executeScreenAction(action, mScreenTtsCallback);
                    if (mTtsList != null) {
                        mTtsList.clear();
                    }
                }
            } else {
                int sameCount;
                if (mTtsList != null && mTtsList.size() > 0) {
                    reportAddCount(mTtsList.size());
                    sameCount = getPlayer().addArticlesToList(mTtsList, false, null, false);
                } else {
                    sameCount = 0;
                }
                // No tip when batch tips are muted or no batch is running.
                if (!ScreenTtsSpUtil.isBatchTipMuted() && isCatchExecuting()) {
                    if (event == 2) {
                        msg = mContext.getString(R.string.screen_read_batch_fail, mRecordList.size());
                    } else if (sameCount == 0) {
                        msg = mContext.getString(R.string.screen_read_batch_success, mRecordList.size());
                    } else {
                        msg = mContext.getString(R.string.screen_read_batch_same_success, mRecordList.size());
                    }
                }
                if (mTtsList != null && mTtsList.size() > 0) {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_ANIMATION);
                    message.arg1 = mTtsList.size();
                    mHandler.sendMessage(message);
                }
                if (isCatchExecuting()) {
                    reportAddResult(error);
                }
                mExecuting = false;
                ScreenAction action = new ScreenAction();
                action.setAction(event == 3 ? "action_stop_need_scroll" : "action_stop");
                mHandler.removeMessages(MSG_CATCH_TIMEOUT);
                mHandler.removeMessages(MSG_SERVICE_CONNECTION);
                ActorManager.getInstance().executeScreenAction(action, mScreenTtsCallback);
                if (mTtsList != null) {
                    mTtsList.clear();
                }
            }
            return msg;
        }

        @Override
        public void animateFloatWindow(boolean dialogVisible, Animator.AnimatorListener listener) {
            if (!dialogVisible) {
                if (mFloatWindow != null) {
                    mFloatWindow.setEntryEnabled(false);
                }
                mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
                Message message1 = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
                mHandler.sendMessageDelayed(message1, 400L);
            }
        }

        @Override
        public void reportTaskEvent(String s, Map<String, String> map, int tag) {
            if (map != null) {
                map.put("pro_id", getProId());
                if (TextUtils.equals(s, "032|129|1|7")) {
                    map.put("app", nullToDefault(mPkgName));
                    map.put("activity", nullToDefault(mActivityName));
                }
            }
            mActorManagerApi.reportVivoData(s, map, tag);
        }

        @Override
        public void onBackToMain() {
            ComponentName currentPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
            if (currentPhoneActivity == null) {
                currentPhoneActivity = SpecialStateBaseUtil.getTopComponent();
            }
            if (currentPhoneActivity != null) {
                mActivityName = currentPhoneActivity.getClassName();
                mPkgName = currentPhoneActivity.getPackageName();
            }
            if (mFloatWindow == null) {
                return;
            }
            if (mCatchAppMap != null) {
                CatcherAppBean bean = mCatchAppMap.get(mPkgName);
                if (bean != null && bean.catchVersionRequire <= mCatchVersion) {
                    mFloatWindow.setPageSupported(true);
                } else {
                    mFloatWindow.setPageSupported(false);
                }
            } else {
                mFloatWindow.setPageSupported(false);
            }
        }

        @Override
        public void onMaskShown() {
            mHandler.removeMessages(MSG_START_READ_READY);
            mHandler.obtainMessage(MSG_START_READ_READY).sendToTarget();
        }

        @Override
        public void showTimerFinishTips(String message) {
            if (!TextUtils.isEmpty(message)) {
                sendReadCommand(message, END_SUCCESS, false, false, true);
            }
        }

        @Override
        public void recordName(String reason) {
            if (mFloatWindow != null) {
                Map<String, String> map = mFloatWindow.getReportMap();
                map.putAll(getPlayer().buildReportMap(reason));
                map.put("app", mReportApp);
                map.put("duration", getDuration());
                map.put("timbre", getTimbre());
                map.put("speed", "" + mSpeed);
                map.put("err_type", "0");
                map.put("from_text", mFromText);
                map.put("detail_page", getPlayer().getCurrentUrl());
                if (mFloatWindow != null) {
                    map.put("play_mode", mFloatWindow.getBluetoothStatusCode());
                }
                map.put("total_number", String.valueOf(getPlayer().getArticleCount()));
                if (getPlayer().getLastBean() == null) {
                    map.put("author", null);
                    map.put("name", null);
                } else {
                    map.put("author", getPlayer().getLastBean().getAuthor());
                    map.put("name", getPlayer().getLastBean().getListTitle());
                }
                map.put("is_novel", "" + getPlayer().isNovelMode());
                reportTaskEvent("032|116|3|227", map, 3);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig, boolean inWindow) {
            ScreenManager.this.onConfigChanged();
        }

        @Override
        public void setLayoutMode(int layoutMode) {
            if (mFloatWindow == null) {
                return;
            }
            mFloatWindow.updateSpeedAndSpeaker(false, mSpeed, mCurrentSpeaker);
            mFloatWindow.setPageSupported(mFloatWindowShown);
            mFloatWindow.setSpeakers(mSpeakers, mCurrentSpeaker, mDefaultSpeaker);
            mFloatWindow.setPlayButtonStatus(getPlayer().isPlayingNow());
        }

        @Override
        public void hideOverlay() {
            pausePlayback(true);
        }

        @Override
        public void reportUnavailable(String type) {
            reportPlayEvent(type, "0", null, TextUtils.equals(type, "14") ? "0" : null);
        }

        @Override
        public void onFloatButtonDetached(int reason) {
        }
    };

    /**
     * Ends the session: releases the media session, volume receiver, focus and preference
     * listener, speaks endContent, disables the accessibility service, releases catchers and
     * player, clears queued messages, dismisses the window and resets fields. Lazily built helpers
     * are rebuilt on next use.
     */
    private void disableScreenTts(String endContent) {
        LogUtils.d(TAG, "disable screen tts settings");
        if (mAccessibilityController != null) {
            mAccessibilityController.release();
            mAccessibilityController = null;
        }
        unregisterVolumeReceiver();
        if (mHasAudioFocus) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            unregisterMediaButton();
            mHasAudioFocus = false;
            mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }
        if (mRegisterReceiver) {
            AgentPreferences.unregisterListener(SP_NAME, this);
            mRegisterReceiver = false;
        }
        mChangeType = false;
        if (mActorManagerApi != null) {
            ((CommandManagerService) mActorManagerApi).speakText(endContent, false, true, true);
            mActorManagerApi.onEvent(END_SUCCESS);
        }
        toggleScreenService(false);
        if (mContentCatcher != null) {
            mContentCatcher.unbindCatchService();
            mContentCatcher = null;
        }
        if (mPlayController != null) {
            // Duration is reported before release because the report reads the player's
            // statistics.
            reportPlayDuration();
            mPlayController.release();
            mPlayController = null;
        }
        if (novelCatcher != null) {
            novelCatcher.release();
            novelCatcher = null;
        }
        if (mCatchRunner != null) {
            mCatchRunner.onBrowserUnavailable();
            mCatchRunner = null;
        }
        mShouldCatchContent = false;
        mCatcherConnected = false;
        mScreenConnectState = CONNECT_NONE;
        // Dropping every queued message stops delayed timeouts, focus requests and queued replies
        // from running after teardown.
        mHandler.removeCallbacksAndMessages(null);
        releaseFloatWindow();
        mFloatWindow = null;
        mLastWindow = null;
        mPkgName = null;
        mReportApp = null;
        mReportDone = true;
        mCatchContentType = CATCH_TYPE_NONE;
        mPaused = false;
        // The map is cleared under the same lock loadAppList writes under.
        synchronized (this) {
            if (mCatchAppMap != null) {
                mCatchAppMap.clear();
                mCatchAppMap = null;
            }
        }
        mCurrentSpeaker = null;
        setCatchState(STATE_NONE);
        ScreenTtsSpUtil.setFloatShown(false);
        mProId = null;
    }

    /**
     * Starts or resumes reading the list. If content is still owed and the catcher is not
     * connected, a catch starts instead. A zero volume, with mZeroVolumeCount also 0 and no volume
     * check queued, shows a mute notice and pauses. Otherwise focus is taken and startOrResume
     * decides whether new content is needed.
     */
    private void replayScreenTts(final boolean first, final boolean catchNew) {
        LogUtils.i(TAG, "replay screen tts " + mCatcherConnected + " again " + first + " catch new " + catchNew);
        if (!mCatcherConnected && mShouldCatchContent) {
            startScreenTts(true);
        } else {
            mPaused = false;
            setCatchState(STATE_PLAYING);
            if (mAudioManager != null) {
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // A stream volume of 0 falls back to the last volume the service saw.
                if (volume == 0) {
                    volume = ((CommandManagerService) mActorManagerApi).getLastVolume();
                }
                LogUtils.d(TAG, "replay volume " + volume);
                if (volume == 0 && mZeroVolumeCount == 0) {
                    // A queued volume check is removed; if one was queued, playback goes on
                    // without the notice.
                    boolean wait = mHandler.hasMessages(MSG_ON_VOLUME_CHANGE);
                    mHandler.removeMessages(MSG_ON_VOLUME_CHANGE);
                    if (!wait) {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.start_read_mute_notify), 2000);
                        mPendingState = PENDING_READ;
                        pauseScreenTts(null, null);
                        sendReadCommand(mContext.getString(R.string.start_read_mute_notify),
                                END_SUCCESS, false, false, false);
                        return;
                    }
                }
            }
            mZeroVolumeCount = 0;
            requestAudioFocus();
            if (mFloatWindow != null) {
                mFloatWindow.setPlayButtonStatus(true);
            }
            // startOrResume reports whether the player needs fresh content. If so, the catch service
            // is bound and reporting waits for the catch; otherwise playback has started and the
            // start is reported now.
            mShouldCatchContent = getPlayer().startOrResume(first, catchNew);
            if (mShouldCatchContent) {
                getContentCatcher().bindCatchService();
            } else {
                reportCatchStart();
            }
        }
    }

    /**
     * Handles a speed command. An empty speed with a tip only speaks the tip. isContinue is true
     * while paused. Example: mSpeed 2 and 'faster' posts MSG_CHANGE_SPEED with 3; at 4 the fast
     * tip is spoken with END_FAILURE and PENDING_READ instead.
     */
    private void applySpeedCommand(Map<String, String> payload, String tips) {
        if (payload != null) {
            String speed = payload.getOrDefault("speed", "");
            if (TextUtils.isEmpty(speed) && !TextUtils.isEmpty(tips)) {
                sendReadCommand(tips, END_SUCCESS, false, true, true);
                return;
            }
            boolean isContinue;
            if (mPlayState == STATE_PAUSED) {
                isContinue = true;
            } else {
                isContinue = false;
            }
            if ("faster".equals(speed)) {
                // 加速一级
                if (mSpeed == SPEED_MAX) {
                    mPendingState = PENDING_READ;
                    sendReadCommand(mContext.getString(R.string.screen_tts_speed_fast), END_FAILURE,
                            isContinue, true, true);
                    return;
                }
                mHandler.obtainMessage(MSG_CHANGE_SPEED, Integer.valueOf(mSpeed + 1)).sendToTarget();
            } else if ("slower".equals(speed)) {
                // 减速一级
                if (mSpeed == SPEED_MIN) {
                    mPendingState = PENDING_READ;
                    sendReadCommand(mContext.getString(R.string.screen_tts_speed_slow), END_FAILURE,
                            isContinue, true, true);
                    return;
                }
                mHandler.obtainMessage(MSG_CHANGE_SPEED, Integer.valueOf(mSpeed - 1)).sendToTarget();
            }
        }
    }

    /**
     * Enables or disables this app's accessibility service by its flattened component name;
     * enabling is skipped while a link already exists.
     */
    private void toggleScreenService(boolean isEnable) {
        LogUtils.i(TAG, "toggleScreenService : " + isEnable
                + ", mScreenConnected=" + (mScreenConnectState != CONNECT_NONE));
        if (mScreenConnectState != CONNECT_NONE && isEnable) {
            return;
        }
        setAccessibilityServiceEnabled(new ComponentName(mContext.getPackageName(),
                Objects.requireNonNull(ScreenTTSService.class.getCanonicalName())).flattenToString(), isEnable);
    }

    /**
     * Edits the colon-separated secure list of enabled accessibility services. Enabling saves
     * ACCESSIBILITY_ENABLED, writes 0, appends the name when absent and writes 1. Disabling
     * removes the name and restores the saved switch. Any exception is logged and returns false.
     */
    private boolean setAccessibilityServiceEnabled(String canonicalName, boolean isEnable) {
        String services = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        try {
            LogUtils.i(TAG, "enabledServices : " + services + " ; mLastAccessEnable : " + mLastAccessEnable);
            if (isEnable) {
                mLastAccessEnable = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
                Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
                // Example: 'a/A' becomes 'a/A:p/S'; an empty list becomes 'p/S'.
                if (TextUtils.isEmpty(services) || !services.contains(canonicalName)) {
                    if (!TextUtils.isEmpty(services)) {
                        services += ":" + canonicalName;
                    } else {
                        services = canonicalName;
                    }
                    Settings.Secure.putString(mContext.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
                }
                Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            } else {
                if (services != null && services.contains(canonicalName)) {
                    // Removal tries ':name', then 'name:', then the bare name. Example:
                    // 'a/A:p/S:b/B' loses ':p/S' and becomes 'a/A:b/B'.
                    if (services.contains(":" + canonicalName)) {
                        services = services.replace(":" + canonicalName, "");
                    } else if (services.contains(canonicalName + ":")) {
                        services = services.replace(canonicalName + ":", "");
                    } else {
                        services = services.replace(canonicalName, "");
                    }
                    Settings.Secure.putString(mContext.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
                    // -1 means no enable saved a value, so the switch is left as it is.
                    if (mLastAccessEnable >= 0) {
                        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, mLastAccessEnable);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "error is ", e);
            return false;
        }
    }

    /**
     * Debounces scroll reports. deltaY -1 is ignored. For measureUnit 0 apps with needSend, deltas
     * are scaled by density: 100 at 2.75 becomes 275. The delta is posted 250 ms later, replacing
     * any pending one, when this or the previous scroll had needSend.
     */
    private void updateWindow(int deltaX, int deltaY, boolean needSend) {
        if (deltaY != -1) {
            if (mCurrentApp != null && mCurrentApp.measureUnit == 0 && needSend) {
                deltaX = (int) (deltaX * mDensity);
                deltaY = (int) (deltaY * mDensity);
            }
            if (mLastNeedSend || needSend) {
                mHandler.removeMessages(MSG_SCROLL);
                Message message = mHandler.obtainMessage(MSG_SCROLL, deltaX, deltaY);
                mHandler.sendMessageDelayed(message, 250L);
            }
            mLastNeedSend = needSend;
        }
    }

    /**
     * Creates the float window once and wires it to the callback, player and EventBus; isFirst '0'
     * shows it in its first mode, or expands an existing window. A new window re-checks the page
     * after 100 ms with its entry disabled.
     */
    private void showFloatWindow(String isFirst, String from) {
        if (mFloatWindow == null) {
            mStartCatchTime = SystemClock.elapsedRealtime();
            mFloatWindow = new ScreenFloatWindow(mContext);
            // EventBus registration pairs with the unregister in destroyFloatWindow; the null
            // check keeps it to one registration.
            EventBus.getDefault().register(this);
            mFloatWindow.show(TextUtils.equals(isFirst, "0"), from, mFloatCallback);
            mFloatWindow.updateSpeedAndSpeaker(false, mSpeed, mCurrentSpeaker);
            mFloatWindow.setSpeakers(mSpeakers, mCurrentSpeaker, mDefaultSpeaker);
            getPlayer().bindView(mFloatWindow);
            // The shown flag is written on a normal-priority task.
            TaskExecutor.getInstance().postNormal(new Runnable() {
                @Override
                public void run() {
                    ScreenTtsSpUtil.setFloatShown(true);
                }
            });
            mFloatWindow.setEntryEnabled(false);
            mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
            Message message1 = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
            mHandler.sendMessageDelayed(message1, 100L);
        } else if (TextUtils.equals(isFirst, "0")) {
            mFloatWindow.setCollapsed(false);
        }
    }

    private void releaseFloatWindow() {
        destroyFloatWindow();
    }

    private void destroyFloatWindow() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
            mFloatWindow = null;
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lazy getters; each builds its helper with the shared callback, and disableScreenTts nulls
     * it.
     */
    private ContentCatchConnection getContentCatcher() {
        if (mContentCatcher == null) {
            mContentCatcher = new ContentCatchConnection(mContext, catcherCallback);
        }
        return mContentCatcher;
    }

    private NovelCatcher getNovelCatcher() {
        if (novelCatcher == null) {
            novelCatcher = new NovelCatcher(catcherCallback);
        }
        return novelCatcher;
    }

    private BrowserServiceConnection getCatchRunner() {
        if (mCatchRunner == null) {
            mCatchRunner = new BrowserServiceConnection(mContext, catchWindowCallback);
        }
        return mCatchRunner;
    }

    /**
     * A new player gets the current speed and speaker.
     */
    private ScreenReadPlayController getPlayer() {
        if (mPlayController == null) {
            mPlayController = new ScreenReadPlayController(mContext, screenCallback);
            mPlayController.setSpeed(mSpeed);
            mPlayController.setSpeaker(mCurrentSpeaker);
        }
        return mPlayController;
    }

    /**
     * Applies a new speed: while reading it reports an end (when focused) and restarts through a
     * focus request, then persists the speed. The agent is notified even when the speed is
     * unchanged.
     */
    private void setSpeed(int speed) {
        if (mSpeed != speed) {
            mSpeed = speed;
            getPlayer().setSpeed(speed);
            if (!mPaused && !getPlayer().isListEmpty()) {
                if (mHasAudioFocus) {
                    reportCatchEnd("0", "speed");
                }
                mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
            }
            ScreenTtsSpUtil.setTtsSpeed(mSpeed);
        }
        mActorManagerApi.notifyAgent(EVENT_MSG);
    }

    /**
     * Requests music focus once and registers media buttons; the state is reset to GAIN.
     */
    private void requestAudioFocus() {
        if (!mHasAudioFocus) {
            mAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            registerMediaButton();
            mHasAudioFocus = true;
            mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }
    }

    /**
     * Below Android S the component is registered; from S on an immutable broadcast PendingIntent
     * aimed at the same receiver is registered and kept.
     */
    private void registerMediaButton() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mAudioManager.registerMediaButtonEventReceiver(mMediaButtonComponent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mMediaButtonComponent);
            mMediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            mAudioManager.registerMediaButtonEventReceiver(mMediaPendingIntent);
        }
    }

    /**
     * Abandonment is posted, so it runs after messages already queued.
     */
    private void scheduleAbandonFocus() {
        mHandler.obtainMessage(MSG_ABANDON_FOCUS).sendToTarget();
    }

    private void unregisterMediaButton() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonComponent);
        } else {
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaPendingIntent);
        }
    }

    /**
     * Main-thread dispatcher for every message code; it returns true for every message.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtils.d(TAG, "handleMessage : " + message.what);
            // Scrolls reach the catcher only outside LEFT and while the caught window is still the
            // current one.
            if (message.what == MSG_SCROLL && mWindowState != WINDOW_STATE_LEFT) {
                if (mLastWindow != null && mLastWindow.equals(mCurrentWindow)) {
                    getContentCatcher().setScrollPosition(message.arg1, message.arg2);
                }
            } else if (message.what == MSG_STOP_READ) {
                setCatchState(STATE_PAUSED);
                updateMediaMetadata();
                if (mFloatWindow != null) {
                    mFloatWindow.setPlayButtonStatus(false);
                    mFloatWindow.hideLoading();
                }
                notifyServiceState(2);
                mPaused = true;
                scheduleAbandonFocus();
            } else if (message.what == MSG_READ_COMMAND) {
                // obj is the isFirst flag for showFloatWindow; arg1 1 marks a settings source,
                // otherwise mFromSource is used, defaulting to '0'.
                String from = message.obj != null ? (String) message.obj : null;
                String subFrom;
                if (message.arg1 == 1) {
                    subFrom = "setting";
                } else {
                    subFrom = mFromSource;
                }
                if (TextUtils.isEmpty(subFrom)) {
                    subFrom = "0";
                }
                showFloatWindow(from, subFrom);
                ensureMediaCallback();
                // The current window becomes the one later scrolls are compared against.
                if (mCurrentWindow != null) {
                    mLastWindow = mCurrentWindow;
                }
                // A found widget in a non-browser app is re-evaluated after showing.
                if (mCurrentApp != null && !mCurrentApp.browser && mCatchContentType == CATCH_TYPE_WIDGET_FOUND) {
                    onWindowChange(null, mPkgName, mActivityName, null);
                }
                setCatchState(STATE_PLAYING);
                registerVolumeReceiver();
            } else if (message.what == MSG_CATCH_TIMEOUT) {
                // arg1 tells the reconnect watchdog from a content timeout. A content timeout
                // toasts, pauses and reports; both clear the wait flags and answer the agent; the
                // reconnect case also disables the service on an IO task.
                final boolean reconnect = message.arg1 == SERVICES_CONNECTION_TIME_OUT;
                LogUtils.d(TAG, "content catch timeout :" + reconnect);
                reportAddType(null);
                if (!reconnect) {
                    String tips = mContext.getString(R.string.screen_tts_timeout);
                    ToastUtils.showToast(mContext, tips, 3500);
                    pausePlayback(true);
                    reportReadEnd("4", "timeout");
                    reportVivoEventOne("timeout");
                }
                mWaitingCatchContent = false;
                mWaitCatch = false;
                sendReadCommand(null, END_SUCCESS, false, false, false);
                if (reconnect) {
                    TaskExecutor.getInstance().postIo(new Runnable() {
                        @Override
                        public void run() {
                            toggleScreenService(false);
                        }
                    });
                }
            } else if (message.what == MSG_REQUEST_FOCUS) {
                // Runs when the last focus change was GAIN or the request is forced. A ready
                // engine replays with arg1 as first and arg2 as catchNew; otherwise one retry
                // follows after 300 ms with obj 100, and a second miss pauses.
                final boolean fromSet = message.arg1 == 1;
                if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN || fromSet) {
                    mChangeType = false;
                    if (getPlayer().isTtsReady()) {
                        replayScreenTts(fromSet, message.arg2 == 1);
                    } else if (message.obj instanceof Integer && ((Integer) message.obj).intValue() == 100) {
                        pausePlayback(true);
                    } else {
                        LogUtils.d(TAG, "tts engine not init");
                        Message event = mHandler.obtainMessage(MSG_REQUEST_FOCUS);
                        event.arg1 = message.arg1;
                        event.arg2 = message.arg2;
                        event.obj = 100;
                        mHandler.sendMessageDelayed(event, 300L);
                    }
                }
            } else if (message.what == MSG_UPDATE_STATE) {
                // arg1 play and arg2 catchNew: both start a catch with the empty-content wait
                // flag, play alone replays, catch alone catches without playing, neither pauses
                // and drops the load record.
                if (mFloatWindow != null) {
                    mFloatWindow.hideLoading();
                }
                boolean catchNew = message.arg2 == 1;
                if (message.arg1 == 1) {
                    if (catchNew) {
                        mWaitingCatchContent = true;
                        startScreenTts(true);
                    } else {
                        replayScreenTts(mPaused, false);
                    }
                    setCatchState(STATE_PLAYING);
                } else if (catchNew) {
                    startScreenTts(false);
                } else {
                    ScreenTtsSpUtil.readLoadBean = null;
                    pausePlayback(true);
                }
            } else if (message.what == MSG_DISMISS_FLOAT_WINDOW) {
                // A collapsed window is dismissed after 550 ms; an expanded or absent one at once.
                String endText = null;
                if (message.obj instanceof String) {
                    endText = (String) message.obj;
                }
                if (mFloatWindow != null && !mFloatWindow.isExpanded()) {
                    final String text = endText;
                    TaskExecutor.getInstance()
                            .scheduleOnMainDelayed(() -> dismissWindow(text), 550L, TimeUnit.MILLISECONDS);
                } else {
                    disableScreenTts(endText);
                }
            } else if (message.what == MSG_ABANDON_FOCUS) {
                // Queued focus requests are removed too, so a queued replay does not retake focus.
                if (mHasAudioFocus) {
                    mAudioManager.abandonAudioFocus(mAudioFocusListener);
                    unregisterMediaButton();
                    mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
                    mHasAudioFocus = false;
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                    }
                }
            } else if (message.what == MSG_CHANGE_SPEAKER) {
                // Shows the window if needed, then the speaker panel.
                showFloatWindow("0", "0");
                ensureMediaCallback();
                mFloatWindow.showSpeakerPanel();
            } else if (message.what == MSG_CHANGE_SPEED) {
                // The window's answer is passed to setSpeed as the new speed. With no window
                // shown, the asked speed is set as it is.
                int speed = ((Integer) message.obj).intValue();
                setSpeed(mFloatWindow != null ? mFloatWindow.applySpeed(speed) : speed);
            } else if (message.what == MSG_SERVICE_CONNECTION) {
                // Fires when the accessibility service did not connect within 1.5 s: a 5.5 s
                // reconnect timeout is armed and the service is toggled off and on in an IO task.
                LogUtils.d(TAG, "connect accessibility time out");
                mHandler.removeMessages(MSG_CATCH_TIMEOUT);
                Message msg = Message.obtain();
                msg.what = MSG_CATCH_TIMEOUT;
                msg.arg1 = SERVICES_CONNECTION_TIME_OUT;
                mHandler.sendMessageDelayed(msg, 5500L);
                // 直接尝试重连
                TaskExecutor.getInstance().postIo(new Runnable() {
                    @Override
                    public void run() {
                        toggleScreenService(false);
                        toggleScreenService(true);
                    }
                });
            } else if (message.what == MSG_ON_VOLUME_CHANGE) {
                LogUtils.d(TAG, "on volume change");
                // Ten seconds after a zero-volume change: a playing read is paused and reported as
                // mute; a stream volume above zero requests focus again.
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int volume = streamVolume == 0
                        ? ((CommandManagerService) mActorManagerApi).getLastVolume() : streamVolume;
                if (mPlayState == STATE_PLAYING && volume == 0) {
                    LogUtils.d(TAG, "do pause");
                    ToastUtils.showToast(mContext, mContext.getString(R.string.screen_read_mute_notify), 2000);
                    reportCatchEnd("4", "mute");
                    pausePlayback(false);
                } else if (streamVolume > 0) {
                    mHandler.removeMessages(MSG_REQUEST_FOCUS);
                    mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
                }
            } else if (message.what == MSG_PROCESS_PENDING) {
                // Delivers a queued reply: speakText with the three flags, then onEvent when an
                // event name is set.
                PendingCommand command = (PendingCommand) message.obj;
                if (command != null) {
                    ((CommandManagerService) mActorManagerApi).speakText(command.text,
                            command.flagD, command.flagC, command.flagE);
                    if (!TextUtils.isEmpty(command.event)) {
                        mActorManagerApi.onEvent(command.event);
                    }
                }
            } else if (message.what == MSG_SHOW_REMINDER) {
                ToastUtils.showToast(mContext, (String) message.obj, 0);
            } else if (message.what == MSG_SHOW_COLLAPSE_FLOAT_WINDOW) {
                showFloatWindow("0", "0");
                ensureMediaCallback();
                mFloatWindow.toggleBall(false, 1);
            } else if (message.what == MSG_SHOW_MASK_CHANGE) {
                // arg1 1 shows the next mask page; anything else cancels the mask.
                if (mFloatWindow != null) {
                    if (message.arg1 == 1) {
                        mFloatWindow.showMaskNext();
                    } else {
                        mFloatWindow.cancelMask();
                    }
                }
            } else if (message.what == MSG_DELETE_ITEM_MASK) {
                if (mFloatWindow != null) {
                    mFloatWindow.resetMask();
                }
            } else if (message.what == MSG_UPDATE_PLAY_PAUSE_BUTTON) {
                if (mFloatWindow != null) {
                    mFloatWindow.setPanelPlaying(((Boolean) message.obj).booleanValue());
                }
            } else if (message.what == MSG_UPDATE_ANIMATION) {
                LogUtils.d(TAG, "mWaitCatch = " + mWaitCatch);
                // Animation only while a catch is awaited.
                if (mWaitCatch && mFloatWindow != null) {
                    mFloatWindow.postUpdateProgress(message.arg1, message.arg2);
                }
            } else if (message.what == MSG_SET_MASK_TEXT) {
                if (mFloatWindow != null) {
                    mFloatWindow.setMaskIndex(mRecordList.size());
                }
            } else if (message.what == MSG_START_READ_READY) {
                // Starts a batch with the stored limit; the window must exist for setMaxNum. Any
                // leftover buffer is cleared.
                ScreenAction action = new ScreenAction();
                action.setAction("action_start");
                int count = ScreenTtsSpUtil.getTtsLimit();
                action.setCatchCount(count);
                mFloatWindow.setMaxNum(count);
                ActorManager.getInstance().executeScreenAction(action, mScreenTtsCallback);
                if (mTtsList != null) {
                    mTtsList.clear();
                }
            } else if (message.what == MSG_UPDATE_CONTAINER_BG) {
                // Page check for batch and voice add; arg1 1 marks a voice add. For three
                // hard-coded packages on a supported catch version the actor judges page support
                // and answers through onState. Otherwise a voice add catches the single page when
                // its rule's version is met, or toasts that the page is unsupported.
                mIdentifyVoiceAdd = message.arg1 == 1;
                boolean upslide = mCatchVersion >= CATCH_VERSION;
                boolean foldValue = isSupportedDevice();
                String packageName = mPkgName;
                if (foldValue && TextUtils.equals(mPkgName, "com.vivo.upslide")) {
                    packageName = AppStateUtils.getTopPackageName(mContext);
                }
                // Where isSupportedDevice holds, one hard-coded package is resolved to the real
                // top package, and another never gets the batch check.
                if (foldValue && upslide && TextUtils.equals(packageName, "com.tencent.mm")) {
                    if ((DeviceUtils.isProductMatch(0) && SpecialStateBaseUtil.isLandscape())
                            || !DeviceUtils.isFoldInnerScreen()) {
                        upslide = false;
                    }
                }
                LogUtils.d(TAG, "support " + upslide + ",pkgName " + mPkgName);
                if (upslide && (TextUtils.equals(mPkgName, "com.zhihu.android") ||
                        TextUtils.equals(mPkgName, "com.tencent.mm") ||
                        TextUtils.equals(mPkgName, "com.vivo.upslide"))) {
                    LogUtils.d(TAG, "do judge batch ");
                    ScreenAction action = new ScreenAction();
                    action.setAction("action_judge_page_support");
                    ActorManager.getInstance().executeScreenAction(action, mScreenTtsCallback);
                } else {
                    if (mFloatWindow != null && (mActivityName == null ||
                            !mActivityName.contains("ScreenFloatDialogActivity"))) {
                        mFloatWindow.setPanelPlaying(false);
                    }
                    if (mIdentifyVoiceAdd) {
                        mAddType = ADD_LIST;
                        if (mCatchAppMap != null) {
                            CatcherAppBean bean = mCatchAppMap.get(mPkgName);
                            if (mIdentifyVoiceAdd && bean != null && bean.catchVersionRequire <= mCatchVersion) {
                                restartPlayback(0);
                                pauseScreenTts(null, null);
                                String contentStr = mContext.getString(R.string.screen_add_by_voice_success);
                                sendReadCommand(contentStr, END_SUCCESS, true, false, true);
                                ToastUtils.showToast(mContext, contentStr, 0);
                            } else {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.screen_catch_not_support), 0);
                            }
                        } else {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.screen_catch_not_support), 0);
                        }
                    }
                    mIdentifyVoiceAdd = false;
                    if (mFloatWindow != null) {
                        mFloatWindow.setEntryEnabled(true);
                    }
                }
            } else if (message.what == MSG_CATCH_EXECUTE_START) {
                // Batch start: sets batch mode, records the package and article count, clears
                // titles, calls noteNoKill, and shows the batch mask at index 0.
                mExecuting = true;
                mLastPkg = mPkgName;
                mArticleCount = getPlayer().getArticleCount();
                mRecordList.clear();
                PowerDetachHelper.getInstance().noteNoKill();
                if (mFloatWindow != null) {
                    mFloatWindow.showBatchMask();
                    mFloatWindow.startBatch();
                    mFloatWindow.setMaskIndex(0);
                }
            } else if (message.what == MSG_RESET_MASK_DIALOG) {
                if (mFloatWindow != null) {
                    mFloatWindow.resetMaskDialog();
                    mFloatWindow.hideMaskDialog();
                }
            } else if (message.what == MSG_SERVICE_SUCCESS) {
                mPaused = false;
                setCatchState(STATE_PAUSED);
                if (mFloatWindow != null) {
                    mFloatWindow.setPlayButtonStatus(false);
                    mFloatWindow.hideLoading();
                }
                scheduleAbandonFocus();
            } else if (message.what == MSG_SERVICE_DISCONNECT) {
                if (mFloatWindow != null) {
                    mFloatWindow.hideLoading();
                }
            } else if (message.what == MSG_RESET_BATCH) {
                mFloatCallback.addList();
            } else if (message.what == MSG_SHOW_CONTENT_ERROR) {
                if (mFloatWindow != null) {
                    mFloatWindow.hideLoading();
                }
                // obj '6' pauses with code 1001 and end type 'sensitive', '5' gives 1002 and
                // 'failure', anything else 1000 and 'end'. The end report goes out once, the
                // session shows the error, and playback pauses without another end report.
                String text = "0";
                if (message.obj instanceof String) {
                    text = (String) message.obj;
                }
                int errCode = 1000;
                String endType;
                String errText;
                if (TextUtils.equals(text, "6")) {
                    mPaused = true;
                    errCode = 1001;
                    endType = "sensitive";
                    errText = "has porn";
                } else if (TextUtils.equals(text, "5")) {
                    errCode = 1002;
                    endType = "failure";
                    errText = "syn error";
                } else {
                    endType = "end";
                    errText = "other";
                }
                if (!mReportDone) {
                    reportEnd(text, getPlayer().buildReportMap(endType));
                }
                notifyWindowPage(errCode, errText);
                notifyEvent(false);
                pausePlayback(false);
            } else if (message.what == MSG_SEEK_TO) {
                getPlayer().seekProgress(message.arg1);
            } else if (message.what == MSG_SEEK_START) {
                getPlayer().pauseTts();
            } else if (message.what == MSG_VIDEO_START_POSITION) {
                if (mFloatWindow != null && message.obj instanceof Boolean) {
                    if ((Boolean) message.obj) {
                        mFloatWindow.setHeadReached(true);
                    } else {
                        mFloatWindow.setHeadReached(false);
                    }
                }
            } else if (message.what == MSG_VIDEO_END_POSITION && mFloatWindow != null
                    && message.obj instanceof Boolean) {
                if ((Boolean) message.obj) {
                    mFloatWindow.setTailReached(true);
                } else {
                    mFloatWindow.setTailReached(false);
                }
                mFloatWindow.hideLoading();
            }
            return true;
        }

        private void dismissWindow(String endText) {
            disableScreenTts(endText);
        }
    };

    /**
     * Focus gain re-requests playback after 1 s when the window is not playing; transient loss
     * saves the last volume and pauses unless a tone change is running; permanent loss collapses
     * the window, pauses, reports and abandons focus.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtils.i(TAG, "change " + focusChange);
                    mAudioFocusState = focusChange;
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (mFloatWindow != null && !mFloatWindow.isPlaying()) {
                            mHandler.removeMessages(MSG_REQUEST_FOCUS);
                            Message message = mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0);
                            mHandler.sendMessageDelayed(message, 1000L);
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        mZeroVolumeCount = ((CommandManagerService) mActorManagerApi).getLastVolume();
                        if (mFloatWindow != null) {
                            mFloatWindow.setPlayButtonStatus(false);
                        }
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                        if (!mChangeType && mFloatWindow != null && mFloatWindow.isPlaying()) {
                            reportCatchEnd("4", "focus");
                            pauseScreenTts(null, null);
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                        if (mFloatWindow != null) {
                            mFloatWindow.setPlayButtonStatus(false);
                            mFloatWindow.setCollapsed(true);
                        }
                        setCatchState(STATE_PAUSED);
                        reportCatchEnd("4", "focus");
                        pauseScreenTts(null, null);
                        scheduleAbandonFocus();
                        mChangeType = false;
                    }
                }
            };

    /**
     * Media session transport controls; each acts only when the calling package is a system app
     * and otherwise logs the caller.
     */
    private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();
            if (isSystemApp()) {
                mHandler.removeMessages(MSG_REQUEST_FOCUS);
                mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0).sendToTarget();
            } else {
                LogUtils.e(TAG, "is not systemApp " + getCallingPackage());
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (isSystemApp()) {
                Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
                message.arg1 = 0;
                message.arg2 = 0;
                mHandler.sendMessage(message);
            } else {
                LogUtils.e(TAG, "is not systemApp " + getCallingPackage());
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (isSystemApp()) {
                mFloatCallback.control("next");
            } else {
                LogUtils.e(TAG, "is not systemApp " + getCallingPackage());
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (isSystemApp()) {
                mFloatCallback.control("previous");
            } else {
                LogUtils.e(TAG, "is not systemApp " + getCallingPackage());
            }
        }
    };

    /**
     * Queues a reply for the agent as MSG_PROCESS_PENDING, so it is delivered after messages
     * already queued. flagE true also drops queued focus requests. Null text and event still queue
     * a command.
     */
    private void sendReadCommand(String text, String onEvent,
                                 boolean flagD, boolean flagC, boolean flagE) {
        if (flagE) {
            mHandler.removeMessages(MSG_REQUEST_FOCUS);
        }
        PendingCommand command = new PendingCommand();
        command.text = text;
        command.event = onEvent;
        command.flagD = flagD;
        command.flagC = flagC;
        command.flagE = flagE;
        Message message = mHandler.obtainMessage(MSG_PROCESS_PENDING);
        message.obj = command;
        mHandler.sendMessage(message);
    }

    /**
     * Keeps mPlayState and the service's read state in step.
     */
    private void setCatchState(int state) {
        ((CommandManagerService) mActorManagerApi).setScreenReadState(state);
        mPlayState = state;
    }

    /**
     * Reads the app list file while mCatchAppMap is null. Lines are joined without separators and
     * parsed as JSON: defaultSpeaker (kept only if isValidSpeaker), list (rules keyed by
     * packageName) and speakers2 (up to six voices for this model). An empty file or list leaves
     * the map null, so the next command reads again; IO and JSON errors are only logged.
     */
    private void loadAppList() {
        if (mCatchAppMap == null) {
            long start = System.currentTimeMillis();
            StringBuilder text = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                File file = ScreenTtsPropertiesUtil.getAppListFile();
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "parseAppList error " + e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG, " close err " + e);
                    }
                }
            }
            String value = text.toString();
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject object = new JSONObject(value);
                    int version = object.optInt("version");
                    String speaker = object.optString("defaultSpeaker");
                    LogUtils.d(TAG, " current app list version is " + version
                            + ",speaker" + speaker);
                    if (!TextUtils.isEmpty(speaker) && isValidSpeaker(speaker)) {
                        mDefaultSpeaker = speaker;
                    }
                    JSONArray array = object.optJSONArray("list");
                    if (array != null) {
                        final int length = array.length();
                        if (length > 0) {
                            synchronized (this) {
                                mCatchAppMap = new HashMap<>(length);
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    // Entries without a package name are skipped; a repeated
                                    // package keeps the later entry.
                                    String pkgName = item.optString("packageName");
                                    if (!TextUtils.isEmpty(pkgName)) {
                                        CatcherAppBean bean = new CatcherAppBean();
                                        bean.pkgName = pkgName;
                                        bean.appName = item.optString("label");
                                        bean.browser = item.optBoolean("browser", false);
                                        // Defaults: measureUnit 1 (no density scaling), not a
                                        // browser, version requirement 0, blacklisted.
                                        bean.measureUnit = item.optInt("measureUnit", 1);
                                        bean.topHeight = item.optInt("topHeight", 0);
                                        bean.catchVersionRequire = item.optLong("catchVersionRequire", 0L);
                                        bean.inBlackList = item.optBoolean("inBlackList", true);
                                        bean.appendActivity(item.optJSONArray("activityName"));
                                        bean.appendExceptActivity(item.optJSONArray("exceptActivity"));
                                        mCatchAppMap.put(pkgName, bean);
                                    }
                                }
                            }
                        }
                    }
                    final JSONArray speakerList = object.optJSONArray("speakers2");
                    if (speakerList != null) {
                        final int length = speakerList.length();
                        if (length > 0) {
                            synchronized (this) {
                                final String model = DeviceInfo.getBbkModel();
                                mSpeakers = new ArrayList<>(MAX_SPEAKER_COUNT);
                                // Stops at MAX_SPEAKER_COUNT accepted voices.
                                for (int i = 0; i < length && mSpeakers.size() < MAX_SPEAKER_COUNT; i++) {
                                    final JSONObject item = speakerList.optJSONObject(i);
                                    final String voice = item.optString("vcn");
                                    if (speakerAvailable(item.optString("pro"), model)) {
                                        mSpeakers.add(voice);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "parseAppList ERROR=" + e);
                }
            }
            LogUtils.i(TAG, "parseAppList lost time=" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * An empty pro allows every model; model 'unknown' is refused; otherwise pro is split on '@'
     * and must contain the model. Example: 'm1@m2' with model 'm2' is true.
     */
    private boolean speakerAvailable(String pro, String current) {
        if (TextUtils.isEmpty(pro)) {
            return true;
        }
        if ("unknown".equals(current)) {
            return false;
        }
        String[] pros = pro.split("@");
        for (String s : pros) {
            if (TextUtils.equals(s, current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitelist of six names a configured default speaker must match.
     */
    private boolean isValidSpeaker(String speakerName) {
        return TextUtils.equals(speakerName, "x2_yige") ||
                TextUtils.equals(speakerName, "4106") ||
                TextUtils.equals(speakerName, DEFAULT_SPEAKER) ||
                TextUtils.equals(speakerName, "x2_vivoHelper") ||
                TextUtils.equals(speakerName, "x2_yunye") ||
                TextUtils.equals(speakerName, "x2_F163");
    }

    /**
     * Marks a read start: stores the start time, source text and report package (top activity
     * package, else mPkgName), sends the start event and clears mReportDone so one end report can
     * follow.
     */
    private void reportCatchStart() {
        mStartTime = SystemClock.elapsedRealtime();
        Map<String, String> extra = new HashMap<>();
        extra.put("app", mPkgName);
        extra.put("activity", mActivityName);
        mFromText = getPlayer().getReportFromCurrent();
        extra.put("from", mFromText);
        ComponentName currentPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
        if (currentPhoneActivity == null) {
            currentPhoneActivity = SpecialStateBaseUtil.getTopComponent();
        }
        mReportApp = currentPhoneActivity != null ? currentPhoneActivity.getPackageName() : mPkgName;
        if (mFloatWindow != null) {
            extra.put("play_mode", mFloatWindow.getBluetoothStatusCode());
        }
        extra.put("is_continue", getPlayer().isCurrentLastPlayed() ? "continue" : "new");
        extra.put("detail_page", getPlayer().getLastUrl());
        mFloatCallback.reportTaskEvent("116|001|01|032", extra, 3);
        mReportDone = false;
    }

    /**
     * Sends the end report only when a start is pending. A non-'0' errType reports duration '0';
     * the player's map is used only while playing; add_type is added for errType 1 to 3 or a
     * timeout.
     */
    private void reportCatchEnd(String errType, String errText) {
        if (!mReportDone) {
            mFloatCallback.recordName(errText);
            String duration = getDuration();
            if (!TextUtils.equals(errType, "0")) {
                duration = "0";
            }
            Map<String, String> map;
            if (getPlayer().isPlayingNow()) {
                map = getPlayer().buildReportMap(errText);
            } else {
                map = new HashMap<>();
            }
            map.put("app", mReportApp);
            map.put("activity", mActivityName);
            map.put("err_type", errType);
            map.put("duration", duration);
            map.put("timbre", getTimbre());
            map.put("speed", "" + mSpeed);
            map.put("from_text", mFromText);
            map.put("detail_page", getPlayer().getCurrentUrl());
            map.put("is_novel", "" + getPlayer().isNovelMode());
            if (mFloatWindow != null) {
                map.put("play_mode", mFloatWindow.getBluetoothStatusCode());
            }
            map.put("total_number", String.valueOf(getPlayer().getArticleCount()));
            if (getPlayer().getLastBean() == null) {
                map.put("author", null);
                map.put("name", null);
            } else {
                map.put("author", getPlayer().getLastBean().getAuthor());
                map.put("name", getPlayer().getLastBean().getListTitle());
            }
            if (TextUtils.equals(errType, "1") || TextUtils.equals(errType, "2")
                    || TextUtils.equals(errType, "3") || TextUtils.equals(errText, "timeout")) {
                map.put("add_type", mAddType);
            }
            mFloatCallback.reportTaskEvent("116|002|186|032", map, 3);
            mReportDone = true;
        }
    }

    /**
     * state '0' means success; type '0' with url when one is given, else '1'.
     */
    private void reportPlayUrl(boolean isSuccess, String url) {
        Map<String, String> extra = new HashMap<>();
        String state = isSuccess ? "0" : "1";
        extra.put("app", mReportApp);
        extra.put("state", state);
        if (!TextUtils.isEmpty(url)) {
            extra.put("type", "0");
            extra.put("url", url);
        } else {
            extra.put("type", "1");
        }
        mFloatCallback.reportTaskEvent("00027|032", extra, 1);
    }

    private String getTimbre() {
        return mCurrentSpeaker;
    }

    /**
     * An empty previous speaker is reported as pre_role '3'.
     */
    private void reportSpeakerChange(String oldSpeaker, String newSpeaker) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "7");
        map.put("role", newSpeaker);
        if (TextUtils.isEmpty(oldSpeaker)) {
            map.put("pre_role", "3");
        } else {
            map.put("pre_role", oldSpeaker);
        }
        mFloatCallback.reportTaskEvent("124|001|379|032", map, 3);
    }

    /**
     * Registers a volume receiver once. Music volume changes while focused schedule
     * MSG_ON_VOLUME_CHANGE in 10 s when the volume is 0 and cancel it otherwise; without focus
     * GAIN a zero stream volume is replaced by the service's last volume.
     */
    private void registerVolumeReceiver() {
        if (mVolumeReceiver == null) {
            mVolumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", intent.getAction())) {
                        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                        if (mHasAudioFocus && streamType == AudioManager.STREAM_MUSIC
                                && catcherCallback != null && mAudioManager != null) {
                            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (volume == 0 && mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
                                volume = ((CommandManagerService) mActorManagerApi).getLastVolume();
                            }
                            LogUtils.d(TAG, "music stream volume is " + volume);
                            mHandler.removeMessages(MSG_ON_VOLUME_CHANGE);
                            if (volume == 0) {
                                mHandler.sendEmptyMessageDelayed(MSG_ON_VOLUME_CHANGE, 10000L);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            ActivityLauncher.registerReceiverWithFlags(mContext, mVolumeReceiver, filter, 2);
        }
    }

    private void unregisterVolumeReceiver() {
        BroadcastReceiver receiver = mVolumeReceiver;
        if (receiver != null) {
            ActivityLauncher.unregisterReceiverSafely(mContext, receiver);
            mVolumeReceiver = null;
        }
    }

    /**
     * Cancels the pending volume check, abandons focus, sets paused, optionally has the player
     * report a 'pause' end, then stops speech.
     */
    private void pausePlayback(boolean reportEnd) {
        mHandler.removeMessages(MSG_ON_VOLUME_CHANGE);
        scheduleAbandonFocus();
        setCatchState(STATE_PAUSED);
        if (reportEnd) {
            getPlayer().reportPlayEnd("pause");
        }
        pauseScreenTts(null, null);
    }

    /**
     * Reports a read that never played: a start event and an end event with duration '0' and the
     * given errType, then resets mFromSource.
     */
    private void reportReadEnd(String errType, String endText) {
        Map<String, String> map = new HashMap<>();
        map.put("app", mPkgName);
        map.put("from", mFromSource);
        if (mFloatWindow != null) {
            map.put("play_mode", mFloatWindow.getBluetoothStatusCode());
        }
        map.put("activity", mActivityName);
        map.put("detail_page", "null");
        mFloatCallback.reportTaskEvent("116|001|01|032", map, 3);
        Map<String, String> endMap = new HashMap<>();
        endMap.put("app", mPkgName);
        endMap.put("activity", mActivityName);
        endMap.put("err_type", errType);
        endMap.put("duration", "0");
        endMap.put("from_text", mFromSource);
        mFloatCallback.recordName("empty");
        if (mFloatWindow != null) {
            endMap.put("play_mode", mFloatWindow.getBluetoothStatusCode());
        }
        endMap.put("total_number", String.valueOf(getPlayer().getArticleCount()));
        if (!TextUtils.isEmpty(mPkgName)) {
            HashMap<String, CatcherAppBean> appMap = mCatchAppMap;
            CatcherAppBean bean = null;
            if (appMap != null) {
                bean = appMap.getOrDefault(mPkgName, null);
            }
            if (bean != null) {
                endMap.put("from_app", bean.appName);
            }
        }
        endMap.put("add_type", mAddType);
        if (!TextUtils.isEmpty(endText)) {
            endMap.put("end", endText);
        }
        endMap.put("is_novel", "0");
        mFloatCallback.reportTaskEvent("116|002|186|032", endMap, 3);
        mFromSource = "0";
    }

    /**
     * Opens a read: posts MSG_READ_COMMAND, stores tips for onReadyToRead, and unless resuming
     * arms the 5.5 s timeout and starts a catch.
     */
    private void startScreenRead(String tips, Map<String, String> payload) {
        LogUtils.d(TAG, "start screen read");
        Message message = mHandler.obtainMessage(MSG_READ_COMMAND);
        // arg1 carries the settings flag once; the flag is cleared right after.
        message.arg1 = mFromSetting ? 1 : 0;
        mFromSetting = false;
        if (payload != null) {
            message.obj = payload.getOrDefault("showFloat", "0");
        }
        mHandler.sendMessage(message);
        mPendingContinueValue = tips;
        // mResume is cleared at the end, so it only affects this call.
        if (!mResume) {
            Message timeoutMsg = Message.obtain();
            timeoutMsg.what = MSG_CATCH_TIMEOUT;
            mHandler.sendMessageDelayed(timeoutMsg, 5500L);
        }
        if (!mResume) {
            startScreenTts(true);
        }
        mResume = false;
    }

    private boolean isCatchExecuting() {
        return mExecuting;
    }

    /**
     * Runs a playback operation and returns the failure tip, or null on success; empty operations
     * answer END_FAILURE and return null. previous and next show loading, report a start when
     * successful with focus, and let maybeStartPlayer post play without focus; 'NOT_VALID' from
     * next skips both. forward uses mPlayController directly, so it must exist.
     */
    private String operatePlayback(String operation) {
        if (TextUtils.isEmpty(operation)) {
            sendReadCommand(null, END_FAILURE, false, false, false);
            LogUtils.d(TAG, "operate is null");
            return null;
        }
        String errorTips = null;
        switch (operation) {
            case "forward":
                errorTips = mPlayController.controlForward();
                if (TextUtils.isEmpty(errorTips) && mHasAudioFocus) {
                    getPlayer().reportPlayEnd("forward");
                }
                break;
            case "previous":
                if (mFloatWindow != null) {
                    mFloatWindow.showLoading();
                }
                errorTips = getPlayer().playPrevious(mHasAudioFocus, mHasAudioFocus, false);
                if (mHasAudioFocus && TextUtils.isEmpty(errorTips)) {
                    reportCatchStart();
                }
                maybeStartPlayer(errorTips);
                break;
            case "rewind":
                errorTips = getPlayer().controlRewind();
                if (TextUtils.isEmpty(errorTips) && mHasAudioFocus) {
                    getPlayer().reportPlayEnd("rewind");
                }
                break;
            case "next":
                if (mFloatWindow != null) {
                    mFloatWindow.showLoading();
                }
                errorTips = getPlayer().playNext(mHasAudioFocus, mHasAudioFocus, false);
                if (!"NOT_VALID".equals(errorTips)) {
                    if (mHasAudioFocus && TextUtils.isEmpty(errorTips)) {
                        reportCatchStart();
                    }
                    maybeStartPlayer(errorTips);
                }
                break;
            default:
                break;
        }
        return errorTips;
    }

    /**
     * From STATE_NONE a resumed read starts without catching; otherwise an existing window is just
     * shown again.
     */
    private void resumeRead(String tips) {
        if (mPlayState == STATE_NONE) {
            mResume = true;
            setCatchState(STATE_CATCHING);
            startScreenRead(tips, mExtraValue);
        } else if (mFloatWindow != null) {
            Message message = mHandler.obtainMessage(MSG_READ_COMMAND);
            if (mExtraValue != null) {
                message.obj = mExtraValue.getOrDefault("showFloat", "0");
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * Only a successful operation without focus posts play.
     */
    private void maybeStartPlayer(String errorTips) {
        if (TextUtils.isEmpty(errorTips) && !mHasAudioFocus) {
            mHandler.removeMessages(MSG_UPDATE_STATE);
            Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
            message.arg1 = 1;
            message.arg2 = 0;
            mHandler.sendMessage(message);
        }
    }

    private void reportFocusType(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        mFloatCallback.reportTaskEvent("124|001|379|032", map, 3);
    }

    private void reportDeleteType(String rule, boolean deleteAll) {
        Map<String, String> map = new HashMap<>();
        map.put("type", rule);
        if (deleteAll) {
            map.put("delete_type", "1");
        } else {
            map.put("delete_type", "0");
        }
        mFloatCallback.reportTaskEvent("124|001|379|032", map, 3);
    }

    /**
     * isNovel is always '0' and status '1'.
     */
    private void reportPlayEvent(String rule, String support, String detail, String continuous) {
        sendReportEvent(rule, support, detail, continuous, "0", "1");
    }

    /**
     * App and activity come from the top activity, else the stored page; empty values become
     * 'null' and empty optional fields are left out.
     */
    private void sendReportEvent(String rule, String support, String detail, String continues,
                                 String isNovel, String status) {
        ComponentName currentPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
        if (currentPhoneActivity == null) {
            currentPhoneActivity = SpecialStateBaseUtil.getTopComponent();
        }
        String app;
        String activity;
        if (currentPhoneActivity != null) {
            app = currentPhoneActivity.getPackageName();
            activity = currentPhoneActivity.getClassName();
        } else {
            app = mPkgName;
            activity = mActivityName;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", rule);
        map.put("is_support", support);
        map.put("detail_page", nullToDefault(detail));
        map.put("app", nullToDefault(app));
        map.put("activity", nullToDefault(activity));
        if (!TextUtils.isEmpty(continues)) {
            map.put("is_continuous", continues);
        }
        if (!TextUtils.isEmpty(isNovel)) {
            map.put("is_novel", isNovel);
        }
        if (!TextUtils.isEmpty(status)) {
            map.put("status", status);
        }
        mFloatCallback.reportTaskEvent("124|001|379|032", map, 3);
    }

    /**
     * Example: from 12 to 5 gives modify_time 7000.
     */
    private void reportSeek(String rule, int from, int to) {
        int deltaTime = Math.abs(from - to) * 1000;
        Map<String, String> map = new HashMap<>();
        map.put("type", rule);
        map.put("is_novel", mPlayController.isNovelMode() ? "1" : "0");
        map.put("modify_time", String.valueOf(deltaTime));
        mFloatCallback.reportTaskEvent("124|001|379|032", map, 3);
    }

    /**
     * Reports how the last add began, once: batch is type '14' continuous '1', list page '14'
     * continuous '0', window catch '5'.
     */
    private void reportAddType(String detail) {
        int addFrom = mAddFrom;
        if (addFrom == ADD_FROM_NONE) {
            return;
        }
        String continuous = null;
        String type = "14";
        if (addFrom == ADD_FROM_BATCH) {
            continuous = "1";
        } else if (addFrom == ADD_FROM_LIST_PAGE) {
            continuous = "0";
        } else {
            type = "5";
        }
        mAddFrom = ADD_FROM_NONE;
        reportPlayEvent(type, "1", detail, continuous);
    }

    /**
     * is_support is '1' when mPkgName has a rule with its version met and the page is not a card
     * activity of the card-host package. app and activity come from the top activity when known.
     */
    private void reportCatchShow(String via) {
        ComponentName currentPhoneActivity = EventDispatcher.getInstance().getCurrentPhoneActivity();
        if (currentPhoneActivity == null) {
            currentPhoneActivity = SpecialStateBaseUtil.getTopComponent();
        }
        String app;
        String activity;
        if (currentPhoneActivity != null) {
            app = currentPhoneActivity.getPackageName();
            activity = currentPhoneActivity.getClassName();
        } else {
            app = mPkgName;
            activity = mActivityName;
        }
        HashMap<String, CatcherAppBean> map = mCatchAppMap;
        CatcherAppBean bean = null;
        if (map != null) {
            bean = map.getOrDefault(mPkgName, null);
        }
        boolean result = bean != null && bean.catchVersionRequire <= mCatchVersion
                && (!TextUtils.equals("com.vivo.hiboard", app) || TextUtils.isEmpty(mActivityName)
                || !mActivityName.startsWith(ScreenDialogKeys.ScreenExtraKeys.getCardActivityPrefix()));
        Map<String, String> extra = new HashMap<>();
        extra.put("app", nullToDefault(app));
        extra.put("activity", nullToDefault(activity));
        extra.put("is_support", result ? "1" : "0");
        extra.put("from", TextUtils.isEmpty(via) ? "show" : via);
        mFloatCallback.reportTaskEvent("032|124|3|7", extra, 3);
    }

    /**
     * Reports and consumes ScreenTtsSpUtil.readLoadBean, so each load is reported once.
     */
    private void reportLoadResult(boolean isSuccess) {
        if (ScreenTtsSpUtil.readLoadBean != null) {
            Map<String, String> extra = new HashMap<>();
            extra.put("load", ScreenTtsSpUtil.readLoadBean.getLoadType());
            extra.put("is_novel", ScreenTtsSpUtil.readLoadBean.isNovel() ? "1" : "0");
            extra.put("is_success", !isSuccess ? "0" : "1");
            extra.put("duration", ScreenTtsSpUtil.readLoadBean.getDuration());
            mFloatCallback.reportTaskEvent("032|124|4|77", extra, 3);
            ScreenTtsSpUtil.readLoadBean = null;
        }
    }

    /**
     * Empty or null becomes the string 'null'.
     */
    private String nullToDefault(String src) {
        return TextUtils.isEmpty(src) ? "null" : src;
    }

    /**
     * Posts a catch with play flag play (1 plays, 0 only adds), arms the 5.5 s timeout and enables
     * the add animation.
     */
    private void restartPlayback(int play) {
        getContentCatcher().markPending(false);
        mHandler.removeMessages(MSG_UPDATE_STATE);
        Message message = mHandler.obtainMessage(MSG_UPDATE_STATE);
        message.arg1 = play;
        message.arg2 = 1;
        mHandler.sendMessage(message);
        Message timeoutMsg = Message.obtain();
        timeoutMsg.what = MSG_CATCH_TIMEOUT;
        mHandler.sendMessageDelayed(timeoutMsg, 5500L);
        mWaitCatch = true;
    }

    /**
     * Speaker and speed changes are applied and, while reading with focus, playback restarts 300
     * ms later; a switched-off feature switch dismisses the window.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "key_screen_tts_speaker": {
                String newSpeaker = ScreenTtsSpUtil.getTtsSpeaker(mDefaultSpeaker);
                if (!TextUtils.equals(newSpeaker, mCurrentSpeaker)) {
                    reportSpeakerChange(mCurrentSpeaker, newSpeaker);
                    mCurrentSpeaker = newSpeaker;
                    getPlayer().setSpeaker(newSpeaker);
                    if (mHasAudioFocus && !mPaused) {
                        // 朗读状态，开始切换音色
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                        Message message = mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0);
                        mHandler.sendMessageDelayed(message, 300L);
                    }
                    if (mFloatWindow != null) {
                        mFloatWindow.setSpeaker(newSpeaker);
                    }
                }
                break;
            }
            case "key_screen_tts_speed": {
                int newSpeed = ScreenTtsSpUtil.getTtsSpeed();
                if (mSpeed != newSpeed) {
                    mSpeed = newSpeed;
                    if (mFloatWindow != null) {
                        mFloatWindow.applySpeed(newSpeed);
                    }
                    getPlayer().setSpeed(newSpeed);
                    if (mHasAudioFocus && !mPaused) {
                        mHandler.removeMessages(MSG_REQUEST_FOCUS);
                        Message message = mHandler.obtainMessage(MSG_REQUEST_FOCUS, 0, 0);
                        mHandler.sendMessageDelayed(message, 300L);
                    }
                }
                break;
            }
            case "key_screen_tts_switch":
                if (!ScreenTtsSpUtil.checkTtsSwitch(false)) {
                    Message message = mHandler.obtainMessage(MSG_DISMISS_FLOAT_WINDOW);
                    mHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On matching or foldable devices with one hard-coded package in front, a shown window
     * re-checks the page 100 ms after a configuration change.
     */
    private void onConfigChanged() {
        if ((DeviceUtils.isProductMatch(0) || DeviceUtils.isFoldable())
                && TextUtils.equals(mPkgName, "com.tencent.mm")) {
            if (mFloatWindow != null && !mFloatWindow.isCollapsed()) {
                mFloatWindow.setEntryEnabled(false);
                mHandler.removeMessages(MSG_UPDATE_CONTAINER_BG);
                Message message1 = mHandler.obtainMessage(MSG_UPDATE_CONTAINER_BG);
                mHandler.sendMessageDelayed(message1, 100L);
            }
        }
    }

    /**
     * Needs a float window for the catch count.
     */
    private void reportAddResult(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("app", mLastPkg);
        map.put("added_text", String.valueOf(mRecordList.size()));
        map.put("text", String.valueOf(mFloatWindow.getCatchCount()));
        map.put("result", result);
        mFloatCallback.reportTaskEvent("032|124|2|12", map, 3);
    }

    private void reportAddCount(int newAdd) {
        Map<String, String> map = new HashMap<>();
        map.put("add_type", mAddType);
        map.put("text", String.valueOf(getPlayer().getArticleCount()));
        map.put("newtext", String.valueOf(newAdd));
        mFloatCallback.reportTaskEvent("032|116|1|3280", map, 3);
    }

    /**
     * Duration counts from mStartTime.
     */
    private void reportPlayDuration() {
        Map<String, String> map = getPlayer().getStatistics();
        map.put("duration", String.valueOf(SystemClock.elapsedRealtime() - mStartTime));
        mFloatCallback.reportTaskEvent("032|124|1|139", map, 3);
    }

    /**
     * Final end report for a started read; skipped when mReportDone. The end type comes from the
     * map's 'end' key, default 'other'.
     */
    private void reportEnd(String reason, Map<String, String> map) {
        if (mReportDone) {
            return;
        }
        String endType = map.getOrDefault("end", "other");
        mFloatCallback.recordName(endType);
        map.put("app", mReportApp);
        map.put("activity", mActivityName);
        map.put("duration", getDuration());
        map.put("timbre", getTimbre());
        map.put("speed", "" + mSpeed);
        map.put("err_type", reason);
        map.put("from_text", mFromText);
        map.put("detail_page", getPlayer().getCurrentUrl());
        if (mFloatWindow != null) {
            map.put("play_mode", mFloatWindow.getBluetoothStatusCode());
        }
        map.put("total_number", String.valueOf(getPlayer().getArticleCount()));
        if (getPlayer().getLastBean() == null) {
            map.put("author", null);
            map.put("name", null);
        } else {
            map.put("author", getPlayer().getLastBean().getAuthor());
            map.put("name", getPlayer().getLastBean().getListTitle());
        }
        map.put("is_novel", "" + getPlayer().isNovelMode());
        mFloatCallback.reportTaskEvent("116|002|186|032", map, 3);
        mReportDone = true;
    }

    private void reportVivoEventOne(String reason) {
        new vivo.app.a.a_2(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 3, 1)
                .b("com.vivo.agent").c("com.vivo.agent")
                .a("10063_31").a(1, reason).a(2, mActivityName).a();
    }

    private void reportVivoEventTwo(String state, String detail) {
        new vivo.app.a.a_2(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 3, 1)
                .b("com.vivo.agent").c("com.vivo.agent")
                .a("10063_29").a(1, state).a(2, detail).a(3, mActivityName).a();
    }

    /**
     * Creates the session helper once and links the transport callback.
     */
    private void ensureMediaCallback() {
        if (mAccessibilityController == null) {
            mAccessibilityController = new ScreenMediaSessionHelper();
            mAccessibilityController.setCallback(mediaCallback);
        }
    }

    private void notifyServiceState(int state) {
        if (mAccessibilityController != null) {
            mAccessibilityController.setPlaybackState(state);
        }
    }

    private void notifyWindowPage(int errCode, String errText) {
        if (mAccessibilityController != null) {
            mAccessibilityController.setErrorState(errCode, errText);
        }
    }

    private void notifyEvent(boolean state) {
        if (mAccessibilityController != null) {
            mAccessibilityController.setActive(state);
        }
    }

    /**
     * Title comes from the window when the player's view model has items, else the settings title;
     * the id is the current list index.
     */
    private void updateMediaMetadata() {
        if (mAccessibilityController != null) {
            String content = mFloatWindow != null && !getPlayer().isViewModelEmpty() ? mFloatWindow.getTitle()
                    : mContext.getResources().getString(R.string.setting_preference_screen_tts_title);
            mAccessibilityController.setMetadata(String.valueOf(getPlayer().getCurrentListIndex()), content);
        }
    }

    private String getCallingPackage() {
        return mAccessibilityController != null ? mAccessibilityController.getCallingPackage() : null;
    }

    /**
     * False when there is no session helper or no calling package.
     */
    private boolean isSystemApp() {
        String packageName = getCallingPackage();
        return !TextUtils.isEmpty(packageName) && PackageSecurityUtils.isSystemApp(packageName);
    }

    /**
     * True only when the browser reader is supported and the package starts with the hard-coded
     * browser prefix.
     */
    private boolean isBrowserSupported() {
        boolean isSupport = BrowserServiceConnection.Companion.isScreenReaderSupported();
        LogUtils.d(TAG, "isBrowserSupport: " + isSupport);
        return isSupport && !TextUtils.isEmpty(mPkgName) && mPkgName.startsWith("com.vivo.browser");
    }

    /**
     * Example: a start 4500 ms ago gives '4500'; no start gives '0'.
     */
    private String getDuration() {
        return String.valueOf(mStartTime == -1L ? 0L : SystemClock.elapsedRealtime() - mStartTime);
    }

    /**
     * Parsed as (product 0 matches and landscape) or not on the inner fold screen.
     */
    private boolean isSupportedDevice() {
        return DeviceUtils.isProductMatch(0) && SpecialStateBaseUtil.isLandscape()
                || !DeviceUtils.isFoldInnerScreen();
    }

    /**
     * Built once per session: up to 20 characters of the brand, or a random UUID when it is empty,
     * then the current millisecond time and a random int that may be negative.
     */
    private String getProId() {
        if (TextUtils.isEmpty(mProId)) {
            String brand = DeviceInfo.getBrand();
            if (TextUtils.isEmpty(brand)) {
                brand = UUID.randomUUID().toString();
            }
            mProId = (brand.length() > 20 ? brand.substring(0, 20) : brand) +
                    System.currentTimeMillis() + new Random().nextInt();
        }
        return mProId;
    }

    /**
     * Source text from the player at the last read start, used in the end reports.
     */
    private String mFromText;

    /**
     * Reply queued by sendReadCommand; the flags reach speakText in the order flagD, flagC, flagE.
     */
    private static class PendingCommand {
        String text;
        String event;
        boolean flagC;
        boolean flagD;
        boolean flagE;
    }
}
