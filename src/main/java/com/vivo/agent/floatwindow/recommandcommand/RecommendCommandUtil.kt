package com.vivo.agent.floatwindow.recommandcommand

import com.vivo.agent.model.bean.HotComandBean
import org.json.JSONObject

/**
 * A recommended command comes as plain text or as JSON with "recommend_text" (what is sent)
 * and "on_screen" (what the screen should show).
 */
object RecommendCommandUtil {

    fun toHotCommand(item: String): HotComandBean {
        var text = item
        var onScreen = ""
        try {
            val json = JSONObject(item)
            text = json.getString("recommend_text")
            onScreen = json.optString("on_screen", "")
        } catch (e: Exception) {
        }
        return HotComandBean(text, onScreen)
    }

    fun getRecommendText(content: String?): String? {
        if (content == null) {
            return null
        }
        return try {
            JSONObject(content).getString("recommend_text")
        } catch (e: Exception) {
            content
        }
    }
}
