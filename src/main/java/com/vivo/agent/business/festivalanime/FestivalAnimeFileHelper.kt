/*
 * Makes sure each Lottie model in an AnimeCardData has three JSON files under the app's
 * files/festival/<recordId> folder: fullscreen, fullscreen night and float window. Files already
 * on disk are attached to the model at once. Missing ones are downloaded on the IO scheduler,
 * streamed to disk and attached in the success callback by matching the file name. Because
 * downloads are asynchronous, a model's file fields may still be unset when prepareFiles returns.
 * Models of any other type are skipped.
 */
package com.vivo.agent.business.festivalanime

import android.net.Uri
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.business.festivalanime.model.LottieAnimeModel
import com.vivo.agent.model.carddata.AnimeCardData
import com.vivo.agent.network.ApiClient
import com.vivo.agent.util.LogUtils
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody

object FestivalAnimeFileHelper {

   fun prepareFiles(model : AnimeCardData) {
        val festivalPath = AgentApplication.getContext().filesDir.toString() + File.separator + "festival"

        model.animeModels.forEach {
            if (it is LottieAnimeModel) {
                val festivalFile = File(festivalPath)
                // If the festival folder is neither present nor creatable, the method returns,
                // skipping this model and every later one.
                if (!festivalFile.exists() && !festivalFile.mkdir()) {
                    LogUtils.info("AnimeFileHelper", "festivalPath crete fail")
                    return
                }

                val idPath = File(festivalPath + File.separator + it.getRecordId())
                val fullScreenFile = File(festivalPath + File.separator + it.getRecordId() + File.separator + "fullscreen.json")
                val fullScreenNightFile = File(festivalPath + File.separator + it.getRecordId() + File.separator + "fullscreen_night.json")
                val floatWinFile = File(festivalPath + File.separator + it.getRecordId() + File.separator + "floatwin.json")

                // A newly created record folder means all three files are fetched; if mkdir fails,
                // nothing is downloaded and the file fields stay unset.
                if (!idPath.exists()) {
                    LogUtils.info("AnimeFileHelper", "idPath not exist " + idPath)
                    try {
                        if (idPath.mkdir()) {
                            LogUtils.info("AnimeFileHelper", "idPath mkdir success")

                            // 依次下载：全屏、全屏(夜间)、悬浮窗
                            downloadFile(it, it.getAnimeId(), fullScreenFile)
                            downloadFile(it, it.animeName, fullScreenNightFile)
                            downloadFile(it, it.animePath, floatWinFile)
                        }
                    } catch (e : Exception) {
                        LogUtils.error("AnimeFileHelper", e.localizedMessage, e)
                    }
                } else {
                    // For an existing folder each file is checked separately, so a partly filled
                    // folder only fetches what is missing.
                    LogUtils.info("AnimeFileHelper", "idPath exist " + idPath)
                    if (fullScreenFile.exists()) {
                        it.fullScreenFile = fullScreenFile
                    } else {
                        LogUtils.info("AnimeFileHelper", "fullScreenFile not exist " + fullScreenFile)
                        downloadFile(it, it.getAnimeId(), fullScreenFile)
                    }

                    if (fullScreenNightFile.exists()) {
                        it.fullScreenNightFile = fullScreenNightFile
                    } else {
                        LogUtils.info("AnimeFileHelper", "fullScreenNightFile not exist " + fullScreenNightFile)
                        downloadFile(it, it.animeName, fullScreenNightFile)
                    }

                    if (floatWinFile.exists()) {
                        it.floatWinFile = floatWinFile
                    } else {
                        LogUtils.info("AnimeFileHelper", "floatWinFile not exist " + floatWinFile)
                        downloadFile(it, it.animePath, floatWinFile)
                    }
                }
            }

        }
    }

    /**
     * 本方法只负责下载，不校验地址是否有效
     */
    fun downloadFile(model : LottieAnimeModel, url: String?, file : File) {
        // Any exception while building the log line is caught, so the download still starts.
        try {
            LogUtils.info("AnimeFileHelper", "download path " + Uri.parse(url).path)
        } catch (e : Exception) {
            LogUtils.error("AnimeFileHelper", "localizedMessage", e)
        }

        // The body is written to disk in map; onDownloaded runs on success and logDownloadError on
        // any error, including one rethrown by writeResponseToFile.
        ApiClient.getInstance().getApiService().downloadFile(url)
            .subscribeOn(SchedulerProvider.io())
            .map { body -> writeResponseToFile(file, body) }
            .subscribe({ unit -> onDownloaded(file, model, unit) }
                , { e -> logDownloadError(e) })
    }

    private fun writeResponseToFile(file: File, body: ResponseBody) {
        // createNewFile returns false if the file already exists; then nothing is written, map
        // still yields Unit and onDownloaded attaches the existing file.
        if (file.createNewFile()) {
            val inputStream = body.byteStream()
            val fos = FileOutputStream(file)
            try {
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte body, for example,
                // is written as 1024, 1024 and 452 bytes.
                val buff = ByteArray(1024)
                var len: Int
                while (true) {
                    len = inputStream.read(buff)
                    if (len == -1) {
                        break
                    }
                    fos.write(buff, 0, len)
                }
                fos.flush()
            } catch (e: Exception) {
                // A read or write failure removes the partial file and is passed on, so
                // onDownloaded does not run.
                LogUtils.error("AnimeFileHelper", e.localizedMessage, e)
                file.delete()
                throw e
            }  finally {
                inputStream.close()
                fos.close()
            }
        }
    }

    private fun onDownloaded(file: File, model : LottieAnimeModel, unit: Unit) {
        // The field is chosen by file name, so these names must match those built in prepareFiles;
        // any other name is only logged.
        when (file.name) {
            "fullscreen_night.json" -> {
                model.fullScreenNightFile = file
            }

            "fullscreen.json" -> {
                model.fullScreenFile = file
            }

            "floatwin.json" -> {
                model.floatWinFile = file
            }
        }

        LogUtils.info("AnimeFileHelper", "downloadFile sucess " + file.path)
    }

    /**
     * Only logs the error; there is no retry, and the model's file field stays unset.
     */
    private fun logDownloadError(e: Throwable) {
        LogUtils.error("AnimeFileHelper", "downloadFile fail:" + e.localizedMessage, e)
    }
}
