/*
 * Retrofit interface for two GET news feeds whose arguments become URL query parameters and whose
 * raw ResponseBody the caller must parse and close.
 */
package com.vivo.agent.network.api;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsApi {
    @GET("articlecore/recommend/vivoquicknews")
    Single<ResponseBody> getVivoQuickNews(@Query("pid") String pid, @Query("ids") String ids);

    @GET("articlecore/recommend/morningNews")
    Single<ResponseBody> getMorningNews(@Query("imei") String imei, @Query("timestamp") String timestamp, @Query("clientVer") String clientVer);
}
