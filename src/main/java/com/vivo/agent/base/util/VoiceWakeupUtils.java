package com.vivo.agent.base.util;

/**
 * The voice wake-up helpers under a second name; see VoiceWakeupUtil.
 */
public class VoiceWakeupUtils extends VoiceWakeupUtil {
}
