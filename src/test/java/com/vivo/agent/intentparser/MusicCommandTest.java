package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 31, music control: a recognised "music.*" command goes through IntentParserManager,
 * CommandFactory and MusicCommandBuilder to the music app's voice command service.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCommandTest {
    private static final String MUSIC = "com.android.bbkmusic";

    @Test
    public void aMusicCommandReachesTheMusicAppsCommandService() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MUSIC;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MUSIC;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<String> received = new ArrayList<>();
        AiVoiceCommandService service = new AiVoiceCommandService.AiVoiceCommandServiceStub() {
            @Override
            public int getJarVersion() {
                return 0;
            }

            @Override
            public String getSysAppStatus(String packageName) {
                return null;
            }

            @Override
            public void sendCommand(String command) {
                received.add(command);
            }

            @Override
            public void setCallback(AiVoiceCallback callback) {
            }
        };
        Intent bind = new Intent("com.vivo.aivoice.sdk.AI_SERVICE").setPackage(MUSIC);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(MUSIC, MUSIC + ".AiVoiceService"), service.asBinder());

        Map<String, String> slot = new HashMap<>();
        slot.put("song_name", "Blue Moon");
        slot.put("singer", "Billie");
        SceneItem scene = new SceneItem("music.play_music", "0", "1", "{\"text\":\"Playing\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-31");
        IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(payload));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        SystemIntentCommand command = new Gson().fromJson(received.get(0), SystemIntentCommand.class);
        assertEquals("music.play_music", command.getIntent());
        assertEquals(MUSIC, command.getPackageName());
        assertEquals("Playing", command.getNlg());
        assertEquals("Blue Moon", command.getPayload().get("song_name"));
        assertEquals("Billie", command.getPayload().get("singer"));
        assertEquals("session-31", command.getPayload().get("sessionId"));
    }
}
