/*
 * Sends chat-mode and game-card analytics through DataReportUtil.scheduleReport, each under a
 * fixed event id with a small key/value map. The "type" or "source" values depend on whether the
 * current activity is a ChatInteractionActivity.
 */
package com.vivo.agent.business.chatmode

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity
import com.vivo.agent.util.DataReportUtil

object ChatModeReporter {
    fun reportAreaEvent(area: String, content: String?) {
        val map = mapOf("type" to area, "content" to content)
        DataReportUtil.getInstance().scheduleReport("092|003|01|032", map)
    }

    /**
     * Reports the same event id as reportChatEntry, but with both values fixed at "2".
     */
    fun reportEntryStatus() {
        val map = mapOf("type" to "2", "content" to "2")
        DataReportUtil.getInstance().scheduleReport("092|002|01|032", map)
    }

    /**
     * "type" is "1" when the chat interaction activity is in front and "2" otherwise; "content" is
     * always "1".
     */
    fun reportChatEntry() {
        val map = mapOf(
            "type" to if (AgentApplication.getCurrentActivity() is ChatInteractionActivity) "1" else "2",
            "content" to "1"
        )
        DataReportUtil.getInstance().scheduleReport("092|002|01|032", map)
    }

    @JvmStatic
    fun reportGameCard(cardType: String?, source: String?) {
        DataReportUtil.getInstance().scheduleReport(
            "040|004|02|032",
            mapOf(
                "title" to AgentApplication.getContext().getString(R.string.game_title),
                "source" to source,
                "card_type" to cardType
            )
        )
    }

    /**
     * Returns "5" inside ChatInteractionActivity and "6" elsewhere; reportSkillCard and
     * reportCardType use it as "source".
     */
    @JvmStatic
    fun getSourceType(): String {
        return if (AgentApplication.getCurrentActivity() is ChatInteractionActivity) "5" else "6"
    }

    fun reportSkillCard(type: String, skillName: String) {
        DataReportUtil.getInstance().scheduleReport(
            "040|005|01|032",
            mapOf("source" to getSourceType(), "order_content" to skillName, "card_type" to type)
        )
    }

    /**
     * Shares its event id with reportSkillCard but omits "order_content"; the error argument does
     * not reach the map.
     */
    fun reportCardType(type: String, error: Boolean) {
        DataReportUtil.getInstance().scheduleReport(
            "040|005|01|032",
            mapOf("source" to getSourceType(), "card_type" to type)
        )
    }
}
