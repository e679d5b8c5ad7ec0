package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.floatwindow.view.floatwindows.KeyBoardWindowView;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.NluService;

/**
 * Queries typed into the keyboard window, answered by the AI service's NLU stand-in (bound by its
 * action as the program binds it) with the scenes the test gives; the answer's cards open the
 * mini window.
 */
public final class TypedQueries {
    public final NluService nlu;
    private boolean agentStarted;

    /**
     * Binds the NLU stand-in. Frames are drawn only as the test moves the clock: a running
     * animation would otherwise move the clock on each frame, past the 6 s a card stays shown,
     * before the test looks for the card.
     */
    public TypedQueries() {
        ShadowChoreographer.setPaused(true);
        nlu = bindNlu();
    }

    /** A new NLU stand-in, bound by the AI service's action as the program binds it. */
    public static NluService bindNlu() {
        NluService nlu = new NluService();
        Intent bind = new Intent("com.vivo.aiservice.nlu.INLURequest").setPackage("com.vivo.aiservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.vivo.aiservice", "com.vivo.aiservice.nlu.NluService"), nlu);
        return nlu;
    }

    /**
     * NLU answers the query with one scene: its action, nlg text, display (or null) and slots
     * (key, value, key, value...).
     */
    public TypedQueries answer(String query, String action, String nlg, String display, String... slots) {
        try {
            JSONObject slot = new JSONObject();
            for (int i = 0; i + 1 < slots.length; i += 2) {
                slot.put(slots[i], slots[i + 1]);
            }
            JSONObject scene = new JSONObject().put("action", action).put("executable", "0").put("screenLock", "1")
                    .put("nlg", new JSONObject().put("text", nlg).toString()).put("slot", slot);
            if (display != null) {
                scene.put("display", display);
            }
            nlu.answer(query, new JSONObject().put("sessionId", "typed")
                    .put("sceneList", new JSONArray().put(scene)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Types the query in the keyboard window and sends it, once the agent service has started as
     * the app starts it (before the first query).
     */
    public void type(String query) throws InterruptedException {
        if (!agentStarted) {
            AgentStart.start();
            agentStarted = true;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("showKeyboard", "false");
        params.put("text", query);
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        KeyBoardWindowView keyboard = Windows.added(KeyBoardWindowView.class);
        EditText edit = keyboard.findViewById(R.id.edit_content);
        waitFor(() -> query.equals(edit.getText().toString()));
        keyboard.findViewById(R.id.send_edit_content).performClick();
    }

    /** The card view of this class the answer put in the mini window (30 s at most), or null. */
    public static <T extends View> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> card(type) != null);
        return card(type);
    }

    private static <T extends View> T card(Class<T> type) {
        MinFloatWindowView window = Windows.find(MinFloatWindowView.class);
        return window == null ? null : Windows.child(window, type);
    }

    /** Waits up to 30 s for the condition, moving the main looper's clock meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
