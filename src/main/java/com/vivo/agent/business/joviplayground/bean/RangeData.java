package com.vivo.agent.business.joviplayground.bean;

/**
 * The player's stars and the share of all players they are ahead of (perRange, in percent).
 */
public class RangeData {
    private int star;
    private float perRange;

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public float getPerRange() {
        return perRange;
    }

    public void setPerRange(float perRange) {
        this.perRange = perRange;
    }

    @Override
    public String toString() {
        return "RangeData{star=" + star + ", perRange=" + perRange + '}';
    }
}
