/*
 * Reads Android system properties through reflection. The static block looks up
 * SystemProperties.get(String, String) once, and getProperty falls back to the given default
 * whenever that lookup or a later call fails.
 */
package com.vivo.agent.offline.util;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    private static Class<?> systemPropertiesClass;
    private static Method getMethod;
    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            if(systemPropertiesClass!=null){
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class,String.class);
                if(getMethod!=null) {
                    getMethod.setAccessible(true);
                }
            }
        } catch (Exception e) {
            // 反射失败时 getProperty 返回默认值
        }
    }
    public static String getProperty(String key,String defValue) {
        String value = defValue;
        if(getMethod!=null&&systemPropertiesClass!=null){
            try {
                // get is static, so the receiver argument is ignored; defValue is passed through
                // and becomes the result for unset keys.
                value = (String)getMethod.invoke(systemPropertiesClass, key,defValue);
            }  catch (Exception e) {
                // 读取失败时返回默认值
            }
        }
        return value;
    }
}
