package com.vivo.agent.executor.screen;

import android.os.Bundle;

import java.util.ArrayDeque;

/**
 * Hands out the bundles the screen TTS engine fills with an event for its client, and takes them
 * back (cleared) after dispatch, so a reading does not make a new bundle for every event.
 */
public class ScreenEventHelper {
    private static final int MAX_POOL_SIZE = 8;
    private static volatile ScreenEventHelper sInstance;

    private final ArrayDeque<Bundle> mPool = new ArrayDeque<>();

    public static ScreenEventHelper getInstance() {
        if (sInstance == null) {
            synchronized (ScreenEventHelper.class) {
                if (sInstance == null) {
                    sInstance = new ScreenEventHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized Bundle obtainBundle() {
        Bundle bundle = mPool.poll();
        return bundle == null ? new Bundle() : bundle;
    }

    public synchronized void recycleBundle(Bundle bundle) {
        if (bundle != null && mPool.size() < MAX_POOL_SIZE && !mPool.contains(bundle)) {
            bundle.clear();
            mPool.push(bundle);
        }
    }
}
