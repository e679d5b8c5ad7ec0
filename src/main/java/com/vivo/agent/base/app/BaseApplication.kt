/*
 * Keeps process-wide state in the companion object. onCreate stores the application context,
 * process id, process name and the Application itself, and the static getters return these, so
 * before onCreate they return null, -1 or an empty name. checkDisplaySecondary caches whether a
 * secondary display exists; the display id comes lazily from ReflectionUnit. isMainProcess
 * compares the stored process name with two package names.
 */
package com.vivo.agent.base.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Process
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.vivo.agent.base.device.DeviceInfo
import com.vivo.agent.base.util.LogUtils
import com.vivo.agent.base.util.ReflectionUnit

open class BaseApplication : Application() {

    private val TAG = "BaseApplication"

    /**
     * The companion fields are filled before anything else runs, so any code later in this method
     * that reads them through the getters already sees them set.
     */
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        processId = Process.myPid()
        application = this
        processName = DeviceInfo.getProcessName()
        configureRxPurgePeriod()

        CrashHandler.getInstance()
        LogUtils.info(TAG, "onCreate processName : $processName" + "," + "version code:1")
    }


    /**
     * Sets rx2.purge-period-seconds to 3600 seconds, one hour; a failure such as a
     * SecurityException from setProperty is only logged.
     */
    fun configureRxPurgePeriod() {
        try {
            System.setProperty("rx2.purge-period-seconds", "3600") //1h
        } catch (e: Exception) {
            LogUtils.info(TAG, "${e.localizedMessage}", e)
        }
    }

    companion object {
        /** The companion itself, for Java callers that write BaseApplication.instance. */
        @JvmField
        val instance: Companion = this

        /**
         * displaySecondaryEnable holds the cached answer; displaySecondaryInit records whether
         * that answer was ever computed.
         */
        private var displaySecondaryEnable = false
        private var displaySecondaryInit = false
        private val displaySecondaryIdHolder = lazy { ReflectionUnit.getSecondaryDisplayId() }
        private var processName = ""

        private var processId: Int = -1

        private val displaySecondaryLiveData = MutableLiveData<Boolean>()
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        private var application: Application? = null

        /**
         * getContext, getAppContext and getCurrentContext all return the same stored application
         * context.
         */
        fun getContext(): Context? {
            return appContext
        }

        fun getAppContext(): Context? {
            return appContext
        }

        fun getCurrentContext(): Context? {
            return appContext
        }

        fun getInstance(): Application? {
            return application
        }

        private val isMenuLiveData = MutableLiveData<Boolean>()

        fun getIsMenuLiveData(): MutableLiveData<Boolean> {
            return isMenuLiveData
        }

        fun getApplication(): Application? {
            return application
        }

        fun setDisplaySecondaryEnable(isEnable: Boolean) {
            this.displaySecondaryEnable = isEnable
        }

        fun setDisplaySecondaryInit(displaySecondaryEnable: Boolean) {
            this.displaySecondaryInit = displaySecondaryEnable
        }

        fun isDisplaySecondaryEnable(): Boolean {
            return displaySecondaryEnable
        }

        fun isDisplaySecondaryInit(): Boolean {
            return displaySecondaryInit
        }

        fun getDisplaySecondaryId(): Int {
            return displaySecondaryIdHolder.value
        }

        fun getDisplaySecondaryLiveData(): MutableLiveData<Boolean>{
            return displaySecondaryLiveData
        }

        /**
         * Example: on the first call the init flag is false; if a DisplayManager is found and
         * getDisplay(id) returns a display, the enable flag becomes true and later calls skip the
         * lookup. With no context or no DisplayManager nothing is cached, so the stored flag is
         * returned and the lookup runs again on the next call.
         */
        fun checkDisplaySecondary(): Boolean {
            LogUtils.info("BaseApplication", "sDisplaySecondaryEnable" + isDisplaySecondaryEnable() + ", isGetDisplaySecondaryEnable = ${isDisplaySecondaryInit()}")
            if (!isDisplaySecondaryInit()) {
                val ctx = getContext()
                val display = (ctx?.let { it.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager })
                if (display != null) {
                    setDisplaySecondaryEnable(display.getDisplay(getDisplaySecondaryId()) != null)
                    setDisplaySecondaryInit(true)
                }
            }
            return isDisplaySecondaryEnable()
        }

        /**
         * True only when the stored name matches one of the two names exactly, so a process name
         * with a ":suffix" does not match, and neither does the empty name before onCreate.
         */
        fun isMainProcess() : Boolean{
            return TextUtils.equals(getProcessName3(), "com.vivo.agent") || TextUtils.equals(getProcessName3(), "com.vivo.base.agent")
        }

        fun getProcessName3(): String {
            return processName
        }
    }
}
