package com.vivo.speechsdk.module.net.utils;

import com.vivo.speechsdk.module.api.net.Req;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestConverter {

    /** The okhttp request for a Req; ws/wss URLs are kept (okhttp maps them to http/https). */
    public static Request toRequest(Req req) {
        Request.Builder builder = new Request.Builder().url(req.url());
        for (Map.Entry<String, String> header : req.headers().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (req.body() != null) {
            builder.post(RequestBody.create(MediaType.parse(req.body().contentType()),
                    req.body().content()));
        }
        return builder.build();
    }
}
