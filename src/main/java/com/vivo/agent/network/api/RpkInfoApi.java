/*
 * Retrofit interface for two JSON POST lookups of quick-app details, one by package and one by id,
 * both returning QuickAppJsonBean in a Call.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.base.web.json.bean.QuickAppJsonBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 快应用(rpk)信息查询接口
 * Request:
 * application/json
 */
public interface RpkInfoApi {

    @POST("gateway/api/rpkInfoService/getRpkInfoDetailByPackage")
    @Headers({"channel: AiAgent", "Content-Type: application/json"})
    Call<QuickAppJsonBean> getRpkInfoByPackage(@Body RequestBody requestBody);


    /**
     * Sends the same fixed headers as the package lookup; only the path differs.
     */
    @POST("gateway/api/rpkInfoService/getRpkInfoDetailById")
    @Headers({"channel: AiAgent", "Content-Type: application/json"})
    Call<QuickAppJsonBean> getRpkInfoById(@Body RequestBody requestBody);
}
