/*
 * Reads the top-level text field from a result JSON; the module factory chooses this parser for
 * every request mode except 0.
 */
package com.vivo.speechsdk.module.asronline;

import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.IParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TextJsonParser implements IParser {
    private static final String TAG = "JsonParser";

    /**
     * Empty input returns "", malformed JSON returns null, and a missing text field returns "".
     * apd is unused.
     */
    public String parseText(String text, boolean apd) {
        try {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(text);
            return jsonObject.optString("text");
        } catch (JSONException e) {
            LogUtil.e(TAG, "onMessage", e);
            return null;
        }
    }

    @Override
    public Object prase(String text, boolean apd) {
        return parseText(text, apd);
    }
}
