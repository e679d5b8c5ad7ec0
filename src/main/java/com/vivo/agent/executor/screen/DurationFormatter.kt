/*
 * Turns an hour count into a short label in the largest whole unit, counting 30-day months; zero
 * gives the default 24-hour label.
 */
@file:JvmName("DurationFormatter")

package com.vivo.agent.executor.screen

fun formatDuration(duration: Int):String{
    var month = false
    var day = false
    var hour = false
    val tempDuration = duration
    var timeTip = "24小时"
    if (tempDuration != 0) {
        hour = true
    }
    val tempDay = tempDuration / 24
    if (tempDay != 0) {
        day = true
    }
    val tempMonth = tempDay / 30
    if (tempMonth != 0) {
        month = true
    }
    // Units truncate: 800 hours gives 33 days, which then gives 1 month.
    if (month) {
        timeTip = "$tempMonth" + "个月"
    } else if (day) {
        timeTip = "$tempDay" + "天"
    } else if (hour) {
        timeTip = "$tempDuration" + "小时"
    }
    return timeTip
}
