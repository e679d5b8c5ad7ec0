/*
 * Unnamed NamedTask with an empty prepare step, never dropped on rejection.
 */
package com.vivo.agent.base.handler;

public class PlainTask extends NamedTask {

    public PlainTask(Runnable runnable) {
        super(null, runnable);
    }

    @Override
    public boolean isAbortable() {
        return false;
    }

    @Override
    protected void prepare() {

    }
}
