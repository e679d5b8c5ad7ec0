package com.vivo.agent.event.action;

/**
 * An action that runs a Runnable. A repeating action runs each time its event is sent; otherwise it
 * runs only the first time.
 */
public class RunnableAction {
    private final boolean repeat;
    private final Runnable runnable;

    public RunnableAction(Runnable runnable) {
        this(false, runnable);
    }

    public RunnableAction(boolean repeat, Runnable runnable) {
        this.repeat = repeat;
        this.runnable = runnable;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
