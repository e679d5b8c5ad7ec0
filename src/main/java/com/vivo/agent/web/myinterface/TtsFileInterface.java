package com.vivo.agent.web.myinterface;

import com.vivo.agent.web.json.TtsFileJsonBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TtsFileInterface {

    /**
     * 获取TTS文件下载地址
     */
    @FormUrlEncoded
    @POST("tts/file/get")
    Call<TtsFileJsonBean> getTtsDownloadUrl(@FieldMap Map<String, String> params);
}
