/*
 * Retrofit interface for one JSON POST that fetches app details by package name from a RequestBody
 * the caller builds.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.base.web.json.bean.AppinfoDetailJsonBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * App包名查询信息接口
 * Request:
 * application/json
 */
public interface AppInfoDetailApi {

    /**
     * Both headers are fixed on every call, and the body is sent exactly as the caller built it.
     */
    @POST("gateway/api/appInfoService/getAppInfoDetailByPackage")
    @Headers({"channel: AiAgent", "Content-Type: application/json"})
    Call<AppinfoDetailJsonBean> getAppInfoDetailByPackage(@Body RequestBody requestBody);
}
