package com.vivo.agent.business.chatmode.model

/** The pet as handed to the page's petInfo callback. */
data class PetInfo(
    val petName: String?,
    val sex: String?,
    val petKind: String?,
    val age: Int,
    val level: Int,
    val experience: Int,
    val friendliness: Int,
    val isFirstEnter: Boolean,
    val status: String?,
    val attributes: PetAttributes,
    val skills: Set<String>
)
