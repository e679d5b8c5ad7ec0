package com.vivo.agent.business.chatmode.model

/** The scene slot "game_info" of the pet chat game (read with Gson). */
data class ChatGameInfo(
    val userInfo: PetUserInfo = PetUserInfo(),
    val skillName: String? = null,
    val unlockSkill: String? = null,
    val isTriggerSkill: Boolean = false,
    val nextPage: String? = null,
    val receiveVoice: Boolean = true
)
