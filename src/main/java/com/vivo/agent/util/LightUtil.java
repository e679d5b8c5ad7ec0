package com.vivo.agent.util;

import android.os.SystemProperties;

import com.vivo.aisdk.net.utils.SystemPropertiesUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * @describe 灯光效果工具类
 */
public class LightUtil {
    /**
     * Both system properties are read once when the class loads; later changes are not seen in
     * this process.
     */
    private static final String themeColor = SystemPropertiesUtil.getSystemProperty("persist.sys.theme.color", "blue");
    public static boolean supportLight = SystemProperties.getInt("persist.sys.colored.light", 0) == 1;

    public static boolean isLightSupported() {
        if (!supportLight) {
            return false;
        }
        // getVoiceScene returns 1 when the Global setting is unset, so such a device counts as
        // supported.
        boolean joviSupport = AppSettings.getInstance().getVoiceScene(false) == 1;
        LogUtils2.info("VivoLightUtil", "SUPPORT_JOVI_LIGHT: " + joviSupport + "; SUPPORT_LIGHT:" + supportLight);
        return joviSupport && supportLight;
    }

    public static int startLight() {
        LogUtils2.info("VivoLightUtil", "startLight");
        // Lasts 60000 ms, 60 seconds, at priority 1118. Returns the id from the manager, or -1 on
        // failure.
        return requestLight(getBacklightId(), 1118, 60000);
    }

    public static int getBacklightId() {
        LogUtils2.info("VivoLightUtil", "backlight: " + themeColor);
        int lightId = 16;
        // Colours not listed keep the default 16, the same as blue; black and white share 17.
        switch (themeColor) {
            case "blue":
                //for蓝色底色
                lightId = 16;
                break;
            case "black":
                //for 亮黑底色
                lightId = 17;
                break;
            case "white":
                //for 亮白底色
                lightId = 17;
                break;
            case "orange":
                //for 橙色底色
                lightId = 15;
                break;
        }
        return lightId;
    }

    public static void stopLightById(int id) {
        // Negative ids, including the -1 that requestLight returns on failure, are ignored, so a
        // failed start can be passed here unchecked.
        if (id < 0) {
            return;
        }
        LogUtils2.info("VivoLightUtil", "stopLightById: " + id);
        try {
            // The framework classes are found by name at run time, so a device without them only
            // logs the error.
            Class<?> managerClass = Class.forName("com.vivo.framework.vivolight.VivoLightManager");
            Object manager = managerClass.getMethod("getInstance").invoke(null);
            managerClass.getMethod("stopLightById", int.class).invoke(manager, id);
        } catch (Exception e) {
            LogUtils2.error("VivoLightUtil", "stopLightById failed, reason:" + e.getMessage());
        }
    }

    public static int requestLight(int lightId, int priority, int durationMs) {
        try {
            Class<?> managerClass = Class.forName("com.vivo.framework.vivolight.VivoLightManager");
            Object manager = managerClass.getMethod("getInstance").invoke(null);
            Class<?> recordClass = Class.forName("vivo.app.vivolight.VivoLightRecord");

            Object lightRecord = buildLightRecord(recordClass, lightId, priority, durationMs);
            // A missing class or method, or an exception inside startLight, lands in the catch
            // below and yields -1.
            return (int) managerClass.getMethod("startLight", recordClass).invoke(manager, lightRecord);

        } catch (Exception e) {
            LogUtils2.error("VivoLightUtil", "startLight failed, reason:" + e.getMessage());
            return -1;
        }
    }

    private static Object buildLightRecord(Class<?> recordClass, int lightId, int priority, int durationMs)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Needs a public no-argument constructor. Each setter is looked up by name and parameter
        // type; brightness is fixed at 7, the off flag at 0 and the package name is fixed.
        Object record = recordClass.getConstructor().newInstance();
        recordClass.getMethod("setLightType", int.class).invoke(record, lightId);
        recordClass.getMethod("setLightBrightness", int.class).invoke(record, 7);
        recordClass.getMethod("setPriority", int.class).invoke(record, priority);
        recordClass.getMethod("setPackageName", String.class).invoke(record, "com.vivo.base.agent");
        recordClass.getMethod("setDuration", int.class).invoke(record, durationMs);
        recordClass.getMethod("setOffFlag", int.class).invoke(record, 0);
        return record;
    }
}
