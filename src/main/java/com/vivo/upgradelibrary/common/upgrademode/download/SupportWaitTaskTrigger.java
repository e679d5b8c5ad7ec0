/*
 * Runnable wrapper that calls SupportWaitTask.triggerWait with the held task; same body as
 * SupportWaitTaskRetryTrigger.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class SupportWaitTaskTrigger implements Runnable {
    final SupportWaitTask supportWaitTask;

    SupportWaitTaskTrigger(SupportWaitTask task) {
        this.supportWaitTask = task;
    }

    @Override
    public final void run() {
        SupportWaitTask.triggerWait(supportWaitTask);
    }
}
