package com.vivo.agent.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.aiservice.mlupdate.IMLUpdateServer;
import com.vivo.aiservice.mlupdate.MLUpdateCallback;
import com.vivo.aiservice.mlupdate.MLUpdateRequest;
import com.vivo.aiservice.mlupdate.MLUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offline model update: the speaker page binds the model update service through ModelManager and
 * asks for a speaker's TTS model; the service's progress and completion reach the page's download
 * listener, and the speaker then counts as downloaded.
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
    public void speakerModelDownloadReachesThePageAndMarksTheSpeaker() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = new UpdateServer();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.aiservice", "com.vivo.aiservice.mlupdate.UpdateService"), server);
        ModelManager manager = ModelManager.getInstance(app);
        List<String> bindStatus = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();

        manager.addBindCallback((code, msg) -> bindStatus.add(code + " " + msg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0 connected]", bindStatus.toString());
        assertTrue(manager.isFirstDownload("yige"));

        manager.registerDownloadListener("yige", (voice, status, err) -> events.add(voice + " " + status));
        manager.startDownload("yige");

        JsonObject request = new JsonParser().parse(server.requests.get(0)).getAsJsonObject();
        assertEquals("start", request.get("action").getAsString());
        assertEquals("tts_jovi_yige", request.get("algorithmResName").getAsString());
        assertEquals("[tts_jovi_yige progress, tts_jovi_yige completed]", events.toString());
        assertTrue(manager.isDownloaded("yige"));
        assertFalse(manager.isDownloaded("yunye"));
        assertFalse(manager.isFirstDownload("yunye"));
    }
}
