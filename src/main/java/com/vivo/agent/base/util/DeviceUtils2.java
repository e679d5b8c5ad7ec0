package com.vivo.agent.base.util;

/**
 * The voice wake-up helpers under the name the settings pages use; see VoiceWakeupUtil.
 */
public class DeviceUtils2 extends VoiceWakeupUtil {
    /** Intent extra: the wake-up word was picked from the word list. */
    public static final String EXTRA_WORD_SELECT_FLAG = "word_select_flag";
}
