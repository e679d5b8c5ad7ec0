/*
 * Removes activities that Chromium's ApplicationStatus still holds in a static map.
 * registerCallbacks remembers the Chromium lifecycle callback object. checkLeak2 then loads
 * ApplicationStatus through that object's class loader, takes its first Map field and removes the
 * given activity from it. unregisterCallbacks drops both the callback and the cached map. Without
 * an earlier registerCallbacks, checkLeak2 finds no map and does nothing.
 */
package com.vivo.agent.util;

import android.app.Activity;
import android.app.Application;
import android.util.Singleton;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

/**
 * 解决chromeview 引发的内存泄露问题
 */
@SuppressWarnings("unchecked")
public class ChromeLeakChecker {
    /**
     * Created lazily: Singleton.get calls create on first use and returns the same instance
     * afterwards.
     */
    private static Singleton<ChromeLeakChecker> sInstance = new Singleton<ChromeLeakChecker>() {
        @Override
        protected ChromeLeakChecker create() {
            return createInstance();
        }

        protected ChromeLeakChecker createInstance() {
            return new ChromeLeakChecker();
        }
    };

    public static ChromeLeakChecker getInstance() {
        return sInstance.get();
    }

    private Object chromiumCallbacks = null;
    private Map<Activity, Object> leakedActivities = null;

    /**
     * 记录 chromium 的 ApplicationStatus 回调
     */
    public void registerCallbacks(Application.ActivityLifecycleCallbacks application) {
        // The prefix test also matches nested classes of ApplicationStatus. The Throwable is
        // logged only for its stack trace, to show the registering caller.
        if (application.getClass().getName().startsWith("org.chromium.base.ApplicationStatus")) {
            this.chromiumCallbacks = application;
            LogUtils2.w("ChromeLeakTool", "registerActivityLifecycleCallbacks(), is chromium.", new Throwable());
        }
    }

    /**
     * 注销记录的 chromium 回调，并清除缓存的 map
     */
    public void unregisterCallbacks(Application.ActivityLifecycleCallbacks application) {
        // The comparison is by identity, so only the exact recorded object clears the state.
        if (application == this.chromiumCallbacks) {
            this.chromiumCallbacks = null;
            if (null != leakedActivities) {
                leakedActivities.clear();
                leakedActivities = null;
            }
        }
    }

    private Map<Activity, Object> findLeakedMap() throws IllegalAccessException, ClassNotFoundException {
        if (chromiumCallbacks == null) return null;

        // Loading through the callbacks' own class loader gets the same ApplicationStatus class
        // the registered object came from. requireNonNull throws if that loader is null.
        Class<?> classApplicationStatus = Objects.requireNonNull(chromiumCallbacks.getClass().getClassLoader()).loadClass("org.chromium.base.ApplicationStatus");

        Field mActivityInfoField = null;

        // 取 ApplicationStatus 中第一个 Map 类型的静态字段
        for (Field field : classApplicationStatus.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                mActivityInfoField = field;
                break;
            }
        }

        if (null != mActivityInfoField) {
            mActivityInfoField.setAccessible(true);
            // Passing null as the target reads the field as a static field.
            return (Map<Activity, Object>) mActivityInfoField.get(null);
        } else {
            return null;
        }
    }

    /**
     * 如果 activity 仍被 chromium 的 map 持有，则将其移除
     *
     * @param activity 要检查的 activity
     */
    public void checkLeak2(Activity activity) {
        // A failed or empty lookup leaves the map null, so the lookup is tried again on the next
        // call.
        if (leakedActivities == null) {
            try {
                leakedActivities = findLeakedMap();
            } catch (Exception e) {
                LogUtils2.e("ChromeLeakTool", "checkLeak(), find map fail.", e);
            }
        }

        if (leakedActivities != null && leakedActivities.containsKey(activity)) {
            Object status = leakedActivities.remove(activity);
            LogUtils2.e("ChromeLeakTool", "checkLeak(), has leaked, should remove:" + status);
        }
    }
}
