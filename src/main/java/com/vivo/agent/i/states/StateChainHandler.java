package com.vivo.agent.i.states;

import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.recordstate.StateCallback;

/**
 * One link of the record state chain: handles the change (under the current mode) it matches,
 * else passes it on. A change no link matches dispatches nothing.
 */
public abstract class StateChainHandler {

    protected static final String MODE_NORMAL = "mode_normal";
    protected static final String MODE_DICTATION = "mode_dictation";
    protected static final String STATE_IDLE = "state_idle";
    protected static final String STATE_RECORDING = "state_recording";
    protected static final String STATE_PROCESSING = "state_processing";
    protected static final String STATE_BONUS = "state_bonus";

    private final StateChainHandler next;
    protected final StateCallback callback;

    public StateChainHandler(StateChainHandler next, StateCallback callback) {
        this.next = next;
        this.callback = callback;
    }

    public void handleStateChange(String mode, String preState, String nextState, boolean isDispatchAll) {
        if (canHandle(mode, preState, nextState, isDispatchAll)) {
            handle(isDispatchAll);
        } else if (next != null) {
            next.handleStateChange(mode, preState, nextState, isDispatchAll);
        }
    }

    protected abstract boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll);

    protected abstract void handle(boolean isDispatchAll);

    /**
     * A normal-mode change from preState to nextState.
     */
    protected static boolean isNormal(String mode, String preState, String nextState, String from, String to) {
        return MODE_NORMAL.equals(mode) && from.equals(preState) && to.equals(nextState);
    }

    /**
     * Changes jump to their state without animation while operation is forbidden (an animation
     * runs), and when replayed to a listener just added (isDispatchAll false).
     */
    protected static boolean isDirect(boolean isDispatchAll) {
        return !isDispatchAll || RecordStatusManager.getInstance().isShown();
    }
}
