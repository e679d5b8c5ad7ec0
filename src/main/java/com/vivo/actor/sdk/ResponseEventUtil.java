package com.vivo.actor.sdk;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the JSON of a response event that ActorManagerApi.requestDisplay shows.
 */
public final class ResponseEventUtil {
    private ResponseEventUtil() {
    }

    public static String createResponseEvent(String res, String packageName, String intent, String nlg,
                                             int actionType, int uxType, Map<String, String> payload,
                                             Map<String, Object> extras) {
        Map<String, Object> event = new HashMap<>();
        event.put("res", res);
        event.put("packageName", packageName);
        event.put("intent", intent);
        event.put("nlg", nlg);
        event.put("actionType", actionType);
        event.put("uxType", uxType);
        event.put("payload", payload == null ? new HashMap<String, String>() : payload);
        event.put("extras", extras == null ? new HashMap<String, Object>() : extras);
        return new Gson().toJson(event);
    }
}
