package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.common.BbkTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings home: it is the app's launcher entry and comes up with its entries, a click on an
 * entry opens that entry's page, and a launch link with subSetting opens the page it names.
 * The voice tone row opens the speaker page, where each elite voice's card shows its picture and
 * an audition button that plays the voice's sample in that voice (again once it ended, a tap while it plays stops
 * it), and a tap on a voice makes it the broadcast voice.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingsMainActivityTest {

    @Test
    public void homeShowsItsEntriesAndAClickOpensThePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(EngineSettingsMainActivity.class.getName(), launch.getComponent().getClassName());

        EngineSettingsMainActivity activity = Robolectric.buildActivity(EngineSettingsMainActivity.class, launch).setup().get();
        // The title bar's back button shows its picture, not a blank box, and the title reads on the bar.
        TextView title = activity.getTitleTextView();
        BbkTitleView bar = (BbkTitleView) title.getParent();
        assertTrue(bar.getLeftButton().isShown() && bar.getLeftButton().getBackground() instanceof BitmapDrawable);
        int barColor = ((BitmapDrawable) bar.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), barColor) >= 4.5);
        Preference unlock = activity.findPreference("screen_unlock");
        assertNotNull(unlock);
        assertNotNull(activity.findPreference("customize_appellation"));

        activity.onPreferenceClick(unlock);

        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && started.getComponent() != null
                && !ScreenUnlockSettingsActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
    }

    @Test
    public void subSettingLinkOpensTheNamedPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://enginesetting?subSetting=feedback"));
        EngineSettingsMainActivity activity = Robolectric.buildActivity(EngineSettingsMainActivity.class, link).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        String opened = null;
        while (started != null) {
            if (started.getComponent() != null
                    && FeedbackActivity.class.getName().equals(started.getComponent().getClassName())) {
                opened = started.getComponent().getClassName();
                break;
            }
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FeedbackActivity.class.getName(), opened);
    }

    /** On a first start the voice tone row shows its "new voice" red dot; once the speaker page has been opened it is gone. */
    @Test
    @Config(qualifiers = "w800dp-h3000dp")
    public void voiceToneRedDotShowsUntilTheSpeakerPageIsOpened() {
        ActivityController<EngineSettingsMainActivity> controller = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup();
        EngineSettingsMainActivity home = controller.get();
        ImageView dot = redDot(home.getListView(), home.findPreference("voice_tone"));
        assertTrue(dot.isShown());
        assertNotNull(dot.getDrawable());

        Intent started = openSpeakerPage(home);
        assertNotNull(started);
        controller.pause().stop();
        Robolectric.buildActivity(SpeakerSettingsActivity.class, started).setup().pause().stop().destroy();
        controller.restart().start().resume();
        assertFalse(redDot(home.getListView(), home.findPreference("voice_tone")).isShown());

        home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
        assertFalse(redDot(home.getListView(), home.findPreference("voice_tone")).isShown());
    }

    /** Taps the home's voice tone row as a user does; the speaker page's intent that the tap started. */
    public static Intent openSpeakerPage(EngineSettingsMainActivity home) {
        home.onPreferenceClick(home.findPreference("voice_tone"));
        Intent started = shadowOf(home).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !SpeakerSettingsActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(home).getNextStartedActivity();
        }
        return started;
    }

    /** The red dot in the list row of this preference, as laid out on the page. */
    static ImageView redDot(ListView list, Preference preference) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                return row.findViewById(R.id.red_dot);
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    @Test
    @Config(qualifiers = "w800dp-h3000dp")
    public void voiceToneRowOpensTheSpeakerPageWhereATapChoosesTheVoice() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            Intent started = openSpeakerPage(home);
            assertNotNull(started);
            SpeakerSettingsActivity page = Robolectric.buildActivity(SpeakerSettingsActivity.class, started).setup().get();
            RecyclerView pages = page.findViewById(R.id.rv_speaker_pages);

            // Each elite card shows a picture of its own and an audition button with its word.
            ViewGroup cards = voices(pages, 3);
            assertEquals(4, cards.getChildCount());
            Set<Integer> pictures = new HashSet<>();
            for (int i = 0; i < cards.getChildCount(); i++) {
                ImageView picture = cards.getChildAt(i).findViewById(R.id.iv_voice_bg);
                assertTrue(picture.isShown() && picture.getHeight() > 0 && picture.getDrawable() instanceof BitmapDrawable);
                Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
                pictures.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
                TextView audition = cards.getChildAt(i).findViewById(R.id.speaker_role_art_rl);
                assertTrue(audition.isShown() && audition.getHeight() > 0);
                assertEquals("Audition", audition.getText().toString());
            }
            assertEquals(4, pictures.size());

            // Xiaofu's audition is spoken in Xiaofu's voice, and the chosen voice stays Yige.
            assertEquals("yige", SmartVoiceManager.getInstance().getCurrentSpeaker());
            cards.getChildAt(1).findViewById(R.id.speaker_role_art_rl).performClick();
            assertSpoken(speech, "Xiaofu&speaker=xiaofu", 1);
            assertEquals("yige", SmartVoiceManager.getInstance().getCurrentSpeaker());
            // Once Yiyi's sample has been spoken, her Audition plays it again.
            View audition = cards.getChildAt(3).findViewById(R.id.speaker_role_art_rl);
            audition.performClick();
            assertSpoken(speech, "Yiyi&speaker=yiyi", 1);
            SpeechStart.waitFor(() -> !SmartVoiceManager.getInstance().isSpeaking());
            audition.performClick();
            assertSpoken(speech, "Yiyi&speaker=yiyi", 2);
            // With a slow TTS host, a tap on the card that is playing stops its sample: none of it is played.
            SpeechStart.waitFor(() -> !SmartVoiceManager.getInstance().isSpeaking());
            List<byte[]> played = new CopyOnWriteArrayList<>();
            ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
            speech.tts.answerAfter(2_000);
            audition = cards.getChildAt(0).findViewById(R.id.speaker_role_art_rl);
            audition.performClick();
            assertSpoken(speech, "Wanqing&speaker=wanqing", 1);
            audition.performClick();
            assertFalse(SmartVoiceManager.getInstance().isSpeaking());
            Thread.sleep(2_500);
            SpeechStart.waitFor(() -> !SmartVoiceManager.getInstance().isSpeaking());
            assertEquals(0, played.size());
            speech.tts.answerAfter(0);

            // A classical voice row, then an elite voice card's picture.
            voices(pages, 1).getChildAt(2).performClick();
            assertChosen(2, "yige");
            voices(pages, 3).getChildAt(0).findViewById(R.id.iv_voice_bg).performClick();
            assertChosen(4, "wanqing");
        }
    }

    /** Waits until the TTS host has been asked this many times for the audition with these words and voice. */
    private static void assertSpoken(SpeechStart speech, String words, long times) throws InterruptedException {
        String form = "text=Speaker audio listen " + words + "&";
        SpeechStart.waitFor(() -> speech.tts.forms.stream().filter(f -> f.startsWith(form)).count() >= times);
        assertEquals(speech.tts.forms.toString(), times, speech.tts.forms.stream().filter(f -> f.startsWith(form)).count());
    }

    private static ViewGroup voices(RecyclerView pages, int row) {
        return pages.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rv_speaker_voice);
    }

    private static void assertChosen(int voiceTone, String speaker) {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(voiceTone, Settings.System.getInt(context.getContentResolver(), "voice_tone", -1));
        assertEquals(speaker, AgentPreferences.getDefaultValue("speaker_key_name", ""));
        assertEquals(speaker, SmartVoiceManager.getInstance().getCurrentSpeaker());
    }
}
