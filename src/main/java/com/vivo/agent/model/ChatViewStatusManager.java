package com.vivo.agent.model;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the chat (small talk) mode: whether it is on and with which model (for example
 * "chitchat_mode" or "xiaoice_mode"), and whether the play-ground page is resumed.
 */
public class ChatViewStatusManager {
    private static final ChatViewStatusManager INSTANCE = new ChatViewStatusManager();

    private boolean chatModelEnabled;
    private String modelName;
    private boolean vPlayResumeFlag;
    /** Set while the full-screen page is being opened from the chat view; the page clears it. */
    private boolean toFullActivity;

    public static ChatViewStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isToFullActivity() {
        return toFullActivity;
    }

    public void setToFullActivity(boolean toFullActivity) {
        this.toFullActivity = toFullActivity;
    }

    public boolean isChatModelEnabled() {
        return chatModelEnabled;
    }

    /** The cat game chat page is the activity on top. */
    public boolean isCatGame() {
        return isChatPageOnTop("com.vivo.agent.business.chatmode.activity.ChatCatGameActivity");
    }

    /** The chat interaction page is the activity on top. */
    public boolean isChatInteraction() {
        return isChatPageOnTop("com.vivo.agent.business.chatmode.activity.ChatInteractionActivity");
    }

    /** Chat mode is on while no chat page is shown: the chat goes on in cards. */
    public boolean isChatCard() {
        return chatModelEnabled && !showFlag;
    }

    private boolean isChatPageOnTop(String className) {
        Activity top = AgentApplication.getCurrentActivity();
        return showFlag && top != null && TextUtils.equals(className, top.getClass().getName());
    }

    public void setChatModel(boolean enabled, String modelName) {
        this.chatModelEnabled = enabled;
        this.modelName = enabled ? modelName : null;
    }

    public String getModelName() {
        return modelName;
    }

    public boolean isXiaoiceMode() {
        return chatModelEnabled && "xiaoice_mode".equals(modelName);
    }

    public boolean getVPlayResumeFlag() {
        return vPlayResumeFlag;
    }

    public void setVPlayResumeFlag(boolean vPlayResumeFlag) {
        this.vPlayResumeFlag = vPlayResumeFlag;
    }

    private boolean showFlag;
    private boolean joviAnimAllowed = true;
    private boolean joviIconAllowed = true;
    private int joviIconAnim = -1;
    private boolean nlgEnabled = true;
    private boolean pendingNlg;
    private String pendingText;
    private String lastSpokenText;
    private String lastQuery;
    private String lastHint;
    private String lastTip;
    private String lastTitle;
    private String sceneHint;
    private String sceneTip;
    private boolean gameCardVisible;
    private LocalSceneItem lastSceneItem;
    private LocalSceneItem currentSceneItem;

    /** Whether a chat page is in front (then the float window stays away). */
    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    /** A chat page is shown (the same flag as isShowFlag). */
    public boolean isChatViewShowing() {
        return showFlag;
    }

    public boolean isChitchatMode() {
        return chatModelEnabled && "chitchat_mode".equals(modelName);
    }

    public boolean isJoviAnimAllowed() {
        return joviAnimAllowed;
    }

    public boolean isJoviAnimDisabled() {
        return !joviAnimAllowed;
    }

    public void setJoviAnimAllowed(boolean joviAnimAllowed) {
        this.joviAnimAllowed = joviAnimAllowed;
    }

    public boolean isJoviIconAllowed() {
        return joviIconAllowed;
    }

    public void setJoviIconAllowed(boolean joviIconAllowed) {
        this.joviIconAllowed = joviIconAllowed;
    }

    public int getJoviIconAnim() {
        return joviIconAnim;
    }

    /** The animation resource the Jovi icon plays, -1 for none. */
    public void setJoviIconAnim(int joviIconAnim) {
        this.joviIconAnim = joviIconAnim;
    }

    public boolean isNlgEnabled() {
        return nlgEnabled;
    }

    public void setNlgEnabled(boolean nlgEnabled) {
        this.nlgEnabled = nlgEnabled;
    }

    public boolean isPendingNlg() {
        return pendingNlg;
    }

    public boolean isNlgPending() {
        return pendingNlg;
    }

    public void setPendingNlg(boolean pendingNlg) {
        this.pendingNlg = pendingNlg;
    }

    public String getPendingText() {
        return pendingText;
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    public String getLastSpokenText() {
        return lastSpokenText;
    }

    public void setLastSpokenText(String lastSpokenText) {
        this.lastSpokenText = lastSpokenText;
    }

    /**
     * Speaks the pending reply text now, without voice input (the page came back while it
     * waited).
     */
    public void requestNlgByNoVoice() {
        boolean pending = pendingNlg;
        pendingNlg = false;
        if (pending && nlgEnabled && !TextUtils.isEmpty(pendingText)) {
            EventDispatcher.getInstance().requestNlg(pendingText, true);
        }
    }

    /** A tap on the avatar asks for the pending reply, if one waits. */
    public void requestNlgByClickAvatar() {
        requestNlgByNoVoice();
    }

    /** Leaves the chat mode and forgets the pending reply and the last scene. */
    public void resetChatState(boolean enabled, String modelName) {
        setChatModel(enabled, modelName);
        pendingNlg = false;
        pendingText = null;
        lastSceneItem = null;
        currentSceneItem = null;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public String getLastHint() {
        return lastHint;
    }

    public void setLastHint(String lastHint) {
        this.lastHint = lastHint;
    }

    public String getLastTip() {
        return lastTip;
    }

    public void setLastTip(String lastTip) {
        this.lastTip = lastTip;
    }

    public String getLastTitle() {
        return lastTitle;
    }

    public void setLastTitle(String lastTitle) {
        this.lastTitle = lastTitle;
    }

    public String getSceneHint() {
        return sceneHint;
    }

    public void setSceneHint(String sceneHint) {
        this.sceneHint = sceneHint;
    }

    public String getSceneTip() {
        return sceneTip;
    }

    public void setSceneTip(String sceneTip) {
        this.sceneTip = sceneTip;
    }

    /**
     * The title hint of a play-ground game: the title its V play page shows (R.string.chat_game_*),
     * the game's name when none is known, and "" for an answer of no game (it belongs to the page).
     */
    public String getChatGameHint(String gameName) {
        Integer title = gameName == null ? null : GAME_TITLES.get(gameName);
        if (title != null) {
            return BaseApplication.Companion.getContext().getString(title);
        }
        return gameName == null ? "" : gameName;
    }

    private static final Map<String, Integer> GAME_TITLES = new HashMap<>();

    static {
        GAME_TITLES.put("chinese_puzzle", R.string.chat_game_chinese_puzzle);
        GAME_TITLES.put("word_solitaire", R.string.chat_game_word_solitaire);
        GAME_TITLES.put("loving_diary", R.string.chat_game_loving_diary);
        GAME_TITLES.put("interactive_fiction", R.string.chat_game_interactive_fiction);
        GAME_TITLES.put("adventure_world", R.string.chat_game_adventure_world);
        GAME_TITLES.put("garden_wander", R.string.chat_game_garden_wander);
    }

    public boolean isGameCardVisible() {
        return gameCardVisible;
    }

    public void setGameCardVisible(boolean gameCardVisible) {
        this.gameCardVisible = gameCardVisible;
    }

    public LocalSceneItem getLastSceneItem() {
        return lastSceneItem;
    }

    public void setLastSceneItem(LocalSceneItem lastSceneItem) {
        this.lastSceneItem = lastSceneItem;
    }

    public LocalSceneItem getCurrentSceneItem() {
        return currentSceneItem;
    }

    public void setCurrentSceneItem(LocalSceneItem currentSceneItem) {
        this.currentSceneItem = currentSceneItem;
    }

    private volatile boolean pendingShow;

    /** Set while a page was asked to open and has not come up yet; the float window then arms no timer. */
    public boolean isPendingShow() {
        return pendingShow;
    }

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    /** The pending page is treated as shown: the pending mark is cleared. */
    public void showPending() {
        pendingShow = false;
    }

    /** Recomputes the show flag from the app's activity in front: on while a chat page is in front. */
    public void updateShowFlag() {
        Activity current = AgentApplication.getCurrentActivity();
        showFlag = current != null && current.getClass().getName().startsWith("com.vivo.agent.business.chatmode.");
    }

    private String currentTag;
    private int currentPosition = -1;
    private boolean recordEnabled = true;
    private boolean needHideView;
    private boolean ignoreAskCard;

    /** The playground's game page is in front (the same flag as isShowFlag). */
    public void setChatModeActive(boolean active) {
        setShowFlag(active);
    }

    public boolean getShowFlag() {
        return showFlag;
    }

    /** The playground's chat scene, under the model name (for example "jovi_entertainment"). */
    public void setChatScene(boolean enabled, String sceneName) {
        setChatModel(enabled, sceneName);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /** The account's avatar URL (kept where the chat page keeps it). */
    public void setAccountIcon(String iconUrl) {
        setLastSpokenText(iconUrl);
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public void setNeedHideView(boolean needHideView) {
        this.needHideView = needHideView;
    }

    /** Set to drop the next question card once. */
    public boolean isIgnoreAskCard() {
        return ignoreAskCard;
    }

    public void setIgnoreAskCard(boolean ignoreAskCard) {
        this.ignoreAskCard = ignoreAskCard;
    }
}
