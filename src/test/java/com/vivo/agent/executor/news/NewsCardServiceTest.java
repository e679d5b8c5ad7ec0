package com.vivo.agent.executor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.vivo.agent.R;
import com.vivo.agent.event.TtsRequestEvent;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.web.json.NewsJson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 30: the news card service reads a news group item after item, with a notification. */
@RunWith(RobolectricTestRunner.class)
public class NewsCardServiceTest {

    private final List<String> spoken = new ArrayList<>();
    private ServiceController<NewsCardService> controller;
    private NewsCardService service;

    @Subscribe
    public void onTts(TtsRequestEvent event) {
        if (event.getType() == TtsRequestEvent.TYPE_SPEAK) {
            spoken.add(event.getText());
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(NewsCardService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        CardMediaPlayerUtil.getInstance().stopByType(1);
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    private static NewsCardData group(int currentPage, int count, String... titles) {
        List<NewsJson> news = new ArrayList<>();
        for (String title : titles) {
            NewsJson item = new NewsJson();
            item.setTrackTitle(title);
            news.add(item);
        }
        return new NewsCardData("Headlines", "mini", "news", "1", currentPage, count, news);
    }

    private String notificationTitle() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void readsItemsInSequenceWithNotification() {
        service.setCardData(group(0, 2, "Rain tomorrow", "Market opens"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Rain tomorrow", notificationTitle());
        assertEquals(1, spoken.size());
        assertEquals("Rain tomorrow", spoken.get(0));
        assertTrue(NewsCardServiceManager.getInstance().isPlaying());

        // The first item is read out: the next one follows.
        SmartVoiceManager.getInstance().onSpeakCompleted(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Market opens", spoken.get(spoken.size() - 1));
        assertEquals("Market opens", notificationTitle());

        // The last item is read out: the group ends and playback stops.
        SmartVoiceManager.getInstance().onSpeakCompleted(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spoken.size());
        assertFalse(NewsCardServiceManager.getInstance().isPlaying());
    }

    @Test
    public void notificationNextButtonReadsTheNextItem() {
        service.setCardData(group(0, 3, "One", "Two", "Three"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = new Intent("action.newscard.button");
        next.setPackage(service.getPackageName());
        next.putExtra("button_tag", "next");
        service.sendBroadcast(next);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Two", spoken.get(spoken.size() - 1));
        assertEquals("Two", notificationTitle());
    }

    @Test
    public void navigationStopsAtTheEdgesOfTheLastGroup() {
        service.setCardData(group(0, 2, "One", "Two"));
        shadowOf(Looper.getMainLooper()).idle();

        service.readPreviousItem();
        assertEquals(service.getString(R.string.toast_first_item), ShadowToast.getTextOfLatestToast());

        service.readItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        service.readNextItem();
        assertEquals(service.getString(R.string.toast_last_item), ShadowToast.getTextOfLatestToast());

        // Item numbers are 1-based and limited to one group.
        service.readItem(6);
        assertEquals(service.getString(R.string.toast_not_find), ShadowToast.getTextOfLatestToast());
        assertEquals("Two", notificationTitle());
    }
}
