package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.TimeSceneBean;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 39, time-scene reminders: the remind card, built by the card factory, lists each task with
 * its condition and content; a tap on a task sends that task's command.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSceneCardTest {

    private final List<RecognizeRequestEvent> requests = new ArrayList<>();

    @Subscribe
    public void onEvent(RecognizeRequestEvent event) {
        requests.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static TimeSceneBean task(String condition, String location, String content, String intention) {
        TimeSceneBean bean = new TimeSceneBean();
        bean.setCondition(condition);
        bean.setLocation(location);
        bean.setOrientation("arrive");
        bean.setTaskContent(content);
        bean.setAppIntention(intention);
        bean.setAppAction("app.open");
        return bean;
    }

    @Test
    public void aRemindCardListsItsTasksAndATapSendsTheTappedTasksCommand() {
        TimeSceneCardData data = new TimeSceneCardData();
        data.setCardRemindType("card_remind");
        List<TimeSceneBean> tasks = new ArrayList<>();
        tasks.add(task("bluetooth", null, "Play music", "play music"));
        tasks.add(task("arrive_home", "home", "Turn on the lights", "open smart home"));
        data.setTimeSceneList(tasks);

        CardView card = CardViewFactory.createCardView(RuntimeEnvironment.getApplication(),
                TimeSceneCardData.CARD_TYPE, 0);
        card.bindData(data);
        ListView list = ((View) card).findViewById(R.id.timescene_list_full);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.arrive_home),
                ((TextView) row.findViewById(R.id.timescene_title)).getText().toString());
        assertEquals("open smart home",
                ((TextView) row.findViewById(R.id.timescene_action_msg)).getText().toString());
        assertEquals("Turn on the lights",
                ((TextView) row.findViewById(R.id.timescene_content_msg)).getText().toString());

        list.performItemClick(row, 1, 0);
        assertEquals(1, requests.size());
        assertEquals("open smart home", requests.get(0).getCommand());
    }
}
