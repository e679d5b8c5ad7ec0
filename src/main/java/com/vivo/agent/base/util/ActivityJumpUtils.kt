package com.vivo.agent.base.util

import android.content.Intent
import android.content.pm.PackageManager
import com.vivo.agent.base.app.BaseApplication

/**
 * description:activity跳转工具
 */
object ActivityJumpUtils {

    /**
     * 校验跳转结果
     */
    fun canResolveActivity(intent: Intent): Boolean {
        // Returns false when there is no context, no matching activity, or resolution throws.
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category.
        var success = false
        try {
            val info = BaseApplication.getContext()?.packageManager
                ?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            success = info != null
        } catch (e: Exception) {
            LogUtils.error("ActivityJumpUtils", "", e)
        }
        LogUtils.debug("ActivityJumpUtils", "checkActivityResolve : $success")
        return success
    }
}
