/*
 * Base for dispatcher tasks. It renames the running thread to a name built with String.format from
 * the constructor's pattern and arguments, and restores the old name in finally, even if doWork
 * throws. For example, HTTPDNS_CALL_THREAD with argument "h" gives "v-httpDns-call:h".
 */
package com.vivo.httpdns.dispatch;

/**
 * 任务队列包装类
 */
public abstract class NamedRunnable implements Runnable {
    protected final String threadName;

    public NamedRunnable(String threadName, Object... args) {
        this.threadName = String.format(threadName, args);
    }

    /**
     * 运行任务
     */
    @Override
    public final void run() {
        // 保存线程原名称
        String oldThreadName = Thread.currentThread().getName();

        // 设置线程新名称
        Thread.currentThread().setName(threadName);
        try {
            // 执行任务
            doWork();
        } finally {
            // 恢复线程原名称
            Thread.currentThread().setName(oldThreadName);
        }
    }

    /**
     * 任务实体，交给子类去实现
     */
    protected abstract void doWork();

}
