/*
 * Scrolls a ViewPager2 to a page by driving a fake drag from a ValueAnimator, so the page change
 * follows a custom curve and timing. One variant fixes the duration at 400 ms and the other takes
 * it as a parameter. Both use the same interpolator and the same per-frame logic.
 */
package com.vivo.agent.business.homecard.pageanim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.animateToPage(targetPage: Int) {
    // The total distance is one page width per page moved. For example, width 1080 going from page
    // 0 to page 2 gives 2160, and a negative value moves backward.
    val animator = ValueAnimator.ofInt(0, width * (targetPage - currentItem))
    var previousValue = 0
    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // fakeDragBy takes deltas, so only the change since the last frame is applied. The value
        // is negated because dragging toward the start advances the pager.
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // The fake drag must begin before the first update frame and end when the animation
            // completes, so the pager settles on a page.
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            endFakeDrag()
        }

        override fun onAnimationCancel(animation: Animator) { /* Ignored */
        }

        override fun onAnimationRepeat(animation: Animator) { /* Ignored */
        }
    })
    animator.interpolator = PathInterpolator(0.3f, 0f, 0.25f, 1f)
    animator.duration = 400
    animator.start()
}

fun ViewPager2.animateToPageWithDuration(targetPage: Int, duration: Long) {
    val animator = ValueAnimator.ofInt(0, width * (targetPage - currentItem))
    var previousValue = 0
    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            endFakeDrag()
        }

        override fun onAnimationCancel(animation: Animator) { /* Ignored */
        }

        override fun onAnimationRepeat(animation: Animator) { /* Ignored */
        }
    })
    animator.interpolator = PathInterpolator(0.3f, 0f, 0.25f, 1f)
    animator.duration = duration
    animator.start()
}
