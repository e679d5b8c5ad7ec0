package com.vivo.agent.offline;

/**
 * Hears the download state of an offline speaker model: the TTS voice name (for example
 * "tts_jovi_yige"), the status ("progress", "paused", "completed" or "failed") and the error code.
 */
public interface DownloadCallback {
    void onDownloadStatus(String voice, String status, int err);
}
