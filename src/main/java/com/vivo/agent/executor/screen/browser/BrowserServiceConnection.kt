/*
 * Links the agent to the com.vivo.browser screen reader service and relays what that service
 * reports. A caller starts with onBrowserConnected, which binds to the service or, if an interface
 * is already held, notifies the listener at once; onServiceConnected stores the interface and
 * notifies the listener. requestReader then registers this object as the browser callback, after
 * which onEvent forwards the page URL and chapter name to the listener. onBrowserUnavailable drops
 * the binding and the interface.
 */
package com.vivo.agent.executor.screen.browser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.util.LogUtils2
import com.vivo.screenreader.BrowserCallback
import com.vivo.screenreader.BrowserScreenReader

 open class BrowserServiceConnection(context: Context, onBrowserConnectionLisener: BrowserConnectionListener) : BrowserCallback.BrowserCallbackStub(), ServiceConnection {
    private val appContext: Context = context
    private val listener: BrowserConnectionListener = onBrowserConnectionLisener
    /**
     * True from a connect request until the service connects or disconnects; this keeps a system
     * rebind after a disconnect from notifying the listener again.
     */
    private var connectPending = true;
    private var browserInterface : BrowserScreenReader? = null
    private var serviceBound = false
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        browserInterface = BrowserScreenReader.BrowserScreenReaderStub.asInterface(iBinder)
        if (connectPending) {
            listener.onBrowserConnected()
        }
         connectPending = false
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        connectPending = false
        browserInterface = null
    }

      /**
       * A null bundle is ignored; an empty or absent URL reports the browser unavailable, and a
       * missing chapter name becomes an empty string.
       */
      override fun onEvent(b: Bundle?) {
         if (b != null) {
             val curUrl = b.getString("currentUrl")
             val curTitle = b.getString("chapterName")
             if (curUrl == null || curUrl.isEmpty()) {
                 listener.onBrowserUnavailable()
             } else {
                 listener.onReaderInfo(curUrl, curTitle?:"")
             }
             LogUtils2.debug("BrowSerServiceConnection", "onResponse: url:$curUrl chapter:$curTitle")
         }
     }

    companion object{
        fun isScreenReaderSupported(): Boolean {
            var versionCode = 0
            try {
                val info = AgentApplication.getContext().getPackageManager().getApplicationInfo("com.vivo.browser",PackageManager.GET_META_DATA)
                // A missing package or absent metadata throws, is caught and leaves 0, so the
                // feature counts as supported only for a positive version.
                versionCode = info.metaData.getInt("screenreader_feature_version", 0)
                LogUtils2.debug("BrowSerServiceConnection","supportBrowser version $versionCode")
            }catch (exception: Exception){
                LogUtils2.error("BrowSerServiceConnection", "supportBrowser error is ", exception)
            }
            return versionCode > 0
        }
    }

    fun onBrowserConnected() {
        try {
            connectPending = true
            if (browserInterface == null) {
                val intent = Intent()
                intent.setPackage("com.vivo.browser")
                intent.setAction("com.vivo.browser.screenreader.action.READER")
                appContext.bindService(intent, this@BrowserServiceConnection,
                    Context.BIND_AUTO_CREATE)
                serviceBound = true
                LogUtils2.debug("BrowSerServiceConnection","bindService intent")
            } else {
                listener.onBrowserConnected()
                LogUtils2.debug("BrowSerServiceConnection","buidService onBrowserConneced")
            }
        } catch (e: Exception) {
            // A failure while binding is reported as the browser being unavailable.
            listener.onBrowserUnavailable()
            LogUtils2.debug("BrowSerServiceConnection","exception:${e.message}")
        }
    }

    open fun onBrowserUnavailable(){
        // Unbinds only while a binding is held.
        if (serviceBound) {
            appContext.unbindService(this)
            serviceBound = false
        }
        browserInterface = null
    }
    fun requestReader(){
        // Does nothing until the service has connected.
        browserInterface?.registerCallback(this)
        LogUtils2.debug("BrowSerServiceConnection","requestReader")
    }

}
