package com.vivo.agent.base.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * The phone's model as the servers know it: the vendor's model property, else Build.MODEL.
 */
public class DeviceModelUtils {
    private static volatile String sModel;

    public static String getModel() {
        if (TextUtils.isEmpty(sModel)) {
            String model = SystemPropertyUtil.getProperty("ro.vivo.product.model", "");
            sModel = TextUtils.isEmpty(model) ? Build.MODEL : model;
        }
        return sModel;
    }
}
