/*
 * Helpers for screen reading: they shift reading-state codes across item lists, sum text lengths,
 * map browser package names to label and parameter strings, copy and count bean lists, and check
 * whether two agent processes are alive. Apart from two constant process names the object holds no
 * state, and only the process check reaches beyond its arguments, through the application context.
 */
package com.vivo.agent.executor.screen

import android.app.ActivityManager
import android.content.Context
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.LogUtils
import com.vivo.agent.content.model.screen.bean.NovelArticleBean
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.content.model.screen.bean.TextContentBean

object ScreenTtsUtil {
    private val TAG = "ScreenTtsUtil"

    /**
     * Both process names must appear among the running processes for the service check to pass.
     */
    private val screenProcessName: String by lazy {
        "com.vivo.base.agent:screen"
    }

    private val amServiceProcessName : String by lazy {
        "com.vivo.base.agent:amservice"
    }

    /**
     * Items at 3 or 5 move to 4 and items at 2 move to 1, then the item at position gets 3; for
     * states [3,2,0] and position 2 the result is [4,1,3].
     */
    fun updateReadStatus(list: ArrayList<ScreenTtsBean>, position: Int) {
        // reset the states of the other items before marking the current one
        for (info in list) {
            if (info.readed == 3 || info.readed == 5) {
                info.readed = 4
            }
            if (info.readed == 2) {
                info.readed = 1
            }
        }
        // An empty list or an out-of-range position still resets the others but leaves no item at
        // 3.
        if (list.isNotEmpty() && position >= 0 && position < list.size) {
            val item = list[position]
            item.readed = 3
        }
    }

    /**
     * Same transitions as the overload above, applied to novel article beans.
     */
    fun updateReadStatus(list: List<NovelArticleBean>, position: Int) {
        // reset the states of the other items before marking the current one
        for (info in list) {
            if (info.readed == 3 || info.readed == 5) {
                info.readed = 4
            }
            if (info.readed == 2) {
                info.readed = 1
            }
        }
        if (list.isNotEmpty() && position >= 0 && position < list.size) {
            val item = list[position]
            item.readed = 3
        }
    }

    /**
     * Entries with null text add nothing, so an empty list or all-null texts give 0.
     */
    fun countTextLength(list: ArrayList<TextContentBean>): Int {
        var length = 0
        for (content in list) {
            if (content.text != null) {
                length += content.text.length
            }
        }
        return length
    }

    /**
     * Unknown package names fall back to the vivo browser label.
     */
    fun getScreenBrowserName(context: Context, pkgName: String): String {
        return when (pkgName) {
            "com.android.chrome" -> context.getString(R.string.screen_chrome_browser)
            "com.baidu.browser.apps" -> context.getString(R.string.screen_baidu_browser)
            "com.UCMobile" -> context.getString(R.string.screen_uc_browser)
            "com.quark.browser" -> context.getString(R.string.screen_quark_browser)
            "com.tencent.mtt" -> context.getString(R.string.screen_qq_browser)
            "com.baidu.searchbox.lite" -> context.getString(R.string.screen_baidu_lite_browser)
            "com.vivo.browser" -> context.getString(R.string.screen_vivo_browser)
            "com.baidu.searchbox" -> context.getString(R.string.screen_baidu_app)
            else -> context.getString(R.string.screen_vivo_browser)
        }
    }

    /**
     * Unknown package names fall back to the vivo browser parameter; both Baidu browser packages
     * share one parameter string.
     */
    fun getScreenBrowserParam(context: Context, pkgName: String): String {
        return when (pkgName) {
            "com.android.chrome" -> context.getString(R.string.screen_chrome_browser_param)
            "com.baidu.browser.apps" -> context.getString(R.string.screen_baidu_browser_param)
            "com.UCMobile" -> context.getString(R.string.screen_uc_browser_param)
            "com.quark.browser" -> context.getString(R.string.screen_quark_browser_param)
            "com.tencent.mtt" -> context.getString(R.string.screen_qq_browser_param)
            "com.baidu.searchbox.lite" -> context.getString(R.string.screen_baidu_lite_browser_param)
            "com.vivo.browser" -> context.getString(R.string.screen_vivo_browser_param)
            "com.baidu.searchbox" -> context.getString(R.string.screen_baidu_browser_param)
            else -> context.getString(R.string.screen_vivo_browser_param)
        }
    }

    /**
     * A null list gives an empty list, and any bean whose clone throws is skipped, so the copy can
     * be shorter than the source.
     */
    fun cloneBeanList(beanList: List<ScreenTtsBean>?): ArrayList<ScreenTtsBean>{
        val zoneList = ArrayList<ScreenTtsBean>()
        beanList?.forEach {
            try {
                zoneList.add(it.clone())
            }catch (e : CloneNotSupportedException){
                e.printStackTrace()
            }
        }
        return zoneList
    }

    fun isScreenServiceRunning() :Boolean{
        val mActivityManager =
            AgentApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mList = mActivityManager.runningAppProcesses
        var amExist = false
        var screenExist = false
        // Because of the else branch each process matches at most one name; the loop returns true
        // as soon as both names have been seen, otherwise the flags are logged and false is
        // returned.
        for (mAppProcess in mList) {
            if (mAppProcess != null && screenProcessName == mAppProcess.processName) {
                screenExist = true
            } else if (mAppProcess != null && amServiceProcessName == mAppProcess.processName) {
                amExist = true
            }
            if (screenExist && amExist) {
                return true
            }
        }
        LogUtils.debug(TAG, "amExist $amExist,screenExist $screenExist")
        return false
    }

    /**
     * Counts entries of containedList found in beanList by equals, so a duplicate in containedList
     * is counted each time; null or empty input gives 0.
     */
    fun countContainedBeans(beanList: List<ScreenTtsBean>?,containedList: List<ScreenTtsBean>?): Int{
        var count = 0
        if (beanList.isNullOrEmpty() || containedList.isNullOrEmpty()){
            return count
        }
        containedList.forEach {
            if (beanList.contains(it)){
                // Throws if the count wraps past Int.MAX_VALUE.
                if (++count < 0) {
                    throw ArithmeticException("Count overflow has happened.")
                }
            }
        }
        return count
    }

}
