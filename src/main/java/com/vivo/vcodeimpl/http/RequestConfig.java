package com.vivo.vcodeimpl.http;

import android.text.TextUtils;

/**
 * How one request is sent: where to (the url, else the report address the module config gives as
 * its app key or app id), its content type, and whether the body is gzipped and encrypted.
 */
public class RequestConfig {
    private final String url;
    private final String appKey;
    private final String appId;
    private final String contentType;
    private final boolean encrypt;
    private final boolean compress;
    private final boolean needSign;
    private final boolean needCommonParams;
    private final boolean retryEnabled;
    private final boolean secureEnabled;

    private RequestConfig(Builder b) {
        url = b.url;
        appKey = b.appKey;
        appId = b.appId;
        contentType = b.contentType;
        encrypt = b.encrypt;
        compress = b.compress;
        needSign = b.needSign;
        needCommonParams = b.needCommonParams;
        retryEnabled = b.retryEnabled;
        secureEnabled = b.secureEnabled;
    }

    public String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return !TextUtils.isEmpty(appKey) ? appKey : appId;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isCompress() {
        return compress;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public boolean isNeedCommonParams() {
        return needCommonParams;
    }

    /** True for an upload that is a retry of an earlier failed one ("fq=1" in the url). */
    public boolean isFq() {
        return retryEnabled;
    }

    public boolean isSecureEnabled() {
        return secureEnabled;
    }

    public static class Builder {
        private String url;
        private String appKey;
        private String appId;
        private String contentType = "application/json;charset=utf-8";
        private boolean encrypt;
        private boolean compress;
        private boolean needSign;
        private boolean needCommonParams;
        private boolean retryEnabled;
        private boolean secureEnabled;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setUrl(String url) {
            return url(url);
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(String contentType) {
            return contentType(contentType);
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            return encrypt(encrypt);
        }

        public Builder compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder setCompress(boolean compress) {
            return compress(compress);
        }

        public Builder setGzip(boolean gzip) {
            return compress(gzip);
        }

        public Builder needSign(boolean needSign) {
            this.needSign = needSign;
            return this;
        }

        public Builder needCommonParams(boolean needCommonParams) {
            this.needCommonParams = needCommonParams;
            return this;
        }

        public Builder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public Builder setSecureEnabled(boolean secureEnabled) {
            this.secureEnabled = secureEnabled;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
