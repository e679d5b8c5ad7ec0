package com.vivo.agent.testing;

import android.net.Uri;

import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cards the code under test asked EventDispatcher to show, in order; the listener's other
 * calls do nothing. register() puts a new one in place; unregister it with
 * EventDispatcher.getInstance().unregisterListener().
 */
public class CardRequests implements EventDispatcher.EventDispatchListener {
    public final List<BaseCardData> cards = Collections.synchronizedList(new ArrayList<>());

    public static CardRequests register() {
        CardRequests requests = new CardRequests();
        EventDispatcher.getInstance().registerListener(requests);
        return requests;
    }

    /** The last card shown, or null when there was none. */
    public BaseCardData last() {
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    @Override public boolean isInAppSession() { return false; }
    @Override public void onSpeechStatusChanged(SpeechStatusEvent speechStatusEvent) { }
    @Override public void cancelRecognize(int cancelReason) { }
    @Override public void updateNluRequestSlot(Map<String, String> extras) { }
    @Override public void putNluRequestSlot(String key, String value) { }
    @Override public void removeNluRequestSlot(String key) { }
    @Override public void addCardView(BaseCardData cardData) { cards.add(cardData); }
    @Override public void requestNlg(String text, boolean autoStopFloatMsg, boolean forceLocal) { }
    @Override public void requestNlg(Uri audioUrl) { }
    @Override public void requestNlgWithEmotion(String text, String emotion, boolean autoStopFloatMsg, boolean forceLocal) { }
    @Override public void receiveState(int type) { }
    @Override public void removeAndNlg(String text) { }
}
