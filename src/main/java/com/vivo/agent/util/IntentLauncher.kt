package com.vivo.agent.util

import android.content.Context
import android.content.Intent
import com.vivo.agent.AgentFlags
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.util.AppVersionUtils
import com.vivo.agent.event.EventDispatcher

object IntentLauncher {

    /**
     * 启动 Intent
     */
    @JvmStatic
    fun launchIntent(intent: Intent, context: Context) {
        // On the new base app the intent is never started; an install prompt with the
        // missing-function message is shown instead.
        if (AgentFlags.IsNewBaseApp) {
            AppVersionUtils.installAgentApk(AgentApplication.getAppContext().getString(R.string.install_Jovi_miss_function))
        } else {
            ActivityLauncher.startActivitySafely(context, intent)
        }
    }

    /**
     * Starts the intent a command carried (an app's IntentWrapper, given back through the actor
     * SDK) and answers the command with the result. Outside an activity it starts in a new task.
     */
    @JvmStatic
    fun launchIntent(context: Context, intent: Intent?, originIntent: String?, sessionId: String?,
                     from: String?, target: String?, intentType: String?) {
        LogUtils2.i("IntentLauncher", "launch $originIntent from $from to $target ($intentType) session $sessionId")
        if (intent == null) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error")
            return
        }
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (ActivityLauncher.startActivitySafely(context, intent)) {
            EventDispatcher.getInstance().onRespone("success")
        } else {
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure")
        }
    }
}
