package com.vivo.upgradelibrary.utils;

/**
 * Delivers a command's result on the thread of the command's handler.
 */
final class ResultRunnable implements Runnable {
    private final ContentProviderAppStoreCommand command;
    private final Object result;

    ResultRunnable(ContentProviderAppStoreCommand command, Object result) {
        this.command = command;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        command.onResult(result);
    }
}
