package com.vivo.agent.floatwindow.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.floatwindow.custom.FloatRecommendRV

/**
 * The result state of the float window: the ask text, up to two cards with their titles, the
 * praise button and the recommended commands.
 */
class FloatResultView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    floatConfig: FloatViewUtils.StyleConfig?
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var floatConfig: FloatViewUtils.StyleConfig? = floatConfig
        set(value) {
            if (value != field) {
                field = value
                applyConfig(value)
            }
        }

    val floatAskText: TextView by lazy { findViewById<TextView>(R.id.float_ask_text)!! }
    val firstCardTitle: TextView by lazy { findViewById<TextView>(R.id.float_first_card_title)!! }
    val firstCardFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.float_first_card_frame)!! }
    val secondCardTitle: TextView by lazy { findViewById<TextView>(R.id.float_second_card_title)!! }
    val secondCardFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.float_second_card_frame)!! }
    private val praiseView: View by lazy { findViewById<View>(R.id.float_result_praise)!! }
    private val recommendView: FloatRecommendRV by lazy { findViewById<FloatRecommendRV>(R.id.float_result_recommend)!! }
    private val maxDistance = context.resources.getDimension(R.dimen.float_to_full_max_distance)

    constructor(context: Context, config: FloatViewUtils.StyleConfig?) : this(
        context,
        floatConfig = config
    )

    init {
        inflate(context, R.layout.float_result_view, this)
        applyConfig(floatConfig)
    }

    private fun applyConfig(config: FloatViewUtils.StyleConfig?) {
        config?.let {
            floatAskText.setTextColor(it.textColor)
            firstCardTitle.setTextColor(it.textColor)
            secondCardTitle.setTextColor(it.textColor)
        }
    }

    fun showPraise() {
        praiseView.visibility = VISIBLE
    }

    fun hidePraise() {
        praiseView.visibility = GONE
    }

    fun hidePraiseAndRecommend() {
        hidePraise()
        hideRecommend()
    }

    fun hideRecommend() {
        recommendView.hide()
    }

    fun clearRecommendList() {
        recommendView.setmRecommendList(null)
        recommendView.hide()
    }

    /** The recommendations of the base style: the full strip. */
    fun showBaseRecommendList(recommendList: List<String>, withAnim: Boolean) {
        showRecommendList(recommendList, true, withAnim)
    }

    fun showDefaultRecommendList(recommendList: List<String>, withAnim: Boolean) {
        showRecommendList(recommendList, false, withAnim)
    }

    private fun showRecommendList(recommendList: List<String>, full: Boolean, withAnim: Boolean) {
        recommendView.updateLayout(full)
        recommendView.setmRecommendList(recommendList)
        recommendView.show2(true, withAnim)
    }

    fun isAnimating(): Boolean {
        val animation = recommendView.animation
        return animation != null && animation.hasStarted() && !animation.hasEnded()
    }

    /** The top of the first card in this view. */
    fun getContentTop(): Int = firstCardTitle.top

    /** Drag progress towards the full-screen page: fades and moves the view up. */
    fun applyOffsetProgress(progress: Float) {
        alpha = 1 - progress
        translationY = -progress * maxDistance
    }

    fun resetAfterMove() {
        alpha = 1f
        translationY = 0f
        floatAskText.text = null
        firstCardTitle.text = null
        secondCardTitle.text = null
        clearRecommendList()
    }
}
