/*
 * A RecyclerView that clips its own drawing to a rectangle with square top corners and bottom
 * corners rounded by 16dp. onMeasure keeps the clip rectangle at the measured size, and onDraw
 * rebuilds the path from that rectangle before the list draws.
 */
package com.vivo.agent.executor.screen.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.DensityUtils

class ScreenTtsRecycleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle){
    /**
     * The corner radius is converted from 16dp to pixels once, when the view is constructed.
     */
    var mRadius = DensityUtils.dpToPx(AgentApplication.getAppContext(), 16.0f)
    var mRectF = RectF()
    var mPath = Path()
    // Top corners stay square, bottom corners are rounded.
    private val cornerRadii =
        floatArrayOf(0f, 0f, 0f, 0f, mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat())

    init {
        // Draws the view in a software layer, where the clipPath in onDraw is applied.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The rectangle is in the view's own coordinates, so it starts at 0,0 and matches the
        // measured size.
        mRectF.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onDraw(canvas: Canvas?) {
        mPath.reset()
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners in that order.
        mPath.addRoundRect(mRectF, cornerRadii, Path.Direction.CW)
        // The clip is set before super.onDraw, so whatever the list then draws on this canvas is
        // cut at the rounded corners.
        canvas!!.clipPath(mPath)
        super.onDraw(canvas)
    }

    companion object
}
