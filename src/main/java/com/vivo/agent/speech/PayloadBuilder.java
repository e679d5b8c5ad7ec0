package com.vivo.agent.speech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the local payloads that cards and handlers dispatch through PayloadSender: one scene
 * ("domain.intent", executable, screen-lock flag, nlg, slots). Every opening (an app, an intent, a
 * url, a store page, a settings page) becomes a "global.open_intent" scene whose activity is left
 * in GlobalCommandBuilder.mActivityIntent, so that it runs through the command pipeline. A first
 * argument "open_intent" means the caller has stored that intent itself.
 */
public class PayloadBuilder {
    private static final String TAG = "PayloadBuilder";
    public static final String OPEN_INTENT = "open_intent";
    public static final String ACTION_OPEN_INTENT = "global.open_intent";

    /** Slot map with the user's words (asr_text) and the nlg text to show. */
    public static Map buildAsrTextSlot(String asrText, String nlg) {
        Map<String, String> slot = new HashMap<>();
        slot.put("asr_text", asrText);
        slot.put("nlg", nlg);
        return slot;
    }

    public static VerticalsPayload buildScene(String action, String executable, String screenLock, Map nlg, Map slot) {
        return buildSceneFull(action, executable, null, screenLock, null, toNlgText(nlg), slot, null);
    }

    public static VerticalsPayload buildCommandPayload(String action, String executable, String screenLock, Map nlg, Map slot) {
        return buildScene(action, executable, screenLock, nlg, slot);
    }

    public static VerticalsPayload buildSceneFull(String action, String executable, String recommendQuery, String screenLock,
                                                  String display, String nlg, Map slot, Map extraInfo) {
        SceneItem item = new SceneItem(action, executable, screenLock, nlg, display, toStringMap(extraInfo), toStringMap(slot));
        item.setRecommendQuery(recommendQuery);
        List<SceneItem> scenes = new ArrayList<>();
        scenes.add(item);
        VerticalsPayload payload = new VerticalsPayload(scenes);
        LogUtils2.d(TAG, "build " + action);
        return payload;
    }

    /** The same scene, with its nlg given as a map (its text is used). */
    public static VerticalsPayload buildSceneFull(String action, String executable, String recommendQuery, String screenLock,
                                                  String display, Map nlg, Map slot, Map extraInfo) {
        return buildSceneFull(action, executable, recommendQuery, screenLock, display, toNlgText(nlg), slot, extraInfo);
    }

    /** action "open_intent" (or a full "domain.intent"), with its slots and nlg text. */
    public static VerticalsPayload buildVerticalsPayload(String action, Map slot, String nlg, String executable, String screenLock) {
        return buildSceneFull(fullAction(action), executable, null, screenLock, null, nlg, slot, null);
    }

    public static VerticalsPayload toXflipSlotString(String action, Map slot) {
        return buildVerticalsPayload(action, slot, null, "1", "1");
    }

    public static VerticalsPayload buildOnOffControl(String object, String operation, String nlg, String category) {
        Map<String, String> slot = new HashMap<>();
        slot.put("object", object);
        slot.put("operation", operation);
        slot.put("category", category);
        return buildSceneFull("setting.on_off_control", "1", null, "1", null, nlg, slot, null);
    }

    public static VerticalsPayload buildIntentOpen(Intent intent, String nlg) {
        return openIntent(intent, nlg, null, null);
    }

    public static VerticalsPayload buildIntentOpenWithRemind(Intent intent, String nlg, String appName) {
        return openIntent(intent, nlg, appName, null);
    }

    public static VerticalsPayload buildIntentPayload(Intent intent, String nlg, String appName) {
        return openIntent(intent, nlg, appName, null);
    }

    public static VerticalsPayload createIntentPayload(Intent intent, String nlg) {
        return openIntent(intent, nlg, null, null);
    }

    /** app is a package, or "open_intent" when the caller stored the intent. */
    public static VerticalsPayload buildAppOpen(String app, String nlg) {
        return buildAppOpenWithName(app, null, nlg);
    }

    public static VerticalsPayload buildAppOpenWithName(String app, String appName, String nlg) {
        Map<String, Object> appInfo = new HashMap<>();
        appInfo.put("app", app);
        appInfo.put("app_name", appName);
        Map<String, String> nlgMap = new HashMap<>();
        nlgMap.put("text", nlg);
        return buildAppOpenWithSlot(appInfo, nlgMap);
    }

    /** appInfo: "app" (package) and "app_name", the rest go to the app as extras. */
    public static VerticalsPayload buildAppOpenWithSlot(Map appInfo, Map nlg) {
        Map<String, String> slot = toStringMap(appInfo);
        String app = slot.get("app");
        String nlgText = toNlgText(nlg);
        if (OPEN_INTENT.equals(app)) {
            return buildSceneFull(ACTION_OPEN_INTENT, "1", null, "1", null, nlgText, slot, null);
        }
        Intent intent = null;
        Context context = BaseApplication.Companion.getContext();
        if (context != null && !TextUtils.isEmpty(app)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(app);
        }
        if (intent != null) {
            for (Map.Entry<String, String> entry : slot.entrySet()) {
                if (!"app".equals(entry.getKey()) && !"app_name".equals(entry.getKey())) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        return openIntent(intent, nlgText, slot.get("app_name"), slot);
    }

    /** Opens the store page of the package. */
    public static VerticalsPayload buildAppDownload(String pkg, String appName, boolean silent, String nlg) {
        return openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)), nlg, appName, null);
    }

    public static VerticalsPayload buildAppDetailDownload(String pkg, String appName, boolean silent, String nlg) {
        return buildAppDownload(pkg, appName, silent, nlg);
    }

    public static VerticalsPayload createInstallPayload(String pkg, String appName, boolean silent, String nlg) {
        return buildAppDownload(pkg, appName, silent, nlg);
    }

    public static VerticalsPayload buildWechatDownload(String link) {
        return buildOpenUrl(link);
    }

    public static VerticalsPayload createDialogPayload(String pkg, String title, String nlg) {
        return buildAppOpenWithName(pkg, title, nlg);
    }

    public static VerticalsPayload buildAppSettingsOpen(String pkg, String nlg, int type) {
        Intent intent;
        if ("com.android.settings".equals(pkg)) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            Context context = BaseApplication.Companion.getContext();
            intent = context == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        if (intent != null) {
            intent.putExtra("type", type);
        }
        return openIntent(intent, nlg, null, null);
    }

    public static VerticalsPayload buildAppSettingsOpenWithSession(String pkg, int type, String sessionId) {
        VerticalsPayload payload = buildAppSettingsOpen(pkg, null, type);
        setSession(payload, sessionId);
        return payload;
    }

    public static VerticalsPayload buildAppSettingsToggle(String pkg, boolean on, int type, String nlg, String sessionId) {
        VerticalsPayload payload = buildAppSettingsOpen(pkg, nlg, type);
        payload.getSceneList().get(0).getSlot().put("operation", on ? "open" : "close");
        setSession(payload, sessionId);
        return payload;
    }

    public static VerticalsPayload buildOpenUrl(String url) {
        Intent intent = TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return openIntent(intent, null, null, null);
    }

    public static VerticalsPayload buildHybridOpen(String url) {
        return buildOpenUrl(url);
    }

    public static VerticalsPayload buildOpenUrlWithRemind(String url, String appName) {
        Intent intent = TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return openIntent(intent, null, appName, null);
    }

    public static VerticalsPayload buildOpenUrlWithSession(String url, String sessionId) {
        VerticalsPayload payload = buildOpenUrl(url);
        setSession(payload, sessionId);
        return payload;
    }

    public static VerticalsPayload buildUrlOpenWithSession(String url, String nlg, String sessionId) {
        Intent intent = TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        VerticalsPayload payload = openIntent(intent, nlg, null, null);
        setSession(payload, sessionId);
        return payload;
    }

    private static VerticalsPayload openIntent(Intent intent, String nlg, String appName, Map<String, String> slot) {
        GlobalCommandBuilder.mActivityIntent = intent;
        Map<String, String> slots = slot == null ? new HashMap<>() : slot;
        if (appName != null) {
            slots.put("app_name", appName);
        }
        return buildSceneFull(ACTION_OPEN_INTENT, "1", null, "1", null, nlg, slots, null);
    }

    private static void setSession(VerticalsPayload payload, String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            payload.setSessionId(sessionId);
            payload.getSceneList().get(0).setSessionId(sessionId);
        }
    }

    private static String fullAction(String action) {
        return action != null && action.indexOf('.') < 0 ? "global." + action : action;
    }

    private static String toNlgText(Map nlg) {
        if (nlg == null || nlg.isEmpty()) {
            return null;
        }
        return new JSONObject(toStringMap(nlg)).toString();
    }

    private static Map<String, String> toStringMap(Map map) {
        if (map == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            result.put(String.valueOf(key), value == null ? null : String.valueOf(value));
        }
        return result;
    }
}
