/*
 * Builds an unencrypted, uncompressed JSON POST to the URL from
 * ModuleConfigManager.getAllFnkRuleUrl(), and hands the response to ModuleResponseParser, which
 * turns it into lists of ids. The body is a RequestConfigDto filled by EventUtil and serialized by
 * JsonUtil. It is only built when AppInfo knows the module id; otherwise getBody returns null.
 */
package com.vivo.vcodeimpl.h.module;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.bean.EncryptedData;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.JsonParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.util.EventUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ModuleListRequest extends BaseHttpRequest<Map<String, List<String>>> {

    private static final String TAG = RuleUtil.genTag(ModuleListRequest.class);

    public ModuleListRequest(String moduleId, ResponseListener<Map<String, List<String>>> listener) {
        super(moduleId, null, listener);
    }

    @Override
    protected RequestConfig getParams() {
        return new RequestConfig.Builder()
                .contentType("application/json;charset=utf-8")
                .url(ModuleConfigManager.getAllFnkRuleUrl())
                .encrypt(false)
                .compress(false)
                .build();
    }

    @Override
    protected byte[] getBody() throws UnsupportedEncodingException {
        // A null or empty JSON string yields a null body rather than an empty byte array.
        String postData = doRequest();
        if (!TextUtils.isEmpty(postData)) {
            return postData.getBytes("UTF-8");
        }
        return null;
    }


    private String doRequest() {
        // The module info is only used as a presence check and for logging; the posted DTO carries
        // no field taken from it.
        ModuleInfo moduleInfo = com.vivo.vcodeimpl.core.AppInfo.getModuleInfo(this.moduleId);

        LogUtil.i(TAG, "request module " + moduleInfo);
        String postString = null;

        if (moduleInfo != null) {
            RequestConfigDto requestConfigDto = new RequestConfigDto();
            EventUtil.fillRequestConfig(requestConfigDto);
            postString = JsonUtil.requestConfigDto2json(requestConfigDto);

            // Request parameters may be sensitive, so the full JSON is logged only in sensitive
            // test mode.
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.i(TAG, "moduleId = " + moduleInfo.getModuleId() + " requestParams = " + postString);
            }

        } else {
            LogUtil.e(TAG, "get post string error");
        }
        return postString;
    }

    @Override
    protected JsonParser<Map<String, List<String>>> getParser() {
        return new ModuleResponseParser(moduleId);
    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected String buildUrl(String baseUrl, EncryptedData encryptedData) {
        // The base URL is returned unchanged, so nothing from encryptedData is added to the query.
        return baseUrl;
    }


}
