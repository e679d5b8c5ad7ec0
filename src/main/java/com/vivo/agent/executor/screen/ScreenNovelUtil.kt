/*
 * Helpers for a screen-reading feature that tracks novels as ScreenTtsBean entries holding ordered
 * NovelArticleBean chapter lists. requestNovelArticles wraps a network call in an Observable that
 * applies server sort hashes to the bean's chapters and emits chapters whose content has been
 * rebuilt. requestToCache uses that Observable to prefetch the chapter just beyond the contiguous
 * linked run around the current one, merges the result into the bean and reports through
 * SuccessCallback. The other functions search, validate, merge and mark these lists and build a
 * JSON array describing deleted entries.
 */
package com.vivo.agent.executor.screen

import android.content.Context
import android.text.TextUtils
import com.vivo.agent.R
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.content.model.screen.bean.ArticleBean
import com.vivo.agent.content.model.screen.bean.NovelArticleBean
import com.vivo.agent.content.model.screen.bean.RspMsg
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.content.model.screen.bean.SortHashBean
import com.vivo.agent.executor.screen.exception.NovelSiteErrorException
import com.vivo.agent.network.ScreenReadNetworkManager
import com.vivo.agent.util.LogUtils2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton: each function works only on its arguments, and several change the beans
 * they are given.
 */
object ScreenNovelUtil {

    private const val TAG = "ScreenNovelUtil"

    fun findMatchingNovelBean(oldList: ArrayList<ScreenTtsBean>,
                             novelScreenTtsBean: ScreenTtsBean): ScreenTtsBean? {
        // Matching relies on ScreenTtsBean equality, and only beans flagged as novels qualify; the
        // first match in list order is returned, or null if there is none.
        return oldList.find { old ->
            old.isNovel && old == novelScreenTtsBean
        }
    }

    /**
     * Returns 0 both for a match at the first position and for no match at all, so callers cannot
     * tell the two apart; findUrlIndexOrMinusOne below returns -1 when nothing matches.
     */
    fun findUrlIndex(novelArticleBeans: List<NovelArticleBean>, urlTag: String?): Int {
        for (i in novelArticleBeans.indices) {
            val url = novelArticleBeans[i].url
            // Entries with an empty url are skipped, so a null or empty urlTag never matches;
            // Kotlin's equals on the nullable url does not throw.
            if (!TextUtils.isEmpty(url) && url.equals(urlTag)) {
                return i
            }
        }
        return 0
    }

    fun findUrlIndexOrMinusOne(novelArticleBeans: List<NovelArticleBean>, urlTag: String?): Int {
        for (i in novelArticleBeans.indices) {
            val url = novelArticleBeans[i].url
            if (!TextUtils.isEmpty(url) && url.equals(urlTag)) {
                return i
            }
        }
        return -1
    }

    fun findMarkedIndex(list: List<NovelArticleBean>?): Int {
        if (list == null) return 0
        // The loop does not stop at the first hit, so the last chapter with mark 1 wins; with no
        // marked chapter, or a null list, the result is 0.
        var index = -1
        for (i in list.indices) {
            if (list[i].mark == 1) {
                index = i
            }
        }
        return if (index != -1) index else 0
    }

    fun lastReadIndex(oldList: List<ScreenTtsBean>): Int {
        var index = -1
        for (i in oldList.indices) {
            // Finds the last entry whose readed value is 3, or -1 if there is none.
            if (oldList[i].readed == 3) {
                index = i
            }
        }
        return index
    }

    fun lastReadChapterIndex(list: List<NovelArticleBean>?): Int {
        if (list.isNullOrEmpty()) return -1
        var index = -1
        for (i in list.indices) {
            if (list[i].readed == 3) {
                index = i
            }
        }
        return index
    }

    fun mergeChapters(bean: ScreenTtsBean?,
                     novelScreenTtsBean: ScreenTtsBean): List<NovelArticleBean> {
        if (bean == null || !bean.isNovel) return arrayListOf()
        // Existing chapters come first, so distinctBy, which keeps the first element for each url,
        // keeps the bean's copy over an incoming chapter with the same url.
        val allChapters = bean.novelArticleList ?: arrayListOf()
        if (novelScreenTtsBean.hasNovelListContent()) {
            allChapters.addAll(novelScreenTtsBean.novelArticleList)
        }
        val result = allChapters.distinctBy { it.url } as MutableList<NovelArticleBean>
        // Sorted by sortHash and then by url; compareValues puts null before non-null, and string
        // hashes compare character by character, so "10" sorts before "9".
        result.sortWith(compareBy<NovelArticleBean>({ it.sortHash }, { it.url }))
        return result
    }

    fun mergeChapterList(bean: ScreenTtsBean?,
                        novelArticleList: List<NovelArticleBean>): List<NovelArticleBean> {
        // Same merge as mergeChapters, except it takes a plain chapter list and always adds it.
        if (bean == null || !bean.isNovel) return arrayListOf()
        val allChapters = bean.novelArticleList ?: arrayListOf()
        allChapters.addAll(novelArticleList)
        val result = allChapters.distinctBy { it.url } as MutableList<NovelArticleBean>
        result.sortWith(compareBy<NovelArticleBean>({ it.sortHash }, { it.url }))
        return result
    }

    fun resetMarks(list: List<NovelArticleBean>?) {
        list?.forEach { it.mark = 0 }
    }

    fun hasNovel(list: List<ScreenTtsBean>?): Boolean {
        // Null or empty input gives false.
        return list?.any { it.isNovel } == true
    }

    fun requestNovelArticles(context: Context,
                             bean: ScreenTtsBean?,
                             url: String,
                             entranceRole: Int,
                             requestTagType: Int = 0): Observable<List<NovelArticleBean>> {
        // Observable.create defers the work, so each subscription sends a new request and nothing
        // is sent until one subscribes.
        return Observable.create { emitter ->
            doRequestNovelArticle(url, context, bean, entranceRole, requestTagType, emitter)
        }
    }

    private fun doRequestNovelArticle(url: String,
                                      context: Context,
                                      bean: ScreenTtsBean?,
                                      entranceRole: Int,
                                      requestTagType: Int,
                                      emitter: ObservableEmitter<List<NovelArticleBean>>) {
        LogUtils2.i(TAG, "requestNovelArticle url = $url")
        // The response is routed to handleArticleResponse and any stream error to
        // handleRequestError, which forward the outcome to the outer emitter.
        ScreenReadNetworkManager.getNovelArticlesByTts(context, bean, url, entranceRole, false, "", null, requestTagType).subscribe(
            { msg ->
                handleArticleResponse(bean, emitter, context, msg)
            },
            { error ->
                handleRequestError(emitter, error)
            }
        )
    }
    
    private fun handleArticleResponse(bean: ScreenTtsBean?,
                                      emitter: ObservableEmitter<List<NovelArticleBean>>,
                                      context: Context,
                                      msg: RspMsg<ArticleBean<NovelArticleBean>>) {
        // Success needs code 0 plus non-null data and articles; sort hashes are applied to the
        // bean's existing chapters before the new chapters are emitted, so a later merge sorts
        // both sets consistently.
        if (msg.code == 0 && msg.data != null && msg.data.articles != null) {
            val data = msg.data
            val logSize = data.sorthash?.size ?: 0
            LogUtils2.d(TAG, "refreshNovelSortHash, receive sortHash size = $logSize")
            applySortHash(bean, data.sorthash)
            emitter.onNext(fillChapterContent(data.articles))
            emitter.onComplete()
        } else if (msg.code == 50004) {
            val errorStr = context.getString(R.string.screen_novel_request_site_error)
            emitter.onError(NovelSiteErrorException(errorStr))
            // RxJava's create emitter ignores terminal events after onError, so this onComplete
            // has no effect.
            emitter.onComplete()
        } else {
            val errorStr = context.getString(R.string.screen_novel_request_server_error)
            emitter.onError(Throwable(errorStr))
            emitter.onComplete()
        }
    }
    
    private fun handleRequestError(emitter: ObservableEmitter<List<NovelArticleBean>>, error: Throwable) {
        LogUtils2.d(TAG, "requestNovelArticle, error = ${error.message}")
        emitter.onError(error)
        emitter.onComplete()
    }

    /**
     * Stamps every chapter with the current time and rewrites content in place so it starts with
     * the title and includes the chapter label; the same list instance is returned, or a new empty
     * list for null or empty input.
     */
    fun fillChapterContent(list: List<NovelArticleBean>?): List<NovelArticleBean> {
        if (list.isNullOrEmpty()) return arrayListOf()
        list.forEach { chapter ->
            chapter.time = System.currentTimeMillis()
            val builder = StringBuilder()
            builder.append(chapter.title)
            if (!TextUtils.isEmpty(chapter.content)) {
                builder.append(chapter.content)
            }
            // The label is added only if it is not already in the text. Example: title "T",
            // content "body", chapter "C1" builds "Tbody", which starts with "T", so the label
            // goes after it and content becomes "TC1body".
            if (!TextUtils.isEmpty(chapter.chapter)
                && !builder.toString().contains(chapter.chapter!!)) {
                if (!TextUtils.isEmpty(chapter.title) && builder.toString().startsWith(chapter.title!!)) {
                    builder.insert(chapter.title!!.length, chapter.chapter)
                    chapter.content = builder.toString()
                } else {
                    // With an empty title the startsWith check is skipped and the label is simply
                    // prepended.
                    chapter.content = chapter.chapter + builder.toString()
                }
            } else {
                chapter.content = builder.toString()
            }
        }
        return list
    }

    /**
     * Prefetches a neighbouring chapter only when the loaded list is about to run out in the
     * requested direction; results arrive on the main thread and are merged into bean.
     */
    fun requestToCache(context: Context,
                      isPrev: Boolean,
                      index: Int,
                      bean: ScreenTtsBean?,
                      callback: SuccessCallback?) {
        if (bean == null || !bean.isNovel || !bean.hasNovelListContent()) {
            LogUtils2.d(TAG, "requestToCache return")
            return
        }
        val countInDirection = countChaptersInDirection(isPrev, index, bean.novelArticleList)
        // Two or more linked chapters already lie ahead, so no request is needed. Example: index 5
        // with entries 6 and 7 chained through nextUrl gives 2 and returns here.
        if (countInDirection > 1) {
            LogUtils2.d(TAG, "requestToCache, has more than one chapter, isPrev = $isPrev")
            return
        }
        // The URL is the link leaving the contiguous run that contains index, so the request fills
        // the first gap rather than reloading chapters already present.
        val url = if (isPrev) {
            getLastPrevChapterUrl(index, bean.novelArticleList)
        } else {
            getLastChapterUrl(index, bean.novelArticleList)
        }
        LogUtils2.d(TAG, "requestToCache, prepare request, isPrev = $isPrev, requestUrl = $url")
        if (url != null) {
            // requestTagType is 1 for the backward direction and 0 for the forward one; the
            // request runs on the IO scheduler.
            requestNovelArticles(context, bean, url, 5, if (isPrev) 1 else 0)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { novelArticleBeans ->
                        if (novelArticleBeans.isNotEmpty()) {
                            LogUtils2.d(TAG, "requestToCache, novelArticleBeans size = ${novelArticleBeans.size}")
                            bean.novelArticleList = mergeChapterList(bean, novelArticleBeans)
                            callback?.requestSuccess(bean)
                        }
                    },
                    { error ->
                        LogUtils2.d(TAG, "requestToCache, error = ${error.message}")
                    }
                )
        }
    }

    // Counts how many already loaded chapters are linked to the one at index in the given direction.
    private fun countChaptersInDirection(isPrev: Boolean,
                                        index: Int,
                                        list: List<NovelArticleBean>?): Int {
        if (list == null) return 0
        // An index outside the list counts as 0.
        val chapter = list.getOrNull(index) ?: return 0
        return if (isPrev) {
            val prevIndex = index - 1
            // Counting continues while this chapter's prevUrl equals the url of the entry before
            // it, recursing one step each time; the neighbour at position 0 is never compared
            // here.
            if (prevIndex > 0 && TextUtils.equals(chapter.prevUrl, list[prevIndex].url)) {
                1 + countChaptersInDirection(true, prevIndex, list)
            } else {
                0
            }
        } else {
            val nextIndex = index + 1
            // Mirrors the backward case through nextUrl, stopping at the last entry or the first
            // broken link.
            if (nextIndex < list.size && TextUtils.equals(chapter.nextUrl, list[nextIndex].url)) {
                1 + countChaptersInDirection(false, nextIndex, list)
            } else {
                0
            }
        }
    }

    private fun getLastPrevChapterUrl(index: Int, list: List<NovelArticleBean>?): String? {
        if (list?.getOrNull(index) == null || index < 0) {
            return null
        }
        // Walks back from index until a chapter's prevUrl differs from the url before it. Example:
        // list [a, b, c], c.prevUrl equals b.url but b.prevUrl differs from a.url; starting at 2
        // this returns b.prevUrl.
        for (i in index downTo 0) {
            if (i - 1 >= 0 && !TextUtils.equals(list[i].prevUrl, list[i - 1].url)) {
                LogUtils2.d(TAG,
                    "getLastPrevChapterUrl, chapter = ${list[i].chapter}, url = ${list[i].url}, prevUrl = ${list[i].prevUrl}")
                return list[i].prevUrl
            }
            // With an unbroken chain down to the first entry, that entry's prevUrl is the chapter
            // still missing before the list.
            if (i == 0) {
                LogUtils2.d(TAG,
                    "getLastPrevChapterUrl2, chapter = ${list[i].chapter}, url = ${list[i].url}, nextUrl = ${list[i].prevUrl}")
                return list[i].prevUrl
            }
        }
        return null
    }

    private fun getLastChapterUrl(index: Int, list: List<NovelArticleBean>?): String? {
        if (list?.getOrNull(index) == null) {
            return null
        }
        // Forward counterpart: returns the nextUrl of the first chapter at or after index whose
        // nextUrl does not match the following entry, or of the last entry if the chain is
        // unbroken.
        for (i in index until list.size) {
            if (i + 1 < list.size && !TextUtils.equals(list[i].nextUrl, list[i + 1].url)) {
                LogUtils2.d(TAG,
                    "getLastChapterUrl, chapter = ${list[i].chapter}, url = ${list[i].url}, nextUrl = ${list[i].nextUrl}")
                return list[i].nextUrl
            }
            if (i == list.size - 1) {
                LogUtils2.d(TAG,
                    "getLastChapterUrl2, chapter = ${list[i].chapter}, url = ${list[i].url}, nextUrl = ${list[i].nextUrl}")
                return list[i].nextUrl
            }
        }
        return null
    }

    fun markNovelReadChapters(list: List<ScreenTtsBean>?) {
        // Only novels whose own readed value is 3 are processed; each of their chapters with
        // readed 3 is changed to 4, and other values are left alone.
        list?.filter { it.isNovel }
            ?.filter { it.readed == 3 }
            ?.forEach { novel ->
                novel.novelArticleList?.filter { it.readed == 3 }
                    ?.forEach { article ->
                        article.readed = 4
                    }
            }
    }

    fun markChaptersRead(bean: ScreenTtsBean?) {
        if (bean == null || !bean.isNovel) return
        // Same 3 to 4 change as above for one novel, without checking the novel's own readed
        // value.
        bean.novelArticleList
            ?.filter { it.readed == 3 }
            ?.forEach { it.readed = 4 }
    }

    fun hasReadNovelChapter(list: List<ScreenTtsBean>?): Boolean {
        // Counts non-novel entries with readed 3; any one of them makes the result true before
        // chapters are examined.
        val articleSum = list?.filter { !it.isNovel }
            ?.filter { it.readed == 3 }
            ?.count() ?: 0
        if (articleSum > 0) return true

        // For novels, a single chapter with readed 3 is enough; return exits the whole function
        // from inside forEach.
        list?.filter { it.isNovel }?.forEach { novel ->
            val readCount = novel.novelArticleList
                ?.filter { it.readed == 3 }
                ?.count() ?: 0
            if (readCount > 0) return true
        }
        return false
    }

    fun isBrowserPackage(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) return false
        // Exact match against a fixed set of package names; null or empty input returns false.
        return when (packageName) {
            "com.baidu.searchbox" -> true
            "com.quark.browser" -> true
            "com.android.chrome" -> true
            "com.UCMobile" -> true
            "com.baidu.searchbox.lite" -> true
            "com.baidu.browser.apps" -> true
            "com.tencent.mtt" -> true
            "com.vivo.browser" -> true
            else -> false
        }
    }

    fun isNovelActivity(className: String?): Boolean {
        if (TextUtils.isEmpty(className)) return false
        // Exact match against a fixed set of activity class names.
        return when (className) {
            "com.baidu.searchbox.lightbrowser.LightBrowserActivity" -> true
            "com.baidu.searchbox.newreader.discovery.novel.DiscoveryNovelDetailActivity" -> true
            "com.baidu.searchbox.newreader.discovery.novel.NovelHomeActivity" -> true
            "com.vivo.browser.novel.reader.activity.ReaderActivity" -> true
            "org.geometerplus.android.fbreader.newreader.FBReader" -> true
            else -> false
        }
    }

    fun containsBean(list: List<ScreenTtsBean>?, bean: ScreenTtsBean?): Boolean {
        // Uses ScreenTtsBean equality; a null list gives false.
        return list?.any { it == bean } == true
    }

    fun containsTitleAndHost(list: List<ScreenTtsBean>?,
                            title: String,
                            host: String): Boolean {
        return list?.any {
            // TextUtils.equals treats two nulls as equal, so an entry with a null listTitle would
            // match a null title.
            TextUtils.equals(it.listTitle, title) && TextUtils.equals(it.jumpLink, host)
        } == true
    }

    private fun applySortHash(bean: ScreenTtsBean?,
                             list: List<SortHashBean>?) {
        // Does nothing unless bean is a novel with chapters and a sort-hash list was received.
        if (bean == null || !bean.isNovel || !bean.hasNovelListContent() || list == null) return
        list.filter {
            // Only hashes that are non-empty and begin with "1" are applied; each one goes to the
            // first chapter with the same url, and hashes with no matching chapter are dropped.
            !TextUtils.isEmpty(it.sortHash) && it.sortHash!!.startsWith("1")
        }.forEach { sortHashBean ->
            bean.novelArticleList?.find {
                TextUtils.equals(it.url, sortHashBean.url)
            }?.sortHash = sortHashBean.sortHash
        }
    }

    /**
     * Builds one JSON object per bean, all sharing one delete_time; type is 1 for novels and 2 for
     * other entries.
     */
    fun toDeleteJson(list: List<ScreenTtsBean>?,
                     isNovel: Boolean): JSONArray {
        val jsonArray = JSONArray()
        val now = System.currentTimeMillis()
        list?.forEach { bean ->
            val item = JSONObject()
            item.put("delete_time", now)
            if (bean.isNovel) {
                item.put("type", 1)
                // Sorts the novel's chapter list in place by time, oldest first, so getOrNull(0)
                // below picks the earliest qualifying chapter.
                bean.novelArticleList?.sortWith(TimeComparator())
                if (isNovel) {
                    // When isNovel is true, add_time comes from the earliest chapter with readed 4
                    // or 5; otherwise from the earliest chapter. add_time is omitted if no such
                    // chapter exists.
                    val readChapterBean = bean.novelArticleList
                        ?.filter { it.readed == 4 || it.readed == 5 }
                        ?.getOrNull(0)
                    if (readChapterBean != null) {
                        item.put("add_time", readChapterBean.time)
                    }
                } else {
                    val readChapterBean = bean.novelArticleList?.getOrNull(0)
                    if (readChapterBean != null) {
                        item.put("add_time", readChapterBean.time)
                    }
                }
            } else {
                item.put("type", 2)
                item.put("add_time", bean.time)
            }
            jsonArray.put(item)
        }
        return jsonArray
    }

    fun isValidIndex(list: List<ScreenTtsBean>?, index: Int): Boolean {
        return list != null && index > -1 && index < list.size
    }

    fun isValidChapterIndex(list: List<ScreenTtsBean>?,
                           index: Int,
                           chapterIndex: Int): Boolean {
        // isValidIndex runs first and && short-circuits, so get(index) is reached only for an
        // index inside the list; the chapter index must then fall within that novel's chapter
        // list.
        return isValidIndex(list, index)
            && list?.get(index)?.let { novel ->
                novel.isNovel
                    && novel.hasNovelListContent()
                    && chapterIndex > -1
                    && chapterIndex < novel.novelArticleList.size
            } ?: false
    }

    /**
     * Called on the main thread by requestToCache after new chapters have been merged into the
     * bean.
     */
    interface SuccessCallback {
        fun requestSuccess(bean: ScreenTtsBean)
    }

    private class TimeComparator : Comparator<NovelArticleBean> {
        override fun compare(o1: NovelArticleBean?, o2: NovelArticleBean?): Int {
            // Ascending by time; compareValues orders a null time before any value.
            return compareValues(o1?.time, o2?.time)
        }
    }
}
