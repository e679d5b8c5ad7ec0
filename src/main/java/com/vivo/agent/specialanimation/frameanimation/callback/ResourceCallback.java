/*
 * Receives the asr value, frame folder and frame index once frames are ready.
 */
package com.vivo.agent.specialanimation.frameanimation.callback;

public interface ResourceCallback {
    void onResourceReady(String asr, String fileDir, String frameIndex);
}
