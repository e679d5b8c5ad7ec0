package com.vivo.agent.pushview.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The Jovi easter egg of the H5 activity pages: shows and hides the egg, tells the page's
 * listener (joviEggVisListener) when its visibility changes, opens the client float window with a
 * command, and rains the page's word over the screen (float view type 2).
 */
public class VoicePresenter {
    private static final String TAG = "VoicePresenter";

    private PushViewActivity2 host;
    private String title;
    private String visCallback;
    private boolean resumed = true;

    public VoicePresenter(Context context) {
        if (context instanceof PushViewActivity2) {
            this.host = (PushViewActivity2) context;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void release() {
        visCallback = null;
        host = null;
    }

    public void setFloatWindowVisListener(String jsonData) {
        JSONObject obj = parse(jsonData);
        if (obj != null && obj.has("callbackFunction")) {
            visCallback = obj.optString("callbackFunction");
        }
    }

    public void showFloatWindow(String jsonData) {
        JSONObject obj = parse(jsonData);
        if (obj == null || host == null || !resumed) {
            return;
        }
        JSONObject param = obj.optJSONObject("param");
        String query = param == null ? null : param.optString("query", param.optString("content"));
        if (!TextUtils.isEmpty(query)) {
            host.runCommand(query, true);
        }
    }

    public void showJoviEgg(String jsonData) {
        setEggVisible(true);
    }

    public void hideJoviEgg(String jsonData) {
        setEggVisible(false);
    }

    public void showRainView(String jsonData) {
        LogUtils2.debug(TAG, "showRainView " + title + " " + jsonData);
        JSONObject obj = parse(jsonData);
        if (obj == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", obj.optString("content"));
        if (obj.has("number")) {
            params.put("number", obj.optInt("number", -1));
        }
        TaskExecutor.getInstance().scheduleOnMain(() ->
                FloatViewManager.getInstance().showFloatView(FloatViewManager.TYPE_RAIN_ANIMATION, params));
    }

    private void setEggVisible(boolean visible) {
        if (host == null) {
            return;
        }
        boolean changed = host.isEggVisible() != visible;
        host.setEggVisible(visible);
        if (changed && !TextUtils.isEmpty(visCallback)) {
            String script = "javascript:" + visCallback + "('" + visible + "')";
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                if (host != null) {
                    host.evaluateJs(script);
                }
            });
        }
    }

    private JSONObject parse(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parse error " + e);
            return null;
        }
    }
}
