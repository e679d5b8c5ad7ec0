/*
 * Builds a small audio card from either a scene item's slots or a display content object, and asks
 * EventDispatcher to render it. The companion object holds the current card and a recognizing flag
 * as shared static state, so every caller reads and writes the same values. Both entry points
 * follow the same steps: clear the recognizing flag, store a new SmallAudioData, and stop
 * continuous dialogue when duplex is off. They then request the card view. If anything inside the
 * try block throws, they start the MinFloatDisappearEngine timer and log instead of showing a
 * card.
 */
package com.vivo.agent.business.audiocard.small

import com.vivo.agent.base.intentparser.LocalSceneItem
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine
import com.vivo.agent.model.ChatViewStatusManager
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.speech.SpeechManager
import com.vivo.agent.util.LogUtils2
import org.json.JSONObject

class SmallAudioCardRenderer {
    companion object {
        private const val TAG = "SmallAudioCardHelper"
        private var currentAudioData: SmallAudioData? = null
        private var recognizing = false

        fun getCurrentAudioData(): SmallAudioData? {
            return currentAudioData
        }

        fun setCurrentAudioData(audioData: SmallAudioData?) {
            currentAudioData = audioData
        }

        fun setRecognizing(recognizing: Boolean) {
            SmallAudioCardRenderer.recognizing = recognizing
        }

        fun isRecognizing(): Boolean {
            return recognizing
        }

        fun showSmallAudioCard(
            iflyText: String?,
            sceneItem: LocalSceneItem
        ) {
            LogUtils2.info(TAG, "showSmallAudioCard $iflyText $sceneItem")
            // Cleared before parsing, so the flag reads false even if card creation then fails.
            setRecognizing(false)
            var image: String? = null
            var audioUrl: String? = null
            var length = 0
            var isNeedTts = true
            image = sceneItem.slot["image"] as String?
            val content = sceneItem.slot["audio"] as String?
            if (content != null) {
                // Runs only when an "audio" slot exists; without one nothing is shown and no timer
                // starts.
                try {
                    val jObj = JSONObject(content)
                    // optString gives an empty string for a missing key and optInt gives 0, so a
                    // partial JSON object still yields a card.
                    audioUrl = jObj.optString("fileUrl")
                    length = jObj.optInt("audioSecond")
                    // While the chat view is shown TTS is always off; otherwise it is on only when
                    // the nlg "type" is "1".
                    isNeedTts = if (ChatViewStatusManager.getInstance().isShowFlag) {
                        false
                    } else {
                        ("1" == sceneItem.nlg["type"])
                    }
                    // The last two arguments are isNeedTts and its negation, so the card either
                    // speaks text or plays the audio file, never both.
                    val finalAudioData = SmallAudioData(iflyText, audioUrl, image, length, isNeedTts, !isNeedTts)
                    setCurrentAudioData(finalAudioData)
                    // This is only reached through the chat-view branch above, since that branch
                    // is what forces isNeedTts to false.
                    if (!isNeedTts && ChatViewStatusManager.getInstance().isShowFlag) {
                        getCurrentAudioData()?.setNeedRecognizeFlag(true)
                    }
                    // With continuous dialogue on and duplex off, the current listening turn is
                    // ended first: the scene ends if recording is active, otherwise it stops as if
                    // the user had stopped it.
                    if (!SpeechManager.getInstance().isDuplexEnabled && SpeechManager.getInstance()
                            .isContinuousDialogueEnabled
                    ) {
                        if (SmartVoiceManager.getInstance().isRecording) {
                            SpeechManager.getInstance().endScene()
                        } else {
                            SpeechManager.getInstance().onStopByUser()
                        }
                    }
                    // Only this entry point reports "success"; showSmallAudioCardFromContent skips
                    // it.
                    EventDispatcher.getInstance().onRespone("success")
                    EventDispatcher.getInstance().requestCardView(
                        getCurrentAudioData()
                    )
                } catch (e: java.lang.Exception) {
                    MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false)
                    LogUtils2.info(TAG, "" + e.message, e)
                }
            }
        }

        fun showSmallAudioCardFromContent(
            content: LocalSceneItem.Display.Content
        ) {
            LogUtils2.info(TAG, "showSmallAudioCard $content")
            setRecognizing(false)
            try {
                // This path always sets TTS on and audio playback off; a null duration stays null
                // rather than becoming 0.
                setCurrentAudioData(
                    SmallAudioData(
                        content.getNlgText(), content.getAudio(),
                        content.getImage(), content.getAudioDuration()?.toInt(), true, false
                    )
                )
                if (!SpeechManager.getInstance().isDuplexEnabled
                    && SpeechManager.getInstance().isContinuousDialogueEnabled
                ) {
                    if (SmartVoiceManager.getInstance().isRecording) {
                        SpeechManager.getInstance().endScene()
                    } else {
                        SpeechManager.getInstance().onStopByUser()
                    }
                }
                EventDispatcher.getInstance().requestCardView(
                    getCurrentAudioData()
                )
            } catch (e: java.lang.Exception) {
                MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false)
                LogUtils2.info(TAG, "showSmallAudioCard:", e)
            }
        }
    }
}
