/*
 * Streamed GET to any URL; the caller must read and close the unbuffered body that the Call
 * returns.
 */
package com.vivo.agent.network.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface StreamApi {
    @GET
    @Streaming
    Call<ResponseBody> downloadStream(@Url String url);
}
