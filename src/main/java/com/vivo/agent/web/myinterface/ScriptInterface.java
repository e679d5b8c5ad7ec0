package com.vivo.agent.web.myinterface;

import com.vivo.agent.base.web.json.bean.Response;

import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ScriptInterface {

    /**
     * 获取执行脚本的更新（params 含 list：应用包名与版本）
     */
    @FormUrlEncoded
    @POST("script/get")
    Single<Response> getScript(@FieldMap Map<String, String> params);
}
