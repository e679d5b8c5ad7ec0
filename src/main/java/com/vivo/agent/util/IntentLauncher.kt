package com.vivo.agent.util

import android.content.Context
import android.content.Intent
import com.vivo.agent.AgentFlags
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.util.AppVersionUtils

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
}
