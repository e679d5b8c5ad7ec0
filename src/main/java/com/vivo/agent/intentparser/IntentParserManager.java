package com.vivo.agent.intentparser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.DisplayContent;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.display.DisplayDispatcher;
import com.vivo.agent.intentparser.model.CommonPageData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.pushview.scene.SceneItemHolder;
import com.vivo.agent.specialanimation.SpecialAnimationReporter;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the recognised commands (vertical payloads, handed over by IntentExecutor) and dispatches
 * each to the command builder of its domain: the action "domain.intent" picks the builder through
 * {@link CommandFactory}; the builder runs it and answers through EventDispatcher.
 * A scene that may not run on the lock screen (screenLock "0") while the screen is locked waits
 * for the unlock (isWaitLock); USER_PRESENT runs it, WAIT_LOCK_TIME_OUT drops it.
 * A scene whose extra info names the user's words ("asr") may bring an easter egg: type "2" is a
 * frame animation (its "intentAttrId", "imagesUrl" or "frameAnimIndex" name the frames), and a
 * trigger word of rain_animation_words rains (a time word only on its dates).
 * A scene whose slots carry "h5_page_id" answers an H5 page's NLU check: it goes to the page as a
 * SceneItemHolder (type 2) on the event bus.
 * A scene whose display is a list of display steps (a JSON array of DisplayContent: sub_view, nlg,
 * display_data) runs through DisplayDispatcher instead of a builder; a "jump" step opens its page.
 */
public class IntentParserManager {
    private static final String TAG = "IntentParserManager";
    public static final String ACTION_WAIT_LOCK_TIME_OUT = "com.vivo.agent.action.WAIT_LOCK_TIME_OUT";

    private static volatile IntentParserManager sInstance;

    private volatile VivoPayload mCurrentVerticalsPayload;
    private volatile boolean mExcuteStatus;
    private volatile LocalSceneItem mWaitLockItem;
    private volatile BaseCardData mCheckPushGuideCard;

    public static IntentParserManager getInstance() {
        if (sInstance == null) {
            synchronized (IntentParserManager.class) {
                if (sInstance == null) {
                    sInstance = new IntentParserManager();
                }
            }
        }
        return sInstance;
    }

    private IntentParserManager() {
    }

    private Context getContext() {
        return BaseApplication.Companion.getContext();
    }

    public void onPayloadEvent(PayloadDispatcherEvent event) {
        if (event == null || !(event.getPayload() instanceof VerticalsPayload)) {
            return;
        }
        VerticalsPayload payload = (VerticalsPayload) event.getPayload();
        List<SceneItem> scenes = payload.getSceneList();
        if (scenes == null || scenes.isEmpty() || scenes.get(0) == null) {
            LogUtils2.w(TAG, "empty verticals payload");
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        mCurrentVerticalsPayload = payload;
        LocalSceneItem item = toLocalSceneItem(scenes.get(0), payload.getSessionId());
        EventDispatcher.getInstance().setCurrentVerticalPayload(item);
        showSpecialAnimation(item.getExtraInfo());
        if ("0".equals(item.getScreenLock()) && isScreenLocked()) {
            LogUtils2.i(TAG, "wait for unlock: " + item.getAction());
            mWaitLockItem = item;
            return;
        }
        dispatch(item);
    }

    /** Runs one scene through the builder of its domain. */
    public void dispatch(LocalSceneItem item) {
        String action = item.getAction();
        if (TextUtils.isEmpty(action)) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        if (item.getSlot() != null && item.getSlot().containsKey("script_data")) {
            // A command carrying its script (eAgent) runs on the actors.
            EventDispatcher.getInstance().sendIntentCommand(new IntentCommand(0, 0, item.getNlg().get("text"), action,
                    new HashMap<>(item.getSlot()), null, null, false));
            return;
        }
        if (item.getSlot() != null && item.getSlot().containsKey("h5_page_id")) {
            // The answer to an H5 page's NLU check (its page id comes back in the slots) goes to
            // the page (PushViewPresenter).
            EventBus.getDefault().post(new SceneItemHolder(2, item));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        List<DisplayContent> steps = displaySteps(item.getDisplay());
        if (steps != null && !steps.isEmpty()) {
            // Slot turn_owner ends the playground's interaction game once the steps are spoken.
            PlaygroundDataManager.getInstance().setQuery(item.getSlot() == null ? null : item.getSlot().get("turn_owner"));
            DisplayDispatcher.getInstance().start(item, steps);
            return;
        }
        int dot = action.indexOf('.');
        String domain = dot > 0 ? action.substring(0, dot) : action;
        CommandBuilder builder = CommandFactory.getCommandBuilder(getContext(), domain);
        if (builder == null) {
            LogUtils2.w(TAG, "no command builder for " + action);
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        mExcuteStatus = true;
        try {
            builder.buildCommand(item, action);
        } finally {
            mExcuteStatus = false;
        }
    }

    private static List<DisplayContent> displaySteps(String display) {
        if (display == null || !display.trim().startsWith("[")) {
            return null;
        }
        try {
            return new Gson().fromJson(display, new TypeToken<List<DisplayContent<CommonPageData>>>() { }.getType());
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "display steps " + display, e);
            return null;
        }
    }

    private void showSpecialAnimation(Map<String, String> extraInfo) {
        String asr = extraInfo == null ? null : extraInfo.get("asr");
        if (TextUtils.isEmpty(asr)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>(extraInfo);
        final int type;
        if ("2".equals(extraInfo.get("type"))) {
            type = FloatViewManager.TYPE_FRAME_ANIMATION;
        } else if (Arrays.asList(getContext().getResources().getStringArray(R.array.rain_animation_words)).contains(asr)) {
            type = FloatViewManager.TYPE_RAIN_ANIMATION;
            params.put("content", asr);
            SpecialAnimationReporter.INSTANCE.reportRainStart(asr);
        } else {
            return;
        }
        TaskExecutor.getInstance().scheduleOnMain(() -> FloatViewManager.getInstance().showFloatView(type, params));
    }

    static LocalSceneItem toLocalSceneItem(SceneItem scene, String sessionId) {
        Map<String, String> nlg = new HashMap<>();
        String nlgText = scene.getNlg();
        if (!TextUtils.isEmpty(nlgText)) {
            try {
                JSONObject json = new JSONObject(nlgText);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    nlg.put(key, json.optString(key));
                }
            } catch (Exception e) {
                nlg.put("text", nlgText);
            }
        }
        LocalSceneItem item = new LocalSceneItem(scene.getAction(), scene.getExecutable(), scene.getScreenLock(),
                scene.getRecommendQuery(), scene.getDisplay(), nlg, scene.getSlot(), scene.getExtraInfo());
        item.setSessionId(TextUtils.isEmpty(scene.getSessionId()) ? sessionId : scene.getSessionId());
        return item;
    }

    private boolean isScreenLocked() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        android.app.KeyguardManager km = context.getSystemService(android.app.KeyguardManager.class);
        return km != null && km.isKeyguardLocked();
    }

    /** Screen events from AgentService: the unlock runs the waiting scene, the time-out drops it. */
    public void onScreenReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LocalSceneItem item = mWaitLockItem;
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            mWaitLockItem = null;
            if (item != null) {
                dispatch(item);
            }
        } else if (ACTION_WAIT_LOCK_TIME_OUT.equals(intent.getAction())
                || "com.vivo.agent.action.WAIT_FLIP_SPLIT_TIME_OUT".equals(intent.getAction())) {
            mWaitLockItem = null;
            if (item != null) {
                EventDispatcher.getInstance().onResponseForFailure("wait_lock_time_out");
            }
        }
    }

    public VivoPayload getCurrentVerticalsPayload() {
        return mCurrentVerticalsPayload;
    }

    public boolean isWaitLock() {
        return mWaitLockItem != null;
    }

    public boolean isExcuteStatus() {
        return mExcuteStatus;
    }

    public void setCheckPushGuideCard(BaseCardData cardData) {
        mCheckPushGuideCard = cardData;
    }

    public BaseCardData getCheckPushGuideCard() {
        return mCheckPushGuideCard;
    }
}
