/*
 * Holds the two kinds of recommended-command request. Each kind gives the server type id, the
 * cache key for its stored list, and a sort value kept in a shared preferences file. A sort value
 * is read back only while it is less than 14 days old. setSort stores the value together with the
 * current time, so each save restarts that window.
 */
package com.vivo.agent.floatwindow.recommandcommand.model

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.model.command.CommandKey

sealed class CommandType {

    companion object {}

    /**
     * 请求参数中的类型值
     */
    abstract val typeId: Int

    /**
     * 缓存的key
     */
    abstract val cacheKey: CommandKey?

    /**
     * 获取排序值
     */
    abstract fun getSort(): Int

    /**
     * 设置排序值
     */
    abstract fun setSort(sort: Int)

    /**
     * Each object has its own lazy instance, but both open the same preferences file and are kept
     * apart only by their key names.
     */
    val preferences: SharedPreferences by lazy {
        AgentApplication.getAppContext().getSharedPreferences("RecommendCommand_Sort_Time", Context.MODE_PRIVATE)
    }

    /**
     * 悬浮窗建议指令
     */
    object FloatWinCommandType : CommandType() {
        override val typeId: Int
            get() = 1

        override val cacheKey: CommandKey?
            get() = CommandKey.RecommendFloatWinCommand

        override fun getSort(): Int {
            val lastTime = preferences.getLong("FloatWinTime", 0)
            // 14 * 86400 * 1000L is 14 days, or 1,209,600,000 ms, and the Long factor makes the
            // product a Long. With no saved time, lastTime is 0, so the gap exceeds the limit and
            // 0 is returned.
            if (System.currentTimeMillis() - lastTime >= 14 * 86400 * 1000L) {
                return 0
            }
            return preferences.getInt("FloatWinSort", 0)
        }

        override fun setSort(sort: Int) {
            // The value and its time go in one edit so they are written together, and the age
            // check in getSort reads this time.
            preferences.edit {
                putInt("FloatWinSort", sort)
                putLong("FloatWinTime", System.currentTimeMillis())
            }
        }
    }

    /**
     * 免唤醒引导
     */
    object NoTalkCommandType : CommandType() {
        override val typeId: Int
            get() = 3

        override val cacheKey: CommandKey?
            get() = CommandKey.NoTalkGuideCommand

        override fun getSort(): Int {
            val lastTime = preferences.getLong("NoTalkTime", 0)
            if (System.currentTimeMillis() - lastTime >= 14 * 86400 * 1000L) {
                return 0
            }
            return preferences.getInt("NoTalkSort", 0)
        }

        override fun setSort(sort: Int) {
            preferences.edit {
                putInt("NoTalkSort", sort)
                putLong("NoTalkTime", System.currentTimeMillis())
            }
        }
    }
}
