/*
 * Sends voice control commands to one of two map packages. controlAIVoice stores each command as
 * pendingCommand and sends it at once when that package is already bound. Otherwise it keeps the
 * callback and binds, and onServiceConnected sends the pending command. With waitTtsEnd set,
 * sending waits instead for a SpeechStatusEvent with status 18 or 20 in onEvent. Process-state
 * changes bind one package over AIDL and start or destroy DataProtocolManager for the other. A
 * lost binder schedules a rebind after 2 seconds if the package's process state is still not 0.
 */
package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.autonavi.data.service.manager.DataProtocolManager;
import com.google.gson.JsonObject;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.AsyncHandler;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.model.bean.VersionName;
import com.vivo.agent.util.AppInstallChecker;
import com.vivo.agent.util.LogUtils2;
import com.voice.control.aidl.IControlVoiceChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图应用语音控制通道：绑定状态管理、超时断开管理、命令的发送与应答。
 */
public class ResponseBuilder implements IBinder.DeathRecipient {
    private final String tag = "AgentExtDispenser";//对外协议

    /**
     * Null whenever no connection is live. It is set on connect and cleared by clearBinder and
     * unbindService2.
     */
    private IControlVoiceChannel aidlService;//aidl服务
    /**
     * Set as soon as bindServiceSafely succeeds, before the connection arrives, and again on
     * connect. That is why isBoundTo also requires aidlService.
     */
    private String boundPkg;
    private boolean onBinding = false; // 绑定中
    private ServiceConnection connection;
    /**
     * Holds only one command. A new controlAIVoice call replaces it, so only the latest command is
     * ever sent.
     */
    private ControlCommand pendingCommand;
    private boolean voiceMode = false;//通过监听语音回复决定发送指令。
    /**
     * Stored only on the bind path. It serves the later send from onServiceConnected or onEvent,
     * and the error reports from bindService.
     */
    private ControlCallback callback;


    /**
     * isBindable computes this once per package and reuses it for the object's lifetime.
     */
    private Map<String, Boolean> supportedCache;

    public ResponseBuilder() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtils2.d(tag, "onServiceConnected " + componentName + ",  " + iBinder);
                onBinding = false;
                aidlService = IControlVoiceChannel.Stub.asInterface(iBinder);
                try {
                    // Registering as DeathRecipient lets binderDied clear and rebind. If linking
                    // fails, loss is noticed only through onServiceDisconnected.
                    aidlService.asBinder().linkToDeath(ResponseBuilder.this, 0);
                } catch (Exception e) {
                    //ignore
                }
                if (aidlService == null) {
                    onBinding = false;
                } else {
                    boundPkg = componentName.getPackageName();
                    // In voice mode the command is not sent here, and it waits for onEvent
                    // instead.
                    if (pendingCommand != null && !voiceMode) {//连接后发送待发命令
                        sendControlCommand(pendingCommand, callback);
                        pendingCommand = null;
                    }
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtils2.w(tag, "onServiceDisconnected " + componentName);
                clearBinder();
            }
        };
        supportedCache = new HashMap<>();
        // Registration makes onEvent receive SpeechStatusEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void binderDied() {
        LogUtils2.d(tag, "binderDied");
        clearBinder();
    }

    public void onProcessStateChanged(String packageName, int state) {
        // Names outside the two target packages are ignored. A non-zero state starts that
        // package's channel, and state 0 tears it down.
        if (isTargetPkg(packageName)) {
            if (state != 0) {
                if ("com.baidu.BaiduMap".equals(packageName)) {
                    if (!isBoundTo(packageName)) {
                        bindService(packageName);
                    }
                } else {//高德
                    LogUtils2.d(tag, "onProcessStateChanged gaode, car connect: " + DisplayManager.getInstance().isCarDisplayConnected());
                    //车机显示已连接时不初始化
                    if (!DataProtocolManager.getInstance().isServiceConnected() &&
                            !DisplayManager.getInstance().isCarDisplayConnected()) {
                        if (AgentApplication.getContext() != null) {
                            try {
                                DataProtocolManager.getInstance().init(AgentApplication.getContext());
                            } catch (Exception e) {
                                LogUtils2.w(tag, "DataProtocolManager init", e);
                            }
                        }
                    }
                }
            } else {
                if ("com.baidu.BaiduMap".equals(packageName)) {
                    // clearBinder also schedules retryBind, but the retry checks the process state
                    // again and binds only if it is not 0.
                    clearBinder();
                } else {
                    try {
                        DataProtocolManager.getInstance().destory(AgentApplication.getContext());
                    } catch (Exception e) {
                        LogUtils2.w(tag, "DataProtocolManager destory", e);
                    }
                }
            }
        }
    }

    /**
     * Order matters: retryBind must read boundPkg before it is nulled. Unlike unbindService2, this
     * does not call unbindService.
     */
    private void clearBinder() {
        LogUtils2.d(tag, "clearBinder pkg " + boundPkg + ", " + aidlService);
        onBinding = false;
        try {
            aidlService.asBinder().unlinkToDeath(ResponseBuilder.this, 0);
        } catch (Exception e) {
            //ignore
        }
        aidlService = null;
        retryBind(boundPkg);
        boundPkg = null;
    }

    private void retryBind(final String pkg) {
        LogUtils2.d(tag, "retryBind pkg " + pkg);
        if (!TextUtils.isEmpty(pkg)) {
            // The 2000 ms wait is followed by a fresh state check, so a package whose process
            // stopped meanwhile is not bound again.
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                @Override
                public void run() {
                    int state = AppInstallChecker.getInstance().getMapProcessState(pkg);
                    LogUtils2.d(tag, "pkg " + pkg + ", state " + state);
                    if (state != 0) {
                        bindService(pkg);
                    }
                }
            }, 2000L, TimeUnit.MILLISECONDS);
        }
    }

    public void bindService(String pkg) {
        LogUtils2.d(tag, "bindService " + pkg + ", onbinding " + onBinding);
        // Nothing is bound while onBinding is true. The connection callbacks, clearBinder and
        // unbindService2 reset it.
        if (onBinding) {
            return;
        }
        if (isBindable(pkg)) {
            // Binds only when no package, or a different one, is recorded. A repeat call for the
            // recorded package does nothing.
            if (TextUtils.isEmpty(boundPkg) || !boundPkg.equals(pkg)) {
                Intent intent = new Intent("com.voice.system.ecology.service");
                intent.setPackage(pkg);
                LogUtils2.d(tag, "bind into");
                if (ActivityLauncher.bindServiceSafely(AgentApplication.getContext(), intent, connection, Context.BIND_AUTO_CREATE)) {
                    boundPkg = pkg;
                } else {
                    // A failed bind reports errno -1 through the callback with the pending
                    // command's stamp, then drops the command.
                    if (callback != null && pendingCommand != null) {
                        callback.onResult(pkg, errorJson(-1, "bind error").toString(), pendingCommand != null ? pendingCommand.getStamp() : -1);
                        pendingCommand = null;
                    }
                }
            }
        } else {//不支持状态下直接返回
            // An unsupported package or version is reported at once, with stamp -1 when no command
            // is pending.
            if (callback != null) {
                callback.onResult(pkg, errorJson(-1, "pkgname or version is invalid!").toString(), pendingCommand != null ? pendingCommand.getStamp() : -1);
                pendingCommand = null;
            }
        }
    }

    /**
     * Full teardown: unlinks the death notice, unbinds the connection and clears both fields.
     * Unlike clearBinder, it schedules no rebind.
     */
    public void unbindService2() {
        onBinding = false;
        try {
            if (aidlService != null) {
                aidlService.asBinder().unlinkToDeath(ResponseBuilder.this, 0);
            }
        } catch (Exception e) {
            //ignore
        }
        try {
            AgentApplication.getContext().unbindService(connection);
        } catch (Exception e) {
            LogUtils2.e(tag, "", e);
        }
        aidlService = null;
        boundPkg = null;
        LogUtils2.d(tag, "unbindService");
    }


    private boolean isBindable(String pkg) {
        boolean ret;
        // Example: the first call for an installed target package with a supported version stores
        // true, and every later call returns that value without calling AppIconManager again.
        if (supportedCache.containsKey(pkg)) {
            ret = supportedCache.get(pkg);
        } else {
            ret = isTargetPkg(pkg) &&
                    AppIconManager.getInstance().isPackageInstalled(pkg) &&
                    isVersionSupported(pkg);
            supportedCache.put(pkg, ret);
        }
        return ret;
    }

    private boolean isTargetPkg(String pkg) {
        return "com.baidu.BaiduMap".equals(pkg) ||
                "com.autonavi.minimap".equals(pkg);
    }

    private boolean isVersionSupported(String pkg) {
        int vercode = AppIconManager.getInstance().getVersionCode(pkg);
        LogUtils2.d(tag, pkg + ", v" + vercode);
        String vername = AppIconManager.getInstance().getVersionName(pkg);
        int result = new VersionName(vername).compareVersion(new VersionName(getMinVersionName(pkg)));
        // Only compareVersion results 0 or 1 count as supported for the name-checked package. The
        // other package is judged by version code against getMinVersionCode.
        return ("com.baidu.BaiduMap".equals(pkg) && (result == 0 || result == 1)) ||
                ("com.autonavi.minimap".equals(pkg) && vercode >= getMinVersionCode(pkg));
    }

    private int getMinVersionCode(String pkg) {
        // Empty or unknown names keep Integer.MAX_VALUE.
        int minVersionCode = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(pkg)) {
            if ("com.baidu.BaiduMap".equals(pkg)) {
                minVersionCode = 948;
            } else {
                if ("com.autonavi.minimap".equals(pkg)) {
                    minVersionCode = Integer.MAX_VALUE;
                }
            }
        }
        return minVersionCode;
    }

    private String getMinVersionName(String pkg) {
        String str = "2147483647.0";//maxVersionCode
        if (!TextUtils.isEmpty(pkg)) {
            if ("com.baidu.BaiduMap".equals(pkg)) {
                str = "10.19.8";
            } else {
                if ("com.autonavi.minimap".equals(pkg)) {
                    str = "2147483647.0";//maxVersionCode
                }
            }
        }
        LogUtils2.d(tag, "getMinSupportedVersionName " + str);
        return str;
    }

    public boolean isBoundTo(String pkg) {
        // boundPkg alone is not enough, because it is set before the connection arrives. A live
        // binder is required too.
        return aidlService != null && !TextUtils.isEmpty(pkg) && pkg.equals(boundPkg);
    }

    public static JsonObject errorJson(int errno, String errstr) {
        JsonObject data = new JsonObject();
        // errno is stored as a string; errorJson(-1, "bind error") gives
        // {"errno":"-1","errstr":"bind error"}.
        data.addProperty("errno", String.valueOf(errno));
        data.addProperty("errstr", errstr);
        return data;
    }

    public static JsonObject tokenJson(String token, String query) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("pname", "vivo_jovi");
        if (!TextUtils.isEmpty(query)) {
            data.addProperty("query", query);
        }
        return data;
    }

    /**
     * A null cmd, or getSceneStatus while the bound package's process state is 0, sends nothing,
     * and the callback then gets an empty result string.
     */
    private String sendControlCommand(ControlCommand cmd, ControlCallback callback) {
        // Cleared first, so a later speech event cannot send the same command again.
        voiceMode = false;//忽略不处理语音通知
        String ret = "";
        if (cmd != null &&
                (AppInstallChecker.getInstance().getMapProcessState(boundPkg) != 0 || !"getSceneStatus".equals(cmd.action))) {
            try {
                AsyncHandler.getHandler().removeCallbacks(timeoutRunnable);
                // The timeout is armed just before the blocking sendCommand and removed right
                // after. Only a call that outlasts 5000 ms reaches timeoutRunnable.
                AsyncHandler.getHandler().postDelayed(timeoutRunnable, 5000);
                ret = aidlService.sendCommand(cmd.getAction(), cmd.getExt());
                AsyncHandler.getHandler().removeCallbacks(timeoutRunnable);
                LogUtils2.d(tag, "onControlAIVoice action" + cmd.getAction() + ", result: " + ret);
            } catch (Exception e) {
                AsyncHandler.getHandler().removeCallbacks(timeoutRunnable);
                // A failed call tears the connection down without a rebind, and the result becomes
                // the error JSON.
                unbindService2();
                ret = errorJson(-1, "ext send error!").toString();
                LogUtils2.e(tag, "", e);
            }
        }
        if (callback != null) {
            // Called with boundPkg even when nothing was sent. The stamp is -1 for a null command.
            callback.onResult(boundPkg, ret, cmd != null ? cmd.getStamp() : -1);
        }
        return ret;
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils2.w(tag, "AIDL timeout!");
            // Unbinds without scheduling a rebind, so the next controlAIVoice has to bind again.
            unbindService2();
        }
    };

    public String controlAIVoice(String packageName, String action, String ext, ControlCallback callback, long stamp) {
        return controlAIVoice(false, packageName, action, ext, callback, stamp);
    }

    public String controlAIVoice(boolean waitTtsEnd, String packageName, String action, String ext, ControlCallback callback, long stamp) {
        // Stored before any check, so on the bind path the command survives until the connection
        // or speech event sends it.
        pendingCommand = new ControlCommand(action, ext, stamp);
        LogUtils2.d(tag, "controlAIVoice " + waitTtsEnd + ", " + pendingCommand.toString() + ", action " + action);
        voiceMode = waitTtsEnd;
        if ("openVoice".equals(action) && AppInstallChecker.getInstance().getMapProcessState("com.baidu.BaiduMap") != 2) {
            AnswerTextUpdater.getInstance().clear();
        }
        //已和对方绑定状态
        //未绑定状态，则先绑定
        if (isBoundTo(packageName)) {
            LogUtils2.d(tag, "controlAIVoice isbound");
            // While bound with waitTtsEnd, nothing is sent now. onEvent sends the command on
            // speech status 18 or 20.
            if (waitTtsEnd) {
                LogUtils2.d(tag, "waitTts stamp " + stamp);
            } else {
                String result = sendControlCommand(pendingCommand, callback);
                pendingCommand = null;
                return result;
            }
        } else {
            this.callback = callback;
            // A live binder to another package is torn down first, so bindService finds no
            // recorded package and binds the new one.
            if (aidlService != null) {
                unbindService2();
            }
            bindService(packageName);
        }
        // An empty string means the result, if any, arrives later through the callback.
        return "";
    }

    /**
     * The stamp is echoed back in every callback result for this command, so callers can match
     * answers to requests.
     */
    private class ControlCommand {
        String action;
        String ext;
        long stamp;

        public ControlCommand(String action, String ext, long stamp) {
            this.action = action;
            this.ext = ext;
            this.stamp = stamp;
        }

        public long getStamp() {
            return stamp;
        }

        public String getExt() {
            return ext;
        }

        public String getAction() {
            return action;
        }

        @Override
        public String toString() {
            return "act : " + action + ", ext: " + ext + ", stamp " + stamp;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SpeechStatusEvent event) {
        // Events that fail checkValid are dropped.
        if (event == null || !event.checkValid()) {
            return;
        }
        LogUtils2.d(tag, "onevent " + event.getStatus());
        if (18 == event.getStatus() ||
                20 == event.getStatus()) {
            LogUtils2.d(tag, "onevent " + voiceMode + ", cmd " + pendingCommand + ", boundpkg " + boundPkg + aidlService);
            if (voiceMode && pendingCommand != null) {
                // The name is compared with itself here, so this only tests for a live binder and
                // a non-empty name. If that fails, voiceMode is cleared and the command waits
                // until it is replaced.
                if (isBoundTo(boundPkg)) {
                    sendControlCommand(pendingCommand, callback);
                    pendingCommand = null;
                } else {
                    voiceMode = false;
                }
            }
        }
    }

    /**
     * Package-private, so only code in this package can implement or pass it.
     */
    interface ControlCallback {
        void onResult(String pkg, String result, long stamp);
    }

}
