/*
 * Draws a full-window backdrop whose opacity follows how far a drag has pulled up from a start
 * height. It then turns the drag's release into an instant snap, an animated fling or a snap-back.
 * A drag runs startDrag, then updatePosition for each move, then fling; release runs the same path
 * from the view's bottom edge with the edge already reached. computeProgress maps currentY onto
 * 0..1 against originY and maxDistance and recolours the shared paint, which onDraw uses for the
 * bitmap or the plain fill. Edge, snap, fling and progress events go to the listener set with
 * setAnimationCallback, and reset or stopAnim hide the backdrop again.
 */
package com.vivo.agent.floatwindow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.util.LogUtils2;

public class FloatAnimView extends View {
    /**
     * Start height of the current drag and the lowest height a fling travels to; both stay -1
     * until startDrag sets them.
     */
    private float originY = -1f;
    private float minY = -1f;
    /**
     * Whole-view rectangle the backdrop is drawn into; left is fixed at 0 and the other edges are
     * set in onSizeChanged.
     */
    private RectF bounds;
    /**
     * Shared fill paint whose alpha carries the drag progress, so it fades the plain fill and the
     * bitmap alike.
     */
    private Paint paint;
    private float currentY;
    /**
     * Last progress in 0..1; computeProgress compares against it to skip recolouring when nothing
     * changed.
     */
    private float progress;
    private int fillColor;
    private Bitmap backgroundBitmap;
    private boolean drawBackground;
    /**
     * Whether progress has reached 1; updatePosition reports only its changes, and fling takes its
     * full-snap path whenever it is true.
     */
    private boolean atEdge;
    private FloatWindowManager.FloatWindowListener callback;
    /**
     * Drag distance in pixels that maps to full progress; also the largest span a fling covers.
     */
    private final float maxDistance;
    private int viewHeight;
    private Drawable normalDrawable = null;
    private Drawable dictationDrawable = null;
    /** The fling or snap-back that runs now; stopAnim cancels it. */
    private Animator runningAnim;

    /**
     * Speed a downward release must exceed to fling when the edge has not been reached.
     */
    private final int minVelocity = getResources().getDimensionPixelSize(R.dimen.float_minimum_velocity);
    private FloatWindowManager floatManager;

    public FloatAnimView(Context context) {
        this(context, null);
    }

    public FloatAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bounds = new RectF();
        bounds.left = 0;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        floatManager = FloatWindowManager.getInstance();
        maxDistance = getResources().getDimension(R.dimen.float_to_full_max_distance);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h == oldh && w == oldw) {
            return;
        }
        viewHeight = h;
        if (currentY < 0) {
            currentY = 0;
        }
        if (currentY > viewHeight) {
            currentY = viewHeight;
        }
        bounds.top = 0;
        bounds.right = w;
        bounds.bottom = viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing of its own until startDrag turns the backdrop on; with no usable bitmap,
        // the paint colour fills the rectangle instead.
        if (drawBackground) {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
            } else {
                canvas.drawRect(bounds, paint);
            }
        }
        super.onDraw(canvas);
    }

    public void setAnimationCallback(FloatWindowManager.FloatWindowListener callback) {
        this.callback = callback;
    }

    /**
     * Runs a whole pull at once: it starts from the bottom edge, marks the edge as reached and
     * releases with no velocity, so fling takes its full-snap path. Because atEdge is already
     * true, the non-dictation path sends no onEdgeChanged(true).
     */
    public void release(boolean show_full_card) {
        FloatWindowManager.getInstance().setShowFullCardFlag(show_full_card);
        startDrag(viewHeight);
        if (!atEdge) {
            atEdge = true;
        }
        fling(true, 0, true);
    }


    public void startDrag(float originY) {
        progress = 0;
        drawBackground = true;
        this.originY = originY;
        // Fling target, kept at least 1: originY 1000 with maxDistance 600 gives 400, and originY
        // 300 gives 1.
        this.minY = Math.max(1f, originY - maxDistance);
        currentY = originY;
        //1、获取背景，2、绑定背景
        backgroundBitmap = floatManager.getFullScreenBitmap();
        // Only a missing bitmap refreshes fillColor; otherwise the earlier colour stays, and only
        // its alpha matters because the bitmap is drawn.
        if (backgroundBitmap == null) {
            fillColor = floatManager.getBackgroundColor();
        }
        // Progress 0 gives alpha 0, so the backdrop is invisible at the origin.
        updateColor(progress);
    }

    /**
     * Returns the new progress; the edge callback fires only when progress crosses into or out of
     * 1, not on every move.
     */
    public float updatePosition(float y) {
        float progress = computeProgress(y);
        currentY = y;
        boolean edge = progress >= 1f;
        if (atEdge != edge) {
            atEdge = edge;
            if (callback != null) callback.onEdgeChanged(edge);
        }
        postInvalidate();
        return progress;
    }

    /**
     * Hides the backdrop and clears the edge flag without touching currentY, progress or a running
     * animator.
     */
    public void reset() {
        atEdge = false;
        drawBackground = false;
        backgroundBitmap = null;
    }

    /**
     * While dictation is showing, the release animates. Otherwise a release at the edge, or a fast
     * enough downward one, reports fling start, snap start, edge (only if not yet reached) and
     * snap end in one synchronous burst, each flagged false. Any other release does nothing.
     */
    public void fling(boolean velocityDown, float velocity, boolean showFull) {
        if (floatManager.isDictationShowing()) {
            animateFling(velocityDown, velocity, showFull);
        } else if (atEdge || (velocityDown && Math.abs(velocity) > minVelocity)) {
            if (callback != null) {
                callback.onFlingStart(false);
                callback.onSnapStart(false, showFull);
                if (!atEdge) callback.onEdgeChanged(true);
                callback.onSnapEnd(false, showFull);
            }
        }
    }

    /**
     * Forces full progress: y 0 against any positive originY gives a ratio of at least 1, clamped
     * to 1, which makes the paint fully opaque; no listener call or redraw follows.
     */
    public void snapToTop() {
        currentY = 0;
        computeProgress(currentY);
    }

    private void animateFling(boolean velocityDown, float velocity, boolean showFull) {
        PathInterpolator interpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);
        if (atEdge || (velocityDown && Math.abs(velocity) > minVelocity)) {
            // Never starts above minY, so the distance and duration below stay non-negative.
            float startY = Math.max(currentY, minY);
            float multiple = (startY - minY) / maxDistance;
            // Duration scales with the distance left: with minY 400 and maxDistance 600, a start
            // at 1000 gives 200 ms, and a start at 430 gives 10 ms, raised to the 50 ms floor.
            long duration = Math.max(50L, (long) (200L * multiple));
            LogUtils2.info("FloatAnimView", "animFling multiple is " + multiple);
            // Target-less value animator; onSnapUpdate copies each value into currentY.
            ValueAnimator fling = ObjectAnimator.ofFloat(startY, minY);
            fling.setDuration(duration);
            fling.setInterpolator(interpolator);
            fling.addUpdateListener(this::onSnapUpdate);
            fling.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (callback != null) {
                        callback.onFlingStart(true);
                        callback.onSnapStart(true, showFull);
                        if (!floatManager.isDictationShowing() && !atEdge) {
                            callback.onEdgeChanged(true);
                        }
                    }
                    computeProgress(currentY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Set before onAnimationEnd, which the animator framework also calls after a
                    // cancel.
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A fling that stopAnim cancelled does not snap.
                    if (callback != null && !cancelled) callback.onSnapEnd(true, showFull);
                }
            });
            // Fades the whole view in over the same duration as the travel.
            ValueAnimator flingAlpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            flingAlpha.setDuration(duration);
            AnimatorSet set = new AnimatorSet();
            set.play(fling).with(flingAlpha);
            runningAnim = set;
            set.start();
        } else {
            // Slow or upward release: eases currentY back to originY over a fixed 350 ms, with no
            // alpha fade.
            long duration = 350L;
            LogUtils2.info("FloatAnimView", "animFling duration  2" + " is  " + duration);
            ValueAnimator snap = ObjectAnimator.ofFloat(currentY, originY);
            snap.setDuration(duration);
            snap.setInterpolator(interpolator);
            snap.addUpdateListener(this::onFlingUpdate);
            snap.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Parks at the view bottom once back; the recomputed progress is 0 whenever
                    // viewHeight is at or beyond originY.
                    currentY = viewHeight;
                    computeProgress(currentY);
                }
            });
            runningAnim = snap;
            snap.start();
        }
    }

    /**
     * Per-frame step for the fling: stores the value, recomputes progress and with it the paint
     * alpha, reports it and requests a redraw.
     */
    private void onSnapUpdate(ValueAnimator animator) {
        float currentY = (float) animator.getAnimatedValue();
        this.currentY = currentY;
        float progress = computeProgress(currentY);
        if (callback != null) {
            callback.onProgressChanged(progress);
        }
        postInvalidate();
    }

    /**
     * Same steps as onSnapUpdate, driven by the snap-back.
     */
    private void onFlingUpdate(ValueAnimator animator) {
        float currentY = (float) animator.getAnimatedValue();
        this.currentY = currentY;
        float progress = computeProgress(currentY);
        if (callback != null) {
            callback.onProgressChanged(progress);
        }
        postInvalidate();
    }

    private float computeProgress(float y) {
        // Fraction of the way from originY towards the top. With originY 1000, maxDistance 600 and
        // y 700, this gives 300/600 = 0.5. With originY 300 the divisor is 300, so y 150 also
        // gives 0.5 and y 0 reaches 1. A y at or past originY gives 0.
        float progress = y >= originY ? 0f : Math.min(1f, (originY - y) / Math.min(originY, maxDistance));
        if (progress >= 1f) progress = 1f;
        else if (progress <= 0f) progress = 0f;
        // Recolours only on change, since updates arrive on every frame.
        if (this.progress != progress) {
            this.progress = progress;
            updateColor(progress);
        }
        return progress;
    }

    private void updateColor(float progress) {
        // Keeps the RGB of fillColor and replaces its alpha with progress × 255, truncated:
        // progress 0.5 gives alpha 127.
        paint.setColor((fillColor & 0x00ffffff) | ((int) (progress * 255f) << 24));
    }

    /**
     * Swaps the view background for the mode; the background is drawn beneath the progress
     * backdrop that onDraw paints.
     */
    public void setWindowMode(WindowState state) {
        if (state == WindowState.DictationState.INSTANCE) {
            //切换到语音转写模式
            setBackground(getDictationDrawable());
        } else {
            // 正常的窗口模式
            setBackground(getNormalWindowDrawable());
        }

    }

    // 获取普通窗口的drawable背景
    public Drawable getNormalWindowDrawable() {
        // Loaded once and cached, so switching modes back and forth reuses one instance.
        if (normalDrawable == null) {
            normalDrawable = ContextCompat.getDrawable(AgentApplication.getContext(), R.drawable.float_window_bg);
        }
        assert normalDrawable != null;
        return normalDrawable;
    }

    public Drawable getDictationDrawable() {
        if (dictationDrawable == null) {
            dictationDrawable = ContextCompat.getDrawable(AgentApplication.getContext(), R.drawable.dictation_background_drawable);
        }
        return dictationDrawable;
    }

    /**
     * Drag entry points forward to startDrag, updatePosition and fling; onDragMove returns
     * progress in 0..1.
     */
    public void onDragStart(int y) {
        startDrag(y);
    }

    public float onDragMove(int y) {
        return updatePosition(y);
    }

    public void onDragEnd(boolean velocityDown, float velocity, boolean showFull) {
        fling(velocityDown, velocity, showFull);
    }

    public void startFullAnim(boolean showFullCard) {
        release(showFullCard);
    }

    public void resetAnim() {
        reset();
    }

    public void stopAnim() {
        clearAnimation();
        // Property animators are not cleared with the view animation; the view is left opaque, as
        // a fling ends.
        if (runningAnim != null) {
            runningAnim.cancel();
        }
        setAlpha(1f);
        // Hides the backdrop, so the redraw shows only the background drawable.
        reset();
        postInvalidate();
    }

    public void setWindowState(WindowState state) {
        setWindowMode(state);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        LogUtils2.debug("FloatAnimView", "setVisibility: " + visibility);
    }
}
