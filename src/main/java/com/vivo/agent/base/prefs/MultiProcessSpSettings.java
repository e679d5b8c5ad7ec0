package com.vivo.agent.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.app.BaseApplication;

import java.util.Map;
import java.util.Set;

/**
 * Settings shared by the app's processes (the main one and :amservice, the "Am file"): the app's
 * default preference file, where AppSettings and AgentPreferences keep the same keys, opened in
 * multi-process mode and read afresh each time in the other processes, so a value the main
 * process writes is seen there. The main process, which writes the settings, keeps its own copy:
 * a reload there could meet one of its own writes and lose it. A key never written reads as null.
 */
public class MultiProcessSpSettings {
    public static final String SP_NAME = AgentPreferences.DEFAULT_PREFS;
    private static final String KEY_INSTRUCTION_DIALOG_SHOW = "instraction_dialog_show";
    private static final String KEY_VOICE_BROADCAST = "voice_broadcast";

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs() {
        Context context = BaseApplication.Companion.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME,
                BaseApplication.Companion.isMainProcess() ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    public static Object getValueMultiProcess(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return null;
        }
        Map<String, ?> all = prefs.getAll();
        return all.get(key);
    }

    @SuppressWarnings("unchecked")
    public static void setValueMultiProcess(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        AgentPreferences.write(editor, key, value);
        // written at once: another process may read it right after
        editor.commit();
    }

    private static boolean getBoolean(String key, boolean def) {
        Object value = getValueMultiProcess(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public static boolean isInstructionDialogShown() {
        return getBoolean(KEY_INSTRUCTION_DIALOG_SHOW, false);
    }

    /** The user has agreed to the privacy dialog, which records it as the instruction dialog shown. */
    public static boolean isUserPrivacyConfirmed() {
        return isInstructionDialogShown();
    }

    public static boolean isVoiceBroadcastEnable() {
        return getBoolean(KEY_VOICE_BROADCAST, true);
    }
}
