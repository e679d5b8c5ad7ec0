/*
 * Switches the assistant speaker to yige in three stores, in order: the preference defaults, the
 * system voice_tone setting and SmartVoiceManager. If one step throws, the later steps do not run.
 */
package com.vivo.agent.util

import android.provider.Settings
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.prefs.AgentPreferences
import com.vivo.agent.base.util.SpeakerAliasMapper
import com.vivo.agent.report.SmartVoiceManager
import java.util.HashMap

/**
 * 切换助手发音人的工具类
 * 封装设置发音人时需要同步更新的数据存储和音色设置
 */
object SpeakerToneSetter {

    /**
     * 设置发音人为颐歌
     * 需要同步更新：
     * 1. 应用内持久化数据（AgentPreferences）
     * 2. 系统音色设置（voice_tone）
     * 3. 语音播报的发音人
     */
    @JvmStatic
    fun setYigeSpeaker() {
        // 1. 更新应用内持久化数据
        val agentPreference = HashMap<String, Any>()
        // The same value 2 is written to voice_tone below.
        agentPreference["speaker_key_id"] = 2
        agentPreference["speaker_key_alias"] = SpeakerAliasMapper.Alias.SPEAKER_ALIAS_YIGE
        agentPreference["speaker_key_name"] = "yige"
        AgentPreferences.putAllDefaultValues(agentPreference)

        // 2. 更新系统音色设置
        Settings.System.putInt(
            AgentApplication.getAppContext().contentResolver,
            "voice_tone",
            2
        )

        // 3. 更新发音人
        SmartVoiceManager.getInstance().setSpeaker("yige")
    }
}
