package com.vivo.agent.model.carddata;

import com.vivo.vipc.livedata.LiveData;

/**
 * A travel scene card (sceneType 0: train, 1: flight) built from the scene service's live data.
 */
public class JoviSceneCardData extends BaseCardData {
    private int sceneType;
    private LiveData liveData;

    public JoviSceneCardData(int cardType, int sceneType, LiveData liveData, String nlgText) {
        super(cardType);
        this.sceneType = sceneType;
        this.liveData = liveData;
        setTitleText(nlgText);
    }

    public int getSceneType() {
        return sceneType;
    }

    public LiveData getLiveData() {
        return liveData;
    }
}
