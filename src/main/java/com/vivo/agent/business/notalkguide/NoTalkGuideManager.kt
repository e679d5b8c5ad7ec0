package com.vivo.agent.business.notalkguide

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.business.notalkguide.model.NoTalkGuideCardData
import com.vivo.agent.floatwindow.recommandcommand.model.CommandType
import com.vivo.agent.floatwindow.recommandcommand.model.RecommendCommandList
import io.reactivex.Observable

/**
 * The guide shown when the user woke the assistant but said nothing. The float window enables it
 * when it shows; speaking, or one shown guide, disables it until the window shows again.
 */
class NoTalkGuideManager {

    companion object {
        @Volatile
        private var guideEnabled = false

        @JvmStatic
        fun setGuideEnabled(enabled: Boolean) {
            guideEnabled = enabled
        }

        @JvmStatic
        fun isGuideEnabled(): Boolean = guideEnabled
    }

    object GuideHelper {

        @JvmStatic
        fun needShowNoTalkGuide(): Boolean = guideEnabled

        @JvmStatic
        fun onGuideShown() {
            guideEnabled = false
        }

        /** The suggestions cached from the server, else the built-in ones. */
        @JvmStatic
        fun getOnlineGuideCard(): Observable<NoTalkGuideCardData> = Observable.fromCallable {
            val commands = RecommendCommandList.getCommandsForType(CommandType.NoTalkCommandType)
            // Asks for fresh suggestions for the next time.
            RecommendCommandList.requestAndCacheCommands(CommandType.NoTalkCommandType)
            toCard(commands)
        }

        @JvmStatic
        fun getOfflineGuideCard(): Observable<NoTalkGuideCardData> = Observable.fromCallable {
            NoTalkGuideCardData().apply { guideList.add(getOfflineGuideItem()) }
        }

        @JvmStatic
        fun getDefaultGuideList(): MutableList<NoTalkGuideItem> =
            toItems(RecommendCommandList.getDefaultCommands(CommandType.NoTalkCommandType))

        @JvmStatic
        fun getOfflineGuideItem(): NoTalkGuideItem {
            val context = AgentApplication.getAppContext()
            return NoTalkGuideItem(context.getString(R.string.no_talk_offline_guide), null, null)
        }

        private fun toCard(commands: RecommendCommandList): NoTalkGuideCardData =
            NoTalkGuideCardData().apply { guideList.addAll(toItems(commands)) }

        private fun toItems(commands: RecommendCommandList): MutableList<NoTalkGuideItem> =
            commands.commands.map { NoTalkGuideItem(it.content, it.imgUrl, it.sceneName) }.toMutableList()
    }
}
