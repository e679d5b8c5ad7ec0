/*
 * Turns a matched scene item into an animated H5 card with speech. showAnimeAudioCard reads the
 * scene slots, stores the result in the shared currentData and, on the main thread, has
 * AnimeAudioManager load the page while the float window enters the anime state. startPlayAudio
 * later plays either the audio URL or the TTS text from currentData and listens for playback to
 * end. Completion is gated by two shared flags, audioDone and animationDone: once both are true,
 * onAnimeAudioComplete restarts the disappear timer, runs any pending page function and may shrink
 * the window. All state sits in the companion object, so one card is tracked at a time.
 */
package com.vivo.agent.business.audiocard.big

import android.content.Intent
import android.net.Uri
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.intentparser.LocalSceneItem
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.floatwindow.state.WindowState
import com.vivo.agent.model.bean.HotComandBean
import com.vivo.agent.model.carddata.AnswerCardData
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.service.AgentServiceManager
import com.vivo.agent.speech.SpeechCallback
import com.vivo.agent.util.LogUtils2
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class AnimeAudioCardHelper {

    companion object {
        private const val TAG = "AnimeAudioCardHelper"

        /**
         * Set only by playListener when speech begins; nothing in this class reads or resets it.
         */
        var speechBegun = false
        /**
         * Whichever of audioDone and animationDone becomes true second fires onAnimeAudioComplete
         * from its setter. Assigning true again while the other is still true fires it once more,
         * so playAnimeAnimation clears both before each card.
         */
        var audioDone = false
            set(value) {
                field = value
                if (value && animationDone) {
                    onAnimeAudioComplete()
                }
            }
        var animationDone = false
            set(value) {
                field = value
                if (audioDone && value) {
                    onAnimeAudioComplete()
                }
            }

        /**
         * Replaced by each successful showAnimeAudioCard and cleared by AnimeAudioManager.release,
         * so every reader must allow null.
         */
        var currentData: AnimeAudioData? = null

        fun showAnimeAudioCard(
            partialResult: String?,
            sceneItem: LocalSceneItem,
            isFamilySpace: Boolean,
        ) {
            LogUtils2.i(TAG, "showAnimeAudioCard $partialResult $sceneItem")
            // The recognised utterance, used as the recommendation in the landscape notice and
            // later as the content name passed to setAnimeInfo.
            val asrResult = sceneItem.nlg["asr"] as String?
            if (AgentServiceManager.getInstance().isLandscape()) {
                // In landscape no animation plays. A plain answer card with the notice text is
                // shown and spoken, and currentData keeps its previous value.
                LogUtils2.i(TAG, "landscape")
                val answer = AgentApplication.getContext()
                    .getString(R.string.h5_anime_landscape_notice)

                EventDispatcher.getInstance().requestCardView(AnswerCardData(answer).apply {
                    recommendList = listOf(asrResult)
                })
                EventDispatcher.getInstance().requestNlg(answer, true)
                return
            }
            val isFold = DeviceUtils.isFoldInnerScreen()
            // On a foldable inner screen the h5_link slot is used as is. Elsewhere a non-blank
            // flashzip_fold wins, and h5_link is used when flashzip_fold is null or blank.
            val h5Link = if (isFold) {
                sceneItem.slot["h5_link"] as String?
            } else {
                val flashzip = sceneItem.slot["flashzip_fold"] as String?
                if (flashzip.isNullOrBlank()) {
                    sceneItem.slot["h5_link"] as String?
                } else {
                    flashzip
                }
            }
            val audio = sceneItem.slot["audio"] as String?
            val isImmediateShowRecommendCommand = try {
                // Only a numeric 1 enables immediate display. "1" gives true, while "2" or null
                // give false. "abc" throws NumberFormatException, which is logged and yields
                // false.
                val type = sceneItem.slot["recommend_display_type"] as String?
                type != null && type.toInt() == 1
            } catch (e: Exception) {
                LogUtils2.e(TAG, e.localizedMessage, e)
                try {
                    false
                } catch (e: Exception) {
                    LogUtils2.i(TAG, "" + e.message, e)
                    return
                }
            }
            try {
                val textArray = sceneItem.recommendQuery
                // recommendQuery must be a JSON array of strings, each a JSON object with string
                // fields recommend_text and on_screen. A missing key or a non-string element
                // throws, and the outer catch then drops the whole card, not just that entry.
                val jsonArray = JSONArray(textArray)
                val commandList = ArrayList<HotComandBean>()
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.get(i)

                    val itemJson = JSONObject(item as String)
                    val recommend = itemJson["recommend_text"]
                    val onScreen = itemJson["on_screen"]

                    commandList.add(HotComandBean(recommend as String, onScreen as String))
                }
                val ttsContent = sceneItem.nlg["tts"] as String?
                var url: String? = null
                // With both the audio slot and the TTS text blank, nothing is stored or shown.
                if (audio.isNullOrBlank() && ttsContent.isNullOrBlank()) {
                    return
                } else {
                    try {
                        // The fileUrl of the audio JSON becomes the URL, and a missing key gives
                        // an empty string. Unparsable input is logged and leaves url null. In
                        // either case startPlayAudio falls back to the TTS text.
                        val jo = JSONObject(audio)
                        url = jo.optString("fileUrl")
                    } catch (e: Exception) {
                        LogUtils2.i(TAG, "" + e.message)
                    }
                }
                val uri = Uri.parse(h5Link)
                val emotion = sceneItem.slot["tts_label"] as String?

                currentData = AnimeAudioData(
                    h5Url = h5Link,
                    ttsContent = ttsContent,
                    audioUrl = url,
                    commandList = commandList,
                    emotion = emotion,
                )
                currentData?.isImmediateShowRecommendCommand = isImmediateShowRecommendCommand
                // currentData is assigned before the page work is posted to the main thread, so
                // the new data is in place when loading starts.
                TaskExecutor.getInstance().scheduleOnMain {
                    playAnimeAnimation(asrResult, uri, isFamilySpace)
                }
            } catch (e: Exception) {
                LogUtils2.i(TAG, "" + e.message, e)
            }
        }

        private fun onAnimeAudioComplete() {
            LogUtils2.i(TAG, "onAnimeAudioComplete")

            // Starts a 6000 ms disappear timer, compared with the 600000 ms one
            // keepFloatWindowAlive starts while the card plays.
            MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false)
            TaskExecutor.getInstance().scheduleOnMain { runPendingFunction() }

            // 有推荐指令且不立即展示时，延迟 1 秒处理悬浮窗
            currentData?.let { data ->
                if (data.commandList.isNotEmpty() && currentData?.isImmediateShowRecommendCommand != true) {
                    // When there are recommendations that are not shown immediately, the card
                    // shrinks to the small float window 1 second after completion. With no
                    // commands, or with immediate display, it is left to the disappear timer.
                    TaskExecutor.getInstance().scheduleOnMainDelayed(
                        { dismissFloatCard() },
                        1000,
                        TimeUnit.MILLISECONDS
                    )
                }
            }

        }

        private fun runPendingFunction() {
            AnimeAudioManager.instance.callPendingFunction()
        }

        private fun dismissFloatCard() {
            //悬浮窗变成小圆球
            FloatWindowManager.getInstance().showMinFloatWindowAnimation()
        }

        private fun keepFloatWindowAlive() {
            MinFloatDisappearEngine.getInstance().startTimer(600000, 1, false)
        }

        /*动漫*/
        private fun playAnimeAnimation(
            partialResult: String?,
            uri: Uri,
            isFamilySpace: Boolean
        ) {
            /*开始播放动漫*/
            audioDone = false
            // Both flags are cleared before the new page loads, so a flag left true by the
            // previous card cannot trigger completion early.
            animationDone = false
            // The id query parameter of the link becomes the anime id, e.g. a link ending in
            // ?id=42 gives "42". This must run before showAnimation, which reports the start using
            // these values.
            AnimeAudioManager.instance.setAnimeInfo(partialResult, uri.getQueryParameter("id"))
            AnimeAudioManager.instance.showAnimation(uri)
            FloatWindowManager.getInstance().setWindowState(WindowState.AnimeState)
            EventDispatcher.getInstance().onRespone("success")
            // In family space the home screen is launched, the card data is cleared and the small
            // float is shown.
            if (isFamilySpace) {
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent)
                FloatWindowManager.getInstance().setCardData(null)

                FloatWindowManager.getInstance().showJoviFloat()
            }
            // Pending disappear timers are cancelled, and 2 seconds later the 600000 ms
            // (ten-minute) hold starts.
            MinFloatDisappearEngine.getInstance().cancelAllDisappear()
            TaskExecutor.getInstance().scheduleOnMainDelayed(
                { keepFloatWindowAlive() },
                2000,
                TimeUnit.MILLISECONDS
            )
        }

        /**
         * A non-blank audio URL is played in preference to the TTS text, which is spoken with the
         * stored emotion label. With neither, or with no current card, the method returns before
         * registering the listener.
         */
        fun startPlayAudio() {
            val url = currentData?.audioUrl
            val ttsContent = currentData?.ttsContent
            LogUtils2.i(TAG, "startPlayAudio $url")
            if (url.isNullOrBlank() && ttsContent.isNullOrBlank()) {
                return
            }
            if (!url.isNullOrBlank()) {
                EventDispatcher.getInstance().requestNlg(Uri.parse(url))
            } else {
                EventDispatcher.getInstance().requestNlgWithEmotion(
                    ttsContent, currentData?.emotion, true
                )
            }
            // The listener is added for each playback and removes itself in onCompleted.
            SmartVoiceManager.getInstance().addTtsListener(playListener)
        }

        val playListener = object : SpeechCallback {
            override fun onSpeakBegin() {
                speechBegun = true
            }

            override fun onBufferProgress(percent: Int) {
            }

            override fun onStart() {
            }

            override fun onDataReport(event: String?, params: Map<Any?, Any?>?, code: Int) {
            }

            override fun onSpeakResumed() {
            }

            override fun onSpeakPaused() {
            }

            override fun onCompleted(code: Int) {
                LogUtils2.i(TAG, "audio play complete")
                // The completion work is posted to the main thread, so the audioDone setter, and
                // any onAnimeAudioComplete it triggers, run there.
                TaskExecutor.getInstance().scheduleOnMain {
                    showFloatCardAfterSpeech()
                }
                SmartVoiceManager.getInstance().removeTtsListener(this)
            }

            // Marks audio done, which completes the card at once if animationDone is already true.
            private fun showFloatCardAfterSpeech() {
                MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false)
                audioDone = true
            }
        }

    }
}
