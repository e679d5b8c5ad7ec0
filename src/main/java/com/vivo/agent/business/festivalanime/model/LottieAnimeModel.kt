/*
 * Carries Lottie anime metadata plus three background files: full screen, night full screen and
 * float window. Each file setter logs the value, stores it, then synchronously calls its matching
 * callback, but only for a non-null file. A callback registered after its file was set is not
 * called for it, and setting null clears the file without notice.
 */
package com.vivo.agent.business.festivalanime.model

import com.vivo.agent.base.model.AnimeModel
import com.vivo.agent.util.LogUtils2
import java.io.File

class LottieAnimeModel(
    id: Long,
    val animeName: String?,
    val pachageName: String?,
    val md5: String?
) :
    AnimeModel(id, animeName, pachageName, md5) {

    /**
     * As with CardItem, the float window plays the anime url (animePath) and the full screen the
     * card url (animeId); the night full screen plays animeName's file.
     */
    fun getAnimeId(): String? = md5

    val animePath: String?
        get() = pachageName

    // 全屏背景
    var fullScreenCallback: ((File?) -> Unit)? = null
    var fullScreenFile: File? = null
            set(value) {
                LogUtils2.info("LottieAnimeModel", "set fullScreenFile $value")
                field = value
                // The null check means consumers only ever receive a real file, even though the
                // callback takes File?.
                if (value != null) {
                    fullScreenCallback?.let { it1 -> it1(value) }
                }
            }

    // 全屏夜间背景
    var fullScreenNightCallback: ((File?) -> Unit)? = null
    var fullScreenNightFile: File? = null
        set(value) {
            LogUtils2.info("LottieAnimeModel", "set fullScreenNightFile $value")
            field = value
            if (value != null) {
                fullScreenNightCallback?.let { it1 -> it1(value) }
            }
        }

    // 悬浮窗
    var floatWinCallback: ((File?) -> Unit)? = null
    var floatWinFile: File? = null
        set(value) {
            LogUtils2.info("LottieAnimeModel", "set floatWinFile $value")
            field = value
            if (value != null) {
                floatWinCallback?.let { it1 -> it1(value) }
            }
        }

    companion object
}
