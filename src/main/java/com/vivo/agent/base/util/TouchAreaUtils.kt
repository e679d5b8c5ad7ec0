/*
 * Grows a view's touch area by installing a TouchDelegate on its parent. This is posted to the
 * parent so the hit rectangle is read after the current layout pass.
 */
package com.vivo.agent.base.util

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 *     变更点击区域
 */
object TouchAreaUtils {

    fun expandTouchArea(expand: Int, view: View) {
        val parent = view.parent as View
        parent.post { setTouchDelegateRect(view, expand, parent) }
    }

    /**
     * Example: expand 10 on a hit rect (20,20,60,60) gives (10,10,70,70). A parent holds one
     * delegate, so a later call for a sibling replaces this one.
     */
    private fun setTouchDelegateRect(view: View, expand: Int, parentView: View) {
        val rect = Rect()
        view.getHitRect(rect)
        rect.top -= expand
        rect.bottom += expand
        rect.left -= expand
        rect.right += expand
        val td = TouchDelegate(rect, view)
        parentView.setTouchDelegate(td)
    }
}
