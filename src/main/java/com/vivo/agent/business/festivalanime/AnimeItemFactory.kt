/*
 * Builds an AnimeModel for a FestivalAnimeType. The card and Lottie types take the record id, name
 * and both URLs, while the local image type takes only the frame count, folder and status. The
 * when covers every case of the sealed type, so it needs no else branch.
 */
package com.vivo.agent.business.festivalanime

import com.vivo.agent.base.model.AnimeModel
import com.vivo.agent.business.festivalanime.model.CardItem
import com.vivo.agent.business.festivalanime.model.FestivalAnimeItem
import com.vivo.agent.business.festivalanime.model.LottieAnimeModel

object AnimeItemFactory {
    fun create(
        type: FestivalAnimeType,
        recordId: Long,
        name: String?,
        animeUrl: String?,
        cardUrl: String?,
        frameCount: Int,
        localImageFolder: String,
        status: Boolean
    ): AnimeModel {
        return when (type) {
            FestivalAnimeType.CardType -> CardItem(
                recordId,
                name,
                animeUrl,
                cardUrl,
            )
            FestivalAnimeType.AnimeJsonType -> LottieAnimeModel(
                recordId,
                name,
                animeUrl,
                cardUrl,
            )
            FestivalAnimeType.LocalImageType -> FestivalAnimeItem(frameCount, localImageFolder, status)
        }
    }
}
