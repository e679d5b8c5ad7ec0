/*
 * Draws one bitmap per frame, stretched to fill the view. Rendering in the IdleSurfaceView base is
 * started when the view is attached to a window and stopped when it is detached.
 */
package com.vivo.agent.base.business.recordview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import com.vivo.agent.base.util.LogUtils

class UserPrivacyJoviIconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IdleSurfaceView(context, attrs, defStyleAttr) {

    private val TAG = "UserPrivacyJoviIconView"

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.debug(TAG, "onAttachedToWindow")
        startRendering()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.debug(TAG, "onDetachedFromWindow")
        stopRendering()
    }

    /**
     * Maps the whole source bitmap onto (0, 0, measuredWidth, measuredHeight) with no Paint.
     * Example: a 100x100 bitmap in a 300x150 view is scaled 3x wide and 1.5x high. A null canvas
     * or bitmap skips the frame.
     */
    override fun drawFrame(
        canvas: Canvas?, srcBitmap: Bitmap?
    ) {
        if (canvas == null || srcBitmap == null) return
        canvas.drawBitmap(
            srcBitmap, Rect(0, 0, srcBitmap.width, srcBitmap.height), Rect(
                0,
                0,
                measuredWidth,
                measuredHeight
            ),
            null
        )
    }

}
