/*
 * Shows the saved text-to-speech reading list as a floating panel: a title with the item count, a
 * RecyclerView of entries followed by one hint row, and an animated placeholder when the list is
 * empty. bind must be called with the view model and controller first, because refreshView returns
 * early without a view model and the adapter reads everything from the view model's ttsBeans,
 * position and total values. A tap on a row posts a ScreenSessionState over EventBus to start
 * reading. A delete changes the shared list in place, animates the removal, and posts the new list
 * and selection back to the view model 700 ms later. Most actions also report an event through the
 * controller.
 */
package com.vivo.agent.executor.screen.view

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.TouchAreaUtils
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.executor.screen.formatDuration
import com.vivo.agent.executor.screen.ScreenDialogKeys
import com.vivo.agent.executor.screen.ScreenExecutorController
import com.vivo.agent.executor.screen.ScreenNovelUtil
import com.vivo.agent.executor.screen.ScreenSessionState
import com.vivo.agent.executor.screen.ScreenTtsSpUtil
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.screen.dialog.ScreenBaseDialog
import com.vivo.agent.view.screen.dialog.ScreenCatalogueDialog
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ScreenListFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bind; every adapter and view holder method reads the list through this, so it is null
     * until bind runs.
     */
    var mScreenTtsViewModel: ScreenTtsViewModel? = null
    var mContainerListener: ScreenExecutorController? = null

    private var dialog: ScreenBaseDialog? = null
    /**
     * Cleared and nulled on detach, so messages still queued on it are dropped once the panel
     * leaves the window.
     */
    var mHandler: Handler? = null
    /**
     * Created in bind around the RecyclerView and detached on window detach; scrollToReadingItem
     * does nothing before bind or after detach.
     */
    var mRecyclerViewScrollManager: RecycleViewScroller? = null

    /**
     * Resolved lazily on first access, so these must not be touched before the layout has been
     * inflated into this view.
     */
    val mListText: TextView by lazy { findViewById<TextView>(R.id.screen_tts_list_title) }
    val mTtsRecycleView: ScreenTtsRecycleView by lazy { findViewById<ScreenTtsRecycleView>(R.id.screen_tts_list) }
    val mNothingView: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.screen_tts_nothing) }
    val mNothingTextView: TextView by lazy { findViewById<TextView>(R.id.screen_tts_nothing_text) }
    val mDeleteAllIcon: ImageView by lazy { findViewById<ImageView>(R.id.delete_all) }

    /**
     * One adapter instance per panel; removeItem also uses it directly to animate row removals.
     */
    val mAdapter: ScreenListAdapter by lazy { ScreenListAdapter() }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Gives TalkBack a spoken label for the clear-all icon and routes the accessibility click
        // to the icon's own click listener.
        ViewCompat.replaceAccessibilityAction(
            mDeleteAllIcon,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
            resources.getString(R.string.screen_talkback_list_clean)
        ) { _, _ ->
            mDeleteAllIcon.callOnClick()
            true // 返回 true 表示动作成功执行
        }
    }

    /**
     * Only fills in the title and the delete-all alpha; the placeholder animation and RecyclerView
     * visibility are left for refreshView. The title text for a non-empty list is the base title
     * followed by the count string.
     */
    fun bind(screenTtsBeans: ScreenTtsViewModel, containerListener: ScreenExecutorController) {
        this.mScreenTtsViewModel = screenTtsBeans
        this.mContainerListener = containerListener
        val list = screenTtsBeans.ttsBeans?.value

        if (list != null && list.size > 0) {
            mListText.text = AgentApplication.getContext().getString(R.string.screen_tts_list_title) +
                AgentApplication.getContext().getString(
                    R.string.screen_tts_list_title_num,
                    list.size.toString()
                )

            mNothingTextView.visibility = INVISIBLE
            mDeleteAllIcon.alpha = 1f
        } else {
            mListText.text = AgentApplication.getContext().getString(R.string.screen_tts_list_title)
            // A dimmed icon at 0.3 alpha marks clear-all as having nothing to act on.
            mDeleteAllIcon.alpha = 0.3f
        }

        // The RecyclerView is configured here rather than in onFinishInflate, so calling bind
        // again replaces the layout manager, the animator and the scroller.
        mTtsRecycleView.setHasFixedSize(true)
        mTtsRecycleView.itemAnimator = ScreenTtsListAnimator()
        mTtsRecycleView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mTtsRecycleView.adapter = mAdapter
        mRecyclerViewScrollManager = RecycleViewScroller(mTtsRecycleView)
    }

    /**
     * Re-syncs every state that depends on the list size and then rebinds all rows. A null list
     * counts as size 0, so the placeholder is shown and played in that case.
     */
    fun refreshView() {
        val screenTtsViewModel = mScreenTtsViewModel ?: return
        val size = screenTtsViewModel.ttsBeans?.value?.size ?: 0

        // The accessibility description takes the count as a format argument even when it is 0.
        mListText.contentDescription = resources.getString(R.string.screen_talkback_panel_list, size)

        if (size > 0) {
            val title = resources.getString(R.string.screen_tts_list_title)
            mListText.text = title + resources.getString(R.string.screen_tts_list_title_num, size.toString())

            mNothingView.visibility = INVISIBLE
            mNothingTextView.visibility = INVISIBLE

            mDeleteAllIcon.alpha = 1f
            mNothingView.animation?.reset()
            mTtsRecycleView.visibility = VISIBLE
        } else {
            mListText.text = resources.getString(R.string.screen_tts_list_title)

            mNothingView.visibility = VISIBLE
            mNothingTextView.visibility = VISIBLE

            mDeleteAllIcon.alpha = 0.3f
            mTtsRecycleView.visibility = INVISIBLE
            mNothingView.playAnimation()
        }

        // A full refresh is needed because the trailing hint row and every row number depend on
        // the list size.
        mTtsRecycleView.adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the placeholder animation and releases the handler and scroller so that nothing
        // keeps running against a detached view.
        mNothingView.clearAnimation()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        mRecyclerViewScrollManager?.detach()
        mRecyclerViewScrollManager = null
    }

    /**
     * Messages with what 100 whose obj is a View fade that view out. Every message is reported as
     * handled, including messages that match neither check.
     */
    private val handlerCallback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 100 && msg.obj is View) {
                fadeOut(msg.obj as View)
            }
            return true
        }
    }

    /**
     * fillAfter keeps the final alpha after the 60 ms animation ends, so a pressed row background
     * stays visible until fadeOut runs.
     */
    fun fadeIn(view: View) {
        val alphaAnimationIn = AlphaAnimation(0.0f, 1.0f)
        alphaAnimationIn.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        alphaAnimationIn.duration = 60L
        alphaAnimationIn.fillAfter = true
        view.startAnimation(alphaAnimationIn)
    }

    /**
     * The fade-out takes 300 ms against the 60 ms fade-in, and fillAfter leaves the view at alpha
     * 0.
     */
    fun fadeOut(view: View) {
        val alphaAnimationIn = AlphaAnimation(1.0f, 0.0f)
        alphaAnimationIn.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        alphaAnimationIn.duration = 300L
        alphaAnimationIn.fillAfter = true
        view.startAnimation(alphaAnimationIn)
    }

    /**
     * Closes both dialogs this panel can open: the chapter catalogue and the novel delete
     * confirmation.
     */
    fun dismissDialog() {
        ScreenCatalogueDialog.release()
        dialog?.dismiss()
    }

    /**
     * Lays out every list entry first and then one extra hint row at the very end. For example, 3
     * entries give 4 positions: 0 to 2 are entry rows of type 2 and position 3 is the hint row of
     * type 1.
     */
    inner class ScreenListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            // Type 1 is returned only for the last position by getItemViewType.
            if (i == 1) {
                // header（list尾部）
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.screen_tts_list_header, viewGroup, false)
                return ScreenListHeaderViewHolder(view)
            } else {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.screen_tts_list_item, viewGroup, false)
                return ScreenListViewHolder(view)
            }
        }

        /**
         * Either holder type gets the adapter position. Entry holders use it as the list index,
         * and the hint holder only checks the list size.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            if (viewHolder is ScreenListViewHolder) {
                viewHolder.bindData(i)
            }
            if (viewHolder is ScreenListHeaderViewHolder) {
                viewHolder.bindData(i)
            }
        }

        override fun getItemCount(): Int {
            val list = mScreenTtsViewModel?.ttsBeans?.value
            return if (list != null && list.size > 0) {
                1 + list.size
            } else {
                // A null or empty list still yields one row, so the hint row always exists even
                // while the placeholder is shown.
                1 // 一个header
            }
        }

        // getItemViewType方法中对Item分类
        // 根据position == itemCount - 1 判断Item是否是header视图
        override fun getItemViewType(i: Int): Int =
            if (i == itemCount - 1) {
                1
            } else { // position != itemCount - 1
                2
            }
    }

    /**
     * listTips 提示视图
     */
    open inner class ScreenListHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The hint row holds its own ScreenListViewHolder over the same view, and bindData
         * forwards the hint position to it. That position equals the list size, so the entry
         * holder returns at its size check.
         */
        private val hintText: TextView = view.findViewById(R.id.list_delete_hint)
        private val itemViewHolder: ScreenListViewHolder = ScreenListViewHolder(view)

        init {
            val list = mScreenTtsViewModel?.ttsBeans?.value
            // The hint is hidden only when the list is known to be empty; a null list leaves it
            // visible.
            hintText.visibility = if (list != null && list.size < 1) INVISIBLE else VISIBLE
        }

        fun bindData(i: Int) {
            val list = mScreenTtsViewModel?.ttsBeans?.value
            // 当前无列表项，隐藏Header
            if (list != null && list.size < 1) {
                hintText.visibility = INVISIBLE
                return
            }
            // The hint reports how long entries are kept, formatted from the stored list save
            // time, which is read with SCREEN_TTS_MAX_SAVE_TIME passed in.
            val saveTimeString = formatDuration(
                ScreenTtsSpUtil.getListSaveTime(ScreenTtsBean.SCREEN_TTS_MAX_SAVE_TIME)
            )

            hintText.text = hintText.context.getString(
                R.string.list_delete_hint,
                saveTimeString
            )
            hintText.visibility = VISIBLE

            itemViewHolder.bindData(i)
        }
    }

    open inner class ScreenListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each entry row shows a number or a play icon, a title, a source name, a delete icon and
         * an optional chapter list link. A pressed-state background fades in and out on touch.
         */
        val playIcon: ImageView = view.findViewById(R.id.screen_list_play_icon)
        val fromNameText: TextView = view.findViewById(R.id.screen_list_from_name)
        val titleText: TextView = view.findViewById(R.id.screen_list_title)
        val idText: TextView = view.findViewById(R.id.screen_list_id)
        val deleteIcon: ImageView = view.findViewById(R.id.screen_list_delete)
        val rootView: View = view.findViewById(R.id.screen_list_item_root)
        val chapterListText: TextView = view.findViewById(R.id.screen_list_chapter_list)
        private val backgroundView: View = view.findViewById(R.id.screen_list_background)

        init {
            // The chapter list link gets a fixed TalkBack label once per holder, because every
            // novel row shows the same link.
            AccessibilityUtil.setDescriptions(
                chapterListText,
                resources.getString(R.string.screen_talkback_catalogue),
                ""
            )
        }

        fun bindData(i: Int) {
            val list = mScreenTtsViewModel?.ttsBeans?.value
            val size = list?.size ?: 0
            // Guards against stale positions, including the hint row position, which equals the
            // list size.
            if (i >= size) {
                return
            }
            val bean = mScreenTtsViewModel?.ttsBeans?.value?.get(i)
            if (bean == null) {
                return
            }

            // The listeners read the adapter position at event time, since positions shift after
            // a removal before the row is bound again.
            rootView.setOnTouchListener { _, event ->
                onTouchItem(adapterPosition, event)
            }
            // Row numbers are 1-based, so index 0 shows "1".
            idText.text = (i + 1).toString()
            titleText.text = bean.listTitle

            val context = rootView.context
            val contentDescription = context.getString(
                R.string.screen_talkback_list_title,
                bean.fromName,
                bean.listTitle
            )
            // 设置 contentDescription
            rootView.contentDescription = contentDescription
            // The row and its title share one spoken description built from the source name and
            // the title, so TalkBack reads the same text on either.
            titleText.contentDescription = contentDescription

            fromNameText.text = bean.fromName

            // Only novel entries expose the chapter catalogue link; GONE lets the rest of the row
            // take its space.
            if (bean.isNovel) {
                chapterListText.visibility = VISIBLE
            } else {
                chapterListText.visibility = GONE
            }

            // An entry whose readed is 3 swaps its number for the play icon and uses the selected
            // color. Entries at 4 or 5 are drawn in the subtitle color, and all other values in
            // white.
            if (bean.readed == 3) {
                playIcon.visibility = VISIBLE
                idText.visibility = INVISIBLE
                titleText.setTextColor(
                    AgentApplication.getContext().getColor(R.color.screen_tts_list_selected_color)
                )
            } else if (bean.readed == 4 ||
                bean.readed == 5
            ) {
                titleText.setTextColor(
                    AgentApplication.getContext()
                        .getColor(R.color.screen_tts_list_subtitle_color)
                )
                idText.setTextColor(
                    AgentApplication.getContext()
                        .getColor(R.color.screen_tts_list_subtitle_color)
                )
                playIcon.visibility = INVISIBLE
                idText.visibility = VISIBLE
            } else {
                titleText.setTextColor(
                    AgentApplication.getContext()
                        .getColor(R.color.color_white)
                )
                idText.setTextColor(AgentApplication.getContext().getColor(R.color.color_white))
                playIcon.visibility = INVISIBLE
                idText.visibility = VISIBLE
            }

            // The delete icon's hit area is widened by 16 dp, converted to pixels, on every bind.
            TouchAreaUtils.expandTouchArea(DensityUtils.dpToPx(this@ScreenListFloatView.context, 16f), deleteIcon)
            deleteIcon.setOnClickListener {
                // adapterPosition is NO_POSITION while a removal is animating, so repeated taps on
                // a row that is leaving are ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onDeleteClick(bean, context, position, it)
                }
            }

            chapterListText.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onChapterListClick(position)
                }
            }
        }

        /**
         * Returns true for every event so that the row keeps receiving the gesture through
         * ACTION_UP. ACTION_UP counts as a click with no check for movement. The position passed
         * in can be NO_POSITION, which onItemClick2 rejects.
         */
        private fun onTouchItem(i: Int, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    fadeIn(backgroundView)
                }

                MotionEvent.ACTION_CANCEL -> {
                    fadeOut(backgroundView)
                }

                MotionEvent.ACTION_UP -> {
                    fadeOut(backgroundView)
                    onItemClick2(i)
                }

                else -> {}
            }
            return true
        }

        /**
         * The list reference is captured when delete is clicked. The confirmation dialog for
         * novels removes from that same list instance if the positive button is pressed later.
         */
        private fun onDeleteClick(bean: ScreenTtsBean, context: Context, i: Int, view: View) {
            val list = mScreenTtsViewModel?.ttsBeans?.value
            if (bean.isNovel) {
                // 显示二级对话框
                dialog = ScreenBaseDialog(this@ScreenListFloatView.context)
                dialog?.setTitle(context.getString(R.string.screen_novel_delete_dialog_title))
                    ?.setMessage(context.getString(R.string.screen_novel_delete_dialog_message))
                    ?.setPositiveButton(context.getString(R.string.screen_novel_delete_all))
                    ?.setNegativeButton(context.getString(R.string.cancel))
                    ?.setButtonType(ScreenBaseDialog.ButtonType.DELETE)
                    ?.setListener(object : ScreenBaseDialog.OnItemClickListener {
                        override fun onItemClick(name: String, which: Int) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Both buttons dismiss the dialog, but only the positive one
                                // deletes.
                                removeItem(context, view, i, bean, list)
                            }
                            dialog?.dismiss()
                        }
                    })
                    ?.showCancelable(true)
            } else {
                removeItem(context, view, i, bean, list)
            }
        }

        /**
         * The catalogue dialog receives the whole view model and the row index. The controller
         * then prepares the screen and reports an event of type 25.
         */
        private fun onChapterListClick(i: Int) {
            val catalogViewModel = mScreenTtsViewModel ?: return
            ScreenCatalogueDialog.create(context)
                .bind(catalogViewModel, i)
                .setReporter(mContainerListener)
                .show()
            mContainerListener?.prepareScreen()
            val params = HashMap<String, String>()
            params["type"] = "25"
            mContainerListener?.reportTaskEvent(
                "124|001|379|032",
                params,
                3
            )
        }

        /**
         * Removes one entry in the order the animation requires. The removal is announced to the
         * adapter first, then the list is changed in place, and 700 ms later the new list and
         * selection are posted so the view model updates after the row has animated out. For
         * example, deleting index 1 of 3 entries whose readed is 3 leaves 2 entries, and then
         * index 1 (the former third entry) becomes selected.
         */
        private fun removeItem(
            context: Context,
            view: View,
            i: Int,
            bean: ScreenTtsBean,
            list: ArrayList<ScreenTtsBean>?
        ) {
            reportTimeArray(bean)
            mAdapter.notifyItemRemoved(i)
            // Stops repeated clicks on the same delete view while the removal is pending.
            view.isClickable = false
            // Deleting the entry that is being read passes the selection to whatever entry slides
            // into its index. If it was the last entry, postSelectedIndex posts -1.
            if (bean.readed == 3) {
                if (list != null && i < list.size) {
                    list.removeAt(i)
                }
                TaskExecutor.getInstance().scheduleOnMainDelayed(
                    { postSelectedIndex(list, i) },
                    700,
                    TimeUnit.MILLISECONDS
                )
            } else if (bean.readed == 2 ||
                bean.readed == 5
            ) {
                // For entries whose readed is 2 or 5, the next step depends on whether the deleted
                // row is the selected position. If it is, the entry that moves into that index is
                // re-marked after the delay.
                val position = mScreenTtsViewModel?.position?.value
                if (position != null && position == i) {
                    // 动画之后操作
                    list?.removeAt(i)
                    TaskExecutor.getInstance().scheduleOnMainDelayed(
                        { markItemRead(i, list) },
                        700,
                        TimeUnit.MILLISECONDS
                    )
                } else {
                    // 根据下标删除
                    if (i > -1 && list != null && i < list.size) {
                        list.removeAt(i)
                    }
                    // 被删除项为list最后一项（此时最后一项可能被选中，延迟让其余项刷新消失完全后再取消选中状态）
                    if (i >= (list?.size ?: 0)) {
                        TaskExecutor.getInstance().scheduleOnMainDelayed(
                            { postNoSelection() },
                            700,
                            TimeUnit.MILLISECONDS
                        )
                    }
                }
            } else {
                // 根据下标删除
                if (i > -1 && list != null && i < list.size) {
                    list.removeAt(i)
                }
                // 被删除项为list最后一项（此时最后一项可能被选中，延迟让其余项刷新消失完全后再取消选中状态）
                if (i >= (list?.size ?: 0)) {
                    TaskExecutor.getInstance().scheduleOnMainDelayed(
                        { postNoSelection() },
                        700,
                        TimeUnit.MILLISECONDS
                    )
                }
            }

            // 列表为空时需要强制刷新，显示占位图
            if (list != null && list.size == 0) {
                mTtsRecycleView.adapter?.notifyDataSetChanged()
            }

            // The same mutated list instance is posted back as the view model's list, so observers
            // get it again after the row animation.
            TaskExecutor.getInstance().scheduleOnMainDelayed({ postListData(list) }, 700, TimeUnit.MILLISECONDS)
            val params = HashMap<String, String>()
            params["type"] = "16"
            // The delete is reported with type 16 and a 1 or 0 flag for novel entries.
            params["is_novel"] = if (bean.isNovel) {
                "1"
            } else { // bean.isNovel为false
                "0"
            }
            mContainerListener?.reportTaskEvent(
                "124|001|379|032",
                params,
                3
            )
        }

        /**
         * Posts the same index to both position and total when an entry exists there, and -1 to
         * both otherwise. If the list is empty or null, nothing is posted.
         */
        private fun postSelectedIndex(list: ArrayList<ScreenTtsBean>?, i: Int) {
            val screenTtsViewModel = mScreenTtsViewModel
            if ((list?.size ?: 0) > 0) {
                if (list != null && i < list.size && list[i] != null) {
                    screenTtsViewModel?.position?.postValue(i)
                    screenTtsViewModel?.total?.postValue(i)
                } else {
                    screenTtsViewModel?.position?.postValue(-1)
                    screenTtsViewModel?.total?.postValue(-1)
                }
            }
        }

        /**
         * A value of -1 in both position and total means no entry is selected.
         */
        private fun postNoSelection() {
            val screenTtsViewModel = mScreenTtsViewModel
            screenTtsViewModel?.position?.postValue(-1)
            screenTtsViewModel?.total?.postValue(-1)
        }

        private fun postListData(list: ArrayList<ScreenTtsBean>?) {
            mScreenTtsViewModel?.ttsBeans?.postValue(list)
        }

        /**
         * The entry now at the index is given readed 5 if it was 4, and 2 otherwise. It is then
         * selected, and if no entry exists there the selection is cleared with -1.
         */
        private fun markItemRead(i: Int, list: ArrayList<ScreenTtsBean>?) {
            val screenTtsViewModel = mScreenTtsViewModel
            if (list != null && i < list.size && list[i] != null) {
                if (list[i].readed == 4) {
                    list[i].readed = 5
                } else {
                    list[i].readed = 2
                }
                screenTtsViewModel?.position?.postValue(i)
                screenTtsViewModel?.total?.postValue(i)
            } else {
                screenTtsViewModel?.position?.postValue(-1)
                screenTtsViewModel?.total?.postValue(-1)
            }
        }

        /**
         * The deleted entry alone is serialized through ScreenNovelUtil.toDeleteJson and reported
         * under the time_array key.
         */
        private fun reportTimeArray(bean: ScreenTtsBean) {
            val list = arrayListOf(bean)
            val jsonDeletes = ScreenNovelUtil.toDeleteJson(list, false)
            val param = HashMap<String, String>()
            param["time_array"] = jsonDeletes.toString()
            mContainerListener?.reportTaskEvent(
                "032|130|1|106",
                param,
                3
            )
        }

        /**
         * A NO_POSITION or stale index returns before anything is posted. Otherwise total is set
         * to the tapped index, and the row either opens as a novel or posts a disabled session
         * state carrying the list index.
         */
        private fun onItemClick2(i: Int) {
            val size = mScreenTtsViewModel?.ttsBeans?.value?.size ?: 0
            if (i < 0 || i >= size) {
                return
            }
            mScreenTtsViewModel?.total?.postValue(i)
            val bean = mScreenTtsViewModel?.ttsBeans?.value?.get(i)
            if (bean != null && bean.isNovel) {
                openNovel(i, bean)
            } else {
                val sessionState = ScreenSessionState(2)
                sessionState.setEnabled(false)
                val params = HashMap<String, String>()
                params[ScreenDialogKeys.ScreenExtraKeys.listIndexKey()] = i.toString()
                sessionState.setParams(params)
                EventBus.getDefault().post(sessionState)
                val param = HashMap<String, String>()
                param["type"] = "19"
                param["is_novel"] = "0"
                mContainerListener?.reportTaskEvent(
                    "124|001|379|032",
                    param,
                    3
                )
            }
        }

        private fun openNovel(i: Int, bean: ScreenTtsBean) {
            LogUtils2.d(TAG, "novelArticleList = ${bean.novelArticleList}")
            // Novels also carry the index found by ScreenNovelUtil.findMarkedIndex in their
            // article list, and their session state is posted enabled.
            val index = ScreenNovelUtil.findMarkedIndex(bean.novelArticleList)
            val sessionState = ScreenSessionState(2)
            sessionState.setEnabled(true)
            val params = HashMap<String, String>()
            params[ScreenDialogKeys.ScreenExtraKeys.listIndexKey()] = i.toString()
            params[ScreenDialogKeys.ScreenExtraKeys.novelIndexKey()] = index.toString()
            sessionState.setParams(params)
            EventBus.getDefault().post(sessionState)
            val param = HashMap<String, String>()
            param["type"] = "19"
            param["is_novel"] = "1"
            mContainerListener?.reportTaskEvent(
                "124|001|379|032",
                param,
                3
            )
        }
    }

    /**
     * Scrolls so that the entry being read appears with up to three entries above it. For example,
     * a reading entry at index 5 scrolls to 2, and one at index 1 has no index -2, so it scrolls
     * to 1. Each matching entry triggers its own scrollTo call, in list order.
     */
    fun scrollToReadingItem() {
        val list = mScreenTtsViewModel?.ttsBeans?.value ?: return

        var index = 0
        list.forEach {
            if (it.readed == 3) { // 阅读中
                LogUtils2.d(TAG, "scrollToReadingItem index = $index")

                val preIndex = index - 3
                val scrollIndex = if (list.getOrNull(preIndex) != null) {
                    preIndex
                } else {
                    index
                }
                mRecyclerViewScrollManager?.scrollTo(scrollIndex)
            }
            index++
        }
    }

    companion object {
        private const val TAG = "ScreenListFloatView"
    }
}
