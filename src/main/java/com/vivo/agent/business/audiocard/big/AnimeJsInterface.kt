package com.vivo.agent.business.audiocard.big

import android.webkit.JavascriptInterface
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.util.LogUtils2
import org.json.JSONException
import org.json.JSONObject

/**
 * The page's bridge ("PushViewApp") of the anime audio card: the page starts the audio, tells
 * when its animation is done, leaves a function to call when the card ends, and reports its steps.
 */
class AnimeJsInterface {

    @JavascriptInterface
    fun invokeLocal(action: String?, data: String?) {
        LogUtils2.i(TAG, "invokeLocal action:$action data:$data")
        val manager = AnimeAudioManager.instance
        manager.lastJsArgs = data
        try {
            val json = if (data.isNullOrEmpty()) JSONObject() else JSONObject(data)
            val param = json.optJSONObject("param") ?: JSONObject()
            when (action) {
                "startPlayAudio" -> TaskExecutor.getInstance().scheduleOnMain {
                    AnimeAudioCardHelper.startPlayAudio()
                }
                "setAnimationStatus" -> {
                    val status = param.optInt("status")
                    // 1 or 2: the animation has ended
                    if (status == 1 || status == 2) {
                        TaskExecutor.getInstance().scheduleOnMain {
                            AnimeAudioCardHelper.animationDone = true
                        }
                    }
                }
                "setPendingFunction" -> manager.pendingFunction = json.optString("callbackFunction")
                "reportStep" -> StatisticsReporter.reportStep(
                    param.optInt("step"),
                    param.optString("msg", null),
                    param.optString("duration", null)
                )
                else -> {}
            }
        } catch (e: JSONException) {
            LogUtils2.e(TAG, "" + e.message, e)
        }
    }

    companion object {
        private const val TAG = "AnimeJsInterface"
    }
}
