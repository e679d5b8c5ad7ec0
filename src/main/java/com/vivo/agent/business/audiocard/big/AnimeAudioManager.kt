/*
 * Owns the single WebView that plays an anime page. setAnimeInfo first stores the name, id and
 * start time that StatisticsReporter reads later; showAnimation then builds a fresh WebView, loads
 * the link and reports the start. Navigation is intercepted: web links stay inside the view, and
 * other schemes are sent out as an open-intent payload. callJSFunction and callPendingFunction run
 * page scripts on the main thread. release destroys the view and clears the stored state,
 * including the helper's current card data.
 */
package com.vivo.agent.business.audiocard.big

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.util.AgentSessionInfo
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.speech.PayloadBuilder
import com.vivo.agent.speech.PayloadSender
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.util.V5LoaderUtils
import com.vivo.aisdk.net.payload.VivoPayload
import com.vivo.v5.webkit.WebChromeClient
import com.vivo.v5.webkit.WebSettings
import com.vivo.v5.webkit.WebView
import com.vivo.v5.webkit.WebViewClient

class AnimeAudioManager {
    private var webView: WebView? = null
    /**
     * Name of a page function to run once audio and animation both finish. It is kept until
     * release clears it.
     */
    var pendingFunction: String? = null
    var lastJsArgs: String? = null
    /**
     * Used only to log load time in seconds, e.g. loads 1500 ms apart log 1.5.
     */
    var pageStartTime: Long = 0
    var animeId: String? = null
    var contentName: String? = null
    var startTime: Long? = null

    companion object {
        private const val TAG = "AnimeAudioManager"

        /**
         * One shared instance, created on first use under a lock.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AnimeAudioManager() }
    }

    fun getWebView(): WebView? = webView

    fun showAnimation(url: Uri) {
        LogUtils2.i(TAG, "showAnimation ")
        // Each call replaces the webView reference with a newly built view before loading.
        initWebView()
        webView?.loadUrl(url.toString())
        StatisticsReporter.reportStart(contentName, AgentSessionInfo.getAppName(), animeId)
    }

    fun setAnimeInfo(contentName: String?, animeId: String?) {
        this.animeId = animeId
        this.contentName = contentName
        startTime = System.currentTimeMillis()
    }

    /**
     * Created once and shared by every WebView this manager builds, as is chromeClientLazy.
     */
    private val webClientLazy by lazy {
        object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils2.d(TAG, "shouldOverrideUrlLoading:$url")
                //处理http和https开头的url
                if (url?.startsWith("www") == true || url?.startsWith("http") == true) {
                    var urlNew = url
                    if (urlNew?.startsWith("www") == true) {
                        urlNew = "https://$urlNew"
                    }
                    view?.loadUrl(urlNew)
                    return true
                } else {
                    //处理其他的URL
                    try {
                        // Other schemes are wrapped in an ACTION_VIEW intent and dispatched as an
                        // open-intent payload rather than started here. An
                        // ActivityNotFoundException is only logged.
                        val skip_intent = Intent(Intent.ACTION_VIEW)
                        val contentUri = Uri.parse(url)
                        skip_intent.data = contentUri
                        skip_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        skip_intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        skip_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        PayloadSender.dispatch(PayloadBuilder.buildIntentOpen(skip_intent, "") as VivoPayload)
                    } catch (e: ActivityNotFoundException) {
                        //没有安装
                        LogUtils2.e(TAG, "" + e.message, e)
                    }
                    return true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pageStartTime = System.currentTimeMillis() // 记录页面开始加载的时间
                LogUtils2.i(TAG, "onPageStarted")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val finishTime = System.currentTimeMillis()
                LogUtils2.i(
                    TAG,
                    "onPageFinished  finish time :${(finishTime - pageStartTime) / 1000.0}"
                )
            }
        }
    }

    private val chromeClientLazy by lazy {
        object : WebChromeClient() {
            @SuppressLint("LongLogTag")
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                LogUtils2.d(TAG, "onProgressChanged:----------->$newProgress")
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                LogUtils2.i(TAG, "onReceivedTitle:title ------>$title")
            }
        }
    }


    @SuppressLint(value = ["JavascriptInterface", "SetJavaScriptEnabled"])
    private fun initWebView() {
        LogUtils2.i(TAG, "initWebView")
        // The loader and provider are prepared before the WebView is constructed.
        V5LoaderUtils.initV5Loader(AgentApplication.getContext())
        V5LoaderUtils.ensureWebViewProvider()
        webView = WebView(AgentApplication.getContext())
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.allowFileAccess = false
        webView?.settings?.allowFileAccessFromFileURLs = false
        webView?.settings?.allowUniversalAccessFromFileURLs = false
        webView?.settings?.useWideViewPort = true
        webView?.settings?.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView?.settings?.loadWithOverviewMode = true
        webView?.webViewClient = webClientLazy
        webView?.webChromeClient = chromeClientLazy
        // Page scripts reach AnimeJsInterface under the name PushViewApp.
        webView?.addJavascriptInterface(AnimeJsInterface(), "PushViewApp")
    }

    fun callJSFunction(function: String, args: String) {
        LogUtils2.d(TAG, "callJSFunction: $function, args: $args")
        // Arguments are placed verbatim between single quotes, e.g. play with abc gives
        // javascript:play('abc'). Evaluation runs on the main thread and does nothing once release
        // has nulled the view.
        val jsFunction = "javascript:$function(\'$args\')"
        TaskExecutor.getInstance().scheduleOnMain {
            webView?.evaluateJavascript(jsFunction) { value ->
                onJsResult(value)
            }
        }
    }

    private fun onJsResult(value: String?) {
    }

    /**
     * Reports step 4 only while a view exists and both the name and the id are set, that is, after
     * setAnimeInfo and showAnimation and before release.
     */
    fun reportFinished() {
        if (webView != null && animeId != null && contentName != null) {
            StatisticsReporter.reportStep(4, null, null)
        }
    }

    /**
     * Acts only when a view exists. It pauses and destroys the view, then clears the anime info,
     * the pending function and the helper's currentData, so later reports carry null content and
     * id.
     */
    fun release() {
        LogUtils2.i(TAG, "finish")
        if (webView != null) {
            SmartVoiceManager.getInstance().isSpeaking
            webView?.onPause()
            webView?.destroy()
            animeId = null
            contentName = null
            startTime = null
            webView = null
            pendingFunction = null
            AnimeAudioCardHelper.currentData = null
        }
    }

    /**
     * Null or blank names are skipped, and the name is not cleared after the call.
     */
    fun callPendingFunction() {
        val function = pendingFunction
        if (!function.isNullOrBlank()) {
            callJSFunction(function, "")
        }
    }

}
