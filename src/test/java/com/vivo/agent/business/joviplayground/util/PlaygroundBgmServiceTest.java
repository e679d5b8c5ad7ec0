package com.vivo.agent.business.joviplayground.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.vivo.agent.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The playground's background music: the service is driven by the "action" extra the
 * playground sends (play, stop, destroy) and by audio focus.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundBgmServiceTest {

    @Before
    public void registerTrack() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.playground_bgm);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private static Intent action(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), PlaygroundBgmService.class)
                .putExtra("action", action);
    }

    private static MediaPlayer player(PlaygroundBgmService service) throws Exception {
        Field field = PlaygroundBgmService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    @Test
    public void playStartsTheLoopAndStopPausesIt() throws Exception {
        ServiceController<PlaygroundBgmService> controller =
                Robolectric.buildService(PlaygroundBgmService.class, action("play")).create().startCommand(0, 1);
        MediaPlayer player = player(controller.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        controller.withIntent(action("stop")).startCommand(0, 2);
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void focusComesBackOnlyAfterAPlayRequest() throws Exception {
        ServiceController<PlaygroundBgmService> controller =
                Robolectric.buildService(PlaygroundBgmService.class, action("play")).create().startCommand(0, 1);
        MediaPlayer player = player(controller.get());
        AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        // After "stop" the user asked for silence: regaining focus keeps it silent.
        controller.withIntent(action("stop")).startCommand(0, 2);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }

    @Test
    public void destroyReleasesThePlayerAndGivesUpFocus() throws Exception {
        ServiceController<PlaygroundBgmService> controller =
                Robolectric.buildService(PlaygroundBgmService.class, action("play")).create().startCommand(0, 1);
        PlaygroundBgmService service = controller.get();
        MediaPlayer player = player(service);
        controller.withIntent(action("destroy")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertEquals(shadowOf(audioManager).getLastAudioFocusRequest().listener,
                shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        // A late "stop" after destruction must not throw.
        service.pausePlayback();
    }
}
