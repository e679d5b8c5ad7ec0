/*
 * Retrofit interface with two form-encoded POSTs, each returning a Call that the caller executes
 * or enqueues.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.base.web.json.bean.AppWhiteListJsonBean;
import com.vivo.agent.base.web.json.bean.AppinfoJsonBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AppInfoApi {

    /**
     * Uses the same extra/appinfo/get path as MainApi.getAppInfoDetail, which returns a Single
     * instead of a Call.
     */
    @FormUrlEncoded
    @POST("extra/appinfo/get")
    Call<AppinfoJsonBean> getAppInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("extra/pluginmapping/get")
    Call<AppWhiteListJsonBean> getPluginMapping(@FieldMap Map<String, String> params);

}
