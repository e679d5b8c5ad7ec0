package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.model.carddata.AlarmClockSelectCardData;
import com.vivo.agent.model.carddata.AlarmTimerSettingCardData;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.util.AlarmClockHelper;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "alarm" domain. "alarm.close_alarm" while a calendar event rings as an alarm closes that
 * alarm (the calendar's CLOSE_ALARM broadcast). Every other alarm command goes to the clock app's
 * voice command service, with the slots plus the session id as payload; the clock app answers
 * "success", "failure", or a SystemAppResponseEvent whose payload "alarms" is the JSON list of the
 * alarms concerned (AlarmUtils.Alarm). Those are shown as the alarm list card for
 * "alarm.query_alarm" and "alarm.delete_alarm" (shown as deleted), else as the select card, where
 * the user picks one. "alarm.set_timer" (slots timer_time, the length in seconds, and control:
 * start, stop, query or reset) is shown as the timer card, which follows the clock app's timer.
 * isStartCard is set when the user picks an alarm on the select card, so the next alarm request
 * is known to come from the card.
 */
public class AlarmCommandBuilder extends CommandBuilder {
    private static final String TAG = "AlarmCommandBuilder";
    public static boolean isStartCard = false;

    private final Gson gson = new Gson();

    public AlarmCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        String nlg = item.getNlg().get("text");
        if ("alarm.close_alarm".equals(command) && AlarmClockHelper.hasCalendarAlarm(mContext)) {
            AlarmClockHelper.closeCalendarAlarm(mContext);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        Map<String, String> payload = new HashMap<>(item.getSlot());
        if (!TextUtils.isEmpty(item.getSessionId())) {
            payload.put("sessionId", item.getSessionId());
        }
        SystemIntentCommand intentCommand = new SystemIntentCommand(0, 0, nlg, command, payload,
                AlarmUtils.CLOCK_PACKAGE, "", false);
        SystemAppBridge.getInstance().execute(gson.toJson(intentCommand), new SystemAppBridge.ConnectionCallback() {
            @Override
            public void onEvent(String event) {
                onClockEvent(intentCommand, nlg, event);
            }

            @Override
            public void onServiceConnected() {
            }
        });
    }

    private void onClockEvent(SystemIntentCommand intentCommand, String nlg, String event) {
        String command = intentCommand.getIntent();
        LogUtils2.i(TAG, command + " answered: " + event);
        if ("success".equals(event)) {
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        SystemAppResponseEvent response = null;
        try {
            response = gson.fromJson(event, SystemAppResponseEvent.class);
        } catch (JsonParseException e) {
            response = null;
        }
        if (response == null || "failure".equals(response.getRes())) {
            EventDispatcher.getInstance().onResponseForFailure("failure");
            return;
        }
        String text = TextUtils.isEmpty(response.getNlg()) ? nlg : response.getNlg();
        List<AlarmUtils.Alarm> alarms = null;
        if (response.getPayload() != null && !TextUtils.isEmpty(response.getPayload().get("alarms"))) {
            try {
                alarms = Arrays.asList(gson.fromJson(response.getPayload().get("alarms"), AlarmUtils.Alarm[].class));
            } catch (JsonParseException e) {
                alarms = null;
            }
        }
        EventDispatcher.getInstance().requestNlg(text, true);
        if ("alarm.set_timer".equals(command)) {
            String length = intentCommand.getPayload().get("timer_time");
            int seconds = TextUtils.isEmpty(length) || !TextUtils.isDigitsOnly(length) ? 0 : Integer.parseInt(length);
            EventDispatcher.getInstance().requestCardView(new AlarmTimerSettingCardData(seconds,
                    System.currentTimeMillis(), intentCommand.getPayload().get("control"), true, intentCommand));
        } else if (alarms == null) {
            EventDispatcher.getInstance().requestDisplay(text);
        } else if ("alarm.query_alarm".equals(command) || "alarm.delete_alarm".equals(command)) {
            String operation = command.substring(command.indexOf('.') + 1).replace("_alarm", "");
            EventDispatcher.getInstance().requestCardView(new AllAlarmClockCardData(alarms, operation, text, true));
        } else {
            EventDispatcher.getInstance().requestCardView(new AlarmClockSelectCardData(alarms, command, "voice", true));
        }
        EventDispatcher.getInstance().onRespone("success");
    }
}
