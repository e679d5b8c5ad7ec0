/*
 * Wraps a Runnable with a name and a prepare hook that every run calls first; belongsTo tells a
 * pool whether the task counts as its own.
 */
package com.vivo.agent.base.handler;

import android.text.TextUtils;

public abstract class NamedTask implements PoolTask, Runnable {
    private final Runnable task;
    private String name;

    public NamedTask(String name, Runnable task) {
        this.task = task;
        this.name = name;
    }

    @Override
    public final void run() {
        prepare();
        if (task != null) {
            task.run();
        }
    }

    /**
     * we need name to execute immediately
     *
     * @return the name recognize this task
     */
    public String getName2() {
        return name;
    }

    @Override
    public boolean belongsTo(String pool) {
        if (TextUtils.isEmpty(pool)) {
            return false;
        }
        String name = getName2();
        // An unnamed task takes the calling thread's name instead: submitted from
        // NormalTask-thread-3 to pool NormalTask, startsWith matches and the method returns true.
        if (TextUtils.isEmpty(name)) {
            name = Thread.currentThread().getName();
        }
        return TextUtils.equals(name, pool) || name.startsWith(pool);
    }

    protected abstract void prepare();
}
