/*
 * Keeps a status record for two map packages, keyed by package name, and serves it as JSON. A
 * handler thread, created in the private constructor of the singleton, runs the first refresh and
 * the frozen-state messages. It also keeps the foreground-pid stack when only the generic process
 * observer is registered; the package-filtered observer calls in on binder threads instead.
 * Foreground and death events map pids to names in pidPackages and turn that into a state of 0, 1
 * or 2 per map, which updateProcessState writes only into entries that refreshTask created for
 * installed maps. requestMapInfo reads those entries, asks for a scene for each running map and
 * waits up to one second before building the reply.
 */
package com.vivo.agent.util;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vivo.agent.app.ActivityManagerNativeCompat;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.ProcessObserverHelper;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.FrozenUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.bean.AppStatusReport;
import com.vivo.agent.service.ExecutorServiceHolder;
import com.vivo.agent.speech.SpeechManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 地图包名状态检查工具类
 */
public class AppInstallChecker {
    private final String tag = "MapInfoProducer";

    /**
     * Package chosen as the default map entry; stays null until a whitelist load or updateAppBeans
     * picks one, and requestMapInfo then reports it as an empty string.
     */
    private String defaultApp;
    /**
     * Install flags written by refreshTask and read by the default-app fallbacks, which pick a map
     * only when exactly one of the two is installed.
     */
    private boolean baiduInstalled = false;
    private boolean autonaviInstalled = false;

    // 包名为key,值有：版本号、版本名、应用状态
    private ConcurrentMap<String, AppStatusReport> processInfos = new ConcurrentHashMap<>();
    /**
     * Pids that have foreground activities, most recent last; read and changed only inside
     * ProcessHandler on the handler thread.
     */
    private ArrayList<Integer> foregroundPids = new ArrayList<>();
    /**
     * Used as the top pid whenever the stack is empty.
     */
    private int fallbackPid = -1;
    /**
     * Pid to recorded name, filled by processForegroundChanged and emptied per pid by
     * onProcessDied2, both of which can run on binder threads; a map counts as alive while any pid
     * maps to its exact name.
     */
    private Map<Integer, String> pidPackages = Collections.synchronizedMap(new HashMap<>());
    private List<AppWhiteListBean> appBeans = new ArrayList<>();

    // 在工作线程中刷新地图应用信息
    private Runnable refreshTask = new Runnable() {
        // Reads both install flags, restarts the default-app load, then creates or updates the
        // entry of each installed map and drops the entry of each missing one; runs on the handler
        // thread from the constructor and on TaskExecutor from onPackageChanged.
        @Override
        public void run() {
            baiduInstalled = AppIconManager.getInstance().isPackageInstalled("com.baidu.BaiduMap");
            autonaviInstalled = AppIconManager.getInstance().isPackageInstalled("com.autonavi.minimap");
            // Called after both flags are set, because the load's fallback branches read them.
            loadDefaultApp();
            if (baiduInstalled) {
                AppStatusReport appStatus = processInfos.get("com.baidu.BaiduMap");
                if (appStatus == null) {
                    appStatus = new AppStatusReport("com.baidu.BaiduMap");
                }
                appStatus.setVersionCode(AppIconManager.getInstance().getVersionCode("com.baidu.BaiduMap"));
                appStatus.setVersionName(AppIconManager.getInstance().getVersionName("com.baidu.BaiduMap"));
                // Only states 0, 1 and 2 are copied into the entry; any other value leaves its
                // previous process state as it was, while setPkgState still receives the raw
                // value.
                int state = AppStateUtils.getProcessAliveState(AgentApplication.getContext(), "com.baidu.BaiduMap");
                ExecutorServiceHolder.getInstance().setPkgState("com.baidu.BaiduMap", state);
                if (state == 0) {
                    appStatus.setProcessState(0);
                } else if (state == 1) {
                    appStatus.setProcessState(1);
                } else if (state == 2) {
                    appStatus.setProcessState(2);
                }
                // The frozen state is read fresh on each refresh; between refreshes
                // onFrozenChanged changes it from broadcasts.
                appStatus.setEnabled(FrozenUtils.isPackageFrozen(AgentApplication.getContext(), "com.baidu.BaiduMap"));
                processInfos.put("com.baidu.BaiduMap", appStatus);
            } else {
                // Without an entry, later updateProcessState, onFrozenChanged and requestMapInfo
                // calls ignore this map.
                processInfos.remove("com.baidu.BaiduMap");
            }
            // Same steps as above for the second map package.
            if (autonaviInstalled) {
                AppStatusReport appStatus = processInfos.get("com.autonavi.minimap");
                if (appStatus == null) {
                    appStatus = new AppStatusReport("com.autonavi.minimap");
                }
                appStatus.setVersionCode(AppIconManager.getInstance().getVersionCode("com.autonavi.minimap"));
                appStatus.setVersionName(AppIconManager.getInstance().getVersionName("com.autonavi.minimap"));
                int state = AppStateUtils.getProcessAliveState(AgentApplication.getContext(), "com.autonavi.minimap");
                ExecutorServiceHolder.getInstance().setPkgState("com.autonavi.minimap", state);
                if (state == 0) {
                    appStatus.setProcessState(0);
                } else if (state == 1) {
                    appStatus.setProcessState(1);
                } else if (state == 2) {
                    appStatus.setProcessState(2);
                }
                appStatus.setEnabled(FrozenUtils.isPackageFrozen(AgentApplication.getContext(), "com.autonavi.minimap"));
                processInfos.put("com.autonavi.minimap", appStatus);
            } else {
                processInfos.remove("com.autonavi.minimap");
            }
            LogUtils2.debug(tag, "mapInfos: " + processInfos);
        }

    };

    // 加载默认地图入口
    private void loadDefaultApp() {
        // Asks DataManager for the ordered whitelist of the map intent and sets defaultApp in the
        // callback: one bean is chosen only if installed; several are narrowed by AppSelectUtil,
        // where a single survivor is chosen directly. When nothing qualifies, defaultApp keeps its
        // earlier value.
        DataManager.getInstance().getAppWhiteListOrdered("map", false, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                LogUtils2.debug(tag, "data: " + data);
                if (data != null) {
                    // The loaded list also replaces appBeans, which updateAppBeans overwrites in
                    // turn.
                    appBeans = (List<AppWhiteListBean>) data;
                    if (appBeans != null) {
                        int count = appBeans.size();
                        if (count == 1) {
                            AppWhiteListBean appWhiteListBean = appBeans.get(0);
                            if (AppIconManager.getInstance().isPackageInstalled(appWhiteListBean.getPackageName())) {
                                defaultApp = appWhiteListBean.getPackageName();
                            }
                        } else if (count > 1) {
                            List<String> packageNameList = new ArrayList<>();
                            packageNameList = AppSelectUtil.getAppAvilibleListFake(AgentApplication.getContext(), appBeans);
                            int appCount = packageNameList.size();
                            if (appCount == 1) {
                                defaultApp = packageNameList.get(0);
                            } else if (appCount > 1) {
                                // Every match overwrites, so the last surviving package with a
                                // type-0 bean wins. Example: survivors [A, B] with both beans of
                                // type 0 gives B; with A type 1 and B type 0 it also gives B; with
                                // neither of type 0 nothing changes.
                                for (String app : packageNameList) {
                                    for (AppWhiteListBean bean : appBeans) {
                                        if (bean.getAppType() == 0 && app.equals(bean.getPackageName())) {
                                            defaultApp = app;
                                        }
                                        LogUtils2.debug(tag, "app " + app + ", " + bean + "\n");
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // Without whitelist data, a map is chosen only when it is the sole installed
                    // one; with both or neither installed defaultApp stays as it was.
                    if (baiduInstalled && !autonaviInstalled) {
                        defaultApp = "com.baidu.BaiduMap";
                    } else if (!baiduInstalled && autonaviInstalled) {
                        defaultApp = "com.autonavi.minimap";
                    }
                }
                LogUtils2.debug(tag, "defaultApp " + defaultApp);
            }

            @Override
            public void onDataLoadFail() {
                // Same fallback as a null result.
                if (baiduInstalled && !autonaviInstalled) {
                    defaultApp = "com.baidu.BaiduMap";
                } else if (!baiduInstalled && autonaviInstalled) {
                    defaultApp = "com.autonavi.minimap";
                }
                LogUtils2.debug(tag, "defaultApp " + defaultApp);
                LogUtils2.debug(tag, "load wt list failed!");
            }
        });
    }

    /**
     * Replaces the whitelist and takes the last bean with app type 0 and intent map as default,
     * without an install check; a null list or one without a match leaves defaultApp unchanged.
     */
    public void updateAppBeans(List<AppWhiteListBean> appBean) {
        appBeans = appBean;
        if (appBeans != null) {
            for (AppWhiteListBean bean : appBeans) {
                if (bean.getAppType() == 0 &&
                        "map".equals(bean.getIntent())) {
                    defaultApp = bean.getPackageName();
                }
                LogUtils2.debug(tag, " " + bean + "\n");
            }
        }

        LogUtils2.debug(tag, "defaultApp " + defaultApp);
    }

    /**
     * Refreshes on a TaskExecutor thread for any change of com.baidu.BaiduMap, and for
     * com.autonavi.minimap only while no car display is connected; empty names and other packages
     * are ignored.
     */
    public void onPackageChanged(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        LogUtils2.debug(tag, "onPkgChanged " + pkgName);
        if ("com.baidu.BaiduMap".equals(pkgName) ||
                ("com.autonavi.minimap".equals(pkgName) && !DisplayManager.getInstance().isCarDisplayConnected())) {
            TaskExecutor.getInstance().postNormal(refreshTask);
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppInstallChecker instance;

    /**
     * The first call builds the instance, which also starts the handler thread, registers
     * observers and queues the first refresh.
     */
    public static AppInstallChecker getInstance() {
        if (instance == null) {
            synchronized (AppInstallChecker.class) {
                if (instance == null) {
                    instance = new AppInstallChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Changes only maps that already have an entry, so states reported for a map that is not
     * installed are dropped; the put stores the same object again.
     */
    public void updateProcessState(String key, int state) {
        LogUtils2.debug(tag, "updateProcessState " + key + ", " + state);
        AppStatusReport appStatus = processInfos.get(key);
        if (null != appStatus) {
            appStatus.setProcessState(state);
            processInfos.put(key, appStatus);
        }
        LogUtils2.debug(tag, "updateProcessState after# " + processInfos);
    }

    /**
     * Returns 0 for an empty key, a key without entry, or a map recorded as not running.
     */
    public int getMapProcessState(String key) {
        int state = 0;
        if (!TextUtils.isEmpty(key)) {
            AppStatusReport appStatus = processInfos.get(key);
            if (appStatus != null) {
                state = appStatus.getProcessState();
            }
        }
        LogUtils2.debug(tag, "getMapProcessState " + key + ", state " + state);
        return state;
    }

    // 收集地图相关信息，组装成json格式
    public void requestMapInfo(MapInfoCallback cb) {
        // Builds a JSON object with defaultApp and a data array and hands it to cb on the calling
        // thread, which blocks for up to a second; with no map entries cb receives an empty
        // string.
        String jj = "";
        if (!processInfos.isEmpty()) {
            JsonArray jsonArray = new JsonArray();
            // 当前在车机投屏显示时不查询地图状态
            if (!DisplayManager.isCarScreenActive()) {
                // One count per entry at this moment; each entry counts down once, at once for
                // state 0 or when its scene query answers.
                final CountDownLatch latch = new CountDownLatch(processInfos.size());
                // 再次进入刷新工作线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, AppStatusReport> entry : processInfos.entrySet()) {
                            AppStatusReport app = entry.getValue();
                            LogUtils2.debug(tag, "" + app);
                            // Only running maps, state 1 or 2, get a scene query; a stopped map is
                            // added as it is.
                            if (app.getProcessState() != 0) {
                                ExecutorServiceHolder.getInstance().queryMapStatus(app,
                                        new ExecutorServiceHolder.ResultCallback() {
                                            @Override
                                            public void onResult(String response) {
                                                app.setScene(response);
                                                // Query callbacks can race with each other and with
                                                // the final read, so every access to jsonArray holds
                                                // its lock.
                                                synchronized (jsonArray) {
                                                    jsonArray.add(app.toJsonObject());
                                                }
                                                latch.countDown();
                                            }
                                        });
                            } else {
                                synchronized (jsonArray) {
                                    jsonArray.add(app.toJsonObject());
                                }
                                latch.countDown();
                            }
                            LogUtils2.debug(tag, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
                        }
                    }
                });

                try {
                    // The await result is ignored: after 1000 ms the reply is built from whatever
                    // has arrived. Example: one map at state 0 and one whose query answers after
                    // 1500 ms give a data array holding only the first; the late entry is added
                    // after the string is built and never sent.
                    latch.await(1000, TimeUnit.MILLISECONDS);
                } catch (Exception ex) {
                    LogUtils2.error(tag, "error is ", ex);
                }
            }
            // With the car screen active this runs at once, so data stays empty while defaultApp
            // is still reported.
            synchronized (jsonArray) {
                JsonObject jj2 = new JsonObject();
                jj2.addProperty("defaultApp", defaultApp == null ? "" : defaultApp);
                jj2.add("data", jsonArray);
                jj = jj2.toString();
            }
        }
        LogUtils2.debug(tag, "map_info " + jj);
        if (cb != null) {
            cb.onMapInfoReady(jj);
        }
    }

    /**
     * Receives the JSON from requestMapInfo, or an empty string when no map is recorded.
     */
    public interface MapInfoCallback {
        void onMapInfoReady(String response);
    }

    /**
     * Static but assigned in the instance constructor; observers and the freeze receiver post to
     * it.
     */
    private static ProcessHandler handler;
    private HandlerThread handlerThread;
    private ActivityManager mActivityManager;
    private BroadcastReceiver freezeReceiver;
    /**
     * True when the package-filtered observer is in place; false makes registration fall back to
     * the generic observer.
     */
    private boolean observerRegistered;

    /**
     * The handler is created first because the freeze receiver posts to it without a null check
     * and observer callbacks drop events while it is null; the first refresh is queued on the same
     * thread that later handles frozen messages.
     */
    private AppInstallChecker() {
        handlerThread = new HandlerThread("Jovi_mapinfoproducer", -1);
        handlerThread.start();
        handler = new ProcessHandler(handlerThread.getLooper());
        // 注册进程观察者
        registerProcessObserver();
        // 注册应用冻结状态广播
        registerFreezeReceiver();
        // 首次加载app信息
        handler.post(refreshTask);
    }

    /**
     * Registers at most once per instance; each broadcast becomes message 2 carrying the package
     * name, with arg1 1 for the freeze action and 0 for any other.
     */
    private void registerFreezeReceiver() {
        if (freezeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("vivo.intent.action.PACKAGE_FREEZE");
            filter.addAction("vivo.intent.action.PACKAGE_UNFREEZE");

            freezeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        Message msg = handler.obtainMessage(2);
                        msg.obj = IntentExtraUtil.getStringExtra(intent, "android.intent.extra.PACKAGE_NAME");
                        msg.arg1 = TextUtils.equals("vivo.intent.action.PACKAGE_FREEZE", action) ? 1 : 0;
                        msg.sendToTarget();
                    }
                }
            };
            ActivityLauncher.registerReceiverSafely(AgentApplication.getContext(), freezeReceiver, filter);
        }
    }

    /**
     * Dispatches on msg.what: 0 is a foreground change, 1 a process death, 2 a frozen change;
     * other codes are ignored.
     */
    private class ProcessHandler extends Handler {
        public ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 监听进程状态通用
            if (msg.what == 0) {
                int pid = msg.arg1;
                boolean foreground = (boolean) msg.obj;
                // Top pid before this event, or fallbackPid when the stack is empty.
                int prePosition = foregroundPids.size();
                int preForegroundPid = prePosition <= 0 ? fallbackPid :
                        foregroundPids.get(prePosition - 1);
                // A pid gaining foreground moves to the top; one losing it is removed wherever it
                // sits. Example: stack [10, 20] and pid 10 comes to front gives [20, 10] with top
                // 10; then 10 leaves, giving [20] with top 20.
                if (foreground) {
                    int index = foregroundPids.indexOf(pid);
                    if (index == -1) {
                        foregroundPids.add(pid);
                    } else if (index != foregroundPids.size() - 1) {
                        foregroundPids.remove(index);
                        foregroundPids.add(pid);
                    } else {
                        //pid is already on top
                    }
                } else {
                    int index = foregroundPids.indexOf(pid);
                    if (index != -1) {
                        foregroundPids.remove(index);
                    }
                }

                int length = foregroundPids.size();
                int curForegroundPid = length <= 0 ? fallbackPid : foregroundPids.get(length - 1);
                // Events that leave the top pid unchanged stop here, so names and states are only
                // recomputed when the top changes.
                if (preForegroundPid == curForegroundPid) {
                    return;
                }
                String pNameNew = "";
                int uidNew = -1;
                // Finds the top pid's process name; if that pid is not among running processes,
                // the empty name is still passed on and recorded.
                List<ActivityManager.RunningAppProcessInfo> runList = mActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : runList) {
                    if (curForegroundPid == info.pid) {
                        pNameNew = info.processName;
                        uidNew = info.uid;
                        break;
                    }
                }
                onForegroundChanged(curForegroundPid, pNameNew);
            } else if (msg.what == 1) {
                // Death messages carry the pid in arg1 and the uid in arg2.
                onProcessDied2(msg.arg1, msg.arg2);
            } else if (msg.what == 2) {
                boolean enable = msg.arg1 == 1;
                onFrozenChanged((String) msg.obj, enable);
            }
        }
    }

    /**
     * Generic observer registered only when the package-filtered one fails; it forwards events to
     * the handler thread.
     */
    private IProcessObserver processObserver = new IProcessObserver.Stub() {
        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            if (handler != null) {
                // Queues every foreground message in order, so the pid stack sees each change.
                Message msg = handler.obtainMessage(0, pid, uid, foregroundActivities);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

        }

        @Override
        public void onProcessDied(int pid, int uid) {
            if (handler != null) {
                // Queues every death message in order, so each dead pid is handled.
                Message msg = handler.obtainMessage(1, pid, uid);
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Observer registered with the two map package names; its callbacks run on binder threads and
     * call the state code directly.
     */
    private IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packagename, String processname, ComponentName activity) throws RemoteException {
            // Runs on a binder thread rather than the handler. The activity's package, when
            // present, decides which map counts as in front, and only while activities are in front.
            processForegroundChanged(pid, packagename, !foregroundActivities ? null
                    : (activity != null ? activity.getPackageName() : packagename));
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) throws RemoteException {
        }

        @Override
        public void onProcessDied(int pid, int uid, String packagename, String processname) throws RemoteException {
            // Runs on the binder thread, not through the handler.
            onProcessDied2(pid, uid);
        }

        @Override
        public void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException {
        }
    };

    // 进程观察
    private void registerProcessObserver() {
        // Tries the package-filtered observer first and registers the generic one only when that
        // returns false; an exception is caught here, and then no process callbacks arrive.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mActivityManager = (ActivityManager) AgentApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                observerRegistered = ProcessObserverHelper.registerVivoProcessObserverWithPkg(ActivityManagerNativeCompat.getActivityManager(),
                        vivoProcessObserver, 13,
                        new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"});
                if (!observerRegistered) {
                    ProcessObserverHelper.registerProcessObserver(ActivityManagerNativeCompat.getActivityManager(), processObserver);
                }
            }
        } catch (Exception ex) {

        }
    }

    // 前台进程变化
    public void onForegroundChanged(int pid, String pName) {
        // Generic path: the top process's name is both the recorded name and the activity package,
        // so a map whose process is on top gets state 2.
        processForegroundChanged(pid, pName, pName);
    }

    /**
     * Records the pid's name, then derives each map's state: 2 if it is the activity's package, 1
     * if a pid of it is recorded, otherwise 0. Afterwards it restarts the speech scene and reports
     * activityPkg's state (pName's when activityPkg is null) under pName.
     */
    public void processForegroundChanged(int pid, String pName, String activityPkg) {
        LogUtils2.debug(tag, "processForegroundChanged pid = " + pid + ", pName = " + pName);
        if (!processInfos.containsKey(pid)) {
            // A new name for a pid replaces the one recorded before.
            synchronized (pidPackages) {
                pidPackages.put(pid, pName);
            }
        }

        // Example: pidPackages {100=com.baidu.BaiduMap} and activityPkg com.autonavi.minimap give
        // the first map 1 and the second 0, because state 2 also needs a recorded pid of that
        // exact name.
        if (pidPackages.containsValue("com.baidu.BaiduMap")) {
            if ("com.baidu.BaiduMap".equals(activityPkg)) {
                updateProcessState("com.baidu.BaiduMap", 2);
            } else {
                updateProcessState("com.baidu.BaiduMap", 1);
            }
        } else {
            updateProcessState("com.baidu.BaiduMap", 0);
        }

        if (pidPackages.containsValue("com.autonavi.minimap")) {
            if ("com.autonavi.minimap".equals(activityPkg)) {
                updateProcessState("com.autonavi.minimap", 2);
            } else {
                updateProcessState("com.autonavi.minimap", 1);
            }
        } else {
            updateProcessState("com.autonavi.minimap", 0);
        }

        // The speech scene restarts on every call, whether or not any state changed.
        SpeechManager.getInstance().restartScene();
        // The key pName is the package name on the filtered path and the process name on the
        // generic path.
        ExecutorServiceHolder.getInstance().setPkgState(pName, getMapProcessState(activityPkg != null ? activityPkg : pName));
    }

    // 进程退出
    public void onProcessDied2(int pid, int uid) {
        LogUtils2.debug(tag, "onProcessDied pid = " + pid);
        // Forgets the pid and, if it belonged to a map, sets that map to 0 at once without
        // checking other pids still recorded under the same name.
        String packageName = pidPackages.remove(pid);
        if ("com.baidu.BaiduMap".equals(packageName)) {
            updateProcessState("com.baidu.BaiduMap", 0);
        }
        if ("com.autonavi.minimap".equals(packageName)) {
            updateProcessState("com.autonavi.minimap", 0);
        }
    }

    /**
     * Stores the flag on an existing entry only; packages without an entry change nothing.
     */
    public void onFrozenChanged(String pkg, boolean enable) {
        LogUtils2.debug(tag, "onFrozenChanged pkg = " + pkg + ", " + enable);
        AppStatusReport appStatus = processInfos.get(pkg);
        if (null != appStatus) {
            appStatus.setEnabled(enable);
            processInfos.put(pkg, appStatus);
        }
    }
}
