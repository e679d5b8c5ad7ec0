package com.vivo.agent.business.joviplayground.bean;

/**
 * The player's state when the playground opens: energy, stars now and at best, whether a game
 * was left unfinished (hasRecord) and whether the player is new.
 */
public class GameGuideStartData {
    private int energy;
    private int star;
    private int histroyStar;
    private boolean hasRecord;
    private boolean newUser;

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getHistroyStar() {
        return histroyStar;
    }

    public void setHistroyStar(int histroyStar) {
        this.histroyStar = histroyStar;
    }

    /** A won game adds a star; the best count follows. */
    public void increaseStar() {
        star++;
        if (star > histroyStar) {
            histroyStar = star;
        }
    }

    /** A lost game takes a star, down to none. */
    public void reduceStar() {
        if (star > 0) {
            star--;
        }
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public String toString() {
        return "GameGuideStartData{energy=" + energy + ", star=" + star + ", histroyStar=" + histroyStar
                + ", hasRecord=" + hasRecord + ", newUser=" + newUser + '}';
    }
}
