package com.vivo.agent.executor.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.executor.systemapp.SystemAppCommandTest;
import com.vivo.agent.floatwindow.view.FloatResultView;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone and contact commands: "phone.*" commands go through IntentParserManager and
 * PhoneCommandBuilder to their phone actor.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCommandTest {

    private final List<BaseCardData> cards = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(app).clearNextStartedActivities();
        EventDispatcher.getInstance().registerListener(new Cards());
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregisterListener();
        SystemAppBridge.getInstance().unbindCommandService(app);
    }

    private static PayloadDispatcherEvent command(String action, String slotName, String slotValue) {
        Map<String, String> slot = new HashMap<>();
        if (slotName != null) {
            slot.put(slotName, slotValue);
        }
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Opening the dial pad\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-27");
        return new PayloadDispatcherEvent(payload);
    }

    private String lastCardText() {
        return ((AnswerCardData) cards.get(cards.size() - 1)).getTextContent().toString();
    }

    @Test
    public void keypadOpensTheDialPad() {
        IntentParserManager.getInstance().onPayloadEvent(command("phone.keypad", null, null));

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("com.android.contacts", dial.getPackage());
        assertEquals("Opening the dial pad", lastCardText());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void copyPhoneNumberPutsItOnTheClipboardAndAnUnknownContactIsNotFound() throws Exception {
        IntentParserManager.getInstance().onPayloadEvent(command("phone.copy_phone_num", "phone_num", "10086"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        for (int i = 0; i < 600 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("10086", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.clearPrimaryClip();
        IntentParserManager.getInstance().onPayloadEvent(command("phone.copy_phone_num", "contact", "Nobody"));
        assertEquals(app.getString(R.string.contacts_not_find_contact, "Nobody"), lastCardText());
        assertEquals(false, clipboard.hasPrimaryClip());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The contacts provider of the phone: Anna and Mira, with one number each; Ben, with two. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("Anna".equals(args[0])) {
                cursor.addRow(new Object[]{"7", "Anna", "555-0100", "mobile", 1});
            } else if ("Mira".equals(args[0])) {
                cursor.addRow(new Object[]{"8", "Mira", "13800138000", "mobile", 1});
            } else if ("Ben".equals(args[0])) {
                cursor.addRow(new Object[]{"9", "Ben", "555-0201", "mobile", 1});
                cursor.addRow(new Object[]{"9", "Ben", "555-0202", "work", 0});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** "Copy Anna's number": the contact's number goes to the clipboard, not to the dialer. */
    @Test
    public void copyingAContactsNumberPutsItOnTheClipboard() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        IntentParserManager.getInstance().onPayloadEvent(command("phone.copy_phone_num", "contact", "Anna"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        String copied = app.getString(R.string.phone_number_copied);
        for (int i = 0; i < 600 && (cards.isEmpty() || !copied.equals(lastCardText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(copied, lastCardText());
        assertEquals("555-0100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The question the mini window shows, or null. */
    private static String askShown() {
        MinFloatWindowView window = Windows.find(MinFloatWindowView.class);
        FloatResultView result = window == null ? null : Windows.child(window, FloatResultView.class);
        return result == null ? null : result.getFloatAskText().getText().toString();
    }

    /**
     * "New contact" said with the messaging app in front: the app is asked once (it gives the
     * number), then the user is asked for the name still missing. The answer "save the last
     * caller as Omar" opens the contact editor with Omar and the number the phone app gives for
     * its last caller.
     */
    @Test
    public void newContactAsksTheMessagingAppInFrontOnceThenTheUser() throws Exception {
        SystemAppCommandTest.PhoneAppService messaging = SystemAppCommandTest.installApp(app, "com.android.mms");
        messaging.status = "{\"payload\":{\"phone_num\":\"10086\"}}";
        SystemAppCommandTest.installApp(app, "com.android.dialer").status = "{\"payload\":{\"phone_num\":\"13512340000\"}}";
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        String question = "What is the contact's name?";
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("new contact").nlu("{\"sessionId\":\"s-27\",\"sceneList\":"
                    + "[{\"action\":\"contacts.new_contact\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"nlg\":\"{\\\"text\\\":\\\"" + question + "\\\"}\",\"slot\":{}}]}");
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> question.equals(askShown()));

            assertEquals(question, askShown());
            assertEquals(1, messaging.statusAsks);

            speech.asr.answer("save the last caller as Omar").nlu("{\"sessionId\":\"s-27\",\"sceneList\":"
                    + "[{\"action\":\"contacts.new_contact\",\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":"
                    + "\"{}\",\"slot\":{\"contact\":\"Omar\",\"phone_num\":\"RECENT_NUM\"}}]}");
            Intent[] editor = new Intent[1];
            SpeechStart.waitFor(() -> (editor[0] = shadowOf(app).getNextStartedActivity()) != null
                    && Intent.ACTION_INSERT.equals(editor[0].getAction()));
            assertEquals(Intent.ACTION_INSERT, editor[0].getAction());
            assertEquals("Omar", editor[0].getStringExtra(ContactsContract.Intents.Insert.NAME));
            assertEquals("13512340000", editor[0].getStringExtra(ContactsContract.Intents.Insert.PHONE));
        }
    }

    private class Cards implements EventDispatcher.EventDispatchListener {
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
}
