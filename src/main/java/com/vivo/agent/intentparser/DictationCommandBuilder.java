package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.actor.IDictationCallback;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LogUtils2;

/**
 * Dictation (voice typing) state of the command side: whether recognized text is written into
 * the focused input instead of being run as a command, and whether dictation ends after one
 * successful write. As the builder of the "jovi_dictation" domain it hands the dictated text
 * (dictation_mode_auto, slot "content") to the actor manager service, which types it into the
 * focused field, and enters dictation (the window's dictation state) until exit_dictation, which
 * leaves it and shows its answer.
 */
public class DictationCommandBuilder extends CommandBuilder {
    private static final String TAG = "DictationCommandBuilder";
    private static volatile DictationCommandBuilder instance;

    private volatile boolean dictationMode;
    private volatile boolean writeSuccessExit;

    public static DictationCommandBuilder getInstance() {
        if (instance == null) {
            synchronized (DictationCommandBuilder.class) {
                if (instance == null) {
                    instance = new DictationCommandBuilder(AgentApplication.getContext());
                }
            }
        }
        return instance;
    }

    public DictationCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        String nlg = item.getNlg().get("text");
        if ("jovi_dictation.exit_dictation".equals(command)) {
            exitDictation(nlg);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        String content = item.getSlot().get("content");
        // The scene enters dictation: its ask card (mode 1) turns the window to its dictation
        // state, which shows the text, and keeps listening for more.
        setIsDictationMode(true);
        if (!TextUtils.isEmpty(content)) {
            AskCardData ask = new AskCardData(content);
            ask.setDictationMode(1);
            EventDispatcher.getInstance().requestCardView(ask);
        }
        String packageName = AppStateUtils.getTopPackageName(mContext);
        AmServiceManager.getInstance().call(service -> service.executeDictation(packageName, content,
                new IDictationCallback.DictationCallbackStub() {
                    @Override
                    public void onDictationResult(String text, int result) {
                        if (result != 0) {
                            EventDispatcher.getInstance().onResponseForFailure("dictation_failure");
                            return;
                        }
                        // A typed piece shows no answer: an answer card would end the listening
                        // that the dictation ask card started (AgentService.keepRecognizeStatus).
                        if (writeSuccessExit) {
                            exitDictation(nlg);
                        }
                        EventDispatcher.getInstance().onRespone("success");
                    }
                }));
    }

    /**
     * Leaves dictation: the window leaves its dictation state (on the main thread, before the
     * answer reaches it), so the answer shows as a card. The exit words' ask card, which reached
     * the window while it was still dictating and was not added, is then added as the question.
     */
    private void exitDictation(String nlg) {
        setIsDictationMode(false);
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            FloatWindowManager.getInstance().setWindowState(WindowState.ResultState.INSTANCE);
            FloatWindowManager.getInstance().addCard();
        });
        EventDispatcher.getInstance().requestDisplay(nlg);
    }

    public boolean isDictationMode() {
        return dictationMode;
    }

    public void setIsDictationMode(boolean dictationMode) {
        LogUtils2.i(TAG, "setIsDictationMode: " + dictationMode);
        this.dictationMode = dictationMode;
        // Leaving dictation also ends the one-write rule.
        if (!dictationMode) {
            writeSuccessExit = false;
        }
    }

    public boolean isWriteSuccessExit() {
        return writeSuccessExit;
    }

    public void setWriteSuccessExit(boolean writeSuccessExit) {
        this.writeSuccessExit = writeSuccessExit;
    }

    /**
     * Whether smart dictation (the AI key input switch) is on. With enter true and the switch
     * on, dictation mode is entered.
     */
    public boolean checkSmartDictationOn(boolean enter) {
        boolean on = ExecutorStatus.getInstance().isJoviKeyInputEnabled();
        LogUtils2.i(TAG, "checkSmartDictationOn: " + on + ", enter: " + enter);
        if (on && enter) {
            setIsDictationMode(true);
        }
        return on;
    }
}
