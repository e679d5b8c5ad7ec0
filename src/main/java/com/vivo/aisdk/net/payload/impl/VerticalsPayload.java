package com.vivo.aisdk.net.payload.impl;

import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.List;

/**
 * A payload of understood intents (scene items) for the executors.
 */
public class VerticalsPayload extends VivoPayload {

    private List<SceneItem> sceneList;

    public VerticalsPayload() {
    }

    public VerticalsPayload(List<SceneItem> sceneList) {
        this.sceneList = sceneList;
    }

    @Override
    public int getPayloadType() {
        return TYPE_VERTICALS;
    }

    public List<SceneItem> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<SceneItem> sceneList) {
        this.sceneList = sceneList;
    }

    @Override
    public String toString() {
        return "VerticalsPayload{sessionId=" + getSessionId() + ", sceneList=" + sceneList + "}";
    }
}
