package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AlarmClockSelectCardData;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.view.card.newbase.CardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 38: the alarm and calendar cards, built by CardViewFactory from their card data. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCardsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<PayloadCreateEvent> sent = new ArrayList<>();

    @Subscribe
    public void onPayload(PayloadCreateEvent event) {
        sent.add(event);
    }

    @Before
    public void setUp() {
        Shadows.shadowOf(context).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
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
    public void alarmCardListsTheAlarmsAndATapOpensTheAlarm() {
        RecyclerView list = buildList(new AllAlarmClockCardData(Arrays.asList(
                new AlarmUtils.Alarm(7, 7, 30, true, 31, "Work"),
                new AlarmUtils.Alarm(8, 9, 5, false, 0, null)), "query", null, true),
                R.id.rv_alarm_all_clock);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("07:30", ((TextView) first.findViewById(R.id.alarm_time)).getText().toString());

        first.performClick();
        Intent started = Shadows.shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
        assertEquals("7", started.getStringExtra("alarm_id"));
    }

    @Test
    public void selectCardTapSendsTheChosenRowNumber() {
        EventBus.getDefault().register(this);
        RecyclerView list = buildList(new AlarmClockSelectCardData(Arrays.asList(
                new AlarmUtils.Alarm(7, 7, 30, true, 31, "Work"),
                new AlarmUtils.Alarm(8, 9, 5, true, 0, null)), "alarm.close_alarm", "voice", true),
                R.id.rv_alarm_select_close_clock);
        assertEquals("2. 09:05", ((TextView) list.getChildAt(1).findViewById(R.id.alarm_time)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(1, sent.size());
        assertEquals("client.select_list", sent.get(0).getAction());
        assertEquals("2", sent.get(0).getContent());
        assertEquals("alarm.close_alarm", sent.get(0).getSlot().get("intent"));
        assertEquals(2, sent.get(0).getSlot().get("listlen"));
    }

    /** In the mini window, the calendar's day card with the date's number first. */
    @Test
    public void calendarDayShowsItsNumberFirstTitleInTheMiniWindow() {
        MinFloatWindowView window = Windows.ask("what day is the 24th");
        CalendarDetailCardData day = new CalendarDetailCardData("2026-12-24", "24", "Thursday", "Christmas Eve");
        day.setTitleFormat("number_first");
        Windows.answer(day);

        View frame = window.findViewById(R.id.float_first_card_frame);
        assertEquals("24 ", ((TextView) frame.findViewById(R.id.calendar_detail_main_title_text)).getText().toString());
        assertEquals("Thursday",
                ((TextView) frame.findViewById(R.id.calendar_detail_main_title_number)).getText().toString());
        assertEquals("Christmas Eve", ((TextView) frame.findViewById(R.id.calendar_detail_sub_title)).getText().toString());
    }
}
