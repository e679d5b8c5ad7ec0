package com.vivo.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.util.AppInstallChecker;
import com.vivo.agent.view.card.CardSourceView;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.voice.control.aidl.IControlVoiceChannel;

import standin.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Map app control: a recognised "map.*" command, dispatched on the bus (PayloadSender) like
 * every command, goes through IntentExecutor, IntentParserManager and the map command builder to
 * ExecutorServiceHolder: its voice query goes to the running map app over the app's voice channel
 * ("com.voice.system.ecology.service", a stand-in here) once that is bound; the places the map app
 * offers show as a choice card (built by the card factory), and a tapped place goes back to the
 * speech side as the "client.select_list" choice. A command for Amap goes to Amap, whose missing
 * voice channel gets the update tip.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAppControlTest {

    /** Stand-in voice channel of the map app: records each command and answers errno 0. */
    private static final class MapVoiceChannel extends IControlVoiceChannel.Stub {
        final List<String> commands = new CopyOnWriteArrayList<>();

        @Override
        public String sendCommand(String action, String ext) {
            commands.add(action + " " + ext);
            return "{\"errno\":\"0\"}";
        }
    }

    /** Catches what the card sends to the speech side. */
    public static final class Choices {
        final List<PayloadCreateEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onChoice(PayloadCreateEvent event) {
            events.add(event);
        }
    }

    /** The main API server, which names the map app and gives its icon; the app builds its client once. */
    private static ApiServer server;

    @Before
    public void pointTheApiAtTheStandIn() throws Exception {
        if (server == null) {
            server = new ApiServer().start();
            server.answer("/extra/appinfo/get", "{\"code\":0,\"data\":[{\"packageName\":\"com.baidu.BaiduMap\","
                    + "\"appName\":\"Baidu Map\",\"appIcon\":\"" + server.base() + "icon.png\"}]}");
        }
        ShadowSystemProperties.override("persist.vivo.agent.baseurl", server.base());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aMapCommandGoesToTheRunningMapAppOverItsVoiceChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        map.versionName = "10.20.18";
        shadowOf(app.getPackageManager()).installPackage(map);
        // The map app runs (its process is what serves the channel): the map checker, which the
        // first command starts, then reports it alive instead of tearing the new channel down.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.baidu.BaiduMap";
        process.pid = 4321;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        MapVoiceChannel channel = new MapVoiceChannel();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.voice.system.ecology.service").setPackage("com.baidu.BaiduMap"),
                new ComponentName("com.baidu.BaiduMap", "EcologyService"), channel);
        // the agent service's start creates the voice engine, and with it IntentExecutor
        AgentStart.start();
        Map<String, String> slot = new HashMap<>();
        slot.put("token", "t-32");
        slot.put("query", "navigate home");
        SceneItem scene = new SceneItem("map.navigation", "0", "1", "{\"text\":\"Navigating\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-32");

        PayloadSender.dispatch(payload);
        for (int i = 0; i < 3000 && (channel.commands.isEmpty() || !"success".equals(EventDispatcher.getInstance().getLastResult())
                || AppInstallChecker.getInstance().getMapProcessState("com.baidu.BaiduMap") == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, channel.commands.size());
        String[] command = channel.commands.get(0).split(" ", 2);
        assertEquals("openVoice", command[0]);
        JSONObject ext = new JSONObject(command[1]);
        assertEquals("t-32", ext.getString("token"));
        assertEquals("vivo_jovi", ext.getString("pname"));
        assertEquals("navigate home", ext.getString("query"));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
        // The map checker reports the running map app, so the channel stays.
        assertEquals(1, AppInstallChecker.getInstance().getMapProcessState("com.baidu.BaiduMap"));
    }

    private static CardRequests mapCommand(String app, String list) {
        Map<String, String> slot = new HashMap<>();
        slot.put("intent", "map.nav");
        slot.put("app", app);
        slot.put("query", "west station");
        if (list != null) {
            slot.put("list", list);
        }
        SceneItem scene = new SceneItem("map.search", "0", "1", "{\"text\":\"Searching\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-32");
        CardRequests shown = CardRequests.register();
        IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(payload));
        shadowOf(Looper.getMainLooper()).idle();
        EventDispatcher.getInstance().unregisterListener();
        return shown;
    }

    @Test
    public void aSearchInAmapGoesToAmapNotBaiduAndAnAmapWithoutTheVoiceChannelGetsTheUpdateTip() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.versionName = "12.0";
        shadowOf(app.getPackageManager()).installPackage(amap);
        MapVoiceChannel baidu = new MapVoiceChannel();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.voice.system.ecology.service").setPackage("com.baidu.BaiduMap"),
                new ComponentName("com.baidu.BaiduMap", "EcologyService"), baidu);

        CardRequests shown = mapCommand("com.autonavi.minimap", null);

        assertEquals(0, baidu.commands.size());
        assertEquals("Screen map need update tips: Screen map gaode",
                ((AnswerCardData) shown.last()).getTextContent().toString());
        assertEquals("map_app_error", EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void theChoiceCardListsThePlacesAndSendsTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardRequests shown = mapCommand("com.baidu.BaiduMap", "[{\"location\":\"West Station\",\"distance\":\"1.2km\","
                + "\"locationTag\":\"Haidian\"},{\"location\":\"East Station\"}]");
        MapChooseCardData data = (MapChooseCardData) shown.last();
        assertEquals("com.baidu.BaiduMap", data.getPackageName());
        Choices choices = new Choices();
        EventBus.getDefault().register(choices);
        try {
            CardView card = CardViewFactory.createCardView(app, MapChooseCardData.CARD_TYPE, 0);
            card.bindData(data);
            View view = (View) card;
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());

            RecyclerView places = view.findViewById(R.id.location_content_float);
            assertEquals(2, places.getChildCount());
            View first = places.getChildAt(0);
            assertEquals("1.", text(first, R.id.item_order));
            assertEquals("West Station", text(first, R.id.item_main_content));
            assertEquals("1.2km", text(first, R.id.item_sub_content));
            assertEquals("Haidian", text(first, R.id.item_sub_content_tag));
            View second = places.getChildAt(1);
            assertEquals("2.", text(second, R.id.item_order));
            assertEquals(View.VISIBLE, second.findViewById(R.id.item_only_main_content).getVisibility());
            assertEquals("East Station", text(second, R.id.item_only_main_content));

            // The source line shows the map app's icon, asked for online.
            ImageView icon = ((CardSourceView) view.findViewById(R.id.map_choose_card_from)).getImageViewIcon();
            for (int i = 0; i < 1500 && icon.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());

            second.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, choices.events.size());
            PayloadCreateEvent choice = choices.events.get(0);
            assertEquals("client.select_list", choice.getAction());
            assertEquals("2", choice.getContent());
            assertEquals("map.nav", choice.getSlot().get("intent"));
            assertEquals("1", choice.getScreenLock());
        } finally {
            EventBus.getDefault().unregister(choices);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
