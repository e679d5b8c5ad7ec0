package com.vivo.v5.interfaces;

import java.io.InputStream;
import java.util.Map;

public interface IWebResourceResponse {
    String getMimeType();

    void setMimeType(String mimeType);

    String getEncoding();

    void setEncoding(String encoding);

    void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase);

    int getStatusCode();

    String getReasonPhrase();

    Map<String, String> getResponseHeaders();

    void setResponseHeaders(Map<String, String> headers);

    InputStream getData();

    void setData(InputStream data);
}
