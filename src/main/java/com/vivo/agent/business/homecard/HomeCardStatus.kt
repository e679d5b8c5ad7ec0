/*
 * Stores home card display flags as an accumulating bit set in private shared preferences.
 */
package com.vivo.agent.business.homecard

import android.content.Context
import android.content.SharedPreferences
import com.vivo.agent.app.AgentApplication

/**
 * 首页卡片显示状态
 */
object HomeCardStatus {

    fun getPrefs(): SharedPreferences = AgentApplication.getAppContext()
        .getSharedPreferences("home_card_show_status", Context.MODE_PRIVATE)

    fun addShowStatus(status: Int) {
        val oldStatus = getShowStatus()
        val editor = getPrefs().edit()
        editor.putInt("key_home_card_last_show_status", oldStatus)
        // Flags only accumulate. For example, a stored 1 with status 2 saves 3 and keeps 1 as the
        // last status.
        editor.putInt("key_home_card_show_status", oldStatus or status)
        editor.apply()
    }

    fun getShowStatus() = getPrefs().getInt("key_home_card_show_status", 0)
}
