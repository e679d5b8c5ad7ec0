/*
 * Loads bundled action scripts from assets into ScriptModel, picks a script for an intent command
 * by package and app version, periodically asks the server for script updates, and parses per-app
 * page info JSON. Asset files named package#version#intent.json are parsed with parseActionNodes
 * into ScriptBeans and handed to scriptModel in one batch. getScriptForIntent resolves intent,
 * package and version from the command and returns the first script ScriptModel offers.
 * checkAllScriptUpdate is throttled by a stored timestamp, then builds parameters and calls
 * scriptInterface on the IO scheduler, saving the time and adding scripts on success. Page info
 * lookups share pageInfoCache, and per-package lists include the common entries.
 */
package com.vivo.agent.newexecution.parser

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vivo.actor.sdk.command.IntentCommand
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.base.util.NetworkUtils
import com.vivo.agent.base.web.json.bean.Response
import com.vivo.agent.executor.actor.ActorPluginManager
import com.vivo.agent.network.ApiClient
import com.vivo.agent.newexecution.model.ActionNode
import com.vivo.agent.newexecution.model.PageInfoOfApp
import com.vivo.agent.newexecution.model.ScriptBean
import com.vivo.agent.newexecution.model.ScriptModel
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.web.myinterface.ScriptInterface
import io.reactivex.Single
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.LinkedHashMap
import kotlin.math.abs

/**
 * 剧本执行eAgent脚本解析
 */
class ScriptParser {
    /**
     * Created lazily from the shared Retrofit instance, so it is only built when the first update
     * request runs.
     */
    private val scriptInterface: ScriptInterface by lazy {
        ApiClient.getInstance().retrofit.create(ScriptInterface::class.java)
    }
    private val scriptModel: ScriptModel by lazy {
        ScriptModel()
    }

    private val pkgManager: PackageManager by lazy {
        AgentApplication.getContext().packageManager
    }

    /**
     * Keyed by package name; an entry is stored only after a successful parse, so a failed read or
     * parse is retried on the next call.
     */
    private val pageInfoCache: MutableMap<String, List<PageInfoOfApp>> by lazy {
        LinkedHashMap<String, List<PageInfoOfApp>>()
    }

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * 加载默认剧本
     */
    @SuppressLint("CheckResult")
    fun loadDefaultScripts() {
        // assets.list can return null, in which case nothing is added and an empty list is still
        // passed to scriptModel.
        val scriptFileList = AgentApplication.getContext().assets.list("script")
        val defaultScriptData = mutableListOf<ScriptBean>()
        scriptFileList?.forEach {
            // file name format: <pkg>#<version>#<intent>.json
            val scriptfile = it.substringBefore(".json").split("#")
            if (scriptfile.size == 3) {
                val scriptData = StringBuffer()
                try {
                    val ins = AgentApplication.getContext().assets.open("script${File.separator}$it")
                    // Lines are appended without separators, which JSON tolerates between tokens.
                    BufferedReader(InputStreamReader(ins)).forEachLine {
                        scriptData.append(it)
                    }
                    LogUtils2.d(
                        "ScriptDataParser",
                        "initDefaultScriptToDb:$it $scriptfile"
                    )
                    // The id joins package and intent, e.g. "com.a.bopen_page"; a non-numeric
                    // version makes toInt throw, and malformed JSON makes parseActionNodes throw,
                    // so that file is skipped by the catch below.
                    defaultScriptData.add(
                        ScriptBean(
                            scriptfile[0] + scriptfile[2],
                            scriptfile[2],
                            scriptfile[0],
                            148711,
                            scriptfile[1].toInt(),
                            parseActionNodes(scriptData.toString()),
                            -1L
                        )
                    )
                } catch (e: Exception) {
                    LogUtils2.e(
                        "ScriptDataParser",
                        "initDefaultScriptToDb: ", e
                    )
                }
            }
        }
        scriptModel.addDefaultScriptList(defaultScriptData)
    }

    /**
     * 获取意图对应剧本
     */
    fun getScriptForIntent(intentCommand: IntentCommand): ScriptBean? {
        // Which script wins depends on the order ScriptModel returns; only the first is used.
        val scriptList = findScriptList(intentCommand)
        if (scriptList.isNullOrEmpty()) return null
        return scriptList[0]
    }

    private fun findScriptList(command: IntentCommand): List<ScriptBean>? {
        // The payload's "script_action" takes precedence over command.intent, while for the
        // package command.packageName takes precedence over payload "app".
        val intent = command.payload?.get("script_action") ?: command.intent
        val pkg = command.packageName ?: command.payload?.get("app")
        LogUtils2.d("ScriptDataParser", "getScriptListFromDbBelowV: $pkg->$intent")
        if (intent == null || intent.isBlank()) return null
        if (pkg == null || pkg.isBlank()) return null
        var appVersionCode = command.payload?.get("app_version_code")
        // A blank or non-numeric payload value such as "abc" falls back to the installed version
        // code, which is -1 when the package is not installed.
        var pkgVersionCode: Int = if (appVersionCode.isNullOrBlank()) {
            getPkgVersionCode(pkg)
        } else {
            try {
                appVersionCode!!.toInt()
            } catch (e: Exception) {
                getPkgVersionCode(pkg)
            }
        }
        return scriptModel.getAvailableScriptList(pkg, pkgVersionCode, intent)
    }

    /**
     * 跟据包名获取 应用版本号
     */
    fun getPkgVersionCode(pkg: String): Int {
        return try {
            val packageInfo = pkgManager.getPackageInfo(pkg, 0)
            // Uses the int versionCode; any lookup failure, including an uninstalled package,
            // yields -1.
            packageInfo.versionCode
        } catch (e: Exception) {
            LogUtils2.d("ScriptDataParser", "getPkgVersion:", e)
            -1
        }
    }

    /**
     * 跟据包名获取 应用版本号
     */
    fun getPkgVersionName(pkg: String): String {
        return try {
            val packageInfo = pkgManager.getPackageInfo(pkg, 0)
            "${packageInfo.versionName}_${packageInfo.versionCode}"
        } catch (e: Exception) {
            LogUtils2.d("ScriptDataParser", "getPkgVersion:", e)
            ""
        }
    }

    fun checkAllScriptUpdate(pkgList: List<String>, updateType: Int) {
        val updateTime =
            ActorPluginManager.getPrefLong(AgentApplication.getContext(), "script_update_time")
        val curTime = System.currentTimeMillis()
        val netStatus = NetworkUtils.getNetworkType()
        LogUtils2.e(
            "ScriptDataParser",
            "checkAllScriptUpdate: ${curTime}-->${updateTime} ${netStatus}"
        )
        // minimum interval between checks: 30 min on Wi-Fi, 1 h for local updates, 6 h otherwise
        when {
            netStatus == 2 -> {
                // abs compares by distance, so a stored time later than now is also throttled;
                // e.g. a check 20 min ago with netStatus 2 gives 1200000 < 1800000 and returns.
                if (abs(curTime - updateTime) < 1800000L) return
            }
            updateType == 1 -> {
                if (abs(curTime - updateTime) < 3600000L) return
            }
            else -> {
                if (abs(curTime - updateTime) < 21600000L) return
            }
        }
        // fromCallable defers reading package info to the IO scheduler; no observeOn is applied,
        // so the callbacks do not run on the main thread.
        Single.fromCallable {
            buildUpdateParams(pkgList)
        }.flatMap {
            requestScriptUpdate(it)
        }
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .subscribe({
                onScriptUpdateResponse(curTime, it)
            }, {
                onScriptUpdateError(it)
            })
    }

    private fun buildUpdateParams(pkgList: List<String>): MutableMap<String, String> {
        val pkgArray = JSONArray()
        pkgList.forEach {
            // Packages that cannot be found are left out; if none remain the request still goes
            // out with an empty "[]" list.
            val packageInfo = try {
                pkgManager.getPackageInfo(it, 0)
            } catch (e: java.lang.Exception) {
                LogUtils2.e("ScriptDataParser", "checkAllScriptUpdate: $it not found")
                null
            }
            if (packageInfo == null) return@forEach
            val versionCode = packageInfo.versionCode
            val pkg = JSONObject()
            pkg.put("packageName", it)
            pkg.put("agentV", "148711")
            pkg.put("targetV", versionCode.toString())
            pkgArray.put(pkg)
        }
        val updateBean =
            CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), false)
        // The package array is sent as a JSON string inside the common form parameters.
        updateBean["list"] = pkgArray.toString()
        return updateBean
    }

    private fun requestScriptUpdate(updateBean: MutableMap<String, String>): Single<Response> {
        return scriptInterface.getScript(updateBean)
    }

    private fun onScriptUpdateResponse(curTime: Long, it: Response?) {
        LogUtils2.d("ScriptDataParser", "checkAllScriptUpdate:$it")
        // The timestamp is stored on any successful response, even one with no data, restarting
        // the throttle; on error it is not stored, so the next call can retry at once.
        ActorPluginManager.putPrefLong(
            AgentApplication.getContext(),
            "script_update_time",
            curTime
        )
        if (it?.data == null) return
        // The response data is cast to a script list and merged into the model.
        scriptModel.addScriptList(it.data as List<ScriptBean>)
    }

    private fun onScriptUpdateError(it: Throwable) {
        LogUtils2.e("ScriptDataParser", "checkAllScriptUpdate:", it)
    }

    fun parseScriptBean(data: String) : ScriptBean {
        // The anonymous TypeToken keeps the generic type at runtime for Gson.
        return gson.fromJson(data, object : TypeToken<ScriptBean>() {}.type)
    }

    fun parseActionNodes(data: String) : List<ActionNode> {
        // Malformed input throws from Gson; loadDefaultScripts relies on its catch to skip that
        // file.
        return gson.fromJson(data, object : TypeToken<List<ActionNode>>() {}.type)
    }

    fun getCommonPageInfo(): List<PageInfoOfApp> {
        var list : List<PageInfoOfApp> = emptyList()
        // A cache hit returns the stored list without touching assets.
        if (pageInfoCache.containsKey("com.vivo.base.agent")) {
            return pageInfoCache["com.vivo.base.agent"]!!
        } else {
            val data = try {
                AgentApplication.getContext().assets.open("pageinfo/com.vivo.base.agent.page.json").bufferedReader().use {
                    it.readText()
                }
            } catch (e: Exception) {
                LogUtils2.e("ScriptDataParser", "getCommonPageInfo: ${e.message}")
                // Returns the empty list without caching when the asset cannot be opened.
                return list
            }

            try {
                // On a parse failure the empty list is returned and nothing is cached.
                list = gson.fromJson(data, object : TypeToken<MutableList<PageInfoOfApp>>() {}.type)
                pageInfoCache["com.vivo.base.agent"] = list
            } catch (e: Exception) {
                LogUtils2.e("ScriptDataParser", "getCommonPageInfo: ${e.message}")

            }

        }
        return list
    }

    fun getPageInfoByPkg(pkg: String): List<PageInfoOfApp> {

        var list : List<PageInfoOfApp> = emptyList()
        if (pageInfoCache.containsKey(pkg)) {
            list = pageInfoCache[pkg]!!
        } else {
            val data = try {
                AgentApplication.getContext().assets.open("pageinfo/${pkg}.page.json").bufferedReader().use {
                    it.readText()
                }

            } catch (e : Exception) {
                LogUtils2.e("ScriptDataParser", "getPageInfoByPkg: ${e.message}")
                return list
            }

            try {
                val pageList: MutableList<PageInfoOfApp> = gson.fromJson(data, object : TypeToken<MutableList<PageInfoOfApp>>() {}.type)
                // Common entries are appended after the package's own, so the cached list holds
                // both; if the common asset is missing, only the package's entries remain.
                pageList.addAll(getCommonPageInfo())
                pageInfoCache[pkg] = pageList
                list = pageList
            } catch (e: Exception) {
                LogUtils2.e("ScriptDataParser", "getPageInfoByPkg: ${e.message}")
            }
    }
        // Empty when the package's asset is missing or cannot be parsed.
        return list
    }

    companion object
}
