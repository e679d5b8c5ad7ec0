package com.vivo.upgradelibrary.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One kind of request to the upgrade server: its form parameters, its call and the parsing of the
 * answer. The request flags of the running query live in a per-thread value, under two names.
 */
public abstract class BaseRequest<T> {
    private static final String TAG = "BaseRequest";
    public static final ThreadLocal<Integer> flags = new ThreadLocal<Integer>();
    public static final ThreadLocal<Integer> threadFlags = flags;

    /**
     * The parameters every query carries: the app, its version and the device.
     */
    public Map<String, String> buildParams(AppUpdateInfo info) {
        Map<String, String> params = new HashMap<>();
        Context context = ModuleManager.getInstance().getContext();
        params.put("appVersion", Long.toString(AppContextProvider.getInstance().getVersionCode()));
        params.put("model", Build.MODEL);
        params.put("sdkVersion", Integer.toString(Build.VERSION.SDK_INT));
        params.put("sysVersion", Build.DISPLAY);
        Identifier identifier = ModuleManager.getInstance().getIdentifier();
        if (identifier != null) {
            params.put("vaid", nonNull(identifier.getVaid()));
            params.put("sn", nonNull(identifier.getSn()));
        }
        if (context != null) {
            params.put("appPkg", context.getPackageName());
        }
        return params;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The form body of the request; extra values are added over the built ones.
     */
    protected String buildRequestBody(AppUpdateInfo info, Map<String, String> extra) {
        Map<String, String> params = buildParams(info);
        if (extra != null) {
            params.putAll(extra);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            try {
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(nonNull(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                UpgradeLogger.error(TAG, "encode " + entry.getKey(), e);
            }
        }
        return body.toString();
    }

    /**
     * Sends the request and returns the parsed answer, or null.
     */
    public abstract Object requestInfo(Object obj);

    /**
     * The answer as the request's own type, or null when it failed.
     */
    protected abstract Object parseResponse(String response, AppUpdateInfo info);

    @SuppressWarnings("unchecked")
    public T query(T info) {
        return (T) requestInfo(info);
    }

    @SuppressWarnings("unchecked")
    public T execute(Object params) {
        return (T) requestInfo(params);
    }
}
