package com.vivo.agent.event.task;

import com.vivo.agent.event.action.RunnableAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A task made of actions that run in the order they were added. Actions that do not repeat are
 * dropped after their run.
 */
public class LaunchTask {
    private final List<RunnableAction> actions = new ArrayList<>();

    public LaunchTask addAction(RunnableAction action) {
        synchronized (actions) {
            actions.add(action);
        }
        return this;
    }

    /** Runs the actions; returns true while some action is left for a later send. */
    public boolean run() {
        List<RunnableAction> copy;
        synchronized (actions) {
            copy = new ArrayList<>(actions);
            for (RunnableAction action : copy) {
                if (!action.isRepeat()) {
                    actions.remove(action);
                }
            }
        }
        for (RunnableAction action : copy) {
            action.run();
        }
        synchronized (actions) {
            return !actions.isEmpty();
        }
    }
}
