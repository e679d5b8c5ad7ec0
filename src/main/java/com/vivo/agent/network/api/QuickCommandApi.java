/*
 * Retrofit interface with one form-encoded POST to custom/get that returns a Call of
 * QuickCommandJsonBean.
 */
package com.vivo.agent.network.api;

import com.vivo.agent.base.web.json.bean.QuickCommandJsonBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 自定义技能（快捷指令）
 */
public interface QuickCommandApi {

    /**
     * MainApi.getQuickCommands posts to this same path.
     */
    @FormUrlEncoded
    @POST("custom/get")
    Call<QuickCommandJsonBean> getCustomQuickCommands(@FieldMap Map<String,String> params);
}
