package com.vivo.speechsdk.module.api.player;

import com.vivo.speechsdk.module.api.tts.AudioInfo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps byte positions of the current synthesis buffer to the text span of the audio written
 * there, so the player can report which text it is playing.
 */
public class AudioHelper {

    private static final TreeMap<Integer, AudioFrame> FRAMES = new TreeMap<>();
    private static int sWritten = 0;

    /** Called before each frame is written to the buffer. */
    public static synchronized void setAudioInfo(AudioInfo info) {
        if (info == null) {
            return;
        }
        AudioFrame frame = new AudioFrame();
        frame.mPercent = info.mProgress;
        frame.mStartTextIndex = info.mBeginPos;
        frame.mEndTextIndex = info.mEndPos;
        FRAMES.put(sWritten, frame);
        sWritten += info.mFrameLength;
    }

    /** The frame that holds the byte at position, or null before any was written. */
    public static synchronized AudioFrame getAudioInfo(int position) {
        Map.Entry<Integer, AudioFrame> entry = FRAMES.floorEntry(position);
        if (entry == null) {
            return null;
        }
        AudioFrame copy = new AudioFrame();
        copy.mPercent = entry.getValue().mPercent;
        copy.mStartTextIndex = entry.getValue().mStartTextIndex;
        copy.mEndTextIndex = entry.getValue().mEndTextIndex;
        return copy;
    }

    public static synchronized void clear() {
        FRAMES.clear();
        sWritten = 0;
    }
}
