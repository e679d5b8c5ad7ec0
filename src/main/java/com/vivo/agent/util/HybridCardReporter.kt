/*
 * Sends analytics events by building string maps and passing them to DataReportUtil.scheduleReport
 * with fixed event IDs. Card methods start from buildCardParams, which copies HybridCardData
 * fields plus the current dialog count. Each then adds its own keys such as content, module,
 * button or page data. The health methods skip the card fields and use a module name from
 * resources. reportCardEvent lets the caller choose both the event ID and extra keys.
 */
package com.vivo.agent.util

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager
import com.vivo.agent.model.carddata.HybridCardData
import java.util.HashMap

/**
 * 混合卡片数据上报工具类
 * 负责混合应用卡片的数据上报逻辑
 */
object HybridCardReporter {
    /** The reporter, under the name some callers read it by. */
    @JvmField
    val instance: HybridCardReporter = this

    /**
     * 上报快应用时长数据
     * 上报事件ID：121|001|30|032
     *
     * @param startTime 开始时间（毫秒时间戳）
     * @param style 样式
     * @param process 上报的 process 值
     */
    @JvmStatic
    fun reportQuickAppTime(startTime: Long, style: String, process: Float) {
        val reportData = HashMap<String, String>()
        // Duration is measured at call time. A startTime 1500 ms earlier reports "1500".
        reportData["duration"] = (System.currentTimeMillis() - startTime).toString()
        reportData["type"] = "quick_app"
        reportData["style"] = style
        // A Float prints in its usual form, so 0.5f becomes "0.5". The appended "" changes
        // nothing.
        reportData["process"] = process.toString() + ""
        DataReportUtil.getInstance().scheduleReport("121|001|30|032", reportData)
    }

    /**
     * 上报卡片内容曝光数据
     * 上报事件ID：058|001|02|032
     *
     * @param data 混合卡片数据
     * @param content 卡片内容
     */
    @JvmStatic
    fun reportCardContent(data: HybridCardData?, content: String?) {
        // Module is null here, so it is reported as "".
        reportCardContentWithModule(data, content, null)
    }

    
    /**
     * 构建卡片上报的公共参数
     */
    @JvmStatic
    private fun buildCardParams(data: HybridCardData?): MutableMap<String, String> {
        val reportData = HashMap<String, String>()
        // A null data object, or any null field, leaves that key as "", so every common key is
        // always present.
        reportData["service_id"] = if ((data?.serviceId) != null) (data?.serviceId)!! else ""
        reportData["service_version"] =
            if ((data?.serviceVersion) != null) (data?.serviceVersion)!! else ""
        reportData["service_type"] = if ((data?.serviceType) != null) (data?.serviceType)!! else ""
        reportData["intension"] = if ((data?.serviceIntent) != null) (data?.serviceIntent)!! else ""
        reportData["drooping"] = if ((data?.serviceScene) != null) (data?.serviceScene)!! else ""
        reportData["card_type"] = if ((data?.hybridCardType) != null) (data?.hybridCardType)!! else ""
        reportData["query"] = if ((data?.asr) != null) (data?.asr)!! else ""
        // The level is read from FloatFullscreenCardManager each time a map is built, not stored.
        reportData["level"] = FloatFullscreenCardManager.getInstance().dialogCount.toString() + ""
        return reportData
    }

    /**
     * 上报卡片内容曝光数据（带模块名）
     * 上报事件ID：058|001|02|032
     *
     * @param data 混合卡片数据
     * @param content 卡片内容
     * @param module 模块名，如null则上报空字符串
     */
    @JvmStatic
    fun reportCardContentWithModule(data: HybridCardData?, content: String?, module: String?) {
        // Each call gets a fresh map, so the keys added below never leak into other reports.
        val reportData = buildCardParams(data)
        reportData["content"] = content ?: ""
        reportData["module"] = module ?: ""
        DataReportUtil.getInstance().scheduleReport("058|001|02|032", reportData)
    }

    /**
     * 上报卡片按钮点击数据
     * 上报事件ID：058|003|01|032
     *
     * @param data 混合卡片数据
     * @param button 按钮名称
     * @param jumpUrl 页面链接（URL或应用名）
     */
    @JvmStatic
    fun reportCardButton(data: HybridCardData?, button: String?, jumpUrl: String?) {
        reportCardButtonWithPage(data, button, jumpUrl, null)
    }

    /**
     * 上报卡片按钮点击数据（带页面参数）
     * 上报事件ID：058|003|01|032
     *
     * @param data 混合卡片数据
     * @param button 按钮名称
     * @param pageUrl 页面链接（http、hap 链接或应用名）
     * @param module 模块名，如null则上报空字符串
     */
    @JvmStatic
    fun reportCardButtonWithPage(data: HybridCardData?, button: String?, pageUrl: String?, module: String?) {
        val reportData = buildCardParams(data)
        reportData["button"] = button ?: ""
        reportData["module"] = module ?: ""

        // 解析 pageUrl 填充上报参数
        if (pageUrl != null) {
            reportData["page_url"] = pageUrl
            // Prefixes are tested in order, so a value starting with "https" also counts as H5.
            // Anything not starting with "http" or "hap" is treated as an app name.
            if (pageUrl.startsWith("http")) {
                reportData["pull_target"] = "H5"
                reportData["page_domain"] = DataReportUtil.getInstance().getTopDomain(pageUrl)
            } else if (pageUrl.startsWith("hap")) {
                reportData["pull_target"] = "quick_app"
                reportData["page_domain"] = DataReportUtil.getInstance().getHybirdTopDomain(pageUrl)
            } else {
                reportData["pull_target"] = "app"
                reportData["app_name"] = pageUrl
            }
        }
        DataReportUtil.getInstance().scheduleReport("058|003|01|032", reportData)
    }

    /**
     * 上报健康模块内容曝光数据（使用默认模块名）
     * 上报事件ID：058|001|02|032
     *
     * @param content 卡片内容
     */
    @JvmStatic
    fun reportHealthContent(content: String?) {
        // This map allows null values, so a null content is passed on as null rather than "".
        val reportData = HashMap<String, String?>()
        reportData["module"] = AgentApplication.getAppContext().getString(R.string.qa_health_module_name)
        reportData["content"] = content
        DataReportUtil.getInstance().scheduleReport("058|001|02|032", reportData)
    }

    /**
     * 上报健康模块按钮点击数据（使用默认模块名）
     * 上报事件ID：058|003|01|032
     *
     * @param button 按钮名称
     */
    @JvmStatic
    fun reportHealthButton(button: String?) {
        val reportData = HashMap<String, String?>()
        reportData["module"] = AgentApplication.getAppContext().getString(R.string.qa_health_module_name)
        reportData["button"] = button
        DataReportUtil.getInstance().scheduleReport("058|003|01|032", reportData)
    }

    @JvmStatic
    fun reportCardEvent(data: HybridCardData?, dataId: String, params: Map<String, String>) {
        val reportData = buildCardParams(data)
        // Caller params go in after the common ones, so a key with the same name replaces the
        // common value.
        reportData.putAll(params)
        DataReportUtil.getInstance().scheduleReport(dataId, reportData)
    }
}
