/*
 * Reads phone status values that a system service publishes in shared memory, and returns those an
 * event's config asks for. start() checks a meta-data switch in the com.vivo.aiengine package,
 * then registers a handler on "statusThread" and posts message 1. Handling that message binds
 * through ServiceManager.checkService("vcode") to get an IEventTransfer and its shared-memory
 * holder. Failed binds are re-posted with growing delays. A binder death listener clears both
 * objects and posts a new bind. The static transfer and sharedMemory fields are read and written
 * only under LOCK, where transfer being non-null implies sharedMemory is too.
 */
package com.vivo.vcodeimpl.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.ThreadScheduler;
import com.vivo.vcodetransfer.EventTransferNative;
import com.vivo.vcodetransfer.IEventTransfer;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalManager {
    private static final String TAG = RuleUtil.genTag(GlobalManager.class);

    private static ASharedMemoryHolderCompat sharedMemory = null;
    private static final Object LOCK = new Object();
    private static IEventTransfer transfer = null;
    /**
     * Counts consecutive failed binds to pick the retry delay; a successful bind resets it to 0.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    private GlobalManager() {
    }

    /**
     * The holder class is only initialized on the first getInstance call, and JVM class
     * initialization creates INSTANCE exactly once.
     */
    private static class Holder {
        private static final GlobalManager INSTANCE = new GlobalManager();
    }

    public static GlobalManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 是否支持获取手机状态
     */
    public static int readServiceSwitch(Context context) {
        // Bundle.getInt returns 0 when the key is missing. A missing package returns -1, and
        // start() proceeds only on 1.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo("com.vivo.aiengine", PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getInt("system_status_service_switch");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "aie not support mobile status");
        }
        return -1;
    }

    public void start() {
        // The statusThread callback is registered before the first message 1 is posted one second
        // later.
        if (readServiceSwitch(TrackerConfigImpl.getInstance().getContext()) == 1) {
            registerStatusCallback();
            scheduleStatusTask(1, 1000L);
        } else {
            LogUtil.e(TAG, "failed! aie not support mobile status");
        }
    }

    /**
     * 获取统计项与相关数据的映射集合
     */
    public Map<String, String> getModuleStatuses(String moduleId, String eventId) {
        ModuleConfig.EventConfig eventConfig =
                ModuleConfigManager.getInstance().getEventConfig(moduleId, eventId);
        // Returns null when the event wants no statuses. Otherwise every requested key gets a
        // value, even when nothing could be read.
        if(null == eventConfig) {
            return null;
        }
        List<String> mobileStatusList = eventConfig.getMobileStatusList();
        if(mobileStatusList == null || mobileStatusList.size() == 0) {
            return null;
        }
        // The shared memory is read once per call, so all keys of one event come from the same
        // snapshot.
        Map<String, String> statusMap = readStatusMap();
        Map<String, String> eventStatusMap = new ArrayMap<>();

        for(String statusKey : mobileStatusList) {
            String statusValue;
            if(statusMap != null) {
                statusValue = statusMap.get(statusKey);

                if (statusValue == null) {
                    // "-100" marks a key absent from a readable map, and "-101" marks the whole
                    // map unreadable. Example: keys [a, b] with map {a=1} give {a=1, b=-100},
                    // while an unbound service gives {a=-101, b=-101}.
                    statusValue = "-100";
                }
            } else {
                statusValue = "-101";
            }
            eventStatusMap.put(statusKey, statusValue);
        }

        return eventStatusMap;
    }

    private Map<String, String> readStatusMap() {
        synchronized (LOCK) {
            // Returns null until a bind has succeeded, or after the binder died.
            if (transfer == null || sharedMemory == null) return null;
            Map<String, String> statusMap = null;
            ObjectInputStream pois = null;
            try {
                byte[] values = sharedMemory.getAshMemData();
                if (values == null) return null;
                // Resolution is limited to String and java.util Map classes, so a stream naming
                // any other class fails with InvalidClassException; the catch below then yields
                // null.
                pois = new ObjectInputStream(new ByteArrayInputStream(values)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!String.class.getName().equals(name) && !isStatusMapClass(name)) {
                            throw new InvalidClassException(name, "unexpected class in status data");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object object = pois.readObject();
                if (object != null) {
                    statusMap = (Map<String, String>) object;
                }
            } catch (IOException | ClassNotFoundException e) {
                LogUtil.e(TAG, "getStatus error");
            } catch (Exception e) {
                LogUtil.e(TAG, "getStatus error");
            } finally {
                // Runs on every path, including the early return when there is no data.
                IoUtil.closeQuietly(pois);
            }
            return statusMap;
        }
    }

    private static boolean isStatusMapClass(String name) {
        if (name == null || !name.startsWith("java.util.")) {
            return false;
        }
        try {
            // Passing initialize=false with the bootstrap loader means no static initializer runs
            // during the check. Example: java.util.HashMap passes, while java.util.ArrayList fails
            // because it is not a Map.
            return Map.class.isAssignableFrom(Class.forName(name, false, null));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Runs on statusThread for message 1. On success, pending message-1 retries are removed so a
     * queued retry does not bind again. Failures wait 3, 6, 9 and 12 seconds (3000 × new count).
     * Once the count reaches 4, later retries wait 30 minutes (1800000 ms) each.
     */
    private void retryBind() {
        LogUtil.d(TAG, "try to bind aie. mRetryCount:" + retryCount.get());

        synchronized (LOCK) {
            if (doBind()) {
                retryCount.set(0);
                LogUtil.d(TAG, "bind aie success!");
                ThreadScheduler.getInstance().removeCommonMessages("statusThread", 1);
            } else {
                LogUtil.d(TAG, "bind aie fail!");
                if (retryCount.get() <= 3) {
                    scheduleStatusTask(1, 3000 * retryCount.incrementAndGet());
                } else {
                    scheduleStatusTask(1, 1800000L);
                }
            }
        }
    }

    private boolean doBind() {
        LogUtil.i(TAG, "dobind.");
        synchronized (LOCK) {
            try {
                // An existing transfer is reused, and only the shared-memory holder is fetched
                // again.
                if (transfer == null) {
                    IBinder binder = null;
                    try {
                        @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.os.ServiceManager");
                        @SuppressLint("DiscouragedPrivateApi") Method method = clazz.getDeclaredMethod("checkService", String.class);
                        // checkService returns null instead of waiting when "vcode" is not
                        // registered; both that case and reflection errors count as a failed bind.
                        binder = (IBinder) method.invoke(null, "vcode");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "getService error.");
                        return false;
                    }
                    if (binder == null) {
                        LogUtil.e(TAG, "getService error.");
                        return false;
                    }
                    transfer = EventTransferNative.asInterface(binder);
                    if (transfer == null) return false;
                }
                sharedMemory = transfer.getASharedMemoryHolderCompat();
                if (sharedMemory == null) {
                    // Dropping transfer makes the next attempt start again from the service
                    // lookup, which keeps both fields null together.
                    transfer = null;
                    return false;
                }
                IBinder iBinder = transfer.asBinder();
                // The death listener is what clears state and re-posts a bind when the service
                // process dies.
                iBinder.linkToDeath(new BinderDeathListener(), 0);
                return true;
            } catch (RemoteException e) {
                LogUtil.e(TAG, "get AShm error. " + e.getMessage());
                // Both fields are cleared on any failure, so readStatusMap returns null and
                // callers get "-101" values.
                transfer = null;
                sharedMemory = null;
            } catch (Exception e) {
                LogUtil.e(TAG, "get AShm unexcepted error. " + e.getMessage());
                transfer = null;
                sharedMemory = null;
            }
        }
        return false;
    }

    final class BinderDeathListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            LogUtil.i(TAG, "binderDied");
            synchronized (LOCK) {
                if (transfer != null) {
                    // sharedMemory is non-null here, because transfer is only left set alongside
                    // it.
                    sharedMemory.release();
                    transfer = null;
                    sharedMemory = null;
                }
            }
            scheduleStatusTask(1, 1000L);
        }
    }

    private void registerStatusCallback() {
        // Only message 1 triggers a bind, and every message is reported as handled.
        ThreadScheduler.getInstance().ensureThread("statusThread", 1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null && msg.what == 1) {
                    retryBind();
                }
                return true;
            }
        });
    }

    /**
     * All callers pass what = 1, the only code the statusThread callback handles.
     */
    private void scheduleStatusTask(int what, long delaytime) {
        ThreadScheduler.getInstance().postCommonMessage("statusThread", what, delaytime);
    }
}
