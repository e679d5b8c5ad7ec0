package com.vivo.agent.business.chatmode.model

/** The pet's state inside [ChatGameInfo]. */
data class PetUserInfo(
    val petName: String? = null,
    val sex: String? = null,
    val petKind: String? = null,
    val age: Int = 0,
    val level: Int = 0,
    val experience: Int = 0,
    val friendliness: Int = 0,
    val isFirstEnter: Boolean = false,
    val status: String? = null,
    val happiness: Int = 0,
    val vigour: Int = 0,
    val satiety: Int = 0,
    val cleanliness: Int = 0
)
