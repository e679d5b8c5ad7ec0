package com.vivo.agent.event;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.actor.sdk.Response;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.bean.CommandStepBean;
import com.vivo.agent.base.model.bean.QuickCommandBean;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.UniversalListCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.speech.SpeechManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub between the command executors, the speech engine and the windows. Executors ask it to
 * show (requestDisplay, requestCardView, requestAsk), to speak (requestNlg) and report the
 * command's result (onRespone); it keeps the state of the running command (current and caller
 * app, NLU slots, the scene payload, the session) and hands requests to the registered
 * {@link EventDispatchListener} (the agent service). Text commands go to the speech engine as
 * {@link RecognizeRequestEvent}s on the EventBus; speech status events from the EventBus are
 * passed on to the service and to the speech status listeners.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";

    /**
     * Command status told to the command status listeners, in the notify types the windows and chat
     * pages read: 3 a command starts, 4 it ends (or waits for the user). notifyAgent's types reach
     * them too (0 gone to an app, 15, 27 and 28 open the chat pages...).
     */
    public static final int COMMAND_STATUS_START = 3;
    public static final int COMMAND_STATUS_END = 4;

    /** States given to the service's receiveState for a command's result (isExecuteSuccess tells which). */
    public static final int STATE_SUCCESS = 4;
    public static final int STATE_FAILURE = 4;
    public static final int STATE_INTERACTION = 6;

    private static volatile EventDispatcher sInstance;

    private volatile EventDispatchListener mListener;
    private volatile ExecutionMutexListener mMutexListener;
    private final List<OnSpeechStatusChangeListener> mSpeechListeners = new CopyOnWriteArrayList<>();
    private final List<OnCommandStatusChangeListener> mCommandListeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> mNluSlots = new ConcurrentHashMap<>();

    private volatile String mCurrentApp;
    private volatile ComponentName mCurrentActivity;
    private volatile String mCurrentPhoneApp;
    private volatile ComponentName mCurrentPhoneActivity;
    private volatile String mCallerApp;
    private volatile ComponentName mCallerActivity;
    private volatile int mCallerDisplayId;
    private volatile LocalSceneItem mCurrentVerticalPayload;
    private volatile String mCurrentSessionId;
    private volatile String mPushId;
    private volatile List<String> mRecommendQuery;
    private volatile boolean mNeedRecommend = true;
    private volatile boolean mAsk;
    private volatile boolean mExecuteSuccess;
    private volatile boolean mCmdRunning;
    /** A command has ended (onRespone) since the execution was last released or reset. */
    private volatile boolean mCmdEnded;
    private volatile boolean mTimeSceneTaskRunningBg;
    private volatile String mLastResult;
    private volatile String mPendingConfirmText;
    private volatile Runnable mPendingRunnable;
    /** The steps of a quick command still to run, each after the one before has succeeded. */
    private final Queue<String> mCommandTask = new ConcurrentLinkedQueue<>();

    public static EventDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (EventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new EventDispatcher();
                }
            }
        }
        return sInstance;
    }

    private EventDispatcher() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            LogUtils.w(TAG, "register EventBus failed: " + e.getMessage());
        }
    }

    // ---- listeners ----

    public void registerListener(EventDispatchListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    public void registerMutexListener(ExecutionMutexListener listener) {
        mMutexListener = listener;
    }

    public void unregisterMutexListener() {
        mMutexListener = null;
    }

    public void addOnSpeechStatusChangeListener(OnSpeechStatusChangeListener listener) {
        if (listener != null && !mSpeechListeners.contains(listener)) {
            mSpeechListeners.add(listener);
        }
    }

    public void removeOnSpeechStatusChangeListener(OnSpeechStatusChangeListener listener) {
        mSpeechListeners.remove(listener);
    }

    public void addOnCommandStatusChangeListener(OnCommandStatusChangeListener listener) {
        if (listener != null && !mCommandListeners.contains(listener)) {
            mCommandListeners.add(listener);
        }
    }

    public void removeOnCommandStatusChangeListener(OnCommandStatusChangeListener listener) {
        mCommandListeners.remove(listener);
    }

    /**
     * Speech status events posted on the EventBus go to the service and every speech listener; a
     * listener whose process died is dropped.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSpeechStatusEvent(SpeechStatusEvent event) {
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.onSpeechStatusChanged(event);
        }
        for (OnSpeechStatusChangeListener l : mSpeechListeners) {
            try {
                l.onStatusChangeListener(event);
            } catch (RemoteException e) {
                mSpeechListeners.remove(l);
            } catch (Exception e) {
                LogUtils.e(TAG, "speech listener failed", e);
            }
        }
        // Speech done with no command running or asking: the execution is free again (a message
        // broadcast reads its next message or asks to reply), as mode 18, or as mode 15 after a
        // command has ended (the message it answered is done with); else continuous dialogue (no
        // duplex) listens again.
        ExecutionMutexListener mutexListener = mMutexListener;
        if (event.getStatus() == 18 && !mCmdRunning && !mAsk && mutexListener != null) {
            mutexListener.onMutexReleased(0, mCmdEnded ? 15 : 18);
            mCmdEnded = false;
        } else if (event.getStatus() == 18 && !mCmdRunning && !mAsk && !SpeechManager.getInstance().isDuplexEnabled()
                && SpeechManager.getInstance().isContinuousDialogueEnabled()) {
            AgentServiceManager.getInstance().sendRecognizeTTSStart(10L);
        }
    }

    private void notifyCommandStatus(int status) {
        for (OnCommandStatusChangeListener l : mCommandListeners) {
            try {
                l.onCommandStatus(status);
            } catch (RemoteException e) {
                mCommandListeners.remove(l);
            } catch (Exception e) {
                LogUtils.e(TAG, "command listener failed", e);
            }
        }
    }

    // ---- apps and activities ----

    public void updateCurrentApp(String packageName, ComponentName activity) {
        mCurrentApp = packageName;
        mCurrentActivity = activity;
    }

    public String getCurrentApp() {
        return mCurrentApp;
    }

    public ComponentName getCurrentActivity() {
        return mCurrentActivity;
    }

    public void updateCurrentPhoneApp(String packageName, ComponentName activity) {
        mCurrentPhoneApp = packageName;
        mCurrentPhoneActivity = activity;
    }

    public String getCurrentPhoneApp() {
        return mCurrentPhoneApp;
    }

    public ComponentName getCurrentPhoneActivity() {
        return mCurrentPhoneActivity;
    }

    public void updateCallerApp(String packageName, ComponentName activity) {
        mCallerApp = packageName;
        mCallerActivity = activity;
    }

    public void updateCallerApp(int displayId, String packageName, ComponentName activity) {
        mCallerDisplayId = displayId;
        updateCallerApp(packageName, activity);
    }

    public String getCallerApp() {
        return mCallerApp;
    }

    public ComponentName getCallerActivity() {
        return mCallerActivity;
    }

    public int getCallerDisplayId() {
        return mCallerDisplayId;
    }

    // ---- NLU slots ----

    public void putNluSlot(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        mNluSlots.put(key, value);
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.putNluRequestSlot(key, value);
        }
    }

    public void removeNluSlot(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mNluSlots.remove(key);
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.removeNluRequestSlot(key);
        }
    }

    public void clearNluSlot() {
        mNluSlots.clear();
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.updateNluRequestSlot(null);
        }
    }

    /**
     * Replaces the slots sent with the next NLU request (the service keeps app_id and app_wait).
     */
    public void refreshNluSlot(Map<String, String> slots) {
        mNluSlots.clear();
        if (slots != null) {
            for (Map.Entry<String, String> e : slots.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    mNluSlots.put(e.getKey(), e.getValue());
                }
            }
        }
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.updateNluRequestSlot(slots);
        }
    }

    public Map<String, String> getNluSlots() {
        return new HashMap<>(mNluSlots);
    }

    // ---- scene payload and session ----

    public void setCurrentVerticalPayload(LocalSceneItem item) {
        mCurrentVerticalPayload = item;
        if (item != null && !TextUtils.isEmpty(item.getSessionId())) {
            mCurrentSessionId = item.getSessionId();
        }
    }

    /**
     * The scene of the running command; reading it hands it over (it is cleared).
     */
    public LocalSceneItem getCurrentVerticalPayload() {
        LocalSceneItem item = mCurrentVerticalPayload;
        mCurrentVerticalPayload = null;
        return item;
    }

    public LocalSceneItem getCurrentVerticalPayloadNotClear() {
        return mCurrentVerticalPayload;
    }

    public void clearLastPayload() {
        mCurrentVerticalPayload = null;
    }

    public String getCurrentSessionId() {
        return mCurrentSessionId;
    }

    public void setCurrentSessionId(String sessionId) {
        mCurrentSessionId = sessionId;
    }

    public void setPushID(String pushId) {
        mPushId = pushId;
    }

    public String getPushID() {
        return mPushId;
    }

    public void setmRecommendQuery(List<String> recommendQuery) {
        mRecommendQuery = recommendQuery == null ? null : new ArrayList<>(recommendQuery);
    }

    public List<String> getmRecommendQuery() {
        return mRecommendQuery;
    }

    public void setNeedRecommend(boolean needRecommend) {
        mNeedRecommend = needRecommend;
    }

    public boolean isNeedRecommend() {
        return mNeedRecommend;
    }

    public boolean isAsk() {
        return mAsk;
    }

    public boolean isExecuteSuccess() {
        return mExecuteSuccess;
    }

    public boolean cmdIsRunning() {
        return mCmdRunning;
    }

    public boolean isRuning() {
        return mCmdRunning;
    }

    public boolean isTimeSceneTaskRunningBg() {
        return mTimeSceneTaskRunningBg;
    }

    public void setTimeSceneTaskRunningBg(boolean running) {
        mTimeSceneTaskRunningBg = running;
    }

    public String getLastResult() {
        return mLastResult;
    }

    public boolean isJsonValid(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- showing and speaking ----

    public void requestCardView(BaseCardData cardData) {
        if (cardData == null) {
            return;
        }
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.addCardView(cardData);
        } else {
            LogUtils.w(TAG, "requestCardView without listener: " + cardData);
        }
    }

    /**
     * Shows the card and sends the given slots with the next NLU request (the user's answer to
     * the card is understood in its context).
     */
    public void requestCardView(BaseCardData cardData, Map<String, String> slots) {
        refreshNluSlot(slots);
        requestCardView(cardData);
    }

    public void requestDisplay(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mAsk = false;
        requestCardView(new AnswerCardData(text));
    }

    /**
     * Shows the text; with recommend off, no follow-up suggestions are offered for it.
     */
    public void requestDisplay(String text, boolean recommend) {
        setNeedRecommend(recommend);
        requestDisplay(text);
    }

    public void requestContentDisplay(String text) {
        requestDisplay(text);
    }

    public void requestNlg(String text, boolean autoStopFloatMsg) {
        requestLocalNlg(text, autoStopFloatMsg, false);
    }

    public void requestLocalNlg(String text, boolean autoStopFloatMsg, boolean forceLocal) {
        EventDispatchListener listener = mListener;
        if (listener != null && !TextUtils.isEmpty(text)) {
            listener.requestNlg(text, autoStopFloatMsg, forceLocal);
        }
    }

    public void requestNlg(Uri audioUri) {
        EventDispatchListener listener = mListener;
        if (listener != null && audioUri != null) {
            listener.requestNlg(audioUri);
        }
    }

    public void requestNlgWithEmotion(String text, String emotion, boolean autoStopFloatMsg) {
        EventDispatchListener listener = mListener;
        if (listener != null && !TextUtils.isEmpty(text)) {
            listener.requestNlgWithEmotion(text, emotion, autoStopFloatMsg, false);
        }
    }

    /**
     * Asks the user: shows the question and speaks it; the next answer continues this command.
     * A shown question is listened for once spoken (with no window open too, as for an app's
     * in-call ask); a caller that only speaks it decides itself whether to listen.
     */
    public void requestAsk(String text) {
        requestAsk(text, true, true);
    }

    public void requestAsk(String text, boolean display, boolean speak) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mAsk = true;
        notifyCommandStatus(COMMAND_STATUS_END);
        if (display) {
            requestCardView(new AskCardData(text));
        }
        if (speak) {
            requestNlg(text, true);
            if (display) {
                AgentServiceManager.getInstance().sendRecognizeTTSStart(0L);
            }
        }
    }

    /**
     * Asks to confirm: a choice card with the two texts; saying or tapping the confirm text runs
     * the action.
     */
    public void requestRunnableIntent(String confirmText, String cancelText, Runnable action) {
        mPendingConfirmText = confirmText;
        mPendingRunnable = action;
        mAsk = true;
        requestCardView(new SelectCardData("", cancelText, confirmText));
    }

    // ---- commands ----

    public void sendCommand(String text) {
        sendCommand(text, 0, false);
    }

    public void sendCommand(String text, int source) {
        sendCommand(text, source, false);
    }

    public void sendCommand(String text, boolean fromKeyboard) {
        sendCommand(text, 0, fromKeyboard);
    }

    /**
     * Sends a text command to the speech engine (as the user had said it); it answers a pending
     * ask. A pending confirmation whose confirm text this is runs instead.
     */
    public void sendCommand(String text, int source, boolean fromKeyboard) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable pending = mPendingRunnable;
        if (pending != null && TextUtils.equals(text, mPendingConfirmText)) {
            mPendingRunnable = null;
            mPendingConfirmText = null;
            mAsk = false;
            pending.run();
            return;
        }
        mPendingRunnable = null;
        mPendingConfirmText = null;
        mAsk = false;
        if (source != 0) {
            putNluSlot("query_source", String.valueOf(source));
        }
        mCmdRunning = true;
        notifyCommandStatus(COMMAND_STATUS_START);
        RecognizeRequestEvent event = new RecognizeRequestEvent(RecognizeRequestEvent.TYPE_TEXT);
        event.setAction(RecognizeRequestEvent.ACTION_START);
        event.setCommand(text);
        event.setQuerySource(source);
        EventBus.getDefault().post(event);
    }

    /**
     * Runs a quick command: its steps are sent as text commands one after another, the next when
     * the one before has succeeded; a failed step drops the rest.
     */
    public void sendCommandTask(List<QuickCommandBean.StepBean> steps, String id, String skillId) {
        mCommandTask.clear();
        if (steps != null) {
            for (QuickCommandBean.StepBean step : steps) {
                if (step != null && !TextUtils.isEmpty(step.getContent())) {
                    mCommandTask.add(step.getContent());
                }
            }
        }
        LogUtils.i(TAG, "sendCommandTask " + id + ", skill " + skillId + ", steps " + mCommandTask.size());
        sendNextTaskStep();
    }

    /** Runs the steps of a task (e.g. a time-scene reminder's app action) in turn. */
    public void sendCommandTask(List<CommandStepBean> steps) {
        sendCommandTask(steps == null ? null : new ArrayList<QuickCommandBean.StepBean>(steps), null, null);
    }

    private boolean sendNextTaskStep() {
        String step = mCommandTask.poll();
        if (step == null) {
            return false;
        }
        sendCommand(step);
        return true;
    }

    /**
     * A response asking to confirm (ux type 2): a choice card with the payload's cancel and confirm
     * words; the payload goes with the next request, so the answer is understood as one to it.
     */
    public void requestDialogCard(Response response) {
        Map<String, String> payload = response.getPayload();
        mAsk = true;
        requestCardView(new SelectCardData(response.getNlg(), payload.get("cancel"), payload.get("confirm"),
                payload.get("package")), payload);
    }

    /**
     * A response offering a list (ux type 3): the payload's list_content (a JSON array of texts)
     * as a list card; the payload goes with the next request.
     */
    public void requestListCard(Response response) {
        Map<String, String> payload = response.getPayload();
        List<String> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(payload.getOrDefault("list_content", "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(array.optString(i));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "requestListCard bad list " + e.getMessage());
        }
        mAsk = true;
        requestCardView(new UniversalListCardData(response.getNlg(), items), payload);
    }

    /**
     * An understood intent from another page (a query card, a game) goes back to the engine as
     * the text it carries.
     */
    public void requestNlu(Intent intent) {
        if (intent == null) {
            return;
        }
        String query = intent.getStringExtra("query");
        if (TextUtils.isEmpty(query) && intent.getData() != null) {
            query = intent.getData().getQueryParameter("query");
        }
        sendCommand(query);
    }

    /** A task's intent text (for example a playground energy task) goes to the engine as a command. */
    public void requestNlu(String query) {
        requestNlu(query, false);
    }

    public void requestNlu(String query, boolean fromKeyboard) {
        sendCommand(query, fromKeyboard);
    }

    /**
     * An executor's answer to the running command: IntentExecutor takes it from the bus and its
     * voice engine shows the card and says the text.
     */
    public void dispatchResponse(Response response) {
        if (response != null) {
            EventBus.getDefault().post(response);
        }
    }

    /**
     * A command for the executors of another app (the actors): it goes to the actor manager
     * service.
     */
    public void sendIntentCommand(IntentCommand command) {
        if (command != null) {
            AmServiceManager.getInstance().sendIntentCommand(command);
        }
    }

    /**
     * Tells the service and the command status listeners a notify type of the running command
     * (e.g. 0 gone to an app, 4 finished, 15 open the chat page).
     */
    public void notifyAgent(int state) {
        EventDispatchListener listener = mListener;
        if (listener != null) {
            listener.receiveState(state);
        }
        notifyCommandStatus(state);
    }

    /**
     * The executor's result for the running command: "success", "failure", "userinteraction"
     * (waiting for the user) or another failure word. The command ends unless it waits for the
     * user.
     */
    public void onRespone(String result) {
        mLastResult = result;
        if ("userinteraction".equals(result)) {
            mAsk = true;
            notifyAgent(STATE_INTERACTION);
            notifyCommandStatus(COMMAND_STATUS_END);
            return;
        }
        boolean success = "success".equals(result);
        if (!success) {
            mCommandTask.clear();
        } else if (sendNextTaskStep()) {
            return;
        }
        mExecuteSuccess = success;
        mCmdRunning = false;
        mAsk = false;
        mCmdEnded = true;
        notifyAgent(success ? STATE_SUCCESS : STATE_FAILURE);
    }

    public void onResponseForFailure(String reason) {
        LogUtils.i(TAG, "onResponseForFailure: " + reason);
        onRespone("failure");
        mLastResult = reason;
    }

    /**
     * Drops the running command's state; reason tells who reset it.
     */
    public void resetCommandExecutor(int reason) {
        LogUtils.i(TAG, "resetCommandExecutor: " + reason);
        boolean wasRunning = mCmdRunning;
        mCmdRunning = false;
        mAsk = false;
        mCmdEnded = false;
        mPendingRunnable = null;
        mPendingConfirmText = null;
        if (wasRunning) {
            notifyCommandStatus(COMMAND_STATUS_END);
        }
        ExecutionMutexListener mutexListener = mMutexListener;
        if (mutexListener != null) {
            mutexListener.onMutexReleased(0, reason);
        }
    }

    /**
     * What the agent service does for the dispatcher.
     */
    public interface EventDispatchListener {
        boolean isInAppSession();

        void onSpeechStatusChanged(SpeechStatusEvent speechStatusEvent);

        void cancelRecognize(int cancelReason);

        void updateNluRequestSlot(Map<String, String> extras);

        void putNluRequestSlot(String key, String value);

        void removeNluRequestSlot(String key);

        void addCardView(BaseCardData cardData);

        void requestNlg(String text, boolean autoStopFloatMsg, boolean forceLocal);

        void requestNlg(Uri audioUrl);

        void requestNlgWithEmotion(String text, String emotion, boolean autoStopFloatMsg, boolean forceLocal);

        void receiveState(int type);

        void removeAndNlg(String text);
    }

    /**
     * Told when a command stops holding the execution (another may start after delay ms).
     */
    public interface ExecutionMutexListener {
        void onMutexReleased(int delay, int releaseMode);
    }
}
