/*
 * Records the first open of each app version, rounded down to the thousand, and clears the hot
 * skill update time when that happens. recordAppOpen is the entry point: only when AppSettings'
 * updateInstructionDialog() returns true does it run recordVersionOpen on the computation
 * scheduler through a Single, then log success or failure. The per-version mark lives in a private
 * SharedPreferences file that is opened lazily. isFirstOpen reads the mark before markVersionUsed
 * writes it, so a version is treated as first-opened until that write lands.
 */
package com.vivo.agent.business.versionmanager

import android.content.Context
import android.content.SharedPreferences
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.prefs.AgentPreferences
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.LogUtils2
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class VersionManager {

    companion object {
        /**
         * The file is opened on first read of preferences, so the application context must exist
         * by then.
         */
        private val preferencesLazy = lazy {
            AgentApplication.getAppContext().getSharedPreferences("VersionManager_VERSION_MANAGER",
                Context.MODE_PRIVATE)
        }

        val preferences: SharedPreferences
            get() = preferencesLazy.value

        /**
         * 当前应用版本号
         */
        private const val CUSTOMIZE_VERSION_CODE = 148711

        /**
         * 记录应用版本使用情况的偏好设置存储的键后缀
         */
        private const val VERSION_USE_COUNT = "VERSION_USE_COUNT"

        private const val TAG = "VersionManager"

        private fun onVersionRecorded(unit: Unit) {
            LogUtils2.info(TAG, "onAppOpenVersion success")
        }

        private fun onRecordFailed(throwable: Throwable) {
            LogUtils2.error(TAG, "onAppOpenVersion fail ---" + throwable.message, throwable)
        }

        fun recordAppOpen() {
            // When this returns false, nothing is read, cleared or marked.
            if (AppSettings.getInstance().updateInstructionDialog()) {
                //统计首次打开版本
                Single.just(CUSTOMIZE_VERSION_CODE).map {
                    // recordVersionOpen returns Unit, so the Single emits Unit, which matches
                    // onVersionRecorded's parameter.
                    recordVersionOpen(it)
                }.subscribeOn(Schedulers.computation())
                        .subscribe(::onVersionRecorded, ::onRecordFailed)
            }

        }

        /**
         * Example: 148711 minus 148711 % 1000 (711) gives 148000, so every build from 148000 to
         * 148999 shares one mark.
         */
        private fun recordVersionOpen(it: Int) {
            // 版本号按千位取整
            val versionId = it - it % 1000
            LogUtils2.info(TAG, "$versionId open")
            if (isFirstOpen(versionId)) {
                LogUtils2.info(TAG, "$versionId first open")
                //清除原子能更新时间
                AgentPreferences.removeHotSkillUpdateTime()
                //保存当前版本号使用计数
                markVersionUsed(versionId)
            }
        }

        /**
         * 保存当前版本号使用计数
         *
         * @param versionCode 按千位取整后的应用版本号
         */
        private fun markVersionUsed(versionCode: Int) {
            val editor = preferences.edit()
            // Builds a key such as VersionManager_148000_VERSION_USE_COUNT; storing 1 makes
            // isFirstOpen, which defaults a missing key to 0, return false afterwards.
            editor.putInt("${TAG}_${versionCode}_$VERSION_USE_COUNT", 1)
            // apply() commits asynchronously, so a read made right after may still see the old
            // value.
            editor.apply()
        }

        /**
         * 判断应用是否首次打开
         *
         * @param versionCode 按千位取整后的应用版本号
         * @return true：表示首次使用
         */
        private fun isFirstOpen(versionCode: Int): Boolean {
            //取版本号使用計數
            return preferences.getInt("${TAG}_${versionCode}_$VERSION_USE_COUNT",
                0) == 0
        }
    }
}
