package com.vivo.agent.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Data reports of the media cards (system music, FM radio, QQ Music, news broadcast, sleep music):
 * card shown, control pressed, item clicked, play start and end, and the music app opened.
 * Everything goes through {@link DataReportUtil}; "screen" is "1" on the full-screen card.
 */
public class MediaDataReporter {
    private static final String EVENT_SYSTEM_MUSIC_SHOW = "063|001|02|032";
    private static final String EVENT_SYSTEM_MUSIC_CLICK = "063|001|01|032";
    private static final String EVENT_QQ_MUSIC_SHOW = "064|001|02|032";
    private static final String EVENT_QQ_MUSIC_CLICK = "064|001|01|032";
    private static final String EVENT_NEWS_SHOW = "065|001|02|032";
    private static final String EVENT_NEWS_CLICK = "065|001|01|032";
    private static final String EVENT_BRAIN_MUSIC_SHOW = "066|001|02|032";
    private static final String EVENT_BRAIN_MUSIC_CLICK = "066|001|01|032";
    private static final String EVENT_PLAY_START = "067|001|30|032";
    private static final String EVENT_PLAY_END = "067|002|30|032";
    private static final String PKG_SYSTEM_MUSIC = "com.android.bbkmusic";
    private static final String PKG_QQ_MUSIC = "com.tencent.qqmusic";

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static String screen(boolean full) {
        return full ? "1" : "0";
    }

    private static void report(String eventId, Map<String, String> params) {
        DataReportUtil.getInstance().scheduleReport(eventId, params);
    }

    public static void reportSystemMusicEvent(boolean full, String type, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("type", nn(type));
        params.put("screen", screen(full));
        params.put("content", nn(content));
        report(EVENT_SYSTEM_MUSIC_SHOW, params);
    }

    public static void reportSystemMusicData(String type, String button, boolean full, String content,
            String position) {
        Map<String, String> params = new HashMap<>();
        params.put("type", nn(type));
        params.put("button", nn(button));
        params.put("screen", screen(full));
        params.put("content", nn(content));
        params.put("position", nn(position));
        report(EVENT_SYSTEM_MUSIC_CLICK, params);
    }

    public static void openSystemMusic(String sessionId) {
        DataReportUtil.getInstance().reportPullEvent(PKG_SYSTEM_MUSIC, "app", sessionId, "1", "", true);
    }

    public static void reportQQMusicScreen(boolean full) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", screen(full));
        report(EVENT_QQ_MUSIC_SHOW, params);
    }

    public static void reportQQMusicPlay(String button, boolean full) {
        reportQQMusicContentSite(button, full, "", 0);
    }

    public static void reportQQMusicSource(String button, boolean full) {
        reportQQMusicContentSite(button, full, "", 0);
    }

    public static void reportQQMusicContentSite(String button, boolean full, String content, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("button", nn(button));
        params.put("screen", screen(full));
        params.put("content", nn(content));
        params.put("position", position > 0 ? String.valueOf(position) : "");
        report(EVENT_QQ_MUSIC_CLICK, params);
    }

    public static void openQQMusic(String sessionId) {
        DataReportUtil.getInstance().reportPullEvent(PKG_QQ_MUSIC, "app", sessionId, "1", "", true);
    }

    public static void reportFhdtOpen() {
        report(EVENT_NEWS_SHOW, new HashMap<>());
    }

    public static void reportFhdtClick(String content, String button) {
        Map<String, String> params = new HashMap<>();
        params.put("content", nn(content));
        params.put("button", nn(button));
        report(EVENT_NEWS_CLICK, params);
    }

    public static void reportBrainMusicOpen() {
        report(EVENT_BRAIN_MUSIC_SHOW, new HashMap<>());
    }

    public static void reportBrainMusicSelect(String button, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("button", nn(button));
        params.put("value", nn(value));
        report(EVENT_BRAIN_MUSIC_CLICK, params);
    }

    public static void reportBrainMusicClick(String button, String content, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("button", nn(button));
        params.put("content", nn(content));
        params.put("position", String.valueOf(position));
        report(EVENT_BRAIN_MUSIC_CLICK, params);
    }

    private static Map<String, String> playParams(String status, String type, boolean full,
            String playSource, String id, String title, String app, String duration) {
        Map<String, String> params = new HashMap<>();
        params.put("status", nn(status));
        params.put("type", nn(type));
        params.put("screen", screen(full));
        params.put("play_source", nn(playSource));
        params.put("id", nn(id));
        params.put("title", nn(title));
        params.put("app", nn(app));
        params.put("duration", nn(duration));
        return params;
    }

    public static void reportVideoPlayStart(String status, String type, boolean full, String playSource,
            String id, String title, String app, String duration, String startTime) {
        Map<String, String> params = playParams(status, type, full, playSource, id, title, app, duration);
        params.put("start_time", nn(startTime));
        report(EVENT_PLAY_START, params);
    }

    public static void reportVideoPlayEnd(String status, String type, boolean full, String playSource,
            String id, String title, String app, String duration, String playTime, String endTime) {
        Map<String, String> params = playParams(status, type, full, playSource, id, title, app, duration);
        params.put("play_time", nn(playTime));
        params.put("end_time", nn(endTime));
        report(EVENT_PLAY_END, params);
    }
}
