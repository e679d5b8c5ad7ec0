package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.CarKeyCardData;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.carkey.CarStatusCallback;
import com.vivo.carkey.ICarKeyKit;
import com.vivo.carkey.ICarKeyKitCallback;
import com.vivo.carkey.ICarStateChangeListener;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Car key: a "car_key.*" command goes through IntentParserManager to CarKeyCommandBuilder,
 * which binds the car networking app's car key service (a stand-in here) and asks it; the car
 * key result it answers is built into a card by the card factory, which shows the car and the
 * reply for its state, or its readings; a tap on the card opens the car key page of the car
 * networking app.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyCardTest {

    private static final String CAR_APP = "com.vivo.car.networking";
    private static final String REPLIES = "{\\\"open\\\":\\\"Doors open|Windows open\\\","
            + "\\\"close\\\":\\\"The car is locked\\\",\\\"fail\\\":\\\"The car did not answer\\\"}";

    /**
     * Stand-in car key service: answers a status query, and a control command through the app's
     * callback, with the car key result it is given.
     */
    private static final class CarKeyKit extends ICarKeyKit.CarKeyKitStub {
        final List<String> commands = new CopyOnWriteArrayList<>();
        final List<Integer> queries = new CopyOnWriteArrayList<>();
        volatile String answer;
        volatile ICarKeyKitCallback callback;

        @Override public void registerCallback(ICarKeyKitCallback cb) { callback = cb; }
        @Override public void unregisterCallback() { }
        @Override public String getLastWeekDrivingStatistic(String pkgName) { return null; }
        @Override public String getCarCardBeanJson(String pkgName) { return null; }
        @Override public void registerCarStateChangeListener(String pkgName, ICarStateChangeListener l) { }
        @Override public void unregisterCarStateChangeListener(String pkgName) { }
        @Override public boolean isNewVersionNeedExpose(String pkgName) { return false; }
        @Override public void setNewVersionHasExposed(String pkgName) { }

        @Override
        public void controlCar(String jsonData) throws RemoteException {
            commands.add(jsonData);
            callback.updateControlStatus("unlock", 0, answer, "", "", System.currentTimeMillis());
        }

        @Override
        public void queryCarStatus(int statusType, CarStatusCallback cb) throws RemoteException {
            queries.add(statusType);
            cb.onCarStatus(statusType, answer);
        }
    }

    /** One per test JVM: the builder keeps its binding to the first one between tests. */
    private static final CarKeyKit KIT = new CarKeyKit();

    private Application app;
    private CardRequests shown;
    private ServiceController<AgentService> service;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        installCarApp(1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.carkey.kit.service").setPackage(CAR_APP),
                new ComponentName(CAR_APP, "CarKeyKitService"), KIT);
        // The agent service's start (on a worker thread) registers the service as the event
        // listener and, last, creates the voice engine and with it IntentExecutor.
        service = AgentStart.start();
        shadowOf(app).clearNextStartedActivities();
        shown = CardRequests.register();
    }

    @After
    public void tearDown() {
        // also drops the voice engine, so the next test waits for its own service's start
        service.destroy();
        EventDispatcher.getInstance().unregisterListener();
    }

    private void installCarApp(int voiceControl) {
        PackageInfo info = new PackageInfo();
        info.packageName = CAR_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CAR_APP;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("support_jovi_voice_ctrl_query", voiceControl);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Sends the command as the speech side does and waits until it is answered. */
    private void command(String action, String slotName, String slotValue) throws InterruptedException {
        int before = shown.cards.size();
        Map<String, String> slot = new HashMap<>();
        slot.put(slotName, slotValue);
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Asking the car\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-42");
        IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(payload));
        for (int i = 0; i < 500 && shown.cards.size() == before
                && !"not_support".equals(EventDispatcher.getInstance().getLastResult()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The card the car's answer to a status query of this type makes. */
    private View card(String answer) throws InterruptedException {
        KIT.answer = answer;
        command("car_key.query_status", "status_type", "1");
        CardView card = CardViewFactory.createCardView(app, CarKeyCardData.CARD_TYPE, 0);
        card.bindData((CarKeyCardData) shown.last());
        return (View) card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void aStatusResultShowsTheCarAndTheReplyForItsStateAndATapOpensTheCarKeyPage() throws Exception {
        View card = card("{\"operationType\":0,\"resultCode\":0,\"status\":0,\"voiceCode\":1,"
                + "\"carName\":\"Model Y\",\"updateTime\":0,\"replyText\":\"" + REPLIES + "\"}");

        assertEquals(Integer.valueOf(1), KIT.queries.get(KIT.queries.size() - 1));
        assertEquals("Model Y", text(card, R.id.carNameTv));
        assertEquals("The car is locked", text(card, R.id.statusTv));
        assertTrue(text(card, R.id.updateTimeTv).startsWith("Car key date update time format "));

        card.findViewById(R.id.cardCarKeyRootLayout).performClick();
        Intent opened = null;
        for (int i = 0; i < 600 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("vivocarkey://com.vivo.car.networking/CarKeyManage?from=5", opened.getDataString());
    }

    @Test
    public void theRepliesFollowResultCodeStatusAndCarType() throws Exception {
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
    public void aPowerResultShowsOnlyTheAskedReadingAndAnUnknownOneIsHidden() throws Exception {
        View electricity = card("{\"operationType\":1,\"voiceCode\":9,\"electricity\":80.6,\"oilQuantity\":40}");
        assertEquals("Car key power text format: 80%", text(electricity, R.id.electricityPowerTv));
        assertEquals(View.GONE, electricity.findViewById(R.id.oilPowerLayout).getVisibility());

        View both = card("{\"operationType\":1,\"voiceCode\":1,\"electricity\":-1,\"oilQuantity\":35}");
        assertEquals("Car key oil power text format: 35%", text(both, R.id.oilPowerTv));
        assertEquals(View.GONE, both.findViewById(R.id.electricityPowerLayout).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.oilPowerLayout).getVisibility());
    }

    @Test
    public void aLockCommandReachesTheCarAndAnUnknownOneOrACarAppWithoutVoiceControlIsRefused() throws Exception {
        KIT.answer = "{\"operationType\":2,\"status\":0,\"carName\":\"Model Y\"}";
        command("car_key.control", "data", "{\"action\":\"lock\"}");
        assertEquals("{\"action\":\"lock\"}", KIT.commands.get(KIT.commands.size() - 1));
        assertEquals(2, ((CarKeyCardData) shown.last()).getOperationType());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        command("car_key.fly", "data", "{}");
        assertEquals("not_support", EventDispatcher.getInstance().getLastResult());

        installCarApp(0);
        command("car_key.query_status", "status_type", "1");
        assertEquals("Carlife no support due to too low version",
                ((AnswerCardData) shown.last()).getTextContent().toString());
    }
}
