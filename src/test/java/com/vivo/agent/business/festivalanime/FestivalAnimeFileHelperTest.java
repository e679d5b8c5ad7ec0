package com.vivo.agent.business.festivalanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.agent.R;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.business.festivalanime.model.LottieAnimeModel;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AnimeCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.testing.Windows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FileServer;

/**
 * Festival animations: the Lottie files of a festival card are kept under
 * files/festival/&lt;record id&gt;; a file already there is attached to the model at once, a missing
 * one is downloaded from its url and attached once written.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalAnimeFileHelperTest {

    private static final String FULL_SCREEN_JSON = "{\"v\":\"5.5.7\",\"nm\":\"full\"}";
    private static final String FLOAT_JSON = "{\"v\":\"5.5.7\",\"nm\":\"float\"}";

    @Test
    public void cachedFileIsAttachedAndMissingFileIsDownloaded() throws Exception {
        FileServer server = new FileServer().put("/full.json", FULL_SCREEN_JSON.getBytes(StandardCharsets.UTF_8)).start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            File folder = new File(context.getFilesDir(), "festival/7");
            assertTrue(folder.mkdirs());
            File floatWin = new File(folder, "floatwin.json");
            Files.write(floatWin.toPath(), FLOAT_JSON.getBytes(StandardCharsets.UTF_8));

            // Night url (none here), float window url, full screen url.
            LottieAnimeModel model = (LottieAnimeModel) AnimeItemFactory.INSTANCE.create(
                    FestivalAnimeType.AnimeJsonType.INSTANCE, 7L, null, server.url("/float.json"), server.url("/full.json"),
                    0, "", false);
            FestivalCardData card = new FestivalCardData("2026-12-25", "25", "Christmas", "Festival",
                    new AnimeCardData(Collections.<AnimeModel>singletonList(model), false));

            FestivalAnimeFileHelper.INSTANCE.prepareFiles(card.getFestivalAnimeModel());

            assertEquals(floatWin, model.getFloatWinFile());
            long end = System.currentTimeMillis() + 30_000;
            while (model.getFullScreenFile() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(FULL_SCREEN_JSON, new String(Files.readAllBytes(model.getFullScreenFile().toPath()),
                    StandardCharsets.UTF_8));
            assertNull(model.getFullScreenNightFile());
        } finally {
            server.stop();
        }
    }

    /** A festival day card in the mini window shows, fetches its Lottie file and plays it over the window. */
    @Test
    public void festivalCardInTheMiniWindowStartsItsAnimation() throws Exception {
        FileServer files = new FileServer().start();
        try {
            files.put("/christmas.json", ("{\"v\":\"5.5.7\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,"
                    + "\"nm\":\"christmas\",\"ddd\":0,\"assets\":[],\"layers\":[]}").getBytes(StandardCharsets.UTF_8));
            // Night url (none), float window url, full screen url.
            AnimeModel christmas = AnimeItemFactory.INSTANCE.create(FestivalAnimeType.AnimeJsonType.INSTANCE, 25L,
                    null, files.url("/christmas.json"), files.url("/christmas.json"), 0, "", false);
            MinFloatWindowView window = Windows.ask("what day is it today");
            Windows.answer(new FestivalCardData("2026-12-25", "25", "Christmas", "Merry Christmas",
                    new AnimeCardData(Collections.singletonList(christmas), false)));

            View frame = window.findViewById(R.id.float_first_card_frame);
            assertEquals("Merry Christmas",
                    ((TextView) frame.findViewById(R.id.calendar_detail_sub_title)).getText().toString());
            FestivalAnimView anim = Windows.child(window, FestivalAnimView.class);
            assertEquals(View.VISIBLE, anim.getVisibility());
            // The file arrives on the IO thread; the animation is composed and played on the main one.
            long end = System.currentTimeMillis() + 30_000;
            while (Windows.child(anim, LottieAnimationView.class) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(files.requests.contains("/christmas.json"));
            assertNotNull(Windows.child(anim, LottieAnimationView.class));
        } finally {
            files.stop();
        }
    }
}
