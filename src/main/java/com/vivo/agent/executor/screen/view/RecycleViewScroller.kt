/*
 * Scrolls a RecyclerView so that a chosen adapter position ends up at its top edge. scrollTo picks
 * a path from the visible range: scrollToPosition for items at or above the first visible one, a
 * scrollBy of the child's top for items on screen, and for items below the screen a
 * scrollToPosition plus a correction in the scroll listener. targetPosition and pendingScroll
 * carry that request to the next onScrolled call.
 */
package com.vivo.agent.executor.screen.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecycleViewScroller(recycleView: RecyclerView) {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var targetPosition = 0
    private var pendingScroll = false

    init {
        recyclerView = recycleView
        // The view must already have a LinearLayoutManager set, because this cast throws
        // otherwise.
        layoutManager = recycleView.layoutManager as LinearLayoutManager
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // After jumping to an off-screen target, align it to the top once laid out.
                if (pendingScroll) {
                    pendingScroll = false
                    // Turns the adapter position into a child index. For example, target 30 with
                    // item 27 first visible gives child 3.
                    val firstVisiblePos = targetPosition - (layoutManager?.findFirstVisibleItemPosition() ?: 0)
                    // Skips the correction when the target is not among the laid-out children.
                    if (firstVisiblePos in 0 until recyclerView.childCount) {
                        val scrollY = recyclerView.getChildAt(firstVisiblePos).top
                        // Scrolling by the child's top moves it to the top edge. A top of 120 px
                        // scrolls the list 120 px.
                        recyclerView.scrollBy(0, scrollY)
                    }
                }
            }
        })
    }

    fun scrollTo(index: Int) {
        targetPosition = index
        val layoutManager = layoutManager ?: return
        val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
        if (index <= firstVisiblePos) {
            recyclerView?.scrollToPosition(index)
        } else if (index <= lastVisiblePos) {
            // For example, index 12 with item 10 first visible is child 2.
            val innerIndex = index - firstVisiblePos
            if (innerIndex in 0 until (recyclerView?.childCount ?: 0)) {
                val scrollY = layoutManager.getChildAt(innerIndex)?.top?:0
                recyclerView?.scrollBy(0, scrollY)
            }
        } else {
            // This path only brings the item on screen. The flag makes the listener align it to
            // the top on the next scroll callback.
            recyclerView?.scrollToPosition(index)
            pendingScroll = true
        }
    }

    fun detach() {
        // After this, scrollTo returns early at the layoutManager check.
        recyclerView = null
        layoutManager = null
    }
}
