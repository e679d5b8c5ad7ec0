package com.vivo.springkit.fling;

import android.view.Choreographer;

import java.util.ArrayList;

/**
 * A value animated frame by frame until it comes to rest or is cancelled. The builder methods
 * return this controller.
 */
public abstract class FlingController {

    public interface OnUpdateListener {
        void onUpdate(FlingController controller, float value, float velocity);
    }

    public interface OnEndListener {
        /**
         * @param canceled true when cancel() ended the animation, false when it came to rest
         */
        void onEnd(FlingController controller, boolean canceled, float value, float velocity);
    }

    protected float value;
    protected float velocity;
    private boolean running;
    private long lastFrameNanos;
    private final ArrayList<OnUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<OnEndListener> endListeners = new ArrayList<>();

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            long deltaMs = lastFrameNanos == 0 ? 16 : Math.max(1, (frameTimeNanos - lastFrameNanos) / 1000000);
            lastFrameNanos = frameTimeNanos;
            boolean finished = updateValue(deltaMs);
            onValueChanged(value);
            for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
                listener.onUpdate(FlingController.this, value, velocity);
            }
            if (!running) {
                return;
            }
            if (finished) {
                end(false);
            } else {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public FlingController setStartVelocity(float startVelocity) {
        velocity = startVelocity;
        return this;
    }

    public FlingController addUpdateListener(OnUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return this;
    }

    public FlingController addEndListener(OnEndListener listener) {
        if (listener != null && !endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    public void start() {
        if (running) {
            return;
        }
        value = readStartValue();
        running = true;
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void cancel() {
        if (running) {
            end(true);
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void end(boolean canceled) {
        running = false;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        for (OnEndListener listener : new ArrayList<>(endListeners)) {
            listener.onEnd(this, canceled, value, velocity);
        }
    }

    /**
     * Advances value and velocity by deltaMs; returns true when the value is at rest.
     */
    abstract boolean updateValue(long deltaMs);

    abstract float readStartValue();

    abstract void onValueChanged(float newValue);
}
