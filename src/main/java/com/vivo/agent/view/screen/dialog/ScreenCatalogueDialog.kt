/*
 * Shows, in a dialog, the chapter list of one entry in a ScreenTtsViewModel's ttsBeans list, and
 * lets the user pick a chapter or pull to fetch chapters before the first or after the last.
 * bind() sets the view model and the entry index and must come before show(). show() fills the
 * adapter from that entry, scrolls, and registers dataObserver, so later changes to ttsBeans
 * refill the list through onDataChanged. loadPrev and loadNext request six articles on the IO
 * scheduler and merge them into the entry's chapter list on the main thread. They write the merged
 * list back into the entry and report timing through reportCatalogue. Picking a chapter posts a
 * ScreenSessionState on EventBus and moves the mark to that chapter.
 */
package com.vivo.agent.view.screen.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.b.e
import com.vivo.agent.R
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.util.ToastUtils
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.content.model.screen.bean.NovelArticleBean
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.executor.screen.ScreenDialogKeys
import com.vivo.agent.executor.screen.ScreenExecutorController
import com.vivo.agent.executor.screen.ScreenNovelUtil
import com.vivo.agent.executor.screen.ScreenSessionState
import com.vivo.agent.executor.screen.ScreenTtsSpUtil
import com.vivo.agent.executor.screen.adapter.CatalogueAdapter
import com.vivo.agent.executor.screen.base.OnItemClickListener
import com.vivo.agent.executor.screen.exception.NovelSiteErrorException
import com.vivo.agent.executor.screen.view.ScreenFloatDialogActivity
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel
import com.vivo.agent.network.ScreenReadNetworkManager
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.screen.refresh.MoreFooterView
import com.vivo.agent.view.screen.refresh.RefreshHeaderView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

/**
 * Only one dialog is tracked at a time. create() overwrites the stored reference without
 * dismissing the dialog it held; only that dialog's data observer is removed.
 */
class ScreenCatalogueDialog(context: Context): ScreenBaseDialog(context) {
    companion object {

        /**
         * Holds the dialog most recently made by create(); release() clears it.
         */
        private var instance: ScreenCatalogueDialog? = null

        fun create(context: Context): ScreenCatalogueDialog {
            // show() registers the observer with observeForever, which has no lifecycle owner, so
            // it must be removed here or it would keep calling into the replaced dialog.
            instance?.let { d -> d.viewModel?.ttsBeans?.removeObserver(d.dataObserver) }
            instance = ScreenCatalogueDialog(context)
            return instance!!
        }

        /**
         * Clears the header and footer animation callbacks, removes the observer, dismisses, and
         * forgets the instance; with no instance every step is skipped.
         */
        fun release() {
            instance?.headerView?.releaseAnimationCallbacks()
            instance?.footerView?.releaseAnimationCallbacks()
            instance?.let { d -> d.viewModel?.ttsBeans?.removeObserver(d.dataObserver) }
            instance?.dismiss()
            instance = null
        }

        fun getInstance(): ScreenCatalogueDialog? {
            return instance
        }

    }

    private val tag = "ScreenCatalogueDialog"
    private var viewModel: ScreenTtsViewModel? = null
    private lateinit var catalogueAdapter: CatalogueAdapter
    /**
     * Index into viewModel.ttsBeans of the entry whose chapters are shown; set by bind() and read
     * on every lookup through getCurrentBean().
     */
    private var position: Int = 0

    private var reporter: ScreenExecutorController? = null

    /**
     * Start of the last previous-chapters request that succeeded, taken from System.nanoTime();
     * onPrevLoaded measures its duration from this field rather than from a parameter.
     */
    private var prevStartTime: Long = 0

    /**
     * Stays active until removed in show(), create() or release(), because it is added with
     * observeForever.
     */
    private val dataObserver = Observer<ArrayList<ScreenTtsBean>?> { onDataChanged(it) }

    private val recyclerView: RecyclerView
    private val titleView: TextView
    private val cornerView: ImageView
    private val refreshLayout: SmartRefreshLayout
    private val headerView: RefreshHeaderView
    private val footerView: MoreFooterView


    /**
     * Resolved on first read of title, which happens in init.
     */
    private val titleLazy = lazy {
        context.getString(R.string.screen_dialog_catalogue)
    }

    private val title: String
        get() = titleLazy.value

    private val closeLazy = lazy {
        context.getString(R.string.screen_dialog_close)
    }

    private val closeText: String
        get() = closeLazy.value


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_catalogue_choose, null)
        recyclerView = view.findViewById(R.id.rv_listview)
        titleView = view.findViewById(R.id.tv_novel_title)
        cornerView = view.findViewById(R.id.tv_novel_corner)
        refreshLayout = view.findViewById(R.id.nested_layout_catalogue)
        headerView = view.findViewById(R.id.refreshHeader)
        footerView = view.findViewById(R.id.moreFooter)

        // The views are looked up before initList() runs, because it attaches the adapter and
        // listeners to them.
        setView(view)
        setTitle(this.title)
        setNegativeButton(this.closeText)
        initList()
    }

    private fun initList() {
        catalogueAdapter = CatalogueAdapter(recyclerView)
        catalogueAdapter.setItemClickListener(object : com.vivo.agent.executor.screen.base.OnItemClickListener {
            override fun onItemClick(view: View, novelChapterPosition: Int) {
                // Clicks are ignored until bind() has supplied a view model, and while position is
                // outside the list. novelChapterPosition indexes the entry's novelArticleList,
                // while the dialog's own position picks the entry.
                val model = viewModel ?: return
                val list = model.ttsBeans.value
                val bean = list?.getOrNull(this@ScreenCatalogueDialog.position) ?: return
                LogUtils2.debug(tag, "onItemClick position = ${this@ScreenCatalogueDialog.position}, novelChapterPosition = $novelChapterPosition")
                // The state carries both indexes as strings under the screen and chapter position
                // keys; for example, entry 2 and chapter 7 give "2" and "7".
                val sessionState = ScreenSessionState(2)
                sessionState.enabled = true
                val params = HashMap<String, String>()
                params[ScreenDialogKeys.ScreenExtraKeys.screenPositionKey()] = this@ScreenCatalogueDialog.position.toString()
                params[ScreenDialogKeys.ScreenExtraKeys.chapterPositionKey()] = novelChapterPosition.toString()
                sessionState.params = params
                EventBus.getDefault().post(sessionState)
                // Marks are reset first, then the chosen chapter gets mark 1; an out-of-range
                // chapter index only skips the second step.
                ScreenNovelUtil.resetMarks(bean.novelArticleList)
                bean.novelArticleList?.getOrNull(novelChapterPosition)?.mark = 1
                catalogueAdapter.notifyDataSetChanged()
                val reportParams = HashMap<String, String>()
                reportParams["type"] = "26"
                reportParams["read"] = bean.readed.toString()
                reporter?.reportTaskEvent("124|001|379|032", reportParams, 3)
            }
        })

        recyclerView.isVerticalScrollBarEnabled = true
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = catalogueAdapter
        // Callback b fetches chapters before the first adapter item, and callback a fetches
        // chapters after the last one. On an empty adapter both pass null, which the load methods
        // treat as having no url.
        refreshLayout.a(object : e {
            override fun b(refreshlayout: j) {
                loadPrev(catalogueAdapter.items.getOrNull(0))
            }

            override fun a(refreshlayout: j) {
                loadNext(catalogueAdapter.items.getOrNull(catalogueAdapter.items.lastIndex))
            }
        })
        cornerView.setOnClickListener {
            ScreenFloatDialogActivity.startChapterDialog(context)
        }
    }

    private fun loadPrev(articleBean: NovelArticleBean?) {
        val novelUrl = articleBean?.prevUrl
        // With no earlier page, the header count is set to 0 and no request is made.
        if (novelUrl.isNullOrEmpty()) {
            updatePrevState(0, true)
            return
        }
        // The entry is captured now, so the merge in onPrevLoaded uses the list as it was when the
        // request started. The request is anchored at the first item's url, not at prevUrl; when
        // that url is null, nothing is sent and the layout state is not updated.
        val data = getCurrentBean()
        articleBean?.url?.let { articleUrl ->
            val startTime = System.nanoTime()
            ScreenNovelUtil.requestNovelArticles(context, data, articleUrl, 6, 1)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // prevStartTime is written only on success, just before onPrevLoaded reads
                        // it; failures pass startTime directly.
                        prevStartTime = startTime
                        onPrevLoaded(data, it)
                    }) {
                        onPrevError(startTime, it)
                    }
        }
    }

    private fun loadNext(articleBean: NovelArticleBean?) {
        // Set to 500 for each pull-triggered load; onDataChanged sets it back to 0 when data
        // arrives from the view model.
        footerView.loadTimeSecond = 500
        val novelUrl = articleBean?.nextUrl
        if (novelUrl.isNullOrEmpty()) {
            updateNextState(0, true)
            return
        }
        val data = getCurrentBean()
        articleBean?.url?.let { articleUrl ->
            val startTime = System.nanoTime()
            // Same six-article request as loadPrev, but without the trailing 1 argument.
            ScreenNovelUtil.requestNovelArticles(context, data, articleUrl, 6)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onNextLoaded(data, startTime, it)
                    }) {
                        onNextError(startTime, it)
                    }
        }
    }

    private fun updatePrevState(count: Int, enabled: Boolean) {
        headerView.updateRefreshCount(count)
        refreshLayout.f(enabled)
    }

    private fun updateNextState(count: Int, enabled: Boolean) {
        footerView.updateLoadMoreCount(count)
        refreshLayout.g(enabled)
    }

    /**
     * Returns null when bind() was not called, the list has no value, or position is out of range.
     */
    private fun getCurrentBean() = viewModel?.ttsBeans?.value?.getOrNull(position)

    private fun onPrevLoaded(data: ScreenTtsBean?, prevArticles: List<NovelArticleBean>?) {
        prevArticles?.let {
            // The count shown is one less than the number of fetched articles; for example, six
            // articles give 5. When prevArticles is null nothing is merged or reported, but
            // refreshLayout.b() still runs below.
            updatePrevState(it.size - 1, true)
            val list = ScreenNovelUtil.mergeChapterList(data, it)
            catalogueAdapter.items = list.toMutableList()
            catalogueAdapter.notifyDataSetChanged()
            // The merged list is stored back into the entry at the current position, so later
            // reads through getCurrentBean() and show() see the added chapters; the adapter holds
            // its own copy.
            viewModel?.ttsBeans?.value?.getOrNull(position)?.novelArticleList = list
            val time = System.nanoTime() - prevStartTime
            reportCatalogue("2", "1", it.size.toString(), list.toMutableList(), time)
        }
        refreshLayout.b()
    }

    private fun onPrevError(startTime: Long, t: Throwable) {
        val manager = ScreenReadNetworkManager
        // Timeout is checked first, so a timeout that is also a NovelSiteErrorException shows the
        // network message. Other site errors show their own message, and anything else shows the
        // server message.
        if (manager.isNetworkTimeout(t)) {
            ToastUtils.showToast(context, context.getString(R.string.screen_novel_request_network_error), Toast.LENGTH_SHORT)
        } else if (t is NovelSiteErrorException) {
            ToastUtils.showToast(context, t.message, Toast.LENGTH_SHORT)
        } else {
            ToastUtils.showToast(context, context.getString(R.string.screen_novel_request_server_error), Toast.LENGTH_SHORT)
        }
        // Passes false here, unlike the empty-page case in loadPrev, which passes true.
        updatePrevState(0, false)
        val time = System.nanoTime() - startTime
        // A failure reports mode 2, success 0 and load 0, with the list still in the adapter.
        reportCatalogue("2", "0", "0", catalogueAdapter.items, time)
    }

    private fun onNextLoaded(data: ScreenTtsBean?, startTime: Long, nextArticles: List<NovelArticleBean>) {
        val list = ScreenNovelUtil.mergeChapterList(data, nextArticles)
        catalogueAdapter.items = list.toMutableList()
        catalogueAdapter.notifyDataSetChanged()
        viewModel?.ttsBeans?.value?.getOrNull(position)?.novelArticleList = list
        val time = System.nanoTime() - startTime
        // Six fetched articles give a footer count of 5; mode 1 marks a load after the last
        // chapter.
        updateNextState(nextArticles.size - 1, true)
        reportCatalogue("1", "1", nextArticles.size.toString(), list.toMutableList(), time)
    }

    private fun onNextError(startTime: Long, t: Throwable) {
        val manager = ScreenReadNetworkManager
        if (manager.isNetworkTimeout(t)) {
            ToastUtils.showToast(context, context.getString(R.string.screen_novel_request_network_error), Toast.LENGTH_SHORT)
        } else if (t is NovelSiteErrorException) {
            ToastUtils.showToast(context, t.message, Toast.LENGTH_SHORT)
        } else {
            ToastUtils.showToast(context, context.getString(R.string.screen_novel_request_server_error), Toast.LENGTH_SHORT)
        }
        updateNextState(0, false)
        val time = System.nanoTime() - startTime
        reportCatalogue("1", "0", "0", catalogueAdapter.items, time)
    }

    private fun onDataChanged(data: ArrayList<ScreenTtsBean>?) {
        // The argument is not read; the current entry is looked up again through position.
        val currentBean = getCurrentBean() ?: return
        currentBean.novelArticleList?.let {
            catalogueAdapter.items = it
            catalogueAdapter.notifyDataSetChanged()
            // With at most one chapter while ScreenTtsSpUtil.ttsSyncFlag is set, this branch runs.
            // One chapter with the flag clear takes the else branch instead, with a footer count
            // of 0.
            if (catalogueAdapter.items.size <= 1 && ScreenTtsSpUtil.ttsSyncFlag) {
                refreshLayout.b(false)
                refreshLayout.a(0, 0, 0.0f, true)
            } else {
                // Clears the 500 that loadNext sets, so the footer delay is 0 for refills that
                // come from the view model.
                footerView.loadTimeSecond = 0
                refreshLayout.b(true)
                updateNextState(catalogueAdapter.items.size - 1, true)
            }
        }
    }

    override fun show() {
        // Without bind(), this block is skipped: the list stays empty and no observer is added,
        // but the dialog still shows.
        viewModel?.let {
            val currentBean = getCurrentBean()
            currentBean?.novelArticleList?.let { list ->
                catalogueAdapter.items = list
                catalogueAdapter.notifyDataSetChanged()
                // keep two chapters above the matching one in view when they exist
                list.forEachIndexed { index, article ->
                    if (article.readed == 3) {
                        // Every article with readed 3 triggers a scroll, so the last match wins. A
                        // match at index 5 scrolls to 3, while one at index 1 scrolls to 1, since
                        // index -1 gives null.
                        recyclerView.scrollToPosition(if (list.getOrNull(index - 2) == null) index else index - 2)
                    }
                }
            }
            val listTitle = currentBean?.listTitle
            if (!TextUtils.isEmpty(listTitle)) {
                titleView.text = context.getString(R.string.screen_novel_catalogue_title, listTitle)
                // TextView marquee scrolling runs only while the view is focused or selected,
                // hence the focus request.
                titleView.ellipsize = TextUtils.TruncateAt.MARQUEE
                titleView.requestFocus()
                VarFontUtils.setFontWeight(titleView, 70, 700)
            }
            // The observer is removed before it is added, so repeated calls keep one registration.
            it.ttsBeans.removeObserver(dataObserver)
            it.ttsBeans.observeForever(dataObserver)
        }
        // super.show() comes after the list is filled, and enableCanceledOnTouchOutside() after
        // the dialog is shown.
        super.show()
        enableCanceledOnTouchOutside()
    }

    /**
     * Returns this for chaining, as in create(context).bind(model,
     * 2).setReporter(controller).show(). It does not refresh a dialog that is already showing.
     */
    fun bind(mScreenTtsViewModel: ScreenTtsViewModel, position: Int): ScreenCatalogueDialog {
        this.viewModel = mScreenTtsViewModel
        this.position = position
        return this
    }

    fun setReporter(reporter: ScreenExecutorController?): ScreenCatalogueDialog {
        this.reporter = reporter
        return this
    }

    /**
     * duration is a System.nanoTime() difference, so it is reported in nanoseconds.
     */
    fun reportCatalogue(mode: String, success: String, load: String,
                        list: List<NovelArticleBean>, duration: Long = 0) {
        // Articles with readed 4 count as read, and the rest minus one as unread, floored at 0.
        // Ten articles with three at 4 report 3 and 6, and an empty list gives -1, which becomes
        // 0. Nothing is sent without a reporter.
        val readed = list.filter { bean -> bean.readed == 4 }.size
        val unreaded = list.size - readed - 1
        if (reporter != null) {
            val params = HashMap<String, String>()
            params["trigger_mode"] = mode
            params["is_success"] = success
            params["load_text"] = load
            params["duration"] = duration.toString()
            params["read_text"] = readed.toString()
            params["unread_text"] = (if (unreaded >= 0) unreaded else 0).toString()
            reporter?.reportTaskEvent("032|131|1|96", params, 3)
        }
    }

    /** The next chapters fetched in the background did not come; loading more stays possible. */
    fun onNextChapterFailed() {
        // Count 0 with enabled true, where onNextError passes false.
        updateNextState(0, true)
    }

    fun resetRefreshLayout() {
        // Calls b(true) on the layout, then passes false to g, the same call updateNextState makes
        // with its enabled flag; the footer count is left as it is.
        refreshLayout.b(true)
        refreshLayout.g(false)
    }

}
