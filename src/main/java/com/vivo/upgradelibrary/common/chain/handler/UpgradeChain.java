/*
 * One step in a chain of upgrade checks: check returns true to let the next step run and false to
 * stop, with results delivered through the task.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.request.UpgradeTask;

// upgrade检测责任链接口，通过检测后可以进行下一步
public interface UpgradeChain<T> {
    boolean check(T info, UpgradeTask<T> task);
}
