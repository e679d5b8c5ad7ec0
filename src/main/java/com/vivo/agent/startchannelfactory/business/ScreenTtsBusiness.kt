/*
 * Turns an incoming Intent into a screen-read command event that is submitted to
 * SmartVoiceManager. doBusiness reads the dialog id and the needDirectCatch flag from the extras,
 * sets a from code and chooses the command. startScreenTts starts the agent service, adds the
 * foreground package and activity, and wraps the result in a PayloadCreateEvent. One lazily
 * created shared instance lives in the companion object.
 */
package com.vivo.agent.startchannelfactory.business

import android.content.Intent
import android.text.TextUtils

import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.event.PayloadCreateEvent
import com.vivo.agent.executor.screen.ScreenDialogKeys
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.service.AgentServiceManager
import com.vivo.agent.util.LogUtils2

class ScreenTtsBusiness {
    fun doBusiness(intent: Intent?) {
        if (null == intent) {
            return
        }
        try {
            intent.extras?.let {

                // A missing id yields an empty string, which skips the from tagging, so data goes
                // out with no from entry.
                val screenDialogId = it.getString(ScreenDialogKeys.key, "")
                val needDirectCatch = it.getBoolean("needDirectCatch")
                val data = hashMapOf<String, String>()
                val params = hashMapOf<String, String>()
                if (!TextUtils.isEmpty(screenDialogId)) {
                    if (TextUtils.equals(screenDialogId, "0b55f56b13a9d50a65f4b2bf010adef5")) {
                        data["from"] = "2"
                    } else if (TextUtils.equals(
                            screenDialogId,
                            "f9f21ad756fd6da76b3f3d2c4e7dd612"
                        )
                    ) {
                        // The second fixed id ignores needDirectCatch entirely. It is the only
                        // path that passes a non-null params map as datas.
                        data["from"] = "3"
                        startScreenTts("screen_read.start_read_no_catch", data, params)
                        return
                    } else {
                        // Any other non-empty id is tagged 4. Both this case and the first fixed
                        // id, tagged 2, then fall through to the needDirectCatch choice.
                        data["from"] = "4"
                    }
                }

                if (needDirectCatch) {
                    startScreenTts("screen_read.start_read", data, null)
                } else {
                    startScreenTts("screen_read.create_screen_icon", data, null)
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged at debug level and swallowed, so the caller never sees them.
            LogUtils2.debug(TAG, "doBusiness error : ${e.message}")
        }


    }

    private fun startScreenTts(
        cmd: String,
        extras: HashMap<String, String>?,
        datas: HashMap<String, String>?
    ) {
        LogUtils2.debug(TAG, "startScreenTts ")
        AgentServiceManager.getInstance().startService(AgentApplication.getContext())
        var componentName = EventDispatcher.getInstance().currentActivity
        if (componentName == null) {
            // Falls back to the top activity reported by SpecialStateBaseUtil when EventDispatcher
            // holds none.
            componentName = SpecialStateBaseUtil.getTopActivityComponent()
        }
        extras?.let {
            it["currentPkg"] = componentName.packageName
            it["currentActivity"] = componentName.className
        }
        val payloadCreateEvent =
            PayloadCreateEvent(cmd, extras, datas, null, "0")
        SmartVoiceManager.getInstance().submitEvent(payloadCreateEvent)
    }

    companion object {
        private val TAG = "ScreenTtsBusiness"
        /**
         * SYNCHRONIZED lazy initialisation creates the instance once, even when several threads
         * read it for the first time at the same moment.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ScreenTtsBusiness()
        }
    }
}
