/*
 * Retrofit interface with two form-encoded POSTs, both of which yield CommandJsonBean.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.base.web.json.bean.CommandJsonBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 学习技能及广场列表接口
 */
public interface LearnedSkillApi {

    /**
     * Although the parameter is named header, the map is sent as form fields in the request body,
     * not as HTTP headers.
     */
    @FormUrlEncoded
    @POST("personalskill/learned/v2/get")
    Call<CommandJsonBean> getLearnedSkillsV2(@FieldMap Map<String,String> header);

    @FormUrlEncoded
    @POST("plaza/list/get")
    Call<CommandJsonBean> getPlazaList(@FieldMap Map<String,String> header);
}
