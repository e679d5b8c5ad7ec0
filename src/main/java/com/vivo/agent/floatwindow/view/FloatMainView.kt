/*
 * Hosts the floating main panel: a tips text, an upslide grip and a recommended-command list,
 * inflated from one layout and styled from an optional config. Tip display and recommendation
 * refreshes go through a lazily built controller that receives the tips view and the list.
 * Assigning a different config restyles the views at once. Attaching to a window refreshes the
 * controller's network state, and detaching disposes its requests.
 */
package com.vivo.agent.floatwindow.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.floatwindow.custom.FloatMainTextView
import com.vivo.agent.floatwindow.custom.FloatRecommendRV
import com.vivo.agent.floatwindow.util.FloatAnimationUtil
import com.vivo.agent.model.bean.HotComandBean

class FloatMainView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, floatConfig: FloatViewUtils.StyleConfig?
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built on first use, so the lazy view lookups it receives run after init has inflated the
     * layout.
     */
    private val floatMainController: FloatMainController by lazy {
        FloatMainController(context, floatMainTipsText, floatMainQueryView)
    }

    /**
     * The constructor value skips this setter, which is why init applies the config itself. Later
     * assignments restyle only when the value differs.
     */
    var floatConfig: FloatViewUtils.StyleConfig? = floatConfig
        set(value) {
            if (value != field) {
                field = value
                applyConfig(value)
            }
        }
    val floatMainTipsText: FloatMainTextView by lazy {
        findViewById<FloatMainTextView>(R.id.float_main_tips_text)!!
    }
    private val upslideGrip: AppCompatImageView by lazy {
        findViewById<AppCompatImageView>(R.id.float_upslide_grip)!!
    }
    val floatMainQueryView: FloatRecommendRV by lazy {
        findViewById<FloatRecommendRV>(R.id.float_main_query_view)!!
    }
    /**
     * Largest upward shift, in pixels, that updateAlpha applies.
     */
    private val maxDistance = context.resources.getDimension(R.dimen.float_to_full_max_distance)

    constructor(context: Context, config: FloatViewUtils.StyleConfig?) : this(
        context,
        floatConfig = config
    )

    init {
        inflate(context, R.layout.float_main_view, this)
        applyConfig(floatConfig)
    }

    private fun applyConfig(config: FloatViewUtils.StyleConfig?) {
        config?.let {
            floatMainQueryView.visibility = config.footerVisibility
            upslideGrip.visibility = config.headerVisibility
            floatMainTipsText.setTextColor(config.textColor)
            // Type 32 uses the float_asr_tips_text_size dimension in normal weight. Every other
            // type uses float_tips_text_size in bold.
            if (config.type == 32) {
                floatMainTipsText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.float_asr_tips_text_size)
                )
                floatMainTipsText.typeface = Typeface.DEFAULT
            } else {
                floatMainTipsText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.float_tips_text_size)
                )
                floatMainTipsText.typeface = Typeface.DEFAULT_BOLD

            }
        }
    }

    fun reset() {
        alpha = 1f
        translationY = 0f
        floatMainQueryView.hide()
    }

    /**
     * Fades and lifts together. For example, f of 0.25 with a maxDistance of 200 px gives alpha
     * 0.75 and translationY -50 px.
     */
    fun updateAlpha(f: Float) {
        alpha = 1 - f
        translationY = -f * maxDistance
    }

    /**
     * 以默认状态显示提示语
     */
    fun showTips(internationalization: Boolean) {
        floatMainController.showTip(internationalization = internationalization)
    }

    fun hideTips() {
        floatMainController.showTip()
    }

    fun refreshTips(internationalization: Boolean) {
        floatConfig?.let { floatMainController.showTip(it.type, internationalization) }
    }

    fun showTipsForConfig() {
        floatConfig?.let { floatMainController.showTip(it.type) }
    }

    fun startIdleAnimations() {
        // Clears any running animation first. A null config falls back to the same slide-up set
        // used for non-type-one configs.
        floatMainTipsText.clearAnimation()
        floatConfig?.let {
            if (FloatViewUtils.isTypeOne(it.type)) {
                floatMainTipsText.startAnimation(FloatAnimationUtil.getFadeInSlowAnim())
            } else {
                floatMainTipsText.startAnimation(FloatAnimationUtil.getSlideUpFadeInSet())
            }
        } ?: run {
            floatMainTipsText.startAnimation(FloatAnimationUtil.getSlideUpFadeInSet())
        }
        if (upslideGrip.visibility == VISIBLE) {
            upslideGrip.startAnimation(FloatAnimationUtil.getFadeInDelayedAnim())
        }
    }

    // ========== 查询列表管理 ==========
    fun resetQueryView() {
        floatMainQueryView.hide()
    }

    /**
     * 隐藏查询列表并刷新推荐（控制器内部）
     */
    fun hideQueryView(internationalization: Boolean) {
        // With internationalization on, an already hidden list is left alone. Otherwise the list
        // becomes INVISIBLE and keeps its layout space. A config without flag bits refreshes
        // recommendations through the controller instead of calling showCommand.
        if (internationalization && floatMainQueryView.visibility != VISIBLE) {
            return
        }
        floatMainQueryView.visibility = INVISIBLE
        floatConfig?.let {
            if (!it.hasFlagBits()) {
                floatMainController.refreshRecommendCommands()
                return
            }
        }
        floatMainQueryView.showCommand(false, true)
    }

    fun setHotCommandList(list: List<HotComandBean>) {
        floatMainQueryView.setList(list)
    }

    fun scrollQueryToTop() {
        // Scrolls to the first item only when the list's visibility equals this container's own
        // visibility.
        if (floatMainQueryView.visibility == this.visibility) {
            floatMainQueryView.scrollToPosition(0)
        }
    }

    /**
     * 设置外部提示语集合，为空时忽略
     */
    fun setTipList(list: List<String>?) {
        if (list != null) {
            floatMainController.setExtraTips(list)
        }
    }

    /**
     * Touching floatMainController here builds it if it was never used before.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 释放控制器
        floatMainController.disposeRequests()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        floatMainController.refreshNetState()
    }

}
