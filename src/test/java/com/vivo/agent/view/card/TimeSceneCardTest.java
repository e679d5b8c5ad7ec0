package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.testing.StartedServices;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Time-scene reminders: the task_timer.remind command that TimeSceneBusiness sends shows
 * the ringing reminders of its condition on the remind card, built by the card factory; a tap on
 * a task sends its command, and a card left unanswered posts the expired notification; once the
 * card is gone, the alarm ActionFlags sets for the next timed reminder reaches the app's receiver,
 * which starts the time mission.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSceneCardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<RecognizeRequestEvent> requests = new ArrayList<>();
    private CardRequests cards;

    @Subscribe
    public void onEvent(RecognizeRequestEvent event) {
        requests.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        cards = CardRequests.register();
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
        EventBus.getDefault().unregister(this);
    }

    /** A stored reminder; ring status 1 is how ringing its condition leaves a one-off reminder. */
    private void reminder(String condition, String content, int repeat, int ringStatus, int remindType) {
        ContentValues values = new ContentValues();
        values.put("condition", condition);
        values.put("task_content", content);
        values.put("repeat_task", repeat);
        values.put("ring_status", ringStatus);
        values.put("remind_type", remindType);
        values.put("app_action", "app.open");
        app.getContentResolver().insert(DatabaseProvider.TIME_SCENE_URI, values);
    }

    /** A stored one-off reminder of the time condition. */
    private void timedReminder(String content, int ringStatus, long remindTime) {
        ContentValues values = new ContentValues();
        values.put("condition", "time");
        values.put("task_content", content);
        values.put("repeat_task", 0);
        values.put("ring_status", ringStatus);
        values.put("remind_type", 0);
        values.put("remind_time", remindTime);
        values.put("app_action", "app.open");
        app.getContentResolver().insert(DatabaseProvider.TIME_SCENE_URI, values);
    }

    /** Shows the card in a page and takes it away unanswered. */
    private void showAndLeave(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void remind(String action, String keyword) {
        Map<String, String> slot = new HashMap<>();
        slot.put("time_scene_slot", keyword);
        SceneItem scene = new SceneItem(action, "0", "1", null, null, null, slot);
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
    }

    /** The reminders are read off the main thread: the first card, once it is there. */
    private TimeSceneCardData firstCard() throws InterruptedException {
        for (int i = 0; i < 3000 && cards.cards.isEmpty(); i++) {
            Thread.sleep(10);
        }
        return (TimeSceneCardData) cards.cards.get(0);
    }

    @Test
    public void aRemindShowsTheRingingRemindersOfItsConditionAndAnUnansweredCardExpires() throws Exception {
        reminder("wifi", "Sync photos", 0, 1, 0);
        reminder("wifi", "Check the mail", 1, 0, 0);
        reminder("wifi", "Done before", 0, 1, 3);
        reminder("bluetooth", "Take the charger", 0, 1, 0);

        remind("task_timer.remind", "com.vivo.agent.action.remind_wifi_connect");
        TimeSceneCardData data = firstCard();
        CardView card = CardViewFactory.createCardView(app, TimeSceneCardData.CARD_TYPE, 0);
        card.bindData(data);
        View view = (View) card;
        ListView list = view.findViewById(R.id.timescene_list_full);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.conncet_wifi),
                ((TextView) row.findViewById(R.id.timescene_title)).getText().toString());
        assertEquals("Sync photos", ((TextView) row.findViewById(R.id.timescene_content_msg)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(1, requests.size());
        assertEquals("Sync photos", requests.get(0).getCommand());

        // The card goes away unanswered: the reminder has expired.
        showAndLeave(view);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("agent://timescene/main",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());

        remind("task_timer.remind", "com.vivo.agent.action.remind_moon_rise");
        assertEquals("nlu_data_error", EventDispatcher.getInstance().getLastResult());
        remind("task_timer.snooze", "com.vivo.agent.action.remind_wifi_connect");
        assertEquals("not_support", EventDispatcher.getInstance().getLastResult());
        assertEquals(1, cards.cards.size());
    }

    @Test
    public void theNextTimedReminderArmsTheAlarmWhoseBroadcastStartsTheTimeMission() throws Exception {
        long next = System.currentTimeMillis() + 3_600_000L;
        timedReminder("Stand up", 1, System.currentTimeMillis() - 60_000L);
        timedReminder("Water the plants", 0, next);

        remind("task_timer.remind", "com.vivo.agent.timescene.action");
        CardView card = CardViewFactory.createCardView(app, TimeSceneCardData.CARD_TYPE, 0);
        card.bindData(firstCard());
        // Once the card is gone, the alarm is set for the next reminder.
        showAndLeave((View) card);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (int i = 0; i < 3000 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(next, alarm.getTriggerAtMs());

        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent mission = StartedServices.next();
        assertEquals(AgentService.class.getName(), mission.getComponent().getClassName());
        assertEquals("com.vivo.agent.action.remind_time_mission", mission.getAction());
        assertEquals(String.valueOf(next), mission.getStringExtra("timescene_remindtime"));
    }
}
