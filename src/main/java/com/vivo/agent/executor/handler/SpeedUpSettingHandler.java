/*
 * Runs a one-tap speed-up by asking a system service to kill background apps while keeping a list
 * of reserved packages, then reports how much memory was freed. handleCommand either answers a
 * low-power-mode confirmation or calls cleanBackstage, which sends a progress response, registers
 * cleanReceiver, starts the kill service and blocks in waitForCleanup until the done broadcast or
 * a 5 s timeout. finishCleanup keeps the whole wait at least 4 s, picks the result text by
 * speedUpType, and may open a cleaner app either after TTS ends or after sleepTime, or instead
 * show a confirmation card whose answer returns as a confirm command. lock, cleanDone and
 * releasedRam are shared between the calling thread and cleanReceiver, and isLocal carries the
 * local flag from handleCommand to finishCleanup.
 */
package com.vivo.agent.executor.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.Response;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.business.festivalanime.FestivalAnimManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.report.card.CardPayloadBuilder;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SpeedUpSettingHandler extends AbsSettingHandler {

    private static final String TAG = "BackstageHandler";

    /**
     * Guards cleanDone and pairs waitForCleanup's wait with cleanReceiver's notifyAll.
     */
    private final Object lock = new Object();
    private long startTime;
    private long endTime;
    private String intent;
    private String sessionId;
    /**
     * Memory figure from the last done broadcast; reset to 0 before each clean and used in the
     * result text only when above 0.
     */
    private long releasedRam = 0;
    /**
     * Set by cleanReceiver under lock once the done broadcast arrives, and reset before each clean.
     */
    private boolean cleanDone = false;
    /**
     * Set on every handleCommand that reaches the clean path; finishCleanup clears it after
     * scheduling the window to disappear.
     */
    private boolean isLocal = false;

    public SpeedUpSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String resultString) {
        LogUtils2.info(TAG, "BackstageHandler: " + resultString);
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(resultString, IntentCommand.class);
        intent = command.getIntent();
        sessionId = command.getPayload().get("sessionid");
        // A confirm key means this is the answer to a low-power confirmation card: "1" dispatches
        // a payload opening low_power_mode with the finish message, anything else reports a
        // cancel, and neither runs a clean.
        if (command.getPayload().containsKey("confirm")) {
            if ("1".equals(command.getPayload().get("confirm"))) {
                LogUtils2.debug(TAG, "confirm true");
                VivoPayload confirmOnOffPayload = (VivoPayload) PayloadBuilder.buildOnOffControl("low_power_mode", "open", appContext.getString(R.string.setting_speed_up_finish_low_power), "system_optimization");
                PayloadSender.dispatch(confirmOnOffPayload);
            } else {
                LogUtils2.debug(TAG, "confirm false");
                EventDispatcher.getInstance().dispatchResponse(
                        Response.builder("success").
                                setActionType(1)
                                .setUxType(4)
                                .setNlg(appContext.getString(R.string.select_cancel), true)
                                .build());
            }
            return;
        }

        String localFrom = command.getPayload().get("local");
        isLocal = "1".equals(localFrom);
        boolean showAnim = "1".equals(command.getPayload().get("show_anim"));
        // Local requests always show the animation, whatever show_anim says.
        if (isLocal) {
            showAnim = true;
        }
        Map<String, String> payload = command.getPayload();
        try {
            // A null speedUpType and sleepTime 0 take the generic progress text and the default
            // result with no cleaner launch; any exception here becomes a handle_error failure
            // response.
            cleanBackstage(null, 0, payload.getOrDefault("callingPkg", ""), showAnim);
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
            String failedNlg = appContext.getString(R.string.setting_command_fail);
            EventDispatcher.getInstance().dispatchResponse(
                    Response.builder("failure").
                            setFailureReason("handle_error")
                            .setActionType(1)
                            .setUxType(4)
                            .setNlg(failedNlg, true)
                            .build());
        }
    }

    @Override
    public void handleCommandWithPayload(String intent, Map<String, String> payload) {

    }


    /**
     * Same as the four-argument form with an empty calling package, so no caller is added to the
     * reserved list.
     */
    public void cleanBackstage(String speedUpType, int sleepTime, boolean showAnim) {
        cleanBackstage(speedUpType, sleepTime, "", showAnim);
    }

    /**
     * 一键加速
     *
     * @param speedUpType 加速类型
     * @param sleepTime   跳转手机管家的延迟时间
     * @param callingPkg  调用方包名
     * @param showAnim    是否展示动画
     */
    public void cleanBackstage(String speedUpType, int sleepTime, String callingPkg, boolean showAnim) {
        LogUtils2.debug(TAG, "cleanBackstage type: " + speedUpType + " sleep time: " + sleepTime + "anim: " + showAnim);
        // In duplex mode the current listening is ended first: the scene ends if recording,
        // otherwise speech is stopped as if by the user.
        if (SpeechManager.getInstance().isDuplexEnabled()) {
            if (SmartVoiceManager.getInstance().isRecording()) {
                SpeechManager.getInstance().endScene();
            } else {
                SpeechManager.getInstance().onStopByUser();
            }
        }
        // Without a type the generic progress text is sent; any type gets the system variant. Both
        // hide recommended commands.
        if (TextUtils.isEmpty(speedUpType)) {
            EventDispatcher.getInstance().dispatchResponse(
                    Response.builder("progress").
                            setActionType(1)
                            .setUxType(4)
                            .setShowRecCmd(false)
                            .setNlg(appContext.getString(R.string.setting_speed_up_notif), true)
                            .build());
        } else {
            EventDispatcher.getInstance().dispatchResponse(
                    Response.builder("progress").
                            setActionType(1)
                            .setUxType(4)
                            .setShowRecCmd(false)
                            .setNlg(appContext.getString(R.string.setting_speed_up_system_notif), true)
                            .build());
        }
        // Service intent for the background-kill service; this app's own package is passed, and
        // INCLUDEWHITE is false.
        Intent intent = new Intent();
        intent.setAction("com.android.KILL_BG_APPS_SERVICE");
        intent.setPackage("com.vivo.upslide");
        intent.putExtra("PKGNAME", "com.vivo.agent");
        intent.putExtra("INCLUDEWHITE", false);
        // Reserved packages are this app, the current foreground app, the caller, and the offline
        // service only when the offline model is ready and the request is local; empty names are
        // skipped.
        ArrayList<String> reservePkgs = new ArrayList<String>();
        String topActivityPkg = EventDispatcher.getInstance().getCurrentApp();
        reservePkgs.add("com.vivo.agent");
        LogUtils2.info(TAG, "cleanBackstage: " + topActivityPkg);
        if (!TextUtils.isEmpty(topActivityPkg)) {
            reservePkgs.add(topActivityPkg);
        }
        if (!TextUtils.isEmpty(callingPkg)) {
            reservePkgs.add(callingPkg);
        }
        if (ModelManager.getInstance(appContext).isOfflineReady() && isLocal) {
            reservePkgs.add("com.vivo.aiservice");
        }
        intent.putStringArrayListExtra("reserve_pkgs", reservePkgs);
        LogUtils2.debug(TAG, "start speed and register receiver  ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bbk.intent.action.KILL_ALL_APPS_DONE");
        // State is reset under the lock before the receiver is registered, so a done broadcast
        // from this run cannot be wiped out after it arrives.
        synchronized (lock) {
            releasedRam = 0;
            cleanDone = false;
        }
        // The receiver is registered before the service starts, so the done broadcast cannot
        // arrive unheard.
        ActivityLauncher.registerReceiverWithFlags(appContext, cleanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        ActivityLauncher.startServiceSafely(appContext, intent);
        waitForCleanup(speedUpType, sleepTime, showAnim);
    }

    /**
     * 等待清理完成
     *
     * @param speedUpType 加速类型
     * @param sleepTime   延迟时间
     * @param showAnim    是否展示动画
     */
    private void waitForCleanup(String speedUpType, int sleepTime, boolean showAnim) {
        if (showAnim) {
            // The clean animation is posted to the main thread before this thread blocks.
            TaskExecutor.getInstance().scheduleOnMain(SpeedUpSettingHandler::showCleanAnime);
        }

        // The 4000 ms minimum in finishCleanup is measured from here, not from the service start.
        startTime = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // If the done broadcast already arrived, no wait happens; otherwise this thread
                // blocks for at most 5000 ms or until cleanReceiver calls notifyAll.
                if (!cleanDone) {
                    lock.wait(5000);
                }
            } catch (InterruptedException e) {
                LogUtils2.error(TAG, "", e);
            }
        }

        finishCleanup(speedUpType, sleepTime, showAnim);
    }

    /**
     * 显示动画
     */
    private static void showCleanAnime() {
        AnimeModel model = FestivalAnimManager.getInstance().createAnim(1);
        FestivalAnimManager.getInstance().showAnim(model);
    }

    /**
     * 完成清理
     *
     * @param speedUpType 加速类型
     * @param sleepTime   延迟时间
     * @param showAnim    是否展示动画
     */
    private void finishCleanup(String speedUpType, int sleepTime, boolean showAnim) {
        endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        LogUtils2.debug(TAG, "speed up cost time " + duration);
        // Pads the total to at least 4000 ms: e.g. done after 1500 ms gives a 2500 ms sleep, while
        // a full 5000 ms timeout gives none.
        if (duration < 4000) {
            try {
                Thread.sleep(4000 - duration);
            } catch (InterruptedException e) {
                LogUtils2.error(TAG, "", e);
            }
        }

        if (showAnim) {
            TaskExecutor.getInstance().scheduleOnMain(SpeedUpSettingHandler::showFinishAnime);
        }

        String signount = appContext.getString(R.string.setting_speed_up_finish);
        // The plain finish text is kept unless the broadcast reported a positive amount, which is
        // then formatted into the message.
        if (releasedRam > 0) {
            signount = String.format(appContext.getString(R.string.setting_speed_up), releasedRam);
        }

        LogUtils2.debug(TAG, "unRegister receiver  ");
        // Unregistered only after the wait, so a done broadcast arriving after the timeout is not
        // handled for this run.
        ActivityLauncher.unregisterReceiverSafely(appContext, cleanReceiver);
        boolean voiceBroadcastOn = (Boolean) AgentPreferences.getDefaultValue("voice_broadcast", true);
        if (!TextUtils.isEmpty(speedUpType)) {
            switch (speedUpType) {
                case "no_recent_app":
                    // no_recent_app opens the cleaner after sleepTime when in speech mode or with
                    // broadcast off; otherwise it opens it, without a message, once TTS completes.
                    if (SmartVoiceManager.getInstance().isSpeechMode() || !voiceBroadcastOn) {
                        TaskExecutor.getInstance().postNormalDelayed(this::openSecureCleaner, sleepTime, TimeUnit.MILLISECONDS);
                    } else {
                        IntentTriggerManager.getInstance().initTriggerRunnable(this::onTtsCompleteNoJump, 1);
                    }
                    break;
                case "have_recent_app":
                    // have_recent_app always formats releasedRam, even when it is 0, then jumps
                    // with a message after TTS or, with broadcast off, after sleepTime.
                    signount = String.format(appContext.getString(R.string.setting_speed_up_have_recent), releasedRam);
                    if (voiceBroadcastOn) {
                        IntentTriggerManager.getInstance().initTriggerRunnable(this::onTtsComplete, 1);
                    } else {
                        TaskExecutor.getInstance().postNormalDelayed(this::jumpToManager, sleepTime, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "low_power_clean_have_app":
                    signount = String.format(appContext.getString(R.string.setting_speed_up_low_power_have_app), releasedRam);
                    // The low-power cases send a user-interaction card with confirm and cancel
                    // buttons and return early, skipping the success response and the isLocal
                    // reset; the answer comes back through the confirm branch of handleCommand.
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("userinteraction")
                                    .setNlg(signount, true)
                                    .setUxType(2)
                                    .appendPayloadAll(CardPayloadBuilder.buildCard("setting.speed_up", "",
                                            "", 0, appContext.getString(R.string.determine), appContext.getString(R.string.cancel)))
                                    .build()
                    );
                    return;
                case "low_power_clean_no_app":
                    signount = appContext.getString(R.string.setting_speed_up_low_power_no_app);
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("userinteraction")
                                    .setNlg(signount, true)
                                    .setUxType(2)
                                    .appendPayloadAll(CardPayloadBuilder.buildCard("setting.speed_up", "",
                                            "", 0, appContext.getString(R.string.determine), appContext.getString(R.string.cancel)))
                                    .build()
                    );
                    return;
                case "high_power_clean_have_app":
                    // The high-power cases only change the text; no app is opened.
                    signount = String.format(appContext.getString(R.string.setting_speed_up_high_power_have_app), releasedRam);
                    break;
                case "high_power_clean_no_app":
                    signount = appContext.getString(R.string.setting_speed_up_high_power_no_app);
                    break;
                default:
                    break;
            }
        }

        EventDispatcher.getInstance().dispatchResponse(
                Response.builder("success").
                        setActionType(1)
                        .setUxType(4)
                        .setNlg(signount, true)
                        .build());

        // For local requests the float window hides 6000 ms after the result, and the flag is
        // cleared for the next run.
        if (isLocal) {
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6000, false);
            isLocal = false;
        }
    }

    /**
     * 显示动画
     * <p>
     * 展示一键加速成功
     */
    private static void showFinishAnime() {
        AnimeModel model = FestivalAnimManager.getInstance().createAnim(3);
        FestivalAnimManager.getInstance().showAnim(model);
    }

    /**
     * tts 播报完成后的回调
     */
    private void onTtsComplete() {
        LogUtils2.debug(TAG, "tts complete");
        // Runs after TTS for have_recent_app; it opens the cleaner with the jump message.
        String signount = appContext.getString(R.string.setting_speed_up_jump_imanagner);
        launchSecureCleaner(signount);
    }

    /**
     * 跳转imanager
     */
    private void jumpToManager() {
        // Delayed counterpart of onTtsComplete for when voice broadcast is off; same message.
        String signount = appContext.getString(R.string.setting_speed_up_jump_imanagner);
        launchSecureCleaner(signount);
    }

    /**
     * tts 播报完成后的回调
     *
     * 跳转imanager, 但不附带信息
     */
    private void onTtsCompleteNoJump() {
        LogUtils2.debug(TAG, "tts complete");
        // Opens the cleaner with a null message, so the payload carries no text.
        launchSecureCleaner(null);
    }

    /**
     * 打开手机管家
     */
    private void openSecureCleaner() {
        launchSecureCleaner(null);
    }

    /**
     * 打开手机管家
     *
     * @param signount 附带的信息
     */
    private void launchSecureCleaner(String signount) {
        // Activity intent for the cleaner app's clean action, naming this app as the source; the
        // flags start it in a fresh task.
        Intent intent = new Intent();
        intent.setPackage("com.cymerio.secure");//包名
        intent.putExtra("from", appContext.getPackageName());
        intent.setAction("com.cymerio.secure.action.PACKAGE_CLEAN");
        intent.putExtra("package", "com.cymerio.secure_soft_cache");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The launch goes through an intent-open payload, with the optional message, instead of a
        // direct startActivity call.
        VivoPayload imanagerPayload = (VivoPayload) PayloadBuilder.buildIntentOpen(intent, signount);
        PayloadSender.dispatch(imanagerPayload);
    }

    /**
     * 清理完成广播
     */
    private BroadcastReceiver cleanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the releaseRam extra yields 0, which makes finishCleanup use the
            // plain finish text.
            long releaseRam = intent.getLongExtra("releaseRam", 0);
            releasedRam = releaseRam;
            LogUtils2.debug(TAG, "finish clean up:  " + releaseRam);
            // Setting cleanDone under the lock tells a waiter that has not yet blocked to skip the
            // wait, and notifyAll ends one that has.
            synchronized (lock) {
                cleanDone = true;
                lock.notifyAll();
            }
        }
    };
}
