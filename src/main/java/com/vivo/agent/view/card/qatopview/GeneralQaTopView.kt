/*
 * Binds a BaikeQaCardData into a header with a logo, a tappable main picture and a title block,
 * and reshapes the header as the card scrolls. setAlpha2 drives the transition: as alpha rises
 * toward 1, the logo and picture fade out and the title gains top margin. At 1 or above, the title
 * block stretches to the parent's end on a white background. title_top records which layout is
 * applied, so the constraint swap runs only when alpha crosses the threshold.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.vivo.agent.R
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.event.FullScreenInteractionEvent
import com.vivo.agent.model.carddata.BaikeQaCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.speech.SpeechManager
import kotlinx.android.synthetic.main.general_qa_top_view.view.*
import org.greenrobot.eventbus.EventBus

class GeneralQaTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), CardBindable {
    private var listener: QaTopClickListener? = null
    private var title_top = false

    override fun reset() {
        super.reset()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Replaces any params from inflation with full width and a height fitted to content.
        setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun setClickListener(listener: QaTopClickListener?) {
        this.listener = listener
    }

    override fun bindCardData(data: BaseCardData?) {
        data as BaikeQaCardData
        ImageLoader.getInstance().loadImageWithFlag(context, data.poster, logoIv, R.drawable.shape_all_img_default_background,
                R.drawable.layer_list_img_default_3, false)
        ImageLoader.getInstance().loadImage(context, data.poster, main_pic, R.drawable.shape_all_img_default_background,
                R.drawable.layer_list_img_default_15)
        // Tapping the picture ends the current speech scene request and posts a full-screen event
        // carrying a one-item list with the poster. The lambda captures this data, so each bind
        // replaces the handler.
        main_pic.setOnClickListener {
            val list: MutableList<String?> = ArrayList()
            list.add(data.poster)
            SpeechManager.getInstance().onSceneEndRequest(true)
            val event = FullScreenInteractionEvent(2)
            event.setData(list)
            EventBus.getDefault().post(event)
        }
        general_title.text = data.title
        general_brief.text = data.brief
    }

    /**
     * Expanding hides the picture and disables its taps. Collapsing re-enables taps but leaves
     * alpha to the next setAlpha2 call.
     */
    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            main_pic.alpha = 0f
        }
        main_pic.isClickable = !expanded
    }

    override fun setAlpha2(alpha: Float) {
        if (alpha >= 1.0f && !title_top) {
            title_top = true
            val layoutParams = titleLayout.layoutParams as? LayoutParams
            layoutParams?.endToStart = ConstraintSet.UNSET
            layoutParams?.endToEnd = ConstraintSet.PARENT_ID
            titleLayout.layoutParams = layoutParams
            titleLayout.setBackgroundResource(R.drawable.shape_bg_corner_white)
        } else if (alpha < 1.0f && title_top) {
            title_top = false
            val layoutParams = titleLayout.layoutParams as? LayoutParams
            layoutParams?.endToEnd = ConstraintSet.UNSET
            layoutParams?.endToStart = com.vivo.base.agent.R.id.main_pic
            titleLayout.layoutParams = layoutParams
            titleLayout.background = null
        }
        logo_layout.alpha = 1 - alpha
        main_pic.alpha = 1 - alpha
        // A font level of 3 or lower selects the font-specific dimension; larger levels use the
        // other one.
        val add_margin_top: Float = if (FontSizeUtils.getSysFontLevel(context) <= 3) {
            resources.getDimension(R.dimen.general_qa_title_margin_top_font)
        } else {
            resources.getDimension(R.dimen.general_qa_title_margin_top)
        }
        // Worked example: with a 20 px dimension and alpha 0.5, the title gets 10 px; alpha 0
        // gives none and alpha 1 gives the full 20 px.
        val marginTop = (add_margin_top * alpha).toInt()

        val titleVlp = general_title.getLayoutParams() as MarginLayoutParams
        titleVlp.topMargin = marginTop
        general_title.setLayoutParams(titleVlp)
    }

    /**
     * This only sets the flag, without touching constraints, so the next setAlpha2 call picks its
     * branch from this value.
     */
    fun setTitleTop(title_top: Boolean) {
        this.title_top = title_top
    }

    companion object
}
