/*
 * Wraps an android.webkit.WebResourceResponse built from the constructor's MIME type, encoding and
 * data stream, and exposes it as an IWebResourceResponse. Every getter and setter forwards
 * straight to that one platform object, so a value set here is read back from it, and any checks
 * on arguments are the platform's.
 */
package com.vivo.v5.system;

import android.webkit.WebResourceResponse;

import com.vivo.v5.interfaces.IWebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public final class SystemWebResourceResponse implements IWebResourceResponse {
    
    @Override
    public final String getMimeType() {
        return resourceResponse.getMimeType();
    }
    
    @Override
    public final void setMimeType(String mimeType) {
        resourceResponse.setMimeType(mimeType);
    }
    
    @Override
    public final String getEncoding() {
        return resourceResponse.getEncoding();
    }
    
    @Override
    public final void setEncoding(String encoding) {
        resourceResponse.setEncoding(encoding);
    }
    
    @Override
    public final void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        // Status code and reason phrase are set together in one platform call; there is no
        // separate setter for either.
        resourceResponse.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
    }
    
    @Override
    public final int getStatusCode() {
        return resourceResponse.getStatusCode();
    }
    
    @Override
    public final String getReasonPhrase() {
        return resourceResponse.getReasonPhrase();
    }
    
    @Override
    public final Map<String, String> getResponseHeaders() {
        return resourceResponse.getResponseHeaders();
    }
    
    @Override
    public final void setResponseHeaders(Map<String, String> headers) {
        resourceResponse.setResponseHeaders(headers);
    }
    
    @Override
    public final InputStream getData() {
        return resourceResponse.getData();
    }
    
    @Override
    public final void setData(InputStream data) {
        resourceResponse.setData(data);
    }

    public SystemWebResourceResponse(String mimeType, String encoding, InputStream data) {
        super();
        // The platform response is created here, before any method can use it; each accessor
        // dereferences it without a null check.
        resourceResponse = new WebResourceResponse(mimeType, encoding, data);
    }
    
    private WebResourceResponse resourceResponse = null;
}
