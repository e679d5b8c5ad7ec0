package com.vivo.agent.offline;

import android.content.Context;

/**
 * The offline voices (speakers) as the speaker settings see them: whether offline speech is on
 * and which voices are downloaded. The state is the one {@link ModelManager} keeps.
 */
public class OfflineSpeakerManager {
    private static volatile OfflineSpeakerManager sInstance;

    private final ModelManager modelManager;

    private OfflineSpeakerManager(Context context) {
        modelManager = ModelManager.getInstance(context);
    }

    public static OfflineSpeakerManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OfflineSpeakerManager.class) {
                if (sInstance == null) {
                    sInstance = new OfflineSpeakerManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Offline speech is on when the offline model service is ready. */
    public boolean isOfflineEnabled() {
        return modelManager.isOfflineModelReady();
    }

    public boolean isSpeakerDownloaded(String speaker) {
        return modelManager.isSpeakerDownloaded(speaker);
    }
}
