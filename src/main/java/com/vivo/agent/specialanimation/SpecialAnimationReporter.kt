/*
 * Builds one analytics event per animation step and passes it to DataReportUtil's scheduleReport,
 * always under the same event code. Each method fills content, type, step and source. The frame
 * methods also add animeId, and the failure method adds msg.
 */
package com.vivo.agent.specialanimation

import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder
import com.vivo.agent.util.DataReportUtil

/**
 * 起好看埋点上报
 *
 */
object SpecialAnimationReporter {

    @JvmStatic
    fun reportFrameStart(asr: String, animeId: String?) {
        // The map accepts null values, so an absent animeId is stored as a null entry rather than
        // being left out here.
        val params = HashMap<String, String?>()
        params["content"] = asr
        params["type"] = "frame"
        params["step"] = "1"
        params["source"] = getSource()
        params["animeId"] = animeId
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportRainStart(asr: String) {
        // Rain reports use step 2 with no animeId, so the map can hold non-null values. The type
        // key is what separates this event from reportFrameStep2.
        val params = HashMap<String, String>()
        params["content"] = asr
        params["type"] = "rain"
        params["step"] = "2"
        params["source"] = getSource()
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportFrameStep2(asr: String, animeId: String?) {
        val params = HashMap<String, String?>()
        params["content"] = asr
        params["type"] = "frame"
        params["step"] = "2"
        params["source"] = getSource()
        params["animeId"] = animeId
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    @JvmStatic
    fun reportFrameStep3(asr: String, animeId: String?) {
        val params = HashMap<String, String?>()
        params["content"] = asr
        params["type"] = "frame"
        params["step"] = "3"
        params["source"] = getSource()
        params["animeId"] = animeId
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportFrameStep4(asr: String, animeId: String?) {
        val params = HashMap<String, String?>()
        params["content"] = asr
        params["type"] = "frame"
        params["step"] = "4"
        params["source"] = getSource()
        params["animeId"] = animeId
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    @JvmStatic
    fun reportFrameFailure(asr: String, animeId: String?, msg: String) {
        val params = HashMap<String, String?>()
        params["content"] = asr
        params["type"] = "frame"
        // Failure is reported as step 5, one past the last success step, with msg sent alongside.
        params["step"] = "5"
        params["msg"] = msg
        params["source"] = getSource()
        params["animeId"] = animeId
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    /**
     * Reads FullScreenStateHolder at every call, so source reflects the keep-alive state at the
     * moment of reporting.
     */
    private fun getSource(): String {
        return if (FullScreenStateHolder.getInstance().isKeepAlive()) "2" else "1"
    }
}
