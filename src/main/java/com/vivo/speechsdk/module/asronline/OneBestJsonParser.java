/*
 * Reads the onebest string out of a reply whose data field holds a nested JSON object; the module
 * factory picks this parser for request mode 0.
 */
package com.vivo.speechsdk.module.asronline;

import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.IParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OneBestJsonParser implements IParser {

    private static final String TAG = "JsonParser";

    /**
     * Empty input gives "", and malformed outer or inner JSON gives null. A missing data field
     * also gives null, because parsing the empty string throws. A missing onebest gives "". apd is
     * ignored.
     */
    public String parseOneBest(String text, boolean apd) {
        try {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(text);
            return new JSONObject(jsonObject.optString("data")).optString("onebest");
        } catch (JSONException e) {
            LogUtil.e(TAG, "onMessage", e);
            return null;
        }
    }

    @Override
    public Object prase(String text, boolean apd) {
        return parseOneBest(text, apd);
    }
}
