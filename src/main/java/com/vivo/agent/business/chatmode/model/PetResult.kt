package com.vivo.agent.business.chatmode.model

/** What the listenPetWindow callback receives. */
data class PetResult(
    val mPetNluResult: PetNulResult? = null,
    val mQueryFromNative: Boolean = false,
    val mPetInsulation: String? = null
)
