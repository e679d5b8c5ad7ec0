/*
 * JavaScript bridge for the festival animation WebView with one entry point, invokeLocal, whose
 * first argument names the action and whose second carries a JSON payload. setAssetsLoadStatus
 * lets the page end the animation, and getClientInfo answers with a JSON object of device, account
 * and network details, passed to the page function named in the payload. Unknown actions are
 * ignored and malformed JSON is only logged.
 */
package com.vivo.agent.business.festivalanime;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.IdProvider;
import com.vivo.agent.base.device.ImeiProvider;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.DeviceInfo;
import com.vivo.agent.base.util.IpAddressUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.util.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class FestivalJsBridge {

    @JavascriptInterface
    public void invokeLocal(String args, String data) {
        LogUtils2.i("FestivalJsBridge", "invokeLocal args:" + args + "  data:" + data);
        if ("setAssetsLoadStatus".equals(args)) {
            try {
                // Expects data such as {"param":{"status":1}}; a missing param or status throws
                // and is logged.
                JSONObject jsObj = new JSONObject(data);
                JSONObject jsParam = jsObj.getJSONObject("param");
                int status = jsParam.getInt("status");

                // 状态为 1 或 2 时动画结束
                if (1 == status || 2 == status) {
                    LogUtils2.d("FestivalJsBridge", "anim finish");
                    FestivalAnimManager.getInstance().stopAnim();
                }
            } catch (JSONException e) {
                LogUtils2.e("FestivalJsBridge", "" + e.getMessage(), e);
            }
        } else if ("getClientInfo".equals(args)) {
            try {
                JSONObject body = new JSONObject();
                String vaid = IdProvider.getVaid();
                String oaid = IdProvider.getOaid();
                String aaid = IdProvider.getAaid();
                // From Android Q on, imei starts empty and the real IMEI is sent only when vaid is
                // empty; oaid is added only when non-empty.
                if (SpecialStateBaseUtil.isAndroidQOrLater()) {
                    body.put("imei", "");
                    if (!TextUtils.isEmpty(vaid)) {
                        body.put("vaid", vaid);
                    } else {
                        body.put("imei", ImeiProvider.getImei());
                    }
                    if (!TextUtils.isEmpty(oaid)) {
                        body.put("oaid", oaid);
                    }
                    if (!TextUtils.isEmpty(aaid)) {
                        body.put("aaid", aaid);
                    }
                    body.put("aaid", IdProvider.getAaid());
                } else {
                    // Before Q, the IMEI is the only device identifier sent.
                    body.put("imei", ImeiProvider.getImei());
                }
                body.put("systemVersion", DeviceInfo.getVersionRelease());
                body.put("productName", DeviceInfo.getProduct());
                body.put("productModel", DeviceInfo.getProductName());
                body.put("openId", AccountUtils.getOpenId(AgentApplication.getContext()));
                body.put("versionCode", String.valueOf(DeviceInfo.getAppVersionCode(AgentApplication.getContext())));
                body.put("token", AccountUtils.getVivoToken(AgentApplication.getContext()));
                body.put("emmcid", ImeiProvider.getEmmcId(AgentApplication.getContext()));
                body.put("clientIp", IpAddressUtils.getIpAddress(AgentApplication.getContext()));

                // The payload is parsed only after the body is built; without a callbackFunction
                // key a JSONException is logged and the page gets no reply.
                JSONObject jsObj = new JSONObject(data);
                String funName = jsObj.getString("callbackFunction");
                FestivalAnimeWebviewManager.Companion.getInstance().callJSFunction(funName, body.toString());
            } catch (JSONException e) {
                LogUtils2.e("FestivalJsBridge", "" + e.getMessage(), e);
            }
        }

    }
}
