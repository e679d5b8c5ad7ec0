/*
 * A sealed set of three festival animation types, each with a fixed numeric id; fromId maps an id
 * back to its type and returns null for any id other than 1, 2 or 3.
 */
package com.vivo.agent.business.festivalanime

/**
 * @description: 类型密封 + id
 */
sealed class FestivalAnimeType {

    object CardType : FestivalAnimeType() {
        val id: Int
            get() = 2
    }

    object AnimeJsonType : FestivalAnimeType() {
        val id: Int
            get() = 1
    }

    object LocalImageType : FestivalAnimeType() {
        val id: Int
            get() = 3
    }

    companion object {
        fun fromId(id: Int): FestivalAnimeType? {
            return when (id) {
                CardType.id -> CardType
                AnimeJsonType.id -> AnimeJsonType
                LocalImageType.id -> LocalImageType
                else -> null
            }
        }
    }
}
