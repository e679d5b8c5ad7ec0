/*
 * Retrofit interface for screen-reading calls: one form-encoded config fetch and several JSON-body
 * content fetches, each returning a Call of an RspMsg wrapper. Each method carries
 * CONNECT-TIMEOUT, READ-TIMEOUT and WRITE-TIMEOUT headers with its own value: 5000 for config and
 * normal content, 15000 for the sync fetch and 30000 for the long variant.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.content.model.screen.bean.ArticleBean;
import com.vivo.agent.content.model.screen.bean.NovelArticleBean;
import com.vivo.agent.content.model.screen.bean.RspMsg;
import com.vivo.agent.content.model.screen.bean.ScreenReadConfigBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * getScreenContent and getScreenContentLongTimeout post to the same screen_reading/get_content
 * path and differ only in their timeout header values, so the caller picks one by how long it can
 * wait.
 */
public interface ScreenReadApi {
    /**
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @Headers({"CONNECT-TIMEOUT:5000", "READ-TIMEOUT:5000", "WRITE-TIMEOUT:5000"})
    @POST("screen_reading/config")
    Call<RspMsg<ScreenReadConfigBean>> getScreenReadConfig(@FieldMap Map<String, String> params);

    /**
     * @param body 请求体
     * @return JSON数据
     */
    @Headers({"CONNECT-TIMEOUT:15000", "READ-TIMEOUT:15000", "WRITE-TIMEOUT:15000"})
    @POST("screen_reading/get_content_sync")
    Call<RspMsg<ArticleBean<NovelArticleBean>>> getScreenContentSync(@Body RequestBody body);

    /**
     * @param body 请求体
     * @return JSON数据
     */
    @Headers({"CONNECT-TIMEOUT:5000", "READ-TIMEOUT:5000", "WRITE-TIMEOUT:5000"})
    @POST("screen_reading/get_content")
    Call<RspMsg<ArticleBean<NovelArticleBean>>> getScreenContent(@Body RequestBody body);


    /**
     * @param body 请求体
     * @return JSON数据
     */
    @Headers({"CONNECT-TIMEOUT:30000", "READ-TIMEOUT:30000", "WRITE-TIMEOUT:30000"})
    @POST("screen_reading/get_content")
    Call<RspMsg<ArticleBean<NovelArticleBean>>> getScreenContentLongTimeout(@Body RequestBody body);
}
