package com.vivo.agent.business.chatmode.model

/** The result of one pet command, as handed to the page's executeCommand callback. */
data class PetNulResult(
    val skillName: String?,
    val skillTriggered: Int,
    val petInfo: PetInfo,
    val introductionList: List<String>,
    val skills: Set<String>,
    val unlockSkill: String?,
    val unlockSkillIcon: String?,
    val isTriggerSkill: Boolean,
    val nextPage: String?
)
