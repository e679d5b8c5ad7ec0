/*
 * Shows a spinner and a status line below a SmartRefreshLayout list while more items load, using
 * the same layout as the refresh header. The views and the animated drawable are found in
 * onFinishInflate. b starts the drawable, and onStateChanged shows the loading text on Loading.
 * onFinish stops the drawable and writes a result text from loadMoreCount, which callers set
 * beforehand through updateLoadMoreCount. On ROMs below 13 the spinner loops through a restart
 * callback, which onFinish or releaseAnimationCallbacks clears.
 */
package com.vivo.agent.view.screen.refresh

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.vivo.agent.R
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.util.AppLauncher

class MoreFooterView : FrameLayout, RefreshFooter {

    private var progressDrawable: AnimatedVectorDrawable? = null
    private var refreshIcon: ImageView? = null
    private var titleText: TextView? = null
    // 加载更多数量
    var loadMoreCount: Int = 0
    // 停留时长
    var loadTimeSecond: Int = 500

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(AppLauncher.getFixedAdjustContext(context), attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Attaches the inflated layout to this FrameLayout; the child views are looked up later in
        // onFinishInflate, not here.
        LayoutInflater.from(context).inflate(R.layout.layout_classic_refresh_header, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // refreshIcon, titleText and progressDrawable are filled only here, so until this runs
        // every null-safe call on them in this class does nothing.
        refreshIcon = findViewById(R.id.iv_refresh)
        titleText = findViewById(R.id.tv_header_title)
        if (progressDrawable == null) {
            progressDrawable = resources.getDrawable(R.drawable.vigour_progress_light) as AnimatedVectorDrawable
            refreshIcon?.setImageDrawable(progressDrawable)
            // setRepeat is not public API, so it is looked up by reflection
            try {
                val setRepeatMethod = progressDrawable?.javaClass?.getDeclaredMethod("setRepeat", Boolean::class.javaPrimitiveType)
                // Any failure of the lookup or the call is swallowed, and the drawable keeps its
                // default repeat behaviour.
                setRepeatMethod?.invoke(progressDrawable, true)
            } catch (e: Exception) {

            }
        }
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    // Starts the loading spinner
    override fun b(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progressDrawable?.start()
        // Below ROM 13 the loop is kept by restarting the drawable each time it ends, with the
        // restart posted to the icon's queue. Each call adds one more callback, and onFinish
        // removes them.
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)
                    refreshIcon?.post { progressDrawable?.start() }

                }
            })
        }
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return true
    }

    // Nothing to do on release
    override fun a(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Only Loading changes the view; it also makes the icon visible again after a
            // successful onFinish hid it.
            RefreshState.Loading -> {
                titleText?.text = context.getString(R.string.screen_refreshing)
                refreshIcon?.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    fun updateLoadMoreCount(count: Int) {
        loadMoreCount = count
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressDrawable?.stop()
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.clearAnimationCallbacks()
        }
        // Example: loadMoreCount 3 with success hides the icon and formats the success string with
        // 3, while 0 gives the no-data text. A failure shows the failure text whatever the count
        // and leaves the icon's visibility unchanged.
        if (success) {
            refreshIcon?.visibility = View.INVISIBLE
            if (loadMoreCount > 0) {
                titleText?.text = context.getString(R.string.screen_refresh_success, loadMoreCount)
            } else {
                titleText?.text = context.getString(R.string.screen_loading_no_data)
            }
        } else {
            titleText?.text = context.getString(R.string.screen_refresh_failure)
        }
        // Hands loadTimeSecond, which is 500 unless a caller changes it, back to the refresh
        // layout as the result of finishing.
        return loadTimeSecond
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * Clears the restart callbacks without stopping the drawable or changing the text; on ROM 13
     * and up none are registered, so it does nothing.
     */
    fun releaseAnimationCallbacks() {
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.clearAnimationCallbacks()
        }
    }

}
