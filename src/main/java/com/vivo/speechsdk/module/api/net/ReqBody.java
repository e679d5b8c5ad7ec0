package com.vivo.speechsdk.module.api.net;

public class ReqBody {

    private final String contentType;
    private final String content;

    public ReqBody(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String contentType() {
        return contentType;
    }

    public String content() {
        return content;
    }
}
