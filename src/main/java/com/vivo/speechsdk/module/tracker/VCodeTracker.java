/*
 * Reports events through a tracking library reached by reflection, and requires an Application
 * context. init builds a ModuleInfo from VCODE_ID, both version strings, PACKAGE_NAME and
 * MODULE_TYPE, and registers it with TrackerConfig.initByComponent. It then caches the SingleEvent
 * constructor and the static Tracker.onSingleEvent method. upload creates one SingleEvent per call
 * and passes it to that method. setTrackerEnable looks up TrackerConfig on each call and does not
 * depend on init.
 */
package com.vivo.speechsdk.module.tracker;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VCodeTracker implements IDataTracker {
    public static final String VCODE_ID = "S33";
    private static final String TAG = "VCode";
    /**
     * Passed as the last, int argument of the ModuleInfo constructor in init.
     */
    private static final int MODULE_TYPE = 1;

    private static final String TRACKER_CONFIG_CLASS = "com.vivo.vcode.TrackerConfig";
    private static final String MODULE_INFO_CLASS = "com.vivo.vcode.bean.ModuleInfo";
    private static final String SINGLE_EVENT_CLASS = "com.vivo.vcode.bean.SingleEvent";
    private static final String TRACKER_CLASS = "com.vivo.vcode.Tracker";
    private Method onSingleEventMethod = null;
    private Class singleEventClass = null;
    /**
     * Filled by init and read by upload; valid only once initialized is true.
     */
    private Constructor singleEventConstructor = null;

    private static final String PACKAGE_NAME = "com.vivo.speechsdk";

    private static class VCodeTrackerHolder {
        private static final VCodeTracker INSTANCE = new VCodeTracker();
    }

    /**
     * Covers event types 5 to 14; the entries for 5 to 8 are the same ids SdkTracker uses. Missing
     * types return null and are dropped by DataTracker.upload.
     */
    public static final SparseArray<String> EVENT_IDS = new SparseArray<>();
    static {
        EVENT_IDS.put(5, "S33|10034");
        EVENT_IDS.put(6, "S33|10035");
        EVENT_IDS.put(8, "S33|10036");
        EVENT_IDS.put(7, "S33|10037");
        EVENT_IDS.put(9, "S33|10038");
        EVENT_IDS.put(10, "S33|10039");
        EVENT_IDS.put(13, "S33|10040");
        EVENT_IDS.put(14, "S33|10041");
        EVENT_IDS.put(11, "S33|10032");
        EVENT_IDS.put(12, "S33|10033");
    }

    /**
     * Static, so one successful init holds for the process; a failed attempt leaves it false and a
     * later call retries.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static VCodeTracker getInstance() {
        return VCodeTrackerHolder.INSTANCE;
    }

    private void configureIdentifier() {
        try {
            Class<?> trackerConfigClass = Class.forName("com.vivo.vcode.TrackerConfig");
            Method setIdentifier = trackerConfigClass.getMethod("setIdentifier", String.class, int.class);
            setIdentifier.invoke(null, VCODE_ID, 3);
        } catch (Throwable e) {
            String error = e.getMessage();
            LogUtil.d(TAG, TextUtils.isEmpty(error) ? e.toString() : error);
        }
    }
    @Override
    @SuppressWarnings("unchecked, rawtypes")
    public boolean init(Context context, String version, String moduleVersion) {
        //must init in application
        Application application = null;
        // instanceof is false for null and for other Context types such as an Activity. Those
        // return false before any reflection, and DataTracker moves to the next backend.
        if (context instanceof Application) {
            application = (Application) context;
        }
        if (application == null) {
            return false;
        }
        if (!initialized.get()) {
            try {
                LogUtil.i(TAG, "VCodeTracker init");
                Class<?> trackerConfigClazz = Class.forName(TRACKER_CONFIG_CLASS);
                Class<?> moduleInfoClass = Class.forName(MODULE_INFO_CLASS);
                Class<?> trackerClass = Class.forName(TRACKER_CLASS);
                // The constructor must take four Strings and a primitive int, matching the five
                // values passed next.
                Constructor<?> moduleInfoConstructor = moduleInfoClass.getConstructor(String.class, String.class, String.class, String.class, int.class);
                Object moduleInfo = moduleInfoConstructor.newInstance(VCODE_ID, version, moduleVersion, PACKAGE_NAME, MODULE_TYPE);
                Method initMethod = trackerConfigClazz.getMethod("initByComponent", Application.class, boolean.class, moduleInfoClass);
                initMethod.invoke(null, application, false, moduleInfo);
                singleEventClass = Class.forName(SINGLE_EVENT_CLASS);
                singleEventConstructor = singleEventClass.getConstructor(String.class, String.class, long.class, long.class, Map.class);
                onSingleEventMethod = trackerClass.getMethod("onSingleEvent", singleEventClass);
                // Set only after every lookup succeeds, so upload runs only with the constructor
                // and method in place.
                initialized.set(true);
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "VCode Class not found");
            } catch(Exception e) {
                // getMessage can be null or empty, so toString is logged instead to keep the
                // exception type.
                String error = e.getMessage();
                LogUtil.d(TAG, TextUtils.isEmpty(error) ? e.toString() : error);
            }
        }
        return initialized.get();
    }

    @Override
    @SuppressWarnings("unchecked, rawtypes")
    public void setTrackerEnable(boolean msg) {
        try {
            Class<?> trackerConfigClazz = Class.forName(TRACKER_CONFIG_CLASS);
            Method setTrackerEnableMethod = trackerConfigClazz.getMethod("setTrackerEnable", boolean.class);
            // Invoked as a static method; a missing class or method is logged, not thrown.
            setTrackerEnableMethod.invoke(null, msg);
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "VCode Class TrackerConfig not found");
        } catch(Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
    }

    @Override
    public void upload(final String eventId, Map<String, String> params) {
        if (initialized.get()) {
            try {
                // Each upload stamps the event with the current time in milliseconds and a zero as
                // the fourth value.
                Object singleEvent = singleEventConstructor.newInstance(VCODE_ID, eventId, System.currentTimeMillis(), 0, params);
                onSingleEventMethod.invoke(null, singleEvent);
                LogUtil.i(TAG, "eventId: " + eventId + " params=" + (params == null ? null : params.toString()));
            } catch (Exception e) {
                LogUtil.e(TAG, "VCode error ", e);
            }
        } else {
            // Calls before a successful init are dropped with a warning.
            LogUtil.w(TAG, "VCode not init !!! ");
        }
    }

    @Override
    public void upload(int eventType, Map<String, String> params) {

    }

}
