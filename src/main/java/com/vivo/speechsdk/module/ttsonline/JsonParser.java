/*
 * Pulls the text field out of a JSON result string, for the IParser contract.
 */
package com.vivo.speechsdk.module.ttsonline;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.IParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements IParser {
    private static final String TAG = "JsonParser";

    /**
     * A malformed JSON string is logged and yields null; isLast has no effect on the result.
     */
    public String parseText(String json, boolean isLast) {
        String text = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            text = jsonObject.optString("text");
        } catch (JSONException e) {
            LogUtil.e(TAG, "onMessage", e);
        }
        return text;
    }

    @Override
    public Object prase(String results, boolean isLast) {
        // Delegates to parseText.
        return parseText(results, isLast);
    }
}
