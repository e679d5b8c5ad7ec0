/*
 * Runs as the framework's core Android service. After the enabled check in onCreate, initAsync
 * registers settings observers, broadcast receivers, the proximity sensor, a network callback and
 * a cross-process activity observer on a worker thread. Wake-up intents go to a start channel, and
 * speech status events decide which error cards, sounds and restarts follow. Every recognition
 * start is built the same way: the current screen is resolved, the shared mNluRequestSlots map is
 * filled and copied, and the request is dispatched through SmartVoiceManager. The EventBus
 * subscribers at the end pass these requests to the SmartVoiceService binder. The main-looper
 * mHandler holds delayed work (TTS listening, restarts, observer re-registration, return to the
 * caller app), and onDestroy tears everything down only when mStartChannelBusiness shows that
 * onCreate set it up.
 */
package com.vivo.agent;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityOptionsCompat;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.AudioSettingsManager;
import com.vivo.agent.autotest.AutoTestConfig;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.app.BooleanPair;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.EventText;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.MainHandler;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.base.util.CircleLightUtil;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.util.WakeupStatusUtil;
import com.vivo.agent.base.util.prefs.AccountPrefs;
import com.vivo.agent.base.web.json.bean.UpdateTimeJsonBean;
import com.vivo.agent.business.chatmode.activity.ChatCatGameActivity;
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.CustomTextPayload;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.event.RecognizeStopEvent;
import com.vivo.agent.event.TtsRequestEvent;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.news.CardMediaPlayerUtil;
import com.vivo.agent.floatwindow.disappear.FloatStateHolder;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.JoviClientInfo;
import com.vivo.agent.model.bean.SessionData;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.initdata.ContactCacheWriter;
import com.vivo.agent.monitor.StateMonitor;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.offline.OfflineStatusListener;
import com.vivo.agent.privacy.PrivacyUtils;
import com.vivo.agent.receiver.AppStatusReceiver;
import com.vivo.agent.receiver.BTTimeSceneMissionReceiver;
import com.vivo.agent.receiver.BbklogReceiver;
import com.vivo.agent.receiver.NetworkDataWarningReceiver;
import com.vivo.agent.receiver.PropertiesReceiver;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.report.NluClient;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.report.VoiceEngine;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.service.SyncServiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.RecognizeParamBuilder;
import com.vivo.agent.speech.SmartVoiceService;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.startchannelfactory.ChannelFactory;
import com.vivo.agent.startchannelfactory.business.SmartLockBusiness;
import com.vivo.agent.startchannelfactory.business.VoiceWakeupBusiness;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.business.common.CommonController;
import com.vivo.agent.startchannelfactory.callback.ChannelCallback;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.util.ActivityUtil;
import com.vivo.agent.util.AppLaunchUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.AsrTestUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.FoldStateUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.NotificationUtils;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.activities.AIKeyUseGuideActivity;
import com.vivo.agent.view.activities.EmptyActivity;
import com.vivo.agent.view.custom.FeatureConfig;
import com.vivo.agent.web.UpdateDataEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vivo.contentcatcher.IActivityObserver;

/**
 * 框架核心服务
 */
public class AgentService extends Service implements DeviceUtils.FlipDisplayCallback, EventDispatcher.EventDispatchListener, ChannelCallback {
    private final String mTag = "AgentService";
    /**
     * Message code for a foreground refresh; the handler answers it with
     * updateForegroundActivity(0), so a single lookup is made on a worker thread with no retry.
     */
    private final int MSG_REFRESH_FOREGROUND = 0;
    private boolean mIsForeground = false; //是否放到前台
    /**
     * Written only by status 18 speech events: true when the event value is exactly 1, false for
     * every other value. isSpeechCodeEnabled reads it.
     */
    private boolean mSpeechCodeFlag;

    /**
     * Slots sent with every NLU request, shared by all recognition paths. A non-empty app_id makes
     * isInAppSession true, and app_id and app_wait are the only keys that survive
     * updateNluRequestSlot. getNluSlots writes view, type, app and other keys into this map before
     * each request and hands out a copy. ConcurrentHashMap rejects null keys and values, which is
     * why the update loops skip them.
     */
    private ConcurrentHashMap<String, String> mNluRequestSlots = new ConcurrentHashMap<>();
    /**
     * Written by the activity observer, doStartRecognize, sendRecognizeTtsStart and
     * doUpdateForegroundActivity, so the last writer wins. enterForeground copies it into
     * mCallerComponent, and getCurrentComponentString flattens it.
     */
    private ComponentName mCurrentComponent = null; //当前最上层Activity
    /**
     * 前台Activity变化监听
     */
    private List<AgentServiceListener> mForegroundListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set in enterForeground when the agent comes to the foreground. MSG_BACK_TO_CALLER relaunches
     * this component and then clears it, together with the caller package.
     */
    private ComponentName mCallerComponent; //跳车入口的component
    /**
     * mLastSessionId and mLastAction are recorded by receiveState type 3, once per new session id.
     * Only mLastAction takes part in the back-to-caller decision, where a social. or music. prefix
     * allows the return.
     */
    private String mLastSessionId; //上一次闭环结束的session id
    private String mLastAction; //上一次的任务action
    /**
     * Starts from the connectivity reported at construction and is afterwards kept up to date by
     * checkNetwork. isConnected and isOffline read it. While it is set and the offline model is
     * not ready, addCardView shows cards 200 ms late.
     */
    private boolean mOfflineFlag = !NetworkUtils.isConnected();
    /**
     * Set by ProximitySensorListener: true when the sensor reads exactly 0.0, false otherwise.
     * Read through isWaiting.
     */
    private boolean mProximityNear = false;
    /**
     * Null until initAsync creates it on a worker thread, and onJoviStatusChanged skips the update
     * while it is null. It is volatile so binder threads calling getClientInfo see the created
     * object.
     */
    private volatile JoviClientInfo mJoviClientInfo;
    /**
     * Non-null only once onCreate has passed the service-enabled check. onStartCommand refuses
     * wake-up handling while it is null, and onDestroy skips teardown.
     */
    private CommonController mStartChannelBusiness;
    /**
     * The channel created for the last accepted wake-up intent. At status 1 the start sound is
     * skipped when this is a VoiceWakeupBusiness and audio is already playing.
     */
    private BaseBusiness mCurrentStartChannel;
    /**
     * The pending network check. Each checkNetwork disposes the earlier one first, so a burst of
     * broadcasts ends with only the last result updating mOfflineFlag.
     */
    private Disposable mNetworkDisposable;
    private BbklogReceiver mBbklogReceiver = new BbklogReceiver();
    /**
     * View type of the current activity from ActivityUtil.getActivityType, or 0 for this app's own
     * screens. getNluSlots sends it as the view slot.
     */
    private int mCurrentViewId = 0;
    private String mCallerPkgName;
    private String mCurrentPkgName;
    /**
     * Who started the current recognition. doStartRecognize and setSender set it, and TTS-driven
     * listening resets it to 0. A value of 5 makes isWakeupSender true, and getNluSlots adds
     * one-minute VAD slots for 3.
     */
    private int mSender;
    /**
     * Filled in onCreate only on devices where the AI key is supported; otherwise it stays -1. It
     * is passed as the sender of every ChannelStatus.
     */
    private int mAikeyVersion = -1;
    /**
     * Backs setMuted and isMuted. While it is set, the recognize-start sound is skipped at status
     * 1. Any onJoviStatusChanged(0) clears it.
     */
    private boolean mPrepareRecognizeFlag = false;

    /**
     * Fetched lazily by isVoiceActive. The single DisplayMetrics below is refilled by
     * getRealMetrics on every call instead of being reallocated.
     */
    private WindowManager mWindowManager;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * Cached from the forbiden_aikey_when_land setting by onCreate and its observer, then copied
     * into each ChannelStatus as the voice mode.
     */
    public boolean mForbidAikeyWhenLand;

    /**
     * Package and component given to the dispatcher as the current app when one of the two
     * magazine preview activities pauses.
     */
    private String mLauncherPkg = "com.bbk.launcher2";
    private ComponentName mLauncherComponent =
            new ComponentName(mLauncherPkg, "com.bbk.launcher2.Launche");

    /**
     * Receives package added, replaced and removed broadcasts through the package-scheme filter
     * set up in registerBroadcastReceivers.
     */
    private AppStatusReceiver mAppStatusReceiver = new AppStatusReceiver();

    /**
     * Registered through ReflectionUnit in initAsync and re-registered on MSG_ACTIVITY_RESET. It
     * gets resume and pause callbacks for activities of every process, with the process id used to
     * tell this app apart.
     */
    private IActivityObserver mActivityObserver = new IActivityObserver.ActivityObserverStub() {

        @Override
        public void activityResumed(int activityPid, int activityUid, ComponentName activity) {
            // For activities of this process, the app itself becomes the current app with view id
            // 0. EmptyActivity is ignored, so it never replaces the screen that was current before
            // it.
            if (android.os.Process.myPid() == activityPid && activity != null) {
                if (EmptyActivity.class.getName().equals(activity.getClassName())) {
                    return;
                }
                mCurrentViewId = 0;
                mCurrentPkgName = AgentApplication.getContext().getPackageName();
                mCurrentComponent = activity;
                EventDispatcher.getInstance().updateCurrentApp(mCurrentPkgName, mCurrentComponent);
                // The phone-app record always gets the real resumed activity, so the dispatcher's
                // current app and current phone app can differ.
                EventDispatcher.getInstance().updateCurrentPhoneApp(activity.getPackageName(), activity);
            } else if (activity != null) {
                // 处于不可关闭模式时，任何activity切换都需要去隐藏结果switch
                if (FloatWindowManager.getInstance().isUnclosableMode()) {
                    // The class name is captured now because the hide runs 100 ms later, when the
                    // top activity may already have changed again.
                    String currentClassName = activity.getClassName();
                    TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                        FloatWindowManager.getInstance().hideResultSwitch(currentClassName);
                    }, 100L, TimeUnit.MILLISECONDS);
                }
                // With a secondary display active, the current package comes from the activity on
                // the main display rather than from the one that just resumed. The component
                // itself is still the resumed one.
                boolean isSecondaryDisplay = DisplayManager.getInstance().isSecondaryDisplayActive();
                EventDispatcher.getInstance().updateCurrentPhoneApp(activity.getPackageName(), activity);
                if (isSecondaryDisplay) {
                    mCurrentPkgName = DisplayManager.getInstance()
                            .getActivityByDisplay2(DisplayManager.getInstance().getMainDisplayId())
                            .getPackageName();
                } else {
                    mCurrentPkgName = activity.getPackageName();
                }
                // View id and the password-screen notice are recomputed only when the component
                // changes. Repeated resumes of the same activity therefore do not notify the agent
                // again.
                if (!activity.equals(mCurrentComponent)) {
                    mCurrentComponent = activity;
                    mCurrentViewId =
                            ActivityUtil.getActivityType(mCurrentComponent.getClassName(), mCurrentPkgName);
                    // Reaching this settings password screen sends notifyAgent(10), once per
                    // change to it.
                    if ("com.vivo.settings.secret.PasswordActivityUD"
                            .equals(mCurrentComponent.getClassName())) {
                        EventDispatcher.getInstance().notifyAgent(10);
                    }
                }
                EventDispatcher.getInstance().updateCurrentApp(mCurrentPkgName, mCurrentComponent);
            }
            // The list is locked while iterating because a synchronized list only guards single
            // calls. Listeners hear every resume, including this app's own ones, and may get a
            // null activity, since both branches above are skipped then.
            synchronized (mForegroundListeners) {
                for (AgentServiceListener listener : mForegroundListeners) {
                    listener.onForegroundActivityChanged(activity);
                }
            }
        }


        @Override
        public void activityPaused(int activityPid, int activityUid, ComponentName activity) {
            // Only the two magazine preview activities matter on pause. When they leave, the
            // dispatcher's current app switches to the launcher component, while the phone app
            // keeps the paused activity.
            if (activity != null && ("com.vivo.magazine.pager.view.PreviewActivity"
                    .equals(activity.getClassName())
                    || "com.vivo.magazine.pager.view.WebviewActivity"
                    .equals(activity.getClassName()))) {
                LogUtils2.d(mTag, "special updateCurrentApp, magazine back to lockscreen");
                EventDispatcher.getInstance().updateCurrentApp(mLauncherPkg, mLauncherComponent);
                EventDispatcher.getInstance().updateCurrentPhoneApp(activity.getPackageName(), activity);
            }
        }
    };

    /**
     * Handler codes. TTS start and restart are removed by every recognize start, stop and cancel
     * before anything new is sent, so at most one of each is pending.
     */
    private final int MSG_RESTART_RECOGNIZE = 6;
    private final int MSG_TTS_START = 7;
    private final int MSG_ACTIVITY_RESET = 8;

    private final int MSG_BACK_TO_CALLER = 16;
    /**
     * True while a return to the caller app is armed. receiveState, keepRecognizeStatus and the
     * status handler set or clear it and arm or cancel the 10-second MSG_BACK_TO_CALLER.
     */
    private boolean mBackToCallerPending = false;

    /**
     * Configuration from the previous onConfigurationChanged: first is landscape, second is
     * unfolded. It is null before the first change, which blocks the rebuild check once.
     */
    private BooleanPair mAppConfig = null;
    /**
     * Last fold state seen. It is seeded in delayedInit and compared on each configuration change
     * to detect folding.
     */
    private boolean mFoldState = false;

    /**
     * Bound to the main looper, so every delayed restart, TTS start and back-to-caller step runs
     * on the main thread, in the order it was queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils2.d(mTag, "mHandler " + msg.what);
            if (MSG_REFRESH_FOREGROUND == msg.what) {
                updateForegroundActivity(0);
            } else if (MSG_TTS_START == msg.what) {
                sendRecognizeTtsStart();
            } else if (MSG_RESTART_RECOGNIZE == msg.what) {
                // arg1 of 1 shows the background on restart. The status handlers in this class
                // always send 0.
                restartRecognize(msg.arg1 == 1);
            } else if (MSG_ACTIVITY_RESET == msg.what) {
                if (mActivityObserver != null) {
                    // The activity observer is unregistered and registered again off the main
                    // thread. openAikey queues this on each accepted wake-up intent.
                    TaskExecutor.getInstance().postNormal(() -> {
                        ReflectionUnit.unregisterActivityObserver(mActivityObserver);
                        ReflectionUnit.registerActivityObserver(mActivityObserver);
                    });
                }
            } else if (msg.what == MSG_BACK_TO_CALLER) {
                LogUtils2.i(mTag,
                        "MSG_BACK_TO_CALLER CallerPkgName=" + mCallerPkgName + ", CurrentPkgName=" + mCurrentPkgName + " action: " + mLastAction);
                // The app returns only if the last action starts with social. or music., or the
                // agent package is on top, and the top package is not the caller. Example: caller
                // package A, last action music.play, current package B: A's component is
                // relaunched with the slide-from-bottom animation. If A is already on top, nothing
                // starts.
                if (((mLastAction != null && (mLastAction.startsWith("social.") || mLastAction.startsWith("music.")))
                        || TextUtils.equals(mCurrentPkgName, "com.vivo.base.agent"))
                        && !TextUtils.equals(mCurrentPkgName, mCallerPkgName)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(mCallerComponent);

                    Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(AgentApplication.getContext(),
                            R.anim.slide_bottom_in, R.anim.slide_bottom_out).toBundle();
                    ActivityLauncher.startActivityWithOptions(AgentApplication.getContext(), intent, bundle);
                }
                // Whether or not a relaunch happened, all caller and last-session state is
                // cleared, and the dispatcher is told the caller is now null.
                mBackToCallerPending = false;
                mCallerPkgName = null;
                mCallerComponent = null;
                mLastSessionId = null;
                mLastAction = null;
                EventDispatcher.getInstance().updateCallerApp(mCallerPkgName, mCallerComponent);

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 网络状态变更回调
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback =
            new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
        }

        // Only capability changes run checkNetwork. onAvailable adds nothing beyond the base call.
        @Override
        public void onCapabilitiesChanged(Network network,
                NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            checkNetwork();
        }
    };

    /**
     * 网络变化监听
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four connectivity-style actions go to the same checkNetwork, which cancels any
            // earlier check still pending.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                    || "vivo_smart_wifi_wifi_is_available".equals(intent.getAction())
                    || "com.vivo.wifi.captive_portal_state".equals(intent.getAction())
                    || "android.net.wifi.VIVO_WIFI_DETECT".equals(intent.getAction())) {
                checkNetwork();
            } else if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
                LogUtils2.d(mTag, "headSet plug is " + (IntentExtraUtil.getIntExtra(intent, "state", 0) == 1));
            } else if ("com.cn.google.AlertClock.ALARM_ALERT".equals(intent.getAction())) {
                // 闹钟响起时不做处理
            } else if ("com.cn.google.AlertClock.ALARM_ALERT_begin".equals(intent.getAction())) {
                // On alarm start, a running voice session is stopped, the command executor is
                // reset with reason 8, mAlarmRinging is set for isAlarmSender, and the agent
                // manager is told. The begin broadcast is forwarded to the wake-up package only
                // when the wake-up solution property is chip or chip software.
                LogUtils2.e("AgentService", "ACTION_ALARM_ALERT_BEGIN");
                mAlarmRinging = true;
                if (SmartVoiceManager.getInstance().isWorking()) {
                    SmartVoiceManager.getInstance().stop();
                }
                EventDispatcher.getInstance().resetCommandExecutor(8);
                AgentServiceManager.getInstance().onAlarmStart();
                String solutionType = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
                if ("chip".equals(solutionType) || "chip software".equals(solutionType)) {
                    Intent intent1 = new Intent();
                    intent1.setPackage("com.vivo.voicewakeup");
                    intent1.setAction("com.cn.google.AlertClock.ALARM_ALERT_begin");
                    ActivityLauncher.sendBroadcastSafely(context, intent1);
                }
            } else if ("com.cn.google.AlertClock.ALARM_ALERT_end".equals(intent.getAction())) {
                // Alarm end clears the flag and forwards the end broadcast under the same property
                // check. Nothing stopped at alarm begin is restarted here.
                mAlarmRinging = false;
                String solutionType = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
                if ("chip".equals(solutionType) || "chip software".equals(solutionType)) {
                    Intent intent1 = new Intent();
                    intent1.setPackage("com.vivo.voicewakeup");
                    intent1.setAction("com.cn.google.AlertClock.ALARM_ALERT_end");
                    ActivityLauncher.sendBroadcastSafely(context, intent1);
                }
            } else if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(intent.getAction())) {
                // When the keyguard reports the screen locked, the smart-lock check runs on a
                // worker thread, the speech scene ends and the executor is reset with reason 7.
                // The keyboard-delay cancel below runs whether locked or not.
                if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                    TaskExecutor.getInstance().postNormal(() -> {
                        SmartLockBusiness.getInstance().checkSmartLockIfNeeded();
                    });
                    SpeechManager.getInstance().onSceneEndRequest(true);
                    EventDispatcher.getInstance().resetCommandExecutor(7);
                }
                SpeechRecognizerHolder.getInstance().cancelKeyboardDelay();
                if (AppSettings.getInstance().isPrivacyAgreed()) {
                    IntentParserManager.getInstance().onScreenReceive(context, intent);
                }
                // When unlocked, the AI key guide opens once: the feature must be enabled, not yet
                // shown, and the orientation must not be 1. The shown flag is set before the
                // launch, so a second broadcast cannot open it again.
                if (!SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                    //非锁屏状态
                    if (FeatureConfig.getInstance().isAikeyGuideEnabled() && !FeatureConfig.getInstance().isGuideShown()
                            && DeviceUtils.getOrientation() != 1) {
                        FeatureConfig.getInstance().setGuideShown(true);
                        Intent intent1 = new Intent(AgentApplication.getContext(), AIKeyUseGuideActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent1);
                    }
                    //lock状态清空
                    FeatureConfig.getInstance().setLockState(false);
                }
            } else if ("com.vivo.agent.update.app".equals(intent.getAction())) {
                // The pending update info is used to open the store page and then cleared, so a
                // repeated broadcast with no new info does nothing.
                if (!TextUtils.isEmpty(NotificationUtils.getUpdateInfo())) {
                    AppSelectUtil.jumpToAppStore(AgentApplication.getContext(),
                            NotificationUtils.getUpdateInfo(), null, null);
                    NotificationUtils.clearUpdateInfo();
                }
            } else if ("com.vivo.agent.action.WAIT_LOCK_TIME_OUT".equals(intent.getAction())
                    || "com.vivo.agent.action.WAIT_FLIP_SPLIT_TIME_OUT".equals(intent.getAction())) {
                // Both timeout broadcasts reach the intent parser only after privacy is agreed,
                // the same rule as the keyguard path.
                if (AppSettings.getInstance().isPrivacyAgreed()) {
                    IntentParserManager.getInstance().onScreenReceive(context, intent);
                }
            } else if ("com.vivo.agent.action.AIGUIDE_WAIT_LOCK_TIME_OUT".equals(intent.getAction())) {
                LogUtils2.i(mTag, "Receive ACTION_AIGUIDE_WAIT_LOCK_TIME_OUT");
                FeatureConfig.getInstance().setLockState(false);
            }
        }
    };

    /**
     * Runs before onCreate and seeds the component from the dispatcher. The package starts empty,
     * so getCurrentPackageName falls back to the top package until an update arrives.
     */
    public AgentService() {
        mCurrentPkgName = "";
        mCurrentComponent = EventDispatcher.getInstance().getCurrentActivity();
    }

    private ContentObserver mSoftWakeupObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // This observer and the ones below are created with a null handler, so onChange
            // arrives on a binder thread. This one moves its work to the main thread.
            MainHandler.get().post(new Runnable() { // 主线程更新
                @Override
                public void run() {
                    WakeupStatusUtil.updateSoftWakeupEnhance(true);
                }
            });
        }
    };

    private ContentObserver mJoviVoiceSceneObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The circle light is enabled only when the voice-scene setting equals 1.
            CircleLightUtil.Companion.getInstance().setCircleLightEnable(1 ==
                    AppSettings.getInstance().getVoiceScene(true));
        }
    };

    private ContentObserver mKeyFunctionObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SchedulerProvider.executeIo(new Runnable() {
                @Override
                public void run() {
                    // Keyboard mode is switched off once neither the short-press nor the
                    // long-press key function is voice. These observers never switch it back on.
                    if (!TextUtils.equals(AppSettings.getInstance().getKeyFunction(true),
                            "voice") && !TextUtils
                            .equals(AppSettings.getInstance().getLongPressKeyFunction(true),
                                    "voice")) {
                        SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(false);
                    }

                }
            });
        }
    };

    private ContentObserver mLongPressKeyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SchedulerProvider.executeIo(new Runnable() {
                @Override
                public void run() {
                    // Same rule as mKeyFunctionObserver: both settings are read again because a
                    // change to either can end voice use of the key.
                    if (!TextUtils.equals(AppSettings.getInstance().getKeyFunction(true),
                            "voice") && !TextUtils
                            .equals(AppSettings.getInstance().getLongPressKeyFunction(true),
                                    "voice")) {
                        SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(false);
                    }
                }
            });
        }
    };

    private ContentObserver mPowerWakeupObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SchedulerProvider.executeIo(new Runnable() {
                @Override
                public void run() {
                    // The raw setting is read on the IO scheduler, defaulting to 0 when it is
                    // absent, and stored in AppSettings.
                    int powerWakeupSwitch = Settings.System
                            .getInt(AgentApplication.getContext().getContentResolver(),
                                    "vivo_jovi_power_wakeup_switch", 0);
                    AppSettings.getInstance().setPowerWakeupSwitch(powerWakeupSwitch);
                }
            });
        }
    };

    private ContentObserver mMinscreenObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Entering min-screen mode makes the min float disappear at once, with a delay of 0.
            if (SpecialStateBaseUtil.isMinScreenMode()) {
                MinFloatDisappearEngine.getInstance().disappear(0, false);
            }
        }
    };


    private ContentObserver mBackerWakeupObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SchedulerProvider.executeIo(new Runnable() {
                @Override
                public void run() {
                    // Same pattern as the power wake-up observer: read with a default of 0 on IO,
                    // then stored in AppSettings.
                    int backWakeupSwitch = Settings.System
                            .getInt(AgentApplication.getContext().getContentResolver(),
                                    "vivo_jovi_backer_wakeup_switch", 0);
                    AppSettings.getInstance().setBackerWakeupSwitch(backWakeupSwitch);
                }
            });
        }
    };

    private ContentObserver mForbidAikeyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Read again from settings on every change; the next ChannelStatus picks up the new
            // value.
            mForbidAikeyWhenLand = AppSettings.getInstance()
                    .isForbidAikeyWhenLand(true);
        }
    };

    private ContentObserver mMinscreenStateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // In min-screen mode, a running command, or otherwise an attached min float, is reset
            // with reason 11 and the unsupported-scene tip is shown. The min float case first
            // stops and cancels the voice session with reason 1.
            if (SpecialStateBaseUtil.isMinScreenMode()
                    && IntentParserManager.getInstance().isExcuteStatus()) {
                EventDispatcher.getInstance()
                        .resetCommandExecutor(11);
                EventDispatcher.getInstance().requestDisplay(
                        AgentApplication.getContext().getString(R.string.jovi_unsupported_use_scene_tip));
            } else if (SpecialStateBaseUtil.isMinScreenMode() && FloatWindowManager.getInstance().isMinFloatAttached()) {
                SmartVoiceManager.getInstance().stop();
                SmartVoiceManager.getInstance().cancel(1);
                EventDispatcher.getInstance()
                        .resetCommandExecutor(11);
                EventDispatcher.getInstance().requestDisplay(
                        AgentApplication.getContext().getString(R.string.jovi_unsupported_use_scene_tip));
            }
        }
    };


    private ContentObserver mBluetoothSceneObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            TaskExecutor.getInstance().postNormal(this::updateBtReceiverState);

        }

        private void updateBtReceiverState() {
            // timescene_bluetooth is read through ActionFlags, and the receiver component is
            // switched according to the result.
            int flag = ActionFlags.getSettingsCondition("timescene_bluetooth");
            // Any flag other than timeSceneCount (0) enables the receiver component. Toggling the
            // component runs on a worker thread via postNormal.
            if (flag == ActionFlags.timeSceneCount) {
                AppVersionUtils.disableComponent(
                        AgentApplication.getContext(),
                        BTTimeSceneMissionReceiver.class.getName());
                LogUtils2.i(mTag, "disable BTTimeSceneMissionReceive "
                        + "flag = " + flag);
            } else {
                AppVersionUtils.enableComponent(AgentApplication.getContext(),
                        BTTimeSceneMissionReceiver.class.getName());
                LogUtils2.i(mTag, "enable BTTimeSceneMissionReceiver "
                        + "flag = " + flag);
            }
        }
    };

    @Override
    public void onStateChanged(boolean recognizeWithoutSession, int sender, int commandStatus) {
        // The app-session check comes first, so while an app_id slot is set
        // recognizeWithoutSession is ignored and the session is always broken and restarted.
        if (isInAppSession()) {
            //多轮闭环中的取词，需要断开多轮闭环，走正常取词流程
            breakSessionAndRecognize(sender, commandStatus);
        } else if (recognizeWithoutSession) {
            //非多轮闭环，且可以进行取词，取词
            startFreeRecognize(sender, commandStatus);
        } else {
            //其它状态，结束本次语音取词session
            LogUtils2.e(mTag, "doRealRecognizeBusiness sendRecognizeStop");
            sendRecognizeStop();
        }
    }

    /**
     * PUT/REMOVE nlu参数
     */
    @Override
    public void onPair(String key, String value){
        // onPair stores a slot and onText removes one by key. Both change the same map the next
        // NLU request is built from.
        if (mNluRequestSlots != null) {
            mNluRequestSlots.put(key, value);
        }
    }

    @Override
    public void onText(String key) {
        if (mNluRequestSlots != null) {
            mNluRequestSlots.remove(key);
        }
    }

    @Override
    public void onModeChanged(boolean recognizeWithoutSession, boolean resetSession, int sender) {
        // resetSession chooses between starting with the given sender and starting as sender 0.
        // When recognition is not allowed, only sender 2 asks stopRecognize to cancel multi-round.
        if (recognizeWithoutSession) {
            if (resetSession) {
                startRecognizeBySender(sender);
            } else {
                startDefaultRecognize();
            }
        } else {
            //不可以进行取词的，直接断session
            LogUtils2.e(mTag, "directDoRealRecognizeBusiness sendRecognizeStop");
            stopRecognize(sender == 2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.i(mTag, "AgentService onConfigurationChanged: " + newConfig);
        // A service that has been disabled stops itself on any configuration change instead of
        // adjusting its views.
        if (!AppSettings.getInstance().isServiceEnabled()) {
            stopSelf();
            return;
        }

        if (FloatWindowManager.getInstance().getFloatView() != null) {
            FloatWindowManager.getInstance().setConfigurationChanged(true);
        }
        final boolean isLandscape = SpecialStateBaseUtil.isLandscape();
        final boolean isOpen = FoldStateUtil.getInstance().isUnfolded();
        // Views are rebuilt only on the change from landscape and folded to portrait and unfolded.
        // Example: previous (true, false) and now unfolded in portrait causes a rebuild; previous
        // (false, false) does not.
        if (mAppConfig != null && !mAppConfig.getSecond()
                && mAppConfig.getFirst() && isOpen && !isLandscape) {
            FloatWindowManager.getInstance().rebuildViews();
        }
        mAppConfig = new BooleanPair(isLandscape, isOpen);
        final boolean isMinFloatAttach = FloatWindowManager.getInstance().isMinFloatAttached();
        boolean isFoldDevice = DeviceUtils.isFoldDevice();
        boolean foldState = DeviceUtils.getFoldState(newConfig);
        LogUtils2.i(mTag, "AgentService onConfigurationChanged, minFloatViewAttach: "
                + isMinFloatAttach
                + ", foldState: " + foldState + ", mCurrentFoldState: " + mFoldState);
        // On a foldable device any change in fold state dismisses the float window. On other
        // devices mFoldState is still tracked.
        if (isFoldDevice && foldState != mFoldState) {
            FloatWindowManager.getInstance().dismiss(false, true, true, false);
        }
        mFoldState = foldState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(mTag, "Agent Service start, it is ready : " + AgentApplication.isJoviReady());
        // A disabled service stops before any setup, leaving mStartChannelBusiness null, which
        // onStartCommand and onDestroy both check.
        if (!AppSettings.getInstance().isServiceEnabled()) {
            stopSelf();
            return;
        }

        mStartChannelBusiness = new CommonController();
        AgentServiceManager.getInstance().attach(this);

        // The heavy setup runs on a worker thread and delayedInit runs five seconds later.
        // initAsync is queued first, but nothing else orders the two.
        TaskExecutor.getInstance().postNormal(this::initAsync);

        TaskExecutor.getInstance().postNormalDelayed(this::delayedInit, 5L, TimeUnit.SECONDS);
        // The AI-key fields are filled only where the key is supported. Elsewhere mAikeyVersion
        // stays -1 and mForbidAikeyWhenLand stays false.
        if(SettingsUtils.getAiKeySupported() != 0 ){
            mAikeyVersion = AppSettings.getInstance().getAikeyVersion();
            LogUtils2.v(mTag, "mAikeyVersion = " + mAikeyVersion);
            CircleLightUtil.Companion.getInstance().setCircleLightEnable(1 == AppSettings.getInstance().getVoiceScene(false));
            mForbidAikeyWhenLand = AppSettings.getInstance().isForbidAikeyWhenLand(false);
        }

        // Once the app statistics are loaded, online data refresh and, without the target
        // permission, app-list init are scheduled one second later, and only with privacy agreed.
        ContactCacheWriter.initAppStatisticAsync(getApplicationContext(),new ContactCacheWriter.OnEndListener() {
            @Override
            public void onEnd() {
                if(AppSettings.getInstance().isPrivacyAgreed()){
                    TaskExecutor.getInstance().postNormalDelayed(() -> {
                        UpdateDataEngine.getInstance().asyncUpdateOnlineData();
                        if(!ExecutorStatus.hasTargetPermission()) {
                            ContactCacheWriter.scheduleAppListInit();
                        }
                    },1000L,TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    private void initAsync() {

        // This runs on a worker thread. Until this line mJoviClientInfo is null, and
        // onJoviStatusChanged skips its update.
        mJoviClientInfo = new JoviClientInfo();

        updateForegroundActivity(0);
        // The EventBus registration makes the onEvent subscribers below live. Recognition, TTS and
        // payload events posted before this point do not reach this service.
        EventBus.getDefault().register(this);
        EventDispatcher.getInstance().registerListener(this);
        AgentServiceManager.getInstance().init();
        // mServiceRunning and the voice service are set before the speech callbacks are wired
        // below, so isRunning is already true when the engine first asks.
        mServiceRunning = true;
        mNluClient = new NluClient(getApplicationContext(), SmartVoiceManager.getInstance());
        SmartVoiceManager.getInstance().setService(mVoiceService);
        StateMonitor.getInstance().register(AgentApplication.getContext());

        FloatWindowManager.getInstance().init();
        registerBroadcastReceivers();
        //注册前台Activity监听
        ReflectionUnit.registerActivityObserver(mActivityObserver);

        //注册Setting监听
        registerObserver(Settings.Global.getUriFor("jovi_voice_scene"), mJoviVoiceSceneObserver);
        // Each settings URI gets its own observer, registered with descendant notification.
        // onDestroy unregisters each observer by reference.
        registerObserver(Settings.System.getUriFor("forbiden_aikey_when_land"),
                mForbidAikeyObserver);

        registerObserver(Settings.System.getUriFor("minscreen_state_switch"),
                mMinscreenStateObserver);

        registerObserver(
                Settings.Global.getUriFor("timescene_bluetooth"),
                mBluetoothSceneObserver);

        // For AI key version 10 and later, the key-function settings are watched in the System
        // table, otherwise in the Global table. The same two observers are used either way.
        if (AppSettings.getInstance().getAikeyVersion() >= 10) {
            registerObserver(Settings.System.getUriFor("jovi_key_function"),
                    mKeyFunctionObserver);
            registerObserver(
                    Settings.System.getUriFor("jovi_longpress_key_function"),
                    mLongPressKeyObserver);
        } else {
            registerObserver(Settings.Global.getUriFor("jovi_key_function"),
                    mKeyFunctionObserver);
            registerObserver(
                    Settings.Global.getUriFor("jovi_longpress_key_function"),
                    mLongPressKeyObserver);
        }

        registerObserver(Settings.System.getUriFor("vivo_jovi_power_wakeup_switch"),
                mPowerWakeupObserver);
        registerObserver(Settings.System.getUriFor("minscreen_state_switch"),
                mMinscreenObserver);
        registerObserver(Settings.System.getUriFor("vivo_jovi_backer_wakeup_switch"),
                mBackerWakeupObserver);
        registerObserver(Settings.System.getUriFor("soft_wakeup_enhance_enabled"),
                mSoftWakeupObserver);
        // The sensor is registered only when privacy is agreed; otherwise it stays off until
        // registerSensor is called again.
        registerSensor();


        // Offline status changes are only logged here.
        ModelManager.getInstance(AgentApplication.getContext())
                .addStatusListener((OfflineStatusListener) this::onOfflineStatusChanged);

        SmartVoiceManager.getInstance().updateVocabulary(47);
        // Vocabulary 47 is refreshed first. The speech binder then gets the session's recognize
        // and report callbacks before initSpeech, so the init result reaches those callbacks.
        setRecognizeCallback();
        initSpeech();

        // Both calls only fetch the singletons, which creates them on this worker thread.
        SmartLockBusiness.getInstance();

        AppSettings.getInstance().getNotification(AgentApplication.getContext());
        ChatDisplayManger.getInstance();
        CircleLightUtil.Companion.getInstance().setCircleLightEnable(1 ==
                AppSettings.getInstance().getVoiceScene(false));
    }

    private void onOfflineStatusChanged(boolean status) {
        LogUtils2.d(mTag, "offline " + status);
    }

    private void delayedInit() {
        // Deferred five seconds after onCreate: the pid is published, autotest config starts, the
        // account is refreshed at most hourly, and mFoldState is seeded for later configuration
        // changes.
        AgentApplication.publishPid();

        AutoTestConfig.getInstance().init(AgentApplication.getContext(), LogUtils2.DEBUG);

        updateAccountInfo(AgentApplication.getContext());
        mFoldState = DeviceUtils.getCurrentFoldState();
    }

    /**
     * The observer also hears changes under the URI. A failed registration is logged, so the
     * remaining registrations still run.
     */
    private void registerObserver(Uri uri, ContentObserver observer) {
        try {
            AgentApplication.getContext().getContentResolver()
                    .registerContentObserver(uri, true, observer);
        } catch (Exception e) {
            LogUtils2.w(mTag, "registerContentObserver", e);
        }
    }

    /**
     * Unregistering an observer that was never registered is caught and logged, which onDestroy
     * relies on for observers whose registration may have failed.
     */
    private void unregisterObserver(ContentObserver observer) {
        try {
            AgentApplication.getContext().getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            LogUtils2.w(mTag, "unregisterContentObserver", e);
        }
    }

    /**
     * 注册广播
     */
    public void registerBroadcastReceivers() {
        // connectivity
        IntentFilter intentFilter = new IntentFilter();
        // One filter carries the connectivity, headset, alarm, keyguard, update and timeout
        // actions, all handled by mConnectivityReceiver.
        intentFilter.addAction("vivo_smart_wifi_wifi_is_available");
        intentFilter.addAction("android.net.wifi.VIVO_WIFI_DETECT");
        intentFilter.addAction("com.vivo.wifi.captive_portal_state");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
        intentFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT_begin");
        intentFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT_end");
        intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        intentFilter.addAction("com.vivo.agent.update.app");
        intentFilter.addAction("com.vivo.agent.action.WAIT_LOCK_TIME_OUT");
        intentFilter.addAction("com.vivo.agent.action.WAIT_FLIP_SPLIT_TIME_OUT");
        intentFilter.addAction("com.vivo.agent.action.AIGUIDE_WAIT_LOCK_TIME_OUT");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The connectivity receiver is registered with flag value 2, like every receiver in this
        // method. onDestroy unregisters each receiver through unregisterReceiverSafely.
        ActivityLauncher.registerReceiverWithFlags(AgentService.this, mConnectivityReceiver, intentFilter, 2);
        NetworkUtils.registerNetworkCallback(mNetworkCallback);

        IntentFilter bbklogFilter = new IntentFilter();
        bbklogFilter.addAction("android.vivo.bbklog.action.CHANGED");
        ActivityLauncher.registerReceiverWithFlags(AgentService.this, mBbklogReceiver, bbklogFilter, 2);

        // Hot words are reloaded from the database ten seconds later, only when privacy is already
        // agreed.
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            updateHotWordsDelayed();
        }

        // Properties and data-warning receivers are each created anew here and kept in fields for
        // onDestroy.
        registerPropertiesReceiver(this);
        //注册流量超额提醒广播
        registerNetworkWarningReceiver(this);

        //监听应用安装、替换、卸载
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction("android.intent.action.PACKAGE_ADDED");
        appFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        appFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // The package scheme is required, because package broadcasts carry the package as their
        // data and a filter without the scheme would not match them.
        appFilter.addDataScheme("package");
        ActivityLauncher.registerReceiverWithFlags(AgentService.this, mAppStatusReceiver, appFilter, 2);

    }

    /**
     * proximity
     */
    private SensorManager mSensorManager;
    /**
     * The proximity sensor, listener and registration flag are guarded by the class lock in
     * registerSensor and unregisterSensor.
     */
    private Sensor mProximitySensor;
    private ProximitySensorListener mProximityListener;
    private boolean mSensorRegistered = false;

    /**
     * 注册传感器
     */
    public void registerSensor() {
        // The lock is on the class object, so registration and unregistration never interleave.
        // mSensorRegistered stops a second registration.
        synchronized (AgentService.class) {
            boolean userPrivacyFlag = AppSettings.getInstance().isPrivacyAgreed();
            LogUtils2.v(mTag, "registerSensor:" + mSensorRegistered + " ,userPrivacyFlag:" + userPrivacyFlag);
            if (!mSensorRegistered && userPrivacyFlag) {
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mProximityListener = new ProximitySensorListener();
                mSensorManager.registerListener(
                        mProximityListener, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                mSensorRegistered = true;
            }
        }

    }

    /**
     * 注销传感器
     */
    public void unregisterSensor() {
        // Only a live registration is undone. The manager is kept, and registerSensor creates a
        // fresh listener the next time.
        synchronized (AgentService.class) {
            LogUtils2.v(mTag, "unregisterSensor");
            if (mSensorManager != null && mSensorRegistered) {
                mSensorManager.unregisterListener(mProximityListener);
                mSensorRegistered = false;
            }
        }
    }

    /**
     * 10秒后从数据库更新词库
     */
    private void updateHotWordsDelayed() {
        // The reload is queued ten seconds out on the normal worker, not the main thread.
        TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils2.i("PropertiesReceiver", "updateHotWordsFromDB()");
                PropertiesReceiver.updateAllConfigs(AgentApplication.getContext());
            }
        }, 10L, TimeUnit.SECONDS);
    }

    private PropertiesReceiver mPropertiesReceiver;

    private void registerPropertiesReceiver(Context context) {
        // A new receiver replaces the field on each call, and onDestroy unregisters the one held
        // at that time.
        mPropertiesReceiver = new PropertiesReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_AiAgent");
        ActivityLauncher.registerReceiverWithFlags(context, mPropertiesReceiver, filter, 2);
    }

    private NetworkDataWarningReceiver mNetworkWarningReceiver;

    /**
     * 注册流量超额提醒广播
     * @param context context
     */
    private void registerNetworkWarningReceiver(Context context) {
        // The data-usage warning receiver is registered through the permission variant, with the
        // warning permission name and no scheduler.
        mNetworkWarningReceiver = new NetworkDataWarningReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cymerio.secure.action.DATA_USAGE_EXCESS");
        ActivityLauncher.registerReceiverWithPermission(context, mNetworkWarningReceiver, filter,
                "com.cymerio.secure.permission.DATA_USAGE_EXCESS_WARNING", null);
    }

    /**
     * 状态变化
     */
    public synchronized void onJoviStatusChanged(int status) {
        if (mJoviClientInfo != null) {
            mJoviClientInfo.statusChanged(status);
            LogUtils2.d(mTag, "onJoviStatusChanged ## " + mJoviClientInfo.toString());
        }
        if (status == 0) {
            setMuted(false);
        }
    }

    public JoviClientInfo getJoviClientInfo() {
        return mJoviClientInfo;
    }

    /**
     * Binder handed out by onBind. Both calls delegate to the service, so remote status reports go
     * through onJoviStatusChanged like local ones.
     */
    private IAgentService.AgentServiceStub mBinder = new IAgentService.AgentServiceStub() {
        @Override
        public void notifyStatus(int status) throws RemoteException {
            AgentService.this.onJoviStatusChanged(status);
        }

        @Override
        public JoviClientInfo getClientInfo() throws RemoteException {
            return AgentService.this.getJoviClientInfo();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.d(mTag, "onBind intent: " + intent);
        // A disabled service returns no binder, so binding clients receive null.
        if (!AppSettings.getInstance().isServiceEnabled()) {
            return null;
        }
        return mBinder;
    }

    /**
     * Stops, cancels with reason 2, then hides the microphone and the wave. The new start comes
     * 500 ms after the stop, on the main handler.
     */
    private void breakSessionAndRecognize(int sender, int commandStatus) {
        EventBus.getDefault().post(new RecognizeStopEvent());
        cancelRecognize(2);

        //隐藏麦克风
        RecordStatusManager.getInstance().setHidden(true);
        EventBus.getDefault().post(new SpeechStatusEvent(21));
        //隐藏波形
        FloatWindowManager.getInstance().hideWave();
        //延迟语音取词
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Senders 1 and 2 keep their sender and command status. Any other sender restarts
                // as sender 0 through startDefaultRecognize, which resets the first-round flag.
                if (sender == 1 || sender == 2) {
                    startFreeRecognize(sender, commandStatus);
                } else {
                    startDefaultRecognize();
                }
            }
        }, 500L);
    }

    /**
     * Example: slots {app_id: x} gives true; {app_id: ""} or no app_id gives false.
     */
    @Override
    public boolean isInAppSession() {
        return mNluRequestSlots != null && !TextUtils
                .isEmpty(mNluRequestSlots.get("app_id"));
    }

    @Override
    public void onPanelChanged(boolean recognizeWithoutSession,
            boolean resetSession, int sender, int commandStatus) {
        // Here recognizeWithoutSession means breaking the session and restarting. Otherwise
        // resetSession restarts freely, and without a reset recognition stops, cancelling
        // multi-round only for sender 2.
        if (recognizeWithoutSession) {
            breakSessionAndRecognize(sender, commandStatus);
        } else {
            if (resetSession) {
                startFreeRecognize(sender, commandStatus);
            } else {
                LogUtils2.e(mTag, "doRealRecognizeBusiness sendRecognizeStop");
                stopRecognize(sender == 2);
            }
        }
    }

    /**
     * 打开aikey
     */
    private void openAikey(ChannelStatus channelStatus) {
        // Marks the AI key on and clears any pending action when the channel is enabled (privacy
        // agreed). It resets the wake-up timestamp to -1 and queues an activity-observer
        // re-registration.
        AppSettings.getInstance().setAikeyState(true);
        if (channelStatus.isEnabled()) {
            AppSettings.getInstance().setPendingAction("");
        }
        WakeupStatusUtil.setWakeupTimestamp(-1L);
        resetActivityObserver();
    }

    /** The action of the last intent that started this service (e.g. the AI key's settings action). */
    private volatile String configString;

    /**
     * Returns the last start action, or null before any non-null intent has arrived.
     */
    public String getConfigString() {
        return configString;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every return is START_NOT_STICKY, so after being killed the service is not restarted
        // automatically with a null intent.
        TraceUtils.trace("wakeup onStartCommand start");
        LogUtils2.v(mTag, "onStartCommand intent = " + intent);
        DeviceUtils.createOutsideContext(this);
        AgentSessionInfo.setStartTime(System.currentTimeMillis());

        // The wake and start times are reset to -1 on every path that does not hand the intent to
        // a channel, so no stale timing reaches the next session.
        if (intent == null) {
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setStartTime(-1L);
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // The action is stored before the empty check, so even an empty action replaces the
        // previous config string.
        configString = action;
        LogUtils2.v(mTag, "onStartCommand action" + action + ", the full flag is " + FullScreenStateHolder.getInstance().isFullScreen());
        if (TextUtils.isEmpty(action)) {
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setStartTime(-1L);
            return START_NOT_STICKY;
        }

        // Only intents the controller accepts reach a channel. The status carries privacy,
        // wake-up, uninstall switch, voice mode and AI key version for the channel to act on.
        if (mStartChannelBusiness != null && mStartChannelBusiness.checkWakeupIntent(intent)) {
            BaseBusiness channel;
            ChannelStatus channelStatus = new ChannelStatus();
            channelStatus.setEnabled(AppSettings.getInstance().isPrivacyAgreed());
            channelStatus.setWakeup(AppSettings.getInstance().isWakeupEnabled());
            channelStatus.setFinished(ExecutorStatus.getJoviUninstallSwitch());
            channelStatus.setVoiceMode(mForbidAikeyWhenLand);
            channelStatus.setSender(mAikeyVersion);

            openAikey(channelStatus);

            // The factory picks the channel by action. A null channel only resets the timings,
            // although openAikey has already run.
            channel = ChannelFactory.createChannel(action);

            mCurrentStartChannel = channel;
            if (mCurrentStartChannel != null) {
                mCurrentStartChannel.setCallback(this);
                mCurrentStartChannel.handleIntent(intent, channelStatus);
            } else {
                AgentSessionInfo.setWakeTime(-1L);
                AgentSessionInfo.setStartTime(-1L);
            }
            TraceUtils.trace("wakeup onStartCommand end");
            return START_NOT_STICKY;
        }
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setStartTime(-1L);
        // Other actions only reset the timings, except voice wake-up and find-phone, which also
        // record a voice wake-up.
        if ("com.vivo.agent.action.wakeup_by_voice".equals(action) || "com.vivo.agent.action.find_phone".equals(action)) {
            WakeupStatusUtil.onWakeupByVoice();
        }
        return START_NOT_STICKY;
    }

    public void enterForeground() {
        LogUtils2.d(mTag, "startForeground mIsForeground " + mIsForeground);
        // mIsForeground makes repeated calls do nothing until exitForeground.
        if (mIsForeground) {
            return;
        }
        // Starts in the foreground with notification id 1004, then cancels that id on the main
        // thread, so the service keeps the foreground state while the notification is removed.
        startForeground(1004,
                AppSettings.getInstance().getNotification(AgentApplication.getContext()));
        TaskExecutor.getInstance().scheduleOnMain(this::cancelServiceNotification);
        mIsForeground = true;
        // The caller is recorded unless one is already set and the agent package is on top.
        // Example: no caller yet means the current app becomes the caller; a caller set with
        // package B on top is replaced by B; a caller set with the agent on top is kept.
        if (TextUtils.isEmpty(mCallerPkgName) || !TextUtils
                .equals(mCurrentPkgName, "com.vivo.base.agent")) {
            mCallerPkgName = mCurrentPkgName;
            mCallerComponent = mCurrentComponent != null ? mCurrentComponent : EventDispatcher
                    .getInstance().getCurrentActivity();
        }
        // Audio focus tracking is registered on every first entry into the foreground.
        AudioFocusManager.getInstance(this).register();

    }

    /**
     * Cancels the foreground notification posted under the same id 1004 in enterForeground.
     */
    private void cancelServiceNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(1004);
    }

    public void exitForeground() {
        LogUtils2.d(mTag, "stopForeground mIsForeground " + mIsForeground);
        // stopForeground(true) also removes the notification.
        if (mIsForeground) {
            stopForeground(true);
            mIsForeground = false;
        }
    }

    /**
     * 响应语音状态变化
     */
    @Override
    public void onSpeechStatusChanged(SpeechStatusEvent speechStatusEvent) {
        // The status is stored in FloatStateHolder before branching, so anything the branches call
        // already sees it.
        int status = speechStatusEvent.getStatus();
        FloatStateHolder.getInstance().setSpeechStatus(status);
        LogUtils2.d(mTag, "speechStatusEvent status = " + status + ", mCommandStatus " + FloatStateHolder.getInstance().getCommandStatus());
        // Statuses 7, 8, 9, 10, 11, 13 and 23 show their tips, stop media or the circle light as
        // listed, and report status 0. In duplex or continuous mode with no recording, 10 and 23
        // queue a restart in 300 ms and 13 restarts at once; 23 also needs the event to ask for a
        // restart.
        if (status == 7) {
            SpeechManager.getInstance().onStopByUser();
            CardMediaPlayerUtil.getInstance().stop(1);
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            FloatWindowManager.getInstance().setResultCardActive(false);
            onJoviStatusChanged(0);
        } else if (status == 8) {
            showOfflineUnsupported();
            onJoviStatusChanged(0);
        } else if (status == 9) {
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            onJoviStatusChanged(0);
        } else if (status == 10) {
            showAsrTimeoutTips();
            CardMediaPlayerUtil.getInstance().stop(1);
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            onJoviStatusChanged(0);
            if ((SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled())
                    && !SmartVoiceManager.getInstance().isRecording()) {
                // Any queued restart is removed first, so repeated timeouts leave only one. arg1 0
                // restarts without the background.
                mHandler.removeMessages(MSG_RESTART_RECOGNIZE);
                Message msg = mHandler.obtainMessage(MSG_RESTART_RECOGNIZE);
                msg.arg1 = 0;
                mHandler.sendMessageDelayed(msg, 300L);
                SpeechManager.getInstance().restartScene();
            }
        } else if (status == 13) {
            showNluTimeoutTips();
            CardMediaPlayerUtil.getInstance().stop(1);
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            onJoviStatusChanged(0);
            if ((SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled())
                    && !SmartVoiceManager.getInstance().isRecording()) {
                restartRecognize(false);
            }
            RecordStateManager.getInstance().updateRecordState("state_idle");
        } else if (status == 23) {
            showNotNetworkProblemTips();
            CardMediaPlayerUtil.getInstance().stop(1);
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            onJoviStatusChanged(0);
            if (speechStatusEvent.isNeedRestart()
                    && !SmartVoiceManager.getInstance().isRecording()
                    && (SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled())) {
                mHandler.removeMessages(MSG_RESTART_RECOGNIZE);
                Message msg = mHandler.obtainMessage(MSG_RESTART_RECOGNIZE);
                msg.arg1 = 0;
                mHandler.sendMessageDelayed(msg, 300L);
            }
        } else if (status == 11) {
            showRecognizeErrorTips();
            CardMediaPlayerUtil.getInstance().stop(1);
            CircleLightUtil.Companion.getInstance().stopCircleLight(0);
            FloatWindowManager.getInstance().setResultCardActive(false);
            onJoviStatusChanged(0);
        } else if (status == 14) {
            onServiceStatusChange(speechStatusEvent.getValue());
        } else if (status == 1) {
            LogUtils2.i(mTag, "recognize start " + mSender);
            onJoviStatusChanged(1);
            // The start sound is skipped when a voice wake-up channel is active and audio is
            // already playing, or while muted. Experience mode plays sound 3 unless ASR testing is
            // on; otherwise sound 4 plays.
            if (!(mCurrentStartChannel instanceof VoiceWakeupBusiness
                    && AudioSettingsManager.getInstance(this.getApplicationContext()).isPlaying())) {
                if (!isMuted()) {
                    if (AppSettings.getInstance().isExperienceMode()) {
                        if (!AsrTestUtils.isAsrTestOpen()) {
                            AudioSettingsManager.getInstance(AgentApplication.getContext()).play(3);
                        }
                    } else {
                        AudioSettingsManager.getInstance(AgentApplication.getContext()).play(4);
                    }
                } else {
                    LogUtils2.w(mTag, "skip because prepareRecognize!!!");
                }
            }
        } else if (status == 4) {
            onJoviStatusChanged(0);
            LogUtils2.i(mTag, "STATUS_RECOGNIZE_END needNotify: " + speechStatusEvent.getNeedNotify());
            //结果卡片已弹出不播放结束音效
            boolean isResultCardAttach = FloatWindowManager.getInstance().isResultCardAttached();
            // The end sound plays only outside duplex mode, when the event asks for a notice, no
            // result card is attached and experience mode is off, or in car-life mode alone. It is
            // delayed by 1600 minus the event value: a value of 400 plays it 1200 ms later.
            if ((speechStatusEvent.getNeedNotify()
                    && !isResultCardAttach
                    && !AppSettings.getInstance().isExperienceMode()) || DisplayManager.getInstance().isCarLifeMode()) {
                if (!SpeechManager.getInstance().isDuplexEnabled()) {
                    AudioSettingsManager.getInstance(AgentApplication.getContext())
                            .playDelayed(1, 1600 - speechStatusEvent.getValue());
                }
            }
            FloatWindowManager.getInstance().setResultCardActive(false);

            // The AI key state follows whether the audio manager still has a sound to play.
            if (AudioSettingsManager.getInstance(AgentApplication.getContext()).hasSound()) {
                AppSettings.getInstance().setAikeyState(true);
            } else {
                AppSettings.getInstance().setAikeyState(false);
            }
        } else if (status == 18) {
            int speechCode = speechStatusEvent.getValue();
            LogUtils2.d(mTag, "speech code is " + speechCode);
            // Only a speech code of exactly 1 turns the flag on. The trigger manager then fires
            // with 1 and card media stops.
            if (speechCode == 1) {
                mSpeechCodeFlag = true;
            } else {
                mSpeechCodeFlag = false;
            }
            IntentTriggerManager.getInstance().trigger(1);
            CardMediaPlayerUtil.getInstance().stop(1);
            onJoviStatusChanged(0);
        } else if (status == 12) {
            CardMediaPlayerUtil.getInstance().stop(1);
            onJoviStatusChanged(0);
        } else if (status == 15) {
            onJoviStatusChanged(4);
        } else if (status == 20){
            onJoviStatusChanged(0);
        }else if (status == 6) {
            // Status 6 stops phone finding and ringing on a worker thread. Duplex then restarts
            // listening if not recording and no command is running; continuous dialogue without
            // duplex restarts the scene while still recording.
            TaskExecutor.getInstance().postNormal(AgentService::handleTranscription);
            onJoviStatusChanged(3);
            if (SpeechManager.getInstance().isDuplexEnabled() && !SmartVoiceManager.getInstance().isRecording() && !EventDispatcher.getInstance().cmdIsRunning()) {
                restartRecognize(false);
            } else if(!SpeechManager.getInstance().isDuplexEnabled() && SpeechManager.getInstance().isContinuousDialogueEnabled() && SmartVoiceManager.getInstance().isRecording()) {
                SpeechManager.getInstance().restartScene();
                SpeechManager.getInstance().onStartByUser();
            }
        }

        //跳车特殊处理
        if(mBackToCallerPending){
            // A pending return to the caller is cancelled by statuses 1 and 15 and re-armed for
            // ten seconds by 4, 11, 18 and 20, so it fires only after ten seconds with no new
            // recognition.
            if (status == 1 || status == 15) {
                mHandler.removeMessages(MSG_BACK_TO_CALLER);
            }else if(status == 4
                    || status == 11
                    || status == 18
                    || status == 20){
                mHandler.removeMessages(MSG_BACK_TO_CALLER);
                mHandler.sendEmptyMessageDelayed(MSG_BACK_TO_CALLER, 10000L);
            }
        }
    }

    /**
     * Static because it only touches singletons; it runs on the worker queue.
     */
    private static void handleTranscription(){
        PhoneFinder.getInstance(AgentApplication.getContext()).stopFinding();
        SpeechPlaybackManager.getInstance().stopRing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.e(mTag, "onDestroy");
        // Teardown runs only if onCreate set the service up.
        if (mStartChannelBusiness == null) {
            return;
        }
        SyncServiceManager.getInstance().stop();
        setOfflineFlag(false);
        mServiceRunning = false;
        // The voice manager's service is cleared only if it is still this instance's, so one set
        // by a newer instance is left in place.
        if (SmartVoiceManager.getInstance().getService() == mVoiceService) {
            SmartVoiceManager.getInstance().setService(null);
        }
        // Every queued message goes, including a pending return to the caller and any restart.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        EventDispatcher.getInstance().unregisterListener();
        FloatWindowManager.getInstance().release();
        AmServiceManager.getInstance().release(AgentApplication.getContext());
        ActivityUtil.setActivityController(null);
        FloatWindowManager.getInstance().destroy();
        // Channels are reset after the float window is destroyed and before the receivers are
        // removed.
        ChannelFactory.resetAll();
        ActivityLauncher.unregisterReceiverSafely(AgentService.this, mConnectivityReceiver);
        ActivityLauncher.unregisterReceiverSafely(AgentService.this, mBbklogReceiver);
        ActivityLauncher.unregisterReceiverSafely(AgentService.this, mPropertiesReceiver);
        ActivityLauncher.unregisterReceiverSafely(AgentService.this, mNetworkWarningReceiver);
        ActivityLauncher.unregisterReceiverSafely(AgentService.this, mAppStatusReceiver);
        NetworkUtils.unregisterNetworkCallback(mNetworkCallback);
        StateMonitor.getInstance().unregister(AgentApplication.getContext());
        //注销前台Activity监听
        if (mActivityObserver != null) {
            ReflectionUnit.unregisterActivityObserver(mActivityObserver);
        }
        //注销Proximity传感器
        unregisterSensor();

        unregisterObserver(mJoviVoiceSceneObserver);
        unregisterObserver(mForbidAikeyObserver);
        unregisterObserver(mMinscreenStateObserver);

        unregisterObserver(mKeyFunctionObserver);
        unregisterObserver(mLongPressKeyObserver);

        unregisterObserver(mPowerWakeupObserver);
        unregisterObserver(mMinscreenObserver);

        unregisterObserver(mBackerWakeupObserver);
        unregisterObserver(mSoftWakeupObserver);
        unregisterObserver(mBluetoothSceneObserver);

        FullScreenEventEngine.getInstance().removeListener(FloatFullscreenCardManager.getInstance());

        DeviceUtils.unregisterFlipListener();
        AgentServiceManager.getInstance().release();
    }

    public int getSender() {
        return mSender;
    }

    public boolean isSpeechCodeEnabled() {
        return mSpeechCodeFlag;
    }

    /**
     * Null listeners and duplicates are ignored, so each listener hears a resume once.
     */
    public void addForegroundListener(AgentServiceListener l) {
        if (l != null && !mForegroundListeners.contains(l)) {
            mForegroundListeners.add(l);
        }
    }

    /**
     * 删除前台Activity监听
     *
     * @param l 前台Activity监听
     * @return 非空且删除成功时返回true，不然则返回false
     */
    public boolean removeForegroundListener(AgentServiceListener l) {
        // Returns the list's remove result, so false also means the listener was not registered.
        if (l != null) {
            return mForegroundListeners.remove(l);
        }
        return false;
    }

    @Override
    public void cancelRecognize(int cancelReason) {
        // Queued TTS starts and restarts are cleared, so neither fires after the cancel. The voice
        // wake-up channel is then cancelled and a request with action 2 and the given reason is
        // dispatched.
        mHandler.removeMessages(MSG_TTS_START);
        mHandler.removeMessages(MSG_RESTART_RECOGNIZE);
        VoiceWakeupBusiness.getInstance().cancel();
        RecognizeRequestEvent event = new RecognizeRequestEvent(1,
                true, getClass());
        event.setAction(2);
        event.setCancelReason(cancelReason);
        SmartVoiceManager.getInstance().dispatch(event, false);
    }

    /**
     * 结束语音取词session
     */
    public void sendRecognizeStop() {
        LogUtils2.e(mTag, "sendRecognizeStop");
        stopRecognize(false);
    }

    public void stopRecognize(boolean cancelMultiRound) {
        LogUtils2.e(mTag, "sendRecognizeStop");
        mHandler.removeMessages(MSG_TTS_START);
        mHandler.removeMessages(MSG_RESTART_RECOGNIZE);
        // The scene is not restarted only when multi-round cancel is asked for and the voice
        // manager is in a session. Action 3 is dispatched, then RecognizeStopEvent is posted.
        if (!cancelMultiRound || !SmartVoiceManager.getInstance().isInSession()) {
            // Only the scene states are read again: continuous dialogue's auto start stays until
            // the user stops it, so a program's stop before it speaks (a message read aloud) may
            // still listen afterwards.
            SpeechManager.getInstance().restartScene();
        }
        RecognizeRequestEvent event = new RecognizeRequestEvent(1,
                true, getClass());
        event.setAction(3);
        SmartVoiceManager.getInstance().dispatch(event, false);
        EventBus.getDefault().post(new RecognizeStopEvent());
    }

    private void restartRecognize(boolean showBg) {
        // A restart is sender 0 with command status 0 and no extras; showBg chooses between a user
        // start and a silent one.
        doStartRecognize(0, 0, null, showBg);
    }

    private void startDefaultRecognize() {
        startRecognizeBySender(0);
    }

    /**
     * @param extParam 取词扩展参数
     */
    public void startRecognizeWithExtras(Map extParam) {
        sendRecognizeStart(0, extParam);
    }

    public void startRecognizeBySender(int sender) {
        sendRecognizeStart(sender, (Map) null);
    }

    /**
     * @param sender 取词发起方
     * @param extParam 额外参数
     */
    public void sendRecognizeStart(int sender, Map extParam) {
        LogUtils2.e(mTag, "sendRecognizeStart");
        // Outside duplex and continuous modes, a start arriving while recording (and not ending)
        // is dropped. In those modes the start always goes ahead.
        if(!SpeechManager.getInstance().isContinuousDialogueEnabled() && !SpeechManager.getInstance().isDuplexEnabled()
                && SmartVoiceManager.getInstance().isRecording() && !SmartVoiceManager.getInstance().isEnding()){
            LogUtils2.e(mTag, "sendRecognizeStart on recording");
            return;
        }
        // Only this entry marks the first round; free starts and restarts leave the flag as it is.
        AgentSessionInfo.setIsFirstRound(true);
        doStartRecognize(sender, 0, extParam, true);
    }

    public void startFreeRecognize(int sender, int commandStatus) {
        doStartRecognize(sender, commandStatus, null, true);
    }

    private void doStartRecognize(int sender, int commandStatus, Map extParam, boolean showBg) {
        LogUtils2.e(mTag, "sendRecognizeStart sender: " +sender
                + ", byUser " + showBg);
        // Full-screen panels close on the main thread, and queued TTS starts and restarts are
        // cleared before the new request is built.
        TaskExecutor.getInstance().scheduleOnMain(AgentService::closeFullScreenPanels);
        mHandler.removeMessages(MSG_TTS_START);
        mHandler.removeMessages(MSG_RESTART_RECOGNIZE);

        // showBg with any sender but 5 counts as a user start and unmutes the audio. Sender 5
        // stops the user state, and without showBg duplex or continuous mode starts silently.
        // Example: restartRecognize(false) in duplex gives a silent start as sender 0.
        if (showBg && sender != 5) {
            SpeechManager.getInstance().onStartByUser();
            AudioSettingsManager.getInstance(this).setSilent(false);
        } else {
            if (sender == 5) {
                SpeechManager.getInstance().onStopByUser();
            }
            if (SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                AudioSettingsManager.getInstance(this).setSilent(true);
            }
        }

        // Any non-zero sender resets the command executor with reason 9; sender 1 also marks the
        // start as manual.
        if (sender != 0) {
            EventDispatcher.getInstance().resetCommandExecutor(9);
        }
        if(sender == 1){
            SmartVoiceManager.getInstance().setManualStart(true);
        }
        mSender = sender;
        RecognizeRequestEvent event = new RecognizeRequestEvent(1,
                true, getClass());
        // This app's full-screen, cat-game and chat screens count as the current app with view id
        // 0. Otherwise the top activity decides, and if it is null the previous package and view
        // id are kept.
        if (FullScreenStateHolder.getInstance().isFullScreen()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(AgentApplication.getContext(),
                    FullScreenInteractionActivity.class.getName());
            mCurrentViewId = 0;
        } else if (ChatViewStatusManager.getInstance().isCatGame()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(AgentApplication.getContext(),
                    ChatCatGameActivity.class.getName());
            mCurrentViewId = 0;
        } else if (ChatViewStatusManager.getInstance().isChatInteraction()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(AgentApplication.getContext(),
                    ChatInteractionActivity.class.getName());
            mCurrentViewId = 0;
        } else {
            mCurrentComponent = ActivityUtil.getTopActivity(getApplicationContext());
            if (mCurrentComponent != null) {
                mCurrentPkgName = mCurrentComponent.getPackageName();
                mCurrentViewId = ActivityUtil.getActivityType(mCurrentComponent.getClassName(), mCurrentPkgName);
            }
        }
        EventDispatcher.getInstance().updateCurrentApp(mCurrentPkgName, mCurrentComponent);
        LogUtils2.i(mTag, "updateForegroundAcitvity comp : " + mCurrentComponent);

        // Hybrid slots left from a previous request are removed before the slot copy is taken.
        clearHybridSlots();
        Map<String, String> currentSlot = getNluSlots(mCurrentViewId, sender);

        RecognizeParam recognizeParam = new RecognizeParamBuilder()
                .addSlots(currentSlot)
                .setSessionId(commandStatus)
                .build();
        recognizeParam.setSenderType(mSender);
        // In duplex mode, senders 1, 2 and 3 cancel before recognizing only when showBg is set.
        if (SpeechManager.getInstance().isDuplexEnabled() && (mSender == 2
                || mSender == 3
                || mSender == 1)) {
            recognizeParam.setCancelBeforeRecognize(showBg);
        }
        event.setParam(recognizeParam);
        recognizeParam.setExtParam(extParam);
        event.setParam(recognizeParam);

        // Action 1 is the start request, which onEvent(RecognizeRequestEvent) turns into a Bundle
        // for the speech binder.
        event.setAction(1);
        SmartVoiceManager.getInstance().dispatch(event, false);

        AppSettings.getInstance().setRecognizing(true);
    }

    private static void closeFullScreenPanels(){
        FullScreenEventEngine.getInstance().dispatch(26, null);
        EventBus.getDefault().post(new FullScreenInteractionEvent(15));
        EventBus.getDefault().post(new FullScreenInteractionEvent(39));
    }

    public void scheduleTtsRecognize(long delayTime) {
        LogUtils2.d(mTag, "sendRecognizeTTSStart " + delayTime);
        GlobalQueryManager.getInstance().setTtsPlaying(true);
        // A positive delay keeps only one pending TTS start and shows the result card now. A zero
        // or negative delay starts at once.
        if (delayTime > 0L) {
            FloatWindowManager.getInstance().setResultCardActive(true);
            mHandler.removeMessages(MSG_TTS_START);
            mHandler.sendEmptyMessageDelayed(MSG_TTS_START, delayTime);
        } else {
            sendRecognizeTtsStart();
        }
    }

    public void sendRecognizeTtsStart() {
        LogUtils2.v(mTag, "sendRecognizeTTSStart");
        // Listening after TTS is skipped while recording or in keyboard mode. It uses request type
        // 2, and the event's own audio session id becomes the session id.
        mHandler.removeMessages(MSG_TTS_START);
        mHandler.removeMessages(MSG_RESTART_RECOGNIZE);
        //录音中不重复取词
        if (SmartVoiceManager.getInstance().isRecording()) {
            LogUtils2.w(mTag, "sendRecognizeTTSStart is onRecording !!!");
            return;
        }
        //键盘模式下不取词
        if (SpeechRecognizerHolder.getInstance().isInKeyboardMode()) {
            LogUtils2.w(mTag, "sendRecognizeTTSStart is onKeyboradMode !!!");
            return;
        }

        if (SpeechManager.getInstance().isContinuousDialogueEnabled()) {
            AudioSettingsManager.getInstance(this).setSilent(true);
        }

        //重置sender
        mSender = 0;
        FloatWindowManager.getInstance().setResultCardActive(true);
        // The sender is already reset to 0 here, so the slots carry no VAD extension and no
        // sender-specific keys.
        RecognizeRequestEvent event = new RecognizeRequestEvent(2,
                true, getClass());
        if (FullScreenStateHolder.getInstance().isFullScreen()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(mCurrentPkgName, FullScreenInteractionActivity.class.getName());
            mCurrentViewId = 0;
        } else if (ChatViewStatusManager.getInstance().isCatGame()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(AgentApplication.getContext(),
                    ChatCatGameActivity.class.getName());
            mCurrentViewId = 0;
        } else if (ChatViewStatusManager.getInstance().isChatInteraction()) {
            mCurrentPkgName = AgentApplication.getContext().getPackageName();
            mCurrentComponent = new ComponentName(AgentApplication.getContext(), ChatInteractionActivity.class.getName());
            mCurrentViewId = 0;
        } else {
            mCurrentComponent = ActivityUtil.getTopActivity(getApplicationContext());
            if (mCurrentComponent != null) {
                mCurrentPkgName = mCurrentComponent.getPackageName();
                mCurrentViewId = ActivityUtil.getActivityType(mCurrentComponent.getClassName(), mCurrentPkgName);
            }
        }
        EventDispatcher.getInstance().updateCurrentApp(mCurrentPkgName, mCurrentComponent);
        LogUtils2.i(mTag, "updateForegroundAcitvity comp : " + mCurrentComponent);

        Map<String, String> currentSlot = getNluSlots(mCurrentViewId, mSender);
        event.setParam(new RecognizeParamBuilder()
                .addSlots(currentSlot)
                .setSessionId(event.getAudioSessionId())
                .build());
        event.setAction(1);
        // Until the voice manager is ready the request is queued instead of dropped.
        if (SmartVoiceManager.getInstance().isReady()) {
            SmartVoiceManager.getInstance().dispatch(event, false);
        } else {
            SmartVoiceManager.getInstance().enqueue(event);
        }
    }

    public void writeAudio(byte[] byteData) {
        SmartVoiceManager.getInstance().writeAudio(byteData);
    }

    public void sendStopTts() {
        LogUtils2.d(mTag, "sendStopTTS");
        TtsRequestEvent event = new TtsRequestEvent(null, 1);
        SmartVoiceManager.getInstance().stopTts(event);
    }

    /**
     * 更新NLU请求参数
     */
    @Override
    public void updateNluRequestSlot(Map<String, String> extras) {
        if (mNluRequestSlots != null) {
            String appId = "";
            String appWait = "";
            // app_id and app_wait survive only when both are present. Example: {app_id: a,
            // app_wait: 1, view: 3} with extras {x: y} becomes {app_id: a, app_wait: 1, x: y};
            // with only app_id present, it is dropped too.
            if (mNluRequestSlots.containsKey("app_id") && mNluRequestSlots
                    .containsKey("app_wait")) {
                appId = mNluRequestSlots.get("app_id");
                appWait = mNluRequestSlots.get("app_wait");
            }
            mNluRequestSlots.clear();
            if (!TextUtils.isEmpty(appId)) {
                mNluRequestSlots.put("app_id", appId);
            }
            if (!TextUtils.isEmpty(appWait)) {
                mNluRequestSlots.put("app_wait", appWait);
            }

            // Entries with null keys or values are skipped, since the concurrent map cannot hold
            // them.
            if (extras != null && extras.size() > 0) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    if (entry == null || entry.getKey() == null || mNluRequestSlots == null
                            || entry.getValue() == null) {
                        continue;
                    }
                    mNluRequestSlots.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public void putNluRequestSlot(String key, String value) {
        // Empty keys and values are ignored, so putting "" never clears a slot;
        // removeNluRequestSlot does that.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (mNluRequestSlots != null) {
            mNluRequestSlots.put(key, value);
        }
    }

    @Override
    public void removeNluRequestSlot(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mNluRequestSlots != null) {
            mNluRequestSlots.remove(key);
        }
    }

    @Override
    public void addCardView(BaseCardData cardData) {
        // A null card does nothing. The listening decision is made before the card is shown, using
        // the command status stored by the last speech event.
        if (cardData == null) {
            return;
        }
        LogUtils2.v(mTag, "addCardView mOfflineFlag : " + mOfflineFlag);
        //保持收音状态
        keepRecognizeStatus(cardData, FloatStateHolder.getInstance().getCommandStatus());

        // While offline without a ready offline model, the card shows 200 ms later on the main
        // thread; otherwise it shows now.
        if (mOfflineFlag && !ModelManager.getInstance(AgentApplication.getContext()).isOfflineModelReady()) {
            mHandler.postDelayed(() -> addBaseCardViewDelayed(cardData), 200L);
        } else {
            addBaseCardView(cardData);
        }
    }

    private void addBaseCardViewDelayed(BaseCardData cardData) {
        addBaseCardView(cardData);
    }

    private void addBaseCardView(BaseCardData cardData) {
        LogUtils2.i(mTag, "addBaseCardView"
                + " data.getSecondLevelCardFlag() = "
                + cardData.getSecondLevelCardFlag()
                + ", data.getStartCardFlag() = "
                + cardData.getStartCardFlag());
        updateCardDataManager(cardData);
        PayloadSender.getInstance().notifyDataChanged(cardData);
    }

    private void updateCardDataManager(BaseCardData cardData) {
        // In any chat mode the fullscreen card manager is left unchanged, while the payload sender
        // is still notified. Ask cards go to their own list.
        if (ChatViewStatusManager.getInstance().isChatModelEnabled() || ChatViewStatusManager.getInstance().isChatInteraction()
                || ChatViewStatusManager.getInstance().isChatCard() || ChatViewStatusManager.getInstance().isCatGame()) {
            LogUtils2.i(mTag, "in ChatMode,do not change CardDataManager");
        } else {
            if (cardData instanceof AskCardData) {
                FloatFullscreenCardManager.getInstance().addAskData((AskCardData) cardData);
            } else {
                FloatFullscreenCardManager.getInstance().addCardData(cardData);
            }
        }
    }

    @Override
    public void requestNlg(String text, boolean autoStopFloatMsg, boolean forceLocal) {
        LogUtils2.i(mTag, "requestNlg forceLocal:" + forceLocal);
        // Dropped when the text is empty, auto-stop is false, keyboard mode is on or TTS is
        // blocked. Otherwise the request is dispatched now or queued until the voice manager is
        // ready.
        if (TextUtils.isEmpty(text) || !autoStopFloatMsg || SpeechRecognizerHolder.getInstance().isInKeyboardMode()
                || SmartVoiceManager.getInstance().isTtsBlocked()) {
            return;
        }
        TtsRequestEvent event = new TtsRequestEvent(text);
        event.setForceLocal(forceLocal);
        if (SmartVoiceManager.getInstance().isReady()) {
            SmartVoiceManager.getInstance().dispatch(event, false);
        } else {
            SmartVoiceManager.getInstance().enqueue(event);
        }
    }

    @Override
    public void requestNlg(Uri audioUrl) {
        LogUtils2.i(mTag, "requestNlg audio: " + audioUrl);
        // A null audio URI does nothing. Audio is dispatched directly, without the readiness
        // queue.
        if (audioUrl == null) {
            return;
        }
        TtsRequestEvent event = new TtsRequestEvent(audioUrl);
        SmartVoiceManager.getInstance().dispatch(event, false);
    }

    @Override
    public void requestNlgWithEmotion(
            String text, String emotion, boolean autoStopFloatMsg, boolean forceLocal) {
        LogUtils2.i(mTag, "requestNlg forceLocal:" + forceLocal);
        // Only the empty-text and auto-stop checks apply here, and the request is always
        // dispatched directly.
        if (TextUtils.isEmpty(text) || !autoStopFloatMsg) {
            return;
        }
        TtsRequestEvent event = new TtsRequestEvent(text);
        event.setEmotion(emotion);
        event.setForceLocal(forceLocal);
        SmartVoiceManager.getInstance().dispatch(event, false);
    }

    @Override
    public void receiveState(int type) {
        // The receive state is stored in FloatStateHolder before the back-to-caller logic.
        LogUtils2.v(mTag, "receiverState is " + type);
        FloatStateHolder.getInstance().setReceiveState(type);

        // Types 13, 14 and 17 leave the back-to-caller state untouched. Every other type first
        // clears it.
        if(type != 13 && type != 17 && type != 14){
            mBackToCallerPending = false;
            LogUtils2.d(mTag, "type: " + type
                    + " success: "
                    + EventDispatcher.getInstance().isExecuteSuccess() + " callerPkg: " + mCallerPkgName);
            // A successful type 4 arms the return for the car-mode activity of the assistant
            // package and for the two listed map packages.
            if(type == 4
                    && EventDispatcher.getInstance().isExecuteSuccess()){
                if(mCallerComponent != null) {
                    LogUtils2.d(mTag, "caller activity: " + mCallerComponent.getClassName());
                }
                if (TextUtils.equals(mCallerPkgName,"com.vivo.assistant")
                        && mCallerComponent != null && mCallerComponent.getClassName()
                        .equals("com.vivo.carmode.activity.CarModeMainActivity")) {
                    mBackToCallerPending = true;
                }

                if(TextUtils.equals(mCallerPkgName,"com.baidu.BaiduMap")
                        || TextUtils.equals(mCallerPkgName,"com.autonavi.minimap")){
                    mBackToCallerPending = true;
                }
            } else if(type == 3){
                // Type 3 records the session id and its action once per new session id; a repeated
                // id keeps the first action.
                String curSessionId = EventDispatcher.getInstance().getCurrentSessionId();
                if(TextUtils.isEmpty(mLastSessionId) || !TextUtils.equals(curSessionId,mLastSessionId)){
                    mLastSessionId = curSessionId;
                    //记录上一个任务的action
                    LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayload();
                    if(localSceneItem != null)
                        mLastAction = localSceneItem.getAction();
                }
            }
            // An armed return fires ten seconds later. Otherwise any pending return is dropped.
            if(mBackToCallerPending){
                mHandler.removeMessages(MSG_BACK_TO_CALLER);
                mHandler.sendEmptyMessageDelayed(MSG_BACK_TO_CALLER, 10000L);
            }else{
                mHandler.removeMessages(MSG_BACK_TO_CALLER);
            }
        }
    }

    @Override
    public void removeAndNlg(String text) {
        // Posted to the main thread with auto-stop true and not forced local, so the usual drop
        // rules of requestNlg apply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestNlg(text, true, false);
            }
        });
    }

    @Override
    public void setSender(int sender) {
        mSender = sender;
    }

    /**
     * Sender 5 is the only value counted as a wake-up sender.
     */
    public boolean isWakeupSender() {
        return mSender == 5;
    }

    public String getCurrentPackageName() {
        String packageName;
        // An empty current package falls back to the top package without storing it.
        if (!TextUtils.isEmpty(mCurrentPkgName)) {
            packageName = mCurrentPkgName;
        } else {
            packageName = AppStateUtils.getTopPackageName(this);
        }
        return packageName;
    }

    public String getCurrentVersion() {
        String currentVersion = "";
        if (!TextUtils.isEmpty(AppSettings.getInstance().getCurrentVersion())) {
            currentVersion = AppSettings.getInstance().getCurrentVersion();
        }
        return currentVersion;
    }

    public String getCurrentComponentString() {
        // The field is read once into a local, so a change between the null check and the flatten
        // cannot cause a null dereference.
        ComponentName component = mCurrentComponent;
        if (component == null) {
            return null;
        }
        return component.flattenToString();
    }

    public Map<String, String> getNluSlots(int viewId, int sender) {
        if (mNluRequestSlots != null) {
            // Writes the current context into the shared map and returns a copy, so callers may
            // change the result freely. intent and intent_app are never replaced once present.
            mNluRequestSlots.put("view", String.valueOf(viewId));

            LocalSceneItem item = EventDispatcher.getInstance().getCurrentVerticalPayload();
            LogUtils2.i(mTag, "get current nlu slot ");
            if (item != null && item.getSlot() != null) {
                // For select-list or confirm actions the payload's intent slot is used if
                // non-empty; other actions use the action name. Example: client.confirm with slot
                // intent=call gives intent=call; music.play gives intent=music.play.
                if (!mNluRequestSlots.containsKey("intent") && item.getAction() != null) {
                    String slotKey = item.getSlot().get("intent");
                    if (("client.select_list".equals(item.getAction()) || "client.confirm"
                            .equals(item.getAction())) && !TextUtils.isEmpty(slotKey)) {
                        mNluRequestSlots.put("intent", slotKey);
                    } else if (item.getAction() != null) {
                        mNluRequestSlots.put("intent", item.getAction());
                    }
                }
                // intent_app is taken from the payload's app slot only when that is non-empty.
                if (!mNluRequestSlots.containsKey("intent_app")) {
                    String slotKey = item.getSlot().get("app");
                    if (!TextUtils.isEmpty(slotKey)) {
                        mNluRequestSlots.put("intent_app", slotKey);
                    }
                }
            }

            // The session id and app slots are updated only when they are non-empty or non-null,
            // so older values stay until replaced.
            if (!TextUtils.isEmpty(EventDispatcher.getInstance().getCurrentSessionId())) {
                mNluRequestSlots.put("session_id", EventDispatcher.getInstance().getCurrentSessionId());
            }
            mNluRequestSlots.put("type", "0");

            if (mCurrentPkgName != null) {
                mNluRequestSlots.put("app", mCurrentPkgName);
            }
            // Phone-app slots are added only on multi-display devices and only when the dispatcher
            // knows a phone activity.
            if(DisplayManager.isMultiDisplaySupported()){
                ComponentName component = EventDispatcher.getInstance().getCurrentPhoneActivity();
                if (component != null) {
                    mNluRequestSlots.put("phone_app", component.getPackageName());
                    mNluRequestSlots.put("phone_view",
                            String.valueOf(ActivityUtil.getActivityType(component.getClassName(),
                                    component.getPackageName())));
                }
            }
            // VAD头尾等待时间设置为1分钟
            if (sender == 3) {
                mNluRequestSlots.put("key_vad_front_time", String.valueOf(60000));
                mNluRequestSlots.put("key_vad_end_time", String.valueOf(60000));
            } else {
                // Other senders drop these keys, so a later request does not inherit the
                // one-minute wait.
                mNluRequestSlots.remove("key_vad_front_time");
                mNluRequestSlots.remove("key_vad_end_time");
            }

            // Every request carries the hybrid version code and the current voice tone.
            mNluRequestSlots.put("hybrid_version", String.valueOf(AppIconManager.getInstance().getVersionCode("com.vivo.hybrid")));
            mNluRequestSlots.put("voice_tone", SmartVoiceManager.getInstance().getVoiceTone());
        }

        // A plain HashMap copy is returned even when the shared map is null, so callers never get
        // null.
        final Map<String, String> slots = new HashMap<>();
        if (mNluRequestSlots != null) {
            slots.putAll(mNluRequestSlots);
        }
        return slots;
    }

    public Map<String, String> getCurrentNluSlots() {
        return getNluSlots(mCurrentViewId, mSender);
    }

    /**
     * 保持收音：根据卡片类型和当前状态判断是否需要继续收音
     */
    public void keepRecognizeStatus(BaseCardData cardData, int commandStatus) {
        // An ask card in dictation mode 1 counts toward listening again. In car-life mode any ask
        // card returns at once, before the command status is checked.
        LogUtils2.v(mTag, "keepRecognizeStatus commandStatus " + commandStatus);
        boolean isSatisfyDictation = false;
        if (cardData instanceof AskCardData) {
            isSatisfyDictation = ((AskCardData) cardData).getDictationMode() == 1;
            if (DisplayManager.getInstance().isCarLifeMode()) {
                LogUtils2.d(mTag, "carlife add ask card, not record");
                return;
            }
        }

        boolean isNeedRecognize = false;

        // Command status 2 marks every card except LittleSleepCardData as needing recognition,
        // keeps recording in car-life mode and cancels any pending return to the caller.
        if (commandStatus == 2) {
            if(!(cardData instanceof LittleSleepCardData)) {
                cardData.setNeedRecognizeFlag(true);
            }
            if(DisplayManager.getInstance().isCarLifeMode()){
                SmartVoiceManager.getInstance().setKeepRecording(true);
            }
            mBackToCallerPending = false;
            mHandler.removeMessages(MSG_BACK_TO_CALLER);
        }

        isNeedRecognize = cardData.isNeedRecognize();
        boolean isDataRecognize = false;
        boolean isSupportCarLifeTouchMode = AppLaunchUtil.isSupportCarLifeTouchMode();
        // A select card counts as needing recognition when car-life touch mode is supported.
        if (cardData instanceof SelectCardData && isSupportCarLifeTouchMode) {
            isDataRecognize = true;
        }

        boolean privacyOpen = PrivacyUtils.isPrivacyOpen();
        LogUtils2.d(mTag, "isNeedRecognize: " + isNeedRecognize + " dictationMode: "
                + isSatisfyDictation + "  isDataRecognize: " + isDataRecognize);
        // Listening resumes after the card only when privacy is open and not in duplex,
        // continuous, keyboard or TTS-blocked state. Live mode waits 500 ms, otherwise 10 ms.
        if (privacyOpen && (isNeedRecognize || isDataRecognize || isSatisfyDictation)
                && !SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()
                && !SpeechRecognizerHolder.getInstance().isInKeyboardMode() && !SmartVoiceManager.getInstance().isTtsBlocked()) {
            if (SmartVoiceManager.getInstance().isLiveMode()) {
                scheduleTtsRecognize(500L);
            } else {
                scheduleTtsRecognize(10L);
            }
        }
        // An answer card outside status 2 ends an active recording, but only in plain mode
        // (neither duplex nor continuous).
        if (cardData instanceof AnswerCardData && commandStatus != 2) {
            LogUtils2.e(mTag, "keepRecognizeStatus sendRecognizeStop");
            if (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled()
                    && SmartVoiceManager.getInstance().isRecording()) {
                sendRecognizeStop();
            }
        }
    }



    /**
     * 服务状态变化处理
     */
    private void onServiceStatusChange(int reason) {
        LogUtils2.d(mTag, "ServiceStatusChange code = " + reason);
        // Code 100 clears the offline flag. 101 to 105 report a server error, store the code and
        // stop the circle light. The second group also shows the offline tip card.
        switch (reason) {
            case 100:
                setOfflineFlag(false);
                break;

            case 101:
            case 102:
            case 103:
            case 104:
            case 105: {
                Map<String, String> map = new HashMap<>();
                map.put("reason", "server_error");
                DataReportUtil.getInstance().report("005|003|01|032", map);
                AppIdManager.getInstance()
                        .setParam(SessionData.KEY_ERROR_CODE, "" + reason);
                CircleLightUtil.Companion.getInstance().stopCircleLight(0);
                break;
            }

            // These codes also add a card through addCardView, so the listening rules of
            // keepRecognizeStatus apply to the tip.
            case 10000:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 20400:
            case 20403:
            case 20405: {
                Map<String, String> mapReason = new HashMap<>();

                mapReason.put("reason", "server_error");
                DataReportUtil.getInstance().report("005|003|01|032", mapReason);
                AppIdManager.getInstance()
                        .setParam(SessionData.KEY_ERROR_CODE, "" + reason);

                String tipText =
                        getResources().getString(R.string.offline_dont_recognize_tip);
                addCardView(new AnswerCardData(tipText));
                CircleLightUtil.Companion.getInstance().stopCircleLight(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 语音识别超时提示
     */
    public void showAsrTimeoutTips() {
        // During command status 2 the agent gets notifyAgent(4) first. The card offers network
        // settings and shows in the background when the float view allows message 7.
        if (FloatStateHolder.getInstance().getCommandStatus() == 2) {
            EventDispatcher.getInstance().notifyAgent(4);
        }
        String tipText = getResources().getString(R.string.nlu_timeout_tips);
        AnswerCardData cardData = new AnswerCardData(tipText);
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.network_setting));
        cardData.setRecommendList(list);
        cardData.setMustShow(false);
        cardData.setFavorFlag(false);
        cardData.setErrorType(AnswerCardData.ERROR_TYPE_ASR_TIMEOUT);
        if (FloatViewManager.getInstance().canShowBgMsg(7, null)) {
            cardData.setSupportBgMsg(true);
        }
        // In keyboard mode the tip is not a start card.
        if(SpeechRecognizerHolder.getInstance().isInKeyboardMode()){
            cardData.setStartCardFlag(false);
        }else{
            cardData.setStartCardFlag(true);
        }
        addCardView(cardData);
    }

    /**
     * 识别失败提示
     */
    public void showRecognizeErrorTips() {
        // Same flow as the ASR timeout tip, with no recommendations and always a start card.
        if (FloatStateHolder.getInstance().getCommandStatus() == 2) {
            EventDispatcher.getInstance().notifyAgent(4);
        }
        String recognizeTips = getResources().getString(R.string.recognize_error);
        AnswerCardData cardData = new AnswerCardData(recognizeTips);
        cardData.setMustShow(false);
        cardData.setFavorFlag(false);
        cardData.setErrorType(AnswerCardData.ERROR_TYPE_ASR_TIMEOUT);
        if (FloatViewManager.getInstance().canShowBgMsg(7, null)) {
            cardData.setSupportBgMsg(true);
        }
        cardData.setRecommendList(null);
        cardData.setStartCardFlag(true);
        addCardView(cardData);
    }

    public void showNluTimeoutTips(){
        // In car-life or drive mode a forced-local notice is also spoken before the card is added.
        if (FloatStateHolder.getInstance().getCommandStatus() == 2) {
            EventDispatcher.getInstance().notifyAgent(4);
        }

        String tipText = getResources().getString(R.string.nlu_timeout_tips);
        if(DisplayManager.getInstance().isCarLifeMode() || ExecutorStatus.isDriveModeEnabled()){
            requestNlg(getString(R.string.notify_net_or_nlu_error),true,true);
        }
        AnswerCardData cardData = new AnswerCardData(tipText);
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.network_setting));
        cardData.setRecommendList(list);
        cardData.setMustShow(false);
        cardData.setFavorFlag(false);
        cardData.setErrorType(AnswerCardData.ERROR_TYPE_NLU_TIMEOUT);
        if (FloatViewManager.getInstance().canShowBgMsg(7, null)) {
            cardData.setSupportBgMsg(true);
        }
        addCardView(cardData);
    }

    /**
     * 非网络问题的错误提示
     */
    public void showNotNetworkProblemTips() {
        // Same flow as the recognize error tip, typed as a network error.
        if (FloatStateHolder.getInstance().getCommandStatus() == 2) {
            EventDispatcher.getInstance().notifyAgent(4);
        }
        String tipText = getResources().getString(R.string.not_network_problem_tips);
        AnswerCardData cardData = new AnswerCardData(tipText);
        cardData.setMustShow(false);
        cardData.setFavorFlag(false);
        cardData.setErrorType(AnswerCardData.ERROR_TYPE_NO_NETWORK);
        if (FloatViewManager.getInstance().canShowBgMsg(7, null)) {
            cardData.setSupportBgMsg(true);
        }
        cardData.setRecommendList(null);
        cardData.setStartCardFlag(true);
        addCardView(cardData);
        LogUtils2.i(mTag, "showNotNetworkProblemTips: " + tipText);
    }

    public void updateForegroundActivity(int retryCount) {
        // retryCount repeats the lookup while the top activity has not changed yet. Example: a
        // retry count of 2 with the same top gives up to two more worker lookups; a change stops
        // at once.
        TaskExecutor.getInstance().postNormal(() -> doUpdateForegroundActivity(retryCount));
    }

    private void doUpdateForegroundActivity(int retryCount) {
        // A null top activity ends the lookup with no retry and no update.
        ComponentName component = ActivityUtil.getTopActivity(getApplicationContext());
        if (component != null) {
            mCurrentPkgName = component.getPackageName();
            EventDispatcher.getInstance().updateCurrentApp(mCurrentPkgName, component);
            EventDispatcher.getInstance().updateCurrentPhoneApp(component.getPackageName(), component);
            if (!component.equals(mCurrentComponent)) {
                mCurrentComponent = component;
                String className = component.getClassName();
                mCurrentViewId = ActivityUtil.getActivityType(className, mCurrentPkgName);
                if ("com.vivo.settings.secret.PasswordActivityUD".equals(className)) {
                    EventDispatcher.getInstance().notifyAgent(10);
                }
            } else {
                // Each retry is queued again on the worker, so the lookups are spaced by the queue
                // rather than by a fixed delay.
                if (retryCount > 0) {
                    updateForegroundActivity(retryCount - 1);
                }
            }
            LogUtils2.i(mTag, "updateForegroundActivity : "
                    + mCurrentPkgName + " ; comp : " + component);
        }
    }

    public void showOfflineUnsupported() {
        LogUtils2.d(mTag, "showOfflineUnsupported");
        // During command status 2 the agent is notified first, then the offline ASR reason is
        // reported.
        if (FloatStateHolder.getInstance().getCommandStatus() == 2) {
            EventDispatcher.getInstance().notifyAgent(4);
        }

        Map<String, String> map = new HashMap<>();
        map.put("reason", "offline asr");
        DataReportUtil.getInstance().report("005|003|01|032", map);
        // In car-life or drive mode a notice is spoken, the agent is notified again and the min
        // float disappears after one second.
        if(DisplayManager.getInstance().isCarLifeMode() || ExecutorStatus.isDriveModeEnabled()){
            requestNlg(getString(R.string.notify_net_or_nlu_error),true,true);
            EventDispatcher.getInstance().notifyAgent(4);

            MinFloatDisappearEngine.getInstance().disappear(1000,true);
        }

        // In full-screen an offline tip card is added. Otherwise the min float is set to disappear
        // after six seconds, even if a one-second disappear was set above.
        if(FullScreenStateHolder.getInstance().isFullScreen()){
            AnswerCardData cardData = new AnswerCardData(
                    AgentApplication.getContext().getString(R.string.asr_offline_unsupported_tip));
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.network_setting));
            cardData.setRecommendList(list);
            cardData.setMustShow(false);
            cardData.setFavorFlag(false);
            cardData.setErrorType(AnswerCardData.ERROR_TYPE_NO_NETWORK);
            cardData.setStartCardFlag(true);
            addCardView(cardData);
        }else {
            MinFloatDisappearEngine.getInstance().disappear(6000,true);
        }
    }

    public void updateOnlineData() {
        // The online data refresh runs on the normal worker.
        TaskExecutor.getInstance().postNormal(AgentService::doUpdateOnlineData);
    }

    private static void doUpdateOnlineData(){
        UpdateDataEngine.getInstance().updateOnlineData();
        AmServiceManager.getInstance().refresh(AgentApplication.getContext());
        // The vocabulary is refreshed only while the voice manager is not ready.
        if (!SmartVoiceManager.getInstance().isReady()) {
            SmartVoiceManager.getInstance().updateVocabulary(47);
        }
        IconApi.syncPersonalCommands();
    }

    @Override
    public boolean isVoiceActive() {
        // Returns whether the display is landscape. Example: real metrics of 2400x1080 give true,
        // and 1080x2400 gives false.
        boolean pacelandState = false;
        // From Android Q onward the real display size is compared; earlier versions read the
        // configuration orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            }
            mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
            if (null != mDisplayMetrics) {
                LogUtils2.d(mTag, "androidQ isLandscape(): " +
                        (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels));
                pacelandState = mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels;
            } else {
                LogUtils2.d(mTag, "androidQ isLandscape(): " + false);
                pacelandState = false;
            }
        } else {
            LogUtils2.d(mTag, "isLandscape(): " + (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE));
            pacelandState = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
        return pacelandState;
    }


    @Override
    public void setMuted(boolean muted) {
        // Clearing also happens on any onJoviStatusChanged(0).
        mPrepareRecognizeFlag = muted;
    }

    @Override
    public boolean isMuted() {
        return mPrepareRecognizeFlag;
    }

    @Override
    public boolean isWaiting() {
        // Reports the proximity state, true only after the sensor last read 0.0.
        return mProximityNear;
    }

    @Override
    public void setStatus(int status) {
        onJoviStatusChanged(status);
    }

    @Override
    public boolean isConnected() {
        // The inverse of mOfflineFlag, so a failed network check that reset the flag reports
        // connected.
        return !mOfflineFlag;
    }

    /**
     * Implemented by components added with addForegroundListener. It is called on the activity
     * observer's thread for every resume.
     */
    public interface AgentServiceListener {
        void onForegroundActivityChanged(ComponentName activity);
    }

    public void resetActivityObserver() {
        // The message re-registers the activity observer on a worker thread.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ACTIVITY_RESET);
        }
    }

    public void setCurrentComponent(ComponentName component) {
        mCurrentComponent = component;
    }

    public boolean isOffline() {
        return mOfflineFlag;
    }

    /**
     * Only checkNetwork, onServiceStatusChange, onNetworkError and onDestroy change the flag.
     */
    private void setOfflineFlag(boolean offlineFlag) {
        mOfflineFlag = offlineFlag;
    }

    private class ProximitySensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Proximity sensors report distance in the first value.
            float value = event.values[0];
            LogUtils2.d(mTag, "the proximity is " + value);
            // Only an exact 0.0 counts as near; any other value, however small, counts as far.
            if (value == 0.0F) {
                mProximityNear = true;
            } else {
                mProximityNear = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }


    /**
     * 检测网络是否可用，并同步离线状态
     */
    private void checkNetwork() {
        // Any check still pending is disposed, so a burst of broadcasts ends with only the last
        // result applied.
        if (null != mNetworkDisposable && !mNetworkDisposable.isDisposed()) {
            mNetworkDisposable.dispose();
        }
        // The network type is read on the calling thread; the validation probe runs on the normal
        // scheduler.
        final int netType = NetworkUtils.getNetworkType();
        mNetworkDisposable =
                Observable.fromCallable(() -> {
                    boolean isValidateNetWork;
                    // Type 0 always counts as invalid. Types other than 1 and 2 count as valid
                    // without probing. Only types 1 and 2 ask NetworkUtils whether the network is
                    // validated.
                    if (netType == 0) {
                        isValidateNetWork = false;
                    } else if (netType != 1 && netType != 2) {
                        isValidateNetWork = true;
                    } else {
                        isValidateNetWork = NetworkUtils.isNetworkValidated();
                    }
                    // The speech manager is told when the network is valid, and also for type 1
                    // when it is invalid. Other invalid types are left to onNetworkChanged.
                    if (isValidateNetWork || netType == 1) {
                        SpeechManager.getInstance().setNetworkEnabled(isValidateNetWork);
                    }
                    LogUtils2.d(mTag, "net connect onCapabilitiesChanged " +
                            netType + " is valid " + isValidateNetWork);
                    return isValidateNetWork;
                })
                        .delay(200L, TimeUnit.MILLISECONDS)
                        .subscribeOn(SchedulerProvider.getNormalScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isValidateNetWork -> {
                            // A worker update runs only when the online state flips. Example:
                            // offline true and a valid result posts onNetworkChanged and then sets
                            // offline false; online and a valid result only sets the flag again.
                            if (mOfflineFlag == isValidateNetWork) {
                                TaskExecutor.getInstance().postNormal(
                                        () ->
                                                onNetworkChanged(netType, isValidateNetWork));
                            }
                            setOfflineFlag(!isValidateNetWork);
                        }, this::onNetworkError);
    }

    private void onNetworkChanged(int netType, Boolean isValidateNetWork) {
        // Runs on a worker thread, only when the online state has flipped.
        LogUtils2.i(mTag, "CONNECTIVITY_ACTION : " + netType);

        boolean userPrivacyFlag = AppSettings.getInstance().isPrivacyAgreed();
        // An invalid network switches speech networking off for every type.
        if (!isValidateNetWork) {
            SpeechManager.getInstance().setNetworkEnabled(false);
        }
        // While this app is on top, the network is available and privacy is agreed, personal
        // commands sync ten seconds later.
        if (getPackageName().equals(mCurrentPkgName)
                && NetworkUtils.isNetworkAvailable(getApplicationContext()) && userPrivacyFlag) {
            TaskExecutor.getInstance().postNormalDelayed(AgentService::syncPersonalCommands, 10000L, TimeUnit.MILLISECONDS);
        }
        // A valid type 2 network with privacy refreshes the TTS file data without forcing it.
        if (isValidateNetWork && 2 == netType && userPrivacyFlag) {
            UpdateDataEngine.getInstance().updateOnlineData(false, UpdateTimeJsonBean.KEY_TTS_FILE,
                    false);
        }
    }
    /**
     * 更新个性化数据
     */
    private static void syncPersonalCommands(){
        IconApi.syncPersonalCommands();
    }

    private void onNetworkError(Throwable error) throws Exception {
        LogUtils2.d(mTag, "error is ", error);
        // A failed check is logged and the service is counted as online.
        setOfflineFlag(false);
    }

    //请求nlu参数中有些旧有参数不适用，需要清除
    private void clearHybridSlots() {
        // These five keys are removed before each start built by doStartRecognize.
        removeNluRequestSlot("hybrid_sole");
        removeNluRequestSlot("query_source");
        removeNluRequestSlot("hybrid_sid");
        removeNluRequestSlot("use_hybrid");
        removeNluRequestSlot("user_id");
    }

    public String getAppId() {
        // Returns "" instead of null when there is no app session.
        if (mNluRequestSlots != null && !TextUtils.isEmpty(mNluRequestSlots.get("app_id"))) {
            return mNluRequestSlots.get("app_id");
        }
        return "";
    }

    private void updateAccountInfo(Context context) {
        // The refresh runs only for a logged-in account, and at most hourly: with the last fetch
        // at T, a check at T + 3,600,001 ms with network sends the request.
        if (AccountUtils.isLoggedIn(context)) {
            long currentTime = System.currentTimeMillis();
            long lastUpdateTime = AccountPrefs.getLastGetAccountTime();
            BaseLogUtils.d("AccountUtils", "currentTime = " + currentTime + " , lastUpdateTime = " + lastUpdateTime);
            // 距上次更新超过一小时且网络可用时重新拉取账号信息
            if (currentTime - lastUpdateTime > 3600000L
                    && NetworkUtils.isNetworkAvailable(BaseApplication.Companion.getAppContext())) {
                // The time is saved only on success, so a failed fetch is retried at the next
                // check.
                IconApi.getAccountInfo(new DataManager.LoadCallback() {
                            @Override
                            public <T> void onDataLoaded(T data) {
                                AccountBean accountBean = (AccountBean) data;
                                // The captured check time is stored, not the time the answer
                                // arrived.
                                AccountPrefs.setLastGetAccountTime(currentTime);
                                // A missing birthday leaves the stored value unchanged.
                                if (accountBean.getBirthday() != null) {
                                    AgentPreferences.putDefaultValue("account_birthday_data",
                                            (Object) accountBean.getBirthday());
                                }
                            }

                            @Override
                            public void onDataLoadFail() {
                            }
                        });
            }
        }
    }

    /**
     * 识别到文字时关闭vivolive动画
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventText textResult) {
        if (!TextUtils.isEmpty(textResult.getText())) {
            FloatWindowManager.getInstance().stopLiveAnimation();
        }
    }

    /**
     * True from initAsync until onDestroy; the voice service reports it through isRunning.
     */
    private volatile boolean mServiceRunning = false;
    /** The parameters of the last recognition request; the voice engines read the slots here. */
    private volatile RecognizeParam mRecognizeParam;
    /** Texts the engines recorded in this service, each once. */
    private final List<String> mRecordedTexts = new CopyOnWriteArrayList<>();

    /** Sends the engines' text queries to NLU. */
    private NluClient mNluClient;

    /**
     * The service the voice engines run their text queries through (SmartVoiceManager.getService):
     * a query goes to NLU, with or without the current slots.
     */
    private final SmartVoiceManager.VoiceService mVoiceService = new SmartVoiceManager.VoiceService() {
        @Override
        public boolean isRunning() {
            return mServiceRunning;
        }

        @Override
        public RecognizeParam getRecognizeParam() {
            // Built lazily from the current slots only until a request supplies one.
            // onEvent(RecognizeRequestEvent) then replaces it with each request that carries
            // parameters.
            if (mRecognizeParam == null) {
                mRecognizeParam = new RecognizeParamBuilder().addSlots(getCurrentNluSlots()).build();
            }
            return mRecognizeParam;
        }

        // A spoken query is understood by the speech server, whose NLU packet answers it.
        @Override
        public void requestNlu(String query) {
            // NluClient parses only when takeSpeechNlu returns false. The plain variant passes no
            // slots.
            if (!SmartVoiceManager.getInstance().takeSpeechNlu()) {
                mNluClient.parse(query, null);
            }
        }

        @Override
        public void requestNluWithSlot(String query) {
            if (!SmartVoiceManager.getInstance().takeSpeechNlu()) {
                // Sends the last request's slots, or slots built now if no request has set them
                // yet.
                mNluClient.parse(query, getRecognizeParam().getSlot());
            }
        }

        @Override
        public boolean isSmartDictationMode() {
            return SmartVoiceManager.getInstance().isDictationMode();
        }

        @Override
        public boolean handlePendingQuery(String query) {
            // While the dispatcher asks the user, the answer goes to it: a confirm text runs the
            // pending action.
            if (EventDispatcher.getInstance().isAsk()) {
                // The query goes to the dispatcher as a command and is reported handled, so the
                // engine does not process it further.
                EventDispatcher.getInstance().sendCommand(query);
                return true;
            }
            return false;
        }

        @Override
        public boolean handleLocalQuery(String query) {
            return false;
        }

        @Override
        public boolean contains(String text) {
            // The copy-on-write list lets the engines read it from any thread without locking. add
            // ignores null.
            return mRecordedTexts.contains(text);
        }

        @Override
        public void add(String text) {
            if (text != null) {
                mRecordedTexts.add(text);
            }
        }
    };

    /**
     * The speech service reports each recognition to the voice session's callback, and its data
     * reports to the session's report callback.
     */
    private static void setRecognizeCallback() {
        SmartVoiceService.SpeechBinder speech = getSpeechBinder();
        // A missing speech service skips the wiring. onEvent calls this again before each non-text
        // request.
        try {
            if (speech != null) {
                speech.setRecognizeCallback(SmartVoiceManager.getInstance().getRecognizeCallback());
                speech.setReportListener(SmartVoiceManager.getInstance().getReportCallback());
            }
        } catch (RemoteException e) {
            LogUtils2.w("AgentService", "recognize callback", e);
        }
    }

    /**
     * Once the session's engine and callback are set, the speech service initialises (or reports
     * that it already has) to that callback.
     */
    private static void initSpeech() {
        SmartVoiceService.SpeechBinder speech = getSpeechBinder();
        try {
            if (speech != null) {
                // Network init is allowed when the instruction dialog update returns true or the
                // privacy dialog was shown. The hotword flag follows the update alone.
                boolean hotword = AppSettings.getInstance().updateInstructionDialog();
                speech.setNetworkAndInit(hotword || AppSettings.getInstance().isPrivacyDialogShown(),
                        hotword, false, null);
            }
        } catch (RemoteException e) {
            LogUtils2.w("AgentService", "speech init", e);
        }
    }

    private static SmartVoiceService.SpeechBinder getSpeechBinder() {
        // onBind(null) on the running instance returns its in-process binder, cast to the binder
        // type. This is null while the speech service does not exist.
        SmartVoiceService speechService = SmartVoiceService.getInstance();
        if (speechService == null) {
            return null;
        }
        return (SmartVoiceService.SpeechBinder) speechService.onBind(null);
    }

    /**
     * Recognition requests (from SmartVoiceManager.dispatch and EventDispatcher's text commands)
     * reach the speech service here: a voice start starts recognizing with the request's slots
     * and sender, a cancel cancels with its reason, any other action or a stop request stops. A
     * text query is recorded with its parameters.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(RecognizeRequestEvent event) {
        // Any request carrying parameters replaces mRecognizeParam before the type is checked,
        // text requests included.
        if (event.getParam() != null) {
            mRecognizeParam = event.getParam();
        }
        if (event.getType() == RecognizeRequestEvent.TYPE_TEXT) {
            LogUtils2.d(mTag, "text request " + event);
            // A typed or sent query is the final text of a text session; an empty one is ignored.
            // One sent for the mini window (its min float flag set, e.g. another app's command)
            // must show, so its ask card opens the window.
            String query = event.getCommand() == null ? "" : event.getCommand().trim();
            // The text engine is selected even when the query is empty; only the payload is
            // skipped.
            VoiceEngine engine = SmartVoiceManager.getInstance().useEngine(RecognizeRequestEvent.TYPE_TEXT);
            if (!query.isEmpty() && engine != null) {
                engine.onTextPayload(new CustomTextPayload(query, true,
                        FloatWindowManager.getInstance().isMinFloatFlag(), false), true, true);
            }
            return;
        }
        // Non-text requests without a speech service are logged and dropped, not queued.
        SmartVoiceService.SpeechBinder speech = getSpeechBinder();
        if (speech == null) {
            LogUtils2.w(mTag, "speech service not running, drop " + event);
            return;
        }
        // Callbacks are set again before every request, so a speech service created later still
        // reports to the session.
        setRecognizeCallback();
        try {
            // For a start, each slot is copied into the Bundle as a string and the sender type is
            // added. Duplex adds record type 3.
            if (event.getAction() == RecognizeRequestEvent.ACTION_START) {
                Bundle params = new Bundle();
                RecognizeParam param = event.getParam();
                if (param != null) {
                    if (param.getSlot() != null) {
                        for (Map.Entry<String, String> slot : param.getSlot().entrySet()) {
                            params.putString(slot.getKey(), slot.getValue());
                        }
                    }
                    params.putInt("key_sender_type", param.getSenderType());
                }
                // Duplex listening records through the duplex recorder.
                if (SpeechManager.getInstance().isDuplexEnabled()) {
                    params.putInt("key_ext_record_type", 3);
                }
                speech.startRecognize(params);
            } else if (event.getAction() == RecognizeRequestEvent.ACTION_CANCEL) {
                speech.cancelRecognize(event.getCancelReason());
            } else {
                // Every action other than start and cancel stops recognition.
                speech.stopRecognize();
            }
        } catch (RemoteException e) {
            LogUtils2.w(mTag, "recognize request", e);
        }
    }

    /**
     * TTS requests reach the speech service here: a text is spoken with its own speaker or the chosen one, an
     * audio file is played, a stop request stops speaking.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(TtsRequestEvent event) {
        SmartVoiceService.SpeechBinder speech = getSpeechBinder();
        if (speech == null) {
            LogUtils2.w(mTag, "speech service not running, drop " + event);
            return;
        }
        try {
            // The speech service reports what it speaks to the session's TTS callback.
            if (event.getType() == TtsRequestEvent.TYPE_STOP) {
                // A stop is checked first, then an audio URI, then text. An event with none of
                // these does nothing.
                speech.stopTtsAndAbandonFocus(true);
            } else if (event.getAudioUri() != null) {
                // The audio URI is passed as a string, with the session's TTS callback.
                speech.playTtsText(event.getAudioUri().toString(), SmartVoiceManager.getInstance().getTtsCallback());
            } else if (!TextUtils.isEmpty(event.getText())) {
                // The binder hands these on to TtsPlayer.speak by position: the fourth is its
                // isLocalTts, the sixth isScreenRead, the eighth the emotion.
                speech.playTts(0, event.getText(), event.getSpeaker() != null ? event.getSpeaker()
                        : SmartVoiceManager.getInstance().getCurrentSpeaker(), event.isForceLocal(), null,
                        false, false, event.getEmotion(), SmartVoiceManager.getInstance().getTtsCallback(), null);
            }
        } catch (RemoteException e) {
            LogUtils2.w(mTag, "tts request", e);
        }
    }

    /**
     * A card's client payload (a list choice, a confirm) is the next turn of the session: the
     * words it stands for (asr_text, else the chosen content) go to NLU with the card's slots, the
     * action, the content and the session id, and the answer runs in the text engine.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(PayloadCreateEvent event) {
        // Slot values are turned into text with String.valueOf, so a null value becomes the string
        // null.
        Map<String, String> slot = new HashMap<>();
        if (event.getSlot() != null) {
            for (Map.Entry<String, ?> entry : event.getSlot().entrySet()) {
                slot.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // action and content are always put last, so they replace any slot keys of the same name.
        slot.put("action", event.getAction());
        slot.put("content", event.getContent());
        String sessionId = EventDispatcher.getInstance().getCurrentSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            slot.put("session_id", sessionId);
        }
        // asr_text is preferred over the content when present. Example: content 2 with asr_text
        // "the second one" sends "the second one" to NLU.
        Object asrText = event.getAsrText() == null ? null : event.getAsrText().get("asr_text");
        SmartVoiceManager.getInstance().useEngine(RecognizeRequestEvent.TYPE_TEXT);
        // The text engine is selected before parsing, so the NLU answer runs in it.
        mNluClient.parse(asrText == null ? event.getContent() : String.valueOf(asrText), slot);
    }

    /** True between the alarm's begin and end broadcasts. */
    private volatile boolean mAlarmRinging;

    /**
     * Reads the alarm flag set between the begin and end broadcasts.
     */
    public boolean isAlarmSender() {
        return mAlarmRinging;
    }

    /** Sends the current flip state to the agent, as a flip state change does. */
    public void sendFlipMessage() {
        // -1 stands in for the last display id, which onFlipStateChanged only logs.
        onFlipStateChanged(-1, DeviceUtils.getFlipState());
    }

    @Override
    public void onFlipStateChanged(int lastOnDisplayID, int state) {
        LogUtils2.d(mTag, "onStateChange:  lastOnDisplayID " + lastOnDisplayID + ",state " + state);
        // The flip state is passed to notifyAgent unchanged.
        EventDispatcher.getInstance().notifyAgent(state);
    }

}
