package com.vivo.agent.executor.screen;

import java.util.Map;

/**
 * An EventBus event of the screen-reading panel and its dialogs: what the user chose (state: 0
 * delete all, 1 delete the read ones, 2 list item chosen, 3 auto delete, 4 batch catch, 100 dialog
 * dismissed), whether the panel stays enabled, a flag (running) and extra parameters.
 */
public class ScreenSessionState {
    private final int state;
    private boolean enabled;
    private boolean running;
    private Map<String, String> params;

    public ScreenSessionState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "ScreenSessionState{state=" + state + ", enabled=" + enabled + ", running=" + running
                + ", params=" + params + "}";
    }
}
