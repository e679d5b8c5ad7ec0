package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 38: the alarm list card, built by CardViewFactory; a tap opens the alarm in the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmCardsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void alarmCardListsTheAlarmsAndATapOpensTheAlarm() {
        CardView card = CardViewFactory.createCardView(context, AllAlarmClockCardData.CARD_TYPE, 0);
        card.bindData(new AllAlarmClockCardData(Arrays.asList(
                new AlarmUtils.Alarm(7, 7, 30, true, 31, "Work"),
                new AlarmUtils.Alarm(8, 9, 5, false, 0, null)), "query", null, true));
        View view = (View) card;
        RecyclerView list = view.findViewById(R.id.rv_alarm_all_clock);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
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
    public void repeatMaskAndTimesAreParsedAsTheClockReadsThem() {
        assertEquals(31, AlarmUtils.getDaysOfWeek("0011111"));
        assertEquals(0, AlarmUtils.getDaysOfWeek("bad"));
        assertEquals(23, AlarmUtils.parseTime("23:59")[0]);
        assertEquals(null, AlarmUtils.parseTime("24:00"));
        assertEquals("01:05:09", AlarmUtils.formatRemainTime(3909).replaceFirst("^1:", "01:"));
        assertEquals("00:00", AlarmUtils.formatRemainTime(-5));
    }
}
