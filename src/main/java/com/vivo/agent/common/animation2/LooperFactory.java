/*
 * Supplies the frame source for a SpringSystem: a Choreographer callback per display frame on API
 * 16 and later, otherwise a Handler runnable that reposts itself. Both follow one pattern. start
 * records the time and queues a callback, and each callback passes the milliseconds since the
 * previous one to system.onFrame, then requeues itself while running. stop clears the flag and
 * removes any pending callback.
 */
package com.vivo.agent.common.animation2;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

abstract class LooperFactory {

    private static class ChoreographerLooper extends Looper2 {
        private final Choreographer choreographer;
        private long lastFrameTime;
        private boolean running;
        private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long nanos) {
                // Checking running here ends the loop even if a callback was already queued when
                // stop ran. The frame timestamp is ignored and uptimeMillis is used instead, so
                // deltas match lastFrameTime.
                if (ChoreographerLooper.this.running && null != ChoreographerLooper.this.system) {
                    long now = SystemClock.uptimeMillis();
                    ChoreographerLooper.this.system.onFrame((double) (now - ChoreographerLooper.this.lastFrameTime));
                    ChoreographerLooper.this.lastFrameTime = now;
                    ChoreographerLooper.this.choreographer.postFrameCallback(ChoreographerLooper.this.frameCallback);
                }
            }
        };

        public static ChoreographerLooper create() {
            return new ChoreographerLooper(Choreographer.getInstance());
        }

        public ChoreographerLooper(Choreographer choreographer) {
            this.choreographer = choreographer;
        }

        @Override
        public void start() {
            if (!this.running) {
                this.running = true;
                this.lastFrameTime = SystemClock.uptimeMillis();
                // Removing before posting leaves at most one callback queued.
                this.choreographer.removeFrameCallback(this.frameCallback);
                this.choreographer.postFrameCallback(this.frameCallback);
            }
        }

        @Override
        public void stop() {
            this.running = false;
            this.choreographer.removeFrameCallback(this.frameCallback);
        }
    }

    public static Looper2 create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ChoreographerLooper.create();
        }
        return HandlerLooper.create();
    }

    private static class HandlerLooper extends Looper2 {
        private final Handler handler;
        private long lastFrameTime;
        private boolean running;
        private final Runnable frameCallback = new Runnable() {
            @Override
            public void run() {
                if (HandlerLooper.this.running && null != HandlerLooper.this.system) {
                    long now = SystemClock.uptimeMillis();
                    HandlerLooper.this.system.onFrame((double) (now - HandlerLooper.this.lastFrameTime));
                    HandlerLooper.this.lastFrameTime = now;
                    HandlerLooper.this.handler.post(HandlerLooper.this.frameCallback);
                }
            }
        };

        public static Looper2 create() {
            // The no-argument Handler binds to the calling thread's Looper, so create must run on
            // a thread that has one. Reposts run as soon as that queue allows, not in step with
            // display frames.
            return new HandlerLooper(new Handler());
        }

        public HandlerLooper(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void start() {
            if (!this.running) {
                this.running = true;
                this.lastFrameTime = SystemClock.uptimeMillis();
                this.handler.removeCallbacks(this.frameCallback);
                this.handler.post(this.frameCallback);
            }
        }

        @Override
        public void stop() {
            this.running = false;
            this.handler.removeCallbacks(this.frameCallback);
        }
    }
}
