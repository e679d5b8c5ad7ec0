package com.vivo.agent.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.content.model.bean.CommonKeyValueBean;
import com.vivo.agent.model.bean.FloatWindowFirstTipsBean;
import com.vivo.agent.model.command.CommonKeyValueModel;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

/**
 * Reads the configured first tips of the float window, stored as a JSON list under one key of
 * the common key-value table.
 */
public class FloatWindowFirstTipsModel {
    private static final String TAG = "FloatWindowFirstTipsModel";
    public static final String KEY = "float_window_first_tips";

    /**
     * The first configured entry whose time range holds millis and whose hours hold hour, or
     * null.
     */
    public FloatWindowFirstTipsBean getTipsContent(long millis, int hour) {
        try {
            CommonKeyValueBean bean = new CommonKeyValueModel().findValueByKey(KEY);
            String json = bean != null ? bean.getValue() : null;
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            List<FloatWindowFirstTipsBean> list = new Gson().fromJson(json,
                    new TypeToken<List<FloatWindowFirstTipsBean>>() { }.getType());
            if (list == null) {
                return null;
            }
            for (FloatWindowFirstTipsBean tips : list) {
                if (tips != null && millis >= tips.getStartTime() && millis <= tips.getEndTime()
                        && hour >= tips.getStartHour() && hour <= tips.getEndHour()) {
                    return tips;
                }
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "getTipsContent error: " + e.getMessage());
        }
        return null;
    }
}
