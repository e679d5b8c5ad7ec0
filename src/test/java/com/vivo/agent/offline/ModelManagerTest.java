package com.vivo.agent.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.R;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.view.activities.EngineSettingsMainActivityTest;
import com.vivo.agent.view.activities.SpeakerSettingsActivity;
import com.vivo.aiservice.mlupdate.IMLUpdateServer;
import com.vivo.aiservice.mlupdate.MLUpdateCallback;
import com.vivo.aiservice.mlupdate.MLUpdateRequest;
import com.vivo.aiservice.mlupdate.MLUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offline model update, from the settings home: the speaker page binds the model update
 * service through ModelManager and then shows the voices' download buttons (an icon and a word); a tap asks for
 * the voice's TTS model, and once the service reports completion the voice counts as downloaded and its button
 * shows the local look.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {

    /** The AI service app's model update service: it reports progress, then completion. */
    static class UpdateServer extends IMLUpdateServer.Stub {
        final List<String> requests = new CopyOnWriteArrayList<>();

        UpdateServer() {
            attachInterface(this, "com.vivo.aiservice.mlupdate.IMLUpdateServer");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public void startUpdate(MLUpdateRequest request, MLUpdateCallback callback) {
            requests.add(request.getData());
            String voice = new JsonParser().parse(request.getData()).getAsJsonObject().get("algorithmResName").getAsString();
            try {
                callback.onResponse(new MLUpdateResponse("{\"algorithmResName\":\"" + voice + "\",\"status\":\"progress\",\"curSize\":10,\"totalSize\":20}"));
                callback.onResponse(new MLUpdateResponse("{\"algorithmResName\":\"" + voice + "\",\"status\":\"completed\",\"code\":0}"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void cancelUpdate(MLUpdateRequest request, MLUpdateCallback callback) {
        }

        @Override
        public void pauseUpdate(MLUpdateRequest request, MLUpdateCallback callback) {
        }

        @Override
        public void resumeUpdate(MLUpdateRequest request, MLUpdateCallback callback) {
        }

        @Override
        public MLUpdateResponse queryUpdate(MLUpdateRequest request) {
            return null;
        }

        @Override
        public void checkUpdate(MLUpdateRequest request, MLUpdateCallback callback) {
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h3000dp")
    public void theSpeakerPageOffersTheDownloadAndATapAsksTheModelService() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = new UpdateServer();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.aiservice", "com.vivo.aiservice.mlupdate.UpdateService"), server);
        EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
        Intent started = EngineSettingsMainActivityTest.openSpeakerPage(home);
        SpeakerSettingsActivity page = Robolectric.buildActivity(SpeakerSettingsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The classical voices' row; its third voice is yige.
        RecyclerView pages = page.findViewById(R.id.rv_speaker_pages);
        ViewGroup voices = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_speaker_voice);
        // Each voice's download button shows an icon and a word; the elite voices' (no model of theirs to get) are dimmed.
        ViewGroup cards = pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rv_speaker_voice);
        for (ViewGroup list : new ViewGroup[] {voices, cards}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View button = list.getChildAt(i).findViewById(R.id.ll_download);
                assertTrue(button.isShown() && button.getWidth() > 0);
                assertShows(button, R.id.speaker_download_icon, R.id.speaker_download_text);
                assertEquals(list == cards ? 0.3f : 1f, button.getAlpha(), 0.01f);
            }
        }
        View download = voices.getChildAt(2).findViewById(R.id.ll_download);
        download.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The service reports progress, then completion: the voice counts as downloaded.
        assertEquals(1, server.requests.size());
        JsonObject request = new JsonParser().parse(server.requests.get(0)).getAsJsonObject();
        assertEquals("start", request.get("action").getAsString());
        assertEquals("tts_jovi_yige", request.get("algorithmResName").getAsString());
        assertFalse(download.isEnabled());
        ModelManager manager = ModelManager.getInstance(app);
        assertTrue(manager.isDownloaded("yige"));
        assertFalse(manager.isDownloaded("yunye"));
        // The downloaded voice's button takes its local look, an icon and a word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(download, R.id.speaker_local_icon, R.id.speaker_local_text);
        assertFalse(download.findViewById(R.id.speaker_download_view).isShown());
    }

    @Test
    public void aClosedSpeakerPageLeavesNoListenerWithTheModelManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.aiservice", "com.vivo.aiservice.mlupdate.UpdateService"), new UpdateServer());
        EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
        ModelManager manager = ModelManager.getInstance(app);
        List<?> statusListeners = ReflectionHelpers.getField(manager, "statusListeners");
        Map<?, ?> downloadListeners = ReflectionHelpers.getField(manager, "downloadListeners");
        int before = statusListeners.size();
        ActivityController<SpeakerSettingsActivity> page =
                Robolectric.buildActivity(SpeakerSettingsActivity.class, EngineSettingsMainActivityTest.openSpeakerPage(home)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The four classical voices hear the model service and their downloads while the page is open.
        assertEquals(before + 4, statusListeners.size());
        assertEquals(4, downloadListeners.size());

        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, statusListeners.size());
        assertTrue(downloadListeners.isEmpty());
    }

    private static void assertShows(View button, int icon, int word) {
        ImageView image = button.findViewById(icon);
        assertTrue(image.isShown() && image.getWidth() > 0 && image.getDrawable() != null);
        TextView text = button.findViewById(word);
        assertTrue(text.isShown() && text.getWidth() > 0 && text.getText().length() > 0);
    }
}
