/*
 * Draws the level track as one filled path. A bar of the given thickness is centred vertically in
 * the bounds and unioned with tickCount circles of tickRadius spread across the width. The owner
 * sets the bounds, colour and tick count, and changes show on the next draw. Alpha and colour
 * filters are accepted but have no effect.
 */
package com.vivo.agent.caption.view.seekbar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.vivo.agent.util.LogUtils2

class LevelTrackDrawable(color: Int, private val thickness: Int, private var tickCount: Int, private val tickRadius: Int) : Drawable() {

    companion object

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackRect = RectF()
    private val trackPath = Path()
    private val tickPath = Path()

    init {
        paint.color = color
    }

    fun setTickCount(tickCount: Int) {
        this.tickCount = tickCount
    }

    override fun draw(canvas: Canvas) {
        // Zero-sized bounds, as before the first layout, are logged and nothing is drawn.
        if(bounds.width() == 0 || bounds.height() == 0) {
            LogUtils2.error("LevelTrackDrawable","drawing, but bounds is invalid")
            return
        }
        trackPath.reset()
        tickPath.reset()
        val restore = canvas.save()

        // 轨道
        trackRect.left = (bounds.left + tickRadius).toFloat()
        // Centres the bar: top is the vertical middle minus half the thickness, using integer
        // halves.
        trackRect.top = (bounds.top + bounds.height() / 2 - thickness / 2).toFloat()
        // Both ends are inset by tickRadius so the bar stops at the centres of the end dots.
        trackRect.right = (bounds.right - tickRadius).toFloat()
        trackRect.bottom = trackRect.top + thickness
        trackPath.addRect(trackRect, Path.Direction.CCW)

        // 加点
        val y = bounds.top + bounds.height() / 2

        val length = bounds.width()
        // Spacing comes from the full width in integer division: width 300 and 4 ticks give 100.
        // The end dots are pulled inward by tickRadius so they stay inside the bounds.
        val space = length / (tickCount - 1)
        for(i in 0 until tickCount) {
            // Holds one circle at a time, which is then merged into trackPath.
            tickPath.reset()

            val x = when(i) {
                0 -> bounds.left + tickRadius
                tickCount - 1 -> bounds.right - tickRadius
                else -> i * space + bounds.left
            }


            tickPath.addCircle(x.toFloat(), y.toFloat(), tickRadius.toFloat(), Path.Direction.CCW)
            // The union makes the bar and the dots one shape, filled by a single drawPath.
            trackPath.op(tickPath, Path.Op.UNION)
        }

        canvas.drawPath(trackPath, paint)
        canvas.restoreToCount(restore)
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
