package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.executor.IntentExecutor;
import com.vivo.agent.model.carddata.CarKeyCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 42, car key: the car networking app's car key result, built into a card by the card
 * factory, shows the car and the reply for its state, or its readings; a tap on the card opens the
 * car key page of the car networking app.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyCardTest {

    private static final String REPLIES = "{\\\"open\\\":\\\"Doors open|Windows open\\\","
            + "\\\"close\\\":\\\"The car is locked\\\",\\\"fail\\\":\\\"The car did not answer\\\"}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        IntentExecutor.getInstance(null);
    }

    private View card(String json) {
        CarKeyCardData data = new Gson().fromJson(json, CarKeyCardData.class);
        CardView card = CardViewFactory.createCardView(app, CarKeyCardData.CARD_TYPE, 0);
        card.bindData(data);
        return (View) card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void aStatusResultShowsTheCarAndTheReplyForItsStateAndATapOpensTheCarKeyPage() throws Exception {
        View card = card("{\"operationType\":0,\"resultCode\":0,\"status\":0,\"voiceCode\":1,"
                + "\"carName\":\"Model Y\",\"updateTime\":0,\"replyText\":\"" + REPLIES + "\"}");

        assertEquals("Model Y", text(card, R.id.carNameTv));
        assertEquals("The car is locked", text(card, R.id.statusTv));
        assertTrue(text(card, R.id.updateTimeTv).startsWith("Car key date update time format "));

        card.findViewById(R.id.cardCarKeyRootLayout).performClick();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("vivocarkey://com.vivo.car.networking/CarKeyManage?from=5", opened.getDataString());
    }

    @Test
    public void theRepliesFollowResultCodeStatusAndCarType() {
        // A failed command takes the fail reply whatever the state.
        assertEquals("The car did not answer", text(card("{\"operationType\":0,\"resultCode\":1,\"status\":1,"
                + "\"voiceCode\":1,\"replyText\":\"" + REPLIES + "\"}"), R.id.statusTv));
        // Car type 6 keeps two open replies: state 1 takes the first, state 2 the second.
        assertEquals("Doors open", text(card("{\"operationType\":0,\"status\":1,\"voiceCode\":6,"
                + "\"replyText\":\"" + REPLIES + "\"}"), R.id.statusTv));
        assertEquals("Windows open", text(card("{\"operationType\":0,\"status\":2,\"voiceCode\":6,"
                + "\"replyText\":\"" + REPLIES + "\"}"), R.id.statusTv));
        // Another car in state 2 gets the fail reply.
        assertEquals("The car did not answer", text(card("{\"operationType\":0,\"status\":2,\"voiceCode\":1,"
                + "\"replyText\":\"" + REPLIES + "\"}"), R.id.statusTv));
    }

    @Test
    public void aPowerResultShowsOnlyTheAskedReadingAndAnUnknownOneIsHidden() {
        View electricity = card("{\"operationType\":1,\"voiceCode\":9,\"electricity\":80.6,\"oilQuantity\":40}");
        assertEquals("Car key power text format: 80%", text(electricity, R.id.electricityPowerTv));
        assertEquals(View.GONE, electricity.findViewById(R.id.oilPowerLayout).getVisibility());

        View both = card("{\"operationType\":1,\"voiceCode\":1,\"electricity\":-1,\"oilQuantity\":35}");
        assertEquals("Car key oil power text format: 35%", text(both, R.id.oilPowerTv));
        assertEquals(View.GONE, both.findViewById(R.id.electricityPowerLayout).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.oilPowerLayout).getVisibility());
    }
}
