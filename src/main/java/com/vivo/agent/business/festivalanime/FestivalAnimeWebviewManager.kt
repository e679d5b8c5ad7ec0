/*
 * Hosts a festival animation web page in a WebView that is built fresh on each showAnimation call
 * and torn down by finish. The single process-wide instance reuses one WebViewClient and one
 * WebChromeClient for every WebView it builds. The WebViewClient routes links and records load
 * timing in pageStartTime. callJSFunction pushes a string argument into the page on the main
 * thread and does nothing once finish has cleared webView.
 */
package com.vivo.agent.business.festivalanime

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.TaskExecutor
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
import org.json.JSONObject

class FestivalAnimeWebviewManager {

    /**
     * Only this class replaces the view: initWebView sets it and finish clears it to null, so
     * outside callers must null-check it.
     */
    var webView: WebView? = null
        private set

    // 页面开始加载时间
    var pageStartTime: Long = 0

    // 非 http 链接交由系统打开，www 链接补全协议头
    private val webClient by lazy {
        // Built once on first use and shared by every WebView this manager creates, because
        // initWebView assigns this same instance each time.
        object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
                // Anything not starting with www or http (http also covers https) is handed off as
                // an ACTION_VIEW intent instead of being loaded in the page.
                if (s?.startsWith("www") != true && s?.startsWith("http") != true) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(s)
                            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        val payload = PayloadBuilder.buildIntentOpen(intent, "")
                        PayloadSender.dispatch(payload as VivoPayload)
                    } catch (e: ActivityNotFoundException) {
                        LogUtils2.error("FestivalAnimeWebviewManager", "" + e.message, e)
                    }
                    // Returning true stops the WebView from loading the link itself, whether or
                    // not the hand-off succeeded.
                    return true
                }
                var url: String = s
                if (url.startsWith("www")) {
                    // 添加头
                    url = "https://$url"
                }
                // The page is loaded explicitly and true is returned, so every web navigation,
                // including the rewritten www case, goes through this method.
                view?.loadUrl(url)
                return true
            }

            // 开始加载页面时触发
            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                pageStartTime = System.currentTimeMillis() // 记录页面开始加载的时间
                LogUtils2.info("FestivalAnimeWebviewManager", "onPageStarted")
            }

            override fun onPageFinished(view: WebView?, s: String?) {
                super.onPageFinished(view, s)
                val finishTime = System.currentTimeMillis() // 获取当前时间
                // Elapsed seconds since the latest onPageStarted; for example, a start at 1000 ms
                // and a finish at 3500 ms gives 2.5.
                var loadTime = (finishTime - pageStartTime) / 1000.0
                LogUtils2.info(
                    "FestivalAnimeWebviewManager", "onPageFinished  finish time :" + loadTime
                )
            }
        }
    }

    /**
     * Only logs progress and titles; like webClient, it is created once and reused for every
     * WebView.
     */
    private val chromeClient by lazy {
        object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                LogUtils2.debug("FestivalAnimeWebviewManager", "onProgressChanged:----------->$newProgress")
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                LogUtils2.info("FestivalAnimeWebviewManager", "onReceivedTitle:title ------>$title")
            }
        }
    }

    companion object {
        /**
         * A SYNCHRONIZED lazy yields one instance even if several threads call getInstance for the
         * first time at once.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FestivalAnimeWebviewManager()
        }

        fun getInstance(): FestivalAnimeWebviewManager {
            return instanceHolder.value
        }
    }

    fun showAnimation(url: Uri) {
        LogUtils2.info("FestivalAnimeWebviewManager", "showAnimation ")
        // Destroys any previous view without stopping speech, so each call starts with a new
        // WebView; initWebView must run before loadUrl, or webView stays null and the safe call
        // skips loading.
        finish(false)
        initWebView()
        webView?.loadUrl(url.toString())
    }

    private fun initWebView() {
        LogUtils2.info("FestivalAnimeWebviewManager", "initWebView")
        V5LoaderUtils.initV5Loader(AgentApplication.getContext())
        V5LoaderUtils.ensureWebViewProvider()
        webView = WebView(
            AgentApplication.getContext()
        ).apply {
            // A fully transparent background lets whatever is behind show through wherever the
            // page draws nothing.
            setBackgroundColor(0x00000000)
            val webSettings = settings
            //支持js
            webSettings.javaScriptEnabled = true
            webSettings.setMixedContentMode(2)
            //支持 DOM 存储
            webSettings.domStorageEnabled = true
            // 禁用文件访问
            webSettings.setAllowFileAccess(false)
            webSettings.setAllowFileAccessFromFileURLs(false)
            webSettings.setAllowUniversalAccessFromFileURLs(false)
            // 启用WideViewPort
            webSettings.setUseWideViewPort(true)
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // 启用LoadWithOverviewMode
            webSettings.setLoadWithOverviewMode(true)

            webViewClient = webClient
            webChromeClient = chromeClient
            // Page scripts reach the AnswerTextUpdater object under the name PushViewApp.
            addJavascriptInterface(AnswerTextUpdater(),"PushViewApp")
        }
    }

    fun finish(isNeedStopTts: Boolean) {
        LogUtils2.info("FestivalAnimeWebviewManager", "finish")
        // Does nothing when no view exists, so repeated calls are harmless; speech stops only when
        // requested and a view was open.
        webView?.let {
            if(isNeedStopTts){
                SmartVoiceManager.getInstance().stopSpeaking()
            }
            // Pauses before destroying, then drops the reference so later callJSFunction calls see
            // null.
            it.onPause()
            it.destroy()
            this.webView = null
        }
    }

    // 调用js 函数
    fun callJSFunction(functionName: String, args: String) {
        LogUtils2.debug("FestivalAnimeWebviewManager", "callJSFunction: $functionName, args: $args")
        // JSONObject.quote turns args into one escaped JS string literal: show with args hi yields
        // javascript:show("hi"), and a quote inside args is backslash-escaped so it cannot end the
        // literal.
        val js = "javascript:$functionName(${JSONObject.quote(args)})"
        // Runs on the main thread and reads webView at that moment, so if finish has run by then,
        // nothing happens.
        TaskExecutor.getInstance().scheduleOnMain {
            // 不处理执行结果
            webView?.evaluateJavascript(js) { }
        }
    }
}
