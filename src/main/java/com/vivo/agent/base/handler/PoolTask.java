package com.vivo.agent.base.handler;

/**
 * A task that may run inline on a matching pool, or be dropped when rejected.
 */
interface PoolTask {
    /**
     * 是否可以理直接执行
     *
     * @return return true if task can be executed go ahead, otherwise return false
     */
    boolean belongsTo(String pool);

    /**
     * 被线程池拒绝时是否可以直接丢弃。
     */
    boolean isAbortable();
}
