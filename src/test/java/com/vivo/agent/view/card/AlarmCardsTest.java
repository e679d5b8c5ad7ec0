package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AlarmTimerSettingCardData;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.NluService;

/**
 * Alarm commands go through IntentParserManager to the clock app's voice command service;
 * its answer is shown as the alarm cards, built by CardViewFactory. A ringing calendar alarm is
 * closed through the calendar's broadcast. Typed calendar and timer queries, answered by the AI
 * service's NLU, hand the calendar day card (with the day's events) and the timer card on to the
 * mini window.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmCardsTest {
    private static final String CLOCK = "com.android.BBKClock";
    private static final String ALARMS = "[{\"id\":7,\"hour\":7,\"minutes\":30,\"enabled\":true,\"daysOfWeek\":31,"
            + "\"label\":\"Work\"},{\"id\":8,\"hour\":9,\"minutes\":5,\"enabled\":false,\"daysOfWeek\":0}]";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<PayloadCreateEvent> sent = new ArrayList<>();
    private final List<String> clockCommands = new ArrayList<>();
    private CardRequests requests;

    @Subscribe
    public void onPayload(PayloadCreateEvent event) {
        sent.add(event);
    }

    /** The calendar's alerts: one alarm-style reminder (alert type 1) ringing now. */
    public static class RingingCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("calendar_alerts")) {
                cursor.addRow(new Object[]{1, 3, "5"});
            } else {
                cursor.addRow(new Object[]{1, 1});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        shadowOf(context).clearNextStartedActivities();
        requests = CardRequests.register();
        PackageInfo info = new PackageInfo();
        info.packageName = CLOCK;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLOCK;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The clock app answers with the alarms a query or a close concerns; it knows no other command.
        AiVoiceCommandService clock = new AiVoiceCommandService.AiVoiceCommandServiceStub() {
            private AiVoiceCallback callback;

            @Override public int getJarVersion() { return 0; }
            @Override public String getSysAppStatus(String packageName) { return null; }
            @Override public void setCallback(AiVoiceCallback cb) { callback = cb; }

            @Override
            public void sendCommand(String command) throws RemoteException {
                String intent = new Gson().fromJson(command, SystemIntentCommand.class).getIntent();
                clockCommands.add(intent);
                if ("alarm.set_timer".equals(intent)) {
                    // The set timer and each state query of its card: five minutes left, running.
                    callback.onEvent("{\"res\":\"success\",\"nlg\":\"Timer set\",\"payload\":"
                            + "{\"timer_remain_time\":\"300\",\"timer_status\":\"start\"}}");
                } else if ("alarm.query_alarm".equals(intent) || "alarm.close_alarm".equals(intent)) {
                    callback.onEvent("{\"res\":\"success\",\"nlg\":\"Your alarms\",\"payload\":{\"alarms\":"
                            + new Gson().toJson(ALARMS) + "}}");
                } else {
                    callback.onEvent("failure");
                }
            }
        };
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.aivoice.sdk.AI_SERVICE").setPackage(CLOCK),
                new ComponentName(CLOCK, CLOCK + ".AiVoiceService"), clock.asBinder());
    }

    @After
    public void tearDown() {
        SystemAppBridge.getInstance().unbindCommandService(context);
        EventDispatcher.getInstance().unregisterListener();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static void command(String action) {
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"OK\"}", null, null, new HashMap<>());
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView buildList(BaseCardData data, int listId) {
        CardView card = CardViewFactory.createCardView(context, data.getCardType(), 0);
        assertNotNull(card);
        card.bindData(data);
        RecyclerView list = ((View) card).findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void queryShowsTheClocksAlarmsAndATapOpensTheAlarm() {
        command("alarm.query_alarm");
        AllAlarmClockCardData data = (AllAlarmClockCardData) requests.last();
        assertEquals("Your alarms", data.getShowText());
        RecyclerView list = buildList(data, R.id.rv_alarm_all_clock);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("07:30", ((TextView) first.findViewById(R.id.alarm_time)).getText().toString());

        first.performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
        assertEquals("7", started.getStringExtra("alarm_id"));

        // A command the clock app does not know fails.
        command("alarm.snooze_forever");
        assertEquals("failure", EventDispatcher.getInstance().getLastResult());
        assertEquals(1, requests.cards.size());
    }

    @Test
    public void closeWithSeveralAlarmsAsksWhichAndATapSendsTheChosenRowNumber() {
        EventBus.getDefault().register(this);
        command("alarm.close_alarm");
        RecyclerView list = buildList(requests.last(), R.id.rv_alarm_select_close_clock);
        assertEquals("2. 09:05", ((TextView) list.getChildAt(1).findViewById(R.id.alarm_time)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(1, sent.size());
        assertEquals("client.select_list", sent.get(0).getAction());
        assertEquals("2", sent.get(0).getContent());
        assertEquals("alarm.close_alarm", sent.get(0).getSlot().get("intent"));
        assertEquals(2, sent.get(0).getSlot().get("listlen"));
    }

    @Test
    public void closeWhileACalendarAlarmRingsClosesTheCalendarAlarm() {
        Robolectric.setupContentProvider(RingingCalendar.class, "com.android.calendar");
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.bbk.calendar";
        calendar.applicationInfo = new ApplicationInfo();
        calendar.applicationInfo.packageName = "com.bbk.calendar";
        calendar.applicationInfo.metaData = new Bundle();
        calendar.applicationInfo.metaData.putInt("calendar.alarm.HANDLE_LEVEL", 1);
        shadowOf(context.getPackageManager()).installPackage(calendar);

        command("alarm.close_alarm");
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        Intent close = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.vivo.calendar.CLOSE_ALARM", close.getAction());
        assertEquals("com.bbk.calendar", close.getPackage());
        assertTrue(clockCommands.isEmpty());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }

    /** The first card of this type the agent service handed on to the windows. */
    private static <T extends BaseCardData> T waitForCard(List<BaseCardData> shown, Class<T> type)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            for (BaseCardData card : shown) {
                if (type.isInstance(card)) {
                    return type.cast(card);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " among " + shown);
    }

    @Test
    public void typedCalendarAndTimerQueriesShowTheirCardsInTheMiniWindow() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("what day is Christmas Eve", "{\"sceneList\":[{\"action\":\"calendar.date_query\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"slot\":{\"date\":\"2026-12-24\","
                + "\"title_format\":\"number_first\",\"main_title_number\":\"24\",\"main_title_text\":\"Thursday\","
                + "\"sub_title\":\"Christmas Eve\",\"schedule_list\":\"[{\\\"id\\\":5,\\\"title\\\":\\\"Wrap presents\\\","
                + "\\\"all_day\\\":true},{\\\"id\\\":6,\\\"title\\\":\\\"Dinner\\\",\\\"location\\\":\\\"Home\\\"}]\"}}]}");
        nlu.answer("set a timer for five minutes", "{\"sceneList\":[{\"action\":\"alarm.set_timer\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"slot\":{\"timer_time\":\"300\",\"control\":\"start\"}}]}");
        // The cards the agent service hands on to the mini window.
        List<BaseCardData> shown = new CopyOnWriteArrayList<>();
        AgentServiceManager.getInstance().addCardDataListener(new CardDataChangeListener.Stub() {
            @Override
            public void onDataChangeListener(BaseCardData data) {
                shown.add(data);
            }
        });

        Windows.type("what day is Christmas Eve");
        CardView day = CardViewFactory.createCardView(context, CalendarDetailCardData.CARD_TYPE, 0);
        day.bindData(waitForCard(shown, CalendarDetailCardData.class));
        assertEquals("24 ", ((TextView) ((View) day).findViewById(R.id.calendar_detail_main_title_text)).getText().toString());
        assertEquals("Christmas Eve", ((TextView) ((View) day).findViewById(R.id.calendar_detail_sub_title)).getText().toString());
        // The day's two events are listed on it.
        RecyclerView events = ((View) day).findViewById(R.id.calendar_detail_float_schedules_container);
        events.measure(0, 0);
        events.layout(0, 0, 1000, 1000);
        assertEquals(2, events.getChildCount());
        assertEquals("Wrap presents", ((TextView) events.getChildAt(0).findViewById(R.id.schedule_title)).getText().toString());
        assertEquals("Dinner", ((TextView) events.getChildAt(1).findViewById(R.id.schedule_title)).getText().toString());

        Windows.type("set a timer for five minutes");
        AlarmTimerSettingCardData timerData = waitForCard(shown, AlarmTimerSettingCardData.class);
        assertEquals(300, timerData.getTime());
        CardView timer = CardViewFactory.createCardView(context, AlarmTimerSettingCardData.CARD_TYPE, 0);
        timer.bindData(timerData);
        // The card counts down from the clock app's five minutes left.
        String left = ((TextView) ((View) timer).findViewById(R.id.tv_card_timer_setting_clock_time)).getText().toString();
        assertTrue(left, left.matches("0[0-5]:[0-5][0-9]"));
        assertTrue(clockCommands.contains("alarm.set_timer"));
    }
}
