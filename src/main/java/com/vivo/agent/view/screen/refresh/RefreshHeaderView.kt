/*
 * Shows a spinner and a status line above a SmartRefreshLayout list during pull-to-refresh. Unlike
 * MoreFooterView, it inflates its layout and finds its views in the constructor, so they are ready
 * whether the view is built in code or from XML. onStateChanged shows the refreshing text and icon
 * on PullDownToRefresh, and b starts the drawable. onFinish stops the drawable and reports
 * refroshCount, set through updateRefreshCount, as success, no data or failure. On ROMs below 13
 * looping relies on a restart callback that onFinish or releaseAnimationCallbacks clears.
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
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.vivo.agent.R
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.util.AppLauncher

/**
 * 下拉刷新头部
 */
class RefreshHeaderView : FrameLayout, RefreshHeader {

    private var progressDrawable: AnimatedVectorDrawable? = null
    private var titleText: TextView? = null
    private var refreshIcon: ImageView? = null
    var refroshCount: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(AppLauncher.getFixedAdjustContext(context), attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_classic_refresh_header, this, true)
        // initView must follow the inflate call, because findViewById only finds the children once
        // they are attached to this view.
        initView()
    }

    private fun initView() {
        refreshIcon = findViewById(R.id.iv_refresh)
        titleText = findViewById(R.id.tv_header_title)
        if (progressDrawable == null) {
            progressDrawable = resources.getDrawable(R.drawable.vigour_progress_light) as AnimatedVectorDrawable
            refreshIcon?.setImageDrawable(progressDrawable)
            // setRepeat is not public API, so it is looked up by reflection
            try {
                val setRepeatMethod = progressDrawable?.javaClass?.getDeclaredMethod("setRepeat", Boolean::class.javaPrimitiveType)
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

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressDrawable?.stop()
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.clearAnimationCallbacks()
        }
        // Example: refroshCount 5 with success hides the icon and formats the success string with
        // 5, while 0 shows the refresh no-data text, not the footer's loading no-data text. A
        // failure shows the failure text and leaves the icon as it was.
        if (success) {
            refreshIcon?.visibility = View.INVISIBLE
            if (refroshCount > 0) {
                titleText?.text = context.getString(R.string.screen_refresh_success, refroshCount)
            } else {
                titleText?.text = context.getString(R.string.screen_refresh_no_data)
            }
        } else {
            titleText?.text = context.getString(R.string.screen_refresh_failure)
        }
        // A fixed 500 is handed back to the refresh layout; unlike the footer, there is no field
        // to change it.
        return 500
    }

    fun releaseAnimationCallbacks() {
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.clearAnimationCallbacks()
        }
    }

    fun updateRefreshCount(count: Int) {
        refroshCount = count
    }

    // Starts the refreshing spinner
    override fun b(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progressDrawable?.start()
        // Below ROM 13 each end of the animation posts a restart to the icon's queue; every call
        // adds one callback, and onFinish removes them.
        if (!RomVersionUtil.isRomAtLeast13()) {
            progressDrawable?.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)
                    refreshIcon?.post { progressDrawable?.start() }
                }
            })
        }

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    // Nothing to do on release
    override fun a(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // PullDownToRefresh is the only state that changes the view, so the text and icon
            // appear as soon as the pull starts and stay until onFinish rewrites them.
            RefreshState.PullDownToRefresh -> {
                titleText?.text = context.getString(R.string.screen_refreshing)
                refreshIcon?.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

}
