package com.vivo.agent.business.joviplayground.bean;

/**
 * The outcome of an interaction game: how many steps each of the three roles moves on the
 * board, and the reward won (0: none).
 */
public class GameResult {
    private int[] moveSteps = new int[3];
    private int reward;

    public int[] getMoveSteps() {
        return moveSteps;
    }

    public void setMoveSteps(int[] moveSteps) {
        this.moveSteps = moveSteps;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public boolean rewordNone() {
        return reward == 0;
    }

    /** True when some role moves. */
    public boolean shouldMove() {
        if (moveSteps == null) {
            return false;
        }
        for (int step : moveSteps) {
            if (step != 0) {
                return true;
            }
        }
        return false;
    }
}
