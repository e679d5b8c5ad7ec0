/*
 * Gives the app one shared entry point to the running AgentService, created eagerly so getInstance
 * always returns the same object. Nearly every call forwards to agentService when it is set. When
 * the reference is still null, most calls only ask for the service to start and return a default
 * value (false, null, an empty map, or true for isOfflineMode) without waiting. The service hands
 * itself in through attach or setAgentService, and flushPending then moves listeners that
 * addForegroundListener queued while the service was absent. Many public methods are thin aliases
 * over a few core paths: startRecognizeWithType, sendRecognizeStop, cancelRecognize, stopTts and
 * the foreground enter and exit calls.
 */
package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.AgentService;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.PackageSecurityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.startchannelfactory.business.SmartLockBusiness;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vivo.contentcatcher.ContentCatcherManagerFactory;

public class AgentServiceManager {
    /**
     * Set through attach or setAgentService and cleared by release. Null means no service is known
     * yet, and that is the branch in which most methods call startService instead of doing their
     * work.
     */
    private AgentService agentService;
    /**
     * Foreground listeners registered before the service existed. flushPending drains this list
     * once agentService is set. It has no synchronization of its own.
     */
    private List<AgentService.AgentServiceListener> pendingListeners = new ArrayList<>();

    public void setAgentService(AgentService agentService) {
        this.agentService = agentService;
    }

    public void flushPending() {
        // While the service is null the queue is kept as is, so a later flush can still deliver
        // it. Clearing after forwarding keeps a second flush from registering the same listeners
        // again.
        if (agentService != null) {
            for (AgentService.AgentServiceListener listener : pendingListeners) {
                agentService.addForegroundListener(listener);
            }
            pendingListeners.clear();
        }
    }

    public void release() {
        // The reference is dropped first, so every later call takes the startService path until
        // the service attaches again.
        agentService = null;
        SmartLockBusiness.getInstance().disconnectSmartLock();
        FloatWindowManager.getInstance().unregisterListeners();
    }

    public void startService(Context context) {
        // A set reference means the service already runs, so no second start is requested.
        if (agentService != null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(context, AgentService.class);
            // This only requests the start and returns at once. The reference stays null until the
            // service calls attach, so the caller of this method still gets its default result.
            ActivityLauncher.startServiceSafely(context, intent);
        } catch (Exception e) {
            // A failure to start is logged and swallowed, so callers never see an exception from
            // here.
            LogUtils2.e("AgentServiceManager", "start service error : " + e);
        }
    }

    /**
     * start foreground, pls make sure not abuse this method
     */
    public void startAgentSession() {
        // Cleared before the service check, so isTtsInterrupted reads false for the new session
        // even when the service is only being started.
        ttsInterrupted = false;
        if (agentService != null) {
            agentService.enterForeground();
        } else {
            startService(AgentApplication.getContext());
        }
    }

    /**
     * stop foreground, pls make sure not abuse this method
     */
    public void stopAgentSession() {
        if (agentService != null) {
            agentService.exitForeground();
        } else {
            // With no service, a stop call only requests a service start, and nothing leaves the
            // foreground.
            startService(AgentApplication.getContext());
        }
    }

    /**
     * Built at class load, so getInstance needs no null check or locking.
     */
    private static volatile AgentServiceManager instance = new AgentServiceManager();

    public static AgentServiceManager getInstance() {
        return instance;
    }

    public void setNluRequestSlot(String key, String value) {
        if (agentService != null) {
            agentService.putNluRequestSlot(key, value);
        } else {
            startService(AgentApplication.getContext());
        }
    }

    public Map getNluSlots() {
        if (agentService != null) {
            // The map comes straight from the service.
            return agentService.getCurrentNluSlots();
        } else {
            startService(AgentApplication.getContext());
        }
        // The fallback is a fresh empty HashMap unrelated to the service, so changes to it have no
        // effect anywhere.
        return new HashMap<String, String>();
    }

    public AgentService getAgentService() {
        return agentService;
    }

    /**
     * 添加语音识别和TTS的状态回调
     * @param nluEventCallback 监听对象
     */
    public void addSpeechStatusListener(OnSpeechStatusChangeListener nluEventCallback) {
        EventDispatcher.getInstance().addOnSpeechStatusChangeListener(nluEventCallback);
    }

    /**
     * 移除语音识别和TTS的状态回调
     * @param nluEventCallback 要移除的监听对象
     */
    public void removeSpeechStatusListener(OnSpeechStatusChangeListener nluEventCallback) {
        EventDispatcher.getInstance().removeOnSpeechStatusChangeListener(nluEventCallback);
    }

    /**
     * 添加卡片数据变化通知
     * @param changeListener 通知监听器
     */
    public void addDataChangeListener(CardDataNotifier changeListener) {
        PayloadSender.getInstance().addDataChangeListener(changeListener);
    }

    /**
     * 移除卡片数据变化通知
     */
    public boolean removeDataChangeListener(CardDataNotifier changeListener) {
       return PayloadSender.getInstance().removeDataChangeListener(changeListener);
    }

    /**
     * 以类型2开始语音识别
     * @return 是否发送语音识别开始命令的结果
     */
    public boolean sendRecognizeWithTypeTwo() {
        // Type 2 is passed on unchanged. Like every start here, true means the command reached the
        // service, not that recognition began.
        return sendRecognizeWithType(2);
    }

    /**
     * 开始指定方式的语音识别
     * @return 是否发送语音识别开始命令的结果
     */
    public boolean sendRecognizeWithType(int type) {
        // Stays false only when the service is absent. In that case a start is requested and the
        // recognition command is not kept for later, so the caller must retry.
        boolean result = false;
        if (agentService != null) {
            agentService.startRecognizeBySender(type);
            result = true;
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * 停止语音识别
     */
    public boolean stopRecognize() {
        // Same effect as sendRecognizeStop(boolean) except for the log text. The result only tells
        // whether a service was there to receive the stop.
        boolean result = false;
        if (agentService != null) {
            LogUtils2.e("AgentServiceManager", "sendRecognizeStop() 1");
            agentService.sendRecognizeStop();
            result = true;
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * 停止语音识别
     * @param isManual 是否是点击事件触发的
     * @return 是否发送停止语音识别命令的结果
     */
    public boolean sendRecognizeStop(boolean isManual) {
        boolean result = false;
        if (agentService != null) {
            LogUtils2.e("AgentServiceManager", "sendRecognizeStop() " + isManual);
            agentService.sendRecognizeStop();
            result = true;
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * 通过文本触发语音识别
     * @param text 文本内容
     */
    public boolean startRecognizeByText(String text) {
        // Type 3 with no extras. See startRecognizeWithType for how the text is recorded and used.
        return startRecognizeWithType(text, null, 3);
    }

    /**
     * 触发语音识别， 无ext参数 类型0
     */
    public boolean startRecognizeByTextNoExt(String text) {
        return startRecognizeWithExt(text, null);
    }

    private boolean startRecognizeWithExt(String text, Map ext) {
        return startRecognizeWithType(text, ext, 0);
    }

    /**
     * 开启语音识别
     * @param text 文本内容
     * @param ext 语音识别附加的参数
     * @param type 识别类型
     */
    public boolean startRecognizeWithType(String text, Map ext, int type) {
        // There are three outcomes: without a service a start is requested and the result is
        // false; with the service but isLightActive false, the unsupported toast shows and the
        // result is false; otherwise the result is true. Example: startSessionWithTag("05_client")
        // records "05_client" as wake-up info, then calls sendRecognizeStart(0, null).
        boolean result = false;
        if (agentService != null) {
            if (AppSettings.getInstance().isLightActive()) {
                if (!TextUtils.isEmpty(text)) {
                    // For type 5 the text is saved as the third argument under the fixed source
                    // "16_open_sdk". Any other type saves the text itself as the source.
                    if (type == 5){
                        DataReportUtil.getInstance().saveWakeUpInfo("16_open_sdk",null, text);
                    }else {
                        DataReportUtil.getInstance().saveWakeUpInfo(text, null, null);
                    }
                    agentService.sendRecognizeStart(type, ext);
                } else {
                    // With null or empty text, nothing is recorded and the type is ignored. Only
                    // the extras go to the service.
                    agentService.startRecognizeWithExtras(ext);
                }
                result = true;
            } else {
                AudioHelper.showUnsupportedToast(AgentApplication.getContext());
            }
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * 异步通过text触发语音识别
     */
    public void startRecognizeAsyncByText(String text) {
        startRecognizeAsync(text, null, 3);
    }

    /**
     * Same decision as startRecognizeWithType, but it returns before anything starts and gives no
     * result. The service presence is checked here, before the thread hop.
     */
    public void startRecognizeAsync(String text, Map ext, int type) {
        if (agentService != null) {
            Observable.just(0)
                    .map(integer -> AppSettings.getInstance().isLightActive())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .subscribe((Boolean available) -> handleAvailability(text, type, ext, available), e -> logRecognizeError(e));
        } else {
            startService(AgentApplication.getContext());
        }
    }

    /**
     * Runs on the main thread with the value read on IO. It mirrors the service branch of
     * startRecognizeWithType: non-empty text is recorded and started with its type, and empty text
     * starts with extras only.
     */
    private void handleAvailability(String text, int type, Map ext, Boolean available) throws Exception {
        LogUtils2.d("AgentServiceManager", "is available " + available);
        if (available) {
            if (!TextUtils.isEmpty(text)) {
                if (type == 5) {
                    DataReportUtil.getInstance().saveWakeUpInfo("16_open_sdk", null, text);
                } else {
                    DataReportUtil.getInstance().saveWakeUpInfo(text, null, null);
                }
                agentService.sendRecognizeStart(type, ext);
            } else {
                agentService.startRecognizeWithExtras(ext);
            }
        } else {
            AudioHelper.showUnsupportedToast(AgentApplication.getContext());
        }
    }

    private static void logRecognizeError(Throwable e) throws Exception {
        LogUtils2.d("AgentServiceManager", "send recognize start err " + e);
    }

    /**
     * type=0 直接开始语音识别
     */
    public boolean sendRecognizeStart() {
        // A delay of 0 schedules the TTS recognition with no wait.
        return sendRecognizeTTSStart(0);
    }

    /**
     * The delay goes unchanged to scheduleTtsRecognize, so its unit is whatever the service
     * expects. The result is true only with a service and an active light setting.
     */
    public boolean sendRecognizeTTSStart(long delay) {
        boolean result = false;
        LogUtils2.d("AgentServiceManager", "sendRecognizeTTSStart " + delay);
        if (agentService != null) {
            if (AppSettings.getInstance().isLightActive()) {
                agentService.scheduleTtsRecognize(delay);
                result = true;
            } else {
                AudioHelper.showUnsupportedToast(AgentApplication.getContext());
            }
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * 停止TTS
     * @return 是否发送停止TTS命令的结果
     */
    public boolean stopTts() {
        boolean result = false;
        // The flag is captured before the stop and even without a service, so it tells whether
        // speech was playing at the moment of this call. Unlike most methods, a missing service
        // does not trigger a start here.
        ttsInterrupted = SmartVoiceManager.getInstance().isSpeaking();
        if (agentService != null) {
            agentService.sendStopTts();
            result = true;
        }
        return result;
    }

    /** A tap on a card: the user acts on the card, so the speech playing now stops. */
    public void handleCardClick() {
        stopTts();
    }

    /** Stops the speech playing now, so a card's own audio does not overlap it. */
    public void stopOtherPlayback() {
        stopTts();
    }

    /** Drops the reply still waiting to be spoken, so a card's audio does not wait behind it. */
    public void clearPendingPlayback() {
        // Only resets the pending NLG flag. It does not reach the service and does not stop audio
        // that is already playing.
        com.vivo.agent.model.ChatViewStatusManager.getInstance().setPendingNlg(false);
    }

    /**
     *  请求更新在线数据
     */
    public void updateOnlineData() {
        // No start is requested when the service is absent, so the update is simply skipped.
        if (agentService != null) {
            agentService.updateOnlineData();
        }
    }

    public boolean isSenderActive() {
        boolean result = false;
        if (agentService != null) {
            // A sender value of 1 is the only one that counts as active. A missing service reads
            // as false after a start request.
            return agentService.getSender() == 1;
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    /**
     * Targets the service by action and package rather than by class, so it does not need the
     * local agentService reference. The packageName extra repeats the target package.
     */
    public void wakeUpAgent() {
        Intent intent = new Intent();
        intent.setAction("com.vivo.intent.action_WAKE_UP_AGENT");
        intent.setPackage("com.vivo.base.agent");
        intent.putExtra("packageName", "com.vivo.base.agent");
        ActivityLauncher.startServiceSafely(AgentApplication.getContext(), intent);
    }

    public boolean isSpeechCodeEnabled(){
        boolean result = false;
        if (agentService !=null){
            result = agentService.isSpeechCodeEnabled();
        } else{
            startService(AgentApplication.getContext());
        }
        return result;
    }

    public void sendFlipMessageIfSupported() {
        // The message is sent only when ContentCatcherManagerFactory.versionCode is 2 or less.
        // Above that, nothing happens, not even a service start.
        if (ContentCatcherManagerFactory.versionCode <= 2) {
            if (agentService != null) {
                agentService.sendFlipMessage();
            } else {
                startService(AgentApplication.getContext());
            }
        }
    }

    public void addForegroundListener(AgentService.AgentServiceListener listener) {
        // Either path ends in registration: directly, or after queueing and a start request that
        // attach later flushes. Adding the same listener twice while waiting queues it twice.
        if (agentService != null) {
            agentService.addForegroundListener(listener);
        } else {
            pendingListeners.add(listener);
            startService(AgentApplication.getContext());
        }
    }

    public boolean isCurrentSessionActive() {
        if (agentService != null) {
            // No start request here. A missing service simply counts as no session, and
            // isAgentBusy, isServiceBusy, isRecognizing and isSessionActive all read this same
            // value.
            return agentService.isInAppSession();
        }
        return  false;
    }

    public boolean isSpeechCodeFlag(){
        // Gives the same value as isSpeechCodeEnabled, including the start request when the
        // service is absent.
        boolean speechCodeFlag = false;
        if (agentService!=null){
            speechCodeFlag = agentService.isSpeechCodeEnabled();
        } else{
            startService(AgentApplication.getContext());
        }
        return speechCodeFlag;
    }


    public void setCurrentComponent(ComponentName componentName) {
        if (agentService != null) {
            agentService.setCurrentComponent(componentName);
        } else {
            startService(AgentApplication.getContext());
        }
    }

    /**
     * 判断当前设备是否为离线模式
     */
    public boolean isOfflineMode() {
        //agentService为空时按离线处理
        if (agentService == null) {
            startService(AgentApplication.getContext());
            return true;
        }
        // Outside the agent system UID, the device network state decides. Inside it, the service's
        // own offline state decides.
        if (!PackageSecurityUtils.isAgentSystemUid()) {
            return NetworkUtils.isOfflineMode();
        } else {
            return agentService.isOffline();
        }
    }

    public boolean isAlarmSender() {
        if (agentService != null) {
            return agentService.isAlarmSender();
        } else {
            startService(AgentApplication.getContext());
        }
        return false;
    }

    public String getAppId() {
        if (agentService != null) {
            // Callers must handle null, which is returned after a start request whenever the
            // service is absent.
            return agentService.getAppId();
        } else {
            startService(AgentApplication.getContext());
        }
        return null;
    }

    public void registerSensor() {
        // Skipped without a service, and no start is requested.
        if (agentService != null) {
            agentService.registerSensor();
        }
    }

    public void registerSpeechStatusListener(OnSpeechStatusChangeListener listener) {
        // Alias kept so both register and add names reach the same EventDispatcher list.
        addSpeechStatusListener(listener);
    }

    public void unregisterSpeechStatusListener(OnSpeechStatusChangeListener listener) {
        removeSpeechStatusListener(listener);
    }

    public void registerCardDataListener(CardDataNotifier listener) {
        addDataChangeListener(listener);
    }

    public void unregisterCardDataListener(CardDataNotifier listener) {
        removeDataChangeListener(listener);
    }

    public void addCardDataListener(CardDataNotifier listener) {
        addDataChangeListener(listener);
    }

    public void removeCardDataListener(CardDataNotifier listener) {
        removeDataChangeListener(listener);
    }

    /**
     * Starts a recognition whose wake-up source is the tag (for example "05_client").
     */
    public boolean startSessionWithTag(String tag) {
        // The tag travels as the text with type 0, so it is the tag that saveWakeUpInfo records.
        // An empty tag skips the record and starts with null extras.
        return startRecognizeWithType(tag, null, 0);
    }

    /**
     * The agent starts listening by itself (after a reply), under the tag's wake-up source.
     */
    public boolean startAutoRecord(String tag) {
        return startSessionWithTag(tag);
    }

    /**
     * Records the tag (for example "14_keyboard_voice") as the wake-up source of the next query.
     */
    public void reportKeyboardVoice(String tag) {
        // Only records the source for the next query. It starts no recognition and needs no
        // service.
        DataReportUtil.getInstance().saveWakeUpInfo(tag, null, null);
    }

    /**
     * Cancels the running recognition without a result.
     */
    public boolean cancelRecognize() {
        boolean result = false;
        if (agentService != null) {
            // The argument 0 goes unchanged to the service's cancelRecognize.
            agentService.cancelRecognize(0);
            result = true;
        } else {
            startService(AgentApplication.getContext());
        }
        return result;
    }

    public boolean resetRecognize() {
        return cancelRecognize();
    }

    /**
     * The user stopped the session by a touch: the recognition stops as a manual stop.
     */
    public void setSessionStopped(boolean stopped) {
        // False is ignored, so this cannot resume a stopped session.
        if (stopped) {
            sendRecognizeStop(true);
        }
    }

    public void resetSessionState() {
        cancelRecognize();
    }

    public void notifyRecognizeError() {
        LogUtils2.d("AgentServiceManager", "recognize error");
        resetSessionState();
    }

    /**
     * Written by startAgentSession and stopTts and readable from any thread. Being volatile makes
     * the last write visible without locking.
     */
    private volatile boolean ttsInterrupted;

    /** Whether the last stop request cut a speaking TTS short; a new session clears it. */
    public boolean isTtsInterrupted() {
        return ttsInterrupted;
    }

    public boolean stopSpeak() {
        return stopTts();
    }

    public boolean stopSpeaking() {
        return stopTts();
    }

    public boolean sendStopTts() {
        return stopTts();
    }

    public boolean isLandscape() {
        return SpecialStateBaseUtil.isLandscape();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * Stops the current listening, if the service runs; unlike stopRecognize it does not start it.
     */
    public void pauseListening() {
        if (agentService != null) {
            // Neither logs nor starts the service, unlike stopRecognize, so it is a no-op while
            // the service is down.
            agentService.sendRecognizeStop();
        }
    }

    /** The service hands itself over when it is created; queued listeners go to it at once. */
    public void attach(AgentService service) {
        // The reference has to be set before the flush, because flushPending does nothing while it
        // is null.
        setAgentService(service);
        flushPending();
    }

    public void init() {
        // Only flushes. With no service set yet, the queue is left untouched.
        flushPending();
    }

    public AgentService getService() {
        return agentService;
    }

    public void bindCardService() {
        // Only requests the service start. Nothing here binds or waits for the connection.
        startService(AgentApplication.getContext());
    }

    public void registerCardListener(CardDataNotifier listener) {
        addDataChangeListener(listener);
    }

    public void unregisterCardListener(CardDataNotifier listener) {
        removeDataChangeListener(listener);
    }

    /** A float window came up: the service runs in the foreground while it shows. */
    public void onFloatWindowCreate() {
        startAgentSession();
    }

    public void onFloatWindowRemove() {
        // Leaves the foreground if the service runs, and otherwise only requests a start.
        stopAgentSession();
    }

    public void prepareSession() {
        startAgentSession();
    }

    /** A card sent a command for the user: the service runs in the foreground while it is handled. */
    public void onCommandSent() {
        startAgentSession();
    }

    /** An alarm rang: the running recognition stops without a result. */
    public void onAlarmStart() {
        cancelRecognize();
    }

    private volatile int speechState;
    /**
     * Set by setMinFloatShowing and read by isMinFloatShowing. Being volatile lets a read on
     * another thread see the latest value.
     */
    private volatile boolean minFloatShowing;

    /** The speech state the windows report (0 idle; 4 stopped by the user). */
    public void updateState(int state) {
        speechState = state;
    }

    public void enterDirectIdle() {
        // State 0 is the idle value named in updateState's comment.
        updateState(0);
    }

    public void resetSpeechState() {
        resetSessionState();
    }

    public void setMinFloatShowing(boolean showing) {
        minFloatShowing = showing;
    }

    public boolean isMinFloatShowing() {
        return minFloatShowing;
    }

    public boolean isAgentBusy() {
        return isCurrentSessionActive();
    }

    public boolean isServiceBusy() {
        return isCurrentSessionActive();
    }

    public boolean isRecognizing() {
        return isCurrentSessionActive();
    }

    public boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public void cancelAgentSession() {
        // cancelAgentSession, clearSession, resetSession and resetSpeechState all end in
        // cancelRecognize, a cancel without a result.
        cancelRecognize();
    }

    public void clearSession() {
        resetSessionState();
    }

    public void resetSession() {
        resetSessionState();
    }

    public boolean isSessionActive() {
        return isCurrentSessionActive();
    }

    /** Stops the running session as a user stop would. */
    public void stopCurrentSession() {
        // Goes through setSessionStopped(true), so the service gets the manual stop call.
        setSessionStopped(true);
    }

    /** Ends the session when a card hands the user over to another app. */
    public void finishSession() {
        stopCurrentSession();
    }

    public void endInteraction() {
        stopCurrentSession();
    }

    public void handleSpeechError() {
        // Ends in resetSessionState, so a speech error cancels the recognition without a result.
        notifyRecognizeError();
    }

    /** Each of these starts listening under the given wake-up source, e.g. "04_float". */
    public boolean startFloat(String source) {
        return startSessionWithTag(source);
    }

    public boolean startListening(String source) {
        return startSessionWithTag(source);
    }

    public boolean startRecognize(String source) {
        return startSessionWithTag(source);
    }

    public boolean startRecording(String source) {
        return startSessionWithTag(source);
    }

    public boolean startSessionBySource(String source) {
        return startSessionWithTag(source);
    }

    public boolean startFromSource(String source) {
        return startSessionWithTag(source);
    }

    public boolean requestStart(String source) {
        return startSessionWithTag(source);
    }

    public boolean startSpeech(String source) {
        return startSessionWithTag(source);
    }

    public boolean stopRecording() {
        // Takes the stopRecognize path, which logs "1" instead of the manual flag.
        return stopRecognize();
    }

    public boolean stopRecording(boolean isManual) {
        // isManual only changes the log text. The service receives the same stop either way.
        return sendRecognizeStop(isManual);
    }

    public boolean stopSpeech(boolean isManual) {
        return sendRecognizeStop(isManual);
    }
}
