/*
 * Builds string-keyed parameter maps for full-screen card analytics and hands them to
 * DataReportUtil. reportStayTime sends a duration tagged as quick_app. reportClick merges
 * card-specific fields with the tapped control and a classification of its target URL. The two
 * build functions fill the same five keys from either card type, so both card kinds report under
 * one schema.
 */
package com.vivo.agent.fullscreeninteraction

import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.HybridCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.util.LogUtils

object FullScreenDataReport {

    fun buildHybridParams(hybridCardData: HybridCardData): Map<String, String> {
        return mapOf(
            "service_id" to hybridCardData.serviceId, //业务id
            "service_version" to hybridCardData.serviceVersion,   //业务版本号
            "service_type" to hybridCardData.serviceType,//一级业务线
            "intension" to hybridCardData.serviceIntent,//二级业务线
            "card_type" to hybridCardData.hybridCardType,//卡片类型
        )
    }

    fun buildSetCardParams(baseSetCardData: BaseSetCardData): Map<String, String> {
        return mapOf(
            "service_id" to baseSetCardData.serviceId, //业务id
            "service_version" to baseSetCardData.serviceVersion,   //业务版本号
            "service_type" to baseSetCardData.serviceType,//一级业务线
            "intension" to baseSetCardData.serviceIntent,//二级业务线
            "card_type" to baseSetCardData.hybridCardType,//卡片类型
        )
    }

    fun reportStayTime(duration : Long) {
        val params = mapOf(
            "duration" to duration.toString(),
            "type" to "quick_app"
        )
        LogUtils.d("FullScreenDataReport", "stayTimeEvent params $params")
        DataReportUtil.getInstance().scheduleReport("121|001|30|032", params)
    }

    fun reportClick(cardData: BaseCardData, button: String, url: String?) {
        // Hybrid and set cards supply the five shared service keys; any other card type starts
        // from an empty map, so only the button and URL fields are sent. toMutableMap gives a
        // writable map for the additions below.
        val params = when (cardData) {
            is HybridCardData -> buildHybridParams(cardData)
            is BaseSetCardData -> buildSetCardParams(cardData)
            else -> mapOf()
        }.toMutableMap()

        params["button"] = button // 控件描述

        // 根据 url 拆领域文档的 page_url/pull_target/page_domain/app_name/
        url?.let {
            params["page_url"] = url
            when {
                url.startsWith("http") -> {
                    params["pull_target"] = "H5"
                    params["page_domain"] = DataReportUtil.getInstance().getTopDomain(url)
                }
                url.startsWith("hap") -> {
                    params["pull_target"] = "quick_app"
                    params["page_domain"] = DataReportUtil.getInstance().getHybirdTopDomain(url)
                }
                else -> {
                    params["pull_target"] = "app"
                    params["app_name"] = url
                }
            }
        }

        LogUtils.d("FullScreenDataReport", "clickEvent params $params")
        DataReportUtil.getInstance().scheduleEventReport("058|003|01|032", params)
    }

}
