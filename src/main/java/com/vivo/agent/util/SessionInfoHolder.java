/*
 * Builds a "task_timer.remind" scene payload whose custom map carries the keyword as
 * "time_scene_slot", then dispatches it through PayloadSender. The two-argument overload also adds
 * "time_scene_slot_time".
 */
package com.vivo.agent.util;

import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;

import java.util.HashMap;
import java.util.Map;

public class SessionInfoHolder {

    public static void sendTimeSceneRemind(String keyWord) {
        Map<String, String> custom = new HashMap<>();
        custom.put("time_scene_slot", keyWord);
        // Throws ClassCastException before dispatch if buildScene returns anything other than a
        // VivoPayload.
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildScene("task_timer.remind", "0", "1", null, custom);
        PayloadSender.dispatch(payload);
    }

    public static void sendTimeSceneRemind(String keyWord, String timeSceneSlotTime) {
        Map<String, String> custom = new HashMap<>();
        custom.put("time_scene_slot", keyWord);
        custom.put("time_scene_slot_time", timeSceneSlotTime);
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildScene("task_timer.remind", "0", "1", null, custom);
        PayloadSender.dispatch(payload);
    }
}
