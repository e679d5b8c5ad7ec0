/*
 * Sends analytics events through Tracker and records agreement choices in a content provider.
 * init, in the main process, configures Tracker with IdentifierProvider and routes web events into
 * reportInstructionEvent. That method reports under the separate S690 module, registering the
 * module lazily through initTrackerComponent. The single and trace report methods write a random
 * uuid into the caller's own map before sending, and single events may also get a duration.
 * Callers share one instance, whose flags keep each setup step from being repeated.
 */
package com.vivo.agent.base.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.vivo.agent.base.app.BaseApplication
import com.vivo.agent.base.prefs.MultiProcessSpSettings
import com.vivo.agent.base.web.event.WebEventConfig
import com.vivo.agent.base.web.event.WebEventListener
import com.vivo.vcode.Tracker
import com.vivo.vcode.TrackerConfig
import com.vivo.vcode.bean.ModuleInfo
import com.vivo.vcode.bean.SingleEvent
import com.vivo.vcode.bean.TraceEvent
import java.util.ConcurrentModificationException
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * @des 数据采集工具类
 */
class DataReportUtil {

    companion object {
        private const val TAG = "VivoBaseDataReportUtil"

        private const val CONSENT_URI =
            "content://com.vivo.abe.user.conset.record.provider"

        /**
         * Created on first access under a lock, so every caller gets the same instance and its
         * init flags.
         */
        val instance: DataReportUtil  by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DataReportUtil()  }
        var code24400 = "24400"
            private set
        var code24500 = "24500"
            private set
        var code25600 = "25600"
            private set

        var typeOne = "1"
            private set
        var typeTwo = "2"
            private set
        var typeThree = "3"
            private set
    }

    private var mIsInit = false

    /**
     * 组件埋点是否已初始化
     */
    private val isInit = AtomicBoolean(false)
    /**
     * Does nothing outside the main process or after the first main-process call. The listener
     * registered here sends every web event into reportInstructionEvent.
     */
    fun init(isMain: Boolean, context: Context) {
        if (isMain && !mIsInit) {
            TrackerConfig.init(
                BaseApplication.getApplication(),
                false, IdentifierProvider()
            )
            WebEventConfig.setEventListener(object :
                WebEventListener {
                override fun onEvent(data: MutableMap<String, String>?) {
                    reportInstructionEvent(data)
                }
            })
            mIsInit = true
        }
    }

    /**
     * 埋点dataProperties由内部填充持续时间，传-1表示不需要
     */
    fun reportSingleEventWithDuration(
        eventId: String,
        duration: Long,
        dataProperties: MutableMap<String, String>?
    ) {
        // A null map is sent as it is, with no duration or uuid. Example: a duration of 250 adds
        // duration=250 and a fresh uuid; a duration of -1 adds only the uuid.
        dataProperties?.let {
            if (duration != -1L) {
                dataProperties["duration"] = duration.toString()
            }
            dataProperties["uuid"] = UUID.randomUUID().toString()
        }
        Tracker.onSingleEvent(
            SingleEvent(
                "032",
                eventId,
                System.currentTimeMillis(),
                1000,
                dataProperties
            )
        )

    }

    /**
     * 补充uuid
     */
    fun reportSingleEvent(
        eventId: String,
        dataProperties: MutableMap<String, String>?
    ) {
        // Unlike the duration variant, this method sets duration whenever a map is given, always
        // to the string -1.
        dataProperties?.let {
            dataProperties["duration"] = "-1"
            dataProperties["uuid"] = UUID.randomUUID().toString()
        }
        Tracker.onSingleEvent(
            SingleEvent(
                "032",
                eventId,
                System.currentTimeMillis(),
                1000,
                dataProperties
            )
        )
    }

    fun reportTraceEventWithUuid(
        eventId: String,
        dataProperties: MutableMap<String, String>?
    ) {
        dataProperties?.let {
            val uuid = UUID.randomUUID().toString()
            dataProperties["uuid"] = uuid
        }

        // Only ConcurrentModificationException is caught, and it is just logged at debug level;
        // any other exception from Tracker propagates to the caller.
        try {
            Tracker.onTraceEvent(
                TraceEvent(
                    "032",
                    eventId,
                    dataProperties
                )
            )
        } catch (e: ConcurrentModificationException) {
            LogUtils.debug(TAG, e.localizedMessage, e)
        }
    }

    /**
     * 补充uuid
     */
    fun reportTraceEvent(eventId: String, dataProperties: MutableMap<String, String>?) {
        // Here the uuid write is inside the try as well, so a ConcurrentModificationException
        // raised while writing the map is also caught.
        try {
            dataProperties?.let {
                dataProperties["uuid"] = UUID.randomUUID().toString()
            }
            Tracker.onTraceEvent(
                TraceEvent("032", eventId, dataProperties)
            )
        } catch (e: ConcurrentModificationException) {
            LogUtils.debug(TAG, e.localizedMessage, e)
        }
    }

    /**
     * Builds one consent row: package, a fixed version, the current time, the type, the short
     * time-zone name, agree as 1 or 0, the open id and the landing path. It inserts the row at
     * CONSENT_URI. With no context the insert is skipped, and insert failures are logged.
     */
    fun recordAgreement(isAgree: Boolean, type: String?, landingpage: String?) {
        val values = ContentValues()
        values.put("package_name", "com.vivo.agent")
        values.put("version", "20220519")
        values.put("timestamp", System.currentTimeMillis())
        values.put("type", type)
        values.put("timezone", timeZoneName)
        values.put("agree", if (isAgree) 1 else 0)
        values.put("state", 1)

        values.put("openid", AccountUtils.getOpenId(BaseApplication.getContext()))

        values.put("openState", 1)
        values.put("path", landingpage)

        try {
            val context = BaseApplication.getContext()
            val resolver = context?.contentResolver
            resolver?.insert(Uri.parse(CONSENT_URI), values)
        } catch (e: java.lang.Exception) {
            LogUtils.error(TAG, e.localizedMessage, e)
        }
    }




    private val timeZoneName: String
        /**
         * Short display name of the default time zone, in its standard-time form since daylight is
         * passed as false.
         */
        private get() = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)


    /**
     * The order of checks matters: an empty or null map returns first, then a stored Boolean false
     * under instraction_dialog_show stops the report. A missing or non-Boolean value lets the
     * report through. Only after both checks is the S690 component initialised and the event sent.
     */
    fun reportInstructionEvent(dataProperties: MutableMap<String, String>?) {
        val anyObjectValue =
            MultiProcessSpSettings.getValueMultiProcess("instraction_dialog_show")
        val isShow = anyObjectValue as? Boolean
        if (CollectionUtils.isEmpty(dataProperties)) {
            return
        }

        if (isShow != null && !isShow) {
            LogUtils.warn(TAG, "InstructionDialog is not show")
            return
        }

        initTrackerComponent()
        Tracker.onSingleEvent(
            SingleEvent(
                "S690",
                "S690|10001",
                System.currentTimeMillis(),
                0,
                dataProperties
            )
        )
    }

    /**
     * 初始化跟踪器组件
     *
     * 此方法用于初始化跟踪器组件，主要流程包括：
     * - 检查组件是否已初始化
     * - 调用[TrackerConfig.initByComponent]方法配置跟踪器基本信息
     * - 更新组件初始化标志
     */
    private fun initTrackerComponent() {
        // 检查组件是否已初始化，未初始化时执行初始化流程
        if (!isInit.get()) {
            // 配置跟踪器基本信息，包括模块信息和跟踪器状态
            val moduleInfo = ModuleInfo(
                "S690",
                WebEventConfig.versionCode.toString(),
                WebEventConfig.versionName,
                WebEventConfig.channel,
                1
            )
            TrackerConfig.initByComponent(BaseApplication.getApplication(), false, moduleInfo)
            // 更新组件初始化标志，防止重复初始化
            isInit.set(true)
        }
    }
}
