package com.vivo.agent.base.business.recordview;

/**
 * State of the record view as the float windows see it: whether it shows, whether recognition is
 * processing, and whether its state may not change now. The animation index is the one
 * {@link RecordStatusManager} keeps.
 */
public class RecordViewStateManager {

    private static volatile RecordViewStateManager sInstance;

    private volatile boolean recordViewShowing;
    private volatile boolean processing;
    private volatile boolean notChangeState;

    private RecordViewStateManager() {
    }

    public static RecordViewStateManager getInstance() {
        if (sInstance == null) {
            synchronized (RecordViewStateManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordViewStateManager();
                }
            }
        }
        return sInstance;
    }

    /** Whether the full record view shows over the float window (cards wait meanwhile). */
    public boolean isRecordViewShowing() {
        return recordViewShowing;
    }

    public void setRecordViewShowing(boolean recordViewShowing) {
        this.recordViewShowing = recordViewShowing;
    }

    public boolean isRecognizing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isNotChangeState() {
        return notChangeState;
    }

    public void setNotChangeState(boolean notChangeState) {
        this.notChangeState = notChangeState;
    }

    public void setAnimationIndex(int index) {
        RecordStatusManager.getInstance().setAnimationIndex(index);
    }
}
