/*
 * Sets up each app process according to its process name. Until a settings flag is checked, the
 * main process only registers an unlock receiver and every other process exits. After that gate,
 * shared setup runs and then splits into a main-process path (foreground startup work, float
 * window tasks, activity lifecycle tracking) or an amservice path (push service, data bus,
 * Bluetooth receiver components). Startup work is submitted to EventSender as tasks keyed by short
 * event values, and event 0 is sent once at the end of onCreate. Static fields keep the
 * application, context, pid, current activity and a started-activity count in step with the
 * lifecycle callbacks, and static getters share them with the rest of the program.
 */
package com.vivo.agent.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.StartupLog;
import com.vivo.agent.asr.audio.impl.recorder.TransferAudioDataServiceManager;
import com.vivo.agent.autotest.SystemProperties2;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.HeavyworkHandler;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.base.web.config.WebEventConfig;
import com.vivo.agent.business.versionmanager.VersionManager;
import com.vivo.agent.common.animation2.UsageReporter;
import com.vivo.agent.event.EventSender;
import com.vivo.agent.event.ProcessMapper;
import com.vivo.agent.event.action.RunnableAction;
import com.vivo.agent.event.task.EventTask;
import com.vivo.agent.event.task.LaunchTask;
import com.vivo.agent.shortvalue.ShortValue;
import com.vivo.agent.executor.actor.ActorPluginManager;
import com.vivo.agent.floatwindow.egg.JoviEggShowTask;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.audio.AudioSettingsManager;
import com.vivo.agent.msgreply.MsgReplyManager;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.offline.OfflineConfig;
import com.vivo.agent.offline.OfflineStatusListener;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.pushview.presenter.TaskPresenter;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.push.PushUtils;
import com.vivo.agent.receiver.BTTimeSceneMissionReceiver;
import com.vivo.agent.receiver.SmartLockBluetoothReceiver;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.speech.SmartVoiceService;
import com.vivo.agent.trustagent.SmartLockTrustAgent;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AsrTestUtils;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.BackgroundUtils;
import com.vivo.agent.util.BoostFrameworkUtil;
import com.vivo.agent.util.ChromeLeakChecker;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.FbeAdaptManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EmptyActivity;
import com.vivo.agent.view.activities.EmptyLockActivity;
import com.vivo.carlink.kit.impl.deeplink.CarDeeplinkChecker;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.startup.AppStartup;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.vipc.databus.BusConfig;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brivirel.card.sdk.utils.CardUtils;

public class AgentApplication extends BaseApplication {
    /**
     * Public and mutable; getChannel returns whatever value is stored here at the time of the
     * call.
     */
    public static String channel = "vivoagent.general";
    private static String processName2;
    /**
     * Set as the first step of onCreate, so getContext and getAppContext return null before that.
     */
    private static Context appContext2;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped; those callbacks are registered
     * only in the main process, so in other processes it stays 0.
     */
    private static int startedActivityCount;
    /**
     * Strong reference, cleared when the started count falls back to 0.
     */
    private static Activity currentActivity;
    public static boolean resumed = true;
    /**
     * Assigned only after the flag gate in onCreate, so it stays null in a process that returned
     * at the gate.
     */
    private static Application application2;
    /**
     * Stays -1 until onCreate runs, and publishPid writes whatever value is here.
     */
    private static int pid = -1;
    public static long startTime;
    /**
     * Held until finishPendingActivity finishes it and clears the field.
     */
    private static Activity pendingFinishActivity;

    /**
     * Set to true on a pool thread inside asyncHandleUiEvent; volatile so the write is visible to
     * other threads.
     */
    private volatile boolean appReady = false;
    /**
     * -1 until the main process records the real value, so in any other process the first
     * configuration change always counts as a density change.
     */
    private int densityDpi = -1;

    /**
     * True only if initJovi found the thread priority at 0 with super power save off.
     */
    private static boolean joviReady;

    private static boolean hybridEnabled;

    /**
     * Weak reference, so the activity it points at can still be collected; returned by both
     * getCurrentActivityRef and getFullActivityReference.
     */
    private static WeakReference<Activity> currentActivityRef;

    /**
     * A copy of the component of the activity that was current before the latest start; cleared
     * once no activity is started.
     */
    private static ComponentName lastComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done before anything else so that getContext works for the rest of startup.
        appContext2 = getApplicationContext();
        pid = Process.myPid();
        processName2 = DeviceInfo.getProcessName();
        StartupLog.log("onCreate Process start : pid=" + pid + ", pname=" + processName2);

        LogUtils2.info("AgentApplication", "onCreate processName : " + processName2 + ","
                +"version code:148711");

        // Gate: with the flag unchecked, the main package process registers the unlock receiver
        // and returns, and any other process calls System.exit(0). Example: with
        // AgentFlags.enabled true the name to match is com.vivo.base.agent, so a process named
        // com.vivo.base.agent:amservice exits.
        if (!AppSettings.getInstance().isFlagChecked()) {
            String pkgName = AgentFlags.enabled ? "com.vivo.base.agent" : "com.vivo.agent";
            if (TextUtils.equals(pkgName, processName2)) {
                FbeAdaptManager.getInstance().registerUnlockReceiver(this);
            } else {
                System.exit(0);
            }
            return;
        }
        configureRxPurgePeriod();
        CrashHandler.getInstance();

        AppStartup.init(this);
        application2 = this;

        // Installs the process mapper before any task is built or sent below.
        initProcessMapping(processName2);

        PrivacyManager.registerPrivacyReceiver(appContext2, processName2);
        // The usage tracker is set up in the main process only.
        com.vivo.agent.base.util.DataReportUtil.Companion.getInstance().init(BaseApplication.Companion.isMainProcess(), appContext2);

        String pkgName = AgentFlags.enabled ? "com.vivo.base.agent" : "com.vivo.agent";
        // Only the process named exactly like the package runs this branch; the same name rule is
        // used by the gate above.
        if (pkgName.equals(processName2)) {
            LogUtils2.info("AgentApplication", "onCreate: ************************************");
            StartupLog.log("Process start : pid=" + pid + ", pname=" + processName2);
            startTime = System.currentTimeMillis();
            // Baseline for onConfigurationChanged.
            densityDpi = getResources().getConfiguration().densityDpi;
            AgentSessionInfo.setWakeTime(System.currentTimeMillis());

            // Reads the thread priority before initJovi raises it, which is what decides
            // joviReady.
            initJovi(pid);

            // FloatWindowManager is initialised before the tasks for events 2 and 3 are submitted.
            FloatWindowManager.getInstance().init();
            initFloatWindow();

            ActivityLauncher.startServiceSafely(this, new Intent(this, SmartVoiceService.class));
            // Goes through the override below, so these callbacks are also registered with
            // ChromeLeakChecker.
            registerActivityLifecycleCallbacks(activityCallbacks);

            // Event 0 task at priority 2 on the normal pool; asyncHandleUiEvent runs inside it, so
            // it runs off the main thread.
            EventSender.getInstance().builder()
                    .event(new ShortValue((short) 0))
                    .scheduler(SchedulerProvider.getNormalPool())
                    .priority(2)
                    .task(new EventTask(
                            (short) 0,
                                    new RunnableAction(
                                            false,
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty default means the property is unset and
                                                    // RECOMMEND_BASE_URL keeps its value.
                                                    String baseUrl = SystemProperties2.getPropertyOrDefault("persist.vivo.agent.baseurl", "");
                                                    if (!TextUtils.isEmpty(baseUrl)) {
                                                        CommonParamsUtils.RECOMMEND_BASE_URL = baseUrl;
                                                    }
                                                    asyncHandleUiEvent();
                                                    BluetoothTwsManager.initHandler();
                                                    TransferAudioDataServiceManager.getInstance(getContext(), HeavyworkHandler.getHandler());
                                                    AudioFocusManager.getInstance(appContext2);
                                                }
                                            }))).submit();
            // Actor plugins start on the main thread 1000 ms after this call, not inline in
            // onCreate.
            scheduleActorInit();

            StartupLog.log("Process end : pid=" + pid + ", pname=" + processName2);
        } else if ("com.vivo.base.agent:amservice".equals(processName2)) {
            String baseUrl = SystemProperties2.getPropertyOrDefault("persist.vivo.agent.baseurl", "");
            if (!TextUtils.isEmpty(baseUrl)) {
                CommonParamsUtils.RECOMMEND_BASE_URL = baseUrl;
            }
            PushUtils.startPushService(appContext2);
            BusConfig.init(getApplicationContext());

            // Voice service is switched on only when push is on and AgentFlags is off.
            if (AppSettings.getInstance().isPushSwitchOn() && !AgentFlags.enabled) {
                AppSettings.getInstance().setVoiceServiceEnabled(true, null);
            }
            // Component toggling runs on the normal pool, off the startup path.
            TaskExecutor.getInstance().postNormal(()->{
                updateBluetoothReceivers();
            });
        }
        // Runs in every process that got past the gate, whichever branch it took above.
        initOffline();
        initLaunchTasks();

        // Sent after all event 0 tasks have been submitted, both from the main branch and from
        // initOffline and initLaunchTasks.
        EventSender.getInstance().send(new ShortValue((short) 0));
        LogUtils2.info("AgentApplication", "onCreate end");
    }

    /**
     * Uses application2, so it has to run after onCreate has assigned it.
     */
    private static void updateBluetoothReceivers() {
        int btTimeFlag = ActionFlags.getSettingsCondition("timescene_bluetooth");
        // Equal to timeSceneCount turns the time-scene receiver off; any other value turns it on.
        if(btTimeFlag == ActionFlags.timeSceneCount) {
            AppVersionUtils.disableComponent(application2, BTTimeSceneMissionReceiver.class.getName());
            LogUtils2.info("AgentApplication", "disable BTTimeSceneMissionReceive flag = "+ btTimeFlag);
        } else {
            AppVersionUtils.enableComponent(application2, BTTimeSceneMissionReceiver.class.getName());
            LogUtils2.info("AgentApplication", "enable BTTimeSceneMissionReceiver flag = "+ btTimeFlag);
        }

        // Only turns these two components off when the package is installed; nothing here turns
        // them back on when it is not.
        if (AppIconManager.getInstance().isPackageInstalled("com.vivo.smartunlock")) {
            AppVersionUtils.disableComponent(application2, SmartLockTrustAgent.class.getName());
            AppVersionUtils.disableComponent(application2, SmartLockBluetoothReceiver.class.getName());
        }
        MsgReplyManager.updateComponents(application2);
    }

    private void scheduleActorInit() {
        TaskExecutor.getInstance().scheduleOnMainDelayed(()->{
            initActorPlugins();
        }, 1000, TimeUnit.MILLISECONDS);
    }

    private static void initActorPlugins() {
        ActorPluginManager.init();
        VersionManager.Companion.recordAppOpen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (densityDpi != newConfig.densityDpi) {
            densityDpi = newConfig.densityDpi;
            DensityUtils.resetDensity();
            VigourThemeUtil.reset();
        }
    }

    private void initProcessMapping(String processName) {
        // Two-step map from name to id and from id to process type: com.vivo.agent and
        // com.vivo.base.agent give 2, com.vivo.agent.ui gives 1, com.vivo.agent:amservice gives 4,
        // and any other name, com.vivo.base.agent:amservice included, gives 7. A null name throws
        // NullPointerException from the string switch.
        EventSender.getInstance().setProcessMapper(new ProcessMapper() {
            @Override
            public int getProcessType(String p) {
                int id = -1;
                switch (p) {
                    case "com.vivo.agent":
                        id = 0;
                        break;
                    case "com.vivo.base.agent":
                        id = 1;
                        break;
                    case "com.vivo.agent.ui":
                        id = 2;
                        break;
                    case "com.vivo.agent:amservice":
                        id = 3;
                        break;
                }

                switch (id) {
                    case 0:
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 4;
                    default:
                        return 7;
                }
            }
        }, processName);
    }

    private void initFloatWindow() {
        // Tasks here are keyed to events 2 and 3; onCreate itself only sends event 0.
        EventSender.getInstance().builder()
                .event(new ShortValue((short) 2))
                .scheduler(SchedulerProvider.getNormalPool())
                .task(new EventTask(
                                (short) 2,
                                new RunnableAction(
                                        false,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils2.debug("AgentApplication", "float win created");
                                            }
                                        }))).submit();

        EventSender.getInstance().builder()
                .event(new ShortValue((short) 3))
                .scheduler(SchedulerProvider.getNormalPool())
                .task(new EventTask(
                                (short) 3,
                                new RunnableAction(
                                        false,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils2.debug("AgentApplication", "float win attached");
                                                // Only the event 3 task does real work: it
                                                // initialises the car deeplink checker.
                                                CarDeeplinkChecker.getInstance().init(getContext());
                                            }
                                        }))).submit();
    }

    private void initOffline() {
        // Each callback reads its value when it is called, so version and network state are
        // current, not fixed at startup.
        ModelManager.getInstance(appContext2).setConfig(new OfflineConfig() {
            @Override
            public String getPackageName() {
                return AgentApplication.this.getPackageName();
            }

            @Override
            public String getVersionName() {
                return AppVersionUtils.getVersionName(appContext2);
            }

            @Override
            public int getVersionCode() {
                return AppVersionUtils.getVersionCode(appContext2);
            }

            @Override
            public boolean isNetworkConnected() {
                return NetworkUtils.isNetworkConnected();
            }

            @Override
            public Application getApplication() {
                // Returns the static field, which is null if the flag gate returned before it was
                // set.
                return application2;
            }

            @Override
            public boolean isTablet() {
                return DeviceUtils.isTablet();
            }
        });

        // The listener and web setup run later, in an event 0 task on the normal pool.
        EventSender.getInstance().builder()
                .event(new ShortValue((short) 0))
                .scheduler(SchedulerProvider.getNormalPool())
                .task(new EventTask(
                        (short) 0,
                        new RunnableAction(
                                false,
                                () -> initOfflineAndWeb()
                        ))).submit();
    }

    private static void initOfflineAndWeb() {
        ModelManager manager = ModelManager.getInstance(appContext2);
        // The listener only logs each new offline status.
        manager.addStatusListener((OfflineStatusListener)AgentApplication::logOfflineState);

        WebEventConfig.init(getContext());

    }

    private static void logOfflineState(boolean newStatus) {
        LogUtils2.debug("AgentApplication", "offline " + newStatus);
    }

    private void initLaunchTasks() {
        // The action reports usage at most once a day, and only when updateInstructionDialog
        // returns true.
        LaunchTask task = new LaunchTask();
        task.addAction(new RunnableAction(
                new Runnable() {
                    @Override
                    public void run() {
                        LogUtils2.debug("AgentApplication", "Launch 5s");
                        if (AppSettings.getInstance().updateInstructionDialog()) {
                            UsageReporter.reportOncePerDay();
                        }
                    }
                }
        ));

        EventSender.getInstance().builder()
                .scheduler(SchedulerProvider.getNormalPool())
                .event(new ShortValue((short) 0))
                .priority(2)
                .task(task)
                .submit();
    }

    /**
     * Registered only in the main process, from onCreate. startedActivityCount counts
     * activities that are started but not yet stopped.
     */
    private ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils2.info("AgentApplication", "onActivityStarted start activity : " + activity.getComponentName().toString());
            if (currentActivity != null) {
                LogUtils2.info("AgentApplication", "onActivityStarted last activity : " + currentActivity.getComponentName().toString());
                ComponentName cn = currentActivity.getComponentName();
                // A fresh ComponentName is built from package and class, so the stored value does
                // not hold on to the activity.
                setLastComponent(new ComponentName(cn.getPackageName(), cn.getClassName()));
            }
            if (!SpecialStateBaseUtil.isMenuActivityInFoldableOpen(activity)) {
                setCurrentActivity(activity);
            }

            // Counted for every activity, empty ones included.
            startedActivityCount++;
            LogUtils2.error("AgentApplication", "onActivityStarted " + startedActivityCount + " activity : " + activity.getComponentName().toString());
            // Example: with all activities stopped the count is 0; the next start makes it 1 and
            // resets the session times and reports the foreground state, while a second start
            // (count 2) does not. EmptyActivity is left out of this.
            if (startedActivityCount == 1 && activity != null && activity.getClass() != EmptyActivity.class) {
                AgentSessionInfo.setWakeTime(-1);
                AgentSessionInfo.setEndTime(-1);
                AgentSessionInfo.setLastActionTime(System.currentTimeMillis());
                TaskExecutor.getInstance().postNormal(()->{
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("path", "02");
                    DataReportUtil.getInstance().scheduleReport("026|001|00|032", map);
                    BackgroundUtils.getInstance().onActivityForeground();
                });
            }
            if (activity instanceof FullScreenInteractionActivity) {
                notifyFullScreenShowing(true);
            }

            String activityClassName = activity.getClass().getName();
            // The agent service is started 1000 ms later for every activity except the two empty
            // ones.
            if ( activity.getClass() != EmptyActivity.class && activity.getClass() != EmptyLockActivity.class) {
                TaskExecutor.getInstance().postNormalDelayed(()->{
                    startServiceOnActivityStart();
                }, 1000, TimeUnit.MILLISECONDS);
            }
            TaskPresenter.INSTANCE.onSettingsActivityStart(activity.getClass().getSimpleName());
            LogUtils2.info("AgentApplication", "onActivityStarted end");
        }

        private void startServiceOnActivityStart() {
            AgentServiceManager.getInstance().startService(appContext2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils2.info("AgentApplication", "onActivityResumed activity : " + activity.getComponentName().toString());
            if (!SpecialStateBaseUtil.isMenuActivityInFoldableOpen(activity)) {
                setCurrentActivity(activity);
            }
            resumed = true;
            boolean isFoldable = DeviceUtils.isFoldInnerScreen();
            boolean isPad = DeviceUtils.isTablet();
            boolean videoFullScreen = SpecialStateBaseUtil.getHybridSupport();
            LogUtils2.info("AgentApplication", "onActivityResumed, isFoldable: " + isFoldable + " , videoFullScreen = " + videoFullScreen);
            if (!videoFullScreen) {
                Disposable showDisposable;
                if (isFoldable && !isPad) {
                    boolean isLandScreen = SpecialStateBaseUtil.isLandscape();
                    LogUtils2.info("AgentApplication", "onActivityResumed, current isLandscape:  " + isLandScreen);
                    if (isLandScreen) {
                        FloatWindowManager.getInstance().runShowTask(new JoviEggShowTask(activity));
                    } else {
                        showDisposable = TaskExecutor.getInstance().scheduleOnMainDelayed(new JoviEggShowTask(activity), 200, TimeUnit.MILLISECONDS);
                        FloatWindowManager.getInstance().setShowDisposable(showDisposable);
                    }
                } else {
                    showDisposable = TaskExecutor.getInstance().scheduleOnMainDelayed(new JoviEggShowTask(activity), 200, TimeUnit.MILLISECONDS);
                    FloatWindowManager.getInstance().setShowDisposable(showDisposable);
                }
            }
            // Example: PushViewActivity resumed with state 0 sets it to 1; the same activity with
            // state 1, or any other activity, sets it to -1.
            if (activity.getClass() == PushViewActivity.class && AppSettings.getInstance().getScreenState() == 0) {
                AppSettings.getInstance().setScreenState(1);
            } else {
                AppSettings.getInstance().setScreenState(-1);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            LogUtils2.info("AgentApplication", "onActivityStopped " + startedActivityCount + " activity : " + activity.getComponentName().toString());
            // Last started activity stopped: clears current and last, marks the background,
            // schedules egg removal in 200 ms and reports the session length.
            if (startedActivityCount == 0) {
                setLastComponent(null);
                setCurrentActivity(null);
                BackgroundUtils.getInstance().onActivityBackground();
                // Class.toString gives "class " plus the full name, which still works with the
                // contains check in removeJoviEgg.
                String className = activity.getClass().toString();
                Disposable disposable = TaskExecutor.getInstance().scheduleOnMainDelayed(()->{
                    removeJoviEgg(className);
                }, 200, TimeUnit.MILLISECONDS);
                FloatWindowManager.getInstance().setRemoveDisposable(disposable);
                if (AgentSessionInfo.getLastActionTime() > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    // Example: last action at 10000 ms and now 70000 ms gives duration "60000";
                    // resetting to -1 afterwards keeps the same session from being reported twice.
                    long duration = System.currentTimeMillis() - AgentSessionInfo.getLastActionTime();
                    map.put("duration", duration + "");
                    map.put("type", "full");
                    if (AppSettings.getInstance().updateInstructionDialog()) {
                        DataReportUtil.getInstance().scheduleReport("000|006|30|032", map);
                    }
                    AgentSessionInfo.setLastActionTime(-1);
                }
            } else if (activity.getClass() != VivoUpgradeActivityDialog.class
                    && !FloatWindowManager.getInstance().isJoviEggHidden()
                    && SpecialStateBaseUtil.isActivityNeedShowJoviFloat(getCurrentActivity())
                    && !FloatWindowManager.getInstance().isJoviEggBlocked()
                    && activity.getClass() != PushViewActivity.class) {
                // Other activities still started: the egg is shown again only on the inner fold
                // screen or outside break mode, and while settings are not inited, except while
                // JoviHomeNewActivity is on top outside multi-window.
                if ((DeviceUtils.isFoldInnerScreen()
                        || !ActivitySplitUtils.isBreakMode(activity)) && !AppSettings.getInstance().isInited()) {
                    Activity activityTop = getCurrentActivity();
                    if (activityTop != null
                            && activityTop.getComponentName().getClassName().contains("JoviHomeNewActivity")
                            && !SpecialStateBaseUtil.isMultiWindowFlag()) {
                        LogUtils2.info("AgentApplication", "JoviHomeNewActivity splashView in Showing don't show JoviEgg");
                    } else {
                        FloatWindowManager.getInstance().showJoviEgg(true);
                    }
                }
            }
            if (activity instanceof FullScreenInteractionActivity) {
                notifyFullScreenShowing(false);
            }
            String activityClassName = activity.getClass().getName();
            // Matches on the activity's full class name, so only classes under that package keep
            // the music service alive.
            if (activityClassName.contains("com.vivo.base.agent")) {
                MusicServiceManager.getInstance().keepAlive();
            }
            TaskPresenter.INSTANCE.onSettingsActivityExit(activity.getClass().getSimpleName());
        }

        private void removeJoviEgg(String className) {
            // Returns early for an empty name or PushViewActivity; otherwise removes the egg if it
            // is hidden or the top activity does not show Jovi, and again if the screen is locked,
            // so both checks may call removeJoviEgg.
            LogUtils2.error("AgentApplication", "onActivityStopped, remove JoviEgg-");
            if (TextUtils.isEmpty(className) || className.contains("PushViewActivity")) {
                return;
            }
            if (FloatWindowManager.getInstance().isJoviEggHidden() || !SpecialStateBaseUtil.isTopActivityShowJovi()) {
                FloatWindowManager.getInstance().removeJoviEgg();
            }
            if (SpecialStateBaseUtil.checkLockScreen(getContext())) {
                FloatWindowManager.getInstance().removeJoviEgg();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ChromeLeakChecker.getInstance().checkLeak2(activity);
            // Destroy handling for split activities runs only when canBeBreak returns false.
            if (!ActivitySplitUtils.canBeBreak(activity)) {
                ActivitySplitUtils.onBreakActivityDestroy(activity);
            }
        }
    };

    public static Application getApplication2() {
        return application2;
    }

    public static void publishPid() {
        LogUtils2.debug("AgentApplication", "com.vivo.agent.ui pid = " + pid);
        try {
            // Settings.System writes can throw, for example without write-settings permission; the
            // error is logged and ignored. Before onCreate the value written is -1.
            Settings.System.putInt(getContext().getContentResolver(), "com_vivo_agent_pid", pid);
        } catch (Exception e) {
            LogUtils2.debug("AgentApplication", e.getMessage());
        }
    }

    public void notifyFullScreenShowing(boolean isShowing) {
        LogUtils2.debug("AgentApplication", "notifyFullScreenIsShowing isShowing = " + isShowing);
        try {
            // Writes 1 while the full-screen activity is started and 0 when it stops.
            Settings.System.putInt(getContext().getContentResolver(), "com_vivo_agent_fullscreen_isshowing", isShowing? 1: 0);
        } catch (Exception e) {
            LogUtils2.debug("AgentApplication", e.getMessage());
        }
    }

    public static Context getContext() {
        return appContext2;
    }

    public static Context getAppContext() {
        return appContext2;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * Null when no activity is started in the main process, and always null in other processes.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static WeakReference<Activity> getCurrentActivityRef() {
        return currentActivityRef;
    }

    /**
     * Null clears the reference; any other activity replaces it.
     */
    public static void setCurrentActivityRef(Activity activity) {
        if (activity == null) {
            currentActivityRef = null;
            return;
        }
        currentActivityRef = new WeakReference(activity);
    }

    /**
     * Same value as getActivityCount.
     */
    public static int getStartedActivityCount() {
        return startedActivityCount;
    }

    /** The activity last started or resumed in this app. */
    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    public static int getActivityCount() {
        return startedActivityCount;
    }

    /** The full-screen interaction activity, which sets the reference while it is up. */
    public static WeakReference<Activity> getFullActivityReference() {
        return currentActivityRef;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public static boolean isJoviReady() {
        return joviReady;
    }

    private void initJovi(int pid) {
        // Reads the priority of the thread whose id equals pid, the process's main thread.
        // Example: 0 sets joviReady and boosts the first launch; any other value leaves joviReady
        // false but the priority is still set to -10.
        int priority = Process.getThreadPriority(pid);
        LogUtils2.info("AgentApplication", "init jovi : " + priority);
        // With super power save on, nothing else here runs: no boost, no priority change, no
        // answer text update.
        if (SpecialStateBaseUtil.isSuperPowerSaveOn()) return;
        if (priority == 0) {
            joviReady = true;
        }

        if (isJoviReady()) {
            try {
                BoostFrameworkUtil.boostFirstLaunch();
            } catch (Exception e) {
                LogUtils2.error("AgentApplication", "", e);
            }
        }

        Process.setThreadPriority(pid, -10);

        AnswerTextUpdater.getInstance().update();
    }

    public static void setPendingFinishActivity(Activity activity) {
        pendingFinishActivity = activity;
    }

    public static void finishPendingActivity() {
        // Finishes the stored activity once and clears it, so a second call does nothing.
        if (pendingFinishActivity != null) {
            pendingFinishActivity.finish();
            pendingFinishActivity = null;
        }
    }

    public static boolean isHybridEnabled() {
        return hybridEnabled;
    }

    public static void setHybridEnabled(boolean enabled) {
        hybridEnabled = enabled;
    }

    /**
     * Runs on the normal pool inside the event 0 startup task.
     */
    private void asyncHandleUiEvent() {
        // Repeats the base URL override and the BluetoothTwsManager and AudioFocusManager calls
        // made by the caller, after first setting the light flag and appReady.
        StartupLog.log("wakeup asyncHandleUiEvent start");

        // 初始化 light 属性
        AppSettings.getInstance().setLight(AudioHelper.isJoviAvailable(application2));
        appReady = true;

        FloatWindowManager.getInstance().setMode(0);

        // Reporting follows the same updateInstructionDialog result that gates the usage reports
        // elsewhere in this class.
        DataReportUtil.getInstance().setReportEnabled(AppSettings.getInstance().updateInstructionDialog());

        String baseUrl = SystemProperties2.getPropertyOrDefault("persist.vivo.agent.baseurl", "");
        String asrTestUrl = SystemProperties2.getPropertyOrDefault("persist.vivo.agent.asrtest", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            CommonParamsUtils.RECOMMEND_BASE_URL = baseUrl;
        }

        if (!TextUtils.isEmpty(asrTestUrl)) {
            AsrTestUtils.asrSwitchState = asrTestUrl;
        }

        AudioSettingsManager.getInstance(appContext2).loadRecognizeSounds();

        AudioFocusManager.getInstance(appContext2);

        BluetoothTwsManager.initHandler();

        // The hybrid flag comes from the card engine check for "004" against this app's version
        // code.
        setHybridEnabled(CardUtils.isEngineAvailable("004", DeviceInfo.getAppVersionCode(getContext()), getContext()));

        AgentPreferences.putDefaultValue("hybrid_switch", (Object) "ON");

        PlaySDKConfig.getInstance().init(this);

        StartupLog.log("wakeup asyncHandleUiEvent end");
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
        ChromeLeakChecker.getInstance().registerCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        ChromeLeakChecker.getInstance().unregisterCallbacks(callback);
    }

    public static ComponentName getLastComponent() {
        return lastComponent;
    }

    public static void setLastComponent(ComponentName cn) {
        lastComponent = cn;
    }

}
