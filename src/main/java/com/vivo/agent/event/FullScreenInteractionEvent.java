package com.vivo.agent.event;

import java.util.List;
import java.util.Map;

/**
 * An EventBus message to the full-screen interaction page. action says what to do (for example
 * 2: preview pictures, 3: show a query card, 4: exit); the other fields carry what it needs.
 */
public class FullScreenInteractionEvent {
    private final int action;
    private String askContent;
    private String source;
    private List<String> data;
    private Map<String, String> mDataDescriptionMappingMap;
    private int clickImageIndex;

    public FullScreenInteractionEvent(int action) {
        this.action = action;
    }

    public FullScreenInteractionEvent(int action, String askContent) {
        this(action);
        this.askContent = askContent;
    }

    public FullScreenInteractionEvent(int action, String askContent, String source) {
        this(action, askContent);
        this.source = source;
    }

    public int getAction() {
        return action;
    }

    public String getAskContent() {
        return askContent;
    }

    /** The text under the name the Baike card reads it by (the card title for action 35). */
    public String getTiTle() {
        return askContent;
    }

    public String getSource() {
        return source;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public Map<String, String> getmDataDescriptionMappingMap() {
        return mDataDescriptionMappingMap;
    }

    public void setmDataDescriptionMappingMap(Map<String, String> map) {
        this.mDataDescriptionMappingMap = map;
    }

    public void setDataDescriptionMappingMap(Map<String, String> map) {
        this.mDataDescriptionMappingMap = map;
    }

    public int getClickImageIndex() {
        return clickImageIndex;
    }

    public void setClickImageIndex(int clickImageIndex) {
        this.clickImageIndex = clickImageIndex;
    }
}
