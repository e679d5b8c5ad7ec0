package com.vivo.hybrid.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.aidl.HybridClient;
import com.vivo.hybrid.aidl.HybridServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Hybrid.execute binds the quick-app platform (com.vivo.hybrid.main.BindHybrid), registers a
 * client, sends the request as JSON and hands the platform's answer to the caller's callback once.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridTest {

    /** Stand-in platform service: keeps the registered client and the requests it is sent. */
    private static final class StandInPlatform extends HybridServer.HybridServerStub {
        HybridClient client;
        String registeredId;
        final List<String> requests = new ArrayList<>();

        @Override
        public void register(String clientPkg, HybridClient client, int vcode) {
            registeredId = clientPkg;
            this.client = client;
        }

        @Override
        public void dispatchRequest(String clientPkg, String requestJson) {
            requests.add(requestJson);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void executeSendsTheRequestToTheBoundPlatformAndDeliversItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPlatform platform = new StandInPlatform();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.hybrid.main.BindHybrid").setPackage("com.vivo.hybrid"),
                new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.HybridService"), platform);
        HybridRequest request = new HybridRequest("launchRpk");
        request.setAction("open");
        request.putParam("packageName", "com.example.game");
        List<String> results = new ArrayList<>();

        Hybrid.execute(app, request, (code, msg) -> results.add(code + ":" + msg));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, platform.requests.size());
        JSONObject sent = new JSONObject(platform.requests.get(0));
        assertEquals("launchRpk", sent.getString("Request_mRequestKey"));
        assertEquals("open", sent.getString("Request_mAction"));
        assertEquals(app.getPackageName(), sent.getString("Request_mClientPkg"));
        assertEquals("com.example.game", sent.getJSONObject("Request_mParams").getString("packageName"));

        platform.client.notifyStringResult(platform.requests.get(0), 0, "opened");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The answer arrives once; its timeout was cancelled.
        assertEquals(List.of("0:opened"), results);
    }
}
