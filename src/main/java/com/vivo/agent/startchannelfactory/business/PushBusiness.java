/*
 * Turns a tapped push notification into an assistant action. For the local push action,
 * handleIntent first hides the chat view, broadcasts exits from chat mode and the playground,
 * stores the push id and reports the click. It then dispatches on the integer "type" extra to open
 * a web page, fire a deep link, show a spoken guide card, run a command, or open the home page.
 * The vpush action skips all of that and sends its raw command. A guide card is kept in a field so
 * that onCompleted, called when the guide's speech ends, can start listening and pass that card to
 * the intent parser.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.push.model.LocalPushInteractInfo;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A singleton that implements SpeechCallback only so onCompleted can follow the guide query's
 * speech; every other callback is empty.
 */
public class PushBusiness extends BaseBusiness implements SpeechCallback {
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built object.
     */
    private static volatile PushBusiness instance;
    private final String typeKey = "type";
    private final String infoKey = "info";
    /**
     * Codes read from the "type" extra; typeHome is the only one that may arrive without an info
     * parcelable.
     */
    private final int typeH5 = 1;
    private final int typeDeeplink = 2;
    private final int typeGuide = 3;
    private final int typeCommand = 4;
    private final int typeHome = 5;
    private Context context = AgentApplication.getContext();
    /**
     * Written by startGuide and read in onCompleted, so a second guide before speech ends replaces
     * the card that the parser receives.
     */
    private AnswerCardData guideCardData;

    private PushBusiness() {
    }

    public static PushBusiness getInstance() {
        if (instance == null) {
            synchronized (PushBusiness.class) {
                if (instance == null) {
                    instance = new PushBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Clears callbacks but leaves the instance in place, so a later getInstance returns the same
     * object.
     */
    public static void destroy() {
        synchronized (PushBusiness.class) {
            if (instance != null) {
                instance.release();
            }
        }
    }

    private void release() {
        releaseResources();
    }

    private void releaseResources() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        // Switching on a String throws NullPointerException for a null action, so callers must
        // pass an intent with an action.
        switch (intent.getAction()) {
            case "com.vivo.agent.action.push.CONTENT_CLICK":
                Bundle bundle = intent.getExtras();
                LogUtils2.d("PushBusiness", "doBusiness: " + bundle);
                if (bundle != null) {
                    // These three steps and the click report run for every non-null bundle, even
                    // when the type or info later turns out unusable.
                    ChatViewStatusManager.getInstance().setShowFlag(false);
                    LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(new Intent("ACTION_EXIT_CHAT_MODE"));
                    LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(new Intent("exit_jovi_playground"));
                    String id = bundle.getString("id");
                    EventDispatcher.getInstance().setPushID(id);
                    reportPushClick(id, bundle.getString("content"), bundle.getString("user_label"), bundle.getString("contentId"));
                    // getInt returns 0 for a missing key. Missing type with missing info: 0 != 5
                    // and info is null, so it logs and returns. Missing type with info present
                    // reaches the default branch.
                    int type = bundle.getInt(typeKey);
                    LocalPushInteractInfo interactInfo = bundle.getParcelable(infoKey);
                    if (type != typeHome && interactInfo == null) {
                        LogUtils2.e("PushBusiness", "info is null, not handle");
                        return;
                    }
                    switch (type) {
                        case typeH5:
                            startH5(interactInfo);
                            break;
                        case typeDeeplink:
                            startDeeplink(interactInfo);
                            break;
                        case typeGuide:
                            startGuide(interactInfo);
                            break;
                        case typeCommand:
                            startCommand(interactInfo);
                            break;
                        case typeHome:
                            openHome();
                            break;
                        default:
                            LogUtils2.e("PushBusiness", "not matched type: " + type);
                            break;
                    }
                }
                break;
            case "com.vivo.agent.action.vpush.CONTENT_CLICK":
                String command = intent.getStringExtra("command");
                // The vpush path sends the raw command with source 30. It skips the bundle checks
                // and the click report.
                // Like another app's command (VoiceCommandBusiness), it runs in the mini window.
                FloatWindowManager.getInstance().setMinFloatFlag(true);
                EventDispatcher.getInstance().sendCommand(command, 30);
                break;
            default:
                break;
        }
    }

    /**
     * HashMap accepts null values, so absent bundle strings are reported as null entries, not
     * dropped.
     */
    private void reportPushClick(String id, String content, String userLabel, String contentId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);
        params.put("user_label", userLabel);
        params.put("contentId", contentId);
        DataReportUtil.getInstance().scheduleReport("117|001|01|032", params);
    }

    /**
     * An empty or null URL does nothing at all, including no pull report. Otherwise the page opens
     * with slot 25.
     */
    private void startH5(LocalPushInteractInfo interactInfo) {
        String h5Url = interactInfo.getH5Url();
        LogUtils2.d("PushBusiness", "startH5: " + h5Url);
        if (!TextUtils.isEmpty(h5Url)) {
            AppSettings.getInstance().setScreenState(0);
            PushViewActivity.startFromSlot(context, h5Url, 25);
            DataReportUtil.getInstance().reportPullEvent(h5Url, "H5", null, "4", null, true);
        }
    }

    private void startDeeplink(LocalPushInteractInfo interactInfo) {
        String deeplink = interactInfo.getDeeplink();
        LogUtils2.d("PushBusiness", "startDeeplink: " + deeplink);
        if (!TextUtils.isEmpty(deeplink)) {
            // Only official-skill app links reset the screen state. Other links leave it
            // unchanged.
            if (deeplink.contains("agent://officialskills/app")) {
                AppSettings.getInstance().setScreenState(0);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(deeplink);
                uri = uri.buildUpon()
                        .appendQueryParameter("query_source", String.valueOf(25))
                        .build();
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                DataReportUtil.getInstance().reportPullEvent(deeplink, "app", null, "4", null, true);
            } catch (ActivityNotFoundException e) {
                DataReportUtil.getInstance().reportPullEvent(deeplink, "app", null, "4", null, false);
                ToastUtils.showToast(BaseApplication.Companion.getApplication(), "本地没有安装，无法打开此应用", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The session is prepared and auto-trigger set before the query is checked, so both happen
     * even when the guide query is empty.
     */
    private void startGuide(LocalPushInteractInfo interactInfo) {
        AgentServiceManager.getInstance().prepareSession();
        AppSettings.getInstance().setAutoTrigger(true);
        String guideQuery = interactInfo.getGuideQuery();
        int needBroadCast = interactInfo.getBroadcastGuideQuery();
        ArrayList<String> recommendList = interactInfo.getRecommendContent();
        LogUtils2.d("PushBusiness", "startGuide: " + guideQuery + ", needBroadCast: " + needBroadCast + ", recommendList: " + recommendList);
        if (!TextUtils.isEmpty(guideQuery)) {
            guideCardData = new AnswerCardData(guideQuery);
            guideCardData.setStartCardFlag(true);
            guideCardData.setNeedRecognizeFlag(true);
            guideCardData.setShowType(0);
            guideCardData.setShowPraise(false);
            guideCardData.setRecommendList(recommendList);
            guideCardData.setStyleType(0);
            guideCardData.setChatFlag(false);
            // Like a push command's ask card, it must show, so it opens the mini window.
            guideCardData.setMustShow(true);
            // 60 * 1000 is 60000 ms, handed to the mini-window disappear timer along with the
            // guide card.
            MinFloatDisappearEngine.getInstance().startTimer(60 * 1000, 7, false);
            // Speech happens only when needBroadCast is 0 and voice broadcast is not closed.
            // Listening then waits for onCompleted. Any other value, such as 1, starts listening
            // immediately without speaking. Both paths request the card.
            if (needBroadCast == 0 && !ExecutorStatus.getInstance().isVoiceBroadcastClosed()) {
                EventDispatcher.getInstance().requestNlg(guideQuery, true);
                SmartVoiceManager.getInstance().addTtsListener(this);
            } else {
                AgentServiceManager.getInstance().startListening("05_client");
            }
            EventDispatcher.getInstance().requestCardView(guideCardData);
        }
    }

    /**
     * The ask card is requested first, and the command follows 1000 ms later on the main thread.
     * The lambda captures executeQuery, so later pushes don't change the command that is sent.
     */
    private void startCommand(LocalPushInteractInfo interactInfo) {
        AgentServiceManager.getInstance().prepareSession();
        AppSettings.getInstance().setAutoTrigger(true);
        String executeQuery = interactInfo.getExecuteQuery();
        LogUtils2.d("PushBusiness", "startCommand: " + executeQuery);
        if (!TextUtils.isEmpty(executeQuery)) {
            AskCardData askCardData = new AskCardData(executeQuery);
            askCardData.setMustShow(true);
            askCardData.setPush(true);
            askCardData.setShowType(0);
            askCardData.setShowPraise(false);
            askCardData.setStyleType(0);
            askCardData.setChatFlag(false);
            EventDispatcher.getInstance().requestCardView(askCardData);
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> sendPushCommand(executeQuery), 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Source 25 matches the slot used for H5 pages and the query_source added to deep links.
     */
    private static void sendPushCommand(String query) {
        EventDispatcher.getInstance().sendCommand(query, 25);
    }

    /**
     * CLEAR_TOP is always set, and NEW_TASK is added only when ActivityFlagUtil asks for it. Any
     * exception from startActivity is logged and swallowed.
     */
    private void openHome() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("agent://homeviewpager/home"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (ActivityFlagUtil.needNewTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            AgentApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils2.e("PushBusiness", "", e);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onBufferProgress(int progress) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    /**
     * The listener is removed first so one guide's speech triggers this once. The error code is
     * ignored, so listening starts whether or not speech succeeded.
     */
    @Override
    public void onCompleted(int error) {
        LogUtils2.d("PushBusiness", "tts completed, need start listener");
        SmartVoiceManager.getInstance().removeTtsListener(this);
        AgentServiceManager.getInstance().startListening("05_client");
        // Hands the parser the most recent guide card, which is null if no guide with a query has
        // run.
        IntentParserManager.getInstance().setCheckPushGuideCard(guideCardData);
    }

    @Override
    public void onDataReport(String taskId, Map params, int index) {
    }

}
