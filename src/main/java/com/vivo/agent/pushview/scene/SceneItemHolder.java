package com.vivo.agent.pushview.scene;

import com.vivo.agent.base.intentparser.LocalSceneItem;

/**
 * An understood command posted to the H5 page host; type 2 carries the NLU check result the page
 * asked for.
 */
public class SceneItemHolder {
    private final int type;
    private final LocalSceneItem sceneItem;

    public SceneItemHolder(int type, LocalSceneItem sceneItem) {
        this.type = type;
        this.sceneItem = sceneItem;
    }

    public int getType() {
        return type;
    }

    public LocalSceneItem getSceneItem() {
        return sceneItem;
    }
}
