package com.vivo.agent.floatwindow.external.hotcommand

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.model.bean.HotComandBean
import com.vivo.agent.network.ApiClient
import io.reactivex.Single

/**
 * The extra data of the float window for a command: the tips it shows and its command list.
 */
class HotCommandData(val tipList: List<String>?, val mainQueryList: List<HotComandBean>?) {

    companion object {
        private const val KEY_HINT_LIST = "hintList"
        private const val KEY_HOT_COMMANDS = "hotCommands"

        @JvmStatic
        fun fromJson(json: JsonObject): HotCommandData {
            val gson = Gson()
            val tips: List<String>? = json.get(KEY_HINT_LIST)?.takeIf { it.isJsonArray }?.let {
                gson.fromJson(it, object : TypeToken<List<String>>() {}.type)
            }
            val commands: List<HotComandBean>? = json.get(KEY_HOT_COMMANDS)?.takeIf { it.isJsonArray }?.let {
                gson.fromJson(it, object : TypeToken<List<HotComandBean>>() {}.type)
            }
            return HotCommandData(tips, commands)
        }

        /** Asks the server for the data of cmd. */
        @JvmStatic
        fun fetch(cmd: String): Single<JsonObject> {
            val params = CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true)
            return ApiClient.getInstance().apiService.getExtFloatData(params, cmd)
        }
    }
}
