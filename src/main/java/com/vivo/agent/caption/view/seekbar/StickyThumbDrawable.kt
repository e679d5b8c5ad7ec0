/*
 * Draws the thumb: a ring of ringColor between outerRadius and innerRadius, around a filled
 * innerColor disc. The owner passes the padded area through setArea and the thumb position as
 * bounds.left. draw translates the canvas to that x and to the area top, then shifts the circle
 * with computeOffset so it stays inside the area. The circle is centred vertically in the area.
 */
package com.vivo.agent.caption.view.seekbar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.math.abs

class StickyThumbDrawable(private val innerColor: Int, private val outerRadius: Int, private val ringColor: Int, private val innerRadius: Int) : Drawable() {

    companion object

    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private var area = Rect()
    private val outerPath = Path()
    private val innerPath = Path()

    /**
     * Returns the circle centre relative to bounds.left, pushing it inward near an edge. With area
     * 16..384, outerRadius 20 and left 10, it returns 26, so the centre lands at 36 and the
     * circle's edge sits on area.left.
     */
    private fun computeOffset(left: Int): Int = when {
        left == 0 -> area.left + outerRadius
        left == area.right -> -(2 + outerRadius)
        left - outerRadius < area.left -> area.left + outerRadius - left
        left + outerRadius > area.right -> -(left + outerRadius - area.right)
        else -> 0
    }

    override fun draw(canvas: Canvas) {
        outerPath.reset()
        innerPath.reset()
        val restore = canvas.save()
        // After this, x and y are measured from the thumb position and from the top of the area.
        canvas.translate(bounds.left.toFloat(), area.top.toFloat())

        val x = computeOffset(bounds.left).toFloat()
        val y = (area.height() / 2).toFloat()

        outerPath.addCircle(x, y, outerRadius.toFloat(), Path.Direction.CCW)
        innerPath.addCircle(x, y, innerRadius.toFloat(), Path.Direction.CCW)
        // Cutting the inner circle out leaves a bare ring, so the two fills never overlap.
        outerPath.op(innerPath, Path.Op.DIFFERENCE)

        // One paint is shared, and its colour is switched before each path.
        paint.color = ringColor
        canvas.drawPath(outerPath, paint)

        paint.color = innerColor
        canvas.drawPath(innerPath, paint)

        canvas.restoreToCount(restore)
    }

    /**
     * Must be called before drawing; until then the area is an empty Rect.
     */
    fun setArea(left: Int, top: Int, right: Int, bottom: Int) {
        area.left = left
        area.top = top
        area.right = right
        area.bottom = bottom
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
