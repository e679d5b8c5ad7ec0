/*
 * Implements a horizontal seek bar whose progress runs from 0 to 100 and settles on evenly spaced
 * levels. Touch events go to a GestureDetector: scrolling sets progress straight from the finger
 * x, and on ACTION_UP the progress animates to the nearest multiple of levelStep. The listener
 * fires when that animation ends. The view owns a LevelTrackDrawable and a StickyThumbDrawable,
 * both sized to the padded area in onSizeChanged. Each draw positions the thumb from progress
 * alone.
 */
package com.vivo.agent.caption.view.seekbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import com.vivo.agent.R
import kotlin.math.abs

class LevelStickySeekBar : View {
    private var animator: Animator? = null
    private var dragging: Boolean = false
    /**
     * Progress distance between neighbouring levels, 100 / (tickCount - 1) in integer division: 5
     * ticks give 25, and 4 ticks give 33, so the top level snaps to 99.
     */
    var levelStep: Int
        private set

    private val track: LevelTrackDrawable
    private val thumb: StickyThumbDrawable

    /**
     * Built once on first use and shared by every snap animation.
     */
    private val stickyInterpolator by lazy { PathInterpolator(0.8f, 0.06f, 0.6f, 1f) }
    /**
     * A scroll sets dragging, so the release snaps the progress the finger reached instead of the
     * release position.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2 != null) {
                dragging = true
                // Uses the full view width, not the padded one: x 150 on a width of 300 gives 50.
                // Values outside the view are clamped by the setter.
                progress = (e2.x / width * 100).toInt()
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return true
        }
    })

    private var progressValue: Int = 0
    var progress: Int
        get() = progressValue
        set(value) {
            // Clamps to 0..100. An unchanged value returns before invalidate, so animation frames
            // that repeat a value cause no redraw.
            val newProgress = if (value < 0) 0 else if (value > 100) 100 else value
            if(newProgress == progressValue) return
            progressValue = newProgress

            invalidate()
        }

    companion object {}

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0) : super(
        context,
        attrs,
        defaultStyle
    ) {
        // Attributes are read by index; any that are missing fall back to 0 or transparent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelSeekBar)
        val tickCount = typedArray.getInteger(0, 0)
        val trackColor = typedArray.getColor(5, Color.TRANSPARENT)
        val tickRadius = typedArray.getDimension(1, 0f).toInt()
        val trackThickness = typedArray.getDimension(6, 0f).toInt()
        val thumbColor = typedArray.getColor(2, Color.TRANSPARENT)
        val thumbRingColor = typedArray.getColor(4, Color.TRANSPARENT)
        val thumbRadius = typedArray.getDimension(3, 0f).toInt()
        typedArray.recycle()
        levelStep = 100 / (tickCount - 1)
        track = LevelTrackDrawable(trackColor, trackThickness, tickCount, tickRadius)
        thumb = StickyThumbDrawable(thumbColor, thumbRadius, thumbRingColor, tickRadius)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both drawables get the same padded rectangle. The thumb uses it to keep its circle
        // inside the edges.
        track.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        thumb.setArea(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null) {
            track.draw(canvas)
            // Width 400 and progress 25 give 4.0 * 25 = 100 px.
            val thumbLeft = (width.toFloat() / 100 * progress).toInt()
            // Only the left bound carries the position, because StickyThumbDrawable reads
            // bounds.left and nothing else.
            thumb.setBounds(thumbLeft, 0, 0, 0)
            thumb.draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(event?.action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the gesture, so drags keep reaching the
            // detector until ACTION_UP releases it.
            parent.requestDisallowInterceptTouchEvent(true)
        }
        gestureDetector.onTouchEvent(event)
        if (event?.action == MotionEvent.ACTION_UP) {
            parent.requestDisallowInterceptTouchEvent(false)
            if(dragging) {
                animateTo(snapToStep(progress))
                dragging = false
            }
            else if (event != null) {
                // A tap without a scroll snaps to the release point: x 130 on width 400 gives 32,
                // then (32 + 12) / 25 * 25 = 25.
                animateTo(snapToStep((event.x / width * 100).toInt()))
            }
        }
        return true
    }

    /**
     * Counts below 2 are ignored. Current progress is not re-snapped to the new levels.
     */
    fun setTickCount(tickCount: Int) {
        val levels = tickCount - 1
        if(levels <= 0) return
        levelStep = 100 / levels
        track.setTickCount(tickCount)
        postInvalidate()
    }

    fun setTrackBackgroundColor(color: Int) {
        track.setColor(color)
        postInvalidate()
    }

    private var listener: OnProgressChangedListener? = null

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        this.listener = listener
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(view: LevelStickySeekBar, progress: Int)
    }

    private fun animateTo(targetProgress: Int) {
        // Cancelling the running animator also runs its end listener, so the listener can receive
        // the progress reached at that moment. The new animator starts from that same progress.
        animator?.cancel()

        val animator = ValueAnimator.ofInt(progress, targetProgress)
        animator.duration = durationFor(targetProgress)
        animator.interpolator = stickyInterpolator

        animator.addUpdateListener {
            progress = it.animatedValue as Int
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Reports only here, once per animation, not on every frame or during a drag.
                listener?.onProgressChanged(this@LevelStickySeekBar, progress)
            }
        })

        animator.start()

        this.animator = animator
    }

    /**
     * 3 ms per progress unit, so snapping from 37 to 25 takes 36 ms. A zero distance gives a zero
     * duration.
     */
    private fun durationFor(targetValue: Int) = abs(targetValue - progress) * 3L

    // Rounds the progress to the nearest level
    private fun snapToStep(targetProgress: Int) = (targetProgress + levelStep / 2) / levelStep * levelStep
}
