/*
 * Loads the Vcn list from a bundled asset JSON file, caches it in timBre, and looks up names by
 * id. queryVcnName loads the list lazily, and queryVcns rereads the asset only while the cached
 * list is null or empty.
 */
package com.vivo.agent.executor.screen.bean

import com.google.gson.Gson
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.IoUtils
import com.vivo.agent.util.LogUtils2

object VcnUtil {
    private const val vcn_file: String = "vcns_config.json"
    const val TAG = "VcnUtil"
    private  var timBre: TimBreBean? = null
    fun parseJson(json: String?): TimBreBean? {
        try {
            timBre = Gson().fromJson(json,
                TimBreBean::class.java
            )
        } catch (e: Exception) {
            LogUtils2.d(TAG, "vcn parsejson erro " + e.message)
        }
        // If parsing throws, timBre is not reassigned, so the previous cached value is returned.
        return timBre
    }

    fun queryVcnName(vcnId:String):String?{
        if(timBre == null){
            timBre = queryVcns()
        }
        // Only when no list could be loaded is the raw id returned; a loaded list with no matching
        // id yields null.
        if (timBre?.vcn_list != null) {
            return timBre?.vcn_list?.firstOrNull{it -> it.vcn_id.equals(vcnId) }?.vcn_name
        }else{
            return vcnId
        }
    }
    fun queryVcns(): TimBreBean? {
        if(timBre?.vcn_list.isNullOrEmpty()) {
            val payLoadBean: String =
                IoUtils.readAssetToString(AgentApplication.getContext(), vcn_file)
            timBre = parseJson(payLoadBean)
        }
        return timBre
    }

}
