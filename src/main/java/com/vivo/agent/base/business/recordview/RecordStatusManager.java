package com.vivo.agent.base.business.recordview;

/**
 * Process-wide flags of the record (microphone) view: whether user operation is forbidden
 * ("shown"), whether a record has finished, is waiting, recording or playing, and the index of
 * the record animation to resume from.
 */
public class RecordStatusManager {

    private static volatile RecordStatusManager sInstance;

    private volatile boolean shown;
    private volatile boolean hidden;
    private volatile boolean finished;
    private volatile boolean forbidden;
    private volatile boolean waiting;
    private volatile boolean recording;
    private volatile boolean playing;
    private volatile int animationIndex;

    private RecordStatusManager() {
    }

    public static RecordStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (RecordStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordStatusManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    public void setAnimationIndex(int animationIndex) {
        this.animationIndex = animationIndex;
    }
}
