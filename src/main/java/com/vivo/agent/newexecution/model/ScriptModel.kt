package com.vivo.agent.newexecution.model

/**
 * Holds the scripts, keyed by id and app version. Scripts from the server replace those with the
 * same key; default scripts never replace one already held.
 */
class ScriptModel {
    private val scripts = LinkedHashMap<String, ScriptBean>()

    private fun keyOf(bean: ScriptBean) = "${bean.id}#${bean.appV}"

    @Synchronized
    fun addDefaultScriptList(list: List<ScriptBean>) {
        list.forEach { scripts.putIfAbsent(keyOf(it), it) }
    }

    @Synchronized
    fun addScriptList(list: List<ScriptBean>) {
        list.forEach { scripts[keyOf(it)] = it }
    }

    /**
     * Scripts of pkg and intent whose app version is not above versionCode, newest first.
     */
    @Synchronized
    fun getAvailableScriptList(pkg: String, versionCode: Int, intent: String): List<ScriptBean> {
        return scripts.values
            .filter { it.appPkg == pkg && it.intent == intent && it.appV <= versionCode }
            .sortedByDescending { it.appV }
    }
}
