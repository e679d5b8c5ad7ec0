/*
 * Connects voice requests to two map apps and reports their scene state. sendVoiceQuery hands a
 * token and query to a map app through the ResponseBuilder bridge and stores the target in
 * queryPkg, so queryCallback can word its failure tip. queryMapStatus answers through
 * ResultCallback. For com.baidu.BaiduMap it binds, queries or unbinds through the bridge; for
 * com.autonavi.minimap it starts, queries or destroys DataProtocolManager, and callCounter allows
 * one status query in flight. launchBaiduMap picks a URI launch or a launcher-component launch by
 * installed version, and both honour an active car display.
 */
package com.vivo.agent.service;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.data.service.api.IProtocolCallBack;
import com.autonavi.data.service.manager.DataProtocolManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.bean.AppStatusReport;
import com.vivo.agent.model.bean.VersionName;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorServiceHolder {
    private static volatile ExecutorServiceHolder instance;
    private final String logTag = "JoviToExtManager";

    /**
     * Set to true by every sendVoiceQuery call and otherwise changed only through setEnabled.
     */
    private boolean enabled = true;
    private ResponseBuilder bridge;

    /**
     * Counts com.autonavi.minimap status attempts since the last reset. The call that raises it to
     * 1 is sent, and onJSONResult takes one off. Rejected calls keep theirs, so the check at the
     * end of that branch can see it pass 3.
     */
    private AtomicInteger callCounter = new AtomicInteger(0);

    // 控制结果回调
    private ResponseBuilder.ControlCallback dataCallback = new ResponseBuilder.ControlCallback() {
        // Only logs; queryMapStatus reads the scene from the return value of controlAIVoice, not
        // from here.
        @Override
        public void onResult(String pkg, String result, long stamp) {
            LogUtils2.d(logTag, "pkg " + pkg + ", result " + result + ", stamp " + stamp);
        }
    };

    /**
     * Answer of the map app to a voice query: errno "0" ends the command; any other answer (the
     * app is missing, too old for the voice channel, or failed) tells the user to update the app.
     */
    private ResponseBuilder.ControlCallback queryCallback = new ResponseBuilder.ControlCallback() {
        @Override
        public void onResult(String pkg, String result, long stamp) {
            LogUtils2.d(logTag, "query pkg " + pkg + ", result " + result + ", stamp " + stamp);
            // errno may be a JSON string or number: {"errno":0} and {"errno":"0"} both give "0". A
            // missing errno or an unparseable answer gives null and takes the failure path.
            if ("0".equals(errno(result))) {
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            // queryPkg is the package of the latest sendVoiceQuery; any package other than
            // com.autonavi.minimap is named with the screen_map_baidu string.
            String appName = AgentApplication.getContext().getString("com.autonavi.minimap".equals(queryPkg)
                    ? R.string.screen_map_gaode : R.string.screen_map_baidu);
            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(
                    R.string.screen_map_need_update_tips, appName));
            EventDispatcher.getInstance().onResponseForFailure("map_app_error");
        }
    };
    /**
     * Written before a query goes out and read when its answer arrives; volatile so an answer on
     * another thread sees the latest write. A second query replaces it before the first is
     * answered.
     */
    private volatile String queryPkg;

    // 单例模式
    public static ExecutorServiceHolder getInstance() {
        if (instance == null) {
            synchronized (ExecutorServiceHolder.class) {
                if (instance == null) {
                    instance = new ExecutorServiceHolder();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private ExecutorServiceHolder() {
        // Only the bridge is created here; DataProtocolManager is initialized later by
        // queryMapStatus, and this only sets its debug logging from LogUtils2.DEBUG.
        bridge = new ResponseBuilder();
        // 设置日志调试开关
        DataProtocolManager.getInstance().setDebug(LogUtils2.DEBUG);
    }

    /**
     * 唤醒百度地图，与数据协议无关
     */
    public void sendBaiduVoiceQuery(boolean restart, Map<String, String> nluJson) {
        sendVoiceQuery("com.baidu.BaiduMap", restart, nluJson);
    }

    /**
     * Sends the voice query to the given map app over its voice channel; its answer goes to
     * queryCallback.
     */
    public void sendVoiceQuery(String pkg, boolean restart, Map<String, String> nluJson) {
        setEnabled(true);
        // A null nluJson sends nothing and queryCallback never fires, so no response event
        // follows. Missing "token" or "query" entries pass null to tokenJson.
        if (bridge != null && nluJson != null) {
            String token = nluJson.get("token");
            String query = nluJson.get("query");
            // Set before controlAIVoice so the answer is matched to this package's app name.
            queryPkg = pkg;
            bridge.controlAIVoice(restart, pkg, "openVoice", ResponseBuilder.tokenJson(token, query).toString(), queryCallback, System.currentTimeMillis());
        }
    }

    /**
     * The callback runs before this method returns on every path except the com.autonavi.minimap
     * query, and gets "" whenever no scene can be read now. A report with isEnabled() false sets
     * up or uses the connection; one with isEnabled() true tears it down.
     */
    public void queryMapStatus(AppStatusReport statusReport, ResultCallback callback) {
        String app = statusReport.getApp();
        if ("com.baidu.BaiduMap".equals(app)) {
            if (bridge.isBoundTo(app)) {
                if (!statusReport.isEnabled()) {
                    // 查询场景状态
                    String scene = bridge.controlAIVoice(app, "getSceneStatus", ResponseBuilder.tokenJson("", "").toString(), dataCallback, System.currentTimeMillis());
                    String data = extractJsonField(scene, "scene");
                    if (callback != null) {
                        callback.onResult(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    bridge.unbindService2();
                }
            } else {
                if (callback != null) {
                    callback.onResult("");
                }
                // Not bound yet: this call can only answer "". Binding starts when the report is
                // not enabled, so a later call can query.
                if (!statusReport.isEnabled()) {
                    bridge.bindService(app);
                }
            }
        } else if ("com.autonavi.minimap".equals(app)) {
            if (DataProtocolManager.getInstance().isServiceConnected()) {
                if (!statusReport.isEnabled()) {
                    // Every attempt is counted; only the attempt that brings the count to 1 is
                    // sent.
                    callCounter.incrementAndGet();

                    // 单线程查询
                    if (callCounter.get() == 1) {
                        // Asynchronous: callback fires from onJSONResult after queryMapStatus has
                        // returned, and the decrement there frees the slot for the next query.
                        DataProtocolManager.getInstance().getServiceAPI().getCurrentStatus(new IProtocolCallBack() {
                            @Override
                            public void onJSONResult(int i, String s) {
                                callCounter.decrementAndGet();
                                LogUtils2.d(logTag, "pkg " + app + " code " + i + ", scene:" + s);

                                if (callback != null) {
                                    // Every code forwards only data.curStatus, which may be null.
                                    callback.onResult(extractJsonField(s, "curStatus"));
                                }
                            }
                        });
                    } else {
                        // A query is still out, so this call gets "" and keeps its increment.
                        // Example: the first call leaves the count at 1 and no answer comes. The
                        // next three calls raise it to 2, 3 and 4, and at 4 the check below
                        // destroys the service and resets the count to 0.
                        LogUtils2.w(logTag, "Other call in the threadPool, ignore!" + callCounter);
                        if (callback != null) {
                            callback.onResult("");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult("");
                    }
                    // Enabled report: the service is destroyed and the count restarts at 0; a
                    // failing destory is only logged.
                    try {
                        DataProtocolManager.getInstance().destory(AgentApplication.getContext());
                    } catch (Exception e) {
                        LogUtils2.w(logTag, "DataProtocolManager destory", e);
                    }
                    callCounter.set(0);
                }
            } else {
                if (callback != null) {
                    callback.onResult("");
                }
                // Not connected: this call answers "". init runs only for a report that is not
                // enabled, and a later call can query once isServiceConnected turns true.
                if (!statusReport.isEnabled()) {
                    try {
                        DataProtocolManager.getInstance().init(AgentApplication.getContext());
                    } catch (Exception e) {
                        LogUtils2.w(logTag, "DataProtocolManager init", e);
                    }
                }
            }

            // Runs after every com.autonavi.minimap branch. More than 3 counted calls means
            // queries keep arriving without an answer, so the service is destroyed and counting
            // starts over.
            if (callCounter.get() > 3) {
                try {
                    DataProtocolManager.getInstance().destory(AgentApplication.getContext());
                } catch (Exception e) {
                    LogUtils2.w(logTag, "DataProtocolManager destory", e);
                }
                callCounter.set(0);
            }
        } else {
            if (callback != null) {
                callback.onResult("");
            }
        }
    }

    /**
     * Receives "" when no scene could be read now, and may receive null when an answer lacked the
     * field.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Returns data.<key> of json as a string. It is null when json is null or empty, not an
     * object, has no data object, lacks the key or holds JSON null there. Example:
     * {"data":{"scene":"nav"}} with key scene gives "nav".
     */
    private String extractJsonField(final String json, final String key) {
        String field = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                JsonElement data = jsonObject.get("data");
                if (null != data) {
                    JsonObject dataObject = data.getAsJsonObject();
                    if (null != dataObject) {
                        field = dataObject.get(key) == null ? null : dataObject.get(key).getAsString();
                    }
                }
                LogUtils2.d(logTag, "update mapScene " + field);
            } catch (Exception e) {
                LogUtils2.e(logTag, "", e);
            }
        }
        return field;
    }

    /** The top-level "errno" of a map app's answer, or null when there is none. */
    private String errno(final String json) {
        // A null or non-JSON answer, a non-object answer or a missing errno all throw here and end
        // in null.
        try {
            return new JsonParser().parse(json).getAsJsonObject().get("errno").getAsString();
        } catch (Exception e) {
            LogUtils2.w(logTag, "no errno in " + json);
            return null;
        }
    }

    /**
     * 打开百度地图
     */
    public void launchBaiduMap() {
        String versionName = AppIconManager.getInstance().getVersionName("com.baidu.BaiduMap");
        VersionName currentVersion = new VersionName(versionName);
        VersionName launchBaseVersion = new VersionName("10.20.18");

        int compareResult = currentVersion.compareVersion(launchBaseVersion);
        if (compareResult == 0 || compareResult == 1) {
            // 版本号不低于10.20.18时，采用新的启动方式
            if (!launchBaiduMapNew()) {
                launchBaiduMapNormal(); // 当新启动方式失败时，采用旧的启动方式
            }
        } else {
            // 版本号小于10.20.18时，采用原来的启动方式
            launchBaiduMapNormal();
        }
    }

    /**
     * 启动baidu app
     */
    private boolean launchBaiduMapNormal() {
        // Returns true when the launch started or was handed to the car display, and also when the
        // car display refused the app, since the user was already told. It is false only when
        // startActivity threw.
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setComponent(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.WelcomeScreen"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final ActivityOptions options = ActivityOptions.makeBasic();
        // On a car display the launch runs inside the Runnable given to canDisplayOnCar, aimed at
        // the car display id. The Runnable catches its own errors, so this method cannot see them.
        if (DisplayManager.getInstance().isCarDisplayOn()) {
            if (!DisplayManager.getInstance().canDisplayOnCar("com.baidu.BaiduMap", new Runnable() {
                @Override
                public void run() {
                    try {
                        options.setLaunchDisplayId(DisplayManager.getInstance().getDisplayId());
                        AgentApplication.getContext().startActivity(intent, options.toBundle());
                        LogUtils2.d(logTag, "launchBaiduMapNormal success!");
                    } catch (Exception e) {
                        LogUtils2.e(logTag, "", e);
                    }
                }
            })) {
                // Refused: speak the unsupported prompt, report failure and hide the mini float
                // window before returning.
                LogUtils2.w(logTag, "carnet unsupport!");
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.carnet_unsupport), true);
                EventDispatcher.getInstance().onRespone("failure");
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                        0,
                        true);
                return true;
            }
            // 车载屏上的启动交由回调执行，视为已处理
            success = true;
        } else {
            try {
                AgentApplication.getContext().startActivity(intent, options.toBundle());
                success = true;
                LogUtils2.d(logTag, "launchBaiduMapNormal success!");
            } catch (Exception e) {
                LogUtils2.e(logTag, "", e);
            }
        }
        return success;
    }

    private boolean launchBaiduMapNew() {
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voice_agent://"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final ActivityOptions options = ActivityOptions.makeBasic();
        if (DisplayManager.getInstance().isCarDisplayOn()) {
            if (!DisplayManager.getInstance().canDisplayOnCar("com.baidu.BaiduMap", new Runnable() {
                @Override
                public void run() {
                    try {
                        options.setLaunchDisplayId(DisplayManager.getInstance().getDisplayId());
                        AgentApplication.getContext().startActivity(intent, options.toBundle());
                        LogUtils2.d(logTag, "launchBaiduMapNew success!");
                    } catch (Exception e) {
                        LogUtils2.e(logTag, "", e);
                    }
                }
            })) {
                LogUtils2.w(logTag, "carnet unsupport!");
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.carnet_unsupport), true);
                EventDispatcher.getInstance().onRespone("failure");
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                        0,
                        true);
                return true;
            }
            // 车载屏上的启动交由回调执行，视为已处理
            success = true;
        } else {
            try {
                AgentApplication.getContext().startActivity(intent, options.toBundle());
                success = true;
                LogUtils2.d(logTag, "launchBaiduMapNew success!");
            } catch (Exception e) {
                LogUtils2.e(logTag, "", e);
            }
        }
        return success;
    }

    /**
     * 设置包状态
     */
    public void setPkgState(String pkg, int state) {
        LogUtils2.d(logTag, "pkg " + pkg + ", state " + state);

        // Every state change is forwarded as given, with no filtering here.
        bridge.onProcessStateChanged(pkg, state);
    }
}
