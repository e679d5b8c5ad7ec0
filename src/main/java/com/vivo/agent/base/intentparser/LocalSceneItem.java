package com.vivo.agent.base.intentparser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One scene of an NLU answer (a vertical payload) as the app keeps it while the command runs:
 * the intent (action), whether it may run (executable, "1"), whether it may run on the lock
 * screen, the recommended follow-up queries (a JSON array text), what to show (display, a JSON
 * text, see {@link Display}), the reply texts (nlg), the slots, extra info and the session id.
 */
public class LocalSceneItem {
    private String action;
    private String executable;
    private String screenLock;
    private String recommendQuery;
    private String display;
    private Map<String, String> nlg;
    private Map<String, String> slot;
    private Map<String, String> extraInfo;
    private String sessionId;

    public LocalSceneItem() {
    }

    public LocalSceneItem(String action, String executable, String screenLock, String recommendQuery,
            String display, Map<String, String> nlg, Map<String, String> slot, Map<String, String> extraInfo) {
        this.action = action;
        this.executable = executable;
        this.screenLock = screenLock;
        this.recommendQuery = recommendQuery;
        this.display = display;
        this.nlg = nlg;
        this.slot = slot;
        this.extraInfo = extraInfo;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public String getScreenLock() {
        return screenLock;
    }

    public void setScreenLock(String screenLock) {
        this.screenLock = screenLock;
    }

    public String getRecommendQuery() {
        return recommendQuery;
    }

    public void setRecommendQuery(String recommendQuery) {
        this.recommendQuery = recommendQuery;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Map<String, String> getNlg() {
        if (nlg == null) {
            nlg = new HashMap<>();
        }
        return nlg;
    }

    public void setNlg(Map<String, String> nlg) {
        this.nlg = nlg;
    }

    public Map<String, String> getSlot() {
        if (slot == null) {
            slot = new HashMap<>();
        }
        return slot;
    }

    public void setSlot(Map<String, String> slot) {
        this.slot = slot;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "LocalSceneItem{action=" + action + ", executable=" + executable + ", screenLock=" + screenLock
                + ", nlg=" + nlg + ", slot=" + slot + ", sessionId=" + sessionId + "}";
    }

    /**
     * The display part of a scene, parsed from its JSON text (Gson).
     */
    public static class Display {
        private List<Content> content;

        public List<Content> getContent() {
            return content;
        }

        public void setContent(List<Content> content) {
            this.content = content;
        }

        /**
         * One shown item: its reply text, audio and image, and its follow-up commands (JSON texts).
         */
        public static class Content {
            private String nlgText;
            private String type;
            private String audio;
            private String image;
            private Integer audioDuration;
            private List<String> recommendInfo;

            public String getNlgText() {
                return nlgText;
            }

            /** Who gives the reply (for example "xiaoice"). */
            public String getType() {
                return type;
            }

            public String getAudio() {
                return audio;
            }

            public String getImage() {
                return image;
            }

            public Integer getAudioDuration() {
                return audioDuration;
            }

            public List<String> getRecommendInfo() {
                return recommendInfo;
            }

            @Override
            public String toString() {
                return "Content{nlgText=" + nlgText + ", audio=" + audio + ", image=" + image + "}";
            }
        }
    }
}
