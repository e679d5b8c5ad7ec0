/*
 * Reports whether night mode is on, reading uiMode's night bits from the given Configuration or,
 * when it is null, from the context's resources.
 */
package com.vivo.agent.caption.setting

import android.content.Context
import android.content.res.Configuration

object DarkModeUtil {
    fun isNightMode(configuration: Configuration? = null, cxt: Context): Boolean {
        return (configuration
            ?: cxt.resources.configuration)?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

}
