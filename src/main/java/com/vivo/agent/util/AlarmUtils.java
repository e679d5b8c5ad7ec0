package com.vivo.agent.util;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Alarms and the countdown timer of the clock app: the alarm model, time and repeat-day parsing,
 * and the commands and intents that drive the clock app.
 */
public class AlarmUtils {
    private static final String TAG = "AlarmUtils";
    public static final String CLOCK_PACKAGE = "com.android.BBKClock";

    private AlarmUtils() {
    }

    /** One alarm of the clock app. daysOfWeek has bit 0 for Monday up to bit 6 for Sunday. */
    public static class Alarm {
        public int id;
        public int hour;
        public int minutes;
        public boolean enabled;
        public int daysOfWeek;
        public String label;

        public Alarm(int id, int hour, int minutes, boolean enabled, int daysOfWeek, String label) {
            this.id = id;
            this.hour = hour;
            this.minutes = minutes;
            this.enabled = enabled;
            this.daysOfWeek = daysOfWeek;
            this.label = label;
        }

        /** "07:05" */
        public String getTimeText() {
            return String.format(Locale.US, "%02d:%02d", hour, minutes);
        }

        @Override
        public String toString() {
            return "Alarm{id=" + id + ", " + getTimeText() + ", enabled=" + enabled + "}";
        }
    }

    /**
     * A seven-character repeat mask (index 0 Sunday, 1 Saturday, down to 6 Monday) as the clock's
     * day bits (bit 0 Monday ... bit 6 Sunday); "0011111" gives 31, Monday to Friday. A malformed
     * mask gives 0 (no repeat).
     */
    public static int getDaysOfWeek(String repeat) {
        if (repeat == null || repeat.length() != 7) {
            return 0;
        }
        try {
            return Integer.parseInt(repeat, 2);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "HH:mm" (seconds after it are ignored) as {hour, minute}, or null when it is no time. */
    public static int[] parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** {the time as given, the time shown ("HH:mm")}, or null when it is no time. */
    public static String[] getShowTime(String time) {
        int[] parsed = parseTime(time);
        if (parsed == null) {
            return null;
        }
        return new String[]{time, String.format(Locale.US, "%02d:%02d", parsed[0], parsed[1])};
    }

    /** Seconds left as "mm:ss", or "H:mm:ss" from one hour on; negative counts as 0. */
    public static String formatRemainTime(int seconds) {
        int s = Math.max(seconds, 0);
        int hours = s / 3600;
        int minutes = (s % 3600) / 60;
        int secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Opens the clock app on its timer page. */
    public static void openTimerTab(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_TIMERS);
        intent.setPackage(CLOCK_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * Starts ("start") or ends ("stop") the countdown of the given seconds without showing the
     * clock app. True when the clock app took the intent.
     */
    public static boolean startTimer(Context context, String control, int seconds, int source) {
        Intent intent;
        if ("start".equals(control)) {
            intent = new Intent(AlarmClock.ACTION_SET_TIMER);
            intent.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
            intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        } else if ("stop".equals(control)) {
            intent = new Intent(AlarmClock.ACTION_DISMISS_TIMER);
        } else {
            return false;
        }
        intent.setPackage(CLOCK_PACKAGE);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startSafely(context, intent);
    }

    /** Opens the alarm with this id in the clock app; context may be null for the app's own. */
    public static boolean startAlarmActivity4Response(String alarmId, boolean edit, Context context) {
        Context ctx = context != null ? context : AgentApplication.getContext();
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.setPackage(CLOCK_PACKAGE);
        intent.putExtra("alarm_id", alarmId);
        intent.putExtra("edit", edit);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startSafely(ctx, intent);
    }

    /** Sends "start" or "stop" for the timer the command set, through the clock app's service. */
    public static void sendSetTimerCommand(SystemIntentCommand command, String control, int executType,
            int sessionType, SystemAppBridge.ConnectionCallback callback) {
        Map<String, String> payload = new HashMap<>();
        if (command != null && command.getPayload() != null) {
            payload.putAll(command.getPayload());
        }
        payload.put("control", control);
        sendCommand(new SystemIntentCommand(executType, sessionType, command == null ? "" : command.getNlg(),
                command == null ? "" : command.getIntent(), payload, CLOCK_PACKAGE, "", false), callback);
    }

    /** Asks the clock app for a timer state value (e.g. "timer_remain_time"); the answer goes to callback. */
    public static void sendTimerStateCommand(SystemIntentCommand command, String stateKey,
            SystemAppBridge.ConnectionCallback callback) {
        Map<String, String> payload = new HashMap<>();
        payload.put("query", stateKey);
        sendCommand(new SystemIntentCommand(0, 0, "", command == null ? "" : command.getIntent(), payload,
                CLOCK_PACKAGE, "", false), callback);
    }

    private static void sendCommand(SystemIntentCommand command, SystemAppBridge.ConnectionCallback callback) {
        String json = new Gson().toJson(command);
        LogUtils2.i(TAG, "timer command: " + json);
        SystemAppBridge.getInstance().execute(json, callback);
    }

    private static boolean startSafely(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils2.e(TAG, "start clock failed: " + e.getMessage());
            return false;
        }
    }
}
