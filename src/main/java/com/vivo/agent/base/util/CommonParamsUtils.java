/*
 * Builds the shared query-parameter map for network requests. buildCommonParams adds, in order,
 * device identifiers, build and version fields, the app-store fields from addAppStoreParams,
 * optional account credentials and the personalized-content setting. addDeviceIds and copyMap work
 * on a map the caller supplies.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.IdProvider;

import java.util.HashMap;
import java.util.Map;

public class CommonParamsUtils {
    public static String RECOMMEND_BASE_URL = "https://plaza-host.example/";
    public static String CONTENT_BASE_URL = "https://store-host.example/";
    public static String API_BASE_URL = "";
    private static String PERSONALIZED_STATUS_KEY = "vivo_personalized_recommend_status";

    /**
     * These finals are concatenated once when the class initializes, so assigning
     * RECOMMEND_BASE_URL later does not change them.
     */
    public static final String PLAZA_HOT_URL = RECOMMEND_BASE_URL + "plaza/hot";
    public static final String PLAZA_NEW_URL = RECOMMEND_BASE_URL + "plaza/new";
    public static final String PLAZA_APPS_URL = RECOMMEND_BASE_URL + "plaza/apps/get";

    /**
     * 复制Map的内容
     * @param source 源Map
     * @return 复制后新的Map
     */
    public static Map<String, String> copyMap(Map<String, String> source) {
        // Shallow copy: the same String objects are reused, and a null source throws
        // NullPointerException at entrySet().
        Map<String, String> target = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            target.put(entry.getKey(), entry.getValue());
        }
        return target;
    }

    /**
     * 获取是否允许拉取个性化内容
     *
     * @return 设置值，未设置时为 '1'
     */
    private static String getPersonalizedStatus() {
        String status = Settings.Secure.getString(BaseApplication.Companion.getInstance().getContentResolver(), PERSONALIZED_STATUS_KEY);
        // TextUtils.isEmpty covers null as well as an empty string, so a setting that exists but
        // holds empty text is also reported as "1".
        if (TextUtils.isEmpty(status)) {
            status = "1";
        }
        return status;
    }

    public static Map<String, String> buildCommonParams(Context context, boolean isWithVivoToken) {
        Map<String, String> params = new HashMap<>();
        // On Android Q or later vaid is preferred, and when it is empty the "imei" key is filled
        // from DeviceInfo.getRomVersion(); oaid and aaid are added only when non-empty. Older
        // releases get only the "imei" key from that same call.
        if (SpecialStateBaseUtil.isAndroidQOrLater()) {
            String oaid = IdProvider.getOaid();
            String vaid = IdProvider.getVaid();
            String aaid = IdProvider.getAaid();
            if (!TextUtils.isEmpty(vaid)) {
                params.put("vaid", vaid);
            } else {
                params.put("imei", DeviceInfo.getRomVersion());
            }
            if (!TextUtils.isEmpty(oaid)) {
                params.put("oaid", oaid);
            }
            if (!TextUtils.isEmpty(aaid)) {
                params.put("aaid", aaid);
            }
        } else {
            params.put("imei", DeviceInfo.getRomVersion());
        }

        params.put("sysVer", DeviceInfo.getBbkVersion());
        params.put("product", DeviceInfo.getBbkModel());
        params.put("model", DeviceModelUtils.getModel());
        params.put("appVer", DeviceInfo.getAppVersionName(context));
        params.put("deviceType", String.valueOf(DeviceInfo.getProductCategory()));

        // 添加应用市场参数
        params = addAppStoreParams(params);

        // Credentials are added only when the caller asks for them and the login check passes;
        // otherwise the removes ensure neither key is present.
        if (isWithVivoToken && AccountUtils.checkLogin(context)) {
            params.put("openId", AccountUtils.getOpenId(context));
            params.put("token", AccountUtils.getVivoToken(context));
        } else {
            params.remove("openId");
            params.remove("token");
        }

        params.put("privacyEnable",getPersonalizedStatus());
        return params;
    }


    /**
     * Uses a raw Map so any value type is accepted; a null argument yields a new map, so callers
     * must use the returned reference.
     */
    @SuppressWarnings("unchecked")
    public static Map addAppStoreParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        params.put("appstoreAn", DeviceInfo.getBuildRelease());
        params.put("appstoreAv", DeviceInfo.getSdkInt());
        params.put("appstoreModel",DeviceModelUtils.getModel());
        return params;
    }

    /**
     * Unlike buildCommonParams, this ignores the Android version and never adds "imei"; a
     * non-empty id overwrites an existing entry, while an empty one leaves the caller's entry
     * untouched.
     */
    public static void addDeviceIds(Map<String, String> paras) {
        String oaid = IdProvider.getOaid();
        String vaid = IdProvider.getVaid();
        String aaid = IdProvider.getAaid();
        if (!TextUtils.isEmpty(oaid)) {
            paras.put("oaid", oaid);
        }
        if (!TextUtils.isEmpty(vaid)) {
            paras.put("vaid", vaid);
        }
        if (!TextUtils.isEmpty(aaid)) {
            paras.put("aaid", aaid);
        }
    }
}
