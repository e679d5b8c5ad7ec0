/*
 * Shows a question-and-answer card with a hybrid card view as its body in the bottom area, and
 * optional parts above it: a top view, a switch header that opens a picker dialog, a TTS extra row
 * and a horizontal tab strip under a collapsing app bar. bindCardData resets the per-card state
 * and builds each of these parts. onRefresh copies module offsets from the hybrid view into
 * mModuleOffsets, which maps a tab index to a scroll position for both tab taps and scroll
 * tracking. Nested-scroll changes feed onSelectedTab, and app bar offsets drive the header alpha
 * and the top-view progress. EventBus registration follows window attach and detach, and detaching
 * or hiding the card sends a viewing-time report while a report id is set.
 */
package com.vivo.agent.view.card

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.common.ViewPressEffect
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager
import com.vivo.agent.engine.EngineController
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.event.FullScreenInteractionEvent
import com.vivo.agent.fullscreeninteraction.FullScreenDataReport
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder
import com.vivo.agent.fullscreeninteraction.businesswindow.CustomAnswerTextView
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine
import com.vivo.agent.model.carddata.BaikeQaCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.HybridCardData
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.util.LogUtils
import com.vivo.agent.view.animator.BaikeTabItemDectoration
import com.vivo.agent.view.card.newbase.ViscousHeadCardView
import com.vivo.agent.view.card.qatopview.IBaseQaTopView
import com.vivo.agent.view.card.qatopview.QaTopClickListener
import com.vivo.agent.view.card.qatopview.QaTopViewFactory
import com.vivo.agent.view.card.qatopview.SwitchHeaderAdapter
import com.vivo.agent.view.card.setlist.BaikeTabAdapter
import com.vivo.agent.view.card.setlist.SwitchDialogCallbacks
import com.vivo.agent.view.card.setlist.SwitchHeaderBean
import com.vivo.agent.view.custom.ComRoundImageView
import com.vivo.agent.view.custom.NestedScrollViewWithStatus
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own listener for app bar offsets, slider selection, top-view clicks, hybrid
 * refreshes and switch-dialog dismissal, so all of these callbacks share the fields below.
 */
class BaikeQaCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViscousHeadCardView(context, attrs, defStyleAttr), AppBarLayout.OnOffsetChangedListener, CardBindable,
    CardRefreshListener, SelectionListener, QaTopClickListener, SwitchDialogCallbacks.OnSwitchDismissListener {
    /**
     * The time reports in onDetachedFromWindow and onCardHidden run only while this is non-empty,
     * and they null it afterwards so each id is reported at most once; bindCardData also resets it
     * to null.
     */
    private var mReportId: String? = null
    /**
     * Cached on the first offset callback as the common header's height plus its top and bottom
     * margins. It stays 0 while commonHeader is null, so the measurement is tried again on the
     * next callback.
     */
    private var mAppBarHeight: Int = 0
    /**
     * Latest vertical scroll of the nested scroll view. It is reset to 0 on bind and added into
     * headerScrollRatio.
     */
    private var slideHeight: Int = 0
    /**
     * True when the bound data asks for a nonzero start tab. onRefresh consumes it once, because
     * the module offset for that tab is known only after the hybrid view reports its offsets.
     */
    private var pendingScroll = false
    private var tabAdapter: BaikeTabAdapter? = null
    private var tabRecyclerView: RecyclerView? = null
    private var cardType: String? = null
    private var title: String? = null
    /**
     * Highest last-visible tab index reported so far. Tab-strip scrolling sends a report only when
     * the visible range moves past it.
     */
    private var lastPosition = 0
    /**
     * Tabs already covered by exposure reports, held as a prefix of the tab list. Its size is the
     * index where appendTabReport resumes.
     */
    private var selectedTabs = ArrayList<String>()
    private var hybridCardData: HybridCardData? = null
    var hybridview: HybridCardView? = null
    /**
     * Ceiling height in dp, copied from the card data. It is converted to pixels for the
     * collapsing toolbar's minimum height and taken off the range in setTopViewProgress.
     */
    private var ceilingHeight = 0f
    private var topView: View? = null
    private var leftShadow: View? = null
    private var rightShadow: View? = null
    private var ttsMoreView: TextView? = null
    private var switchLayout: LinearLayout? = null
    private var switchTitleOne: TextView? = null
    private var switchTitleTwo: TextView? = null
    /**
     * Set by a custom dismiss so that the dialog's dismiss listener skips sending the VISIBLE
     * status to the hybrid view. The listener clears it again.
     */
    private var suppressVisibility = false
    private var mSwitchDialog: AlertDialog? = null
    private var mSwitchAdapter: SwitchHeaderAdapter? = null
    /**
     * Maps a tab index to the scroll offset of the matching module. It stays empty until onRefresh
     * replaces it, and SparseIntArray.get returns 0 for a missing key, so a tab tap before that
     * scrolls to the top.
     */
    private var mModuleOffsets = SparseIntArray()
    /**
     * Records the scroll position and asks onSelectedTab to move the highlighted tab. The second
     * argument is true when the new y is not greater than the old y, meaning an upward scroll or
     * no movement. The third is true when the visible rect's bottom differs from the bottom area's
     * height.
     */
    private val scrollListener =
        View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            slideHeight = scrollY
            LogUtils.d("BaikeQaCardView", "mHySlideHeight : $slideHeight")
            // The top of the locally visible rect is the offset that onSelectedTab compares
            // against the module offsets.
            val rect = nestedScrollViewVisibilityRect
            onSelectedTab(rect.top, slideHeight <= oldScrollY, isBottomAreaChanged(rect.bottom))
        }
    /**
     * Stays -1 until the first bind. Each bind stamps it with the current wall-clock time as the
     * start of the viewing time.
     */
    private var startTime: Long = -1

    /**
     * Assigns collapsingToolbarLayout before the superclass setup runs. It then creates the hybrid
     * body through the card factory, wires this view as its message callback and slider listener,
     * adds it to the bottom area and subscribes to app bar offsets.
     */
    override fun initViews(layout: Int) {
        collapsingToolbarLayout = findViewById<View>(R.id.collapsingToolbarLayout) as RelativeLayout
        super.initViews(layout)
        tabRecyclerView = findViewById(R.id.tab_rv)
        leftShadow = findViewById(R.id.tab_rv_left_shadow)
        rightShadow = findViewById(R.id.tab_rv_right_shadow)
        ttsMoreView = findViewById(R.id.tts_content_more)
        hybridview = CardViewFactory.createCard(AgentApplication.getContext(), 209, cardMode) as HybridCardView
        hybridview!!.init()
        hybridview!!.bindMessageCallback(this)
        hybridview!!.setSliderListener(this)
        val bottomArea = findViewById<RelativeLayout>(R.id.cardViewBottomArea)
        // If the bottom area is absent, the hybrid view is still created and wired but is not
        // added to the layout.
        bottomArea?.addView(hybridview)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        appBarLayout.addOnOffsetChangedListener(this)
    }

    /**
     * Hooks the scroll listener once inflation is complete, so that findViewById can find the
     * nested scroll view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val scrollView = findViewById<NestedScrollViewWithStatus>(R.id.nestedScrollView)
        scrollView.setOnScrollChangeListener(scrollListener)
    }

    /**
     * Scroll depth sent with the viewing time: app bar height plus visible scroll height plus
     * scroll y, divided by the app bar's measured height plus the hybrid height, capped at 1.
     * Example: 200 + 600 + 400 over 200 + 1800 gives 0.6. A zero total gives infinity or NaN, and
     * both return 1.
     */
    private val headerScrollRatio: Float
        get() {
            var scrollableTotal: Float
            if (hybridview != null) {
                val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
                scrollableTotal =
                    (appBarLayout.measuredHeight + hybridview!!.height.toFloat())
            } else {
                val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
                scrollableTotal = appBarLayout.measuredHeight.toFloat()
            }
            val rect = nestedScrollViewVisibilityRect
            val currentScrolled =
                (findViewById<AppBarLayout>(R.id.appBarLayout).height + rect.height() + slideHeight).toFloat()
            val offsetRatio = currentScrolled / scrollableTotal
            return if (offsetRatio < 1) offsetRatio else 1f
        }

    /**
     * Returns true when the given bottom differs from the bottom area's height, and also when the
     * bottom area cannot be found.
     */
    private fun isBottomAreaChanged(latestBottom: Int): Boolean {
        val bottomArea = findViewById<View>(com.vivo.base.agent.R.id.cardViewBottomArea) ?: return true
        return latestBottom != bottomArea.height
    }

    /**
     * For non-immersive cards, places the top area below the common query layout. Immersive cards
     * keep their rules unchanged. The rule is added to the existing params, so it applies on the
     * next layout pass.
     */
    private fun applyTopAreaRule(needImmersive: Boolean) {
        if (needImmersive) {
            return
        }
        val topArea = findViewById<View>(R.id.cardViewTopArea) ?: return
        val params: RelativeLayout.LayoutParams? = topArea.layoutParams as? RelativeLayout.LayoutParams
        params?.addRule(RelativeLayout.BELOW, R.id.commonTopQueryLayout)
    }

    /**
     * Fades the common header as the app bar collapses and passes the offset on to the top view.
     * Example: a 100 px header with 10 px margins gives mAppBarHeight 120. An offset of -60 then
     * gives ratio 0.5 and alpha 0.5, and any offset past -120 gives alpha 0.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (mAppBarHeight == 0) {
            commonHeader?.let { header ->
                val lp = header.layoutParams as ViewGroup.MarginLayoutParams
                mAppBarHeight = header.height + lp.topMargin + lp.bottomMargin
            }
        }
        val offsetRatio =
            if (abs(verticalOffset) > mAppBarHeight) 1f else abs(verticalOffset.toFloat() / mAppBarHeight)
        val alpha = if (1f < offsetRatio) 1f else 1 - offsetRatio
        commonHeader?.alpha = alpha
        // The full app bar height including its margins, which setTopViewProgress uses as the base
        // of its progress range.
        var appBarScrollableRange = 0
        findViewById<AppBarLayout>(R.id.appBarLayout)?.let { appBar ->
            val lp = appBar.layoutParams as ViewGroup.MarginLayoutParams
            appBarScrollableRange = appBar.height + lp.topMargin + lp.bottomMargin
        }
        onAppBarOffset(verticalOffset)
        setTopViewProgress(verticalOffset.toFloat(), appBarScrollableRange.toFloat())
    }

    /**
     * Registers for EventBus events each time the view enters a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d("BaikeQaCardView", "onAttachedToWindow")
        onAttach()
    }

    /**
     * The report runs before onDetach, so hybridview still exists and its height is counted in
     * headerScrollRatio's total.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d("BaikeQaCardView", "onDetachedFromWindow")
        if (!TextUtils.isEmpty(mReportId)) {
            val offsetRatio = headerScrollRatio
            mReportId?.let { HybridCardReporter.reportQuickAppTime(startTime, it, offsetRatio) }
            mReportId = null
        }
        onDetach()
    }

    /**
     * Here onDetach runs first, so hybridview is already null and the ratio's total is the app
     * bar's measured height alone.
     */
    override fun onCardHidden() {
        onDetach()
        if (!TextUtils.isEmpty(mReportId)) {
            val offsetRatio = headerScrollRatio
            mReportId?.let { HybridCardReporter.reportQuickAppTime(startTime, it, offsetRatio) }
            mReportId = null
        }
    }

    /**
     * Scrolls the nested scroll view to a module offset. When immediately is true, it collapses
     * the app bar and animates the scroll. When false, it jumps without touching the app bar.
     */
    override fun onSelected(oil_offset: Int, immediately: Boolean) {
        if (immediately) {
            val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
            appBarLayout.setExpanded(false)
            val scrollView = findViewById<NestedScrollViewWithStatus>(R.id.nestedScrollView)
            scrollView.smoothScrollTo(0, oil_offset)
        } else {
            val scrollView = findViewById<NestedScrollViewWithStatus>(R.id.nestedScrollView)
            scrollView.scrollTo(0, oil_offset)
        }
    }

    /**
     * Returns a new Rect on each call, holding the part of the nested scroll view that is visible
     * in its own coordinates.
     */
    val nestedScrollViewVisibilityRect: Rect
        get() {
            val rect = Rect()
            val scrollView = findViewById<NestedScrollViewWithStatus>(R.id.nestedScrollView);
            scrollView.getLocalVisibleRect(rect)
            return rect
        }

    fun onAppBarOffset(verticalOffset: Int) {
    }

    /**
     * Dispatches the style-change event with change_status_style set to the opposite of night
     * mode, so it is true in day mode.
     */
    override fun reportStyleChange() {
        val map = HashMap<String, Any>()
        map["change_status_style"] = !isNightMode
        FullScreenEventEngine.getInstance().dispatchEvent(38, map)
    }

    /**
     * Rebuilds the card for new data. Per-card report and scroll state is reset first. Then the
     * hybrid body, ceiling height, switch header, TTS row, tab strip and start tab are set up in
     * that order. The cast throws for any other data type, and for null as well.
     */
    override fun bindCardData(cardData: BaseCardData?) {
        super<ViscousHeadCardView>.bindCardData(cardData)
        cardData as BaikeQaCardData
        // The top view is built first because the tab strip is shown only when topView is
        // non-null.
        initTopView(cardData)
        slideHeight = 0
        mReportId = null
        lastPosition = 0
        selectedTabs.clear()
        startTime = System.currentTimeMillis()
        hybridCardData = cardData.hybridCardData
        hybridview?.bindCardData(hybridCardData)
        // Gives the hybrid view one module per tab.
        hybridview?.moduleCount = cardData.tabs.size
        // Night mode drops the hybrid background. In day mode only complex hybrid cards get the
        // white shape, and other cards keep whatever background they already had.
        if (isNightMode) {
            hybridview?.background = null
        } else {
            if (cardData.complexHybridCard)
                hybridview?.background = resources.getDrawable(R.drawable.shape_bg_white)
        }
        applyTopAreaRule(cardData.needImmersive)
        cardType = cardData.type
        title = cardData.title
        // Video cards force the ceiling to 0. For other cards a ceiling of 0 is left as is, while
        // a nonzero ceiling may get the font increase. With at most two tabs, the case in which
        // the tab strip stays hidden, 48 dp is then taken off.
        if (!cardData.isV5Video) {
            if (cardData.ceilingHeight != 0f) {
                if (FontSizeUtils.getSysFontLevel(AgentApplication.getContext()) > 3 && !cardData.isFontIncreaseAdded) {
                    // The increase grows with the font scale. For example, fontScale 1.25 gives 48
                    // * 1.25 - 48 = 12. Both heights get the same increase, so the equality test
                    // below still sees an untouched ceiling height. It is added once per data
                    // object, so binding the same data again does not add it again.
                    val add = 48 * resources.configuration.fontScale - 48
                    cardData.originCeilingHeight += add
                    cardData.ceilingHeight += add
                    cardData.isFontIncreaseAdded = true
                }
                if (cardData.tabs.size > 2) {
                    ceilingHeight = cardData.ceilingHeight
                } else {
                    // The equality test takes off the 48 only once per data object. Example:
                    // origin 200 and ceiling 200 become 200 and 152, so a later bind sees
                    // different values and keeps 152.
                    if (cardData.originCeilingHeight == cardData.ceilingHeight) {
                        cardData.ceilingHeight = cardData.ceilingHeight - 48
                    }
                    ceilingHeight = cardData.ceilingHeight
                }
            }
        } else {
            cardData.ceilingHeight = 0f
        }
        // Runs for every card, so a ceiling of 0 clears any minimum height left by an earlier
        // card.
        collapsingToolbarLayout!!.setMinimumHeight(AppLauncher.dpToPx(cardData.ceilingHeight))
        // isFold is the negation of isFoldInnerScreen. The unfold backgrounds and zero side
        // margins below therefore apply when the device is not on the inner screen.
        val isFold = !DeviceUtils.isFoldInnerScreen()
        val switcData = cardData.switchHeader
        // A present switch header is shown, the answer text loses its bottom padding, and the
        // switch view gets a talkback click action labelled with the button text.
        if (switcData != null) {
            findViewById<View>(R.id.switcher_header).visibility = VISIBLE
            commonHeader?.answerTv?.let { answerTv ->
                answerTv.setPadding(answerTv.paddingLeft, answerTv.paddingTop, answerTv.paddingRight, 0)
            }
            AccessibilityUtil.setCustomAction(
                findViewById<View>(R.id.switchView),
                findViewById<TextView>(R.id.switchButtonText)?.text as String?,
                context.getString(R.string.talkback_button),
                AccessibilityNodeInfoCompat.ACTION_CLICK,
                context.getString(R.string.talkback_activation)
            )
            if (isFold) {
                findViewById<View>(R.id.switcher_header)
                    .background = ResourcesCompat.getDrawable(
                    resources, R.drawable.shape_switcher_eatra_background_unfold,
                    null
                )
                val lp = findViewById<View>(R.id.switcher_header)
                    .layoutParams as? ViewGroup.MarginLayoutParams
                if (lp != null) {
                    lp.leftMargin = 0
                    lp.rightMargin = 0
                }
            }
            // A fresh adapter is created on each bind with this view as its callback. Items are
            // set only when the header provides a list.
            mSwitchAdapter = SwitchHeaderAdapter(getContext(), this)
            if (switcData.items != null) {
                mSwitchAdapter!!.setItems(switcData.items)
            }
            // Person headers use a 16 dp corner radius and load the picture with the person flag
            // set. Other headers use the standard view radius.
            val isPerson = TextUtils.equals(cardData.intentKey, "PERSON_QA")
            val authorLP =
                findViewById<View>(R.id.authorImage).layoutParams as ViewGroup.MarginLayoutParams
            val switchImageLP =
                findViewById<View>(R.id.switchImage).layoutParams as ViewGroup.MarginLayoutParams
            //适配原生卡片左右间距
            if (!isFold) {
                authorLP.leftMargin = resources.getDimensionPixelSize(R.dimen.common_content_padding)
                // The switch arrow's right margin mirrors the author image's left margin, so both
                // edges get the same inset.
                switchImageLP.rightMargin = authorLP.leftMargin
            } else {
                authorLP.leftMargin = resources.getDimensionPixelSize(R.dimen.page_horizontal_margin)
                switchImageLP.rightMargin = authorLP.leftMargin
            }
            if (isPerson) {
                mSwitchAdapter!!.setPersonMode(true)
                (findViewById<View>(R.id.authorImage) as ComRoundImageView).radius =
                    context.let {
                        DensityUtils.dpToPx(
                                    it, 16f).toFloat()
                    }
            } else {
                (findViewById<View>(R.id.authorImage) as ComRoundImageView).radius =
                    resources.getDimension(R.dimen.view_radius)
            }
            ImageLoader.getInstance().loadImageWithFlag(
                context.applicationContext, switcData.picture,
                findViewById<View>(R.id.authorImage) as ImageView,
                R.drawable.shape_all_img_default_background, R.drawable.shape_all_img_default_background, isPerson
            )
            // Shows "title(subtitle)" when the subtitle is present, otherwise just the title. The
            // size and colour spans cover only the title part, and are skipped when it is empty.
            val showText: CharSequence = if (TextUtils.isEmpty(switcData.subtitle)) switcData.titleOrEmpty() else (switcData.titleOrEmpty() + "(" + switcData.subtitle + ")")
            val spannable = SpannableStringBuilder(showText)
            val fstart = 0
            val fend = switcData.titleOrEmpty()?.length ?: 0
            if (fend > 0) {
                // Example: title "Tea" with subtitle "plant" shows "Tea(plant)", and the size and
                // colour spans cover indices 0 to 3.
                spannable.setSpan(RelativeSizeSpan(1.17f), fstart, fstart + fend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val color = context.resources.getColor(R.color.qa_travel_title_color)
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    fstart, fstart + fend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            (findViewById<View>(R.id.switchText) as TextView).text = spannable
            (findViewById<View>(R.id.switchImage) as ImageView).setImageDrawable(
                context.resources.getDrawable(
                    R.drawable.qa_switch_down,
                    null
                )
            )
            // While the dialog is showing, it returns false so the touch is not consumed.
            // Otherwise it returns true for every event, which keeps the later UP and CANCEL
            // events arriving after DOWN.
            findViewById<View>(R.id.switcher_header).setOnTouchListener(OnTouchListener setOnTouchListener@ { v, event ->
                if (mSwitchDialog?.isShowing == true) {
                    return@setOnTouchListener false
                }
                if (event.action == MotionEvent.ACTION_DOWN) {
                    ViewPressEffect.press(findViewById(R.id.switcher_header))
                } else if (event.action == MotionEvent.ACTION_UP) {
                    ViewPressEffect.release(findViewById(R.id.switcher_header))
                    // This performClick belongs to the card view itself, because the lambda has no
                    // receiver of its own.
                    performClick()
                    (findViewById<View>(R.id.switchImage) as ImageView).setImageDrawable(
                        context.resources.getDrawable(R.drawable.qa_switch_up, null)
                    )
                    // The arrow is flipped up before showSwitchDialog runs. The dialog's dismiss
                    // listener flips it back down.
                    showSwitchDialog(switcData)
                    HybridCardReporter.reportCardButton(hybridCardData, switcData.titleOrEmpty(), "")
                } else if (event.action == MotionEvent.ACTION_CANCEL) {
                    ViewPressEffect.release(findViewById(R.id.switcher_header))
                }
                return@setOnTouchListener true
            })
            // Reports the switch header's content exposure once per bind.
            HybridCardReporter.reportCardContent(hybridCardData, switcData.titleOrEmpty())
        } else {
            findViewById<View>(R.id.switcher_header).visibility = GONE
        }
        val ttsData = cardData.ttsExtraBean
        if (ttsData != null) {
            // The TTS row is shown only when both ttsQuery and extra are non-empty. The touch
            // listener below is attached either way.
            if (!TextUtils.isEmpty(ttsData.ttsQuery) && !TextUtils.isEmpty(ttsData.extra)) {
                // Off the inner screen, the row gets the unfold background and zero side margins.
                // On the inner screen, the content text gets 16 dp side margins instead.
                if (isFold) {
                    findViewById<View>(R.id.ttsExtra)
                        .background = ResourcesCompat.getDrawable(resources, R.drawable.shape_tts_eatra_background_unfold, null)
                    val lp = findViewById<View>(R.id.ttsExtra)
                        .layoutParams as? ViewGroup.MarginLayoutParams
                    if (lp != null) {
                        lp.leftMargin = 0
                        lp.rightMargin = 0
                    }
                } else {
                    val lp = findViewById<View>(R.id.ttsContent).layoutParams as? ViewGroup.MarginLayoutParams
                    if (lp != null) {
                        lp.leftMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 16f)
                        lp.rightMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 16f)
                    }
                }
                findViewById<View>(R.id.ttsExtra).visibility = VISIBLE
                (findViewById<View>(R.id.ttsContent) as CustomAnswerTextView).setContentWithTts(
                    ttsData.extra,
                    cardData.hybridCardData.nlgText, object : CustomAnswerTextView.OnShowMoreListener {
                        // When the text reports that its font shrank, the more indicator and top
                        // padding are applied through applyShowMore.
                        override fun onFontShrunk(showMore: Boolean) {
                            applyShowMore(showMore)
                        }
                    })
            } else {
                findViewById<View>(R.id.ttsExtra).visibility = GONE
            }
            findViewById<View>(R.id.ttsExtra).setOnTouchListener(OnTouchListener setOnTouchListener@ { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    ViewPressEffect.press(findViewById(R.id.ttsExtra))
                } else if (event.action == MotionEvent.ACTION_UP) {
                    ViewPressEffect.release(findViewById(R.id.ttsExtra))
                    performClick()
                    // On release, sends ttsQuery as a command, with sid and sole put into NLU
                    // slots first.
                    sendSwitchCommand(ttsData.ttsQuery, ttsData.sid, ttsData.sole)
                } else if (event.action == MotionEvent.ACTION_CANCEL) {
                    ViewPressEffect.release(findViewById(R.id.ttsExtra))
                }
                return@setOnTouchListener true
            })
        } else {
            findViewById<View>(R.id.ttsExtra).visibility = GONE
        }
        // When both rows are visible they are spaced 12 dp apart. When neither is visible, the
        // whole tts_header container and the switcher header are hidden.
        if (findViewById<View>(R.id.ttsExtra).visibility == VISIBLE ||
            findViewById<View>(R.id.switcher_header).visibility == VISIBLE
        ) {
            if (findViewById<View>(R.id.ttsExtra).visibility == VISIBLE &&
                findViewById<View>(R.id.switcher_header).visibility == VISIBLE
            ) {
                (findViewById<View>(R.id.ttsExtra).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    AppLauncher.dpToPx(12f)
            }
        } else {
            findViewById<View>(R.id.tts_header).visibility = GONE
            findViewById<View>(R.id.switcher_header).visibility = GONE
        }
        val tabList = cardData.tabs
        // Copies the tab list, so the adapter works on its own list rather than on the card data's
        // list.
        val tabs = ArrayList<String>(tabList)
        // This is computed for every card. With a single tab, the float division by zero gives
        // infinity, or NaN when the widths match, rather than throwing. The value is only used
        // when more than two tabs are shown.
        val tabGap = calculateTabSpacing(tabs)
        val layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        if (tabs.size > 2 && topView != null) {
            findViewById<View>(R.id.tabView).visibility = VISIBLE
            tabRecyclerView?.layoutManager = layoutManager
            val tabSpacing = resources.getDimensionPixelSize(R.dimen.baike_tab_space)
            val tabOffsetSpacing = tabSpacing
            LogUtils.i("BaikeQaCardView", "tab scroll enable: ${tabGap <= tabSpacing}")
            // Old decorations are removed first, so rebinding does not stack the spacing of
            // earlier cards.
            while ((tabRecyclerView?.itemDecorationCount ?: 0) > 0) {
                tabRecyclerView?.removeItemDecorationAt(0)
            }
            // If the even gap is no wider than the standard spacing, the strip scrolls: it uses
            // standard spacing and no padding, and shows the right shadow in day mode. Otherwise
            // the tabs fit, and the computed gap is used with side padding. Example: a gap of 100
            // px against a spacing of 60 px takes the second branch.
            if (tabGap <= tabSpacing) {
                if (!isNightMode) {
                    rightShadow?.visibility = VISIBLE
                }
                tabRecyclerView?.setPadding(0, 0, 0, 0)
                tabRecyclerView?.addItemDecoration(
                    BaikeTabItemDectoration(
                        tabSpacing,
                        tabOffsetSpacing
                    )
                )
            } else {
                tabRecyclerView?.setPadding(tabSpacing, 0, tabOffsetSpacing, 0)
                tabRecyclerView?.addItemDecoration(
                    BaikeTabItemDectoration(
                        tabGap.toInt()
                    )
                )
            }
            // A listener is added on each bind, and onDetach clears them all. The left shadow is
            // shown in day mode once the first fully visible tab is past index 0, and is set to
            // INVISIBLE when it returns to 0.
            tabRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (leftShadow != null) {
                        if ((recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstCompletelyVisibleItemPosition() > 0) {
                            if (leftShadow!!.visibility == GONE || leftShadow!!.visibility == INVISIBLE) {
                                if (!isNightMode) {
                                    leftShadow!!.visibility = VISIBLE
                                }
                            }
                        } else {
                            if (leftShadow!!.visibility == VISIBLE) {
                                leftShadow!!.visibility = INVISIBLE
                            }
                        }
                    }
                    // Whenever the last visible index rises above lastPosition, the newly revealed
                    // tabs are reported. selectedTabs then becomes the prefix before that index,
                    // which excludes the tab just reported.
                    val lastTabPos =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (lastTabPos > lastPosition) {
                        appendTabReport(lastTabPos, cardData.tabs)
                        lastPosition = lastTabPos
                        selectedTabs.clear()
                        selectedTabs.addAll(cardData.tabs.subList(0, lastTabPos))
                    }
                }
            })
        } else {
            findViewById<View>(R.id.tabView).visibility = GONE
        }
        val tempList: MutableList<String> = tabs
        // A tap notifies the hybrid view, highlights the tab, expands the top view and animates to
        // that tab's module offset. It then reports the tab name.
        val adapter = BaikeTabAdapter(context, tempList, true)
        adapter.setOnTabSelectListener(object : BaikeTabAdapter.OnTabSelectListener {
            override fun onTabSelected(position: Int) {
                hybridview?.sendClickEvent()
                adapter.setSelectedPosition(position)
                setTopViewActive(true)
                val offset: Int = mModuleOffsets.get(position)
                onSelected(offset, true)
                HybridCardReporter.reportCardButtonWithPage(
                    hybridCardData, tempList[position],
                    "", "TAB"
                )
            }
        })
        tabRecyclerView?.adapter = adapter
        tabAdapter = adapter
        LogUtils.d("BaikeQaCardView", "loadCardData data.startIndex = " + cardData.startIndex)
        // The start index is converted with toInt. A nonzero value sets pendingScroll, because the
        // module offsets are not known until onRefresh. A missing value selects tab 0.
        tabAdapter?.setSelectedPosition(cardData.startIndex?.let {
            pendingScroll = it.toInt() != 0
            it.toInt()
        } ?: 0)
        // A nonzero starting tab opens the top view in its expanded state.
        if (tabAdapter?.selectedPosition ?: 0 > 0) {
            val view = topView
            if (view is IBaseQaTopView) {
                view.setExpanded(true)
            }
        }
    }

    /**
     * Builds a new dialog on each call. It resets the engine and dismisses any previous dialog. It
     * gives up when more than one full-screen dialog level is open or when no current activity is
     * known.
     */
    private fun showSwitchDialog(switchData: SwitchHeaderBean) {
        EngineController.getInstance().resetEngine()
        if (mSwitchDialog != null) {
            mSwitchDialog!!.dismiss()
        }

        hybridview?.sendClickEvent()

        if (FloatFullscreenCardManager.getInstance().getDialogCount() > 1) {
            LogUtils.d("BaikeQaCardView", "switchHeaderClick level > 1 ")
            return
        }

        // Example: a 2400 px screen gives a cap of 1600. Title 100, items of 150 each and bottom
        // 80 fit for 8 items (100 + 150 × 9 + 80 = 1530). With 9 items the total is 1680, so the
        // window is capped at 1600.
        val maxDialogHeight =
            DensityUtils.getRealScreenHeight(AgentApplication.getContext()) * 2 / 3
        val itemCount = mSwitchAdapter?.itemCount ?: 0
        val itemHeight = resources.getDimension(R.dimen.baike_qa_switch_dialog_item_height)
        val bottomHeight = resources.getDimension(R.dimen.baike_qa_switch_dialog_bottom_margin)
        val titleHeight = resources.getDimension(R.dimen.baike_qa_switch_dialog_title_height)

        val currentActivity = AgentApplication.getCurrentActivityRef()?.get()
        if (currentActivity == null) {
            LogUtils.d("BaikeQaCardView", "currentActivity is null")
            return
        }

        val alertDialogBuilder = AlertDialog.Builder(
            currentActivity,
            VigourThemeUtil.getAlertDialogStyle()
        )

        val dialogView = LayoutInflater.from(context).inflate(R.layout.qa_switch_dialog_layout, null)
        val rvPhotoListEntity = dialogView.findViewById<RecyclerView>(R.id.switchEntityRv)
        switchTitleOne = dialogView.findViewById(R.id.switchTitleTv_one)
        switchTitleTwo = dialogView.findViewById(R.id.switchTitleTv_two)
        switchLayout = dialogView.findViewById(R.id.switchLayout)
        switchTitleOne?.text = switchData.brief
        switchTitleTwo?.text = switchData.icon
        FontsUtils.applyFontWeight75(switchTitleOne)
        FontsUtils.applyFontWeight75(switchTitleTwo)
        val mProductName = dialogView.findViewById<TextView>(R.id.switchBottomTv)

        // Runs after both titles are set, because it reads their text for the announcement.
        setDialogAccessibility()
        mProductName.setOnClickListener {
            mSwitchDialog?.dismiss()
        }
        rvPhotoListEntity.adapter = mSwitchAdapter
        rvPhotoListEntity.layoutManager = LinearLayoutManager(context)
        alertDialogBuilder.setView(dialogView)
        mSwitchDialog = alertDialogBuilder.create()
        mSwitchDialog?.let {
            it.setCanceledOnTouchOutside(true)
            // On any dismiss, the listener resets the adapter to item 0 and flips the arrow down.
            // It sends VISIBLE to the hybrid view unless a custom dismiss suppressed that, clears
            // the suppression and turns off full-screen navigation.
            it.setOnDismissListener { dialog: DialogInterface ->
                mSwitchAdapter?.setSelectedPosition(0)
                (findViewById<View>(R.id.switchImage) as ImageView).setImageDrawable(
                    it.context.resources.getDrawable(
                        R.drawable.qa_switch_down,
                        null
                    )
                )
                if (!suppressVisibility)
                    hybridview?.sendVideoStatus("VISIBLE_STATUS", VISIBLE)
                suppressVisibility = false
                FullScreenStateHolder.getInstance().navigable = false
            }
            it.show()

            // One extra item height is added to the item count in the height estimate before it is
            // compared with the cap.
            if (titleHeight + itemHeight * (itemCount + 1) + bottomHeight > maxDialogHeight) {
                it.window?.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    maxDialogHeight
                )
            }
        }

        // Only when the card's own context is a live Activity does it show the dialog again,
        // report the content, tell the hybrid video INVISIBLE and turn on full-screen navigation.
        // For any other context these steps are skipped, although the dialog was already shown
        // above.
        context?.takeIf { it is Activity && !(it as Activity).isDestroyed }?.run {
            mSwitchDialog?.show()
            HybridCardReporter.reportCardContent(
                hybridCardData,
                resources.getString(R.string.baike_switch_dialog_data_export_content)
            )
            hybridview?.sendVideoStatus("VISIBLE_STATUS", View.INVISIBLE)

            FullScreenStateHolder.getInstance().navigable = true
        }
    }

    /**
     * A custom dismiss sets suppressVisibility before dismiss() runs, so the dismiss listener that
     * fires then skips the VISIBLE status. A button report is sent either way.
     */
    override fun onSwitchDialogDismiss(position: Int, isCustomDismiss: Boolean) {
        if (isCustomDismiss) {
            suppressVisibility = true
        }
        mSwitchDialog?.dismiss()
        HybridCardReporter.reportCardButton(
            hybridCardData, resources.getString(R.string.baike_switch_dialog_data_export_content), "")
    }

    /**
     * Gives the dialog layout a talkback click action announced as a pop-up window, with both
     * dialog titles in its description.
     */
    private fun setDialogAccessibility() {
        AccessibilityUtil.setActions(
            switchLayout, context.getString(R.string.talkback_pop_window),
            context.getString(
                R.string.talkback_title_content, switchTitleOne?.text.toString(),
                switchTitleTwo?.text.toString()
            ),
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK
        )
    }

    /**
     * The slots are put before sendCommand so that the command is sent with them.
     */
    private fun sendSwitchCommand(cmd: String, cardId: String, soleId: String) {
        hybridview?.sendClickEvent()
        EventDispatcher.getInstance().putNluSlot("hybrid_sid", cardId)
        EventDispatcher.getInstance().putNluSlot("hybrid_sole", soleId)
        EventDispatcher.getInstance().sendCommand(cmd, 36, false)
    }

    /**
     * Only true changes anything: it shows the more indicator, removes the vertical centring and
     * adds 11 dp of top padding. False leaves the layout as an earlier call set it.
     */
    private fun applyShowMore(shown: Boolean) {
        LogUtils.d("BaikeQaCardView", "isShowMore $shown")
        if (shown) {
            ttsMoreView?.visibility = VISIBLE
            val lp = findViewById<View>(R.id.ttsContent).layoutParams as RelativeLayout.LayoutParams
            lp.removeRule(RelativeLayout.CENTER_VERTICAL)
            findViewById<View>(R.id.ttsContent)
                .setPadding(0, DensityUtils.dpToPx(AgentApplication.getContext(), 11f), 0, 0)
        }
    }

    /**
     * Does nothing when the top view is absent or does not implement IBaseQaTopView.
     */
    private fun setTopViewActive(expanded: Boolean) {
        val topView = topView
        if (topView is IBaseQaTopView) {
            topView.setExpanded(expanded)
        }
    }

    /**
     * Entries are joined with "^". When position is at most one past the reported prefix, the loop
     * is skipped and only tabs[position] is sent. Example: with 4 tabs reported and position 5,
     * the report is just the tab at index 5.
     */
    private fun appendTabReport(position: Int, tabs: List<String>) {
        var tabReport = ""
        if (position - selectedTabs.size > 1 && tabs.size >= position) {
            for (i in selectedTabs.size until position) {
                tabReport += """${tabs[i]}^"""
            }
        }
        // The entry after the loop is the tab at position.
        // For example, 2 tabs already reported, position 5 and 6 tabs give "t2^t3^t4^t5". tabs is
        // never empty here because a visible item position exists.
        tabReport += tabs[position]
        HybridCardReporter.reportCardContent(hybridCardData, tabReport)
    }

    /**
     * Sums a fixed width chosen by each tab's character count: 2, 3 or 4 characters map to their
     * dimension, and any other length adds 0. Example: tabs of lengths 2, 3 and 7 add only the
     * two-word and three-word widths.
     */
    private fun calculateTabsWidth(tabs: List<String>): Int {
        var len = 0
        for (tab in tabs) {
            val tabStrLength = tab.length
            len += when (tabStrLength) {
                2 -> {
                    resources.getDimensionPixelSize(R.dimen.full_screen_tab_two_word_width)
                }

                3 -> {
                    resources.getDimensionPixelSize(R.dimen.full_screen_tab_three_word_width)
                }

                4 -> {
                    resources.getDimensionPixelSize(R.dimen.full_screen_tab_four_word_width)
                }

                else -> {
                    0
                }
            }
        }
        return len
    }

    /**
     * Splits the width left after the tabs evenly over the gaps between them. Example: a width of
     * 1080 with tabs totalling 780 across 4 tabs gives 300 / 3 = 100 px. The fold_screen_width
     * dimension is used off the inner screen, and normal_screen_width on it.
     */
    private fun calculateTabSpacing(tabs: List<String>): Float {
        if (!DeviceUtils.isFoldInnerScreen()) {
            return ((resources.getDimensionPixelSize(R.dimen.fold_screen_width)
                    - calculateTabsWidth(tabs)).toFloat()) / (tabs.size - 1)
        }
        return ((resources.getDimensionPixelSize(R.dimen.normal_screen_width)
                - calculateTabsWidth(tabs)).toFloat()) / (tabs.size - 1)
    }

    /**
     * Maps the header style to a top-view factory code. A null or unknown style falls back to the
     * default code, and "no_top_view" leaves topView null, which also keeps the tab strip hidden.
     */
    private fun initTopView(cardData: BaikeQaCardData?) {
        LogUtils.d("BaikeQaCardView", "initTopView cardData?.srcIntentKey = " + cardData?.headerLayoutStyle)
        topView = when (cardData?.headerLayoutStyle) {
            "full-size" -> {
                QaTopViewFactory.createView(context, 71001)
            }

            "video_text" -> {
                QaTopViewFactory.createView(context, 71004)
            }

            "no_top_view" -> {
                null
            }

            "video" -> {
                QaTopViewFactory.createView(context, 71002)
            }

            else -> {
                QaTopViewFactory.createView(context, 71003)
            }
        }
        val topViewTopMargin = 12

        // The view is wired and added only when it implements IBaseQaTopView and the card is not a
        // V5 video. In other cases topView stays set but is not placed in the layout.
        if (topView != null && topView is IBaseQaTopView && cardData?.isV5Video != true) {
            val baseTopView = topView as IBaseQaTopView
            baseTopView.setClickListener(this)
            baseTopView.bindCardData(cardData)
            val topLayout = findViewById<RelativeLayout>(R.id.top_view)
            topLayout?.addView(topView)
        }
        // The top margin is set only when the view has layout params. It is 0 for a second-level
        // card while more than one dialog level is open, and 12 dp otherwise.
        if (topView?.layoutParams != null) {
            val lp = topView!!.layoutParams as ViewGroup.MarginLayoutParams
            if (FloatFullscreenCardManager.getInstance().getDialogCount() > 1 &&
                cardData?.secondLevelCardFlag == true
            ) {
                lp.topMargin = DensityUtils.dpToPx(context, 0f)
            } else {
                lp.topMargin = DensityUtils.dpToPx(context, topViewTopMargin.toFloat())
            }
        }
    }

    /**
     * Moves the highlighted tab from a scroll offset. forward is not read. When absolutePos is
     * false, the index only moves forward. Example: with offsets [0, 500, 1200, 2000] and tab 0,
     * offset 700 stops at i = 1 because 700 < 1200, so the index becomes 1. Any offset of at least
     * 2000 selects 3.
     */
    override fun onSelectedTab(offset: Int, absolutePos: Boolean, forward: Boolean) {
        tabAdapter?.run {
            var index = selectedPosition
            val moduleOffsetCount = mModuleOffsets.size()
            if (!absolutePos) {
                setTopViewActive(true)
                for (i in 0 until moduleOffsetCount) {
                    if (i < moduleOffsetCount - 1 && offset < mModuleOffsets[i + 1]) {
                        index = if (index < i) i else index
                        break
                    } else if (offset >= mModuleOffsets[moduleOffsetCount - 1]) {
                        index = moduleOffsetCount - 1
                    }
                }
            } else {
                // When absolutePos is true, the index only moves back, to the i for which
                // offsets[i-1] < offset <= offsets[i]. Example: from tab 3, offset 900 lies in
                // (500, 1200], so the index becomes 2. An offset of 0 collapses the top view and
                // selects tab 0.
                if (offset != 0) {
                    var i = moduleOffsetCount - 1
                    while (i >= 0) {
                        if (i > 0 && offset <= mModuleOffsets[i] && offset > mModuleOffsets[i - 1]) {
                            index = if (index > i) i else index
                            break
                        }
                        i--
                    }
                } else {
                    setTopViewActive(false)
                    index = 0
                }
            }
            // The strip is scrolled only on a real change. With no offsets at all, neither loop
            // runs and the selection stays, except for offset 0.
            if (index != selectedPosition) {
                setSelectedPosition(index)
                tabRecyclerView?.smoothScrollToPosition(index)
            }
        }
    }

    /**
     * Unregisters from EventBus, unhooks the hybrid callback and tab scroll listeners, and drops
     * the hybrid view and its data. Later safe calls through hybridview then do nothing.
     */
    fun onDetach() {
        LogUtils.d("BaikeQaCardView", "onDetached")
        EventBus.getDefault().unregister(this)
        hybridview?.bindMessageCallback(null)
        tabRecyclerView?.clearOnScrollListeners()
        hybridview = null
        hybridCardData = null
    }

    /**
     * EventBus rejects a second registration of the same subscriber, so each call here must be
     * preceded by an unregister or be the first call. onEvent supplies the required subscriber
     * method.
     */
    fun onAttach() {
        LogUtils.d("BaikeQaCardView", "onAttached")
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread. Action 35 applies only when the event title equals this card's
     * title. With Kotlin's nullable equals, two null titles also match. Action 39 closes the
     * switch dialog and resets the top view. Other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FullScreenInteractionEvent) {
        LogUtils.i(
            "BaikeQaCardView", "onEvent event.getAction() = " + event.action +
                    ", tabAdapter?.mSelectPos = " + tabAdapter?.selectedPosition
        )
        when (event.action) {
            35 -> if (title.equals(event.tiTle)) {
                // Tab 0 is skipped, and any other selected tab is scrolled back into view.
                if (tabAdapter?.selectedPosition != 0) {
                    tabRecyclerView?.smoothScrollToPosition(tabAdapter?.selectedPosition ?: 0)
                }
            }

            39 -> {
                mSwitchDialog?.dismiss()
                val topView = topView
                if (topView is IBaseQaTopView) {
                    topView.reset()
                }
            }

            else -> {}
        }
    }

    /**
     * Only the "entranceClick" value acts: it notifies the hybrid view and reports an atlas click
     * when hybrid data is still bound.
     */
    override fun onItemClick(s: String?) {
        if (s == "entranceClick") {
            hybridview?.sendClickEvent()
            hybridCardData?.run {
                FullScreenDataReport.reportClick(this, "atlas", null)
            }
        }
    }

    /**
     * Passes the requested source type straight to the hybrid view.
     */
    override fun onMoreClick(type: String?) {
        hybridview?.sendChangeSource(type)
    }

    /**
     * Progress is the absolute offset divided by the scroll range minus the ceiling in pixels.
     * Example: a 600 px range and a 50 dp ceiling at density 3 (150 px) give 225 / 450 = 0.5 for
     * an offset of -225.
     */
    fun setTopViewProgress(startHeight: Float, collasedHeight: Float) {
        val progress =
            abs(startHeight) / (collasedHeight - AppLauncher.dpToPx(ceilingHeight))
        val topView = topView
        if (topView is IBaseQaTopView) {
            topView.setAlpha2(progress)
        }
    }

    /**
     * Replaces the module offsets with the hybrid view's current list when it provides one. It
     * then runs the pending start-tab scroll once. pendingScroll is cleared even if no offsets
     * arrived, and in that case the scroll goes to 0.
     */
    override fun onRefresh() {
        hybridview?.run {
            val updateArray = moduleDisList
            updateArray?.let {
                LogUtils.i(
                    "BaikeQaCardView", "origin sparseIntArray " +
                            "$mModuleOffsets updateSparseIntArray $it"
                )
                mModuleOffsets = it
            }
        }
        if (pendingScroll) {
            pendingScroll = false
            onSelected(mModuleOffsets.get(tabAdapter?.selectedPosition ?: 0), true)
        }
    }

    /**
     * Read from a resource boolean on every access, so the value follows the current configuration
     * rather than being cached.
     */
    private val isNightMode: Boolean
        get() = AgentApplication.getContext().resources.getBoolean(R.bool.night_mode)
}
