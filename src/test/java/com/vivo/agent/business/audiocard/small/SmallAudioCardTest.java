package com.vivo.agent.business.audiocard.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Anime audio cards: small audio card data, built into a card by the card factory, shows
 * its title and length and plays its audio (the audio request reaches the event listener).
 */
@RunWith(RobolectricTestRunner.class)
public class SmallAudioCardTest {

    private final List<Object> requests = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventDispatcher.getInstance().registerListener((EventDispatcher.EventDispatchListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {EventDispatcher.EventDispatchListener.class},
                (proxy, method, args) -> {
                    if ("requestNlg".equals(method.getName())) {
                        requests.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
    }

    private View card(SmallAudioData data) {
        CardView card = CardViewFactory.createCardView(app, 59, 0);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void audioCardShowsTitleAndLengthAndPlaysItsAudio() {
        SmallAudioData data = new SmallAudioData("A story for you", "http://127.0.0.1/story.mp3", null, 12, false, true);
        View card = card(data);

        assertEquals("A story for you", ((TextView) card.findViewById(R.id.appCompatTextViewTitle)).getText().toString());
        assertEquals("12\u2033", ((TextView) card.findViewById(R.id.appCompatTextViewAudioLength)).getText().toString());
        assertEquals(1, requests.size());
        assertEquals(Uri.parse("http://127.0.0.1/story.mp3"), requests.get(0));
        assertFalse(data.isNeedPlayAudio());
    }

    @Test
    public void cardThatNeedsSpeechAsksForTheTextFirstAndNotTheAudio() {
        card(new SmallAudioData("Hear this", "http://127.0.0.1/a.mp3", null, 5, true, false));

        assertEquals(1, requests.size());
        assertEquals("Hear this", requests.get(0));
    }
}
