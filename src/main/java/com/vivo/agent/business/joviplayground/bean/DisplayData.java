package com.vivo.agent.business.joviplayground.bean;

import java.util.List;

/**
 * What the game server answers for a guide or an interaction game: the lines to show and, for an
 * interaction game, its result.
 */
public class DisplayData {
    private List<DisplayContent> displayContentList;
    private GameResult gameResult;

    public List<DisplayContent> getDisplayContentList() {
        return displayContentList;
    }

    public void setDisplayContentList(List<DisplayContent> displayContentList) {
        this.displayContentList = displayContentList;
    }

    public GameResult getGameResult() {
        return gameResult;
    }

    public void setGameResult(GameResult gameResult) {
        this.gameResult = gameResult;
    }
}
