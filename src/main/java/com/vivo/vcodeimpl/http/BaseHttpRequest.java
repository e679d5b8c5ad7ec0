/*
 * Sends one POST request for a module on a background executor and turns the JSON reply into a
 * typed result for a ResponseListener. Subclasses supply the request type, the RequestConfig, the
 * body bytes and the parser. execute() fetches the config and parser, checks the module, then
 * submits a task that calls doRequest(). doRequest() compresses and encrypts the body as
 * configured, builds the URL with buildUrl(), configures HTTPS and the connection, writes the
 * body, counts traffic and reads the reply. Apart from a null config, which is only logged,
 * failures reach the listener as onError with an integer code instead of being thrown.
 */
package com.vivo.vcodeimpl.http;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.bean.EncryptedData;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.TrafficCounter;
import com.vivo.vcodeimpl.net.RequestExecutor;
import com.vivo.vcodeimpl.security.SecManager;
import com.vivo.vcodeimpl.security.SecUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpRequest<T> {
    private static final String TAG = RuleUtil.genTag(BaseHttpRequest.class);

    /**
     * Set on each execute() from getParams(); doRequest, buildUrl and configureConnection all read
     * it, so it must be non-null before the background task runs.
     */
    protected RequestConfig params;
    /**
     * Set in execute() and used only after a reply whose JSON code is 200.
     */
    protected JsonParser<T> parser;
    private RequestExecutor.RequestCallback callback;
    protected ResponseListener<T> listener;

    protected String moduleId;
    protected String eid;

    protected int connectTimeout;
    protected int readTimeout;
    /**
     * Extra attempts after the first; the public constructor passes 0, so a request is tried once.
     */
    protected int maxRetries;

    /**
     * Chooses the traffic log type in countTraffic; values outside 1 to 4 skip counting.
     */
    protected abstract int getRequestType();

    protected abstract RequestConfig getParams();

    /**
     * Called again on every attempt; a null or empty result, or an UnsupportedEncodingException,
     * ends the request with code 6.
     */
    protected abstract byte[] getBody() throws UnsupportedEncodingException;

    protected abstract JsonParser<T> getParser();

    public BaseHttpRequest(String mid, String eid, ResponseListener<T> listener) {
        this(mid, eid, listener, 0);
    }

    /**
     * The listener is required because every outcome after the config check is delivered through
     * it. A negative maxRetries leaves the field at 0. Timeouts are in milliseconds: 20000 to
     * connect and 10000 to read.
     */
    private BaseHttpRequest(String mid, String eid, ResponseListener<T> listener, int maxRetries) {
        if (listener == null) {
            throw new NullPointerException("Request construct unetListener cannot be null!!!");
        }
        this.moduleId = mid;
        this.eid = eid;
        connectTimeout = 20000;
        readTimeout = 10000;
        this.maxRetries = 0;
        if (maxRetries >= 0) {
            this.maxRetries = maxRetries;
        }
        // Handed to RequestExecutor with each task so a redirect is reported to the listener as
        // code 300.
        this.callback = new Redirect300Handler();
        this.listener = listener;
    }

    public void execute() {
        params = getParams();
        // No listener call happens here, so a subclass returning null gets no callback at all.
        if (params == null) {
            LogUtil.e(TAG, " params illegal! plz check! ");
            return;
        }
        parser = getParser();
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "moduleId illegal!");
            // Code 3 marks a request refused before any network work, here and for the
            // availability check below.
            listener.onError(3, "moduleId illegal!");
            return;
        }
        if (!ConfigChecker.isAvailable(moduleId)) {
            LogUtil.e(TAG, "is fusing or tracker not enable");
            listener.onError(3, "is fusing or tracker not enable");
            return;
        }
        RequestExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = doRequest();
                    JSONObject json = new JSONObject(response);
                    // optInt falls back to 0, so a reply without a numeric code reaches onError(0,
                    // ...); success needs code 200 in the JSON body, not just HTTP 200.
                    int code = json.optInt("code", 0);
                    LogUtil.i(TAG, this + " response code = " + code);
                    if (code == 200) {
                        listener.onSuccess(parser.parse(json));
                    } else {
                        listener.onError(code, "response code is " + code);
                    }
                } catch (NetworkException e) {
                    LogUtil.e(TAG, "request error: " + e.getMessage());
                    listener.onError(e.getErrorCode(), e.getMessage());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "parse response error: ", e);
                    listener.onError(1,
                            e.getMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "request unexpected error: ", e);
                    listener.onError(4,
                            e.getMessage());
                }
            }
        }, callback);
    }

    private class Redirect300Handler implements RequestExecutor.RequestCallback {
        @Override
        public void onRedirect() {
            listener.onError(300, "response code is 300");
        }
    }

    private void countTraffic(int len) {
        // While the module is fusing no traffic is recorded for either direction.
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.d(TAG, moduleId + " is fusing, can not countTraffic");
            return;
        }
        int requestType = getRequestType();
        int logType;
        // maps the request type to the traffic log type
        switch (requestType) {
            case 1:
                logType = 1;
                break;
            case 2:
                logType = 0;
                break;
            case 3:
                logType = 4;
                break;
            case 4:
                logType = 5;
                break;
            // Unknown request types are logged and left uncounted rather than given a default log
            // type.
            default:
                LogUtil.w(TAG, "do not support this type httpRequest yet!");
                return;
        }
        TrafficCounter.countTraffic(moduleId, len, logType);
    }

    /**
     * Loops until a 200 response is read or an error ends it. Some exceptions abort at once, while
     * a non-200 status or an unclassified exception falls through to the retry check at the
     * bottom.
     */
    private String doRequest() throws NetworkException {
        int retryTime = 0;
        while (true) {
            OutputStream rawOut = null;
            OutputStream out = null;
            HttpURLConnection conn = null;
            try {
                if (retryTime > 0) {
                    LogUtil.d(TAG, "request retry time: " + retryTime);
                }
                String host = params.getUrl();
                byte[] postData = getBody();
                if (postData == null || postData.length == 0) {
                    throw new NetworkException(6,
                            "GET POST DATA EMPTY!");
                }
                // Compression runs before encryption, so the encrypted bytes are the compressed
                // body.
                if (params.isCompress()) {
                    postData = ZipUtil.compress(postData);
                    if (postData == null) {
                        LogUtil.e(TAG, "compress error!!!");
                        throw new NetworkException(7,
                                "COMPRESS ERROR!!");
                    }
                }
                EncryptedData encryptData = null;
                if (params.isEncrypt()) {
                    encryptData = SecManager.encryptBytes(postData, moduleId);
                    // The bytes actually sent become getEncryptedKey(), while encryptData is kept
                    // because buildUrl derives the ver, key and iv parameters from it.
                    postData = encryptData.getEncryptedKey();
                }

                String url = buildUrl(host, encryptData);
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(TAG, "request: " + url);
                }
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                // Must run before getOutputStream() opens the connection, since the socket factory
                // and verifier cannot be changed afterwards.
                configureHttps(url, conn);
                conn.setRequestMethod("POST");
                configureConnection(conn);
                // Opening the output stream connects, so every setting made above has to come
                // first.
                rawOut = conn.getOutputStream();
                out = new BufferedOutputStream(rawOut);
                out.write(postData);
                out.flush();

                LogUtil.i(TAG, "traffic used " + postData.length + " Bytes");
                // Counts the bytes written after compression and encryption, not the raw body from
                // getBody().
                countTraffic(postData.length);
                int statusCode = conn.getResponseCode();
                LogUtil.i(TAG, "response statusCode = " + statusCode);
                // Any other status skips the return and counts as a failed attempt.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String response = readResponse(conn);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "response = " + response);
                    }
                    // Measured on the decoded text in the platform charset, so for gzip replies
                    // this can differ from the bytes received.
                    int respLen = response.getBytes().length;
                    countTraffic(respLen);
                    return response;
                }
            } catch (SSLException e) {
                // SSL failures map to 2, timeouts to 1, assertion errors to 8; none of these is
                // retried.
                throw new NetworkException(2, e.getMessage());
            } catch (NetworkException e) {
                throw e;
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException(6, "GET DATA ERROR!!");
            } catch (SocketTimeoutException e) {
                LogUtil.e(TAG, "doRequest timeout." + e.getMessage());
                throw new NetworkException(1, "Http timeout!!");
            } catch (AssertionError e) {
                LogUtil.e(TAG, "doRequest AssertionError.", e);
                throw new NetworkException(8, "Http assertion error");
            } catch (Exception e) {
                // Also catches the RuntimeException from appendVersionAndKey; it is logged and
                // retried like a bad status.
                LogUtil.e(TAG, "doRequest error.", e);
            } finally {
                // Runs on every attempt, including the successful return, so each retry opens a
                // fresh connection.
                IoUtil.closeQuietly(out);
                IoUtil.closeQuietly(rawOut);
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
            retryTime++;
            // With maxRetries 0 the first failure makes retryTime 1, which exceeds 0, so code 1 is
            // thrown after one attempt; with maxRetries 2 up to three attempts run.
            if (retryTime > maxRetries) {
                // 已经达到最大重试次数
                throw new NetworkException(1, "retry max error!");
            }
        }
    }

    /**
     * 构造网络请求的url
     */
    protected String buildUrl(String url, EncryptedData encryptedData) {
        if(url.contains("?")) {
            url += "&mid=";
        } else {
            url += "?mid=";
        }
        url = url.concat(moduleId);
        if(eid != null) {
            url += "&eid=";
            url += URLEncoder.encode(eid);
        }
        if(params.isFq()) {
            url += "&fq=1";
        }
        // Rule URLs always get ver=101 and never key or iv, even when the body was encrypted.
        if(url.startsWith(ModuleConfigManager.getRuleUrl()) ||
                url.startsWith(ModuleConfigManager.getFnkRuleUrl())) {
            url += "&ver=";
            url += "101";
        } else {
            url = appendVersionAndKey(url, encryptedData);
        }
        return url;
    }

    private String appendVersionAndKey(String url, EncryptedData encryptedData) {
        // ver=2 marks a plain body, ver=3 an encrypted one without encrypted data, and ver=4 adds
        // the URL-encoded key and the Base64 iv.
        if(!params.isEncrypt()) {
            url += "&ver=2";
        } else {
            if (encryptedData.getEncryptedData() == null) {
                url += "&ver=3";
            } else {
                url += "&ver=4";
                try {
                    url += "&key=";
                    url += URLEncoder.encode(SecUtils.getEncodeKey(), "UTF-8");
                    url += "&iv=";
                    url += URLEncoder.encode(Base64.encodeToString(
                            encryptedData.getEncryptedData(),0), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e(TAG, "url encode error", e);
                    // Inside doRequest this lands in the generic catch, so it counts as one failed
                    // attempt rather than ending the request at once.
                    throw new RuntimeException("url encode error");
                }
            }
        }
        return url;
    }

    private void configureHttps(String url, HttpURLConnection conn) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The cast below is reached only for https URLs, whose connections are HttpsURLConnection.
        if (!url.startsWith("https")) {
            return;
        }

        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        String hostUrl = httpsConn.getURL().getHost();
        httpsConn.setHostnameVerifier(HttpsSecurityProvider.getHostnameVerifier());
        // The socket factory is looked up by the URL's host, so each host reuses its own cached
        // factory.
        httpsConn.setSSLSocketFactory(HttpsSecurityProvider.getSocketFactory(hostUrl));
    }

    private void configureConnection(HttpURLConnection conn) {
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Content-Type", params.getContentType());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setUseCaches(false);
        // Output must be enabled for the body to be written with POST.
        conn.setDoOutput(true);
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        // Stays -1 if the server reports no length; it is used only in the log line.
        int contentLength = -1;
        GZIPInputStream gzipStream = null;
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bReader = null;
        try {
            contentLength = conn.getContentLength();

            in = conn.getInputStream();
            // parse response
            String encoding = conn.getContentEncoding();
            // Only a gzip Content-Encoding, matched without regard to case, is decompressed; any
            // other encoding is read as plain text in the platform charset.
            if ("gzip".equalsIgnoreCase(encoding)) {
                gzipStream = new GZIPInputStream(in);
                inputStreamReader = new InputStreamReader(gzipStream);
            } else {
                inputStreamReader = new InputStreamReader(in);
            }
            bReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bReader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body is joined without
                // newlines; JSON parsing is unaffected.
                sb.append(line);
            }
            LogUtil.i(TAG, "getResponseData, size = " + contentLength
                    + " read size = " + sb.length());
            return sb.toString();
        } finally {
            // Closed from the outermost reader inward; each close is quiet, so a failure on one
            // does not skip the rest.
            IoUtil.closeQuietly(bReader);
            IoUtil.closeQuietly(inputStreamReader);
            IoUtil.closeQuietly(gzipStream);
            IoUtil.closeQuietly(in);

		}
	}
}
