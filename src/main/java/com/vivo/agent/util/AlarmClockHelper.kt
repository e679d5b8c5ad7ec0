/*
 * Checks whether a calendar alert is live now and is of the alarm kind, and can broadcast a
 * request to the calendar package to close its alarm. The check first queries CalendarAlerts rows
 * whose state is 0 or 1 and whose window contains the current time. For each row it reads the
 * calendar app's handle level, then looks up the event's reminder_alert_type extended property
 * through queryAlertType. It returns true at the first row whose type is 1. Any exception is
 * logged and gives false, and both cursors are closed in finally blocks.
 */
package com.vivo.agent.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.CalendarContract
import com.vivo.agent.base.device.ActivityLauncher

object AlarmClockHelper {

    /**
   * 当前是否有以闹铃方式提醒的日历事件
   */
   @JvmStatic
  fun hasCalendarAlarm(context: Context): Boolean {
    var isAletTipsShowing = false
    val now = System.currentTimeMillis()
    var cursor: Cursor? = null
    try {
      val uri = ALERT_URI
      val projection = arrayOf(
        CalendarContract.CalendarAlerts.STATE,
        CalendarContract.CalendarAlerts._ID,
        CalendarContract.CalendarAlerts.EVENT_ID
      )

      // A single timestamp feeds both bounds, so a row matches when alarmTime <= now <= end.
      val time = now.toString()
      val selection = "( state = ? or state = ? ) and (alarmTime <= ? and end >= ? )"
      // The argument order follows the four placeholders: the two states first, then the time
      // twice.
      val selectionArgs = arrayOf("1", "0", time, time)

      cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
      if (cursor != null && cursor.count > 0) {
        while (cursor.moveToNext()) {
          val state = cursor.getInt(0)
          val id = cursor.getInt(1)
          val eventId: String = cursor.getString(2)
          LogUtils2.debug(
            "CalendarUtils",
            "state: $state , id: $id"
          )
          // 读取日历应用声明的闹铃处理级别
          val applicationInfo =
            context.packageManager.getApplicationInfo("com.bbk.calendar", PackageManager.GET_META_DATA)
          val handleLevel = applicationInfo.metaData.getInt("calendar.alarm.HANDLE_LEVEL")
          // handleLevel does not depend on the row; when it is positive the rows are checked until
          // an alarm-style one is found.
          if (handleLevel > 0) {
            // The event id comes from the third projected column, read as a string.
            val alertType = queryAlertType(context.contentResolver, eventId)
            LogUtils2.debug("CalendarUtils", "alertType: $alertType")
            if (alertType == 1) {
              isAletTipsShowing = true
              break
            }
          }
        }
      }
    } catch (e: Exception) {
      // A missing calendar package or absent meta-data throws here too, so the method returns
      // false.
      LogUtils2.error(TAG, "", e)
    } finally {
      cursor?.close()
    }
    return isAletTipsShowing
  }

   @JvmStatic
  fun closeCalendarAlarm(context: Context) {
    // The broadcast is limited to the calendar package, so only that app receives it.
    val intent = Intent("com.vivo.calendar.CLOSE_ALARM")
    intent.setPackage("com.bbk.calendar")
    ActivityLauncher.sendBroadcastSafely(context, intent)
  }

  /**
   * Returns the integer VALUE of the event's reminder_alert_type property. It returns -1 when
   * there is no such row or the query throws.
   */
  private fun queryAlertType(resolver: ContentResolver, eventId: String): Int {
    var alertType = -1
    val projection = arrayOf(
      CalendarContract.ExtendedProperties._ID,
      CalendarContract.ExtendedProperties.VALUE
    )
    val uri = CalendarContract.ExtendedProperties.CONTENT_URI
    val selection =
      CalendarContract.ExtendedProperties.EVENT_ID + "=? AND " + CalendarContract.ExtendedProperties.NAME + "=?"
    val selectionArgs = arrayOf(eventId, "reminder_alert_type")
    var cursor: Cursor? = null
    try {
      cursor = resolver.query(uri, projection, selection, selectionArgs, null)
      // Only the first matching row is read.
      if (cursor != null && cursor.moveToFirst()) {
        alertType = cursor.getInt(1)
      }
    } catch (e: Exception) {
      LogUtils2.error(TAG, "", e)
    } finally {
      cursor?.close()
    }
    return alertType
  }

  private const val TAG = "CalendarUtil"
  private val ALERT_URI = CalendarContract.CalendarAlerts.CONTENT_URI
}
