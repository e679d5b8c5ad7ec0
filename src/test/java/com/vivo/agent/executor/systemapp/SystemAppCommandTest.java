package com.vivo.agent.executor.systemapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * System-app voice bridge: a "phone.phone_answer" command goes through
 * IntentParserManager to its phone actor, which hands it to SystemAppBridge; the bridge binds the
 * phone app's "com.vivo.aivoice.sdk.AI_SERVICE" (a stand-in here), sends the command once
 * connected, and the app's answer finishes the turn. A phone app whose voice SDK is newer than the
 * assistant's gets no command: the user is sent to update the assistant.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppCommandTest {

    /**
     * Stand-in voice command service of a system app: records commands and answers "success";
     * answers status asks with status and counts them.
     */
    public static final class PhoneAppService extends AiVoiceCommandService.AiVoiceCommandServiceStub {
        public final List<String> commands = new CopyOnWriteArrayList<>();
        int jarVersion = 1;
        public String status;
        public int statusAsks;
        AiVoiceCallback callback;

        @Override public int getJarVersion() { return jarVersion; }
        @Override public String getSysAppStatus(String packageName) { statusAsks++; return status; }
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

    /** The bridge is one for the process: a test's binding to its stand-ins ends with the test. */
    @After
    public void tearDown() {
        SystemAppBridge.getInstance().unbindCommandService(RuntimeEnvironment.getApplication());
    }

    private static PayloadDispatcherEvent answerCall() {
        SceneItem scene = new SceneItem("phone.phone_answer", "0", "1", "{\"text\":\"Answering the call\"}",
                null, null, Collections.emptyMap());
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-33");
        return new PayloadDispatcherEvent(payload);
    }

    /** The app's voice command service (a stand-in) for the "com.vivo.aivoice.sdk.AI_SERVICE" bind. */
    public static PhoneAppService installApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        PhoneAppService service = new PhoneAppService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.aivoice.sdk.AI_SERVICE").setPackage(packageName),
                new ComponentName(packageName, "AiVoiceService"), service);
        return service;
    }

    /**
     * From the app's start with the messaging app in front: the first "block this sender" asks the
     * messaging app for the sender's number, and the phone app gets the block command with it.
     */
    @Test
    public void blockThisSenderTakesTheNumberFromTheMessagingAppInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PhoneAppService messaging = installApp(app, "com.android.mms");
        messaging.status = "{\"payload\":{\"phone_num\":\"10086\"}}";
        PhoneAppService phoneApp = installApp(app, "com.android.dialer");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        TypedQueries queries = new TypedQueries();
        queries.answer("block this sender", "phone.black_list", "Blocking the sender", null);

        queries.type("block this sender");
        TypedQueries.waitFor(() -> !phoneApp.commands.isEmpty());

        assertEquals(1, phoneApp.commands.size());
        JSONObject sent = new JSONObject(phoneApp.commands.get(0));
        assertEquals("phone.black_list", sent.getString("intent"));
        assertEquals("10086", sent.getJSONObject("payload").getString("phone_num"));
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
