/*
 * An image span that sizes its line around the icon and draws the icon vertically centred between
 * the line's top and bottom.
 */
package com.vivo.agent.fullscreeninteraction.businesswindow

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class MoreIconSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (fm == null) {
            return super.getSize(paint, text, start, end, fm)
        }
        val fmPaint = paint.fontMetricsInt
        val drawableHeight = drawable.bounds.bottom - drawable.bounds.top
        val fontHeight = (fmPaint.bottom - fmPaint.top)
        // Ascent and descent together equal the drawable height, shifted up by a quarter of the
        // font height. For example, a 40 px icon with a 24 px font gives ascent -26 and descent
        // 14.
        val top = (drawableHeight / 2) + (fontHeight / 4)
        val bottom = (drawableHeight / 2) - (fontHeight / 4)
        fm.ascent = -top
        fm.top = fm.ascent
        fm.bottom = bottom
        fm.descent = bottom
        return drawable.bounds.right
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        // Centres the icon in the line box; with top 0, bottom 60 and a 40 px icon, the offset is
        // 10.
        canvas.translate(x, ((bottom - top - drawable.bounds.bottom) / 2 + top).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

}
