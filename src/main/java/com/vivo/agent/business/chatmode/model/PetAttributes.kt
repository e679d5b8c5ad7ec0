package com.vivo.agent.business.chatmode.model

/** The pet's four values as the page shows them. */
data class PetAttributes(
    val happiness: Int,
    val vigour: Int,
    val satiety: Int,
    val cleanliness: Int
)
