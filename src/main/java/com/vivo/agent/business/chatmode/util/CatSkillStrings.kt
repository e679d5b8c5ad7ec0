package com.vivo.agent.business.chatmode.util

/**
 * Display names of the pet's skills, by the skill's English name.
 */
object CatSkillStrings {
    @JvmStatic fun getTouchChin() = "Touch chin"
    @JvmStatic fun getCatchMouse() = "Catch mouse"
    @JvmStatic fun getVaccinate() = "Vaccinate"
    @JvmStatic fun getBath() = "Bath"
    @JvmStatic fun getMiao() = "Miao"
    @JvmStatic fun getMint() = "Mint"
    @JvmStatic fun getCatFood() = "Cat food"
    @JvmStatic fun getSleep() = "Sleep"
    @JvmStatic fun getRunAway() = "Run away"
    @JvmStatic fun getPlayWithCat() = "Play with cat"
    @JvmStatic fun getTouchTummy() = "Touch tummy"
}
