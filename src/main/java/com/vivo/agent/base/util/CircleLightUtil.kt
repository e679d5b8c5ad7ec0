/*
 * Drives a circle light effect through ReflectionUnit, but only while the light is enabled and
 * BaseApplication reports a secondary display. The start and restart methods all go through
 * playCircleLight, each with its own action code. isCircleLightOn remembers that a play was sent,
 * so that stopCircleLight, or a play attempt made while another display has focus, can turn the
 * light off with action and type 0x00. All this state lives in one lazily created shared instance.
 */
package com.vivo.agent.base.util

import android.content.Context
import com.vivo.agent.base.app.BaseApplication
import com.vivo.agent.base.handler.AsyncHandler
import vivo.util.VLog

/**
 * @des 圈圈光效灯
 */
class CircleLightUtil {

    companion object {

        val instance: CircleLightUtil by lazy { CircleLightUtil() }

        fun getInstanceHolder(): CircleLightUtil {
            return instance
        }
    }

    private var isCircleLightOn = false
    private var isCircleLightEnable = true
    fun startCircleLight(context: Context) {
        playCircleLight(context, context.packageName, 0x3B, 0x07)
    }

    fun startCircleLightWarning(context: Context) {
        playCircleLight(context, context.packageName, 0x3A, 0x07)
    }

    /**
     * A successful play replaces any pending message 1 on the AsyncHandler handler with one due
     * 1000 ms later; a failed play leaves the queue untouched.
     */
    fun restartCircleLightTimer(context: Context) {
        if (playCircleLight(context, context.packageName, 0x3C, 0x07)) {
            AsyncHandler.getHandler().removeMessages(1)
            AsyncHandler.getHandler()
                .sendEmptyMessageDelayed(1, 1000)
        }
    }

    fun restartCircleLightTimerAlt(context: Context) {
        if (playCircleLight(context, context.packageName, 0x37, 0x07)) {
            AsyncHandler.getHandler().removeMessages(1)
            AsyncHandler.getHandler()
                .sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Returns true only when the request was sent. Example: if the focused display id equals the
     * secondary id, the request is sent and the flag is set; any other id returns false, turning
     * the light off first if it was on.
     */
    fun playCircleLight(context: Context, packageName: String?, action: Int, type: Int): Boolean {
        return if (isCircleLightEnable && BaseApplication.checkDisplaySecondary()) {
            var displayId = ReflectionUnit.getFocusedDisplayId(context)
            VLog.i(
                "CircleLightUtil",
                "playCircleLight : $displayId ; ${BaseApplication.getDisplaySecondaryId()} ; $isCircleLightOn"
            )
            if (displayId == BaseApplication.getDisplaySecondaryId()) {
                isCircleLightOn = true
                ReflectionUnit.playCircleLight(
                    packageName,
                    action,
                    type
                )
                true
            } else {
                if (isCircleLightOn) {
                    stopCircleLight(0)
                }
                false
            }
        } else {
            false
        }
    }

    fun stopCircleLight(displayId: Int) {
        if (BaseApplication.checkDisplaySecondary() && isCircleLightOn) {
            VLog.i("CircleLightUtil", "stopCircleLight")
            isCircleLightOn = false
            ReflectionUnit.playCircleLight("com.vivo.agent", 0x00, 0x00)
        }
    }

    fun isCircleLightEnable(): Boolean {
        return isCircleLightEnable
    }

    fun setCircleLightEnable(isEnable: Boolean) {
        VLog.i("CircleLightUtil", "isCircleLightEnable : $isEnable")
        isCircleLightEnable = isEnable
    }
}
