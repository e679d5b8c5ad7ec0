/*
 * Sends screen-reading requests to the backend and wraps each one in a cold RxJava Observable that
 * emits one RspMsg and then completes. Each public method builds its parameters, either a form map
 * or a multipart body. The request runs synchronously with execute() only when the Observable is
 * subscribed, so it blocks the subscribing thread. In reading mode, a novel-article request
 * captures the screen, writes it to a fixed JPEG in private storage, uploads it, and deletes it
 * once the response is back. HTTP failures become a RspMsg with code -1 rather than onError, and
 * the hashed device id is computed once and then cached.
 */
package com.vivo.agent.network

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.vivo.agent.base.app.BaseApplication
import com.vivo.agent.base.device.IdProvider
import com.vivo.agent.base.device.ImeiProvider
import com.vivo.agent.base.util.LogUtils
import com.vivo.agent.base.util.screenshot.ScreenshotHelper
import com.vivo.agent.content.R
import com.vivo.agent.content.model.screen.bean.ArticleBean
import com.vivo.agent.content.model.screen.bean.NovelArticleBean
import com.vivo.agent.content.model.screen.bean.RspMsg
import com.vivo.agent.content.model.screen.bean.ScreenReadConfigBean
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.content.model.screen.bean.SortHashBean
import com.vivo.agent.network.api.ScreenReadApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object ScreenReadNetworkManager {

    /**
     * Creating this proxy on first use of the object also triggers construction of the
     * RetrofitClient singleton.
     */
    private val api: ScreenReadApi  = RetrofitClient.getInstance().createService(ScreenReadApi::class.java)
    private const val TAG = "ScreenReadNetworkManager"

    /**
     * Resolved on first use; it is null if no application context is available at that moment, and
     * that null then becomes the message of the failure RspMsg.
     */
    private val serverErrorTip: String? by lazy {
        BaseApplication.getAppContext()?.getString(R.string.server_error_tip)
    }
    /**
     * Cache behind vid; it stays empty until the getter first obtains an id and hashes it.
     */
    private var deviceId = ""
    /**
     * One fixed name is used both for the saved file and for the uploaded part, so each
     * reading-mode request overwrites the previous screenshot.
     */
    private const val screenshotFileName = "screenshot.jpg"

    /**
     * 判断必要的网络异常类型，限定为四种异常：
     * 1，UnknownHostException：域名解析失败。
     * 2，ConnectException：连接异常。
     * 3，SocketTimeoutException：读写超时异常。
     * 4，错误文案中包含 timeout。
     */
    fun isNetworkTimeout(throwable: Throwable): Boolean {
        // The three exception types count by type alone. Any other throwable counts only if its
        // lowercased message contains timeout: for example, "Read TIMEOUT" gives true, and a null
        // or empty message gives false.
        return if (throwable is UnknownHostException || throwable is ConnectException
                || throwable is SocketTimeoutException) {
            true
        } else if (TextUtils.isEmpty(throwable.message)) {
            false
        } else {
            val data = throwable.message?.lowercase(Locale.getDefault())
            data?.contains("timeout") == true
        }
    }

    /**
     * request_id is a new random UUID per call, article_expire is always 0, and activity_name is
     * sent only when non-null. The map is built before subscription, so re-subscribing to the same
     * Observable reuses the same request_id.
     */
    fun getScreenReadConfig(host: String, activityName: String?): Observable<RspMsg<ScreenReadConfigBean>> {
        val params: MutableMap<String, String> = LinkedHashMap()
        val requestId = UUID.randomUUID().toString()
        params["request_id"] = requestId
        params["host"] = host
        activityName?.let { params["activity_name"] = it }
        params["article_expire"] = "0"
        addVidParam(params)
        return Observable.create { emitter ->
            requestScreenReadConfig(params, emitter)
        }
    }

    private fun requestScreenReadConfig(params: Map<String, String>, emmit: ObservableEmitter<RspMsg<ScreenReadConfigBean>>) {
        // Blocking call. An exception thrown here escapes the lambda, and Observable.create
        // delivers it as onError.
        val response = api.getScreenReadConfig(params).execute()
        // A non-2xx status and an empty body both fall to the code -1 branch, so callers must
        // check code instead of relying on onError.
        if (response?.isSuccessful == true && response.body() != null) {
            emmit.onNext(response.body()!!)
        } else {
            val rspMsg = RspMsg<ScreenReadConfigBean>()
            rspMsg.code = -1
            rspMsg.setMsg(serverErrorTip)
            emmit.onNext(rspMsg)
        }
        emmit.onComplete()
    }

    fun getNovelArticles(context: Context, novelUrl: String, count: Int, taskId: String?, isReadingMode: Boolean, title: String?, browser: String?)
    : Observable<RspMsg<ArticleBean<NovelArticleBean>>> {
        return Observable.create { emitter ->
            requestNovelArticles(context, novelUrl, count, taskId, isReadingMode, title, browser, emitter)
        }
    }

    private fun requestNovelArticles(context: Context, novelUrl: String, count: Int, taskId: String?,
                                     isReadingMode: Boolean,
                                     title: String?, browser: String?,
                                     emmit: ObservableEmitter<RspMsg<ArticleBean<NovelArticleBean>>>) {
        // task_id is sent only on this path, and order takes its default of 0.
        val body = buildNovelArticleRequestBody(context, null, novelUrl, count, taskId,
            isReadingMode, title, browser)
        // Reading mode, whose body carries the screenshot upload, uses the long-timeout endpoint;
        // all other requests use getScreenContent.
        val call = if (isReadingMode) {
            api.getScreenContentLongTimeout(body)
        } else {
            api.getScreenContent(body)
        }
        val response = call?.execute()
        if (response?.isSuccessful == true && response.body() != null) {
            // The screenshot is removed on both branches, but only after execute has returned a
            // response.
            deleteScreenshot(context)
            emmit.onNext(response.body()!!)
        } else {
            deleteScreenshot(context)
            val rspMsg = RspMsg<ArticleBean<NovelArticleBean>>()
            rspMsg.code = -1
            rspMsg.setMsg(serverErrorTip)
            emmit.onNext(rspMsg)
        }
        emmit.onComplete()
    }

    fun getNovelArticlesByTts(context: Context, bean: ScreenTtsBean?, novelUrl: String,
                              count: Int, isReadingMode: Boolean,
                              title: String?, browser: String?,
                              order: Int)
    : Observable<RspMsg<ArticleBean<NovelArticleBean>>> {
        return Observable.create { emitter ->
            requestNovelArticlesByTts(context, bean, novelUrl, count, isReadingMode, title, browser,
                order, emitter)
        }
    }

    private fun requestNovelArticlesByTts(context: Context, bean: ScreenTtsBean?, novelUrl: String,
                                          count: Int, isReadingMode: Boolean,
                                          title: String?, browser: String?,
                                          order: Int,
                                          emmit: ObservableEmitter<RspMsg<ArticleBean<NovelArticleBean>>>) {
        // Unlike requestNovelArticles, this sends no task_id and forwards the caller's order. bean
        // adds the unsorted entries, and the sync endpoint is used whether or not reading mode is
        // on.
        val body = buildNovelArticleRequestBody(context, bean, novelUrl, count, null, isReadingMode, title, browser, order);
        val response = api.getScreenContentSync(body).execute()
        if (response?.isSuccessful == true && response.body() != null) {
            deleteScreenshot(context)
            emmit.onNext(response.body()!!)
        } else {
            deleteScreenshot(context)
            val rspMsg = RspMsg<ArticleBean<NovelArticleBean>>()
            rspMsg.code = -1
            rspMsg.setMsg(serverErrorTip)
            emmit.onNext(rspMsg)
        }
        emmit.onComplete()
    }

    private fun buildNovelArticleRequestBody(context: Context, bean: ScreenTtsBean?, novelUrl: String,
                                             count: Int, taskId:String?,
                                             isReadingMode: Boolean,
                                             title: String?, browser: String?,
                                             order: Int = 0): RequestBody {
        // A new id is made for every body and logged at debug level.
        val requestId = UUID.randomUUID().toString()
        LogUtils.debug(TAG, "getNovelArticleRequestBody request_id = $requestId")
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("request_id", requestId)
        if (taskId != null) {
            builder.addFormDataPart("task_id", taskId)
        }
        builder.addFormDataPart("novel_url", novelUrl)
        builder.addFormDataPart("count", count.toString())
        // Always present; it is 0 unless the TTS path passes an order.
        builder.addFormDataPart("order", order.toString())
        if (browser != null) {
            builder.addFormDataPart("browser", browser)
        }
        // This is the same hashed device id that getScreenReadConfig sends as its vid parameter.
        builder.addFormDataPart("vid", vid)
        if (bean != null) {
            // Qualifying entries are sent as a JSON array of url and sortHash objects; the
            // unsorted part is left out when no entry qualifies.
            val unsortedList = getUnsortedSortHashBeans(bean)
            val unsortedArray = JSONArray()
            for (item in unsortedList) {
                val itemObj = JSONObject()
                itemObj.put("url", item.url)
                itemObj.put("sortHash", item.sortHash)
                unsortedArray.put(itemObj)
            }
            if (unsortedArray.length() > 0) {
                LogUtils.debug(TAG, "send unSortHash size = " + unsortedArray.length())
                builder.addFormDataPart("unsorted", unsortedArray.toString())
            }
        }

        // The screenshot is taken here on the subscribing thread. is_reading_mode and title are
        // added even when saving the image fails.
        if (isReadingMode) {
            //打开阅读模式
            val imageProvider = ScreenshotHelper(context)
            val bitmap: Bitmap = imageProvider.screenshot
            val jpgPath = saveBitmapToLocal(context, bitmap)
            LogUtils.debug(TAG, "getNovelArticleList jpgPath = $jpgPath")
            builder.addFormDataPart("is_reading_mode", "1")
            if (title != null) {
                // Spaces are stripped, so "Chapter 12" is sent as "Chapter12"; a null title is
                // sent as an empty field.
                builder.addFormDataPart("title", title.replace(" ", ""))
            } else {
                builder.addFormDataPart("title", "")
            }
            // No image part is added when no file was saved.
            if (jpgPath != null) {
                val file = File(jpgPath)
                builder.addFormDataPart(
                    "image",
                    screenshotFileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)
                )
            }
        }

        return builder.build()
    }

    private fun saveBitmapToLocal(context: Context, bitmap: Bitmap?): String? {
        // Returns null for a missing or recycled bitmap and on an IOException; otherwise it
        // returns the path of the written file.
        if (bitmap == null || bitmap.isRecycled()) {
            return null
        }
        // deleteScreenshot looks up the same app-private directory by the same name, so the two
        // must stay in step.
        val dirFile: File = context.getDir("screenshot", Context.MODE_PRIVATE)
        LogUtils.debug(TAG, "saveBitmapToLocal absolutePath = " + dirFile.absolutePath)
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs()
        }
        val file = File(dirFile, screenshotFileName)
        val path = file.path
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            // Written as JPEG at quality 100, replacing any earlier screenshot.jpg.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            return path
        } catch (e: IOException) {
            LogUtils.error(TAG, "saveBitmapToLocal error = " + e.message)
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                LogUtils.error(TAG, "saveBitmapToLocal error = " + e.message)
            }
        }
        return null
    }

    /**
     * Removes only the fixed screenshot file and leaves the directory; it does nothing if either
     * one is absent.
     */
    private fun deleteScreenshot(context: Context) {
        val dirFile: File = context.getDir("screenshot", Context.MODE_PRIVATE)
        if (dirFile.exists() && dirFile.isDirectory) {
            val file = File(dirFile, screenshotFileName)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    private fun addVidParam(mutableMap: MutableMap<String, String>) {
        mutableMap["vid"] = vid
    }

    /**
     * Prefers the VAID and falls back to the IMEI, then replaces the raw id with its SHA-256
     * digest. The digest is written as uppercase hex pairs, each followed by a colon, so bytes
     * 0x0A and 0xFF become "0A:FF:", with a trailing colon after the last byte. The result is
     * cached in deviceId, so the lookup and hashing run once; while both ids come back empty, the
     * lookup repeats on every access.
     */
    private val vid: String
        get() {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = IdProvider.getVaid()
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = ImeiProvider.getImei()
                }
                try {
                    if (!TextUtils.isEmpty(deviceId)) {
                        val instance = MessageDigest.getInstance("SHA256")
                        val digest = instance.digest(deviceId.toByteArray())
                        val builder = StringBuilder()
                        for (item in digest) {
                            // Masking with 0xFF maps negative bytes into 0 to 255, and
                            // single-digit values get a leading zero, so every byte yields exactly
                            // two characters.
                            val hex = (item.toInt() and 0xFF).toString(16).uppercase(Locale.ROOT)
                            if (hex.length == 1) {
                                builder.append("0")
                            }
                            builder.append(hex).append(":")
                        }
                        deviceId = builder.toString()
                    }
                } catch (e: Exception) {
                    LogUtils.error(TAG, "error is ", e)
                }
            }
            return deviceId
        }

    /**
     * Keeps articles that have a URL and whose sortHash is missing or starts with 2, in list
     * order; a null article list yields an empty result.
     */
    private fun getUnsortedSortHashBeans(bean: ScreenTtsBean): MutableList<SortHashBean> {
        val result = mutableListOf<SortHashBean>()
        val novelArticleList = bean.novelArticleList
        novelArticleList?.filter { !TextUtils.isEmpty(it.url)
                && (TextUtils.isEmpty(it.sortHash) || it.sortHash!!.startsWith("2")) }
            ?.onEach {
                // The filter has already excluded null or empty URLs, so the !! here holds.
                result.add(SortHashBean(it.url!!, it.sortHash))
            }
        return result;
    }
}
