/*
 * Pool task that runs a command's computeResult off the main thread and then posts the command
 * with its result to the main-thread handler.
 */
package com.vivo.upgradelibrary.utils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

/**
 * 线程池，执行任务线程
 */
final class CommandRunnable implements Runnable {

    final ContentProviderAppStoreCommand command;

    CommandRunnable(final ContentProviderAppStoreCommand command) {
        this.command = command;
    }

    @Override
    public final void run() {
        try {
            // If computeResult throws an Exception, it is logged and nothing is posted, so no
            // result reaches the main thread for that run.
            ContentProviderAppStoreCommand.mainHandler.post(new ResultRunnable(command, command.computeResult()));
        } catch (Exception e) {
            UpgradeLogger.error(ContentProviderAppStoreCommand.TAG, "appStore message=Exception:" + e);
        }
    }
}
