package com.vivo.agent.business.joviplayground.bean;

/**
 * One energy task of the playground: the query to say (intent), the action that completes it,
 * the energy it gives, whether it is done (active) and whether its energy was collected (receive).
 */
public class EnergyData {
    private String intent;
    private String action;
    private int energy;
    private boolean active;
    private boolean receive;

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    @Override
    public String toString() {
        return "EnergyData{" + intent + ", " + action + ", " + energy + ", active=" + active + ", receive=" + receive + '}';
    }
}
