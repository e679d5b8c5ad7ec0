package com.vivo.agent.model.bean;

/**
 * One recorded user action (a row of the behaviour statistics table): its type, name and time.
 */
public class UserBehaviorStatsBean {
    private int type;
    private String name;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UserBehaviorStatsBean{type=" + type + ", name=" + name + ", time=" + time + "}";
    }
}
