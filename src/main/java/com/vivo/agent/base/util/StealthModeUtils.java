/*
 * Queries and acts on sensor privacy through reflection. Every exception is caught and logged, and
 * the method then returns a neutral value: false or -1. The two sensor-privacy methods do anything
 * only when ActivityFlagUtil reports support, and the dialog also requires PackageSecurityUtils to
 * confirm the agent runs with the system uid.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.hardware.SensorPrivacyManager;
import android.text.TextUtils;

import com.vivo.agent.base.device.ActivityFlagUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StealthModeUtils {

    /**
     * Creates the permission manager through its no-argument constructor on every call and asks it
     * with the sensor id and a fixed package name. A missing class or method, or any invocation
     * error, returns false.
     */
    public static boolean isStealthModeEnabled(int sensor) {
        boolean enable;
        try {
            Class<?> clz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clz.getMethod("isStealthModeSensorPrivacyEnabled", Integer.TYPE, String.class);
            enable = (boolean) method.invoke(clz.newInstance(),sensor,"com.vivo.base.agent");
        } catch (Exception e) {
            LogUtils.e("StealthModeUtil","isStealthModeSensorPrivacyEnabled error is "+e.getMessage());
            return false;
        }
        return enable;
    }

    /**
     * Walks the nested classes of SensorPrivacyManager and returns the first field named sensor
     * whose value parses as an int. Classes without that field are logged and skipped, and -1
     * comes back when support is off or nothing matches.
     */
    public static int getSensorPrivacyValue(String sensor){
        int value = -1;
        if (ActivityFlagUtil.isSensorPrivacySupported()) {
            Integer sensorId = -1;
            try {
                Class sensorPrivacyManagerClass = Class.forName("android.hardware.SensorPrivacyManager");
                Class[] sensorPrivacyManagerInnerClasses = sensorPrivacyManagerClass.getDeclaredClasses();
                for (Class sensorPrivacyManagerInner : sensorPrivacyManagerInnerClasses) {
                    try {
                        Field field = sensorPrivacyManagerInner.getDeclaredField(sensor);
                        // The field is read as static, so the object passed to get is ignored.
                        Object sensorObj = field.get(sensorPrivacyManagerInner);
                        if (TextUtils.equals(sensor, field.getName()) && sensorObj != null) {
                            sensorId = Integer.parseInt(sensorObj.toString());
                            return sensorId;
                        }
                    } catch (Exception e) {
                        LogUtils.e("StealthModeUtil", "no such field ");
                    }
                }
            } catch (Exception e) {
                LogUtils.e("StealthModeUtil", "getSensorValue error is " + e.getMessage());
            }
        }
        return value;
    }


    /**
     * Calls the hidden showSensorUseDialog with argument 1. A true result means only that the call
     * returned without throwing.
     */
    public static boolean showSensorUseDialog(Context context) {
        boolean isSuccess = false;
        if (ActivityFlagUtil.isSensorPrivacySupported()&&PackageSecurityUtils.isAgentSystemUid()) {
            try {
                    SensorPrivacyManager sensorPrivacyManager = context.getSystemService(SensorPrivacyManager.class);
                    Method method = sensorPrivacyManager.getClass().getDeclaredMethod("showSensorUseDialog",
                                int.class);
                    method.setAccessible(true);
                    method.invoke(sensorPrivacyManager, 1);
                    isSuccess = true;
            } catch (Exception e) {
                LogUtils.e("StealthModeUtil", "showSensorUseDialog " + e.getMessage());
            }
        }
        return isSuccess;
    }
}
