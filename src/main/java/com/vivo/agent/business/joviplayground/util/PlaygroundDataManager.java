package com.vivo.agent.business.joviplayground.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.business.joviplayground.bean.DisplayContent;
import com.vivo.agent.business.joviplayground.bean.DisplayData;
import com.vivo.agent.executor.display.DisplayDispatcher;
import com.vivo.agent.model.bean.AlertDisplayData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playground's shared state, read by the float window, speech and the chat screens.
 * <ul>
 * <li>enabled: background music on (the user's choice, kept for the process);</li>
 * <li>silent: the playground is in the foreground and takes the cards itself;</li>
 * <li>paused: the guide hand waits for a tap;</li>
 * <li>waiting: an interaction game runs, so music stays off;</li>
 * <li>showing: an energy task was started from the energy list;</li>
 * <li>mode: how the playground was entered (2: a game query in the float window, 3: the chat
 * screens' game skill);</li>
 * <li>query: the turn owner the interaction game's last answer names (slot turn_owner), handed to
 * the board when the game ends; pendingText: the text the game waits for.</li>
 * </ul>
 * reset() clears everything but the music choice when the playground closes.
 */
public class PlaygroundDataManager {
    private static volatile PlaygroundDataManager instance;

    private volatile boolean enabled = true;
    private volatile boolean silent;
    private volatile boolean paused;
    private volatile boolean waiting;
    private volatile boolean showing;
    private volatile int mode;
    private volatile String query;
    private volatile String pendingText;
    // Interaction games offered as recommendations, by game name, with what each shows.
    private final Map<String, Object> recommendMap = new ConcurrentHashMap<>();

    public static PlaygroundDataManager getInstance() {
        if (instance == null) {
            synchronized (PlaygroundDataManager.class) {
                if (instance == null) {
                    instance = new PlaygroundDataManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getPendingText() {
        return pendingText;
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    public Map<String, Object> getRecommendMap() {
        return recommendMap;
    }

    /**
     * The loading picture of a game, by its name: 1 the three-in-a-row games, 2 the ice games,
     * 3 the assistant's own games, 0 any other (the layout's picture stays).
     */
    public int getGameType(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            return 0;
        }
        String name = gameName.toLowerCase();
        if (name.contains("three") || name.contains("idiom")) {
            return 1;
        }
        if (name.contains("ice")) {
            return 2;
        }
        if (name.contains("jovi")) {
            return 3;
        }
        return 0;
    }

    public void reset() {
        silent = false;
        paused = false;
        waiting = false;
        showing = false;
        mode = 0;
        query = null;
        pendingText = null;
    }

    private volatile List<DisplayContent> shownContents;

    /** The lines the game screen shows now; null until some are shown. */
    public List<DisplayContent> getShownContents() {
        return shownContents;
    }

    /**
     * The game server's lines are said and shown as display steps; once the last is said, the
     * board settles a pending game result (PlaygroundMainActivity.handleDisplayEvent).
     */
    public void showContents(List<DisplayContent> contents) {
        shownContents = contents;
        if (contents != null && !contents.isEmpty()) {
            JsonArray steps = new JsonArray();
            for (DisplayContent content : contents) {
                JsonObject nlg = new JsonObject();
                nlg.addProperty("type", 1);
                nlg.addProperty("text", content.getText());
                JsonObject step = new JsonObject();
                step.add("nlg", nlg);
                steps.add(step);
            }
            DisplayDispatcher.getInstance().start(new LocalSceneItem(), new Gson().fromJson(steps,
                    new TypeToken<List<com.vivo.agent.base.intentparser.DisplayContent<?>>>() { }.getType()));
        }
    }

    public void showDisplayData(DisplayData data) {
        showContents(data.getDisplayContentList());
    }

    /** An alert with the given text and the retry and exit buttons. */
    public AlertDisplayData createAlert(String text) {
        android.content.Context context = BaseApplication.Companion.getAppContext();
        return new AlertDisplayData(text, context.getString(R.string.game_retry),
                context.getString(R.string.game_exit));
    }

    public AlertDisplayData createDefaultAlert() {
        return createAlert(BaseApplication.Companion.getAppContext().getString(R.string.net_or_server_error));
    }
}
