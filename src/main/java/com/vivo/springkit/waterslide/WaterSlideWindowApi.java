package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowManager;

import com.vivo.springkit.log.SpringLog;
import com.vivo.springkit.waterslide.callback.IntUpdateListener;

import java.util.ArrayList;

/**
 * Drags a window with the finger and, on release, lets a subclass fling it and bring it back
 * inside the range. Positions go to the update listeners as onUpdate(left, top, type): type 0
 * while dragging, 1 while animating, 3 when the window has come to rest (also to the end
 * listeners).
 */
public abstract class WaterSlideWindowApi {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_ANIMATING = 2;

    static final int TYPE_DRAG = 0;
    static final int TYPE_ANIMATE = 1;
    static final int TYPE_END = 3;

    final Context context;
    final WindowManager windowManager;
    int width;
    int height;
    float minX;
    float minY;
    float maxX;
    float maxY;
    /** How far inside the range a window settles after crossing it. */
    float overScroll = 0;
    int speed;
    int currentX;
    int currentY;
    /** Start velocities (pixels per second) of the fling after release. */
    float flingDurationX;
    float flingDurationY;
    float minEscapeVelocity;
    float maxVelocity;
    float minVelocity;
    VelocityTracker velocityTracker;
    boolean dragging;
    boolean flinging;
    boolean trackingPointer;
    boolean pointerDown;
    int activePointer = -1;
    boolean callbacksEnabled = true;

    private float touchOffsetX;
    private float touchOffsetY;
    private float lastRawX;
    private float lastRawY;
    private int state = STATE_IDLE;
    private final ArrayList<IntUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<IntUpdateListener> endListeners = new ArrayList<>();

    WaterSlideWindowApi(Context context, WindowManager windowManager, int width, int height) {
        this.context = context;
        this.windowManager = windowManager;
        this.width = width;
        this.height = height;
        this.maxX = context.getResources().getDisplayMetrics().widthPixels;
        this.maxY = context.getResources().getDisplayMetrics().heightPixels;
        initParams();
    }

    public int getCurrentState() {
        return state;
    }

    /**
     * The area the window is kept in: left, top, right, bottom of the screen part it may use.
     */
    public WaterSlideWindowApi setRange(float left, float top, float right, float bottom) {
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
        return this;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        setRange(left, top, right, bottom);
    }

    public WaterSlideWindowApi setSpeed(int speed) {
        this.speed = speed;
        return this;
    }

    public WaterSlideWindowApi setSize(int width, int height) {
        this.width = width;
        this.height = height;
        initParams();
        return this;
    }

    public WaterSlideWindowApi setOnUpdateListener(IntUpdateListener listener) {
        addIntUpdateListener(listener);
        return this;
    }

    public void addIntUpdateListener(IntUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeIntUpdateListener(IntUpdateListener listener) {
        WaterSlideUtils.clearItem(updateListeners, listener);
        WaterSlideUtils.compact(updateListeners);
    }

    public WaterSlideWindowApi setOnEndListener(IntUpdateListener listener) {
        if (listener != null && !endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    /**
     * Where the finger is inside the window (x, y from the window's top left).
     */
    public void setStartPosition(float offsetX, float offsetY) {
        touchOffsetX = offsetX;
        touchOffsetY = offsetY;
    }

    /**
     * Follows a touch gesture: down stops any motion, move drags the window, up or cancel
     * releases it.
     */
    public void handleTouch(MotionEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancel();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                activePointer = event.getPointerId(0);
                pointerDown = true;
                trackingPointer = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                touchOffsetX = lastRawX - currentX;
                touchOffsetY = lastRawY - currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                stop();
                pointerDown = false;
                trackingPointer = false;
                activePointer = -1;
                break;
            default:
                break;
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        handleTouch(event);
    }

    @Deprecated
    public WaterSlideWindowApi reverse() {
        return this;
    }

    /**
     * Moves the window under the finger's last position.
     */
    public void start() {
        dragging = true;
        state = STATE_DRAGGING;
        currentX = (int) (lastRawX - touchOffsetX + 0.5f);
        currentY = (int) (lastRawY - touchOffsetY + 0.5f);
        notifyPositionChanged(currentX, currentY, TYPE_DRAG);
    }

    /**
     * Releases a dragged window: it flings with the finger's speed, or springs back into the
     * range when the speed is below minEscapeVelocity.
     */
    public void stop() {
        if (!dragging) {
            return;
        }
        dragging = false;
        float velocityX = 0;
        float velocityY = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxVelocity);
            velocityX = WaterSlideUtils.clampWithDeadZone(velocityTracker.getXVelocity(), minEscapeVelocity, maxVelocity);
            velocityY = WaterSlideUtils.clampWithDeadZone(velocityTracker.getYVelocity(), minEscapeVelocity, maxVelocity);
        }
        SpringLog.debug(WaterSlideUtils.TAG_MAIN, "release velocity x=" + velocityX + ", y=" + velocityY);
        state = STATE_ANIMATING;
        if (velocityX != 0 || velocityY != 0) {
            flingDurationX = velocityX;
            flingDurationY = velocityY;
            flinging = true;
            startAnimation();
        } else {
            flinging = false;
            springToBounds();
            if (isStopped()) {
                notifyStateChanged(false);
            }
        }
    }

    public WaterSlideWindowApi cancel() {
        dragging = false;
        flinging = false;
        state = STATE_IDLE;
        return this;
    }

    void notifyPositionChanged(int x, int y, int type) {
        for (IntUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(x, y, type);
        }
    }

    /**
     * moving false: the window has come to rest; the update and end listeners get its place.
     */
    void notifyStateChanged(boolean moving) {
        state = moving ? STATE_ANIMATING : STATE_IDLE;
        if (!moving) {
            flinging = false;
            notifyPositionChanged(currentX, currentY, TYPE_END);
            for (IntUpdateListener listener : new ArrayList<>(endListeners)) {
                listener.onUpdate(currentX, currentY, TYPE_END);
            }
        }
    }

    abstract void startAnimation();

    abstract void springToBounds();

    abstract void initParams();

    abstract boolean isStopped();
}
