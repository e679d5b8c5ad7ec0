/*
 * Binds a BaikeQaCardData into a header with a poster logo, titles, an optional brief icon and an
 * optional entrance button, and hides its logo and tab shadow as the card expands. bindCardData
 * stores the sole, sid and query that a tap on the entrance later turns into NLU slots and a
 * command, so both setClickListener and bindCardData must run before a tap does anything. Margin
 * changes for second-level cards are tracked by a flag, so rebinding the same view neither doubles
 * nor loses them.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.common.ViewPressEffect
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.event.OpenSecondPageEvent
import com.vivo.agent.model.carddata.BaikeQaCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.util.LogUtils2
import kotlinx.android.synthetic.main.big_pic_top_view.view.*
import org.greenrobot.eventbus.EventBus

class BigPicTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), CardBindable {
    private var mSole: String? = null
    private var mSid: String? = null
    private var mQuery: String? = null
    private var listener: QaTopClickListener? = null
    // Whether the second-level margins are applied, and the logo's top margin they replaced.
    private var mSecondLevelMargins = false
    private var mLogoTopMargin = 0

    override fun reset() {
        super.reset()
    }

    override fun setClickListener(listener: QaTopClickListener?) {
        this.listener = listener
        // The listener returns true for every event, so it consumes the whole gesture. The press
        // effect is applied on down and released on up or cancel, and the entrance action fires on
        // up.
        entrance.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> ViewPressEffect.press(entrance)
                MotionEvent.ACTION_UP -> {
                    ViewPressEffect.release(entrance)
                    // performClick here is this header's own method, not the entrance's, because
                    // the lambda has no receiver of its own.
                    performClick()
                    onEntranceClick()
                }
                MotionEvent.ACTION_CANCEL -> ViewPressEffect.release(entrance)
            }
            true
        }
        (entrance.getLayoutParams() as MarginLayoutParams).rightMargin = if (!DeviceUtils.isLargeScreen()) {
            resources.getDimensionPixelSize(R.dimen.page_horizontal_margin)
        } else {
            resources.getDimensionPixelSize(R.dimen.common_content_padding)
        }
    }

    override fun bindCardData(data: BaseCardData?) {
        // This is a cast, not a check: binding any other card data type throws ClassCastException.
        data as BaikeQaCardData
        mSole = data.getSole()
        mSid = data.getSid()
        mQuery = data.getQuery()
        ImageLoader.getInstance().loadImageWithFlag(context, data.getPoster(), logoIv, R.drawable.shape_all_img_default_background,
                R.drawable.layer_list_img_default_3, false)

        val isSecondLevel = data.getSecondLevelCardFlag()
        val logoIvLayoutParams = logoIv.getLayoutParams() as MarginLayoutParams
        val tabLayoutParams = tab_layout.getLayoutParams() as MarginLayoutParams
        val entranceLayoutParams = entrance.getLayoutParams() as MarginLayoutParams
        val marginTop = resources.getDimensionPixelSize(R.dimen.baike_big_pic_top_margin)
        // Second-level cards drop the logo's top gap and lift the tab row and entrance by the same
        // amount, once; binding other data afterwards puts the margins back.
        if (isSecondLevel && !mSecondLevelMargins) {
            mLogoTopMargin = logoIvLayoutParams.topMargin
            logoIvLayoutParams.topMargin = 0
            tabLayoutParams.topMargin -= marginTop
            entranceLayoutParams.topMargin -= marginTop
            mSecondLevelMargins = true
        } else if (!isSecondLevel && mSecondLevelMargins) {
            logoIvLayoutParams.topMargin = mLogoTopMargin
            tabLayoutParams.topMargin += marginTop
            entranceLayoutParams.topMargin += marginTop
            mSecondLevelMargins = false
        }

        // Read once, so the shadows and the icon choice below all agree on the same mode.
        val isNightMode = isNightMode
        logo_shadow.visibility = if (isNightMode) View.GONE else View.VISIBLE
        tabShadow.visibility = if (isNightMode) View.GONE else View.VISIBLE

        // Null or empty text hides the entrance entirely, so it cannot be tapped.
        if (TextUtils.isEmpty(data.getText())) {
            entrance.visibility = View.GONE
        } else {
            entrance.text = data.getText()
            entrance.visibility = View.VISIBLE
        }
        // Night mode uses the dark brief icon; an empty URL for the chosen mode hides the icon
        // even if the other variant is set.
        val briefIconUrl = if (isNightMode) {
            data.getBriefIconDark()
        } else {
            data.getBriefIcon()
        }
        if (!TextUtils.isEmpty(briefIconUrl)) {
            briefIcon.visibility = View.VISIBLE
            ImageLoader.getInstance().loadSimpleImage(context, briefIconUrl, briefIcon)
        } else {
            briefIcon.visibility = View.GONE
        }
        subjectTitleTv.text = data.getTitle()
        subTitleTv.text = data.getBrief()
    }

    /**
     * Expanding hides the logo block and tab shadow. Collapsing shows the logo, and shows the
     * shadow only outside night mode, matching bindCardData.
     */
    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            setTabShadowVisible(false)
            setLogoLayoutVisible(false)
        } else {
            setLogoLayoutVisible(true)
            setTabShadowVisible(!isNightMode)
        }
    }

    /**
     * Visibility changes only when it differs from the request. Hiding uses INVISIBLE, so the
     * shadow keeps its layout space, while a shadow made GONE by bindCardData becomes VISIBLE when
     * visible is true.
     */
    private fun setTabShadowVisible(visible: Boolean) {
        if (tabShadow.getVisibility() == View.VISIBLE) {
            if (!visible) {
                tabShadow.visibility = View.INVISIBLE
            }
        } else {
            if (visible) {
                tabShadow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same rule as setTabShadowVisible, applied to the logo block.
     */
    private fun setLogoLayoutVisible(visible: Boolean) {
        if (logo_layout.getVisibility() == View.VISIBLE) {
            if (!visible) {
                logo_layout.visibility = View.INVISIBLE
            }
        } else {
            if (visible) {
                logo_layout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Alpha acts as a threshold here rather than a fade: 1 or above hides, anything below shows.
     * NaN matches neither branch and leaves both views unchanged.
     */
    override fun setAlpha2(alpha: Float) {
        if (alpha >= 1.0f) {
            setLogoLayoutVisible(false)
            setTabShadowVisible(false)
        } else if (alpha < 1.0f) {
            setLogoLayoutVisible(true)
            setTabShadowVisible(!isNightMode)
        }
    }

    /**
     * Read from the application context's resources on every access rather than cached.
     */
    private val isNightMode: Boolean
        get() {
            return AgentApplication.getContext().resources.getBoolean(R.bool.night_mode)
        }

    private fun onEntranceClick() {
        // The second-page event is posted and the listener is notified before sole is rebuilt, so
        // both see the tap whatever shape mSole has.
        EventBus.getDefault().post(OpenSecondPageEvent())
        LogUtils2.info(TAG, "AgentApplication.isInitHybridSdk() = " + AgentApplication.isHybridEnabled()
                + ", mSid = " + mSid + ", mSole = " + mSole)
        listener?.onItemClick("entranceClick")
        var sole = ""
        val split = mSole?.split("|")
        // For example, "a|b|c|d|e" becomes "a|b|c|0|19"; any other segment count, or a null mSole,
        // leaves sole as an empty string.
        if (split != null && split.size == 5) { // 取前三段，再追加固定的两段
            for (i in 0..2) {
                if (TextUtils.isEmpty(sole)) {
                    sole = split[i]
                } else {
                    sole = sole + "|" + split[i]
                }
            }
            sole = sole + "|0|19"
        }
        LogUtils2.info(TAG, "AgentApplication.isInitHybridSdk() = " + AgentApplication.isHybridEnabled()
                + ", mSid = " + mSid + ", sole = " + sole)
        // Both slots are stored before sendCommand, so they are already in place when the command
        // for mQuery is dispatched.
        EventDispatcher.getInstance().putNluSlot("hybrid_sid", mSid)
        EventDispatcher.getInstance().putNluSlot("hybrid_sole", sole)
        EventDispatcher.getInstance().sendCommand(mQuery, 36, false)
    }

    companion object {
        private const val TAG = "BigPicTopView"
    }
}
