/*
 * Chooses one analytics backend at init and forwards enable and upload calls to it. init reads
 * key_track_channel_priority from the module manager's speech context. A value of 0, or no
 * context, tries VCodeTracker then EventProxyTracker; any other value tries them in reverse.
 * SdkTracker is tried only if both fail. The first backend whose init returns true becomes
 * delegate, and until then every forwarding method does nothing. The int-typed upload turns an
 * event type into an id through the chosen backend's EVENT_IDS table.
 */
package com.vivo.speechsdk.module.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.worker.SpeechContext;

import java.util.Map;

public class DataTracker implements IDataTracker {

    public static final int CHANNEL_VCODE = 0;
    public static final int CHANNEL_SDK = 1;

    /**
     * Set to CHANNEL_SDK only in initSdk; getEventId reads it to pick SdkTracker's id table.
     */
    public static int activeChannel = CHANNEL_VCODE;

    private static final String TAG = "DataTracker";

    /**
     * The backend whose init last succeeded; null until one does.
     */
    private IDataTracker delegate;


    /**
     * The holder class is loaded on first call, so the single instance is created lazily under JVM
     * class-initialization locking.
     */
    public static DataTracker getInstance() {
        return DataTrackerHolder.INSTANCE;
    }

    /**
     * Catching Throwable turns any failure in the reflective setup into a false return, which lets
     * init try the next backend.
     */
    private boolean initVCode(Context context, String version, String moduleVersion) {
        try {
            if (VCodeTracker.getInstance().init(context, version, moduleVersion)) {
                LogUtil.i(TAG, "VCode init success");
                delegate = VCodeTracker.getInstance();
                return true;
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "VCode error ", t);
        }
        return false;
    }

    private boolean initSdk(Context context, String version, String moduleVersion) {
        try {
            if (SdkTracker.getInstance().init(context, version, moduleVersion)) {
                LogUtil.i(TAG, "xinyun tracker sdk init success");
                delegate = SdkTracker.getInstance();
                activeChannel = CHANNEL_SDK;
                return true;
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "Tracker error ", t);
        }
        return false;
    }

    private static class DataTrackerHolder {
        private static final DataTracker INSTANCE = new DataTracker();
    }

    @Override
    public synchronized boolean init(Context context, String version, String moduleVersion) {
        SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();
        // Example: a priority of 1 runs initIpc, then initVCode, then initSdk, and stops at the
        // first success.
        int channel = (speechContext == null) ? CHANNEL_VCODE : speechContext.getIntValue("key_track_channel_priority", CHANNEL_VCODE);
        boolean enable = false;
        if (channel == CHANNEL_VCODE) {
            enable = initVCode(context, version, moduleVersion);
            if (!enable) {
                enable = initIpc(context, version, moduleVersion);
            }
        } else {
            enable = initIpc(context, version, moduleVersion);
            if (!enable) {
                enable = initVCode(context, version, moduleVersion);
            }
        }

        if (enable) {
            return true;
        } else {
            enable = initSdk(context, version, moduleVersion);
        }
        return enable;
    }

    @Override
    public void setTrackerEnable(boolean enable) {
        if (delegate != null) {
            delegate.setTrackerEnable(enable);
        }
    }

    @Override
    public void upload(final String eventId, Map<String, String> params) {
        // A null or empty id is dropped. This is how unmapped int types end up ignored, since
        // SparseArray.get returns null for a missing key, e.g. type 9 when SdkTracker is the
        // delegate.
        if (delegate != null && !TextUtils.isEmpty(eventId)) {
            delegate.upload(eventId, params);
        }
    }

    private String getEventId(int type) {
        String eventId;
        if (activeChannel == CHANNEL_VCODE) {
            // With activeChannel still CHANNEL_VCODE the delegate may be VCodeTracker or
            // EventProxyTracker, whose tables differ: type 5 maps to an S33 id or to a PRODUCT_ID
            // id respectively.
            if (delegate instanceof VCodeTracker) {
                eventId = VCodeTracker.EVENT_IDS.get(type);
            } else {
                eventId = EventProxyTracker.EVENT_IDS.get(type);
            }
        } else {
            eventId = SdkTracker.EVENT_IDS.get(type);;
        }
        return eventId;
    }

    @Override
    public void upload(int eventType, Map<String, String> params) {
        upload(getEventId(eventType), params);
    }

    private boolean initIpc(Context context, String version, String moduleVersion) {
        try {
            if (EventProxyTracker.getInstance().init(context, version, moduleVersion)) {
                LogUtil.i(TAG, "ipc tracker proxy init success");
                delegate = EventProxyTracker.getInstance();
                return true;
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "Ipc VCode error ", t);
        }
        return false;
    }
}
