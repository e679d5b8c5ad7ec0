package com.vivo.agent.base.model.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A learned (skill) command as the command tables keep it: its phrases (contents), the recorded
 * action JSON, the app it runs in, use count, and the sync flags.
 */
public class CommandBean {
    public static final int FLAG_OLD = 0;
    public static final int FLAG_NEW = 1;
    public static final int FLAG_SYNC = 2;
    public static final int SYNC_END = 1;

    private String id;
    private String openid;
    public List<String> contents = new ArrayList<>();
    public String action;
    public String appName;
    private String packageName;
    private String appVersion;
    private String from;
    private String lang;
    private String steps;
    private String replyStart;
    private String replyFinish;
    private int num;
    private int flag;
    private int syncState;
    private long createTimestamp;
    private long updateTime;
    private List<SlotInputWord> slotInputWords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    /** Phrases as stored in one string: a JSON array of phrases, or a single phrase. */
    public void setContents(String content) {
        if (TextUtils.isEmpty(content)) {
            this.contents = new ArrayList<>();
        } else if (content.trim().startsWith("[")) {
            this.contents = new Gson().fromJson(content, new TypeToken<List<String>>() { }.getType());
        } else {
            this.contents = new ArrayList<>(Collections.singletonList(content));
        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getReplyStart() {
        return replyStart;
    }

    public String getReplyFinish() {
        return replyFinish;
    }

    public int getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num == null ? 0 : num;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    /** The words the user typed while teaching the skill, each with the action it was typed in. */
    public List<SlotInputWord> getSlotInputWords() {
        return slotInputWords;
    }

    public void setSlotInputWords(List<SlotInputWord> slotInputWords) {
        this.slotInputWords = slotInputWords;
    }

    /**
     * A pattern that finds, in a sentence said like the phrase, the part said where the phrase has
     * the first typed word: the text around that word must match, and only the part between is
     * the match. Null when the phrase lacks the word (or there is none).
     */
    public String buildRegex(String phrase) {
        if (TextUtils.isEmpty(phrase) || slotInputWords == null || slotInputWords.isEmpty()) {
            return null;
        }
        String word = slotInputWords.get(0).getInputWord();
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        int index = phrase.indexOf(word.toLowerCase());
        if (index < 0) {
            return null;
        }
        String prefix = phrase.substring(0, index);
        String suffix = phrase.substring(index + word.length());
        StringBuilder regex = new StringBuilder();
        if (!prefix.isEmpty()) {
            regex.append("(?<=").append(Pattern.quote(prefix)).append(")");
        }
        regex.append(".+");
        if (!suffix.isEmpty()) {
            regex.append("(?=").append(Pattern.quote(suffix)).append(")");
        }
        return regex.toString();
    }

    public static class SlotInputWord {
        private int actionIdex;
        private String inputWord;

        public int getActionIdex() {
            return actionIdex;
        }

        public String getInputWord() {
            return inputWord;
        }
    }
}
