package com.vivo.agent.executor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.gson.Gson;
import com.vivo.actor.IActorManagerService;
import com.vivo.actor.IDictationCallback;
import com.vivo.actor.ISkillCallback;
import com.vivo.actor.ISkillTestCallback;
import com.vivo.actor.sdk.ActionHandler;
import com.vivo.actor.sdk.ActorEventListener;
import com.vivo.actor.sdk.ActorManagerApi;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.IAgentCallback;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.skill.Skill;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.executor.actor.ActorManager;
import com.vivo.agent.executor.screen.ScreenManager;
import com.vivo.agent.executor.skill.ClickActionHandler;
import com.vivo.agent.executor.skill.CoordinateClickHandler;
import com.vivo.agent.executor.skill.PayloadBuilder;
import com.vivo.agent.executor.skill.SkillUtil;
import com.vivo.agent.executor.skill.StartIntentHandler;
import com.vivo.agent.executor.skill.StudyRecordCallback;
import com.vivo.agent.intentparser.ScreenReadCommandBuilder;
import com.vivo.agent.newexecution.executor.ScriptExecutor;
import com.vivo.agent.newexecution.parser.ScriptParser;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The actor manager service of the :amservice process. Its binder (IActorManagerService) runs the
 * agent's calls on the screen actors: commands (scripts, screen reading), skill learning and its
 * replay, dictation into the focused field, and the accessibility, virtual display and push
 * switches; the actions go through the agent's accessibility service (ActorAccessibilityService).
 * It is also the agent side a command handler talks to: results, questions, texts and agent
 * events go to the agent's EventDispatcher through the agent's callback; it also tells the media
 * volume and keeps the screen-reading state.
 */
public class CommandManagerService extends Service implements ActorManagerApi {
    private static final String TAG = "CommandManagerService";
    private volatile int mScreenReadState;
    private StudyRecordCallback mStudyRecordCallback;
    private ScriptExecutor mScriptExecutor;
    /**
     * Where results, questions and texts go: the agent's callback (setCallback) across the process
     * line; an instance made in the agent's own process (screen reading) reports there directly.
     */
    private volatile IAgentCallback mAgentCallback = new AmServiceManager.AgentEvents();
    private final ExecutorService mSkillExecutor = Executors.newSingleThreadExecutor();

    private final IActorManagerService.Stub mBinder = new IActorManagerService.Stub() {
        @Override
        public void sendCommand(String command) {
            handleCommand(command);
        }

        @Override
        public void setCallback(IAgentCallback callback) {
            mAgentCallback = callback;
        }

        @Override
        public void startSkillLearning(ISkillCallback callback) {
            mStudyRecordCallback.startSkillLearning(callback);
        }

        @Override
        public void stopSkillLearning() {
            mStudyRecordCallback.stopSkillLearning();
        }

        @Override
        public void testSkill(String testTarget, ISkillTestCallback callback) {
            runWithAccessibility(() -> mSkillExecutor.execute(() -> replaySkill(testTarget, callback)));
        }

        @Override
        public void executeDictation(String packageName, String text, IDictationCallback callback) {
            runWithAccessibility(() -> dictate(packageName, text, callback));
        }

        @Override
        public void toggleAccessiblity(boolean open) {
            ActorManager.getInstance().toggleActorAccessiblitySettings(open);
        }

        @Override
        public void switchVirtualDisplay(boolean switchOpen) {
            if (switchOpen) {
                VirtualDisplayManager.getInstance().createVirtualDisplay(null);
            } else {
                VirtualDisplayManager.getInstance().releaseVirtualDisplay();
            }
        }

        @Override
        public void setPushSwitch(boolean switchOpen) {
            AppSettings.getInstance().setVoiceServiceEnabled(switchOpen, mAgentCallback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mStudyRecordCallback = new StudyRecordCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A command (IntentCommand JSON): a script in its payload runs on the script executor,
     * "screen_read.*" goes to the screen-reading manager when one runs.
     */
    private void handleCommand(String json) {
        IntentCommand command = new Gson().fromJson(json, IntentCommand.class);
        if (command == null || command.getIntent() == null) {
            return;
        }
        if (command.getPayload() != null && command.getPayload().containsKey("script_data")) {
            runWithAccessibility(() -> {
                if (mScriptExecutor == null) {
                    mScriptExecutor = new ScriptExecutor(this, new ScriptParser());
                }
                mScriptExecutor.handleInstruction("", command, this,
                        ActorManager.getInstance().getAccessibilityService());
            });
        } else if (command.getIntent().startsWith("screen_read.")) {
            ScreenManager manager = ScreenReadCommandBuilder.getScreenManager();
            if (manager != null) {
                manager.handleCommand(json);
            }
        } else {
            LogUtils2.i(TAG, "no actor for " + command.getIntent());
        }
    }

    /** Runs the task now when the accessibility service is bound, else switches it on and runs it once bound. */
    private void runWithAccessibility(Runnable task) {
        ActorManager manager = ActorManager.getInstance();
        if (manager.isAccessibilityEnable()) {
            task.run();
            return;
        }
        manager.registerAasListener(result -> {
            manager.unregisterAasListener();
            if (result) {
                task.run();
            }
        });
        manager.toggleActorAccessiblitySettings(true);
    }

    /** Replays a recorded skill (Skill JSON) action by action; the callback hears 0 when all ran. */
    private void replaySkill(String skillJson, ISkillTestCallback callback) {
        int result = 0;
        try {
            Skill skill = new Gson().fromJson(skillJson, Skill.class);
            for (Skill.SkillAction action : skill.getActions()) {
                String[] event = new String[1];
                ActionHandler handler = skillHandler(action, res -> event[0] = res);
                if (handler != null) {
                    handler.doAction(action.inputText);
                    if (!"success".equals(event[0])) {
                        result = 1;
                        break;
                    }
                } else {
                    result = 1;
                    break;
                }
            }
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "replaySkill", e);
            result = 1;
        }
        try {
            callback.onFinishSkillTest(result);
        } catch (RemoteException e) {
            LogUtils2.e(TAG, "onFinishSkillTest", e);
        }
    }

    /** The handler of one recorded action: open an app, click a view, touch a point or type text. */
    private static ActionHandler skillHandler(Skill.SkillAction a, ActorEventListener listener) {
        ActorAccessibilityService aas = ActorManager.getInstance().getAccessibilityService();
        switch (a.actionType) {
            case 0:
                ClickActionHandler click = new ClickActionHandler(aas, listener);
                click.viewId = a.resourceId;
                click.className = a.className;
                click.viewText = a.viewText;
                click.viewTexts = a.viewTexts;
                click.contentDesc = a.contentDesc;
                click.localPath = a.layoutPath;
                click.listPosition = a.listViewMaybe;
                return click;
            case 2:
                return new ActionHandler(aas, listener) {
                    @Override
                    public void doAction(String text) {
                        AccessibilityNodeInfo node = SkillUtil.findNode(aas.getRootInActiveWindowSafe(),
                                a.resourceId, a.className, null, null);
                        reponseEvent(node != null && setText(node, text) ? "success" : "failure");
                    }
                };
            case 3:
                StartIntentHandler start = new StartIntentHandler(aas, listener);
                Intent launch = TextUtils.isEmpty(a.intentUri) ? PayloadBuilder.getLaunchIntent(a.packageName) : null;
                start.setTarget(a.packageName, a.app, launch != null ? launch.toUri(0) : a.intentUri);
                start.setUseDoubleApp(a.clone);
                return start;
            case 4:
                CoordinateClickHandler touch = new CoordinateClickHandler(aas, listener);
                touch.setTouchParams(a.resourceId, a.className, a.viewText, a.contentDesc, a.layoutPath,
                        a.x, a.y, a.screenWidth, a.screenHeight, a.waitTime);
                return touch;
            default:
                LogUtils2.i(TAG, "no replay for action type " + a.actionType);
                return null;
        }
    }

    /** Types the text after what the focused input field of the active window holds. */
    private void dictate(String packageName, String text, IDictationCallback callback) {
        ActorAccessibilityService aas = ActorManager.getInstance().getAccessibilityService();
        AccessibilityNodeInfo field = findFocusedInput(aas == null ? null : aas.getRootInActiveWindowSafe());
        boolean written = field != null && !TextUtils.isEmpty(text)
                && setText(field, (field.getText() == null ? "" : field.getText().toString()) + text);
        LogUtils2.i(TAG, "dictation into " + packageName + ": " + written);
        try {
            callback.onDictationResult(text, written ? 0 : 1);
        } catch (RemoteException e) {
            LogUtils2.e(TAG, "onDictationResult", e);
        }
    }

    private static AccessibilityNodeInfo findFocusedInput(AccessibilityNodeInfo node) {
        if (node == null || node.isFocused() && node.isEditable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findFocusedInput(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean setText(AccessibilityNodeInfo node, String text) {
        Bundle args = new Bundle();
        args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        return node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
    }

    /** One report to the agent. */
    private interface AgentReport {
        void send(IAgentCallback agent) throws RemoteException;
    }

    private void report(AgentReport report) {
        try {
            report.send(mAgentCallback);
        } catch (RemoteException e) {
            LogUtils2.e(TAG, "report to the agent", e);
        }
    }

    @Override
    public void onEvent(String res) {
        report(agent -> agent.onEvent(res));
    }

    @Override
    public void requestAsk(String tts) {
        report(agent -> agent.requestAsk(tts));
    }

    /** Shows the text; a script's line comes as {"nlgText":..., "disappearType":...} and is said too. */
    @Override
    public void requestDisplay(String event) {
        try {
            speakText(new JSONObject(event).getString("nlgText"), false, true, true);
        } catch (JSONException e) {
            report(agent -> agent.requestDisplay(event));
        }
    }

    @Override
    public void notifyAgent(int event) {
        report(agent -> agent.notifyAgent(event));
    }

    @Override
    public void reportVivoData(String eventId, Map<String, String> params, int tag) {
    }

    /**
     * Asks with the text, or shows it and (with speak) says it; autoStop ends the floating message
     * after speaking.
     */
    public void speakText(String text, boolean ask, boolean speak, boolean autoStop) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (ask) {
            requestAsk(text);
            return;
        }
        requestDisplay(text);
        if (speak) {
            report(agent -> agent.requestNlg(text, autoStop));
        }
    }

    /** The current media volume. */
    public int getLastVolume() {
        AudioManager audioManager = (AudioManager) AgentApplication.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public void setScreenReadState(int state) {
        mScreenReadState = state;
    }

    public int getScreenReadState() {
        return mScreenReadState;
    }
}
