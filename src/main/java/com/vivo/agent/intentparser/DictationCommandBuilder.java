package com.vivo.agent.intentparser;

import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.util.LogUtils2;

/**
 * Dictation (voice typing) state of the command side: whether recognized text is written into
 * the focused input instead of being run as a command, and whether dictation ends after one
 * successful write.
 */
public class DictationCommandBuilder {
    private static final String TAG = "DictationCommandBuilder";
    private static volatile DictationCommandBuilder instance;

    private volatile boolean dictationMode;
    private volatile boolean writeSuccessExit;

    public static DictationCommandBuilder getInstance() {
        if (instance == null) {
            synchronized (DictationCommandBuilder.class) {
                if (instance == null) {
                    instance = new DictationCommandBuilder();
                }
            }
        }
        return instance;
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
