/*
 * Animation entry built either from AnimeModel metadata or from type, imageFolder and enabled,
 * with id 0 and null names passed to the base; those three are writable only inside the class.
 */
package com.vivo.agent.business.festivalanime.model

import com.vivo.agent.base.model.AnimeModel

class FestivalAnimeItem(
    id: Long,
    private val animeName: String?,
    private val pachageName: String?,
    private val md5: String?
) :
    AnimeModel(id, animeName, pachageName, md5) {
    var type: Int = 0
        private set
    var imageFolder: String = ""
        private set
    /**
     * Java callers see this getter as isEnabled().
     */
    @get:JvmName("isEnabled")
    var enabled: Boolean = false
        private set
    var totalFrames: Int = 0
    var currentFrame: Int = 0

    constructor(
        type: Int,
        imageFolder: String,
        enabled: Boolean
    ) : this(0, null, null, null) {
        this.type = type
        this.imageFolder = imageFolder
        this.enabled = enabled
    }

    companion object
}
