package com.vivo.speechsdk.module.api.net;

public interface Callback {

    void onFailure(Req req, int code, String msg);

    void onResponse(Req req, Resp resp);
}
