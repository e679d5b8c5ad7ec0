package com.vivo.agent.executor.systemapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 33, system-app voice bridge: a "phone.phone_answer" command goes through
 * IntentParserManager to its phone actor, which hands it to SystemAppBridge; the bridge binds the
 * phone app's "com.vivo.aivoice.sdk.AI_SERVICE" (a stand-in here), sends the command once
 * connected, and the app's answer finishes the turn. A phone app whose voice SDK is newer than the
 * assistant's gets no command: the user is sent to update the assistant.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppCommandTest {

    /** Stand-in voice command service of the phone app: records commands and answers "success". */
    private static final class PhoneAppService extends AiVoiceCommandService.AiVoiceCommandServiceStub {
        final List<String> commands = new CopyOnWriteArrayList<>();
        int jarVersion = 1;
        AiVoiceCallback callback;

        @Override public int getJarVersion() { return jarVersion; }
        @Override public String getSysAppStatus(String packageName) { return null; }
        @Override public void setCallback(AiVoiceCallback cb) { callback = cb; }

        @Override
        public void sendCommand(String command) {
            commands.add(command);
            try {
                callback.onEvent("success");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static PayloadDispatcherEvent answerCall() {
        SceneItem scene = new SceneItem("phone.phone_answer", "0", "1", "{\"text\":\"Answering the call\"}",
                null, null, Collections.emptyMap());
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-33");
        return new PayloadDispatcherEvent(payload);
    }

    @Test
    public void aPhoneCommandReachesThePhoneAppThroughItsVoiceServiceUnlessItsSdkIsNewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        PackageInfo dialer = new PackageInfo();
        dialer.packageName = "com.android.dialer";
        shadowOf(app.getPackageManager()).installPackage(dialer);
        PhoneAppService phoneApp = new PhoneAppService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.aivoice.sdk.AI_SERVICE").setPackage("com.android.dialer"),
                new ComponentName("com.android.dialer", "AiVoiceService"), phoneApp);

        IntentParserManager.getInstance().onPayloadEvent(answerCall());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, phoneApp.commands.size());
        JSONObject sent = new JSONObject(phoneApp.commands.get(0));
        assertEquals("phone.phone_answer", sent.getString("intent"));
        assertEquals("com.android.dialer", sent.getString("packageName"));
        assertEquals("Answering the call", sent.getString("nlg"));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        // The phone app now speaks a newer voice SDK than the assistant: nothing is sent, the
        // settings home opens for the update.
        phoneApp.jarVersion = 2;
        shadowOf(app).clearNextStartedActivities();
        IntentParserManager.getInstance().onPayloadEvent(answerCall());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, phoneApp.commands.size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EngineSettingsMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("error_agent_version", EventDispatcher.getInstance().getLastResult());
    }
}
