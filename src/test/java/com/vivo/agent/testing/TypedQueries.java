package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.floatwindow.view.floatwindows.KeyBoardWindowView;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/**
 * Queries typed into the keyboard window while the mini window is open, answered by the AI
 * service's NLU stand-in (bound by its action as the program binds it) with the scenes the test
 * gives.
 */
public final class TypedQueries {
    public final NluService nlu = new NluService();

    /** Binds the NLU stand-in and starts the agent service as the app does. */
    public TypedQueries() {
        Intent bind = new Intent("com.vivo.aiservice.nlu.INLURequest").setPackage("com.vivo.aiservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.vivo.aiservice", "com.vivo.aiservice.nlu.NluService"), nlu);
        AgentStart.start();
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

    /** Opens the mini window, types the query in the keyboard window and sends it. */
    public MinFloatWindowView type(String query) {
        MinFloatWindowView window = Windows.ask(query);
        HashMap<String, Object> params = new HashMap<>();
        params.put("showKeyboard", "false");
        params.put("text", query);
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        shadowOf(Looper.getMainLooper()).idle();
        Windows.added(KeyBoardWindowView.class).findViewById(R.id.send_edit_content).performClick();
        return window;
    }

    /** The first view of this class under root once the answer has put one there (30 s at most), or null. */
    public static <T extends View> T shown(View root, Class<T> type) throws InterruptedException {
        T view;
        long deadline = System.currentTimeMillis() + 30_000;
        while ((view = Windows.child(root, type)) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return view;
    }
}
