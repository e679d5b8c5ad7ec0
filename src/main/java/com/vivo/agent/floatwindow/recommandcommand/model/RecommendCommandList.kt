/*
 * Provides the suggestion list shown for a command type and refreshes it from the server. A load
 * first checks for offline use: no network, the offline model ready and online mode off. In that
 * case it returns two fixed offline entries. Otherwise it parses the cached server JSON, and when
 * that yields nothing it builds fixed defaults from string resources. After a list is shown,
 * onQueryFinished starts a background request that sends the type id and its stored sort value. On
 * a valid reply it caches the raw JSON and saves the returned sort for the next request, and
 * parseResponse is shared by the cache read and the reply handling.
 */
package com.vivo.agent.floatwindow.recommandcommand.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.util.AgentSessionInfo
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.base.util.NetworkUtils
import com.vivo.agent.model.command.CommonKeyValueModel
import com.vivo.agent.network.ApiClient
import com.vivo.agent.offline.ModelManager
import com.vivo.agent.offline.OfflineStatusListener
import com.vivo.agent.util.LogUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource

class RecommendCommandList(
    val commands: List<RecommendCommand>
) {

    /**
     * content, imgUrl and sceneName come straight from JSON fields or from string resources, and
     * any of them may be null.
     */
    class RecommendCommand(
        val content: String?,
        val imgUrl: String?,
        val sceneName: String?
    ) {
        /**
         * sortValue is set only for the no-talk defaults, where it holds a drawable id.
         * backgroundUrl is set only from server JSON.
         */
        var sortValue: Int? = null
        var backgroundUrl: String? = null
    }

    companion object RecommendCommandFactory {

        private const val TAG = "RecommendCommandModel2"

        /**
         * 获取指定类型的建议指令列表
         */
        fun getCommandsForType(type: CommandType): RecommendCommandList {
            LogUtils.i(TAG, "getCacheOrDefaultCommand:${type.typeId}")
            // 无网络且离线能力可用时，展示离线默认建议指令
            if (!NetworkUtils.isNetworkConnected() && ModelManager.getInstance(AgentApplication.getAppContext()).isOfflineModelReady() && !ModelManager.getInstance(AgentApplication.getAppContext()).isOnlineMode()) {
                // The offline list ignores the type, so both types get the same two entries here.
                val commands = mutableListOf<RecommendCommand>().also { list ->
                    fillOfflineDefaults(list, AgentApplication.getAppContext())
                }
                return RecommendCommandList(commands)
            }
            // Reached whenever the offline condition fails. A cache entry that is missing,
            // unreadable or has no commands falls back to getDefaultCommands.
            var commands = getCachedCommands(type)
            if (commands == null || commands.commands.isEmpty()) {
                commands = getDefaultCommands(type)
            }
            return commands
        }

        /**
         * Cached commands of the type, else its defaults.
         */
        @JvmStatic
        fun load(type: CommandType): RecommendCommandList = getCommandsForType(type)

        /**
         * Once a list has been shown, a fresh one is requested and cached for the next time.
         */
        @JvmStatic
        fun onQueryFinished(type: CommandType) {
            // Returns at once, and the fresh list is seen only by a later load.
            requestAndCacheCommands(type)
        }

        /**
         * Empties the type's cache entry, so the next load falls back to the defaults.
         */
        @JvmStatic
        fun clearCache(type: CommandType) {
            // Gson gives null for an empty string, so getCachedCommands turns this value into null
            // and the defaults are used.
            type.cacheKey?.key?.let { key ->
                CommonKeyValueModel().addOrUpdate(key, "")
            }
        }

        /**
         * 获取缓存的指令列表
         */
        private fun getCachedCommands(type: CommandType): RecommendCommandList? {
            // 获取缓存
            LogUtils.i(TAG, "getCacheCommand:${type.typeId}")
            // Any failure here, including a missing entry, ends in the catch and returns null. A
            // type without a cache key also yields null through the safe calls.
            return try {
                type.cacheKey?.key?.let { key ->
                    val cacheJson = CommonKeyValueModel()
                        .findValueByKey(key)
                        ?.value
                    // Gson returns null for a null or empty string, and assigning that to the
                    // non-null JsonObject throws, which the catch turns into null. A stored reply
                    // whose code is not 0 or whose contents are empty also throws, from
                    // parseResponse.
                    val json: JsonObject = Gson().fromJson(cacheJson, JsonObject::class.java)
                    parseResponse(json).first
                }
            } catch (e: Exception) {
                LogUtils.i(TAG, "getCacheCommand error:${type.typeId}", e)
                null
            }
        }

        /**
         * 离线时的默认建议指令
         */
        fun fillOfflineDefaults(commands: MutableList<RecommendCommand>, appContext: Context) {
            commands.add(RecommendCommand(appContext.getString(R.string.offline_default_recommend_voice), null, null))
            commands.add(RecommendCommand(appContext.getString(R.string.offline_default_recommend_set_network), null, null))
        }

        /**
         * Six fixed queries, used when online and also when offline while online mode is on.
         */
        fun fillDefaultQueries(commands: MutableList<RecommendCommand>, appContext: Context) {
            commands.apply {
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_1), null, null))
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_2), null, null))
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_3), null, null))
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_4), null, null))
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_5), null, null))
                add(RecommendCommand(appContext.getString(R.string.default_float_win_query_6), null, null))
            }
        }

        fun getDefaultCommands(type: CommandType): RecommendCommandList {
            val appContext = AgentApplication.getAppContext()
            return when (type) {
                // Entries are added only inside the listener. The list wrapped in
                // RecommendCommandList is that same mutable object, so what it holds depends on
                // when checkOfflineState calls back.
                CommandType.FloatWinCommandType -> {
                    val commands = mutableListOf<RecommendCommand>()
                    ModelManager.getInstance(AgentApplication.getAppContext()).checkOfflineState(OfflineStatusListener { isOffline ->
                        fillFloatWinCommands(commands, appContext, isOffline)
                    })
                    RecommendCommandList(commands)
                }

                // Five fixed entries. The second string of each goes into imgUrl and the third
                // into sceneName, and each carries the same placeholder drawable id in sortValue.
                CommandType.NoTalkCommandType -> {
                    val commands = mutableListOf<RecommendCommand>().apply {
                        add(
                            RecommendCommand(
                                appContext.getString(R.string.default_no_talk_query_1),
                                appContext.getString(R.string.default_no_talk_pkg_1),
                                appContext.getString(R.string.default_no_talk_scene_1)
                            ).apply {
                                sortValue = R.drawable.ic_notalk_default_command_placeholder
                            })
                        add(
                            RecommendCommand(
                                appContext.getString(R.string.default_no_talk_query_2),
                                appContext.getString(R.string.default_no_talk_pkg_2),
                                appContext.getString(R.string.default_no_talk_scene_2)
                            ).apply {
                                sortValue = R.drawable.ic_notalk_default_command_placeholder
                            })
                        add(
                            RecommendCommand(
                                appContext.getString(R.string.default_no_talk_query_3),
                                appContext.getString(R.string.default_no_talk_pkg_3),
                                appContext.getString(R.string.default_no_talk_scene_3)
                            ).apply {
                                sortValue = R.drawable.ic_notalk_default_command_placeholder
                            })
                        add(
                            RecommendCommand(
                                appContext.getString(R.string.default_no_talk_query_4),
                                appContext.getString(R.string.default_no_talk_pkg_4),
                                appContext.getString(R.string.default_no_talk_scene_4)
                            ).apply {
                                sortValue = R.drawable.ic_notalk_default_command_placeholder
                            })
                        add(
                            RecommendCommand(
                                appContext.getString(R.string.default_no_talk_query_5),
                                appContext.getString(R.string.default_no_talk_pkg_5),
                                appContext.getString(R.string.default_no_talk_scene_5)
                            ).apply {
                                sortValue = R.drawable.ic_notalk_default_command_placeholder
                            })
                    }
                    RecommendCommandList(commands)
                }
            }
        }

        /**
         * Only isOffline true with online mode off yields the two offline entries. Being online,
         * or offline while in online mode, yields the six default queries.
         */
        private fun fillFloatWinCommands(commands: MutableList<RecommendCommand>, appContext: Context, isOffline: Boolean) {
            if (isOffline) {
                if (ModelManager.getInstance(AgentApplication.getAppContext()).isOnlineMode()) {
                    fillDefaultQueries(commands, appContext)
                } else {
                    fillOfflineDefaults(commands, appContext)
                }
            } else {
                fillDefaultQueries(commands, appContext)
            }
        }

        /**
         * 发起请求并缓存
         */
        fun requestAndCacheCommands(type: CommandType) {
            LogUtils.i(TAG, "requestServerAndCacheCommand start")
            // 构建请求参数
            val observable = Observable.fromCallable { buildRequestParams() }
                // 发起请求
                .flatMap { params -> requestCommands(type, params) }
                // 解析并缓存结果
                .map { json -> cacheCommandsFromResponse(type, json) }
            // subscribeOn runs the parameter build, the request and the caching on the IO
            // scheduler, and with no observeOn both callbacks run there too. Any exception in the
            // chain, from a failed cast to a rejected reply, reaches onRequestFailure rather than
            // the caller.
            observable.subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(
                    { onRequestSuccess(it) },
                    { onRequestFailure(it) }
                )
        }

        private fun buildRequestParams(): HashMap<String, String> {
            // 通用请求参数
            val params = CommonParamsUtils.buildCommonParams(AgentApplication.getAppContext(), true) as HashMap<String, String>
            params["wakeupFrom"] = AgentSessionInfo.getWakeupType()
            // displayMode is set this way: flip state 1 gives flip_outside, any other state on a
            // flip device gives flip_inside, and devices that are not flip devices get normal.
            if (DeviceUtils.isFlip()) {
                if (DeviceUtils.getFlipState() == 1) {
                    params["displayMode"] = "flip_outside"
                } else {
                    params["displayMode"] = "flip_inside"
                }
            } else {
                params["displayMode"] = "normal"
            }
            LogUtils.i(TAG, "requestServerAndCacheCommand start wakeupFrom: ${params["wakeupFrom"]}, displayMode: ${params["displayMode"]}")
            return params
        }

        private fun requestCommands(type: CommandType, params: HashMap<String, String>): ObservableSource<JsonObject> {
            // This is the sort saved from an earlier reply, or 0 if none was saved or it is 14
            // days old or more.
            val sort = type.getSort()
            LogUtils.i(TAG, "requestServerAndCacheCommand sort:$sort")
            return ApiClient.getInstance().apiService
                .getRecommendContentV2Sorted(params, type.typeId, sort)
        }

        /**
         * Called from map, so it returns Unit and the success callback only logs. parseResponse
         * throws on a bad reply, so nothing is cached in that case.
         */
        private fun cacheCommandsFromResponse(type: CommandType, json: JsonObject) {
            parseResponse(json).let { (commandList, sort) ->
                if (commandList.commands.isNotEmpty()) {
                    // The whole reply JSON is stored, not the parsed list, so getCachedCommands
                    // parses it again under the same rules. A type with no cache key still gets
                    // its sort saved.
                    type.cacheKey?.key?.let { key ->
                        CommonKeyValueModel()
                            .addOrUpdate(key, json.toString())
                    }
                    LogUtils.i(TAG, "requestServerAndCacheCommand setSortToSp:$sort")
                    type.setSort(sort)
                }
            }
        }

        private fun onRequestSuccess(unit: Unit) {
            LogUtils.i(TAG, "requestServerAndCacheCommand success")
        }

        private fun onRequestFailure(e: Throwable) {
            LogUtils.i(TAG, "requestServerAndCacheCommand fail", e)
        }

        /**
         * Throws IllegalArgumentException when the code is missing or not 0, when there is no data
         * object, or when the contents array is missing or empty. Example:
         * {"code":0,"data":{"contents":[{"content":"a"}]}} gives one command with null imgUrl,
         * sceneName and backgroundUrl, and sort 0 because data.sort is absent.
         */
        private fun parseResponse(json: JsonObject): Pair<RecommendCommandList, Int> {
            val code = json["code"]?.asInt
            if (code == null || code != 0) {
                throw IllegalArgumentException("code:$code")
            }
            val data = json["data"]?.asJsonObject
                ?: throw IllegalArgumentException("data is null")
            val contents = data["contents"]?.asJsonArray
            if (contents == null || contents.size() <= 0) {
                throw IllegalArgumentException("contents is null or empty")
            }
            val sort = data["sort"]?.asInt
            // asJsonObject throws if an element of contents is not a JSON object, which fails the
            // whole parse.
            val commands = contents.map {
                it.asJsonObject.let { jsonObject ->
                    RecommendCommand(
                        jsonObject["content"]?.asString,
                        jsonObject["imgUrl"]?.asString,
                        jsonObject["sceneName"]?.asString,
                    ).apply {
                        this.backgroundUrl = jsonObject["backgroundUrl"]?.asString
                    }
                }
            }
            return Pair(RecommendCommandList(commands), sort ?: 0)
        }
    }
}
