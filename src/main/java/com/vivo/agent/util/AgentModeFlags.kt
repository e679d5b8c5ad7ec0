/*
 * Keeps a process-wide active flag and turns car key card data into reply and power text for the
 * car key cards. The two reply methods each parse a JSON reply text into CarKeyReplayData and pick
 * one of its fields by the codes passed in. Both return "" instead of null. getPowerDescription
 * reads format strings from the application's resources. Nothing is cached between calls, and
 * isActive is separate from the text helpers.
 */
package com.vivo.agent.util

import android.content.res.Resources
import com.google.gson.Gson
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.model.carddata.CarKeyCardData
import com.vivo.agent.model.carddata.CarKeyReplayData

object AgentModeFlags {

  /** The car key cards call it by this name. */
  val instance: AgentModeFlags get() = this

  /**
   * setActive is the only writer, because the setter is private.
   */
  var isActive: Boolean = false
    private set

  @JvmStatic
  fun setActive(active: Boolean) {
    this.isActive = active
  }

  @JvmStatic
  fun getReplyForResult(carKeyData: CarKeyCardData?, resultCode: Int, status: Int, carType: Int): String {
    LogUtils2.info("CarKeyManager", "resultCode $resultCode status $status")
    var reply: String? = null
    if (carKeyData != null) {
      // A null replyText makes Gson return null, so every branch below ends with "". Malformed
      // JSON throws out of this method.
      val relayData = Gson().fromJson(carKeyData.replyText, CarKeyReplayData::class.java)
      LogUtils2.info("CarKeyManager", "relayData $relayData")
      // resultCode 1 takes the fail text whatever status and carType are.
      if (1 == resultCode) {
        reply = relayData?.fail
      } else {
        if (0 == status) {
          reply = relayData?.close
        } else if (1 == status) {
          // For carType 6, open holds two texts split by a literal "|". For example, "A|B" gives
          // "A" here. If open is null, reply stays null and the method returns "".
          if (6 == carType) {
            val openReply = relayData?.open
            val parts = openReply?.split("|")
            if (parts != null) {
              reply = if (parts.isNotEmpty()) parts[0] else ""
            }
          } else {
            reply = relayData?.open
          }
        } else if (2 == status) {
          // With the same "A|B", status 2 gives "B". An open text without "|" has one part, so the
          // result is "".
          if (6 == carType) {
            val openReply = relayData?.open
            val parts = openReply?.split("|")
            if (parts != null) {
              reply = if (parts.size > 1) parts[1] else ""
            }
          } else {
            reply = relayData?.fail
          }
        } else {
          // Any status other than 0, 1 or 2 yields an empty reply.
          reply = ""
        }
      }
    }
    // Null covers null card data, a null parse result and a missing field.
    return reply ?: ""
  }

  @JvmStatic
  fun getReplyForStatus(text: String?, status: Int): String {
    LogUtils2.info("CarKeyManager", "status $status")
    // Maps status 0..3 to processing, success, fail and finished, and any other status to "".
    val relayData = Gson().fromJson(text, CarKeyReplayData::class.java)
    LogUtils2.info("CarKeyManager", "relayData $relayData")
    var reply: String? = null
    if (0 == status) {
      reply = relayData?.processing
    } else if (1 == status) {
      reply = relayData?.success
    } else if (2 == status) {
      reply = relayData?.fail
    } else if (3 == status) {
      reply = relayData?.finished
    } else {
      reply = ""
    }
    return reply ?: ""
  }

  @JvmStatic
  fun getPowerDescription(carKeyData: CarKeyCardData): String {
    val res: Resources = AgentApplication.getAppContext().resources
    // voiceCode 8 reports only oilQuantity and 9 only electricity. A negative value means "absent"
    // and gives "". toInt truncates, so 45.7 prints as 45.
    return when (carKeyData.voiceCode) {
      8 -> {
        if (carKeyData.oilQuantity >= 0) {
          String.format(res.getString(R.string.car_key_oilQuantity_format), carKeyData.oilQuantity.toInt())
        } else ""
      }
      9 -> {
        if (carKeyData.electricity >= 0) {
          String.format(res.getString(R.string.car_key_electricity_format), carKeyData.electricity.toInt())
        } else ""
      }
      else -> {
        // Both values go into one format, electricity first and then oil. If only one is
        // non-negative, its single-value format is used.
        if (carKeyData.oilQuantity >= 0 && carKeyData.electricity >= 0) {
          String.format(
            res.getString(R.string.car_key_power_format),
            carKeyData.electricity.toInt(), carKeyData.oilQuantity.toInt()
          )
        } else if (carKeyData.oilQuantity >= 0) {
          String.format(res.getString(R.string.car_key_oilQuantity_format), carKeyData.oilQuantity.toInt())
        } else if (carKeyData.electricity >= 0) {
          String.format(res.getString(R.string.car_key_electricity_format), carKeyData.electricity.toInt())
        } else ""
      }
    }
  }
}
