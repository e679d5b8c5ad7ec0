package com.vivo.agent.model.carddata;

import com.vivo.agent.base.model.AnimeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The festival animations that go with a card.
 */
public class AnimeCardData extends BaseCardData {
    public static final int CARD_TYPE = 4;

    private final List<AnimeModel> animeModels;
    private final boolean fullScreen;
    private boolean shown;

    public AnimeCardData(List<AnimeModel> animeModels, boolean fullScreen) {
        super(CARD_TYPE);
        this.animeModels = animeModels == null ? new ArrayList<>() : animeModels;
        this.fullScreen = fullScreen;
    }

    public List<AnimeModel> getAnimeModels() {
        return animeModels;
    }

    public List<AnimeModel> getAnimeList() {
        return animeModels;
    }

    /** True once the animation has played, so it plays once. */
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
