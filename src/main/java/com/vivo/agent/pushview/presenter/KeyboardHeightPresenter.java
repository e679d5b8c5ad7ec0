/*
 * Relays keyboard height changes back to page JavaScript. setClientInfo records which JS function
 * to call and which keyboard status the page wants. notifyKeyboardHeight filters events by that
 * status and posts a JSON payload to the main thread, where callbackToJs evaluates it on the
 * activity. Until setClientInfo has set both fields, notifications are dropped; release stops
 * later deliveries.
 */
package com.vivo.agent.pushview.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardHeightPresenter {
    private String mCallbackFunction;
    private String mKeyboardHeightStatus;
    private PushViewActivity2 mView;

    public KeyboardHeightPresenter(Context context) {
        this.mView = (PushViewActivity2) context;
    }

    public void release() {
        this.mView = null;
    }

    public void setClientInfo(String str) {
        String tag = "AlarmPresenter";
        if (str != null) {
            LogUtils2.info(tag, "getKeyBoardHeight data = " + str);
            try {
                JSONObject jSONObject = new JSONObject(str);
                // The callback name is stored before "param" is read. If "param" is missing, the
                // name is updated while the status keeps its previous value.
                this.mCallbackFunction = jSONObject.getString("callbackFunction");
                JSONObject paramObject = jSONObject.getJSONObject("param");
                if (paramObject == null) {
                    LogUtils2.error(tag, "getKeyBoardHeight infoData is null");
                    return;
                }
                this.mKeyboardHeightStatus = paramObject.getString("keyboardHeightStatus");
            } catch (JSONException e) {
                LogUtils2.error(tag, "getKeyBoardHeight Error!");
            }
        }
    }

    public void notifyKeyboardHeight(int keyboardHeight, String keyboardStatus) {
        String tag = "AlarmPresenter";
        try {
            // Both values come from setClientInfo; without them the event is discarded.
            if (TextUtils.isEmpty(this.mCallbackFunction) || TextUtils.isEmpty(this.mKeyboardHeightStatus)) {
                LogUtils2.error(tag, "getKeyBoardHeight getClientInfoCallbackFunction or getKeyBoardHeightStatus is null");
                return;
            }
            // Only events whose status equals the requested one are sent. For example, height 820
            // with status "show", when "show" was requested, yields a payload with keyBoardHeight
            // 820 and status show.
            if (this.mKeyboardHeightStatus.equals(keyboardStatus)) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("keyBoardHeight", keyboardHeight);
                jSONObject.put("status", keyboardStatus);
                TaskExecutor.getInstance().scheduleOnMain(() -> this.callbackToJs(jSONObject));
            }
        } catch (JSONException e) {
            LogUtils2.error(tag, "callBackKeyBoardHeight Error!");
        }
    }

    /**
     * Builds javascript:fn('<json>') with the payload inside single quotes. The view is checked on
     * the main thread at run time, so a release between posting and running discards the call.
     */
    private void callbackToJs(JSONObject jSONObject) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(this.mCallbackFunction);
        sb.append("('");
        sb.append(jSONObject.toString());
        sb.append("')");
        if (this.mView != null) {
            this.mView.evaluateJs(sb.toString());
        }
    }
}
