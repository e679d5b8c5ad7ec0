package com.vivo.agent.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.Option;
import com.vivo.agent.interact.Prompt;
import com.vivo.agent.interact.VaVoiceInteractor;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechListener;
import com.vivo.agent.speech.SpeechRecognitionRequest;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.Privacy;
import com.vivo.aisdk.net.payload.impl.TextPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ApiServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Third-party app voice interaction: an app binds the voice skill service and registers, then
 * starts an interaction and gets back what the voice session heard; an H5 page does the same through its own
 * interaction.
 */
@RunWith(RobolectricTestRunner.class)
public class VaVoicePresentServiceTest {
    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app registers with a known app id through the voice skill service the action names (bound as by the system: needs BindRealServices). */
    public static InteractController registeredApp(List<Integer> states) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        ContentValues values = new ContentValues();
        values.put("pkg_name", "app-42");
        values.put("env_appid", "token-42");
        app.getContentResolver().insert(DatabaseProvider.tableInteractorAppidUri, values);

        InteractController controller = InteractController.create(app, "app-42", 0);
        if (states != null) {
            controller.setStateCallback(states::add);
        }
        controller.start();
        waitFor(() -> controller.getState() == 1);
        return controller;
    }

    @Test
    public void appWithAKnownAppIdGetsRegistered() throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        InteractController controller = registeredApp(states);

        assertEquals(1, controller.getState());
        assertTrue(states.contains(15));
    }

    /**
     * An H5 page asks for a voice interaction: the page's interaction binds the voice skill service, its app id
     * gets its token from the main API server (/access/token/get) and its interaction starts there.
     */
    @Test
    public void anH5PagesInteractionIsValidatedAndRuns() throws Exception {
        ApiServer api = new ApiServer().answer("/access/token/get", "{\"code\":0,\"data\":{\"token\":\"h5-token\"}}").start();
        try {
            ShadowSystemProperties.override("persist.vivo.agent.baseurl", api.base());
            Privacy.agree(null);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushViewActivity.class)
                    .setData(Uri.parse("agent://push?url=" + Uri.encode("https://h5.vivo.com.cn/activity/index.html")));
            PushViewActivity page = Robolectric.buildActivity(PushViewActivity.class, intent).setup().get();
            ViewGroup v5 = (ViewGroup) ((ViewGroup) page.findViewById(R.id.network_ok_layout)).getChildAt(0);
            ((PushViewActivity.JsBridge) shadowOf((WebView) v5.getChildAt(0)).getJavascriptInterface("PushViewApp"))
                    .invokeLocal("showFloatWindow", "{\"param\":{\"content\":\"Which city?\"}}");
            waitFor(() -> page.getInteraction() != null && !page.getInteraction().activeInteractions.isEmpty());

            assertEquals(1, page.getInteraction().getState());
            assertEquals(1, page.getInteraction().activeInteractions.size());
            assertTrue(api.requests.toString(), api.requests.get(0).startsWith("/access/token/get"));
            assertTrue(api.bodies.get(0), api.bodies.get(0).contains("packageName=agentforh5"));
        } finally {
            api.stop();
        }
    }

    @Test
    public void appGetsTheTextHeardInItsInteraction() throws Exception {
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        InteractController controller = registeredApp(new CopyOnWriteArrayList<>());
        try {
            for (String heard : new String[]{"what is the weather", "call mom"}) {
                appGetsTheTextHeard(controller, heard);
            }
        } finally {
            agent.destroy();
        }
    }

    /** The app asks with a prompt and options; the text heard in the session reaches its request and its listener. */
    private static void appGetsTheTextHeard(InteractController controller, String heard) throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        List<String> heardByListener = new CopyOnWriteArrayList<>();
        SpeechRecognitionRequest request = new SpeechRecognitionRequest(new Prompt("Say a city", "Which city?"),
                new Option[]{new Option("Beijing", 0), new Option("Shanghai", 1)}, new Bundle(), new Listener(heardByListener)) {
            @Override
            public void onRequestResult(boolean finished, Bundle bundle) {
                results.add(finished + ":" + bundle.getString("result_key_asr"));
            }
        };
        assertTrue(controller.startInteraction(request));
        shadowOf(Looper.getMainLooper()).idle();

        // The speech engine's final text of the session the app started.
        SmartVoiceManager.getInstance().getEngine().onTextPayload(new TextPayload(heard, true, false), true, true);
        waitFor(() -> !results.isEmpty());

        assertEquals("[true:" + heard + "]", results.toString());
        assertEquals("[" + heard + "]", heardByListener.toString());
        assertTrue(controller.activeInteractions.isEmpty());
    }

    /** An app in another process (the service reached only through its binder's calls) gets the text heard in its interaction. */
    @Test
    public void appInAnotherProcessGetsTheTextHeardInItsInteraction() throws Exception {
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        InteractController controller = registeredApp(new CopyOnWriteArrayList<>());
        try {
            IBinder service = controller.voiceService.asBinder();
            controller.voiceService = VaVoiceInteractor.VaVoiceInteractorStub.asInterface(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    return service.transact(code, data, reply, flags);
                }
            });
            appGetsTheTextHeard(controller, "call mom");
        } finally {
            agent.destroy();
        }
    }

    /** An app's speech listener that keeps the texts it is given. */
    public static class Listener implements SpeechListener {
        private final List<String> heard;

        public Listener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onResults(Bundle results) {
            heard.add(results.getString("result_key_asr"));
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    }
}
