package com.vivo.agent.business.festivalanime.model

import com.vivo.agent.base.model.AnimeModel

/**
 * A festival animation shown as an H5 page. The float window (source 1) shows animeUrl; the full
 * screen (source 2) shows cardUrl when there is one; the full screen at night (source 3) shows
 * its own url when set. Otherwise animeUrl is shown.
 */
class CardItem(
    id: Long,
    val animeName: String?,
    val animeUrl: String?,
    val cardUrl: String?
) : AnimeModel(id, animeName, animeUrl, cardUrl) {

    var nightUrl: String? = null

    fun getDefaultUrl(): String? = animeUrl

    fun getSource2Url(): String? = cardUrl

    fun getSource3Url(): String? = nightUrl
}
