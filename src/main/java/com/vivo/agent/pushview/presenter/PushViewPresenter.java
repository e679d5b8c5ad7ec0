/*
 * Backs an H5 page shown in PushViewActivity2 by answering its bridge calls and pushing speech,
 * lifecycle and float-window events back into the page. Each bridge method takes a JSON string,
 * reads keys such as "callbackFunction" and "param", does the work, and replies by evaluating
 * "javascript:<callback>('<json>')" on the host, scheduled on the main thread through
 * TaskExecutor. Callback names that are answered later are kept in fields, so TTS callbacks,
 * speech-status and card listeners, and EventBus events can reach the page after the call returns.
 * It also runs a microphone recording loop on a worker thread that writes raw PCM to one file and
 * uploads it when recording stops. The constructor registers with SmartVoiceManager and EventBus,
 * onResume and onPause move listeners and flags, and onDestroy must be called to release the
 * recorder, file, cookies and every registration.
 */
package com.vivo.agent.pushview.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceIdentifier;
import com.vivo.agent.base.device.ImeiProvider;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.DeviceInfo;
import com.vivo.agent.base.util.IpAddressUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.event.RecognizeStopEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.InteractRequest;
import com.vivo.agent.interact.InteractStateListener;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.pushview.util.PushTypeParser;
import com.vivo.agent.pushview.util.RequestSubmitListener;
import com.vivo.agent.pushview.scene.SceneItemHolder;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.BaseRecognizeRequest;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.RecognizeParamBuilder;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechListener;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.security.Wave;
import com.vivo.v5.webkit.CookieManager;
import com.vivo.v5.webkit.CookieSyncManager;
import com.vivo.v5.webkit.WebSettings;
import com.vivo.v5.webkit.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SpeechCallback so SmartVoiceManager reports TTS begin, pause and completion here. The
 * constructor adds the listener and onDestroy removes it, so these callbacks only arrive between
 * those two calls.
 */
public class PushViewPresenter implements SpeechCallback {

    private static final String TAG = "PushViewPresenter";
    /**
     * Used both as the AudioRecord internal buffer size and as the length of each read, so one
     * read in startRecordingReal2 can return up to 490000 bytes.
     */
    private final int BUFFER_SIZE = 490000;

    /**
     * The three result strings passed to recognizeCallback by the read-match flow: success when
     * the recognized text equals recognitionText, fail on a mismatch or error status, and
     * interrupt on a stop request or on pause.
     */
    private final String successResult = "success";
    private final String failResult = "fail";
    private final String interruptResult = "interrupt";

    /**
     * Same object as webViewHost and activity; the constructor casts it to both, so it must be a
     * PushViewActivity2.
     */
    private Context context;

    /**
     * Float window callback function.
     */
    private String floatWindowCallback;

    /**
     * Ui life cycle callback function.
     */
    private String uiLifeCycleCallback;

    /**
     * Account name callback function.
     */
    private String accountNameCallback;

    /**
     * Login callback function name.
     */
    private String loginFunName;

    /**
     * Speak callback function.
     */
    private String speakCallback;

    /**
     * Recognize callback function.
     */
    private String recognizeCallback;
    /**
     * Nlu callback function.
     */
    private String nluCallback;
    /**
     * Recognition Text from H5.
     */
    private String recognitionText;
    /**
     * Recognition Text from Nlu.
     */
    private String recognizedText;
    /**
     * Stop tts callback function.
     */
    private String ttsStopCallback;
    /**
     * getTtsVolumeCallback callback function.
     */
    private String ttsVolumeCallback;
    /**
     * backDownCallback callback function.
     */
    private String backDownCallback;
    /**
     * User auth callback function.
     */
    private String userAuthCallback;

    /**
     * True while a blessing text with mode "1" is being spoken. While set, onSpeakBegin leaves the
     * page music alone; onCompleted clears it but keeps the old value to decide whether to resume
     * music.
     */
    private boolean isBlessingMode = false;
    /**
     * Mirrors the host's resume state. readBlessingText refuses to speak while false, the music
     * pause and resume calls need it, and sendCurrentLifeCycle reports it to the page.
     */
    private boolean isResumed;
    /**
     * Set after readBlessingText starts speaking and cleared by onSpeakPaused and onCompleted;
     * read by callers through isSpeaking().
     */
    private boolean isSpeaking;
    /**
     * Read-match flag, guarded by synchronized(this) because the speech-status listener, the card
     * listener and RecognizeStopEvent touch it off the main thread. Clearing it under the lock
     * ensures each session reports one result.
     */
    private boolean isRecognizing;
    /**
     * Set by RecognizeStopEvent only while a session is running; status 4 then reports interrupt
     * instead of comparing texts. Reset each time beginRecognition starts a session.
     */
    private boolean recognizeStopped;

    /**
     * 用于调整Activity的状态
     */
    private PushViewActivity2 webViewHost;
    /**
     * Whether nlu recognition is enabled for the page.
     */
    private boolean isNluEnabled;

    /**
     * Page Id from H5.
     */
    private String h5PageId;

    /**
     * H5 title.
     */
    private String h5Title;

    /**
     * list type.
     */
    private String listType;

    /**
     * Only getTtsVolume uses it, to read the current and maximum volume of the TTS stream.
     */
    private AudioManager audioManager;


    /**
     * A context that is not a PushViewActivity2 throws ClassCastException here. Both registrations
     * made here stay active until onDestroy removes them.
     */
    public PushViewPresenter(Context context) {
        this.context = context;
        webViewHost = (PushViewActivity2) context;
        activity = (Activity) context;
        SmartVoiceManager.getInstance().addTtsListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        EventBus.getDefault().register(this);
    }

    /**
     * Releases the recorder before deleting the file so the open output stream is closed first.
     * Recording parameters go back to defaults, and the AppSettings flags changed by
     * setRecordingParam and scheduleFloatHide are restored. removeAllCookie clears every cookie in
     * the shared CookieManager, not only those of this page.
     */
    public void onDestroy() {
        releaseRecorder();
        clearCookies();
        deleteAudioFile();
        resetRecordingDefaults();
        releaseInteractSession();
        isRecording = false;
        AppSettings.getInstance().setInterrupted(false);
        AppSettings.getInstance().setReady(true);
        SmartVoiceManager.getInstance().removeTtsListener(this);
        EventBus.getDefault().unregister(this);
        AgentServiceManager.getInstance().removeSpeechStatusListener(asrStatusListener);
        AgentServiceManager.getInstance().removeCardDataListener(askCardListener);
    }

    @Override
    public void onStart() {
        LogUtils2.debug(TAG, "onStart");
    }

    /**
     * TTS callbacks may arrive off the main thread, so the pause call is posted to the main
     * thread. The page music is left playing when the page is paused, when a blessing is speaking,
     * or when the minimized float window is attached.
     */
    @Override
    public void onSpeakBegin() {
        if (isResumed && !isBlessingMode && !isFloatAttached) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                pauseMusicForSpeech();
            });
        }
    }

    private void pauseMusicForSpeech() {
        LogUtils2.debug(TAG, "onSpeakBegin will pauseMusic");
        webViewHost.evaluateJs("javascript:pauseMusic()");
    }

    /**
     * A pause answers any pending speakCallback with code 1. The callback name is cleared on the
     * main thread, so only one of the pause and completion paths can answer it.
     */
    @Override
    public void onSpeakPaused() {
        LogUtils2.info(TAG, "onSpeakPaused");
        isSpeaking = false;
        if (!TextUtils.isEmpty(speakCallback)) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeSpeakPausedCallback();
            });
        }

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onDataReport(String eventId, Map data, int type) {

    }

    /**
     * Gson turns the map into {"code":1}, which is wrapped in single quotes, so the page receives
     * speakCallback('{"code":1}'). The name is cleared so the same callback never fires twice.
     */
    private void invokeSpeakPausedCallback() {
        Map map = new HashMap();
        map.put("code", 1);
        Gson gson = new Gson();
        webViewHost.evaluateJs("javascript:" + speakCallback + "('" + gson.toJson(map) + "')");
        speakCallback = null;
    }

    /**
     * Runs three independent steps: answer speakCallback with the completion code, answer a
     * pending stopTtsSpeak with whether TTS is still running, and resume page music. The blessing
     * flag is captured before clearing, so music resumes only if the utterance that just ended was
     * not a blessing.
     */
    @Override
    public void onCompleted(int code) {
        LogUtils2.info(TAG, "speak complete code " + code);
        isSpeaking = false;
        boolean wasBlessingMode = isBlessingMode;
        isBlessingMode = false;
        if (!TextUtils.isEmpty(speakCallback)) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeSpeakCompletedCallback(code);
            });
        }
        if (!TextUtils.isEmpty(ttsStopCallback)) {
            // isAgentRunning is read at completion time, so a stop issued through stopTtsSpeak
            // normally reaches the page as {"ttsIsPlaying":false}.
            boolean bRet = SmartVoiceManager.getInstance().isAgentRunning();
            try {
                JSONObject object = new JSONObject();
                object.put("ttsIsPlaying", bRet);
                String jsonResult = object.toString();
                LogUtils2.debug(TAG, "onCompleted ttsSpeak jsonResult: " + jsonResult);
                if (!TextUtils.isEmpty(jsonResult)) {
                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                        invokeTtsPlayingCallback(jsonResult);
                    });
                }

            } catch (JSONException e) {
                LogUtils2.error(TAG, "ttsSpeak callback happened exception");
            }
        }
        // Same condition as onSpeakBegin, but with the snapshot taken above, so a pause made for
        // this utterance is matched by a resume.
        if (isResumed && !wasBlessingMode && !isFloatAttached) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                playMusicForSpeech();
            });
        }
    }

    /**
     * For a completion code of 0 the page receives speakCallback('{"code":0}'); the field is
     * cleared afterwards, so the next speech needs a new callback.
     */
    private void invokeSpeakCompletedCallback(int code) {
        Map map = new HashMap();
        map.put("code", code);
        Gson gson = new Gson();
        webViewHost.evaluateJs("javascript:" + speakCallback + "('" + gson.toJson(map) + "')");
        speakCallback = null;
    }

    /**
     * Clears ttsStopCallback after use, so a second completion does not answer the same stop
     * request again.
     */
    private void invokeTtsPlayingCallback(String jsonResult) {
        webViewHost.evaluateJs("javascript:" + ttsStopCallback + "('" + jsonResult + "')");
        ttsStopCallback = null;
    }

    private void playMusicForSpeech() {
        webViewHost.evaluateJs("javascript:playMusic()");
    }

    /**
     * With NLU enabled, the page saves the continuous-dialogue setting and turns it off while
     * visible; onPause restores the saved value. The ASR listeners are only added when the agent
     * service is bound. The page is then told about the resume.
     */
    public void onResume() {
        LogUtils2.info(TAG, "onResume");
        isResumed = true;
        AppSettings.getInstance().setVoiceReady(isNluEnabled);
        if (isNluEnabled) {
            wasSpeechEnabled = SpeechManager.getInstance().isContinuousDialogueReady();
            SpeechManager.getInstance().setContinuousDialogue(false);
            if (AgentServiceManager.getInstance().getAgentService() != null) {
                AgentServiceManager.getInstance().addSpeechStatusListener(asrStatusListener);
                AgentServiceManager.getInstance().addCardDataListener(askCardListener);
            }
        }
        dispatchUiLifeCycle("onResume");
    }

    /**
     * isRecognizing is cleared under the lock before anything else, so a status event racing with
     * the pause cannot report a second result. notifyRecognitionResult also detaches the
     * read-match listeners and resets the none_nlu slot, and it sends interrupt whenever
     * recognizeCallback is set, even if no session was running.
     */
    public void onPause() {
        LogUtils2.info(TAG, "onPause");
        isResumed = false;
        synchronized (this) {
            isRecognizing = false;
        }
        AppSettings.getInstance().setVoiceReady(false);
        if (isNluEnabled) {
            SpeechManager.getInstance().setContinuousDialogue(wasSpeechEnabled);
        }
        if (AgentServiceManager.getInstance().getAgentService() != null) {
            AgentServiceManager.getInstance().removeSpeechStatusListener(asrStatusListener);
            AgentServiceManager.getInstance().removeCardDataListener(askCardListener);
        }

        notifyRecognitionResult(interruptResult);
        dispatchUiLifeCycle("onPause");
        AgentServiceManager.getInstance().stopRecognize();
    }

    /**
     * Expects {"param":{"command":...,"isfloat":bool}}; a missing "isfloat" counts as false. While
     * the full float window is showing, the command is dropped and the window is closed instead.
     * Invalid JSON is logged and ignored.
     */
    public void executeCommandJson(String jsonData, int querySource) {
        if (jsonData == null) {
            return;
        }
        if (FloatWindowManager.getInstance().isFullWindowShowing()) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                closeFloatWindow();
            });
            return;
        }
        String command = null;
        boolean isFloat = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("param")) {
                JSONObject jsonParam = jsonObject.getJSONObject("param");
                command = jsonParam.has("command") ? jsonParam.getString("command") : null;
                isFloat = jsonParam.has("isfloat") ? jsonParam.getBoolean("isfloat") : false;
                executeCommand(command, isFloat, querySource);
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "executeCommand Error!");
        }

    }

    private static void closeFloatWindow() {
        FloatWindowManager.getInstance().closeFullWindow();
    }

    /**
     * Float commands are posted to the main thread, while non-float commands go to
     * FloatWindowManager directly on the calling thread. An empty or null command does nothing.
     */
    public void executeCommand(String command, boolean isFloat, int querySource) {
        LogUtils2.info(TAG, "executeCommand command = " + command + ", isfloat = " + isFloat + " querySource = " + querySource);
        if (TextUtils.isEmpty(command)) {
            return;
        }

        if (isFloat) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                dispatchFloatCommand(command, querySource);
            });
        } else {
            FloatWindowManager.getInstance().executeCommand(command, querySource);
        }
    }

    private static void dispatchFloatCommand(String command, int querySource) {
        FloatWindowManager.getInstance().executeFloatCommand(command, querySource);
    }


    /**
     * Reads activityId, param.appName and param.packageName; org.json getString and getJSONObject
     * throw JSONException for missing keys, which ends in the log line below. The launch runs on
     * the main thread.
     */
    public void openApp(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String activityId = jsonObj.getString("activityId");
            JSONObject paramData = jsonObj.getJSONObject("param");
            if (paramData == null) {
                LogUtils2.error(TAG, "openApp paramData is null");
                return;
            }
            String appName = paramData.getString("appName");
            String packageName = paramData.getString("packageName");
            LogUtils2.info(TAG, "openApp activityId = " + activityId + ", appName = " + appName + ", packageName = " + packageName);

            if (appName == null || packageName == null) {
                return;
            }
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                openInstalledApp(packageName, appName);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "openApp Error!");
        }
    }

    /**
     * An installed package with no launch intent (for example, no launcher activity) does nothing.
     * An uninstalled package shows the install guide for appName.
     */
    private void openInstalledApp(String packageName, String appName) {
        if (AppSelectUtil.isAppInstalled(context, packageName)) {
            Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (openIntent != null) {
                ActivityLauncher.startActivitySafely(context, openIntent);
            }
        } else {
            FloatWindowManager.getInstance().showAppInstallGuide(appName, packageName);
        }
    }


    /**
     * The installed check runs on the calling thread, and only the reply or the prompt is posted
     * to main. When the app is installed, the page callback is called with no arguments. When it
     * is not, the install guide is shown and the callback is never called.
     */
    public void checkAppInstalled(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String activityId = jsonObj.getString("activityId");
            String callbackFunction = jsonObj.getString("callbackFunction");
            JSONObject paramData = jsonObj.getJSONObject("param");
            if (paramData == null) {
                LogUtils2.error(TAG, "isAppInstalled paramData is null");
                return;
            }
            String appName = paramData.getString("appName");
            String packageName = paramData.getString("packageName");
            LogUtils2.info(TAG, "isAppInstalled activityId = " + activityId + ", appName = " + appName + ", packageName = " + packageName + ", callbackFunction = " + callbackFunction);

            if (appName == null || packageName == null) {
                return;
            }
            if (AppSelectUtil.isAppInstalled(context, packageName)) {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeAppInstalledCallback(callbackFunction);
                });
            } else {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    showInstallPrompt(appName, packageName);
                });
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "isAppInstalled Json parse Error!");
        }
    }

    private void invokeAppInstalledCallback(String callbackFunction) {
        webViewHost.evaluateJs("javascript:" + callbackFunction + "()");
    }

    private static void showInstallPrompt(String appName, String packageName) {
        FloatWindowManager.getInstance().showAppInstallGuide(appName, packageName);
    }

    /**
     * Opens param.deeplink through an ACTION_VIEW intent in a new task, on the calling thread. A
     * deeplink that no activity can handle raises ActivityNotFoundException, which is logged.
     */
    public void openQuickApp(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String activityId = jsonObj.getString("activityId");
            JSONObject paramData = jsonObj.getJSONObject("param");
            if (paramData == null) {
                LogUtils2.error(TAG, "openQuickApp paramData is null");
                return;
            }
            String deeplink = paramData.getString("deeplink");
            LogUtils2.info(TAG, "openQuickApp activityId = " + activityId + ", deeplink = " + deeplink);
            if (deeplink == null) {
                LogUtils2.error(TAG, "openQuickApp deeplink = null");
                return;
            }
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setData(Uri.parse(deeplink));
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "openQuickApp Json parse error!");
        } catch (ActivityNotFoundException e) {
            LogUtils2.error(TAG, "openQuickApp start activity error!");
        }
    }

    /**
     * Parses with Gson, unlike most bridge methods, and refuses to speak unless the page is
     * resumed. The stored callbackFunction is answered later by onSpeakPaused or onCompleted. It
     * is stored even when the text is empty, so it then waits for the next TTS event.
     */
    public void readBlessingText(String jsonData) {
        if (jsonData == null || !isResumed) {
            LogUtils2.error(TAG, "readBlessingText, data == null || !mIsResume");
            return;
        }
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(jsonData);
        JsonObject obj = null;
        if (element != null) {
            obj = element.getAsJsonObject();
        }
        LogUtils2.debug(TAG, "readBlessingText jsonData: " + obj);
        if (obj == null) {
            return;
        }
        String activityId = null;
        if (obj.get("activityId") != null) {
            activityId = obj.get("activityId").getAsString();
        }
        JsonObject paramData = null;
        if (obj.get("param") != null) {
            paramData = obj.get("param").getAsJsonObject();
        }
        if (paramData == null) {
            LogUtils2.error(TAG, "readBlessingText paramData is null");
            return;
        }
        String blessingText = null;
        String mode = null;
        String type = null;

        if (paramData.get("blessingText") != null) {
            blessingText = paramData.get("blessingText").getAsString();
        }
        if (paramData.get("mode") != null) {
            mode = paramData.get("mode").getAsString();
        }
        if (paramData.get("type") != null) {
            type = paramData.get("type").getAsString();
        }
        // Applied before the emptiness check, so it only rewrites text that will actually be
        // spoken.
        blessingText = normalizeDayText(blessingText);

        if (!TextUtils.isEmpty(blessingText)) {
            // Only the exact mode "1" selects blessing mode; any other value, or none, speaks
            // normally and leaves music handling active.
            boolean isRobBlessingMode = !TextUtils.isEmpty(mode) && "1".equals(mode);

            String defaultSpeaker = SmartVoiceManager.getInstance().getCurrentSpeaker();
            // Speaker choice: with no type, the current speaker; otherwise PushTypeParser picks a
            // source for the type, and falls back to "yige_child" for type "child" or to the
            // current speaker for any other type.
            String newSpeaker = TextUtils.isEmpty(type) ? defaultSpeaker : PushTypeParser.getSourceOrDefault(type,
                    "child".equals(type) ? "yige_child" : defaultSpeaker);
            SmartVoiceManager.getInstance().speak(0, blessingText, newSpeaker, false, isRobBlessingMode, null);
            isSpeaking = true;
            isBlessingMode = isRobBlessingMode;
        }

        if (obj.get("callbackFunction") != null) {
            speakCallback = obj.get("callbackFunction").getAsString();
        }
    }

    /**
     * Stores callbackFunction in floatWindowCallback before launching, so the float appear and
     * disappear events and the final ASR result can answer it later. The window is opened on the
     * main thread through launchSpeakWindow.
     */
    public void showFloatWindow(String jsonData) {
        if (jsonData == null) {
            return;
        }
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(jsonData);
        JsonObject obj = null;
        if (element != null) {
            obj = element.getAsJsonObject();
        }
        LogUtils2.debug(TAG, "showFloatWindow jsonData: " + obj);
        if (obj == null) {
            return;
        }
        String activityId = null;
        if (obj.get("activityId") != null) {
            activityId = obj.get("activityId").getAsString();
        }
        JsonObject paramData = null;
        if (obj.get("param") != null) {
            paramData = obj.get("param").getAsJsonObject();
        }
        if (paramData == null) {
            LogUtils2.error(TAG, "showFloatWindow paramData is null");
            return;
        }
        String content = null;
        String recommendQuery = null;
        String type = null;
        if (paramData.get("content") != null) {
            content = paramData.get("content").getAsString();
        }
        if (paramData.get("recommendQuery") != null) {
            recommendQuery = paramData.get("recommendQuery").getAsString();
        }
        if (paramData.get("type") != null) {
            type = paramData.get("type").getAsString();
        }
        // Only an integer value of 1 sets the flag; a missing key gives false.
        boolean isNeedRecognize = paramData.get("isNeedRecognize") != null && paramData.get("isNeedRecognize").getAsInt() == 1;
        String callbackFunction = null;
        if (obj.get("callbackFunction") != null) {
            callbackFunction = obj.get("callbackFunction").getAsString();
        }
        List<String> slist = new ArrayList<>();
        if (!TextUtils.isEmpty(recommendQuery)) {
            // split takes a regex, so the pipe is escaped; "weather|news|music" becomes three
            // entries, and an empty or missing value gives an empty list.
            String[] list = recommendQuery.split("\\|");
            for (String item : list) {
                slist.add(item);
            }
        }
        // The speaker becomes 3 only when content is non-empty and type is exactly "child"; every
        // other case keeps -1.
        int speaker = -1;
        if (!TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(type)) {
                speaker = "child".equals(type) ?
                        3 : -1;
            }
        }
        floatWindowCallback = callbackFunction;
        final int finalSpeaker = speaker;
        final String finalContent = content;
        TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
            @Override
            public void run() {
                // 调起浮窗
                launchSpeakWindow(finalSpeaker, finalContent, isNeedRecognize, slist);
            }
        });
    }

    /**
     * Only callbackFunction is read. The status itself is computed later on the main thread, so
     * the page gets the network state at reply time.
     */
    public void getNetworkStatus(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String callbackFunction = jsonObj.getString("callbackFunction");
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeNetworkStatusCallback(callbackFunction);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getNetworkStatus Error!");
        }
    }

    private void invokeNetworkStatusCallback(String callbackFunction) {
        // Online means a non-zero network type and a connected network; for example, a connected
        // network with type 0 still reports 'false'.
        boolean netStatus = NetworkUtils.getNetworkType(AgentApplication.getContext()) != 0 && NetworkUtils.isNetworkConnected();
        String cb = "javascript:" + callbackFunction + "('" + (netStatus ? "true" : "false") + "')";
        LogUtils2.debug(TAG, "get network status cf: " + cb);
        webViewHost.evaluateJs(cb);
    }

    /**
     * The callback is kept for every later dispatchUiLifeCycle call and is also answered right
     * away with the current state. A missing key throws, so the previous callback stays in place.
     */
    public void getUiLifeCycle(String jsonData) {
        if (jsonData == null) {
            return;
        }
        String uiLifeCycleCallbackFunction;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            uiLifeCycleCallbackFunction = jsonObj.getString("callbackFunction");
            uiLifeCycleCallback = uiLifeCycleCallbackFunction;
            LogUtils2.debug(TAG, "getUiLifeCycle getUiLifeCycleCallbackFunction: " + uiLifeCycleCallbackFunction);
            if (!TextUtils.isEmpty(uiLifeCycleCallbackFunction)) {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    sendCurrentLifeCycle();
                });
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getUiLifeCycle Error!" + e.getStackTrace());
        }
    }

    public void getNickName(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String activityId = jsonObj.getString("activityId");
            String callbackFunction = jsonObj.getString("callbackFunction");
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeNickNameCallback(callbackFunction);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getNickName Error!");
        }
    }

    /**
     * getAgentAppellation can return null, and string concatenation then sends the literal text
     * 'null' to the page.
     */
    private void invokeNickNameCallback(String callbackFunction) {
        webViewHost.evaluateJs("javascript:" + callbackFunction + "('" + getAgentAppellation() + "')");
    }

    /**
     * The callback is always stored, but it is answered right away only when the "user_auth"
     * preference equals "user_has_auth". Otherwise it waits for flushUserAuthCallback. This
     * immediate path does not clear the name.
     */
    public void queryUserAuth(String jsonData) {
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String activityId = jsonObj.getString("activityId");
            userAuthCallback = jsonObj.getString("callbackFunction");
            String userHasAuth = (String) AgentPreferences.getDefaultValue("user_auth", "");
            if ("user_has_auth".equals(userHasAuth)) {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeUserAuthCallback();
                });

            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "queryUserAuth Error!");
        }
    }

    private void invokeUserAuthCallback() {
        webViewHost.evaluateJs("javascript:" + userAuthCallback + "('true')");
    }

    /**
     * If TTS is running, speech is stopped and the stored callback is answered by onCompleted.
     * Otherwise the page is answered right away with {"ttsIsPlaying":false}. Without a
     * callbackFunction key, any earlier ttsStopCallback is kept and used.
     */
    public void stopTtsSpeak(String jsonData) {
        LogUtils2.debug(TAG, "stopTtsSpeak data is " + jsonData);
        if (jsonData == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                ttsStopCallback = jsonObj.getString("callbackFunction");
            }
            boolean bRet = SmartVoiceManager.getInstance().isAgentRunning();
            if (bRet) {
                SmartVoiceManager.getInstance().stopSpeak();
            } else {
                JSONObject object = new JSONObject();
                object.put("ttsIsPlaying", bRet);
                String jsonResult = object.toString();
                if (!TextUtils.isEmpty(jsonResult)) {
                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                        invokeTtsStopCallback(jsonResult);
                    });
                }
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "stopTtsSpeak Error!");
        }
    }

    private void invokeTtsStopCallback(String jsonResult) {
        webViewHost.evaluateJs("javascript:" + ttsStopCallback + "('" + jsonResult + "')");
        ttsStopCallback = null;
    }

    /**
     * Starts a read-match session: the page supplies param.recognitionText, and the session ends
     * with success, fail or interrupt on recognizeCallback. The callback name is stored before
     * param is read, so it stays even if param is missing.
     */
    public void startRecognition(String jsonData) {
        if (jsonData == null) {
            return;
        }
        LogUtils2.info(TAG, "data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            recognizeCallback = jsonObj.getString("callbackFunction");
            JSONObject paramData = jsonObj.getJSONObject("param");
            if (paramData == null) {
                LogUtils2.error(TAG, "startRecognition paramData is null");
                return;
            }
            recognitionText = paramData.getString("recognitionText");
            beginRecognition();
        } catch (JSONException e) {
            LogUtils2.error(TAG, "startRecognition Error!");
        }
    }

    /**
     * Under the lock, a second call while a session runs only stops it, making repeated calls a
     * start/stop toggle. isRecognizing takes the return value of startRecognize, so a failed start
     * leaves it false and no result is ever sent. If the agent service is not bound, nothing
     * starts and no callback is answered.
     */
    private void beginRecognition() {
        synchronized (this) {
            if (isRecognizing) {
                AgentServiceManager.getInstance().stopRecognize();
                return;
            }
            AgentService agentService = AgentServiceManager.getInstance().getAgentService();
            if (agentService != null) {
                AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
                AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
                agentService.putNluRequestSlot("none_nlu", "true");
                isRecognizing = AgentServiceManager.getInstance().startRecognize("05_client");
                recognizeStopped = false;
            }
        }
    }

    /**
     * Dictation flow for NLU-enabled pages: results arrive through askCardListener and
     * asrStatusListener, which setNluEnabled or onResume register. recognizedText is emptied so an
     * "end" with no speech reports an empty result. The new h5PageId is echoed in every reply.
     */
    public void startAsrRecognize(String jsonData) {
        if (jsonData == null) {
            LogUtils2.error(TAG, "startAsrRecognize data == null");
            return;
        }
        LogUtils2.info(TAG, "data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                recognizeCallback = jsonObj.getString("callbackFunction");
            }
            if (jsonObj.has("h5_page_id")) {
                h5PageId = jsonObj.getString("h5_page_id");
            }
            recognizedText = "";
            AgentServiceManager.getInstance().setNluRequestSlot("none_nlu", "true");
            AgentServiceManager.getInstance().startRecognize("05_client");

        } catch (JSONException e) {
            LogUtils2.errorWithThrowable(TAG, "startRecognition Error!", e);
        }
    }

    /**
     * Called with "process" for each recognized text card and with "end" for terminal statuses;
     * only "end" resets the none_nlu slot. The reply is sent from finally, so the page is answered
     * even if a put fails. Example:
     * {"recognizeStatus":"end","recognizeResult":"hi","h5_page_id":"p1"}.
     */
    public void onAsrRecognitionResult(String recognizeStatus) {
        LogUtils2.debug(TAG, "onAsrRecognitionResult status = " + recognizeStatus);
        if ("end".equals(recognizeStatus)) {
            AgentServiceManager.getInstance().setNluRequestSlot("none_nlu", "false");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recognizeStatus", recognizeStatus);
            jsonObject.put("recognizeResult", recognizedText);
            jsonObject.put("h5_page_id", h5PageId);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "onAsrRecognitionResult, error = " + e);
        } finally {
            if (!TextUtils.isEmpty(recognizeCallback)) {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeAsrCallback(jsonObject);
                });
            }
        }
    }

    /**
     * Backslashes are doubled before single quotes are escaped, so the JSON survives inside a
     * single-quoted JS literal. Reversing the order would double the backslashes added for the
     * quotes. Text it's becomes 'it\'s' in the call.
     */
    private void invokeAsrCallback(JSONObject jsonObject) {
        webViewHost.evaluateJs("javascript:" + recognizeCallback + "('"
                + jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    /**
     * Stops through SmartVoiceManager rather than AgentServiceManager, and leaves the none_nlu
     * slot for the "end" status to reset.
     */
    public void stopAsrRecognize() {
        LogUtils2.debug(TAG, "stopAsrRecognize");
        SmartVoiceManager.getInstance().stopRecognize();
    }

    /**
     * Expects a non-empty param.selectionList array and a non-empty param.query. nluCallback is
     * stored before these checks, so it remains set even when validation fails. A request without
     * param returns silently.
     */
    public void startNluRecognize(String jsonData) {
        if (jsonData == null) {
            LogUtils2.error(TAG, "startNluRecognize error");
            return;
        }
        LogUtils2.info(TAG, "startNluRecognize data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                nluCallback = jsonObj.getString("callbackFunction");
            }
            if (!jsonObj.has("param")) {
                return;
            }
            JSONObject paramData = jsonObj.getJSONObject("param");
            if (paramData == null) {
                LogUtils2.error(TAG, "startNluRecognize paramData is null");
                return;
            }
            JSONArray list = paramData.getJSONArray("selectionList");
            if (list == null || list.length() < 1) {
                LogUtils2.error(TAG, "selection list == null");
                return;
            }
            List<String> slist = new ArrayList<>();
            int length = list.length();
            for (int i = 0; i < length; i++) {
                slist.add(list.getString(i));
            }
            String query = paramData.getString("query");
            if (TextUtils.isEmpty(query)) {
                LogUtils2.error(TAG, "query == null");
                return;
            }
            sendNluRequest(slist, query);
        } catch (JSONException e) {
            LogUtils2.errorWithThrowable(TAG, "startNluRecognize Error!", e);
        }
    }

    /**
     * Without a bound agent service, the page is answered right away with an empty string.
     * Otherwise the choices are sent as a slot, with list_content as a JSON array string such as
     * ["red","blue"], and null page id or title become "". The match arrives later as a
     * SceneItemHolder event of type 2, which sendNluCheckToH5 answers.
     */
    public void sendNluRequest(List<String> slist, String query) {
        AgentService agentService = AgentServiceManager.getInstance().getAgentService();
        if (agentService == null) {
            LogUtils2.error(TAG, "AgentService == null");
            invokeNluCheckCallback("");
            return;
        }
        Map<String, String> slot = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        int count = slist.size();
        for (int i = 0; i < count; i++) {
            jsonArray.put(slist.get(i));
        }
        slot.put("list_content", jsonArray.toString());
        slot.put("executable", String.valueOf(3));
        slot.put("h5_page_id", h5PageId == null ? "" : h5PageId);
        slot.put("h5_title", h5Title == null ? "" : h5Title);
        slot.put("type", "0");
        slot.put("query", query);
        slot.put("list_type", listType);
        AgentServiceManager.getInstance().getAgentService().updateNluRequestSlot(slot);

        RecognizeRequestEvent recognizeRequestEvent = new RecognizeRequestEvent(4);
        recognizeRequestEvent.setAction(1);
        recognizeRequestEvent.setCommand(query);

        // The slots come from AgentServiceManager after updateNluRequestSlot has been called with
        // the map built above.
        RecognizeParam params = new RecognizeParamBuilder().addSlots(
                AgentServiceManager.getInstance().getNluSlots()).build();

        LogUtils2.debug(TAG, "slot = " + slot);
        SmartVoiceManager.getInstance().recognize(query, params);
    }

    /**
     * Unlike the other bridge calls, this one reads "info", not "param". The stored funName is
     * exposed through getLoginFunName so the host can call the page once login returns, and
     * clearLoginFunName resets it.
     */
    public void vivoAccountLogin(String jsonData) {
        if (jsonData == null) {
            return;
        }
        LogUtils2.info(TAG, "vivoAccountLogin data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject infoData = jsonObj.getJSONObject("info");
            if (infoData == null) {
                LogUtils2.error(TAG, "vivoAccountLogin infoData is null");
                return;
            }
            loginFunName = infoData.getString("funName");
            AccountUtils.login(activity);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "vivoAccountLogin Error!");
        }
    }

    public String getLoginFunName() {
        return loginFunName;
    }

    public void clearLoginFunName() {
        loginFunName = null;
    }

    /**
     * When logged in, the open id is sent to accountNameCallback. When logged out, login is
     * started and the callback stays stored; this class does not answer it on that path.
     */
    public void getVivoAccountName(String jsonData) {
        if (jsonData == null) {
            return;
        }
        LogUtils2.info(TAG, "getVivoAccountName data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject infoData = jsonObj.getJSONObject("param");
            if (infoData == null) {
                LogUtils2.error(TAG, "getVivoAccountName infoData is null");
                return;
            }
            accountNameCallback = infoData.getString("callbackFunction");
            if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
                String name = AccountUtils.getOpenId(AgentApplication.getContext());
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeAccountNameCallback(name);
                });
            } else {
                AccountUtils.login(activity);
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getVivoAccountName Error!");
        }
    }

    private void invokeAccountNameCallback(String name) {
        webViewHost.evaluateJs("javascript:" + accountNameCallback + "('" + name + "')");
    }

    /**
     * Collects device and account fields on the calling thread and posts only the reply to the
     * main thread. callbackFunction sits inside "param" here, and an empty one ends the call
     * without a reply.
     */
    public void getClientInfo(String jsonData) {

        if (jsonData == null) {
            return;
        }
        LogUtils2.info(TAG, "getClientInfo data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject infoData = jsonObj.getJSONObject("param");
            if (infoData == null) {
                LogUtils2.error(TAG, "getClientInfo infoData is null");
                return;
            }
            String clientInfoCallbackFunction = infoData.getString("callbackFunction");
            if (TextUtils.isEmpty(clientInfoCallbackFunction)) {
                LogUtils2.error(TAG, "getClientInfo getClientInfoCallbackFunction is null");
                return;
            }
            JSONObject clientInfoJSON = new JSONObject();
            clientInfoJSON.put("imei", DeviceInfo.getImei(context));
            clientInfoJSON.put("systemVersion", DeviceInfo.getSystemVersion());
            clientInfoJSON.put("productName", DeviceInfo.getProductName());
            clientInfoJSON.put("productModel", DeviceInfo.getModel());
            clientInfoJSON.put("openId", AccountUtils.getOpenId(AgentApplication.getContext()));
            clientInfoJSON.put("versionCode", String.valueOf(DeviceInfo.getVersionCode(context)));
            clientInfoJSON.put("token", AccountUtils.getVivoToken(AgentApplication.getContext()));
            clientInfoJSON.put("emmcid", ImeiProvider.getEmmcId(AgentApplication.getContext()));
            clientInfoJSON.put("clientIp", IpAddressUtils.getIpAddress(AgentApplication.getContext()));
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeClientInfoCallback(clientInfoCallbackFunction, clientInfoJSON);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getClientInfo Error!");
        }
    }

    private void invokeClientInfoCallback(String clientInfoCallbackFunction, JSONObject clientInfoJSON) {
        webViewHost.evaluateJs("javascript:" + clientInfoCallbackFunction + "('" + clientInfoJSON.toString() + "')");
    }

    /**
     * Unlike getClientInfo, callbackFunction is read from the top level and the package name from
     * "param". The reply looks like {"versionCode":...} using AppIconManager's value for that
     * package.
     */
    public void getAppVersion(String jsonData) {
        if (jsonData == null) {
            return;
        }
        LogUtils2.info(TAG, "getAppVersion data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String clientInfoCallbackFunction = jsonObj.getString("callbackFunction");
            if (TextUtils.isEmpty(clientInfoCallbackFunction)) {
                LogUtils2.error(TAG, "getAppVersion getClientInfoCallbackFunction is null");
                return;
            }
            JSONObject infoData = jsonObj.getJSONObject("param");
            if (infoData == null) {
                LogUtils2.error(TAG, "getAppVersion infoData is null");
                return;
            }
            String packageName = infoData.getString("packageName");
            JSONObject clientInfoJSON = new JSONObject();
            clientInfoJSON.put("versionCode", AppIconManager.getInstance().getVersionCode(packageName));
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeAppVersionCallback(clientInfoCallbackFunction, clientInfoJSON);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getAppVersion Error!");
        }
    }

    private void invokeAppVersionCallback(String clientInfoCallbackFunction, JSONObject clientInfoJSON) {
        webViewHost.evaluateJs("javascript:" + clientInfoCallbackFunction + "('" + clientInfoJSON.toString() + "')");
    }

    /**
     * The flag is set before the task is posted, so the read loop in startRecordingReal2 sees true
     * when it starts. The argument is a JSON string whose param may override the sample rate,
     * channel config and audio format.
     */
    public void startRecording(String price) {
        LogUtils2.info(TAG, "startRecording data = " + price);
        isRecording = true;
        TaskExecutor.getInstance().postNormal(() -> {
            startRecordingAsync(price);
        });
    }

    private void startRecordingAsync(String price) {
        startRecordingReal2(price);
    }

    /**
     * Clearing the flag first lets the worker's read loop exit. The posted task then stops the
     * recorder, closes the file and uploads it.
     */
    public void stopRecording(String price) {
        LogUtils2.info(TAG, "stopRecording data = " + price);
        isRecording = false;
        TaskExecutor.getInstance().postNormal(() -> {
            stopRecordingDeferred();
        });
    }

    private void stopRecordingDeferred() {
        stopRecordingReal2();
    }

    /**
     * role_type and request_id are sent with the next upload. The interrupted flag stays set until
     * clearRecordingParam or onDestroy. A missing key throws, so any field read before it is still
     * saved and the flag is not set.
     */
    public void setRecordingParam(String param) {
        LogUtils2.info(TAG, "setRecordingParam data = " + param);
        if (param == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(param);
            JSONObject paramObj = jsonObj.getJSONObject("param");
            roleType = paramObj.getString("role_type");
            requestId = paramObj.getString("request_id");
            AppSettings.getInstance().setInterrupted(true);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "setRecordingParam Error!");
        }
    }

    /**
     * Clears the upload fields and the interrupted flag; the argument is only logged.
     */
    public void clearRecordingParam(String param) {
        LogUtils2.info(TAG, "clearRecordingParam data = " + param);
        roleType = null;
        requestId = null;
        AppSettings.getInstance().setInterrupted(false);
    }

    /**
     * Marks AppSettings not ready right away and hides the float view after 1000 ms, only if it is
     * still showing then. The ready flag is restored in onDestroy.
     */
    public void scheduleFloatHide(String param) {
        final long delayTime = 1000;
        AppSettings.getInstance().setReady(false);
        TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
            hideFloatWindowIfShown();
        }, delayTime, TimeUnit.MILLISECONDS);
    }

    private static void hideFloatWindowIfShown() {
        if (FloatWindowManager.getInstance().isFloatViewShowing()) {
            FloatWindowManager.getInstance().hideFloatView();
        }
    }

    /**
     * param.status_bar_color is passed unchanged to the host on the main thread.
     */
    public void setStatusBarColor(String jsonData) {
        if (jsonData == null) {
            LogUtils2.info(TAG, "setStatusBarColor data is null");
            return;
        }
        LogUtils2.info(TAG, "setStatusBarColor data = " + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject infoData = jsonObj.getJSONObject("param");
            if (infoData == null) {
                LogUtils2.error(TAG, "setStatusBarColor infoData is null");
                return;
            }
            String color = infoData.getString("status_bar_color");
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                applyStatusBarColor(color);
            });
        } catch (JSONException e) {
            LogUtils2.error(TAG, "setStatusBarColor Error!");
        }
    }

    private void applyStatusBarColor(String color) {
        webViewHost.setStatusBarStyle(color);
    }


    /**
     * Ends a read-match session: detaches its listeners and resets the none_nlu slot whether or
     * not the page asked for a result. Each result passed in is one of the three result strings.
     */
    private void notifyRecognitionResult(String result) {
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
        AgentServiceManager.getInstance().removeCardDataListener(cardDataListener);
        AgentService agentService = AgentServiceManager.getInstance().getAgentService();
        if (agentService != null) {
            agentService.putNluRequestSlot("none_nlu", "false");
        }
        if (TextUtils.isEmpty(recognizeCallback)) {
            return;
        }
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            invokeRecognitionCallback(result);
        });
    }

    private void invokeRecognitionCallback(String result) {
        webViewHost.evaluateJs("javascript:" + recognizeCallback + "('" + result + "')");
    }

    /**
     * EventBus delivers this on the posting thread by default, so the flag is changed under the
     * same lock as the status listener.
     */
    @Subscribe
    public void onEvent(RecognizeStopEvent event) {
        synchronized (this) {
            if (isRecognizing) {
                recognizeStopped = true;
            }
        }
    }

    /**
     * Maps the NLU slot to the page's format: type becomes matchStatus, number becomes
     * matchResult, and h5_page_id is echoed. A null item or an empty slot is answered with an
     * empty string. The reply is sent from finally.
     */
    private void sendNluCheckToH5(LocalSceneItem item) {
        LogUtils2.debug(TAG, "sendNluCheckToH5 ");
        if (item == null) {
            LogUtils2.error(TAG, "Nlu result == null");
            invokeNluCheckCallback("");
            return;
        }
        Map<String, String> slot = item.getSlot();
        if (slot == null || slot.isEmpty()) {
            LogUtils2.error(TAG, "slot == null");
            invokeNluCheckCallback("");
            return;
        }
        String type = slot.get("type");
        String number = slot.get("number");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("matchStatus", type);
            jsonObject.put("matchResult", number);
            jsonObject.put("h5_page_id", slot.get("h5_page_id"));
        } catch (JSONException e) {
            LogUtils2.error(TAG, "sendNluCheckToH5, error = " + e);
        } finally {
            invokeNluCheckCallback(jsonObject.toString());
        }
    }

    /**
     * Does nothing without a stored callback. nluCallback is never cleared, so later NLU results
     * reuse it.
     */
    private void invokeNluCheckCallback(String result) {
        if (TextUtils.isEmpty(nluCallback)) {
            return;
        }
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            invokeNluCallback(result);
        });
    }

    private void invokeNluCallback(String result) {
        webViewHost.evaluateJs("javascript:" + nluCallback + "('" + result + "')");
    }

    /**
     * Only holders of type 2 carry an NLU match for the page; other types are only logged.
     */
    @Subscribe
    public void onEvent(SceneItemHolder holder) {
        LogUtils2.debug(TAG, "onEvent = " + holder.getType());
        if (holder.getType() == 2) {
            sendNluCheckToH5(holder.getSceneItem());
        }
    }

    /**
     * On a page titled "children_day", SmartVoiceManager also gets page status 1 on resume and 2
     * on pause. The page then gets {"lifecycle":"onResume"} or {"lifecycle":"onPause"}, if it has
     * registered a callback.
     */
    private void dispatchUiLifeCycle(String recogMsg) {
        if (!TextUtils.isEmpty(h5Title) && "children_day".equals(h5Title)) {
            if ("onResume".equals(recogMsg)) {
                SmartVoiceManager.getInstance().setPageStatus(1);
            } else if ("onPause".equals(recogMsg)) {
                SmartVoiceManager.getInstance().setPageStatus(2);
            }
        }
        String currentLifeCycle = "{\"lifecycle\":\"" + recogMsg + "\"}";

        LogUtils2.debug(TAG, "onUiLifeCycleListener uiStatus: " + currentLifeCycle + " mGetUiLifeCycleCallbackFunction: " + uiLifeCycleCallback);
        if (!TextUtils.isEmpty(uiLifeCycleCallback)) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeUiLifeCycleCallback(currentLifeCycle);
            });
        }
    }

    private void invokeUiLifeCycleCallback(String currentLifeCycle) {
        webViewHost.evaluateJs("javascript:" + uiLifeCycleCallback + "('" + currentLifeCycle + "')");
    }

    /**
     * Reads isResumed when it runs on the main thread, so the reply reflects the state at that
     * moment, not the state when getUiLifeCycle was called.
     */
    private void sendCurrentLifeCycle() {
        String currentLifeCycle = isResumed ? "{\"lifecycle\":\"onResume\"}" : "{\"lifecycle\":\"onPause\"}";
        webViewHost.evaluateJs("javascript:" + uiLifeCycleCallback + "('" + currentLifeCycle + "')");
    }


    /**
     * Only this one exact substring is replaced; "第212天" or a bare "211天" pass through unchanged.
     * Null or empty text is returned as is.
     */
    private String normalizeDayText(String text) {
        // 修复211天 改为 第二百一十一天
        if (!TextUtils.isEmpty(text) && text.contains("第211天")) {
            text = text.replace("第211天", "第二百一十一天");
        }
        return text;
    }

    /**
     * The R.string.none text is used as the preference default. Both an unset preference and a
     * stored value equal to it return null.
     */
    public String getAgentAppellation() {
        final String none = context.getResources().getString(R.string.none);
        String defaultValue = (String) AgentPreferences.getDefaultValue("agent_appellation", none);
        if (none.equals(defaultValue)) {
            defaultValue = null;
        }
        return defaultValue;
    }

    /**
     * Answers the callback stored by queryUserAuth with 'true', then clears it, so each query is
     * answered at most once through this path.
     */
    public void flushUserAuthCallback() {
        if (!TextUtils.isEmpty(userAuthCallback)) {
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                invokeUserAuthCallbackOnce();
            });
        }
    }

    private void invokeUserAuthCallbackOnce() {
        webViewHost.evaluateJs("javascript:" + userAuthCallback + "('true')");
        userAuthCallback = null;
    }

    /**
     * Created anew for each recording and released by releaseRecorder or stopRecordingReal2. It is
     * used from worker tasks posted with postNormal.
     */
    private AudioRecord audioRecord;
    /**
     * Wraps a BufferedOutputStream on audioFilePath; the read loop writes to it, and closing it
     * flushes the buffered bytes to the file.
     */
    private DataOutputStream recordingStream;
    /**
     * 默认录音采样频率为44100，推荐使用此频率，以保证在所有设备上都能使用。
     */
    private int SAMPLE_RATE_IN_HZ = 44100;

    /**
     * 声道设置
     */
    private int CHANNEL_CONFIG = 2;

    /**
     * 编码
     */
    private int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * One fixed file under the app's files directory, reused for every recording. prepareAudioFile
     * empties it before each recording and onDestroy deletes it.
     */
    private String audioFilePath = AgentApplication.getContext().getFilesDir() + "/audiorecord";
    /**
     * Both fields come from setRecordingParam and may still be null when an upload starts.
     */
    private String roleType = null;
    private String requestId = null;
    /**
     * volatile because the read loop polls it on a worker thread while the bridge methods and the
     * key events change it on other threads.
     */
    private volatile boolean isRecording = false;

    /**
     * Same object as context; only the login calls use it.
     */
    private Activity activity;

    public boolean isSpeaking() {
        return isSpeaking;
    }


    /**
     * Runs on the main thread. The first switch handles the AI key even when the page is not
     * resumed: a short press toggles recording, and long-press start and end only act when the
     * state differs, so repeated events are ignored. The float-window events below are handled
     * only while the host page is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        LogUtils2.info(TAG, "onEvent action is " + action);

        switch (action) {
            case "PUSH_VIEW_AIKEY_ACTION":
                if (isRecording) {
                    isRecording = false;
                    TaskExecutor.getInstance().postNormal(this::stopRecordingFromAikey);

                } else {
                    isRecording = true;
                    TaskExecutor.getInstance().postNormal(this::startRecordingFromAikey);

                }
                break;
            case "PUSH_VIEW_AIKEY_LONG_PRESS_ACTION_START":
                if (!isRecording) {
                    isRecording = true;
                    TaskExecutor.getInstance().postNormal(PushViewPresenter.this::startRecordingFromLongPress);
                }
                break;
            case "PUSH_VIEW_AIKEY_LONG_PRESS_ACTION_END":
                if (isRecording) {
                    isRecording = false;
                    TaskExecutor.getInstance().postNormal(PushViewPresenter.this::stopRecordingFromLongPress);
                }
                break;
            default:
                break;
        }

        if (!webViewHost.isPageResumed()) {
            LogUtils2.info(TAG, "onEvent is not resume state");
            return;
        }
        switch (action) {
            // The page function is always called. Only when a float callback is stored does the
            // window count as attached, which stops TTS from pausing or resuming the page music,
            // and the page receives {"floatWindowAttached":true}.
            case "min_float_view_appear_action":
                webViewHost.evaluateJs("javascript:minFloatViewAppearCF()");
                if (!TextUtils.isEmpty(floatWindowCallback)) {
                    isFloatAttached = true;
                    JSONObject floatResult = new JSONObject();
                    try {
                        floatResult.put("floatWindowAttached", true);
                        String jsonResult = floatResult.toString();
                        if (!TextUtils.isEmpty(jsonResult)) {
                            TaskExecutor.getInstance().scheduleOnMain(() -> {
                                invokeFloatAttachedCallback(jsonResult);
                            });
                        }
                    } catch (JSONException e) {
                        LogUtils2.error(TAG, "float window attached callback happened exception");
                    }
                }

                break;
            // Mirror of the attach case: reports {"floatWindowRemoved":true}, and
            // invokeFloatRemovedCallback then clears floatWindowCallback. Without a stored
            // callback, isFloatAttached is not changed.
            case "min_float_view_disappear_action":
                webViewHost.evaluateJs("javascript:minFloatViewDisappearCF()");
                if (!TextUtils.isEmpty(floatWindowCallback)) {
                    isFloatAttached = false;
                    JSONObject closeResult = new JSONObject();
                    try {
                        closeResult.put("floatWindowRemoved", true);
                        String jsonResult = closeResult.toString();
                        if (!TextUtils.isEmpty(jsonResult)) {
                            TaskExecutor.getInstance().scheduleOnMain(() -> {
                                invokeFloatRemovedCallback(jsonResult);
                            });
                        }

                    } catch (JSONException e) {
                        LogUtils2.error(TAG, "float window removed callback happened exception");
                    }
                }
                break;
            default:
                break;
        }
    }


    private void stopRecordingFromAikey() {
        stopRecordingReal2();
    }

    /**
     * Key-triggered recordings pass null, so parseRecordingParam keeps the current sample rate,
     * channel and format, either from an earlier call or the defaults.
     */
    private void startRecordingFromAikey() {
        startRecordingReal2(null);
    }

    private void startRecordingFromLongPress() {
        startRecordingReal2(null);
    }

    private void stopRecordingFromLongPress() {
        stopRecordingReal2();
    }

    private void invokeFloatAttachedCallback(String jsonResult) {
        webViewHost.evaluateJs("javascript:" + floatWindowCallback + "('" + jsonResult + "')");
    }

    /**
     * Clears floatWindowCallback, so later ASR results and float events are not sent until
     * showFloatWindow stores a new one.
     */
    private void invokeFloatRemovedCallback(String jsonResult) {
        webViewHost.evaluateJs("javascript:" + floatWindowCallback + "('" + jsonResult + "')");
        floatWindowCallback = null;
    }

    /**
     * Blocks its worker thread until isRecording turns false. It releases any earlier recorder,
     * applies parameters, empties the file, starts the microphone, tells the page, then copies
     * every read into the file. Negative error codes other than ERROR_INVALID_OPERATION make the
     * byte loop run zero times. On a normal exit the stream stays open for stopRecordingReal2 to
     * flush and close.
     */
    private void startRecordingReal2(String price) {
        releaseRecorder();
        parseRecordingParam(price);
        prepareAudioFile();
        try {
            int bufferSizeInBytes = BUFFER_SIZE;
            LogUtils2.info(TAG, "startRecordingReal bufferSizeInBytes = " + bufferSizeInBytes);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSizeInBytes);

            recordingStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFilePath)));
            audioRecord.startRecording();
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                notifyRecordingStarted();
            });
            byte[] buffer = new byte[bufferSizeInBytes];
            while (isRecording) {
                int plen = audioRecord.read(buffer, 0, bufferSizeInBytes);
                if (AudioRecord.ERROR_INVALID_OPERATION != plen) {
                    if (null != recordingStream) {
                        for (int i = 0; i < plen; i++) {
                            // DataOutputStream.write(int) writes the low eight bits, so each PCM
                            // byte, including negative ones, reaches the file unchanged.
                            int perNum = buffer[i];
                            recordingStream.write(perNum);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils2.info(TAG, "startRecordingReal error1");
            try {
                if (null != recordingStream) {
                    recordingStream.flush();
                    recordingStream.close();
                }
            } catch (IOException e2) {
                LogUtils2.info(TAG, "startRecordingReal error4");
            }
        } catch (IllegalStateException e) {
            LogUtils2.info(TAG, "startRecordingReal e = " + e.toString());
            releaseRecorder();
        } catch (IOException e) {
            LogUtils2.info(TAG, "startRecordingReal error1");
            try {
                if (null != recordingStream) {
                    recordingStream.flush();
                    recordingStream.close();
                }
            } catch (IOException e2) {
                LogUtils2.info(TAG, "startRecordingReal error4");
            }
        }
    }

    /**
     * Calls the page's startRecordingReal() once the microphone is actually recording.
     */
    private void notifyRecordingStarted() {
        webViewHost.evaluateJs("javascript:startRecordingReal()");
    }

    /**
     * Each key is read in its own try, so a missing key keeps its current value while the others
     * still update. For example, {"param":{"sample_rate_in_hz":16000}} changes only the rate.
     * Values persist across recordings until resetRecordingDefaults runs in onDestroy.
     */
    private void parseRecordingParam(String price) {
        if (price == null) {
            LogUtils2.error(TAG, "parseRecordingParam param is null");
            return;
        }
        JSONObject params = null;
        try {
            JSONObject jsonObj = new JSONObject(price);
            params = jsonObj.getJSONObject("param");
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseRecordingParam param Error!");
        }
        try {
            if (params != null) {
                SAMPLE_RATE_IN_HZ = params.getInt("sample_rate_in_hz");
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseRecordingParam SAMPLE_RATE_IN_HZ Error!");
        }

        try {
            if (params != null) {
                CHANNEL_CONFIG = params.getInt("channel_config");
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseRecordingParam CHANNEL_CONFIG Error!");
        }

        try {
            if (params != null) {
                AUDIO_FORMAT = params.getInt("audio_format");
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseRecordingParam AUDIO_FORMAT Error!");
        }
    }

    private void resetRecordingDefaults() {
        SAMPLE_RATE_IN_HZ = 44100;
        CHANNEL_CONFIG = 2;
        AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    }

    /**
     * stop throws IllegalStateException on a recorder that never started; it is caught so release
     * still runs. The stream is closed and dropped, so the next recording opens a new one.
     */
    private void releaseRecorder() {
        try {
            if (null != audioRecord) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            LogUtils2.info(TAG, "releaseRecorder e = " + e.toString());
        }
        if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }
        try {
            if (null != recordingStream) {
                recordingStream.close();
            }
        } catch (IOException e) {
            LogUtils2.info(TAG, "releaseRecorder error");
        }
        recordingStream = null;
    }

    /**
     * The old file is deleted and recreated, so each recording starts from an empty file, and the
     * file exists for the upload even if recording fails to start.
     */
    private void prepareAudioFile() {
        LogUtils2.info(TAG, "setFileNameAndPath mFilePath = " + audioFilePath);
        try {
            File file = new File(audioFilePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils2.info(TAG, "setFileNameAndPath error");
        }
    }

    private void deleteAudioFile() {
        LogUtils2.info(TAG, "deleteAudioRecordFilePath mFilePath = " + audioFilePath);
        File file = new File(audioFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Public, and called from the stop paths on worker threads. It stops and releases the
     * recorder, flushes and closes the file in finally, tells the page, then uploads whatever the
     * file holds. The upload subscribes on the IO scheduler and delivers on the main thread, where
     * the page gets analyseResultCallback with the server JSON or with null on failure.
     */
    public void stopRecordingReal2() {
        LogUtils2.info(TAG, "stopRecordingReal start");
        try {
            if (null != audioRecord) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            LogUtils2.info(TAG, "stopRecordingReal e = " + e.toString());
        } finally {
            try {
                if (null != recordingStream) {
                    recordingStream.flush();
                    recordingStream.close();
                }
            } catch (IOException e) {
                LogUtils2.info(TAG, "startRecordingReal error4");
            }
        }

        TaskExecutor.getInstance().scheduleOnMain(() -> {
            notifyRecordingStopped();
        });
        File file = new File(audioFilePath);
        if (file.exists() && !file.isDirectory()) {
            // The file is sent as the multipart part "file" under its own name, along with
            // roleType and requestId as separate arguments.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            LogUtils2.info(TAG, "stopRecordingReal mRoleType = " + roleType + ", mRequestId = " + requestId);
            ApiClient.getInstance().getApiService().uploadAudioFile(body, roleType, requestId)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> {
                        onUploadResponse(jsonObject);
                    }, throwable -> {
                        onUploadFailure(throwable);
                    });
        }
    }

    private void notifyRecordingStopped() {
        webViewHost.evaluateJs("javascript:stopRecordingReal()");
    }

    /**
     * A null body is only logged, so the page gets no analysis callback in that case. A non-null
     * body is inserted as a JS object literal rather than a quoted string.
     */
    private void onUploadResponse(JsonObject jsonObject) throws Exception {
        if (jsonObject == null) {
            LogUtils2.info(TAG, "uploadAudioFile onResponse jsonObject = null");
            return;
        }
        LogUtils2.info(TAG, "uploadAudioFile onResponse jsonObject = " + jsonObject.toString());
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            invokeAnalyseResultCallback(jsonObject);
        });
    }

    private void invokeAnalyseResultCallback(JsonObject jsonObject) {
        webViewHost.evaluateJs("javascript:analyseResultCallback(" + jsonObject + ")");
    }

    private void onUploadFailure(Throwable t) throws Exception {
        LogUtils2.info(TAG, "uploadAudioFile onFailure: " + t.toString());
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            invokeAnalyseFailedCallback();
        });
    }

    private void invokeAnalyseFailedCallback() {
        webViewHost.evaluateJs("javascript:analyseResultCallback(null)");
    }

    /**
     * listType is sent unchanged in the list_type slot of each NLU request.
     */
    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * The title goes into the NLU slot, selects the "children_day" page status in
     * dispatchUiLifeCycle, and is attached to button-click reports.
     */
    public void setH5Title(String title) {
        h5Title = title;
    }

    /**
     * True while the minimized float window is attached for a page that gave a float callback; it
     * stops TTS from pausing or resuming the page music.
     */
    private boolean isFloatAttached = false;
    /**
     * Set when launchSpeakWindow had to wait for the host's interaction; the state listener
     * launches again on state 1 while it is set.
     */
    private boolean pendingStart = false;
    /**
     * Last state received from the interaction listener; launchSpeakWindow cancels all
     * interactions instead of submitting when it is 101.
     */
    private int interactState;
    /**
     * The last request built by launchSpeakWindow; requestSubmitter submits this same object when
     * the host asks.
     */
    private InteractRequest pendingRequest;
    /**
     * Returned by the host when the state listener is registered; null until
     * registerInteractSession runs.
     */
    private InteractController interactSession;


    /**
     * Passed to the host with each request. The host calls it to start the stored request through
     * interactSession.
     */
    private final RequestSubmitListener requestSubmitter = new RequestSubmitListener() {
        @Override
        public void submitNewRequest() {
            interactSession.startInteraction(pendingRequest);
        }
    };


    /**
     * Attached to each float-window request. The final ASR text is sent to floatWindowCallback as
     * {"lastAsrResult":...} with the same escaping as invokeAsrCallback, and only while that
     * callback is set. Partial results are only logged.
     */
    private final SpeechListener recognizeListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            LogUtils2.debug(TAG, "onBeginningOfSpeech: ");
        }

        @Override
        public void onEndOfSpeech() {
            LogUtils2.debug(TAG, "onEndOfSpeech: ");
        }

        @Override
        public void onResults(Bundle results) {
            String asr = results.getString("result_key_asr");
            LogUtils2.debug(TAG, "onResults: " + asr + " bundle " + results);
            JSONObject asrResult = new JSONObject();
            try {
                asrResult.put("lastAsrResult", asr);
                String lastASR = asrResult.toString();
                if (!TextUtils.isEmpty(lastASR) && !TextUtils.isEmpty(floatWindowCallback)) {
                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                        sendLastAsrResult(lastASR);
                    });
                }
            } catch (JSONException e) {
                LogUtils2.error(TAG, "last asr callback happened exception");
            }
        }

        private void sendLastAsrResult(String lastASR) {
            webViewHost.evaluateJs("javascript:" + floatWindowCallback + "('"
                    + lastASR.replace("\\", "\\\\").replace("'", "\\'") + "')");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            LogUtils2.debug(TAG, "partial " + partialResults.getString("result_key_asr"));
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            //ignored
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            //ignored
        }
    };

    /**
     * The listener captures the launch arguments, so a deferred launch reuses them once the
     * interaction state reaches 1. Each call registers another listener and replaces
     * interactSession.
     */
    private void registerInteractSession(int speaker, String value, boolean isNeedRecognize, List<String> slist) {
        InteractStateListener stateListener = new InteractStateListener() {

            @Override
            public void onStateChanged(int state) {
                interactState = state;
                if (1 == webViewHost.getInteractionState() && pendingStart) {
                    launchSpeakWindow(speaker, value, isNeedRecognize, slist);
                }
            }
        };
        interactSession = webViewHost.addStateListener(stateListener);
    }

    /**
     * Without an interaction on the host, registers a listener and defers by setting pendingStart.
     * Once one exists, state 101 cancels all interactions instead of launching. Otherwise a window
     * request with the speaker (-1 or 3) is built and handed to the host together with
     * requestSubmitter.
     */
    private void launchSpeakWindow(int speaker, String ttsText, boolean isNeedRecognize, List<String> slist) {
        if (webViewHost.getInteraction() == null) {
            registerInteractSession(speaker, ttsText, isNeedRecognize, slist);
            pendingStart = true;
            return;
        }
        pendingStart = false;
        if (interactState == 101) {
            interactSession.cancelAllInteractions();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_window", true);
        bundle.putInt("extra_key_window_style", 64);
        bundle.putBoolean("extra_key_h5", true);
        bundle.putString("extra_key_appid", "agentforh5");
        bundle.putInt("extra_key_speaker", speaker);
        pendingRequest = new BaseRecognizeRequest(recognizeListener, bundle);
        webViewHost.submitRequest((BaseRecognizeRequest) pendingRequest, requestSubmitter);
    }

    /**
     * Stays a no-op if no float window was ever launched, because interactSession is only set by
     * registerInteractSession.
     */
    private void releaseInteractSession() {
        if (interactSession != null) {
            interactSession.cancelAllInteractions();
        }
    }

    /**
     * Read-match status handler. Each branch acts only while isRecognizing is set and clears it
     * under the lock, so one session gets one result. Statuses 23, 7, 8, 10, 11 and 12 report
     * fail, and 9 reports interrupt. Status 4 checks recognizeStopped first.
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) {
            int status = speechStatusEvent.getStatus();
            LogUtils2.debug(TAG, "onStatusChangeListener status: " + status + " mIsRecognizing:" + isRecognizing);
            switch (status) {
                case 23:
                    synchronized (PushViewPresenter.this) {
                        if (isRecognizing) {
                            isRecognizing = false;
                            notifyRecognitionResult(failResult);
                        }
                    }
                    break;
                case 7:
                case 8:
                case 10:
                case 11:
                case 12: {
                    synchronized (PushViewPresenter.this) {
                        if (isRecognizing) {
                            isRecognizing = false;
                            notifyRecognitionResult(failResult);
                        }
                    }
                }
                break;
                case 9:
                    synchronized (PushViewPresenter.this) {
                        if (isRecognizing) {
                            isRecognizing = false;
                            notifyRecognitionResult(interruptResult);
                        }
                    }
                    break;
                case 4:
                    synchronized (PushViewPresenter.this) {
                        if (isRecognizing) {
                            isRecognizing = false;
                            // After a stop request, interrupt is reported and the recognizer is
                            // reset 500 ms later on the main looper.
                            if (recognizeStopped) {
                                notifyRecognitionResult(interruptResult);
                                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AgentServiceManager.getInstance().resetRecognize();
                                    }
                                }, 500);
                            } else {
                                // The trimmed recognized text must equal recognitionText exactly:
                                // with target "open door", " open door " matches and "open the
                                // door" fails.
                                if (!TextUtils.isEmpty(recognizedText)
                                        && TextUtils.equals(recognitionText, recognizedText.trim())) {
                                    notifyRecognitionResult(successResult);
                                } else {
                                    notifyRecognitionResult(failResult);
                                }

                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Can end a session early: once a text card matches the target, recognition is stopped and
     * success reported. The later status 4 then finds isRecognizing false and does nothing.
     */
    private CardDataNotifier cardDataListener = new CardDataNotifier.CardDataChangeListener() {
        @Override
        public void onDataChangeListener(BaseCardData cardData) {
            LogUtils2.debug(TAG, "onDataChangeListener status: " + cardData);
            if (cardData instanceof AskCardData) {
                recognizedText = ((AskCardData) cardData).getTextContent();
                if (!TextUtils.isEmpty(recognizedText) &&
                        TextUtils.equals(recognizedText.trim(), recognitionText)) {
                    synchronized (PushViewPresenter.this) {
                        if (isRecognizing && !recognizeStopped) {
                            isRecognizing = false;
                            AgentServiceManager.getInstance().stopRecognize();
                            notifyRecognitionResult(successResult);
                        }
                    }
                }
            }
        }
    };
    /**
     * Continuous-dialogue setting saved by onResume and restored by onPause when NLU is enabled.
     */
    private boolean wasSpeechEnabled;

    /**
     * Dictation status handler: any of the listed statuses, including 13, which the read-match
     * handler ignores, sends an "end" reply with the latest recognizedText.
     */
    private OnSpeechStatusChangeListener asrStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) {
            int status = speechStatusEvent.getStatus();

            LogUtils2.debug(TAG, "mAsrSpeechStatusListener status: " + status + " mIsRecognizing:" + isRecognizing);
            switch (status) {
                case 4:
                case 23:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    onAsrRecognitionResult("end");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each text card replaces recognizedText and sends a "process" reply. It shares recognizedText
     * with the read-match card listener.
     */
    private CardDataNotifier askCardListener = new CardDataNotifier.CardDataChangeListener() {
        @Override
        public void onDataChangeListener(BaseCardData cardData) {
            LogUtils2.debug(TAG, "onDataChangeListener BaseCardData: " + cardData);
            if (cardData instanceof AskCardData) {
                recognizedText = ((AskCardData) cardData).getTextContent();
                onAsrRecognitionResult("process");
            }
        }
    };

    /**
     * Enabling registers the dictation listeners at once if the agent service is bound; onResume
     * adds them again. Disabling removes nothing; onPause and onDestroy remove them.
     */
    public void setNluEnabled(boolean isNluEnabled) {
        this.isNluEnabled = isNluEnabled;
        if (!isNluEnabled) {
            return;
        }

        if (AgentServiceManager.getInstance().getAgentService() != null) {
            AgentServiceManager.getInstance().addSpeechStatusListener(asrStatusListener);
            AgentServiceManager.getInstance().addCardDataListener(askCardListener);
        }
    }

    /**
     * param.quit defaults to false and param.tipMsg to null. The host's exit tip is set even when
     * param is absent, which gives (false, null).
     */
    public void quitDirect(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        boolean isQuit = false;
        String tipMsg = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("param")) {
                JSONObject jsonParam = jsonObj.getJSONObject("param");
                isQuit = jsonParam.has("quit") ? jsonParam.getBoolean("quit") : false;
                tipMsg = jsonParam.has("tipMsg") ? jsonParam.getString("tipMsg") : null;
            }
            webViewHost.setExitTip(isQuit, tipMsg);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "quitDirect Error!");
        }
    }

    /**
     * Reports the click with the page title, which may be null, and the button name.
     */
    public void reportButtonClick(String btnName) {
        Map<String, String> params = new HashMap<>();
        params.put("title", h5Title);
        params.put("btn_name", btnName);
        DataReportUtil.getInstance().scheduleReport("125|001|01|032", params);
    }

    /**
     * Reports the TTS stream volume, for example {"ttsVolume":7,"maxTtsVolume":15}. The reply is
     * sent from finally, so a failed parse still answers any earlier stored callback with whatever
     * was filled in. The callback and h5PageId persist for later calls.
     */
    public void getTtsVolume(String jsonData) {
        if (jsonData == null) {
            LogUtils2.error(TAG, "getTtsVolume data == null");
            return;
        }
        LogUtils2.info(TAG, "data = " + jsonData);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                ttsVolumeCallback = jsonObj.getString("callbackFunction");
            }
            if (jsonObj.has("h5_page_id")) {
                h5PageId = jsonObj.getString("h5_page_id");
            }
            int currentVolume = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
            int maxVolume = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
            jsonObject.put("ttsVolume", currentVolume);
            jsonObject.put("maxTtsVolume", maxVolume);
        } catch (JSONException e) {
            LogUtils2.errorWithThrowable(TAG, "getTtsVolume Error!", e);
        } finally {
            if (!TextUtils.isEmpty(ttsVolumeCallback)) {
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeTtsVolumeCallback(jsonObject);
                });
            }
        }
    }

    private void invokeTtsVolumeCallback(JSONObject jsonObject) {
        webViewHost.evaluateJs("javascript:" + ttsVolumeCallback + "('" + jsonObject.toString() + "')");
    }

    /**
     * Only stores the callback; the host reads it through getBackDownCallback. Without the key,
     * the earlier callback is kept.
     */
    public void registerBackDownCallback(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                backDownCallback = jsonObj.getString("callbackFunction");
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "backDownListener Error!");
        }
    }

    public String getBackDownCallback() {
        return backDownCallback;
    }

    /**
     * When logged out, accountOpenId stays null, and org.json put with a null value removes the
     * key, so the page receives '{}'. The callback name is not kept between calls.
     */
    public void getAccountStatus(String jsonData) {
        if (jsonData == null) {
            LogUtils2.error(TAG, "getAccountStatus data == null");
            return;
        }
        LogUtils2.info(TAG, "data = " + jsonData);
        JSONObject jsonObject = new JSONObject();
        String accountOpenIdCallback = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("callbackFunction")) {
                accountOpenIdCallback = jsonObj.getString("callbackFunction");
            }
            String accountOpenId = null;
            if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
                accountOpenId = AccountUtils.getOpenId(AgentApplication.getContext());
            }

            jsonObject.put("accountOpenId", accountOpenId);
        } catch (JSONException e) {
            LogUtils2.errorWithThrowable(TAG, "getAccountOpenId Error!", e);
        } finally {
            if (!TextUtils.isEmpty(accountOpenIdCallback)) {
                String finalAccountOpenIdCallback = accountOpenIdCallback;
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    invokeAccountOpenIdCallback(finalAccountOpenIdCallback, jsonObject);
                });
            }
        }
    }

    private void invokeAccountOpenIdCallback(String finalAccountOpenIdCallback, JSONObject jsonObject) {
        webViewHost.evaluateJs("javascript:" + finalAccountOpenIdCallback + "('" + jsonObject.toString() + "')");
    }

    /**
     * Only param.auto set to true does anything. The gesture requirement is lifted on the main
     * thread, and the optional callback is then called with no arguments.
     */
    public void autoMediaPlay(WebView webView, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        LogUtils2.info(TAG, "autoMediaPlay data = " + data);
        try {
            JSONObject jsonObj = new JSONObject(data);

            String callbackFunction = null;
            if (jsonObj.has("callbackFunction")) {
                callbackFunction = jsonObj.getString("callbackFunction");
            }

            if (jsonObj.has("param")) {
                JSONObject jsonParam = jsonObj.getJSONObject("param");
                boolean isAutoMute = jsonParam.has("auto") ? jsonParam.getBoolean("auto") : false;
                if (isAutoMute) {
                    String finalCallbackFunction = callbackFunction;
                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                        allowMediaPlayback(webView, finalCallbackFunction);
                    });
                }
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "autoMediaPlay, err");
        }
    }

    /**
     * The callback is still called when the WebView or its settings are null, even though nothing
     * was changed.
     */
    private void allowMediaPlayback(WebView webView, String callbackFunction) {
        if (webView == null || webView.getSettings() == null) {
            LogUtils2.info(TAG, "webView is null " + (webView == null));
        } else {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (!TextUtils.isEmpty(callbackFunction)) {
            webViewHost.evaluateJs("javascript:" + callbackFunction + "()");
        }
    }

    /**
     * Must run before the page loads so JavaScript, DOM storage and the layout settings apply. The
     * user agent gets "android/client" appended with no separator.
     */
    public void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2);
        }
        webView.getSettings().setDomStorageEnabled(true);

        //禁用文件访问
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        //禁用缩放，调整页面布局
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        String userAgentString = webView.getSettings().getUserAgent() + "android/client";
        webView.getSettings().setUserAgentString(userAgentString);
    }
    /**
     * Sets each device and account value as a "name = value" cookie for pushViewUrl, URL-encoded
     * as UTF-8. A null value becomes the literal text null. vvc_av repeats the system version, and
     * vvc_u repeats vvc_ufsid. The three device-id cookies are added only when OAID is supported.
     */
    public void setWebCookies(String pushViewUrl) {
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        String vvc_imei = DeviceInfo.getImei(context);
        String vvc_model = DeviceInfo.getModel();
        String vvc_ufsid = DeviceInfo.getUfsid();
        String vvc_app_version = String.valueOf(DeviceInfo.getVersionCode(context));
        String vvc_sysver = DeviceInfo.getSystemVersion();
        String vvc_an = String.valueOf(DeviceInfo.getAndroidVersion());
        String vvc_product = DeviceInfo.getProductName();
        String vvc_r = AccountUtils.getVivoToken(AgentApplication.getContext());
        String vvc_elapsedtime = String.valueOf(DeviceInfo.getElapsedTime());
        String vvc_openid = AccountUtils.getOpenId(AgentApplication.getContext());
        String emmcId = ImeiProvider.getEmmcId(context);
        String vvc_oaid = DeviceIdentifier.getOaid();
        String vvc_aaid = DeviceIdentifier.getAaid();
        String vvc_vaid = DeviceIdentifier.getVaid();

        String packageName;
        // Any URL containing "pointh5" gets a fixed package name in vvc_pn instead of this app's
        // package.
        if (pushViewUrl.contains("pointh5")) {
            packageName = "com.vivo.base.agent";
        } else {
            packageName = DeviceInfo.getPackageName();
        }
        try {
            cm.setCookie(pushViewUrl, "vvc_imei = " + (vvc_imei != null ? URLEncoder.encode(vvc_imei, "UTF-8") : vvc_imei));
            cm.setCookie(pushViewUrl, "vvc_model = " + (vvc_model != null ? URLEncoder.encode(vvc_model, "UTF-8") : vvc_model));
            cm.setCookie(pushViewUrl, "vvc_ufsid = " + (vvc_ufsid != null ? URLEncoder.encode(vvc_ufsid, "UTF-8") : vvc_ufsid));
            cm.setCookie(pushViewUrl, "vvc_app_version = " + (vvc_app_version != null ? URLEncoder.encode(vvc_app_version, "UTF-8") : vvc_app_version));
            cm.setCookie(pushViewUrl, "vvc_sysver = " + (vvc_sysver != null ? URLEncoder.encode(vvc_sysver, "UTF-8") : vvc_sysver));
            cm.setCookie(pushViewUrl, "vvc_product = " + (vvc_product != null ? URLEncoder.encode(vvc_product, "UTF-8") : vvc_product));
            cm.setCookie(pushViewUrl, "vvc_an = " + (vvc_an != null ? URLEncoder.encode(vvc_an, "UTF-8") : vvc_an));
            cm.setCookie(pushViewUrl, "vvc_av = " + (vvc_sysver != null ? URLEncoder.encode(vvc_sysver, "UTF-8") : vvc_sysver));
            cm.setCookie(pushViewUrl, "vvc_r = " + (vvc_r != null ? URLEncoder.encode(vvc_r, "UTF-8") : vvc_r));
            cm.setCookie(pushViewUrl, "vvc_elapsedtime = " + (vvc_elapsedtime != null ? URLEncoder.encode(vvc_elapsedtime, "UTF-8") : vvc_elapsedtime));
            cm.setCookie(pushViewUrl, "vvc_pn = " + (packageName != null ? URLEncoder.encode(packageName, "UTF-8") : packageName));
            cm.setCookie(pushViewUrl, "vvc_u = " + (vvc_ufsid != null ? URLEncoder.encode(vvc_ufsid, "UTF-8") : vvc_ufsid));

            if (ActivityFlagUtil.isOaidSupported()) {
                cm.setCookie(pushViewUrl, "vvc_oaid = " + (vvc_oaid != null ? URLEncoder.encode(vvc_oaid, "UTF-8") : vvc_oaid));
                cm.setCookie(pushViewUrl, "vvc_aaid = " + (vvc_aaid != null ? URLEncoder.encode(vvc_aaid, "UTF-8") : vvc_aaid));
                cm.setCookie(pushViewUrl, "vvc_vaid = " + (vvc_vaid != null ? URLEncoder.encode(vvc_vaid, "UTF-8") : vvc_vaid));
            }

            cm.setCookie(pushViewUrl, "vvc_openid = " + (vvc_openid != null ? URLEncoder.encode(vvc_openid, "UTF-8") : vvc_openid));
            // cookie 签名
            Map<String, String> target = new HashMap<>();
            target.put("vvc_imei", vvc_imei);
            target.put("vvc_model", vvc_model);
            target.put("vvc_u", vvc_ufsid);
            target.put("vvc_n", vvc_r);
            target.put("vvc_elapsedtime", vvc_elapsedtime);
            target.put("vvc_openid", vvc_openid);
            if (ActivityFlagUtil.isOaidSupported()) {
                target.put("vvc_oaid", vvc_oaid);
                target.put("vvc_vaid", vvc_vaid);
                target.put("vvc_aaid", vvc_aaid);
            }

            String signCookie = "vvc_s = " + Wave.getValueForCookies(AgentApplication.getContext(), target);
            cm.setCookie(pushViewUrl, signCookie);
        } catch (UnsupportedEncodingException e) {
            LogUtils2.info(TAG, "utf-8 is not supported");
        }
        // Pushes the cookies set above to storage; an encoding failure skips the remaining cookies
        // but still syncs.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Called from onDestroy; it removes all cookies from the shared CookieManager, including those
     * of other pages.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

}
