/*
 * Builds a horizontally scrolling strip of tabs that either follows a ViewPager2 or is driven
 * directly through setCurrentTab. Titles come from setDataLists or, without titles, from the pager
 * adapter's item count. populateTabs inflates one layout per tab according to tabStyle, and
 * setupTab adds each tab's click handling and layout params. Pager callbacks write currentTab and
 * positionOffset, which scrollToCurrentTab and calculateIndicatorRect read to keep the selected
 * tab in view and to place the indicator. onDraw paints the dividers, the underline and the
 * indicator, so tabCount must always match the children of tabContainer.
 */
package com.vivo.agent.business.allskill.view

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.viewpager2.widget.ViewPager2
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.business.homecard.pageanim.animateToPage
import com.vivo.agent.business.homecard.pageanim.animateToPageWithDuration
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.LogUtils2
import java.util.Locale
import kotlin.math.abs

class ScrollTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    /**
     * Left and right margins are rewritten at runtime by setIndicatorMargin, while top and bottom
     * come only from attributes; onDraw adds the left margin and subtracts the right margin from
     * the indicator's x edges.
     */
    private var indicatorLeftMargin = 0f
    private var indicatorTopMargin = 0f
    private var indicatorRightMargin = 0f
    private var indicatorBottomMargin = 0f
    /**
     * The default bar style compares this with Gravity.BOTTOM; any other value draws the bar from
     * the top margin down.
     */
    private var indicatorGravity = 0
    /**
     * Only has effect when indicatorStyle is 0; it then narrows the indicator to the title text
     * instead of the whole tab.
     */
    private var matchTextWidth = false
    private var underlineColor = 0
    private var underlineHeight = 0f
    private var underlineGravity = 0
    private var dividerColor = 0
    private var dividerWidth = 0f
    private var dividerPadding = 0f
    /**
     * Both sizes are in pixels and are applied only to NEW_ALL_SKILL and PLAYGROUND tabs; speaker
     * tabs keep their layout's size.
     */
    private var textSize = 0f
    private var selectedTextSize = 0f
    private var selectedTextColor = 0
    private var unselectedTextColor = 0
    /**
     * Compared against the TEXT_BOLD_* constants in updateTabStyles and updateTabSelection.
     */
    private var textStyle = 0
    private var allCaps = false
    /**
     * Holds the last target passed to smoothScrollTo, so repeated calls with an unchanged target
     * do not restart the scroll.
     */
    private var lastScrollX = 0
    /**
     * While true, clicks are ignored when no pager is attached; the pager path does not read it.
     */
    private var clickLocked = false
    /**
     * Blends between selected and unselected text colors by the scroll fraction in
     * updateTabColorsOnScroll.
     */
    private val colorEvaluator = ArgbEvaluator()
    private var chosenTitle = ""
    /**
     * Left margin of the first speaker tab on normal and fold inner screens; scrollToCurrentTab
     * subtracts the same amount so this gap stays visible at tab 0.
     */
    private var firstTabMargin = 0
    private var firstTabMarginFold = 0
    private var indicatorInset = 0

    /**
     * Public alias for tabStyle. It must be set before tabs are populated, because the inflated
     * layout and every view id lookup depend on it, and changing it later does not re-inflate
     * existing tabs.
     */
    var tabNum: Int
        get() = tabStyle
        set(tabNum) {
            tabStyle = tabNum
        }
    private var tabStyle = TAB_STYLE_NEW_ALL_SKILL
    /**
     * Used only to measure title text width at textSize when the indicator matches text width.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var tabListener: OnTabSelectListener? = null
    /**
     * onPageSelected settles the selection, while onPageScrolled runs on every frame of a swipe or
     * animation so the indicator, scroll position and colors follow the finger.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtils2.debug(TAG, "onPageSelected mCurrentTab = $position ")
                // currentTab must be set before updateTabSelection, because the text colors there
                // are chosen by currentTab rather than by the argument.
                currentTab = position
                updateTabSelection(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // position is the page at the left edge of the visible pair and positionOffset
                // runs from 0 to 1 toward position + 1; calculateIndicatorRect interpolates with
                // both.
                currentTab = position
                this@ScrollTabLayout.positionOffset = positionOffset
                setIndicatorMargin(position)
                scrollToCurrentTab()
                updateTabColorsOnScroll(position, positionOffset)
                // Requests a redraw so onDraw recomputes the indicator for the new offset.
                postInvalidate()
            }
        }
    /**
     * The only child of this scroll view; the index of each child inside it is that tab's
     * position.
     */
    private val tabContainer = LinearLayout(context)
    private val tabContext: Context = context
    /**
     * Only left and right are set, in tabContainer coordinates; onDraw adds paddingLeft and
     * supplies the vertical extent.
     */
    private val indicatorRect = Rect()
    /**
     * Keeps the interpolated tab edges from before any narrowing to text or fixed width;
     * scrollToCurrentTab uses its width to center the tab.
     */
    private val tabBounds = Rect()
    private val indicatorDrawable = GradientDrawable()
    private val underlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trianglePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trianglePath = Path()
    private var viewPager: ViewPager2? = null
    private var tabTitles: ArrayList<String>? = null
    private var currentTab = 0
    private var positionOffset = 0f
    private var tabCount = 0
    /**
     * Only read, as a condition in setIndicatorMargin and calculateIndicatorRect; a value of zero
     * enables the first-tab adjustments there.
     */
    private var scrollOffsetPx = 0
    /**
     * 0 draws a bar, INDICATOR_STYLE_TRIANGLE draws a triangle and INDICATOR_STYLE_BACKGROUND
     * draws a rounded block behind the tab.
     */
    private var indicatorStyle = 0
    private var equalWidthTabs = false
    /**
     * A positive value gives every tab this width; a negative value leaves widths to the other
     * flags.
     */
    private var fixedTabWidth = 0f
    private var wrapTabWidth = false
    private var indicatorColor = 0
    /**
     * A negative value means "fill the view height minus margins" in the background style, where
     * onDraw computes it.
     */
    private var indicatorHeight = 0f
    /**
     * Zero or more forces an indicator of exactly this width, centered by calculateIndicatorRect;
     * a negative value keeps the tab- or text-derived width.
     */
    private var indicatorWidth = 0f
    /**
     * A negative value, or one above half the height, is clamped to half the height in the
     * background style, giving a pill shape.
     */
    private var indicatorRadius = 0f
    private var tabPadding = 0f

    init {
        // Stretches tabContainer to the viewport width so weighted equal-width tabs can share the
        // whole strip.
        isFillViewport = true
        // ViewGroups skip onDraw by default; without this call the indicator, underline and
        // dividers would never be painted.
        setWillNotDraw(false)
        // Lets the indicator and tab content extend past child and padding bounds without being
        // cut off.
        clipChildren = false
        clipToPadding = false
        // Forced left-to-right because the child indexes, the scroll math and the indicator
        // interpolation all assume that tabs grow to the right.
        layoutDirection = LAYOUT_DIRECTION_LTR
        addView(tabContainer)
        if (attrs != null) {
            readAttributes(context, attrs)
            val heightAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height")
            if (heightAttr != "-1" && heightAttr != "-2") {
                val heightTypedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_height))
                heightTypedArray.recycle()
            }
        }
        chosenTitle = if (DeviceUtils.isFoldInnerScreen()) {
            context.getString(R.string.speaker_chosen)
        } else {
            context.getString(R.string.speaker_chosen_fold)
        }
        // Converted once here; the same dp values are recomputed with dpToPx inside
        // setIndicatorMargin.
        firstTabMargin = DensityUtils.dpToPx(context, 24f)
        firstTabMarginFold = DensityUtils.dpToPx(context, 26f)
        indicatorInset = DensityUtils.dpToPx(context, 10f)
    }

    fun getCurrentTab(): Int {
        return currentTab
    }

    /**
     * With a pager, changing its item fires pageChangeCallback, which updates the tabs; without
     * one, selection, scroll and redraw are done here directly.
     */
    fun setCurrentTab(currentTab: Int) {
        this.currentTab = currentTab
        if (viewPager != null) {
            viewPager!!.currentItem = currentTab
        } else {
            updateTabSelection(currentTab)
            scrollToCurrentTab()
            postInvalidate()
        }
    }

    fun getTextSize(): Float {
        return textSize
    }

    /**
     * Takes sp, stores pixels through spToPx and restyles the existing tabs at once.
     */
    fun setTextSize(textSize: Float) {
        this.textSize = spToPx(textSize).toFloat()
        updateTabStyles()
    }

    /**
     * Defaults depend on indicatorStyle, so it is read first. For example, style 1 defaults to a
     * 4dp high, 10dp wide indicator, and style 2 to a -1dp height that at density 3 becomes -2px,
     * which onDraw treats as "fill the height".
     */
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        var heightDp = 0f
        val a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout)
        // Attributes are fetched by raw index into the SlidingTabLayout styleable array, so the
        // order of its attr entries must stay as these indexes expect.
        indicatorStyle = a.getInt(11, 0)
        indicatorColor = a.getColor(3, android.graphics.Color.parseColor(if (indicatorStyle == 2) "#4B6A87" else "#ffffff"))
        heightDp = if (indicatorStyle == 1) {
            4.0f
        } else if (indicatorStyle == 2) {
            -1.0f
        } else {
            2.0f
        }
        indicatorHeight = a.getDimension(6, dpToPx(heightDp).toFloat())
        indicatorWidth = a.getDimension(12, dpToPx(if (indicatorStyle == 1) 10.0f else -1.0f).toFloat())
        indicatorRadius = a.getDimension(4, dpToPx(if (indicatorStyle == 2) -1.0f else 0.0f).toFloat())
        indicatorLeftMargin = a.getDimension(8, dpToPx(0.0f).toFloat())
        indicatorTopMargin = a.getDimension(10, dpToPx(if (indicatorStyle == 2) 7.0f else 0.0f).toFloat())
        indicatorRightMargin = a.getDimension(9, dpToPx(0.0f).toFloat())
        indicatorBottomMargin = a.getDimension(7, dpToPx(if (indicatorStyle == 2) 7.0f else 0.0f).toFloat())
        indicatorGravity = a.getInt(5, Gravity.BOTTOM)
        matchTextWidth = a.getBoolean(13, false)
        val color2 = android.graphics.Color.parseColor("#ffffff")
        underlineColor = a.getColor(25, color2)
        underlineHeight = a.getDimension(27, dpToPx(0.0f).toFloat())
        underlineGravity = a.getInt(26, Gravity.BOTTOM)
        dividerColor = a.getColor(0, android.graphics.Color.parseColor("#ffffff"))
        dividerWidth = a.getDimension(2, dpToPx(0.0f).toFloat())
        dividerPadding = a.getDimension(1, dpToPx(12.0f).toFloat())
        // Both text sizes default to 14sp converted with scaledDensity, so they follow the user's
        // font scale.
        textSize = a.getDimension(24, spToPx(14.0f).toFloat())
        selectedTextSize = a.getDimension(14, spToPx(14.0f).toFloat())
        selectedTextColor = a.getColor(21, android.graphics.Color.parseColor("#ffffff"))
        unselectedTextColor = a.getColor(22, android.graphics.Color.parseColor("#AAffffff"))
        textStyle = a.getInt(20, 0)
        allCaps = a.getBoolean(19, false)
        equalWidthTabs = a.getBoolean(16, false)
        fixedTabWidth = a.getDimension(17, dpToPx(-1.0f).toFloat())
        wrapTabWidth = a.getBoolean(18, false)
        // Padding defaults to 0 when tabs are equal width or fixed width, where the width already
        // spaces them, and to 20dp otherwise.
        tabPadding = a.getDimension(15, if (equalWidthTabs || fixedTabWidth > 0.0f) dpToPx(0.0f).toFloat() else dpToPx(20.0f).toFloat())
        a.recycle()
    }

    /**
     * check throws IllegalStateException when the pager or its adapter is null. The callback is
     * removed from both the old and the new pager before registering, so passing the same pager
     * twice leaves only one registration; the tabs are then rebuilt.
     */
    fun setViewPager(viewPager: ViewPager2?) {
        check(!(viewPager == null || viewPager.getAdapter() == null)) { "ViewPager or ViewPager adapter can not be NULL !" }
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager!!.registerOnPageChangeCallback(pageChangeCallback)
        populateTabs()
    }

    /**
     * Rebuilds every tab from scratch. Titles win over the adapter: with titles set, their count
     * is used, otherwise the adapter's item count with empty labels, or zero when there is
     * neither.
     */
    fun populateTabs() {
        tabContainer.removeAllViews()
        tabCount = if (tabTitles == null) {
            if (viewPager != null)
                viewPager!!.adapter?.itemCount ?: 0
            else 0
        } else {
            tabTitles!!.size
        }
        for (i in 0 until tabCount) {
            val tabView: View = when (tabStyle) {
                TAB_STYLE_NEW_ALL_SKILL -> {
                    View.inflate(tabContext, R.layout.layout_tab, null)
                }
                TAB_STYLE_PLAYGROUND -> {
                    View.inflate(tabContext, R.layout.layout_tab_playground, null)
                }
                else -> {
                    View.inflate(tabContext, R.layout.tablayout_speaker_role, null)
                }
            }
            // The tag records the creation index; click handling finds the position with
            // indexOfChild instead.
            tabView.tag = i
            setupTab(i, tabTitles?.get(i) ?: "", tabView)
        }
        // Text colors, sizes, padding and typeface are applied only after all tabs are added,
        // because updateTabStyles walks children 0 until tabCount.
        updateTabStyles()
    }

    /**
     * Shifts the indicator for the first tab when nothing is scrolled. At density 3, left becomes
     * 72 - 30 = 42px and right becomes -42px; onDraw adds the left margin and subtracts the right
     * one, so the whole indicator moves 42px right at unchanged width (48px on fold inner
     * screens). Every other case resets both margins to zero.
     */
    fun setIndicatorMargin(position: Int) {
        // Speaker tabs on devices matching DeviceUtils.isProductMatch(0) keep whatever margins
        // they already have.
        if (DeviceUtils.isProductMatch(0) && this.tabStyle == TAB_STYLE_SPEAKER) {
            return
        }
        if (position == 0 && scrollOffsetPx == 0) {
            if (!DeviceUtils.isFoldInnerScreen()) {
                indicatorLeftMargin = dpToPx(24f).toFloat() - dpToPx(10f).toFloat()
                indicatorRightMargin = -dpToPx(24f).toFloat() + dpToPx(10f).toFloat()
            } else {
                indicatorLeftMargin = dpToPx(26f).toFloat() - dpToPx(10f).toFloat()
                indicatorRightMargin = -dpToPx(26f).toFloat() + dpToPx(10f).toFloat()
            }
        } else {
            indicatorLeftMargin = dpToPx(0f).toFloat()
            indicatorRightMargin = dpToPx(0f).toFloat()
        }
    }

    /**
     * Binds one inflated tab: sets its title, click handling, layout params and accessibility,
     * then inserts it at position. Any style other than the two plain styles uses the speaker-role
     * ids.
     */
    private fun setupTab(position: Int, title: String, tabView: View) {
        val textView: TextView
        val tabLayout: LinearLayout
        if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
            textView = tabView.findViewById(R.id.tv_tab_title)
            tabLayout = tabView.findViewById(R.id.ll_tab)
        } else if (tabStyle == TAB_STYLE_SPEAKER) {
            textView = tabView.findViewById(R.id.tv_tab_title_speaker_role)
            tabLayout = tabView.findViewById(R.id.ll_tab_title_speaker_role)
        } else {
            textView = tabView.findViewById(R.id.tv_tab_title_speaker_role)
            tabLayout = tabView.findViewById(R.id.ll_tab_title_speaker_role)
        }
        if (tabStyle == TAB_STYLE_PLAYGROUND) {
            // Playground tabs get 14dp top and 16dp bottom padding on top of their layout.
            tabView.setPadding(0,DensityUtils.dpToPx(context, 14f),0,DensityUtils.dpToPx(context, 16f))
        }
        textView.text = title
        textView.contentDescription = title
        // A click is ignored during a pager fake drag, and when the view is no longer in
        // tabContainer (indexOfChild returns -1).
        tabView.setOnClickListener { v ->
            val tabLayout = this@ScrollTabLayout
            val pager = tabLayout.viewPager
            if (pager != null && pager.isFakeDragging) return@setOnClickListener
            val width = tabLayout.tabContainer.indexOfChild(v)
            if (width == -1) return@setOnClickListener
            if (pager != null) {
                val old = pager.currentItem
                // Example: from page 0, tapping tab 5 jumps without animation to page 4 and then
                // animates to 5, while tapping tab 2 (distance 2) animates directly.
                if (old != width) {
                    // 计算逆向跳转的“中间站”
                    // 如果 width > old（向右跳），中间站在 width - 1
                    // 如果 width < old（向左跳），中间站在 width + 1
                    val intermediate = if (width > old) width - 1 else width + 1
                    // 相隔超过两页时，先无动画定位到中间站，再滑动到目标页
                    if (abs(width - old) > 2) {
                        if (tabLayout.tabStyle == TAB_STYLE_SPEAKER) {
                            pager.setCurrentItem(intermediate, false)
                            // 再以 200ms 的时长滑动到目标页
                            pager.animateToPageWithDuration(width, 200L)
                        } else {
                            pager.setCurrentItem(intermediate, false)
                            // 再发起滑动动画
                            pager.animateToPage(width)
                        }
                    } else {
                        pager.animateToPage(width)
                    }
                    // onTabSelected is called right after the page change is started; tapping the
                    // page that is already current reports onTabReselected instead.
                    tabLayout.tabListener?.onTabSelected(width)
                } else {
                    tabLayout.tabListener?.onTabReselected(width)
                }
            } else if (tabLayout.currentTab != width) {
                if (!tabLayout.clickLocked) {
                    tabLayout.tabListener?.onTabSelected(width)
                    tabLayout.setCurrentTab(width)
                }
            } else {
                tabLayout.tabListener?.onTabReselected(width)
            }
        }

        // Width rules are applied in order and later ones win: weight-based equal width, then
        // fixedTabWidth, then wrap content when wrapTabWidth is set or the system font is large.
        var layoutParams: LinearLayout.LayoutParams = if (equalWidthTabs) {
            LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0f)
        } else {
            LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        }

        if (fixedTabWidth > 0.0f) {
            layoutParams = LinearLayout.LayoutParams(fixedTabWidth.toInt(), MATCH_PARENT)
        }
        if (wrapTabWidth || FontSizeUtils.isLargeFontLevel(context)) {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            // The equal weight is given back to wrapped tabs unless the screen is a fold inner
            // screen, the style is speaker and the font level is the special one, all three at
            // once.
            if (equalWidthTabs && (!DeviceUtils.isFoldInnerScreen()
                        || tabStyle != TAB_STYLE_SPEAKER
                        || !isSpecialScreen())
            ) {
                layoutParams.weight = 1.0f
            }
        }

        // Speaker tabs on non-tablet screens at the special font level get 30dp side margins,
        // except that the first tab's left margin is firstTabMargin or firstTabMarginFold.
        if (tabStyle == TAB_STYLE_SPEAKER && !DeviceUtils.isTablet() && isSpecialScreen()) {
            if (position == 0) {
                if (!DeviceUtils.isFoldInnerScreen()) {
                    layoutParams.leftMargin = firstTabMargin
                    layoutParams.rightMargin =
                        DensityUtils.dpToPx(AgentApplication.getContext(), 30f)
                } else {
                    layoutParams.leftMargin = firstTabMarginFold
                    layoutParams.rightMargin =
                        DensityUtils.dpToPx(AgentApplication.getContext(), 30f)
                }
            } else {
                layoutParams.leftMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 30f)
                layoutParams.rightMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 30f)
            }
        }

        tabContainer.addView(tabView, position, layoutParams)
        // The selected state announced here reflects currentTab at the time the tab is built.
        updateTabAccessibility(tabLayout, textView, position)
    }

    /**
     * The tab at currentTab gets the selected label with a click action; every other tab is made
     * clickable and focusable and gets the unselected label plus an activation label for its click
     * action.
     */
    private fun updateTabAccessibility(tab: LinearLayout, text: TextView, position: Int) {
        if (currentTab == position) {
            AccessibilityUtil.setActions(
                tab,
                context.getString(R.string.talkback_selected),
                context.getString(R.string.talkback_button_content, text.text.toString()),
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK
            )
        } else {
            tab.isClickable = true
            tab.setFocusable(View.FOCUSABLE)
            AccessibilityUtil.setCustomAction(
                tab,
                context.getString(R.string.talkback_unselected),
                context.getString(R.string.talkback_button_content, text.text.toString()),
                AccessibilityNodeInfo.ACTION_CLICK,
                context.getString(R.string.talkback_activation)
            )
        }
    }

    /**
     * Reapplies colors, sizes, padding, letter case and typeface to every tab.
     * TEXT_BOLD_WHEN_SELECT is not handled here; updateTabSelection applies it per tab.
     */
    private fun updateTabStyles() {
        for (i in 0 until tabCount) {
            val view = tabContainer.getChildAt(i)
            val textView =
                if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND)
                    view.findViewById<TextView>(R.id.tv_tab_title)
                else
                    view.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
            // Unselected speaker tabs take their color from R.color.speaker_tab_color instead of
            // unselectedTextColor.
            if (tabStyle == TAB_STYLE_SPEAKER) textView.setTextColor(if (i == currentTab) selectedTextColor else tabContext.getColor(
                R.color.speaker_tab_color
            )) else {
                textView.setTextColor(if (i == currentTab) selectedTextColor else unselectedTextColor)
            }
            if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
                if (i == currentTab) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
            }
            textView.setPadding(tabPadding.toInt(), 0, tabPadding.toInt(), 0)
            if (allCaps) {
                // Uppercasing replaces the TextView text itself, so the original casing is not
                // kept on the view.
                textView.text = textView.text.toString().uppercase(Locale.getDefault())
            }
            if (textStyle == TEXT_BOLD_BOTH) {
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else if (textStyle == TEXT_BOLD_NONE) {
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    /**
     * Computes a scroll target that centers the current tab, or the point between it and the next
     * tab during a swipe. Example: tab left 300, width 200, offset 0.5 gives 400; on a 1080px wide
     * view with no padding, subtracting 540 gives -140, and adding half of a 200px tabBounds gives
     * -40.
     */
    private fun scrollToCurrentTab() {
        if (tabCount <= 0 || tabContainer.getChildAt(currentTab) == null) {
            return
        }
        var newScrollX = 0
        val tabView = tabContainer.getChildAt(currentTab)
        var bottom = (positionOffset * tabView.width).toInt()
        newScrollX = tabView.left + bottom
        // The first tab with no offset is not centered; the strip then scrolls to that tab's left
        // edge.
        if (currentTab > 0 || bottom > 0) {
            newScrollX -= width / 2 - paddingLeft
            // tabBounds must be refreshed for the current offset before its width is read on the
            // next line.
            calculateIndicatorRect()
            newScrollX += ((tabBounds.right - tabBounds.left) / 2)
        }
        // For the first speaker tab, the tab's left edge equals its margin, so subtracting that
        // margin scrolls back to 0 and keeps the leading gap visible.
        if (tabStyle == TAB_STYLE_SPEAKER && !DeviceUtils.isTablet() && currentTab == 0) {
            newScrollX -= if (!DeviceUtils.isFoldInnerScreen()) {
                firstTabMargin
            } else {
                firstTabMarginFold
            }
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX
            smoothScrollTo(lastScrollX, 0)
        }
    }

    /**
     * Marks the tab at position as selected. Colors are still chosen by currentTab, while size and
     * fake bold follow position, so callers set currentTab to position first.
     */
    open fun updateTabSelection(position: Int) {
        for (i in 0 until tabCount) {
            val tabView = tabContainer.getChildAt(i)
            val isSelected = (i == position)
            val textView = if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND)
                tabView.findViewById<TextView>(R.id.tv_tab_title)
            else
                tabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
            val tabLayout = if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND)
                tabView.findViewById<LinearLayout>(R.id.ll_tab)
            else
                tabView.findViewById<LinearLayout>(R.id.ll_tab_title_speaker_role)
            if (tabStyle == TAB_STYLE_SPEAKER) textView.setTextColor(if (i == currentTab) selectedTextColor else tabContext.getColor(
                R.color.speaker_tab_color
            )) else {
                textView.setTextColor(if (i == currentTab) selectedTextColor else unselectedTextColor)
            }
            if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
                if (isSelected) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
            }
            if (textStyle == TEXT_BOLD_WHEN_SELECT) {
                textView.paint.isFakeBoldText = isSelected
            }
            // Called once per tab with the same position, so the margins end up as for the
            // selected tab.
            setIndicatorMargin(position)
            updateTabAccessibility(tabLayout, textView, i)
        }
    }

    /**
     * Fills indicatorRect and tabBounds for the current tab, moving toward the next tab by
     * positionOffset. Example: current 0..200, next 200..500, offset 0.5 gives left 100 and right
     * 350. Text-width matching then narrows the rect, and a non-negative indicatorWidth replaces
     * it with a fixed width.
     */
    private fun calculateIndicatorRect() {
        val currentTabView = tabContainer.getChildAt(currentTab) ?: return
        var left = currentTabView.left.toFloat()
        var right = currentTabView.right.toFloat()
        var selectedLeft = 0.0f
        var selectedRight = 0.0f
        var nextLeft = 0.0f
        if (indicatorStyle == 0 && matchTextWidth) {
            val textWidth: Float = if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
                val tabTitle = currentTabView.findViewById<TextView>(R.id.tv_tab_title)
                // The text is measured at textSize, the unselected size, for both plain styles.
                textPaint.textSize = textSize
                textPaint.measureText(tabTitle.text.toString())
            } else {
                val tabTitle = currentTabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                tabTitle.width.toFloat()
            }
            // Half of the space left beside the text. Example: a 200px tab with 120px text gives
            // an inset of 40.
            val indicatorInset = (right - left - textWidth) / 2.0f
            selectedLeft = indicatorInset
            selectedRight = indicatorInset * 2
        }

        if (currentTab < tabCount - 1) {
            val nextTabView = tabContainer.getChildAt(currentTab + 1)
            if (nextTabView != null) {
                val nextTabLeft = nextTabView.left.toFloat()
                val nextTabRight = nextTabView.right.toFloat()
                left += positionOffset * (nextTabLeft - left)
                right += positionOffset * (nextTabRight - right)
                if (indicatorStyle == 0 && matchTextWidth) {
                    val nextTextWidth = if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
                        val nextTabTitle =
                            nextTabView.findViewById<TextView>(R.id.tv_tab_title)
                        textPaint.textSize = textSize
                        textPaint.measureText(nextTabTitle.text.toString())
                    } else {
                        val nextTabTitle =
                            nextTabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                        nextTabTitle.width.toFloat()
                    }
                    val nextTabInset = (nextTabRight - nextTabLeft - nextTextWidth) / 2.0f
                    // On the first speaker tab at zero scroll, only the right inset moves toward
                    // the next tab's inset, while nextLeft grows from 0 to that inset as the swipe
                    // proceeds.
                    if (tabStyle == TAB_STYLE_SPEAKER && !DeviceUtils.isTablet() && scrollOffsetPx == 0
                        && currentTab == 0
                    ) {
                        selectedRight = selectedRight + positionOffset * (nextTabInset - selectedRight)
                        nextLeft = nextLeft + positionOffset * nextTabInset
                    } else {
                        // Otherwise, the left inset blends toward the next tab's inset and is
                        // later applied to both sides.
                        selectedLeft += positionOffset * (nextTabInset - selectedLeft)
                    }
                }
            }
        }
        indicatorRect.left = left.toInt()
        indicatorRect.right = right.toInt()
        // Kept from before the narrowing below, so tabBounds records the full interpolated tab
        // span.
        val indicatorLeftX = indicatorRect.left
        val indicatorRightX = indicatorRect.right

        if (indicatorStyle == 0 && matchTextWidth) {
            if (tabStyle == TAB_STYLE_SPEAKER && !DeviceUtils.isTablet() && scrollOffsetPx == 0
                && currentTab == 0
            ) {
                // Moves the left edge in by nextLeft and the right edge by selectedRight, one
                // pixel less on each side; on fold inner screens the right edge moves 4dp further
                // left.
                indicatorRect.left = (left + nextLeft - 1.0f).toInt()
                val offset = DensityUtils.dpToPx(context, 4f)
                indicatorRect.right = if (!DeviceUtils.isFoldInnerScreen()) {
                    (right - selectedRight - 1.0f).toInt()
                } else {
                    (right - selectedRight - 1.0f - offset).toInt()
                }
            } else {
                indicatorRect.left = (left + selectedLeft - 1.0f).toInt()
                indicatorRect.right = (right - selectedLeft - 1.0f).toInt()
            }
        }

        tabBounds.left = indicatorLeftX
        tabBounds.right = indicatorRightX

        // Fixed width is centered on the tab. Example: a 200px tab and 30px width give left 85; if
        // the next tab is 300px wide, offset 0.5 adds (100 + 150) * 0.5 = 125, giving 210..240.
        if (indicatorWidth >= 0.0f) {
            var currentViewLeft = currentTabView.left
            var nextViewLeft = currentViewLeft + (currentTabView.width / 2.0f - indicatorWidth / 2.0f)
            // Speaker tabs center the fixed-width indicator on the first text line instead of the
            // whole tab, and only once the TextView has a layout.
            if (tabStyle == TAB_STYLE_SPEAKER) {
                val title = currentTabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                if (title.layout != null) {
                    currentViewLeft = currentTabView.left
                    val paddingLeft = title.totalPaddingLeft.toFloat()
                    val lineWidth = title.layout.getLineWidth(0)
                    nextViewLeft = currentViewLeft + paddingLeft + (lineWidth - indicatorWidth) / 2.0f
                }
                if (currentTab < tabCount - 1) {
                    // getChildAt is not null-checked here; currentTab < tabCount - 1 together with
                    // tabCount matching the child count keeps it in range.
                    val nextTabTitle = tabContainer.getChildAt(currentTab + 1).findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                    if (nextTabTitle.layout != null) {
                        currentViewLeft = tabContainer.getChildAt(currentTab + 1).left
                        val nextPaddingLeft = nextTabTitle.totalPaddingLeft.toFloat()
                        val nextLineWidth = nextTabTitle.layout.getLineWidth(0)
                        val nextTitleLeft =
                            currentViewLeft + nextPaddingLeft + (nextLineWidth - indicatorWidth) / 2.0f
                        nextViewLeft += positionOffset * (nextTitleLeft - nextViewLeft)
                    }
                }
            } else if (currentTab < tabCount - 1) {
                val nextView = tabContainer.getChildAt(currentTab + 1)
                val nextOffset = (currentTabView.width / 2 + nextView.width / 2) * positionOffset
                nextViewLeft += nextOffset
            }
            indicatorRect.left = nextViewLeft.toInt()
            indicatorRect.right = (indicatorRect.left + indicatorWidth).toInt()
        }
    }

    /**
     * Moves selection state for a swipe and cross-fades text colors. Example at offset 0.25: the
     * current tab is 25% of the way from selected to unselected color and the next tab 75%. On the
     * last page there is no next tab, so no blend happens.
     */
    fun updateTabColorsOnScroll(position: Int, positionOffset: Float) {
        setIndicatorMargin(position)
        currentTab = position
        this.positionOffset = positionOffset
        scrollToCurrentTab()
        val currentTabView = tabContainer.getChildAt(position)
        val nextTabView = tabContainer.getChildAt(position + 1)
        if (currentTabView != null && nextTabView != null) {
            if (tabStyle == TAB_STYLE_NEW_ALL_SKILL || tabStyle == TAB_STYLE_PLAYGROUND) {
                val currentTabText = currentTabView.findViewById<TextView>(R.id.tv_tab_title)
                val nextTabText = nextTabView.findViewById<TextView>(R.id.tv_tab_title)
                currentTabText.setTextColor(
                    colorEvaluator.evaluate(
                        positionOffset,
                        selectedTextColor,
                        unselectedTextColor
                    ) as Int
                )
                nextTabText.setTextColor(
                    colorEvaluator.evaluate(
                        1 - positionOffset,
                        selectedTextColor,
                        unselectedTextColor
                    ) as Int
                )
            } else {
                val currentTabText =
                    currentTabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                val nextTabText =
                    nextTabView.findViewById<TextView>(R.id.tv_tab_title_speaker_role)
                currentTabText.setTextColor(
                    colorEvaluator.evaluate(
                        positionOffset,
                        selectedTextColor,
                        tabContext.getColor(R.color.speaker_tab_color)
                    ) as Int
                )
                nextTabText.setTextColor(
                    colorEvaluator.evaluate(
                        1 - positionOffset,
                        selectedTextColor,
                        tabContext.getColor(R.color.speaker_tab_color)
                    ) as Int
                )
            }
        }
        // invalidate rather than postInvalidate, so this must run on the UI thread, as the pager
        // callbacks do.
        invalidate()
    }

    /**
     * Draws in order: dividers, underline, then the indicator, so the indicator paints over the
     * other two. Nothing is drawn in the layout editor or when there are no tabs.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (this.isInEditMode || tabCount <= 0) {
            return
        }
        val height = height
        val paddingLeft = paddingLeft
        if (dividerWidth > 0.0f) {
            dividerPaint.strokeWidth = dividerWidth
            dividerPaint.color = dividerColor
            // Draws tabCount - 1 vertical lines at each tab's right edge, inset by dividerPadding
            // at top and bottom.
            for (i in 0 until tabCount - 1) {
                val tab = tabContainer.getChildAt(i)
                canvas.drawLine(
                    (paddingLeft + tab.right).toFloat(),
                    dividerPadding,
                    (paddingLeft + tab.right).toFloat(),
                    (height - dividerPadding),
                    dividerPaint
                )
            }
        }
        if (underlineHeight > 0.0f) {
            underlinePaint.color = underlineColor
            // The underline spans the full container width, at the bottom for this gravity value
            // and at the top for any other.
            if (underlineGravity == 80) {
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    (height - underlineHeight),
                    (tabContainer.width + paddingLeft).toFloat(),
                    height.toFloat(),
                    underlinePaint
                )
            } else {
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    0.0f,
                    (tabContainer.width + paddingLeft).toFloat(),
                    underlineHeight,
                    underlinePaint
                )
            }
        }

        // The indicator is recomputed on every frame from currentTab and positionOffset, so no
        // cached position goes stale.
        calculateIndicatorRect()

        // Triangle with its base along the bottom edge across the indicator rect and its apex
        // indicatorHeight above the rect's center.
        if (indicatorStyle == INDICATOR_STYLE_TRIANGLE) {
            if (indicatorHeight > 0.0f) {
                trianglePaint.color = indicatorColor
                trianglePath.reset()
                trianglePath.moveTo((indicatorRect.left + paddingLeft).toFloat(), height.toFloat())
                trianglePath.lineTo(
                    (paddingLeft + indicatorRect.left / 2 + indicatorRect.right / 2).toFloat(),
                    (height - indicatorHeight)
                )
                trianglePath.lineTo(
                    (paddingLeft + indicatorRect.right).toFloat(),
                    height.toFloat()
                )
                trianglePath.close()
                canvas.drawPath(trianglePath, trianglePaint)
            }
        } else if (indicatorStyle == INDICATOR_STYLE_BACKGROUND) {
            // The computed height is written back to the field, so it is fixed by the height at
            // the first draw. Example: a 120px view with 21px margins gives 78, and the radius is
            // then clamped to 39.
            if (indicatorHeight < 0.0f) {
                indicatorHeight = height - indicatorTopMargin - indicatorBottomMargin
            }
            if (indicatorHeight > 0.0f) {
                if (indicatorRadius < 0.0f || indicatorRadius > indicatorHeight / 2) {
                    indicatorRadius = (indicatorHeight / 2)
                }
                indicatorDrawable.setColor(indicatorColor)
                indicatorDrawable.setBounds(
                    paddingLeft + indicatorRect.left + indicatorLeftMargin.toInt(),
                    indicatorTopMargin.toInt(),
                    (paddingLeft + indicatorRect.right - indicatorRightMargin).toInt(),
                    (indicatorTopMargin + indicatorHeight).toInt()
                )
                indicatorDrawable.cornerRadius = indicatorRadius
                indicatorDrawable.draw(canvas)
            }
        } else if (indicatorHeight > 0.0f) {
            indicatorDrawable.setColor(indicatorColor)
            if (indicatorGravity == Gravity.BOTTOM) {
                indicatorDrawable.setBounds(
                    paddingLeft + indicatorRect.left + indicatorLeftMargin.toInt(),
                    height - indicatorHeight.toInt() - indicatorBottomMargin.toInt(),
                    paddingLeft + indicatorRect.right - indicatorRightMargin.toInt(),
                    height - indicatorBottomMargin.toInt()
                )
            } else {
                indicatorDrawable.setBounds(
                    paddingLeft + indicatorRect.left + indicatorLeftMargin.toInt(),
                    indicatorTopMargin.toInt(),
                    paddingLeft + indicatorRect.right - indicatorRightMargin.toInt(),
                    indicatorHeight.toInt() + indicatorTopMargin.toInt()
                )
            }
            indicatorDrawable.cornerRadius = indicatorRadius
            indicatorDrawable.draw(canvas)
        }
    }

    /**
     * Wraps the superclass state and the selected tab in a Bundle; onRestoreInstanceState reads
     * back the same keys.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putInt("mCurrentTab", currentTab)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var mutableState: Parcelable? = state
        if (mutableState is Bundle) {
            currentTab = mutableState.getInt("mCurrentTab")
            mutableState = mutableState.getParcelable("instanceState")
            // Tab 0 is the default state, so the view is only refreshed for another tab, and only
            // when tabs already exist.
            if (currentTab != 0 && tabContainer.childCount > 0) {
                updateTabSelection(currentTab)
                scrollToCurrentTab()
            }
        }
        // The superclass must receive its own unwrapped state, not the Bundle built in
        // onSaveInstanceState.
        super.onRestoreInstanceState(mutableState)
    }

    /**
     * Rounds half up for positive values. Example: 10dp at density 2.75 gives 27.5 + 0.5, which
     * becomes 28px.
     */
    private fun dpToPx(dp: Float): Int {
        return ((tabContext.resources.displayMetrics.density * dp) + 0.5f).toInt()
    }

    /**
     * Uses scaledDensity, so the result follows the user's font scale as well as the screen
     * density.
     */
    private fun spToPx(sp: Float): Int {
        return ((tabContext.resources.displayMetrics.scaledDensity * sp) + 0.5f).toInt()
    }

    /**
     * Copies the titles into tabTitles. A non-empty list rebuilds the tabs; a null or empty list
     * clears the titles and sets tabCount to 0 without removing existing tab views.
     */
    fun setDataLists(titleList: List<String>?) {
        if (tabTitles == null) tabTitles = arrayListOf()
        tabTitles!!.clear()
        if (titleList != null && titleList.size > 0) {
            tabTitles!!.addAll(titleList)
            populateTabs()
        } else {
            tabCount = tabTitles!!.size
        }
        LogUtils2.debug(TAG, "setDataLists = $tabTitles")
    }

    /**
     * Only stores the value; it takes effect on the next draw.
     */
    fun setIndicatorColor(indicatorColor: Int) {
        this.indicatorColor = indicatorColor
    }

    /**
     * Only stores the value; zero or more switches calculateIndicatorRect to a fixed-width
     * indicator on the next draw.
     */
    fun setIndicatorWidth(indicatorWidth: Float) {
        this.indicatorWidth = indicatorWidth
    }

    /**
     * True only when FontSizeUtils reports system font level 7 for the application context.
     */
    private fun isSpecialScreen(): Boolean {
        val fontTooLargeLevel = 7
        return FontSizeUtils.getSysFontLevel(AgentApplication.getContext()) == fontTooLargeLevel
    }

    /**
     * Receives tab clicks: onTabSelected for a different tab and onTabReselected for the tab
     * already shown.
     */
    interface OnTabSelectListener {
        fun onTabSelected(position: Int)
        fun onTabReselected(position: Int)
    }

    /**
     * Tab style values are 0 for NEW_ALL_SKILL, 1 for SPEAKER and 2 for PLAYGROUND; indicator
     * style 0, the bar, has no constant.
     */
    companion object {
        private const val TAG = "ScrollTabLayout"
        const val TEXT_BOLD_NONE = 0
        private const val TEXT_BOLD_WHEN_SELECT = 1
        private const val TEXT_BOLD_BOTH = 2
        private const val INDICATOR_STYLE_TRIANGLE = 1
        private const val INDICATOR_STYLE_BACKGROUND = 2
        const val TAB_STYLE_NEW_ALL_SKILL = 0
        const val TAB_STYLE_PLAYGROUND = 2
        const val TAB_STYLE_SPEAKER = 1
    }
}
