package com.vivo.agent.business.joviplayground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.business.joviplayground.fragment.GameInteractionFragment;
import com.vivo.agent.business.joviplayground.fragment.GamePlateFragment;
import com.vivo.agent.business.joviplayground.fragment.PlayGroundGuideStartFragment;
import com.vivo.agent.business.joviplayground.fragment.StarRangeFragment;
import com.vivo.agent.business.joviplayground.viewmodel.GameMainViewModel;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.StartedServices;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.v5.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * The assistant playground: the game screen starts a game on the game server, shows the
 * board page from the same host and, once the board is loaded, begins the game with the guide
 * and hands the turn to the user; the page's move reports drive the turns. The guide page before it
 * opens the game and the star ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundMainActivityTest {
    private static final String ROUTES = "\"roleColorList\":[2,1,3],\"yellowPositionList\":[1,2,3,4,5,6,7],"
            + "\"redPositionList\":[1,2,3,4,5,6,7],\"bluePositionList\":[1,2,3,4,5,6,7],";
    private ApiServer server;
    private final List<RecognizeRequestEvent> commands = new CopyOnWriteArrayList<>();
    private String host;
    private ActivityController<PlaygroundMainActivity> controller;
    private PlaygroundMainActivity activity;
    private GamePlateFragment plate;
    private android.webkit.WebView page;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().answer("/playground/game/start", "{\"code\":0,\"data\":{" + ROUTES
                + "\"stepList\":[0,0,0],\"currentRoleIndex\":0,\"currentRollDiceNumber\":4}}")
                .otherwise("{\"code\":0,\"data\":{}}").start();
        host = server.base();
        System.setProperty("playground.host", host);
        // The user has agreed to the privacy dialog.
        Privacy.agree(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("playground.host");
        server.stop();
    }

    @Subscribe
    public void onRecognizeRequest(RecognizeRequestEvent event) {
        commands.add(event);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean requested(String part) {
        for (String request : server.requests) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private GameMainViewModel viewModel() {
        return new ViewModelProvider(activity).get(GameMainViewModel.class);
    }

    /** Opens the game screen as the guide page does and waits for the server's game. */
    private void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(PlaygroundMainActivity.class, intent).setup();
        activity = controller.get();
        idleUntil(() -> viewModel().getProgressData() != null);
        assertTrue(server.requests.toString(), requested("/playground/game/start"));
        plate = (GamePlateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.game_plate);
        page = (android.webkit.WebView) ((WebView) plate.getView()).getChildAt(0);
    }

    /** The board page has loaded: the game begins with the guide, then the user's turn. */
    private void boardLoaded() throws InterruptedException {
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idleUntil(() -> requested("interactiveGame=guide")
                && shadowOf(page).getLastEvaluatedJavascript().contains("waitRoll"));
    }

    private GamePlateFragment.JsBridge bridge() {
        return (GamePlateFragment.JsBridge) shadowOf(page).getJavascriptInterface("JoviPlayground");
    }

    @Test
    public void theGuidePageOpensANewGameAndTheStarRanking() throws Exception {
        ActivityController<PlaygroundGuideActivity> guide = Robolectric.buildActivity(PlaygroundGuideActivity.class).setup();
        try {
            PlaygroundGuideActivity start = guide.get();
            shadowOf(Looper.getMainLooper()).idle();
            // A guest's first game costs 30 of the 100 local energy.
            start.findViewById(R.id.start_game).performClick();
            Intent game = shadowOf(start).getNextStartedActivity();
            assertEquals(PlaygroundMainActivity.class.getName(), game.getComponent().getClassName());
            assertTrue(game.getBooleanExtra("new_game", false));
            assertEquals(70, AgentPreferences.getDefaultValue("my_energy", 100));

            start.findViewById(R.id.goto_range).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(start.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StarRangeFragment);
            start.findViewById(R.id.star_range_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(start.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlayGroundGuideStartFragment);
        } finally {
            guide.pause().stop().destroy();
        }
    }

    @Test
    public void newGameStartsOnTheServerAndTheBoardBeginsWithTheUsersTurn() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), PlaygroundMainActivity.class)
                .putExtra("new_game", true)
                .putExtra("userdata", "{\"star\":2,\"energy\":10,\"newUser\":true}"));
        assertEquals(host + "playground/index.html?version=1", shadowOf(page).getLastLoadedUrl());

        boardLoaded();
        assertEquals(View.VISIBLE, plate.getView().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertTrue(server.requests.toString(), requested("result=first"));
        // User's turn: the board waits for the roll of the server's dice number.
        assertEquals("javascript:JoviInterface.waitRoll('4')", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(5, viewModel().getProgressData().currentEvent);
        assertEquals(2, viewModel().getUserData().getStar());
    }

    /**
     * Without the player's account data the stars are a local count: the user's move onto the
     * route's end wins the game, the result dialog shows the win and the count goes from 0 to 1.
     */
    @Test
    public void aWinningMoveEndsTheGameAndStoresTheLocalStar() throws Exception {
        server.answer("/playground/game/start", "{\"code\":0,\"data\":{" + ROUTES
                + "\"stepList\":[3,0,0],\"currentRoleIndex\":0,\"currentRollDiceNumber\":4}}");
        AgentPreferences.putDefaultValue("local_star", 0);
        open(new Intent(RuntimeEnvironment.getApplication(), PlaygroundMainActivity.class)
                .putExtra("new_game", true));
        boardLoaded();

        // The page reports the user's move: the step is saved and the user, now at the end, wins.
        bridge().invokeLocal("onPlayerFinishMove", "");
        idleUntil(() -> viewModel().getProgressData().getStepList()[0] == 6);
        bridge().invokeLocal("onPlayerFinishMove", "");
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("game over") != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("game over");
        assertNotNull(dialog);
        TextView title = dialog.getView().findViewById(R.id.text_result);
        assertEquals(activity.getString(R.string.game_success_text1), title.getText().toString());
        assertEquals(1, AgentPreferences.getDefaultValue("local_star", 0));
    }

    /**
     * The NLU answer in the voice game: a chat.chat_mode scene saying this reply. The game's last
     * answer says it as a display step and names the turn owner, which ends the game.
     */
    private static String game(String reply, String turnOwner) throws JSONException {
        JSONObject scene = new JSONObject().put("action", "chat.chat_mode").put("executable", "0")
                .put("screenLock", "1").put("nlg", new JSONObject().put("text", reply).toString());
        if (turnOwner != null) {
            scene.put("slot", new JSONObject().put("turn_owner", turnOwner)).put("display", new JSONArray().put(
                    new JSONObject().put("sub_view", "chat").put("nlg", new JSONObject().put("type", 1).put("text", reply)))
                    .toString());
        }
        return new JSONObject().put("sessionId", "s-game").put("sceneList", new JSONArray().put(scene)).toString();
    }

    /** The texts the view shows: visible and laid out with a size. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The game page shows the game's question once the server has answered its start query. */
    private static void assertShowsQuestion(View page) throws InterruptedException {
        for (int i = 0; i < 600 && !shown(page).contains("What has keys but opens no locks?"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(shown(page).toString(), shown(page).contains("What has keys but opens no locks?"));
    }

    /**
     * The user lands on a game square: the music stops, the interaction game opens and its query
     * goes out as a voice command that starts the game. The game page shows the game's question,
     * what the user says and each answer; the game's last answer hands the result (the user won,
     * Jovi is punished) back to the board and closes the page. Once the board has said the
     * server's reply, the turns go on and the user's next game square opens a new game page with
     * its question.
     */
    @Test
    public void landingOnAGameSquareOpensTheVoiceGameWhichHandsItsResultToTheBoard() throws Exception {
        // The rolls after the first (4) change nothing: Jovi's and Xiaoice's routes are long enough
        // that their rolls win no game, and any roll takes the user from 4 to a riddle (5 or 6, the end).
        String longRoute = "[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]";
        server.answer("/playground/game/start", "{\"code\":0,\"data\":{\"roleColorList\":[2,1,3],\"yellowPositionList\":"
                + longRoute + ",\"redPositionList\":[1,2,3,4,5,6,7],\"bluePositionList\":" + longRoute + ","
                + "\"redEventPosition\":[4,5,6],\"redEventNameList\":[\"riddle\",\"riddle\",\"riddle\"],"
                + "\"interactiveGameQuery\":\"play riddles\","
                + "\"stepList\":[0,0,0],\"currentRoleIndex\":0,\"currentRollDiceNumber\":4}}");
        try (SpeechStart speech = SpeechStart.start()) {
            // The server answers the game's start query half a second later, as a server does: the game
            // page sends it before it listens for the answer's cards.
            TypedQueries.bindNlu().answerAfter(500).answer("play riddles", game("What has keys but opens no locks?", null));
            open(new Intent(RuntimeEnvironment.getApplication(), PlaygroundMainActivity.class)
                    .putExtra("new_game", true));
            boardLoaded();
            // The server answers the game's result with Jovi's line and the result (no reward).
            server.answer("/playground/game/display", "{\"code\":0,\"data\":{\"displayContentList\":[{\"role\":"
                    + "\"jovi\",\"text\":\"Jovi loses this round\"}],\"gameResult\":{\"moveSteps\":[0,0,0],\"reward\":0}}}");
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            EventBus.getDefault().register(this);
            try {
                bridge().invokeLocal("onPlayerFinishMove", "");
                idleUntil(() -> !commands.isEmpty());
            } finally {
                EventBus.getDefault().unregister(this);
            }

            GameInteractionFragment game = (GameInteractionFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("GameInteractionFragment");
            assertNotNull(game);
            assertEquals(1, commands.size());
            assertEquals("play riddles", commands.get(0).getCommand());
            assertEquals(3, commands.get(0).getQuerySource());
            Intent music = StartedServices.next();
            assertEquals("stop", music.getStringExtra("action"));

            View gamePage = game.getDialog().getWindow().getDecorView();
            assertShowsQuestion(gamePage);
            View record = gamePage.findViewById(R.id.chat_full_record_btn);
            assertTrue(record.isShown() && record.getHeight() > 0);
            // The input switch button shows its keyboard picture before any tap.
            ImageView keys = gamePage.findViewById(R.id.chat_full_switch_input_btn);
            assertTrue(keys.isShown() && keys.getDrawable() != null);

            // Each answer is spoken to its end before the user speaks again.
            SpeechStart.waitFor(() -> speech.statuses.contains(18));
            speech.asr.answerAfter(32_000).answer("a piano").nlu(game("Right! What has a neck but no head?", null));
            record.performClick();
            SpeechStart.waitFor(() -> shown(gamePage).contains("Right! What has a neck but no head?"));
            assertTrue(shown(gamePage).toString(), shown(gamePage).containsAll(Arrays.asList(
                    "What has keys but opens no locks?", "a piano", "Right! What has a neck but no head?")));

            SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 18) >= 2);
            speech.asr.answer("a bottle").nlu(game("Right again, you win!", "jovi"));
            record.performClick();
            SpeechStart.waitFor(() -> requested("punishedPlayer=jovi"));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(request -> request.contains(
                    "punishedPlayer=jovi") && request.contains("interactiveGame=riddle")
                    && request.contains("result=success") && request.contains("&player=user")));
            assertFalse(game.isAdded());

            // The server's reply to the result is said on the board, which goes on: Jovi and Xiaoice
            // move, then the user lands on the next game square, which opens its game page.
            for (int turn : new int[]{1, 2, 0}) {
                SpeechStart.waitFor(() -> viewModel().getProgressData().getCurrentRoleIndex() == turn);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                bridge().invokeLocal("onPlayerFinishMove", "");
            }
            SpeechStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GameInteractionFragment") != null);
            GameInteractionFragment second = (GameInteractionFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("GameInteractionFragment");
            assertShowsQuestion(second.getDialog().getWindow().getDecorView());
            // Its question is said (the fifth answer spoken) and the page stays open.
            SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 18) >= 5);
            assertTrue(second.isAdded());
        }
    }

    /**
     * The board page fails to load: the network-error dialog offers a retry, which starts the game
     * on the server again and reloads the board.
     */
    @Test
    public void aBoardLoadErrorOffersARetryThatRestartsTheGame() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), PlaygroundMainActivity.class)
                .putExtra("new_game", true));
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_FAILED", shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plate.isLoadFailed());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        TextView retry = dialog.findViewById(R.id.positive_text);
        assertEquals(activity.getString(R.string.game_retry), retry.getText().toString());

        // From here on a page load succeeds.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        server.requests.clear();
        retry.performClick();
        idleUntil(() -> requested("/playground/game/start") && plate.getView().getVisibility() == View.VISIBLE);
        assertTrue(server.requests.toString(), requested("/playground/game/start"));
        // The reloaded board comes up and the restarted game begins on it.
        assertEquals(View.VISIBLE, plate.getView().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }
}
