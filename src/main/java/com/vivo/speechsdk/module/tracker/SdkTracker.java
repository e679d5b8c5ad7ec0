/*
 * Reports events through a reflectively loaded analytics library under its own APP_ID; DataTracker
 * uses it as the last backend. init fetches the library singleton and registers with initBySDK
 * using APP_ID and moduleVersion. It then caches the SingleEvent constructor and the
 * onSingleDelayEventBySDK method. upload builds a SingleEvent per call and passes it with APP_ID
 * to the singleton. Its EVENT_IDS covers types 5 to 8 only.
 */
package com.vivo.speechsdk.module.tracker;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkTracker implements IDataTracker {
    private static final String TAG = "SDKTracker";

    private static final String APP_ID = "177";
    private static final String VIVO_DATA_REPORT_CLASS = "com.vivo.analytics.VivoDataReport";
    private static final String SINGLE_EVENT_CLASS = "com.vivo.analytics.single.SingleEvent";
    /**
     * These four fields are filled by init and read by upload; they are usable only once
     * initialized is true.
     */
    private Method singleDelayEventMethod = null;
    private Class singleEventClass = null;
    private Constructor singleEventConstructor = null;
    private Object reportInstance = null;

    public final static SparseArray<String> EVENT_IDS = new SparseArray<>();
    static {
        EVENT_IDS.put(5, "S33|10034");
        EVENT_IDS.put(6, "S33|10035");
        EVENT_IDS.put(8, "S33|10036");
        EVENT_IDS.put(7, "S33|10037");
    }

    private static class SdkTrackerHolder {
        private static final SdkTracker INSTANCE = new SdkTracker();
    }

    public static SdkTracker getInstance() {
        return SdkTrackerHolder.INSTANCE;
    }

    /**
     * Static, so the first successful init holds for the process and later calls return true at
     * once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public boolean init(Context context, String version, String moduleVersion) {
        if (!initialized.get()) {
            try {
                LogUtil.i(TAG, "SDKTracker init");
                Class<?> reportCls = Class.forName(VIVO_DATA_REPORT_CLASS);
                singleEventClass = Class.forName(SINGLE_EVENT_CLASS);
                Method getInstanceMethod = reportCls.getMethod("getInstance");
                reportInstance = getInstanceMethod.invoke(null);
                Method initByConponentMethod = reportCls.getMethod("initBySDK", Context.class, String.class, String.class);
                // Registration runs before the remaining lookups. If one of those throws,
                // initialized stays false and the next init call registers again.
                initByConponentMethod.invoke(reportInstance, context, APP_ID, moduleVersion);

                singleEventConstructor = singleEventClass.getConstructor(String.class, String.class, String.class, Map.class);
                singleDelayEventMethod = reportCls.getMethod("onSingleDelayEventBySDK", String.class, singleEventClass);
                initialized.set(true);
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "xinyun sdk Class not found");
            } catch(Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return initialized.get();
    }

    @Override
    public void setTrackerEnable(boolean enable) {

    }

    @Override
    public void upload(String eventId, Map<String, String> params) {
        if (initialized.get()) {
            try {
                // Unlike the other backends, the timestamp and the zero value are passed as
                // strings, matching the constructor looked up in init.
                Object singleEventObject = singleEventConstructor.newInstance(eventId, String.valueOf(System.currentTimeMillis()), "0", params);
                singleDelayEventMethod.invoke(reportInstance, APP_ID, singleEventObject);
                LogUtil.d(TAG, "eventId: " + eventId + " params=" + (params == null ? null : params.toString()));
            } catch (Exception e) {
                LogUtil.e(TAG, "Tracker error ", e);
            }
        } else {
            // Calls made before a successful init are dropped with a warning.
            LogUtil.w(TAG, "Tracker not init !!! ");
        }
    }

    @Override
    public void upload(int eventType, Map<String, String> params) {

    }
}
