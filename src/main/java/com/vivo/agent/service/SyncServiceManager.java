package com.vivo.agent.service;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The running syncs of the assistant's data with the server; AgentService stops them when it is
 * destroyed.
 */
public class SyncServiceManager {
    private static volatile SyncServiceManager sInstance;

    private final CompositeDisposable syncs = new CompositeDisposable();

    public static SyncServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (SyncServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new SyncServiceManager();
                }
            }
        }
        return sInstance;
    }

    public void add(Disposable sync) {
        syncs.add(sync);
    }

    public void stop() {
        syncs.clear();
    }
}
