/*
 * Decides, through one shared instance, whether a voice scene may go on automatically, in a
 * stricter duplex form and a looser continuous form. initSceneListeners seeds the condition flags
 * from device state. The recording callback, the foreground listener and outside setters such as
 * onCallStateChanged and setNetworkEnabled then keep them current. isDuplexEnabled and
 * isContinuousDialogueEnabled combine the flags with the user preference and autoStartEnabled.
 * updateDuplexScene and updateContinuousScene compare a fresh check with the last stored one, and
 * they force-end the scene when it turns from allowed to disallowed. Ending a scene cancels
 * recognition, closes the float UI and clears autoStartEnabled until onStartByUser re-arms it.
 */
package com.vivo.agent.speech;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.agent.AgentService;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.AsyncHandler;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpeechManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SpeechManager sInstance;
    private final String tag = "DuplexSceneManager";
    private final String duplexSupportProp = "persist.vivo.jovi.support.duplex";
    /**
     * Foreground packages that make isForegroundAllowed return false, which in turn blocks only
     * the duplex scene.
     */
    private final String[] blockedMapApps = new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};//屏蔽部分场景的应用列表

    /**
     * Assigned only in initSceneListeners, so it stays null until continuous dialogue has been
     * enabled once.
     */
    private AudioManager audioManager;
    /**
     * Mirrors the stored preference. Together with duplexSupported it decides duplexSceneAvailable
     * through updateDuplexAvailable.
     */
    private boolean continuousDialogueEnabled = false;
    private boolean lastContinuousSceneState = false;//是否可执行连续交互的上一次状态
    private boolean duplexSceneAvailable = false;//是否可执行双工交互
    private boolean duplexSupported = false;//设备是否支持双工，由系统属性确定
    private boolean lastDuplexSceneState = false;//上次双工场景状态
    private boolean otherClientOnRecording = false;//其他应用client是否占用录音
    private boolean blackClientOnRecording = false;//黑名单客户端是否在录音

    //当前意图是否支持路况
    private boolean intentIsSupported = true;
    //是否允许自动启动连续交互
    private boolean autoStartEnabled = true;
    //是否不在通话中
    private boolean callStateIsSupported = true;
    //是否有网络
    private boolean networkEnabled = false;

    /**
     * Feature switch read by both scene checks. setSceneSwitchEnabled only stores it and does not
     * re-check the scenes.
     */
    private boolean sceneSwitchEnabled = true;

    /**
     * Chooses how endSceneForced closes the UI: true removes the float window on the main thread,
     * and false schedules the mini float to disappear. It is cleared after each teardown and by
     * onStartByUser.
     */
    private boolean fullScreenMode = false;

    /**
     * Set before registration in initSceneListeners, so setContinuousDialogue registers the
     * callbacks at most once. Nothing in this class resets it to false.
     */
    private boolean recordingCallbackRegistered = false;

    /**
     * Written by foregroundUpdater on the async handler thread and by the foreground listener
     * callback, and read by isForegroundAllowed. Volatile makes each write visible across those
     * threads.
     */
    private volatile String foregroundPackage;
    /**
     * Polls the top package once during setup. The foreground listener removes a pending run, so a
     * late poll cannot overwrite a newer value from the callback.
     */
    private Runnable foregroundUpdater = new Runnable() {
        @Override
        public void run() {
            foregroundPackage = AppStateUtils.getTopPackageName(context);
        }
    };

    /**
     * Registered with the async handler, so it runs on that thread each time the device's
     * recording configurations change.
     */
    private AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            List<String> openRecordingPackages =AudioConfigUtil.getOpenRecordingPackages(audioManager);
            otherClientOnRecording = isExternalClientActive(openRecordingPackages);
            // Open recordings are checked first. Active recordings are consulted only when no open
            // recording belongs to another client.
            if (!otherClientOnRecording){//尝试获Active的录音列表，做下补充
                List<String> activeRecordingPackages = AudioConfigUtil.getActiveRecordingPackages(audioManager);
                otherClientOnRecording = isExternalClientActive(activeRecordingPackages);
            }
            LogUtils2.debug(tag, "otherClientOnRecording " + otherClientOnRecording);
            // Only a newly detected external recorder triggers a re-check. updateDuplexScene(true)
            // ends the scene only if duplex was allowed at the last check and is not now.
            if (otherClientOnRecording) {
                updateDuplexScene(true);
            }
            blackClientOnRecording = AudioHelper.isRecordingBlocked(AgentApplication.getContext());
            // A blocked recorder re-checks the continuous scene. A forced end is passed only while
            // duplex is not enabled, and isDuplexEnabled also refreshes lastDuplexSceneState as a
            // side effect.
            if (blackClientOnRecording){
                updateContinuousScene(!isDuplexEnabled());
            }
        }
    };
    /**
     * Returns false for a null or empty list. A single-entry list counts as external unless that
     * entry is one of the two agent packages. Any list of two or more counts as external, so a
     * list of the agent plus one other app gives true even though the agent is in it.
     */
    private boolean isExternalClientActive(List<String> activeRecordingPackages) {
        if (activeRecordingPackages != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onActiveChanged#");
            for (String str : activeRecordingPackages) {
                stringBuilder.append(str);
                stringBuilder.append(";");
            }
            LogUtils2.debug(tag, stringBuilder.toString());
        }
        return !CollectionUtils.isEmpty(activeRecordingPackages)
                && (activeRecordingPackages.size() != 1 || !activeRecordingPackages.contains("com.vivo.agent") &&
                !activeRecordingPackages.contains("com.vivo.base.agent"));
    }

    /**
     * Each foreground change cancels the pending poll and records the new package, while a null
     * component keeps the old one. Scenes are re-checked only when the new app is blocked, so
     * leaving a blocked app restarts nothing.
     */
    private AgentService.AgentServiceListener foregroundListener = new AgentService.AgentServiceListener() {
        @Override
        public void onForegroundActivityChanged(ComponentName componentName) {
            AsyncHandler.getHandler().removeCallbacks(foregroundUpdater);
            if (null != componentName) {
                foregroundPackage = componentName.getPackageName();
                if (!isForegroundAllowed()){
                    refreshSceneStates();
                }
            }
        }};


    /**
     * Lazy double-checked init. The first call pays for the constructor, which reads preferences
     * and may register system callbacks.
     */
    public static SpeechManager getInstance() {
        if (sInstance == null) {
            synchronized (SpeechManager.class) {
                if (sInstance == null) {
                    sInstance = new SpeechManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Application context assigned in the constructor before initSceneListeners uses it.
     */
    private Context context;
    /**
     * duplexSupported is read before initSceneListeners runs, because that method copies it into
     * lastDuplexSceneState and uses it in updateDuplexAvailable.
     */
    private SpeechManager() {
        context = AgentApplication.getContext();
        continuousDialogueEnabled = (Boolean) AgentPreferences.getDefaultValue("jovi_continuous_dialogue", false);
        duplexSupported = isDuplexSupportedByProp();
        if (continuousDialogueEnabled) {
            initSceneListeners();
        }
    }

    /**
     * Registers the system listeners, seeds each condition flag from current device state and
     * finally computes duplexSceneAvailable. The guard flag is set first, so a later call from
     * setContinuousDialogue is skipped even if registration throws.
     */
    private void initSceneListeners() {
        recordingCallbackRegistered = true;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                // A registration failure is only logged. The recording flags then hold just the
                // snapshot taken further down.
                audioManager.registerAudioRecordingCallback(recordingCallback, AsyncHandler.getHandler());
            } catch (Exception e) {
                LogUtils2.error(tag, "error is ", e);
            }
        }
        // Only the off-hook state blocks a scene. Idle and ringing both count as supported.
        callStateIsSupported =  SpecialStateBaseUtil.getPhoneState(context) != TelephonyManager.CALL_STATE_OFFHOOK;
        // Seeds the last duplex state from device support, so the first re-check that finds duplex
        // disallowed ends the scene.
        lastDuplexSceneState = duplexSupported;
        AsyncHandler.getHandler().post(foregroundUpdater);
        AgentServiceManager.getInstance().addForegroundListener(foregroundListener);
        // The network counts as on only when the reported type is non-zero and a connection is
        // reported.
        networkEnabled = NetworkUtils.getNetworkType(AgentApplication.getContext()) != 0 && NetworkUtils.isNetworkConnected();
        if (audioManager != null){
            otherClientOnRecording = isExternalClientActive(AudioConfigUtil.getOpenRecordingPackages(audioManager));
            if (!otherClientOnRecording){
                otherClientOnRecording = isExternalClientActive(AudioConfigUtil.getActiveRecordingPackages(audioManager));
            }
        }

        updateDuplexAvailable();
    }



    private boolean isDuplexSupportedByProp() {
        // Only a property value of exactly 1 means supported. A missing property falls back to -1,
        // which means unsupported.
        return SystemPropertyUtil.getIntProperty(duplexSupportProp, -1) == 1;
    }

    /**
     * Evaluated fresh on every call and changes no state: each device, network, call, recording,
     * foreground and UI condition must hold. Callers compare the result with lastDuplexSceneState.
     */
    public boolean isDuplexSceneAllowed() {
       return duplexSupported //系统属性支持双工
               && sceneSwitchEnabled //路况功能开关
               && !BluetoothTwsManager.initHandler().isEarbudConnected() //TWS没有连接
               && isForegroundAllowed() //某些场景限制
               && networkEnabled //有网络
               && !ChatViewStatusManager.getInstance().isXiaoiceMode() //非小爱模式
               && !PlaygroundDataManager.getInstance().isSilent()
               && intentIsSupported //当前意图是否支持路况
               && callStateIsSupported //是否不在通话中
               && !otherClientOnRecording //是否没有外部应用抢占录音
               && !SpeechRecognizerHolder.getInstance().isInKeyboardMode()//是否是按键模式
               && !SpeechRecognizerHolder.getInstance().isFloatWindowShown();
    }

    public boolean isContinuousSceneAllowed(){
        // Looser than isDuplexSceneAllowed. It has no device-support, earbud, foreground-app,
        // intent or external-recorder checks, and only a blocked recorder, a call, no network, the
        // switch or keyboard mode stops it.
        return  sceneSwitchEnabled //路况功能开关
                && callStateIsSupported //是否不在通话中
                && networkEnabled //有网络
                && !blackClientOnRecording //是否没有黑名单应用在录音
                && !SpeechRecognizerHolder.getInstance().isInKeyboardMode();//是否是按键模式
    }

    public boolean isDuplexSupported() {
        return duplexSupported;
    }

    /**
     * 设置是否开启连续对话
     */
    public void setContinuousDialogue(boolean continuousDialogueEnabled) {
        // Persists the choice, then either registers the listeners the first time the feature is
        // turned on or just recomputes duplexSceneAvailable. initSceneListeners ends with
        // updateDuplexAvailable, so both paths refresh it.
        this.continuousDialogueEnabled = continuousDialogueEnabled;
        AgentPreferences.commitDefaultValue("jovi_continuous_dialogue", this.continuousDialogueEnabled);
        if (this.continuousDialogueEnabled && !recordingCallbackRegistered) {
            initSceneListeners();
        } else {
            updateDuplexAvailable();
        }
    }

    public void onAutoStartRequest(boolean force) {
        //双工未启用而连续交互启用时，结束场景
        if (force && !isDuplexEnabled() && isContinuousDialogueEnabled()) {
            endScene();
        }
    }

    public void onSceneEndRequest(boolean force) {
        // A non-forced request is ignored. endScene still requires an enabled scene before it
        // tears anything down.
        if (force) {
            endScene();
        }
    }

    public void onCallStateChanged(int state, String phoneNumber) {
        // Scenes are re-checked only when a call goes off-hook, so a call ending never restarts a
        // scene by itself.
        callStateIsSupported = (state!=TelephonyManager.CALL_STATE_OFFHOOK);
        if (!callStateIsSupported){
            refreshSceneStates();
        }
    }

    /**
     * Synchronized on this instance, unlike the other setters. Losing the network re-checks both
     * scenes with forced ends allowed, while regaining it only updates the flag.
     */
    public synchronized void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
        if (!networkEnabled) {
            updateDuplexScene(true);
            updateContinuousScene(true);
        }
    }

    /**
     * 更新意图是否支持
     */
    public void updateIntentSupport(LocalSceneItem intent) {
        // A non-empty slot intent overrides the verdict from the action. For example, action mapX
        // with slot intent weather is supported, and action weather with slot intent mapY is not.
        // A null intent or an empty action means supported. Only an unsupported result triggers a
        // re-check.
        if (intent != null){
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)){
                intentIsSupported = !action.startsWith("map");//以map开头的intent不支持路况连续交互
                String targetIntent = intent.getSlot().get("intent");
                if (!TextUtils.isEmpty(targetIntent)){
                    intentIsSupported = !targetIntent.startsWith("map");
                }
            }else{
                intentIsSupported = true;
            }
        }else{//如果意图为空，显然支持路况
            intentIsSupported = true;
        }
        if (!intentIsSupported){
            refreshSceneStates();
        }
    }

    public void setFullScreenMode(boolean isFullScreenMode){
        // Read only by endSceneForced.
        fullScreenMode = isFullScreenMode;
    }

    //重置意图是否支持
    public void resetIntentSupport() {
        // Clears the flag without re-checking scenes; the next scene check picks it up.
        intentIsSupported = true;
    }

    public void restartScene() {
        // Only re-runs refreshSceneStates, which can end a scene but never starts one.
        refreshSceneStates();
    }

    public void onUserSpeechStart() {
        // While isXiaoiceMode holds, the start of user speech first turns auto start off through
        // onStopByUser, and the duplex re-check can then force-end the scene.
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()){
            onStopByUser();
        }
        updateDuplexScene(true);
    }

    /**
     * 是否支持连续对话
     */
    public boolean isContinuousDialogueReady() {
        // Unlike isContinuousDialogueEnabled, this ignores autoStartEnabled and the scene
        // conditions. Only the preference and the instruction dialog count.
        return continuousDialogueEnabled && !AppSettings.getInstance().isBaseInstructionDialogShown();
    }

    /**
     * 是否支持连续交互
     */
    public boolean isContinuousDialogueEnabled(){
        // Every query stores the live check as the last continuous state, so a later
        // updateContinuousScene compares against this value.
        lastContinuousSceneState = isContinuousSceneAllowed();
        boolean enabled = continuousDialogueEnabled
                && autoStartEnabled
                && lastContinuousSceneState
                && !AppSettings.getInstance().isBaseInstructionDialogShown();
        LogUtils2.debug(tag, "continuousDialogueIsEnabled :" + enabled + ", " + toString());
        return enabled;
    }

    public void onStartByUser() {
        LogUtils2.debug(tag, "onStartByUser");
        // Re-arms auto start after endSceneForced or onStopByUser cleared it.
        autoStartEnabled = true;
        setFullScreenMode(false);
    }

    public void onStopByUser() {
        LogUtils2.debug(tag, "onStopByUser");
        autoStartEnabled = false;
        // Subscribers to the default EventBus receive a SpeechStatusEvent tagged with this class.
        EventBus.getDefault().post(new SpeechStatusEvent(1002, getClass()));
    }

    /**
     * Puts the float window's record view back to idle (listening and speaking stop), for example
     * while a frame animation plays over it.
     */
    public void hideListeningAnimation() {
        FloatWindowManager.getInstance().updateSpeechToDirectIdle();
    }

    public void endScene(){
        // Not forced, so teardown happens only when duplex or continuous dialogue is currently
        // enabled.
        endSceneForced(false);
    }

    public void endSceneForced(boolean force) {
        // Whatever the branch, autoStartEnabled ends false, so both enabled checks return false
        // until onStartByUser runs.
        LogUtils2.debug(tag, "exeEnd force " + force);
        // Because of short-circuiting, a forced call skips both enabled checks together with their
        // logging and last-state refresh.
        if (force || isDuplexEnabled() || isContinuousDialogueEnabled()) {
            // Cancelled, not stopped: a stop reads the scene states again and would end it again.
            AgentServiceManager.getInstance().cancelRecognize();
            if (fullScreenMode){
                // Window removal is posted to the main thread. fullScreenMode is cleared right
                // after posting, not after the removal runs.
                TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                    }
                });
            }else{
                MinFloatDisappearEngine.getInstance().scheduleDisappear(6000, 6, false);
            }
            setFullScreenMode(false);
        }
        autoStartEnabled = false;
    }

    private void updateDuplexAvailable(){
        // Duplex is offered only when the user enabled continuous dialogue and the system property
        // supports duplex.
        duplexSceneAvailable = continuousDialogueEnabled && duplexSupported;
    }

    public boolean isDuplexEnabled(){
        // Requires availability, auto start and the live check, and it stores the live check as
        // lastDuplexSceneState.
        lastDuplexSceneState = isDuplexSceneAllowed();
        boolean enabled = duplexSceneAvailable
                && autoStartEnabled
                && lastDuplexSceneState;
        LogUtils2.debug(tag, "deplexIsEnabled :" + enabled + ", " + toString());
        return enabled;
    }

    /**
     * Edge-triggered: it force-ends only on an allowed-to-disallowed change since the last check,
     * and only when the caller passes true. For example, if the last state is true and the network
     * is now off, it calls endSceneForced(true), while a last state of false does nothing. The new
     * state is stored either way.
     */
    private void updateDuplexScene(boolean userSpeechStart) {
        boolean isAllowed = isDuplexSceneAllowed();
        LogUtils2.debug(tag, "updateScene" + toString());
        if (userSpeechStart && lastDuplexSceneState && !isAllowed) {
            endSceneForced(true);
        }
        lastDuplexSceneState = isAllowed;
    }

    /**
     * Same transition rule as updateDuplexScene, applied to isContinuousSceneAllowed and
     * lastContinuousSceneState.
     */
    private void updateContinuousScene(boolean userSpeechStart) {
        boolean isAllowed = isContinuousSceneAllowed();
        LogUtils2.debug(tag, "updateContinuousScene" + toString());
        if (userSpeechStart && lastContinuousSceneState && !isAllowed) {
            endSceneForced(true);
        }
        lastContinuousSceneState = isAllowed;
    }

    /**
     * 刷新场景状态，不再允许时结束场景
     */
    private void refreshSceneStates() {
        // Duplex is re-checked first. A forced end there clears autoStartEnabled, which makes the
        // isDuplexEnabled call below false and lets the continuous check force an end as well.
        if (duplexSupported)
            updateDuplexScene(true);
        updateContinuousScene(!isDuplexEnabled());
    }

    private boolean isForegroundAllowed(){ //前台应用在屏蔽列表则不允许
        // An empty foreground package is always allowed. Otherwise the package is allowed unless
        // it exactly equals a blocked entry.
        boolean res = !(blockedMapApps != null
                && blockedMapApps.length>0
                && !TextUtils.isEmpty(foregroundPackage)
        );
        if (res){
            return true;
        }else{
            for (String app : blockedMapApps){
                if (TextUtils.equals(app, foregroundPackage)){//如果当前前台应用在屏蔽列表
                    return false;
                }
            }
            return true;
        }
    }

    public void enableVsfpa() {
        // Sends a raw key=value parameter string to the audio system through AudioConfigUtil.
        // disableVsfpa sends the same key with 0.
        AudioConfigUtil.setAudioParameters(context, "vsfpa_open=1");
    }

    public void disableVsfpa() {
        AudioConfigUtil.setAudioParameters(context, "vsfpa_open=0");
    }

    public void setSceneSwitchEnabled(boolean enabled) {
        sceneSwitchEnabled = enabled;
    }

    @Override
    public String toString() {
        return "Continuous Dialogue :" + continuousDialogueEnabled +
                ",Duplex :" + duplexSceneAvailable +
                ",lastDuplexSceneState :" + lastDuplexSceneState +
                ",lastContinuousSceneState :" + lastContinuousSceneState +
                ",otherClientOnRecording :" + otherClientOnRecording +
                "\n,blackClientOnRecording :" + blackClientOnRecording +
                ",intentIsSupported :" + intentIsSupported +
                ",autoStartEnabled :" + autoStartEnabled +
                ",callStateIsSupported :" + callStateIsSupported +
                ",networkIsEnabled :" + networkEnabled;
    }
}
