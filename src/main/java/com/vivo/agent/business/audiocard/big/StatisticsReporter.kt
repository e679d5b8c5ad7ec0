/*
 * Sends the anime card's statistics events, all under one event id with type h5_full and a step
 * number. reportStart takes its values as arguments. Each later step reads the content name and
 * anime id from AnimeAudioManager.instance and the source from the session's app name. Those steps
 * must therefore run before AnimeAudioManager.release clears the fields, or the entries become
 * null.
 */
package com.vivo.agent.business.audiocard.big

import com.vivo.agent.base.util.AgentSessionInfo
import com.vivo.agent.util.DataReportUtil

object StatisticsReporter {
    /**
     * Step 1 is the only report given its content and id directly rather than reading the
     * manager's fields.
     */
    fun reportStart(content: String?, source: String?, animeId: String?) {
        val params = mutableMapOf<String, String?>().apply {
            put("content", content)
            put("type", "h5_full")
            put("step", "1")
            put("source", source)
            put("animeId", animeId)
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    /**
     * Routes steps 2 to 6 to their reports, while 1, null and any other value send nothing.
     * errorMessage is used only by step 5, and duration only by step 6.
     */
    fun reportStep(step: Int?, errorMessage: String?, duration: String?) {
        when (step) {
            2 -> reportCompletion()
            3 -> reportInterrupt()
            4 -> reportStepFour()
            5 -> reportFailure(errorMessage)
            6 -> reportDuration(duration)
            else -> {}
        }
    }

    fun reportCompletion() {
        val endTime = System.currentTimeMillis()
        // Duration is the number of seconds since setAnimeInfo, e.g. 12500 ms gives 12.5. Without
        // a start time the duration entry is null.
        val duration = AnimeAudioManager.instance.startTime?.let { startTime ->
            (endTime - startTime) / 1000.0
        }
        val params = mutableMapOf<String, String?>().apply {
            put("content", AnimeAudioManager.instance.contentName)
            put("type", "h5_full")
            put("step", "2")
            put("source", AgentSessionInfo.getAppName())
            put("animeId", AnimeAudioManager.instance.animeId)
            put("duration", duration?.toString())
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportInterrupt() {
        val params = mutableMapOf<String, String?>().apply {
            put("content", AnimeAudioManager.instance.contentName)
            put("type", "h5_full")
            put("step", "3")
            put("source", AgentSessionInfo.getAppName())
            put("animeId", AnimeAudioManager.instance.animeId)
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportStepFour() {
        val params = mutableMapOf<String, String?>().apply {
            put("content", AnimeAudioManager.instance.contentName)
            put("type", "h5_full")
            put("step", "4")
            put("source", AgentSessionInfo.getAppName())
            put("animeId", AnimeAudioManager.instance.animeId)
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    fun reportFailure(errorMessage: String?) {
        val params = mutableMapOf<String, String?>().apply {
            put("content", AnimeAudioManager.instance.contentName)
            put("type", "h5_full")
            put("step", "5")
            put("source", AgentSessionInfo.getAppName())
            put("animeId", AnimeAudioManager.instance.animeId)
            put("msg", errorMessage)
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }

    /**
     * Sends the caller's duration string unchanged, unlike step 2, which computes its own.
     */
    fun reportDuration(duration: String?) {
        val params = mutableMapOf<String, String?>().apply {
            put("content", AnimeAudioManager.instance.contentName)
            put("type", "h5_full")
            put("step", "6")
            put("source", AgentSessionInfo.getAppName())
            put("animeId", AnimeAudioManager.instance.animeId)
            put("duration", duration)
        }
        DataReportUtil.getInstance().scheduleReport("091|001|02|032", params)
    }
}
