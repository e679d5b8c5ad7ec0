/*
 * Callbacks through which the browser reading connection reports its state and the current page to
 * its owner.
 */
package com.vivo.agent.executor.screen.browser

interface BrowserConnectionListener {
    //当浏览器连接成功
    fun onBrowserConnected()

    //当读浏览器读取不正常时
    fun onBrowserUnavailable()

    //浏览器返回文件信息时回调
    fun onReaderInfo(url: String, chapterName: String)
}
