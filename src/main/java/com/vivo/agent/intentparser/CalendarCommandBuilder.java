package com.vivo.agent.intentparser;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.model.carddata.Schedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The "calendar" domain. Each calendar command answers with one day, brought in its slots: date
 * (yyyy-MM-dd), title_format (number_first, text_first or only_text), main_title_number,
 * main_title_text, sub_title, greetings, festival_image, schedule_text and schedule_list (the day's
 * events, a JSON array of {"id", "title", "start_time", "end_time" (millis), "all_day",
 * "location"}; a tap opens the event). It is shown as the calendar day card and the nlg text is
 * spoken.
 */
public class CalendarCommandBuilder extends CommandBuilder {

    public CalendarCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        if (TextUtils.isEmpty(slot.get("date"))) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        CalendarDetailCardData day = new CalendarDetailCardData(slot.get("date"), slot.get("main_title_number"),
                slot.get("main_title_text"), slot.get("sub_title"));
        day.setTitleFormat(slot.get("title_format"));
        day.setGreetings(slot.get("greetings"));
        day.setFestivalimage(slot.get("festival_image"));
        day.setScheduleText(slot.get("schedule_text"));
        try {
            JSONArray events = new JSONArray(slot.containsKey("schedule_list") ? slot.get("schedule_list") : "[]");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                long id = event.optLong("id");
                day.getScheduleDataList().add(new Schedule.ScheduleData(id, event.optString("title"),
                        event.optLong("start_time"), event.optLong("end_time"), event.optBoolean("all_day"),
                        event.optString("location", null), new Intent(Intent.ACTION_VIEW,
                                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id))));
            }
        } catch (JSONException e) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        day.setVerticalIntent(command);
        EventDispatcher.getInstance().requestNlg(item.getNlg().get("text"), true);
        EventDispatcher.getInstance().requestCardView(day);
        EventDispatcher.getInstance().onRespone("success");
    }
}
