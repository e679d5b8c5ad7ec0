/*
 * Animates RecyclerView items: a removed item fades to transparent while shrinking to 85% over 350
 * ms, and an added item uses the same duration and curve. BaseItemAnimator's Vpa listeners finish
 * each animation.
 */
package com.vivo.agent.executor.screen.view

import android.view.animation.PathInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.base.view.BaseItemAnimator
import com.vivo.agent.util.LogUtils2

class ScreenTtsListAnimator : BaseItemAnimator() {

    companion object {
        private const val TAG = "ScreenTtsListAnimator"
    }

    init {
        removeDuration = 350
        moveDuration = 350
        // Removals wait removeDuration (350 ms) before starting.
        removeDelay = removeDuration
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder?) {
        LogUtils2.debug(TAG, "animateRemoveImpl")
        holder ?: return
        ViewCompat.animate(holder.itemView).apply {
            alpha(0f)
            scaleX(0.85f)
            scaleY(0.85f)
            duration = removeDuration
            interpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
            setListener(DefaultRemoveVpaListener(holder))
        }.start()
    }

    /**
     * Only duration, curve and listener are set here; no target property values are given in this
     * method.
     */
    override fun animateAddImpl(holder: RecyclerView.ViewHolder?) {
        holder ?: return
        ViewCompat
            .animate(holder.itemView)
            .setDuration(removeDuration)
            .setInterpolator(PathInterpolator(0.25f, 0.1f, 0.25f, 1f))
            .setListener(DefaultAddVpaListener(holder))
            .start()
    }
}
