/*
 * Shows a full-screen-sized dialog holding a two-tab pager of playground fragments: games first,
 * then skills. onCreate inflates the layout, sets it as content, blocks night mode on it and finds
 * the views. It then adds the two fragments to the list that was already handed to the pager
 * adapter. Margins and padding depend on whether the device is on its fold inner screen, and
 * colours and images depend on night mode; refresh reapplies both. Page selections and onStop each
 * send a report naming the current tab.
 */
package com.vivo.agent.business.chatmode.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.business.allskill.view.ScrollTabLayout
import com.vivo.agent.business.chatmode.ChatModeReporter
import com.vivo.agent.business.chatmode.adapter.JoviPlayGroundAdapter
import com.vivo.agent.util.AppLauncher

/**
 * @description: Jovi 半屏 以全屏模式展示
 */
class JoviPlaygroundDialog(val mContext: FragmentActivity) : Dialog(
    mContext,
    VigourThemeUtil.getAlertDialogStyle()
), View.OnClickListener {

    private var viewPager: ViewPager2? = null

    private var rootView: View? = null

    private var halfFullPage: LinearLayout? = null
    private var playgroundImage: ImageView? = null
    private var closeButton: ImageView? = null
    private var tabLayout: ScrollTabLayout? = null

    /**
     * Shared with the pager adapter and filled by addFragments after the adapter is built; its
     * order must match the tab titles, and clearFragments sets it to null.
     */
    private var fragments: ArrayList<Fragment>? = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so setupContentView supplies explicit layout params.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_jovi_playground, null)
        setupContentView()
        SpecialStateBaseUtil.forbidNightMode(rootView)
        initViews()
        addFragments()
    }

    /**
     * Sizes the content to the current screen width and height as read from the application
     * context; does nothing before onCreate has inflated the root.
     */
    private fun setupContentView() {
        rootView?.let { view ->
            setContentView(
                view, ViewGroup.LayoutParams(
                    DensityUtils.getScreenWidth(AgentApplication.getContext()),
                    DensityUtils.getScreenHeight(AgentApplication.getContext())
                )
            )
        }
    }

    private fun applyLayoutParams() {
        // isFold is true whenever the device is not on its fold inner screen; then the card sits
        // 277dp down with 93dp side margins, otherwise 238dp down and edge to edge.
        val isFold = !DeviceUtils.isFoldInnerScreen()
        halfFullPage?.run {
            // The cast requires the card's parent to give it margin params; any other type throws
            // ClassCastException.
            val lp = layoutParams as ViewGroup.MarginLayoutParams

            if (isFold) {
                lp.topMargin = AppLauncher.dpToPx(277f)
                lp.marginStart =
                    AppLauncher.dpToPx(93f)
                lp.marginEnd =
                    AppLauncher.dpToPx(93f)

            } else {
                lp.topMargin = AppLauncher.dpToPx(238f)
                lp.marginStart =
                    AppLauncher.dpToPx(0f)
                lp.marginEnd =
                    AppLauncher.dpToPx(0f)

            }
            layoutParams = lp
        }

        playgroundImage?.run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams

            // Either way the image sits 70dp above the card: 277 − 207 and 238 − 168.
            if (isFold) {
                lp.topMargin = AppLauncher.dpToPx(207f)
            } else {
                lp.topMargin = AppLauncher.dpToPx(168f)
            }
            layoutParams = lp
        }

        closeButton?.run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            if (isFold) {
                lp.marginStart = AppLauncher.dpToPx(41f)
            } else {
                lp.marginStart = AppLauncher.dpToPx(1f)
            }
            layoutParams = lp
        }

        // The tab strip gets 46dp of padding on each side only when isFold, otherwise none.
        tabLayout?.run {
            if (isFold) {
                val halfPadding = AppLauncher.dpToPx(46f)
                setPadding(halfPadding, 0, halfPadding, 0);
            }else {
                setPadding(0, 0, 0, 0);
            }
        }

    }


    override fun onStart() {
        super.onStart()
        val window = window
        window?.let {
            // Hides the first view inside the decor view's first child; both casts require those
            // children to be ViewGroups.
            val root = (it.decorView as ViewGroup).getChildAt(0) as ViewGroup

            // 隐藏 decorView 内容层的第一个子 view
            val titleBar: View

            titleBar = root.getChildAt(0)
            titleBar.visibility = View.GONE

            // Gravity is cleared and the dim behind the dialog is set to 40%; the attributes are
            // written back so the window applies them.
            val lp = it.attributes

            lp?.let {
                it.gravity = Gravity.NO_GRAVITY
                it.dimAmount = 0.4f
            }
            it.attributes = lp
        }
    }

    private fun addFragments() {
        // Fragment 1 backs tab 0 (games) and fragment 2 backs tab 1 (skills), matching the title
        // order set in initViews.
        fragments?.add(PlayGroundCommonFragment.newInstance(1))
        fragments?.add(PlayGroundCommonFragment.newInstance(2))
    }

    private fun initViews() {
        halfFullPage = rootView?.findViewById(R.id.item_half_full_screen_page)
        playgroundImage = rootView?.findViewById(R.id.iv_jovi_playground)
        closeButton = rootView?.findViewById(R.id.iv_jovi_playground_close)
        tabLayout = rootView?.findViewById(R.id.tl_play_ground)
        // The tab count and the two titles below must agree with the two fragments added
        // afterwards.
        tabLayout?.tabNum = 2
        closeButton?.setOnClickListener(this)
        if (tabLayout != null) {
            val tabList = arrayOf<String>(
                tabLayout!!.resources.getString(R.string.playground_game_module),
                tabLayout!!.resources.getString(R.string.playground_skill_module)
            )
            tabLayout?.let { it.setDataLists(tabList.asList()) }
        }
        viewPager = rootView?.findViewById(R.id.vp_play_ground)
        viewPager?.let { pager ->
            pager.adapter = JoviPlayGroundAdapter(
                mContext.supportFragmentManager,
                mContext.lifecycle,
                fragments
            )
            // Position 0 is reported as the game tab and any other position as the skill tab, the
            // same mapping getCurrentTab uses.
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // 埋点上报
                    ChatModeReporter.reportGameCard(
                        if (position == 0) "chat_game" else "chat_skill",
                        ChatModeReporter.getSourceType()
                    )

                }
            })
        }
        // Done after the pager has its adapter and page callback.
        tabLayout?.setViewPager(viewPager)

        // Layout and theme are applied last, once every view field above has been looked up.
        applyLayoutParams()
        applyTheme()
    }

    override fun onStop() {
        super.onStop()

        // Reports the tab showing when the dialog stops, with "7" as the second argument instead
        // of the source type used on page changes.
        ChatModeReporter.reportGameCard(
            getCurrentTab(), "7"
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_jovi_playground_close -> this.dismiss()
        }
    }

    fun getCurrentTab(): String {
        // Returns "chat_game" when the pager is null or on page 0 and "chat_skill" otherwise;
        // after clearFragments it always returns "chat_game".
        return if (viewPager != null && viewPager?.currentItem != 0) "chat_skill" else "chat_game"
    }

    /**
     * Empties and drops the fragment list and the pager reference, so later tab lookups see no
     * pager.
     */
    fun clearFragments() {
        fragments?.clear()
        fragments = null
        viewPager = null
    }

    /**
     * Reapplies size, margins and colours from the current screen, fold state and night mode;
     * before onCreate the view fields are null and nothing changes.
     */
    fun refresh() {
        setupContentView()
        applyLayoutParams()
        applyTheme()
    }

    /**
     * Picks the night or day background, image and indicator colour according to
     * SpecialStateBaseUtil.isNightModeUsed().
     */
    private fun applyTheme() {
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            halfFullPage?.setBackgroundResource(R.drawable.jovi_playground_background_night)
            playgroundImage?.setImageResource(R.drawable.jovi_playground_image_night)
            tabLayout?.setIndicatorColor(AgentApplication.getContext().getColor(R.color.v_playground_indicator_dark_color));

        } else {
            halfFullPage?.setBackgroundResource(R.drawable.jovi_playground_background)
            playgroundImage?.setImageResource(R.drawable.jovi_playground_image)
            tabLayout?.setIndicatorColor(AgentApplication.getContext().getColor(R.color.v_playground_indicator_color));
        }
    }

}
