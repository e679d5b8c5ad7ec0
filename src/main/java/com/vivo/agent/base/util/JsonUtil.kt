/*
 * Reads optional JSON fields: a missing key gives an empty string or null, but a present key whose
 * value is not an array or object still throws from those readers.
 */
package com.vivo.agent.base.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtil {

    fun getStringOrEmpty(key: String, json: JSONObject): String {
        return if (json.has(key)) json.getString(key) else ""
    }
    fun getJSONArrayOrNull(key: String, json: JSONObject): JSONArray? {
        return if (json.has(key)) json.getJSONArray(key) else null
    }

    fun getJSONObjectOrNull(key: String, json: JSONObject): JSONObject? {
        return if (json.has(key)) json.getJSONObject(key) else null
    }

}
