/*
 * Shows a two-page guide in a ViewPager2 inside a ScreenBaseDialog, with a page indicator and a
 * single positive button that closes it. The companion remembers only the most recently created
 * instance so that dismissInstance can close it from elsewhere. The pager moves to the second page
 * after 5000 ms unless page 1 is selected first, and every page change updates the indicator.
 */
package com.vivo.agent.view.screen.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.vivo.agent.R
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.executor.screen.formatDuration
import com.vivo.agent.view.screen.ScreenGuideIndicator

class ScreenNovelGuideDialog(context: Context) : ScreenBaseDialog(context) {

    companion object {
        /**
         * Holds only the last dialog made through create, so earlier ones and directly constructed
         * ones are not tracked.
         */
        private var instance: ScreenNovelGuideDialog? = null
        private fun setInstance(guideDialog: ScreenNovelGuideDialog?) {
            this.instance = guideDialog
        }

        private fun getInstance(): ScreenNovelGuideDialog? {
            return instance
        }

        fun create(context: Context): ScreenNovelGuideDialog {
            ScreenNovelGuideDialog(context).also { setInstance(it) }
            return instance!!
        }

        fun dismissInstance() {
            // Clears the reference after dismissing, so a second call does nothing.
            getInstance()?.dismiss()
            setInstance(null)
        }
    }

    /**
     * Declared before init, so initViews's assignments are not overwritten by these initializers,
     * which would happen if these lines came after init.
     */
    private var pager: ViewPager2? = null
    private var indicator: ScreenGuideIndicator? = null

    private val title by lazy {
        context.getString(R.string.screen_dialog_novel_guide_title)
    }

    private val close by lazy {
        context.getString(R.string.screen_dialog_novel_guide_close)
    }

    /**
     * Runs after the base constructor, so the builder already exists when the setters record
     * title, button and view.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_novel_guide, null)
        setTitle(title)
        setPositiveButton(close)
        setView(view)
        initViews(view)
    }

    private fun initViews(view: View) {
        pager = view.findViewById(R.id.screen_guide_viewpager)
        pager?.adapter = ScreenNovelGuideAdapter()
        // Stops a multi-finger touch from being split between different children of the pager.
        pager?.setMotionEventSplittingEnabled(false)
        indicator = view.findViewById(R.id.screen_guide_indicator)
        val advance = Runnable { pager?.setCurrentItem(1, true) }
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (1 == position) {
                    // Once page 1 is selected, by a swipe or by the runnable itself, the pending
                    // advance is removed; for example, swiping at 2 s cancels the jump due at 5 s.
                    getPager()?.removeCallbacks(advance)
                }
                getIndicator()?.setChoosePosition(position)
            }
        })
        pager?.postDelayed(advance, 5000L)
    }

    override fun show() {
        // Called after super.show because the dialog is only created inside show.
        super.show()
        enableCanceledOnTouchOutside()
    }

    fun getPager(): ViewPager2? {
        return pager
    }

    fun getIndicator(): ScreenGuideIndicator? {
        return indicator
    }

    inner class ScreenNovelGuideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.screen_novel_guide_view, parent, false)
            // Below ROM 12, each page gets horizontal padding from
            // dialog_screen_padding_horizontal.
            if (!RomVersionUtil.isRomAtLeast12()) {
                val paddingH = inflate.context.resources.getDimensionPixelSize(
                    R.dimen.dialog_screen_padding_horizontal
                )
                inflate.setPadding(paddingH, 0, paddingH, 0)
            }
            return ScreenNovelGuideViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ScreenNovelGuideViewHolder).bind(position)
        }

        override fun getItemCount(): Int {
            // Fixed at two pages, matching bind's cases 0 and 1 and the advance to item 1.
            return 2
        }
    }

    open inner class ScreenNovelGuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val picture = view.findViewById<ImageView>(R.id.screen_guide_pic)
        private val content = view.findViewById<TextView>(R.id.screen_guide_content)
        private val subContent = view.findViewById<TextView>(R.id.screen_guide_sub_content)
        fun bind(position: Int) {
            // Formatted on every bind but used only in page 0's text as its format argument.
            val duration = formatDuration(ScreenTtsBean.SCREEN_TTS_MAX_SAVE_TIME)
            when (position) {
                0 -> {
                    picture.setImageResource(R.drawable.screen_novel_guide_one)
                    content.text = content.context.getString(
                        R.string.screen_dialog_novel_first_content, duration
                    )
                }

                1 -> {
                    picture.setImageResource(R.drawable.screen_novel_guide_two)
                    content.text = content.context.getString(R.string.screen_dialog_novel_second_content)
                }

                else -> {}
            }
        }
    }
}
