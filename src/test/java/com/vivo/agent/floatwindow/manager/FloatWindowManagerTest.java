package com.vivo.agent.floatwindow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.view.MinFloatWinLockBackground;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.bean.weather.WeatherInfo;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.model.carddata.TipsCardData;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.IntentChooseCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/**
 * The floating voice window: the manager puts the mini window over the screen with the
 * user's question in its ask line, and the cards the agent service hands on (EventDispatcher)
 * show under it, at most two. A row tap on a choice card sends the choice (client.select_list) to
 * NLU as the next turn, and the answer runs. Over the locked keyguard the cards show on the lock
 * background.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    private final List<PayloadCreateEvent> sent = new ArrayList<>();

    @Subscribe
    public void onPayload(PayloadCreateEvent event) {
        sent.add(event);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static ViewGroup frame(View window, int id) {
        ViewGroup frame = window.findViewById(id);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(1, frame.getChildCount());
        return frame;
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static WeatherCardData weather(String city, String condition) {
        WeatherInfo info = new WeatherInfo();
        info.setLocation(city);
        info.setTime("2026-12-14 20:00");
        info.setDate("2026-12-14");
        info.setWeek("Monday");
        info.setIcon(1);
        info.setCondition(condition);
        info.setTemp("3");
        info.setMaxTemp("5");
        info.setMinTemp("-1");
        return new WeatherCardData(info, "weather://main");
    }

    @Test
    public void theQuestionAndTheCardsThatAnswerItShowInTheMiniWindow() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        String chooseSecond = RuntimeEnvironment.getApplication().getString(R.string.moran_list_choose_request, "2");
        nlu.answer(chooseSecond, "{\"sceneList\":[{\"action\":\"setting.date_format\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"slot\":{\"date_format\":\"24\"}}]}");
        MinFloatWindowView window = Windows.ask("what time is it in Oslo");
        assertTrue(FloatWindowManager.getInstance().isMinFloatViewAttached());
        TextView question = window.findViewById(R.id.float_ask_text);
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals("what time is it in Oslo", question.getText().toString());
        Windows.answer(new AnswerCardData("It is ten in the evening in Oslo"));
        assertEquals(Collections.singletonList("It is ten in the evening in Oslo"),
                shownTexts(frame(window, R.id.float_first_card_frame)));

        // A new question starts over: the weather of both cities fills the two card frames.
        Windows.ask("and the weather in Oslo and Lima");
        assertEquals("and the weather in Oslo and Lima", question.getText().toString());
        Windows.answer(weather("Oslo", "Snow"));
        Windows.answer(weather("Lima", "Sunny"));
        assertEquals("Oslo", ((TextView) frame(window, R.id.float_first_card_frame)
                .findViewById(R.id.weather_city)).getText().toString());
        assertEquals("Lima", ((TextView) frame(window, R.id.float_second_card_frame)
                .findViewById(R.id.weather_city)).getText().toString());

        // The next question is answered with a tip.
        Windows.ask("play some music");
        Windows.answer(new TipsCardData("Pick the app to play with"));
        assertTrue(shownTexts(frame(window, R.id.float_first_card_frame)).contains("Pick the app to play with"));

        // A typed request to refuse calls is answered with a choice of modes; a row tap sends the choice.
        nlu.answer("refuse calls automatically", "{\"sceneList\":[{\"action\":\"setting.jovi_page_switch\","
                + "\"executable\":\"0\",\"screenLock\":\"1\","
                + "\"slot\":{\"jovi_switch\":\"auto_refuse_call\",\"operation\":\"open\"}}]}");
        Windows.type("refuse calls automatically");
        ListView list = TypedQueries.shown(IntentChooseCardView.class).findViewById(R.id.float_list_choose);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_refuse_call_tipstwo),
                ((TextView) row.findViewById(R.id.item_content)).getText().toString());
        EventBus.getDefault().register(this);
        list.performItemClick(row, 1, 1);
        assertEquals(1, sent.size());
        assertEquals("client.select_list", sent.get(0).getAction());
        assertEquals("2", sent.get(0).getContent());
        // The choice reaches NLU, and its answer runs.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!"24".equals(Settings.System.getString(resolver, "time_12_24"))
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("refuse calls automatically", chooseSecond), nlu.getQueries());
        assertEquals("24", Settings.System.getString(resolver, "time_12_24"));

        // A calendar day card with the date's number first.
        Windows.ask("what day is the 24th");
        CalendarDetailCardData day = new CalendarDetailCardData("2026-12-24", "24", "Thursday", "Christmas Eve");
        day.setTitleFormat("number_first");
        Windows.answer(day);
        View dayCard = frame(window, R.id.float_first_card_frame);
        assertEquals("24 ", ((TextView) dayCard.findViewById(R.id.calendar_detail_main_title_text)).getText().toString());
        assertEquals("Thursday",
                ((TextView) dayCard.findViewById(R.id.calendar_detail_main_title_number)).getText().toString());

        // With the keyguard locked, the answer shows over the lock background.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Windows.ask("is it raining in Oslo");
        Windows.answer(new AnswerCardData("No rain in Oslo today"));
        assertEquals(View.VISIBLE, Windows.added(MinFloatWinLockBackground.class).getVisibility());
    }
}
