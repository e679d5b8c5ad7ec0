package com.vivo.springkit.scroller;

import android.content.Context;
import android.view.Choreographer;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * A two-axis scroller whose flings slow down by friction and whose spring backs are damped
 * springs. Like OverScroller, the owner calls computeScrollOffset() each frame and reads
 * getCurrX()/getCurrY(); springToX/springToY run their own frames and report them to the
 * SpringCallback.
 */
public class ReboundOverScroller {
    /** Spring back to a rest position: close to critically damped. */
    private static final double SPRINGBACK_STIFFNESS = 230.0;
    private static final double SPRINGBACK_DAMPING = 30.0;
    /** Bound back after a fling reaches an edge: a little overshoot. */
    private static final double BOUNDBACK_STIFFNESS = 230.0;
    private static final double BOUNDBACK_DAMPING = 22.0;
    /** Fling decay per second for each unit of scroll friction. */
    private static final double FRICTION_TO_DECAY = 280.0;
    /** Longest step one frame advances, in seconds, so a late frame does not jump. */
    private static final double MAX_FRAME_SEC = 0.064;
    private static final double SMOOTH_FRAME_SEC = 0.016;

    private final Axis xAxis = new Axis();
    private final Axis yAxis = new Axis();
    private float scrollFriction = ViewConfiguration.getScrollFriction();
    private boolean smoothScrolling = true;
    private SpringCallback springCallback;
    private boolean framesRunning = false;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            boolean running = computeScrollOffset();
            SpringCallback callback = springCallback;
            if (running && callback != null) {
                callback.onUpdate();
            }
            if (isFinished()) {
                framesRunning = false;
                if (callback != null) {
                    callback.onFinish();
                }
            } else {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public ReboundOverScroller(Context context) {
    }

    /**
     * With smooth scrolling each frame advances a fixed frame time; without it, the time that
     * really passed.
     */
    public void setSmoothScrolling(boolean smoothScrolling) {
        this.smoothScrolling = smoothScrolling;
    }

    public void setScrollFriction(float friction) {
        scrollFriction = friction;
    }

    public void setSpringCallback(SpringCallback callback) {
        springCallback = callback;
    }

    public final boolean isFinished() {
        return xAxis.finished && yAxis.finished;
    }

    public final void setFinished(boolean finished) {
        xAxis.finished = finished;
        yAxis.finished = finished;
    }

    public final int getCurrX() {
        return (int) Math.round(xAxis.position);
    }

    public final int getCurrY() {
        return (int) Math.round(yAxis.position);
    }

    public float getCurrVelocityX() {
        return (float) xAxis.velocity;
    }

    public float getCurrVelocityY() {
        return (float) yAxis.velocity;
    }

    /**
     * Ends the motion; a spring ends at its rest position.
     */
    public void abortAnimation() {
        xAxis.abort();
        yAxis.abort();
    }

    /**
     * Advances both axes to now. Returns false when there is no motion left.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        xAxis.update(now);
        yAxis.update(now);
        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        double decay = scrollFriction * FRICTION_TO_DECAY;
        xAxis.fling(startX, velocityX, minX, maxX, decay);
        yAxis.fling(startY, velocityY, minY, maxY, decay);
    }

    public void startSpringbackX(int start, int end, int velocity) {
        xAxis.spring(start, end, velocity, SPRINGBACK_STIFFNESS, SPRINGBACK_DAMPING);
    }

    public void startSpringbackY(int start, int end, int velocity) {
        yAxis.spring(start, end, velocity, SPRINGBACK_STIFFNESS, SPRINGBACK_DAMPING);
    }

    public void startBoundBackX(int start, int end, int velocity) {
        xAxis.spring(start, end, velocity, BOUNDBACK_STIFFNESS, BOUNDBACK_DAMPING);
    }

    public void startBoundBackY(int start, int end, int velocity) {
        yAxis.spring(start, end, velocity, BOUNDBACK_STIFFNESS, BOUNDBACK_DAMPING);
    }

    public void springToX(int start, int end, int velocity) {
        xAxis.spring(start, end, velocity, BOUNDBACK_STIFFNESS, BOUNDBACK_DAMPING);
        runFrames();
    }

    public void springToY(int start, int end, int velocity) {
        yAxis.spring(start, end, velocity, BOUNDBACK_STIFFNESS, BOUNDBACK_DAMPING);
        runFrames();
    }

    private void runFrames() {
        if (!framesRunning) {
            framesRunning = true;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }

    private final class Axis {
        private static final int FLING = 1;
        private static final int SPRING = 2;
        private static final double MIN_FLING_VELOCITY = 20.0;
        private static final double REST_VELOCITY = 10.0;
        private static final double REST_DISPLACEMENT = 0.5;
        private static final double STEP_SEC = 0.001;

        int mode;
        boolean finished = true;
        double position;
        double velocity;
        double target;
        double min;
        double max;
        double decay;
        double stiffness;
        double damping;
        long lastTime;

        void fling(int start, int startVelocity, int minValue, int maxValue, double flingDecay) {
            position = start;
            velocity = startVelocity;
            min = minValue;
            max = maxValue;
            decay = flingDecay;
            lastTime = AnimationUtils.currentAnimationTimeMillis();
            finished = startVelocity == 0 && start >= minValue && start <= maxValue;
            mode = FLING;
            if (!finished && (start < minValue || start > maxValue)) {
                toEdge();
            }
        }

        void spring(int start, int end, int startVelocity, double springStiffness, double springDamping) {
            position = start;
            target = end;
            velocity = startVelocity;
            stiffness = springStiffness;
            damping = springDamping;
            lastTime = AnimationUtils.currentAnimationTimeMillis();
            mode = SPRING;
            finished = start == end && startVelocity == 0;
        }

        void abort() {
            if (!finished && mode == SPRING) {
                position = target;
            }
            velocity = 0;
            finished = true;
        }

        private void toEdge() {
            target = position < min ? min : max;
            stiffness = BOUNDBACK_STIFFNESS;
            damping = BOUNDBACK_DAMPING;
            mode = SPRING;
        }

        void update(long now) {
            if (finished) {
                return;
            }
            double elapsed = smoothScrolling ? SMOOTH_FRAME_SEC : Math.min((now - lastTime) / 1000.0, MAX_FRAME_SEC);
            lastTime = now;
            for (double t = 0; t < elapsed && !finished; t += STEP_SEC) {
                double dt = Math.min(STEP_SEC, elapsed - t);
                if (mode == FLING) {
                    velocity *= Math.exp(-decay * dt);
                    position += velocity * dt;
                    if (position < min || position > max) {
                        toEdge();
                    } else if (Math.abs(velocity) < MIN_FLING_VELOCITY) {
                        velocity = 0;
                        finished = true;
                    }
                } else {
                    double acceleration = -stiffness * (position - target) - damping * velocity;
                    velocity += acceleration * dt;
                    position += velocity * dt;
                    if (Math.abs(velocity) < REST_VELOCITY && Math.abs(position - target) < REST_DISPLACEMENT) {
                        position = target;
                        velocity = 0;
                        finished = true;
                    }
                }
            }
        }
    }
}
