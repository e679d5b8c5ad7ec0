package com.vivo.agent.speech.sync;

import io.reactivex.disposables.Disposable;

/**
 * Keeps one running task so it can be disposed; a new task disposes the one before.
 */
public class DisposableHolder {

    private Disposable disposable;

    public synchronized void set(Disposable disposable) {
        dispose();
        this.disposable = disposable;
    }

    public synchronized void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
