/*
 * Runnable wrapper that calls SupportWaitTask.triggerWait with the held task, so the call can be
 * handed to anything that runs a Runnable.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class SupportWaitTaskRetryTrigger implements Runnable {
    final SupportWaitTask supportWaitTask;

    SupportWaitTaskRetryTrigger(SupportWaitTask task) {
        this.supportWaitTask = task;
    }

    @Override
    public final void run() {
        SupportWaitTask.triggerWait(supportWaitTask);
    }
}
