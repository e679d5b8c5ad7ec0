/*
 * Sends events through a static singleEvent method of a proxy class found by name at runtime, so
 * it works only when that class is on the classpath. init looks up the class and method once and
 * caches them in static fields. upload then invokes the method with PRODUCT_ID, the event id, the
 * current time, zero and the params. setTrackerEnable and the int-typed upload do nothing, so
 * DataTracker resolves types through EVENT_IDS first.
 */
package com.vivo.speechsdk.module.tracker;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;

import java.lang.reflect.Method;
import java.util.Map;

public class EventProxyTracker implements IDataTracker {
    private static final String TAG = "NoNetTracker";

    public static final String PRODUCT_ID = "F695"; //vcode申请的appId
    private static final String TRANSFER_PROXY_CLASS = "com.vivo.vcode.transbaseproxy.EventTransferProxy";
    private static Class<?> transferProxyClass;
    private static Method singleEventMethod;
    /**
     * Volatile so a successful init is seen by uploading threads; it is set only after both
     * lookups succeed.
     */
    private static volatile boolean initialized = false;

    private static class EventProxyTrackerHolder {
        private static final EventProxyTracker INSTANCE = new EventProxyTracker();
    }

    public static EventProxyTracker getInstance() {
        return EventProxyTrackerHolder.INSTANCE;
    }

    /**
     * Keys are DataTracker event types 5 to 9; other types get null and are dropped by
     * DataTracker.upload.
     */
    public static final SparseArray<String> EVENT_IDS = new SparseArray<String>();
    static {
        EVENT_IDS.put(5, PRODUCT_ID + "|10001");
        EVENT_IDS.put(6, PRODUCT_ID + "|10002");
        EVENT_IDS.put(8, PRODUCT_ID + "|10003");
        EVENT_IDS.put(7, PRODUCT_ID + "|10004");
        EVENT_IDS.put(9, PRODUCT_ID + "|10005");
    }

    @Override
    public void setTrackerEnable(boolean enable) {
    }

    @Override
    public boolean init(Context context, String version, String moduleVersion) {
        // A failed lookup leaves initialized false, so a later call tries again; after success the
        // lookup is skipped.
        if (!initialized) {
            try {
                transferProxyClass = Class.forName(TRANSFER_PROXY_CLASS);
                singleEventMethod = transferProxyClass.getMethod("singleEvent", String.class, String.class, long.class, long.class, Map.class);
                initialized = true;
            } catch (ClassNotFoundException e){
                LogUtil.w(TAG, "EventTransferProxy not found");
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "singleEvent method not found");
            }
        }
        return initialized;
    }

    @Override
    public void upload(String eventId, Map<String, String> params) {
        if (initialized) {
            try {
                // The receiver is null because the method is static; any reflective or invoked
                // failure is only logged.
                singleEventMethod.invoke(null, PRODUCT_ID, eventId, System.currentTimeMillis(), 0, params);
                LogUtil.i(TAG, "eventId: " + eventId + " params=" + (params == null ? null : params.toString()));
            } catch (Exception e) {
                LogUtil.e(TAG, "VCode error ", e);
            }
        }
    }

    @Override
    public void upload(int eventType, Map<String, String> params) {

    }
}
