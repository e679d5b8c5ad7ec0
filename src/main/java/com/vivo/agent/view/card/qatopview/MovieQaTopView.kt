/*
 * Fills the header of a movie answer card from a BaikeQaCardData and turns taps into playback
 * launches or a play-source picker. bindCardData writes the poster, title, year/country, tags and
 * length into a start layout and an end layout, which setAlpha2 and setExpanded cross-fade. It
 * then builds sourceList, preferring one source key over the rest, and hands it to a
 * MovieSrcAdapter. setClickListener creates that adapter, so it must run before bindCardData, or
 * the checked position and picker list are never set. The play button reads the adapter's checked
 * position to pick an entry, and the picker dialog shares the same adapter and commits a changed
 * choice when it is dismissed.
 */
package com.vivo.agent.view.card.qatopview

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.intentparser.appselector.AppSelectUtil
import com.vivo.agent.intentparser.appselector.AppSelectorManager
import com.vivo.agent.model.carddata.BaikeQaCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.speech.PayloadBuilder
import com.vivo.agent.speech.PayloadSender
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.custom.ComRoundImageView
import com.vivo.aisdk.net.payload.VivoPayload

/**
 * 电影百科卡片的头部视图
 */
class MovieQaTopView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, MovieSrcAdapter.OnItemClickListener, QaTopCard {
    /**
     * Receives the picked source index, as a string, when a picker dismissal changes the committed
     * choice; it may stay null.
     */
    private var listener: QaTopClickListener? = null
    /**
     * The picker currently built by onClick, kept so item clicks, the cancel button and reset can
     * dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created once in setClickListener and reused for every bind and every picker, so its checked
     * position carries over between them.
     */
    private var adapter: MovieSrcAdapter? = null
    private var cardData: BaikeQaCardData? = null
    /**
     * Entries behind both the picker and the play button; after bindCardData it holds either just
     * the preferred source or every non-null source in server order.
     */
    private var sourceList: ArrayList<QaCardInfo>? = ArrayList<QaCardInfo>()

    // Child views already looked up, by id
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun setClickListener(clickListener: QaTopClickListener?) {
        listener = clickListener
        // getDimension already returns pixels, so the size is applied with the pixel unit to avoid
        // scaling it a second time.
        findViewCached<Button>(R.id.movie_play)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_small))
        findViewCached<Button>(R.id.movie_play)!!.setOnClickListener(this)
        findViewCached<LinearLayout>(R.id.movie_source)!!.setOnClickListener(this)
        findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.setOnClickListener(this)
        // The spoken label uses the button's text at this moment; text that bindCardData sets
        // later is not read back here.
        setupPlayButtonAccessibility()
        adapter = MovieSrcAdapter(AgentApplication.getContext(), this)
    }

    /**
     * Rebinds every header field and rebuilds sourceList; the adapter must already exist for the
     * checked position and the picker items to be updated.
     */
    override fun bindCardData(data: BaseCardData?) {
        // Any other card type, or null, makes this cast throw.
        cardData = data as BaikeQaCardData
        ImageLoader.getInstance().loadImageWithFlag(context, cardData!!.poster,
                findViewCached<ComRoundImageView>(R.id.still_view), R.drawable.shape_all_img_default_background,
                R.drawable.layer_list_img_default_15, false)
        VarFontUtils.setFontWeightDefault(findViewCached<TextView>(R.id.movie_name), 70)
        findViewCached<TextView>(R.id.movie_name)!!.text = cardData!!.title
        findViewCached<TextView>(R.id.movie_name_end)!!.text = cardData!!.title

        //年份
        if (TextUtils.isEmpty(cardData!!.pubYearInfo.toString())) {
            findViewCached<TextView>(R.id.movie_time_from)!!.text = cardData!!.pubCountryInfo

        } else if (!TextUtils.isEmpty(cardData!!.pubCountryInfo.toString())) {
            findViewCached<TextView>(R.id.movie_time_from)!!.text = cardData!!.pubYearInfo.toString() + " | " + cardData!!.pubCountryInfo

        } else {
            findViewCached<TextView>(R.id.movie_time_from)!!.text = cardData!!.pubYearInfo.toString()
        }
        //视频标签
        findViewCached<TextView>(R.id.movie_flag)!!.text = cardData!!.videoTagsInfo
        //总集数目
        findViewCached<TextView>(R.id.movie_length)!!.text = cardData!!.videoLengthInfo
        // The end layout shows one compact line made by joining the three start-layout texts with
        // spaces, so it must be set after those texts.
        findViewCached<TextView>(R.id.movie_info_end)!!.text = findViewCached<TextView>(R.id.movie_time_from)!!.text.toString() + " " +
                findViewCached<TextView>(R.id.movie_flag)!!.text.toString() + " " + findViewCached<TextView>(R.id.movie_length)!!.text.toString()
        // Cleared first so a rebind never keeps entries from the previous card.
        if (sourceList != null) {
            sourceList!!.clear()
        }
        val playSourceBeanList = cardData!!.playSourceBeanList
        // A null list is treated as empty, so both source loops and the accessibility setup are
        // skipped.
        val size = if (playSourceBeanList == null) 0 else playSourceBeanList.size
        LogUtils2.info(TAG, "loadQaTopData size = $size")
        var index = -1
        // The first entry's icon and spoken name are applied up front; the loops below may then
        // replace the icon with the chosen source's icon.
        if (size > 0) {
            val source = playSourceBeanList!![0]
            ImageLoader.getInstance().loadImageWithFlag(context, source?.icon,
                    findViewCached(R.id.movie_source_image) as ComRoundImageView?, R.drawable.shape_all_img_default_background, R.drawable.shape_all_img_default_background, false)
            var searchTitle = ""
            when (source?.source) {
                "maoyan" -> searchTitle = context.getString(R.string.talkback_maoyan)
                "iqiyi" -> searchTitle = context.getString(R.string.talkback_iqy)
                "tencent" -> searchTitle = context.getString(R.string.talkback_tencent)
                "youku" -> searchTitle = context.getString(R.string.talkback_youku)
            }
            // A switch action is added only when there is more than one source to switch between;
            // otherwise the area only gets a description.
            if (size > 1) {
                AccessibilityUtil.setCustomAction(findViewCached<View>(R.id.movie_source) as LinearLayout, context.getString(R.string.talkback_video_source, searchTitle), "", AccessibilityNodeInfo.ACTION_CLICK, context.getString(R.string.qa_switch))
            } else {
                findViewCached<LinearLayout>(R.id.movie_source)!!.contentDescription = context.getString(R.string.talkback_video_source, searchTitle)
            }
        }
        /**
         * 当后台返回的播放源中有猫眼时, 默认推荐猫眼
         */
        run {
            // Looks for the preferred source key; the first match wins and sets index, which skips
            // the fallback loop.
            var i = 0
            while (i < size) {
                val source = playSourceBeanList!![i]
                if ("maoyan" == source?.source) {
                    if (adapter != null) {
                        adapter!!.setCheckedPosition(0)
                    }
                    // A missing icon makes the source views INVISIBLE here, so they keep their
                    // space, whereas the fallback path uses GONE.
                    if (TextUtils.isEmpty(source.icon)) {
                        findViewCached<LinearLayout>(R.id.movie_source)!!.visibility = View.INVISIBLE
                        findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.visibility = View.INVISIBLE
                        findViewCached<ComRoundImageView>(R.id.movie_change_source_image)!!.visibility = View.INVISIBLE
                    } else {
                        findViewCached<LinearLayout>(R.id.movie_source)!!.visibility = View.VISIBLE
                        findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.visibility = View.VISIBLE
                        ImageLoader.getInstance().loadImageWithFlag(context, source.icon,
                                findViewCached(R.id.movie_source_image) as ComRoundImageView?, R.drawable.shape_all_img_default_background, R.drawable.shape_all_img_default_background, false)
                    }
                    if (TextUtils.isEmpty(source.text)) {
                        findViewCached<Button>(R.id.movie_play)!!.visibility = View.GONE
                        findViewCached<Button>(R.id.movie_play)!!.text = null
                    } else {
                        findViewCached<Button>(R.id.movie_play)!!.visibility = View.VISIBLE
                        findViewCached<Button>(R.id.movie_play)!!.text = source.text
                    }
                    // Only the preferred entry is kept, so sourceList has size 1 and the
                    // change-source arrow is hidden further down.
                    if (sourceList != null) {
                        sourceList!!.clear()
                    }
                    sourceList?.add(source)
                    index = i
                    break
                }
                i++
            }
        }
        // Fallback when no preferred source exists: every non-null entry is added, and the first
        // one met while the adapter reports no checked position (-1) drives the icon and the
        // button.
        if (index == -1) {
            var i = 0
            while (i < size) {
                val source = playSourceBeanList!![i]
                if (adapter != null && adapter!!.getCheckedPosition() == -1) {
                    if (sourceList != null) {
                        // sourceList.size is the slot this entry will take, because only non-null
                        // entries are added; for entries [null, A], at i = 1 the size is 0, which
                        // is A's slot.
                        adapter!!.setCheckedPosition(sourceList!!.size)
                    }
                    source?.let { it ->
                        if (TextUtils.isEmpty(it.icon)) {
                            findViewCached<LinearLayout>(R.id.movie_source)!!.visibility = View.GONE
                            findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.visibility = View.GONE
                            findViewCached<ComRoundImageView>(R.id.movie_change_source_image)!!.visibility = View.GONE
                        } else {
                            findViewCached<LinearLayout>(R.id.movie_source)!!.visibility = View.VISIBLE
                            findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.visibility = View.VISIBLE
                            ImageLoader.getInstance().loadImageWithFlag(context, it.icon,
                                    findViewCached(R.id.movie_source_image) as ComRoundImageView?, R.drawable.shape_all_img_default_background, R.drawable.shape_all_img_default_background, false)
                        }
                    }
                    source?.let {
                        if (TextUtils.isEmpty(it.text)) {
                            findViewCached<Button>(R.id.movie_play)!!.visibility = View.GONE
                            findViewCached<Button>(R.id.movie_play)!!.text = null
                        } else {
                            findViewCached<Button>(R.id.movie_play)!!.visibility = View.VISIBLE
                            findViewCached<Button>(R.id.movie_play)!!.text = it.text
                        }
                    }
                }
                // Null entries are skipped, so sourceList indexes can be smaller than the server
                // list's indexes.
                source?.let {
                    sourceList?.add(it)
                }
                i++
            }
        }
        // The adapter gets the same list object, so the picker rows line up with the indexes used
        // in onClick and applySourceSelection.
        adapter?.let { sourceList?.let { it1 -> adapter?.setItems(it1) } }
        // The switch arrow is shown only when there is a real choice, that is, more than one kept
        // entry.
        if (sourceList != null && sourceList!!.size > 1) {
            findViewCached<ComRoundImageView>(R.id.movie_change_source_image)!!.visibility = View.VISIBLE
        } else {
            findViewCached<ComRoundImageView>(R.id.movie_change_source_image)!!.visibility = View.GONE
        }
        // Two reports are sent: the key of the first kept source (empty when none are kept), then
        // the button's text, which is empty when the button was hidden with null text.
        var source: String? = ""
        if (sourceList != null && sourceList!!.size > 0) {
            source = sourceList!![0].source
        }
        HybridCardReporter.reportCardContent(cardData?.hybridCardData, source)
        HybridCardReporter.reportCardContent(cardData?.hybridCardData, findViewCached<Button>(R.id.movie_play)!!.text.toString())
    }

    /**
     * Only the expanded state is applied here; passing false leaves both alphas unchanged.
     */
    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            findViewCached<RelativeLayout>(R.id.movie_start_layout)!!.alpha = 0.0f
            findViewCached<RelativeLayout>(R.id.movie_end_layout)!!.alpha = 1.0f
        }
    }

    /**
     * Cross-fades the two layouts so their alphas always add up to 1; for example, 0.3 gives the
     * start layout 0.7 and the end layout 0.3.
     */
    override fun setAlpha2(alpha: Float) {
        findViewCached<RelativeLayout>(R.id.movie_start_layout)!!.alpha = 1 - alpha
        findViewCached<RelativeLayout>(R.id.movie_end_layout)!!.alpha = alpha
    }

    private fun setupPlayButtonAccessibility() {
        AccessibilityUtil.setCustomAction(findViewCached<View>(R.id.movie_play) as Button, (findViewCached<View>(R.id.movie_play) as Button).text.toString(), resources.getString(R.string.talkback_button),
                AccessibilityNodeInfo.ACTION_CLICK, resources.getString(R.string.talkback_video_play))
    }

    /**
     * Handles the play button and the two source views; the branches below are matched by
     * comparing ids taken from the cached views.
     */
    override fun onClick(v: View?) {
        var packageName: String? = null
        var appName: String? = null
        val source: QaCardInfo?
        when (v?.id) {
            findViewCached<Button>(R.id.movie_play)!!.id -> { //跳到第三方播放
                LogUtils2.info(TAG, "movie_play")
                // Falls back to slot 0 when there is no adapter or nothing is checked; sourceList
                // is then indexed directly with this position.
                val position = if (adapter != null && adapter!!.getCheckedPosition() >= 0) adapter!!.getCheckedPosition() else 0
                source = if (sourceList == null) null else sourceList!![position]
                // Maps the source key to the app name and package used for the install check and
                // the search request; an unknown key leaves both null.
                when (source?.source) {
                    "tencent" -> {
                        appName = "腾讯视频"
                        packageName = "com.tencent.qqlive"
                    }
                    "youku" -> {
                        appName = "优酷"
                        packageName = "com.youku.phone"
                    }
                    "maoyan" -> {
                        appName = "猫眼"
                        packageName = "com.sankuai.movie"
                    }
                    "iqiyi" -> {
                        appName = "爱奇艺"
                        packageName = "com.qiyi.video"
                    }
                }
                LogUtils2.info(TAG, "source?.getSource() = " + source?.source)
                var jumpUrl: String? = null
                //锁屏状态
                val isKeyguard = SpecialStateBaseUtil.isKeyguardLocked2(context)
                // While the keyguard is locked, the link is sent as an open-url payload instead of
                // starting an activity directly.
                if (isKeyguard) {
                    if ("maoyan" == source?.source) {
                        PayloadSender.dispatch(PayloadBuilder.buildOpenUrl(source!!.hapLink) as VivoPayload?)
                    } else {
                        // Other sources open their app link only if the mapped package is
                        // installed; otherwise a search for that app is requested by name and
                        // package.
                        if (AppSelectUtil.isAppInstalled(AgentApplication.getContext(), packageName)) {
                            PayloadSender.dispatch(PayloadBuilder.buildOpenUrl(source?.appLink) as VivoPayload?)
                        } else {
                            AppSelectorManager.getInstance().requestJumpToSearchApp(appName, packageName)
                        }
                    }
                } else {
                    // When unlocked, the preferred source is opened through its hap link with a
                    // VIEW intent.
                    if ("maoyan" == source?.source) {
                        try {
                            val uri = Uri.parse(source!!.hapLink)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            // The intent is started from the application context, which is not an
                            // Activity, so Android needs NEW_TASK for it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            AgentApplication.getContext().startActivity(intent)
                            // jumpUrl is set only after startActivity returns, so the report below
                            // carries null when the launch failed or the screen was locked.
                            jumpUrl = source.hapLink
                        } catch (e: ActivityNotFoundException) {
                            LogUtils2.error(TAG, "open maoyan start activity error!")
                        }
                    } else {
                        // Both values are set only for the four mapped keys; for any other key
                        // this branch does nothing but the report.
                        if (appName != null && packageName != null) {
                            LogUtils2.info(TAG, "movie_play 1")
                            if (AppSelectUtil.isAppInstalled(AgentApplication.getContext(), packageName)) {
                                LogUtils2.info(TAG, "movie_play 2 source.getAppLink() = " + source?.appLink)
                                // An installed app with an empty app link leads to no launch and
                                // only a log line.
                                if (!TextUtils.isEmpty(source?.appLink)) {
                                    try {
                                        val uri = Uri.parse(source!!.appLink)
                                        val intent = Intent(Intent.ACTION_VIEW, uri)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        AgentApplication.getContext().startActivity(intent)
                                        jumpUrl = source?.appLink
                                    } catch (e: ActivityNotFoundException) {
                                        LogUtils2.error(TAG, "openQuickApp start activity error!")
                                    }
                                } else {
                                    LogUtils2.info(TAG, "movie_play 3")
                                }
                            } else {
                                LogUtils2.info(TAG, "movie_play 4")
                                AppSelectorManager.getInstance().requestJumpToSearchApp(appName, packageName)
                            }
                        }
                    }
                }
                // The click is reported in every case, with the button's text and whatever jumpUrl
                // ended up as.
                HybridCardReporter.reportCardButtonWithPage(cardData?.hybridCardData,
                        findViewCached<Button>(R.id.movie_play)!!.text.toString(), jumpUrl, AgentApplication.getContext().getString(R.string.qa_baike_module_topview_name))
            }

            // Either the source icon or its surrounding area opens the picker.
            findViewCached<ComRoundImageView>(R.id.movie_source_image)!!.id, findViewCached<LinearLayout>(R.id.movie_source)!!.id -> { //切换数据源
                LogUtils2.info(TAG, "movie_source itemCount = " + adapter?.itemCount)
                // The picker opens only when the adapter holds more than one entry; with one or
                // none, only the report below runs.
                if ((if (adapter == null) 0 else adapter!!.itemCount) > 1) {
                    SmartVoiceManager.getInstance().onNetReady()
                    // The dialog is built on the application's current activity rather than on
                    // this view's context.
                    val builder: AlertDialog.Builder = AlertDialog.Builder(AgentApplication.getCurrentActivity(), 51314792)
                    val customView: View = LayoutInflater.from(context).inflate(R.layout.movie_qa_source_list_layout, null)
                    builder.setView(customView)
                    builder.apply {
                        setTitle("播放来源")
                        // The cancel button only dismisses the dialog; the choice is applied by
                        // the dismiss listener.
                        setNegativeButton("取消") { dialog, which ->
                            this@MovieQaTopView.dismissDialog(dialog, which)
                        }
                        // Every dismissal (cancel, touch outside, item click or reset) passes
                        // through here, so this is the only place a new choice is committed.
                        setOnDismissListener {
                            alertDialog ->
                            this@MovieQaTopView.applySourceSelection(alertDialog)
                        }
                    }

                    val recyclerView: RecyclerView = customView.findViewById(R.id.movie_source_list)
                    // The picker uses the shared adapter, so a row checked in the dialog is the
                    // same checked position the play button reads.
                    recyclerView.setAdapter(adapter)
                    recyclerView.setLayoutManager(LinearLayoutManager(context))
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                    dialog = builder.create()
                    dialog?.setCanceledOnTouchOutside(true)
                    if (dialog != null) {
                        dialog!!.show()
                    }
                }
                // The switch-source click is reported even when no dialog was shown.
                HybridCardReporter.reportCardButtonWithPage(cardData?.hybridCardData, resources.getString(R.string.baike_qa_card_change_play_source), "",
                    AgentApplication.getContext().getString(R.string.qa_baike_module_topview_name))
            }
            else -> {
                LogUtils2.info(TAG, "view id is invalid")
            }
        }
    }

    /**
     * Commits the checked position when it differs from the adapter's committed position, then
     * refreshes the icon and the spoken label and notifies the listener.
     */
    private fun applySourceSelection(dialog: DialogInterface) {
        // If nothing changed, or there is no adapter (both sides are null), nothing is updated and
        // the listener is not told.
        if (adapter?.getCheckedPosition() != adapter?.getPosition()) {
            if (adapter != null) {
                // Storing the checked position as committed means that reopening and dismissing
                // without a new pick does not notify again.
                adapter!!.setPosition(adapter!!.getCheckedPosition())
            }
            // A negative checked position falls back to slot 0, as in the play branch.
            val position = if (adapter == null || adapter!!.getCheckedPosition() < 0) 0 else adapter!!.getCheckedPosition()
            val source = if (sourceList == null) null else sourceList!![position]
            ImageLoader.getInstance().loadImageWithFlag(context, source?.icon, findViewCached<ComRoundImageView>(R.id.movie_source_image), R.drawable.shape_all_img_default_background,
                    R.drawable.shape_all_img_default_background, false)
            var searchTitle: String? = ""
            when (source?.source) {
                "maoyan" -> searchTitle = context.getString(R.string.talkback_maoyan)
                "iqiyi" -> searchTitle = context.getString(R.string.talkback_iqy)
                "tencent" -> searchTitle = context.getString(R.string.talkback_tencent)
                "youku" -> searchTitle = context.getString(R.string.talkback_youku)
            }
            AccessibilityUtil.setCustomAction(findViewCached<View>(R.id.movie_source) as LinearLayout, context.getString(R.string.talkback_video_source, searchTitle), "", AccessibilityNodeInfo.ACTION_CLICK, context.getString(R.string.qa_switch))
            if (listener != null) {
                // The listener gets the index into sourceList, not the server list's index,
                // written as a decimal string.
                listener!!.onMoreClick(position.toString())
            }
        }
    }

    /**
     * Ignores its arguments and dismisses the stored dialog, which then fires the dismiss
     * listener.
     */
    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        if (this.dialog != null) {
            this.dialog!!.dismiss()
        }
    }

    /**
     * The clicked position is not used here; the choice is read from the adapter when the dismiss
     * listener runs.
     */
    override fun onItemClick(position: Int) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Runs the interface's own reset, then dismisses any open picker, which also commits a pending
     * choice through the dismiss listener.
     */
    override fun reset() {
        super<QaTopCard>.reset()
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Misses are not cached, so an id absent from the layout is searched for again on
            // every call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    companion object {
        private const val TAG = "MovieQaTopView"
    }
}
