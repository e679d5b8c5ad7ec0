package com.vivo.agent.intentparser.filter.catnetworking;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells whether a command can run while the phone is joined to a car screen (car networking):
 * navigation, media, phone, messages, weather and the car's own controls can; the rest can't.
 * An intent is matched by its domain, the part before the first '.' ("music.play" -> "music").
 */
public class CarNetworkingIntentFilter {
    private static final Set<String> SUPPORTED_DOMAINS = new HashSet<>(Arrays.asList(
            "map", "navigation", "music", "radio", "fm", "audiobook", "phone", "call", "message",
            "weather", "car", "carlink", "volume", "client", "chat"));
    private static final Set<String> SYSTEM_DOMAINS = new HashSet<>(Arrays.asList("setting", "system"));

    /**
     * @param intent the command's intent
     * @param slot the command's slots; the domain alone decides
     * @param allowSystem whether system setting intents count as supported
     */
    public boolean isSupported(String intent, Map<String, String> slot, boolean allowSystem) {
        if (TextUtils.isEmpty(intent)) {
            return false;
        }
        String domain = intent;
        int dot = intent.indexOf('.');
        if (dot > 0) {
            domain = intent.substring(0, dot);
        }
        if (SUPPORTED_DOMAINS.contains(domain)) {
            return true;
        }
        return allowSystem && SYSTEM_DOMAINS.contains(domain);
    }
}
