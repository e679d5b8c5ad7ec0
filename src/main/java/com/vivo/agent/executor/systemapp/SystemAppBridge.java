/*
 * Routes JSON intent commands to a system app's voice-command service over a bound AIDL
 * connection, for one target package at a time. execute parses the command, applies the custom-app
 * policy and calls ensureServiceForPackage. If that package's service is already bound and
 * current, the command is sent at once; otherwise a bind starts, and the command kept in
 * currentCommand is sent later from onServiceConnected. Service events return through callback,
 * either to the ConnectionCallback listener or, when there is none, to EventDispatcher. The static
 * currentCommand, currentPackage and isBound carry this state between calls.
 */
package com.vivo.agent.executor.systemapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.call.PhoneBaseActor;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.aivoice.AiVoiceCallback;
import com.vivo.aivoice.AiVoiceCommandService;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.VersionConfig;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemAppBridge {
    private final String tag = "SystemAppActor";
    /**
     * execute sets this, sendCommand clears it, and onServiceConnected reads it to deliver a
     * command that was waiting on a bind.
     */
    private static String currentCommand;
    private static String currentPackage;
    private static volatile SystemAppBridge instance;
    private AiVoiceCommandService commandService;
    /**
     * True once a bind request is accepted, before the connection is actually up, and reset on any
     * remote failure or disconnect.
     */
    public static boolean isBound = false;
    private ConnectionCallback listener;

    public SystemAppBridge() {
    }

    static String getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SystemAppBridge getInstance() {
        if (instance == null) {
            synchronized (SystemAppBridge.class) {
                if (instance == null) {
                    instance = new SystemAppBridge();
                }
            }
        }
        return instance;
    }

    public void setListener(ConnectionCallback connectionCallback) {
        listener = connectionCallback;
    }

    /**
     * Each call replaces the listener, so service events go to the most recent caller.
     */
    public void execute(String command, ConnectionCallback listener) {
        setListener(listener);
        currentCommand = command;
        if (TextUtils.isEmpty(command)) {
            LogUtils2.debug(tag, "handleCommand: command is null");
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        SystemIntentCommand systemIntentCommand = new Gson().fromJson(command, SystemIntentCommand.class);
        DisplayManager.getInstance().handleSystemCommand(systemIntentCommand);
        String targetPkgName = systemIntentCommand.getPackageName();
        LogUtils2.info(tag, "intent command json: " + command + " service bind package:" + currentPackage);
        // A package blocked by custom policy shows a tip and is still answered with "success"
        // rather than a failure.
        if (!CustomManager.getInstance().isAllowedByDefault(targetPkgName)) {
            String disableContent = AgentApplication.getContext().getString(
                    R.string.custom_app_disable_tip, systemIntentCommand.getAppName());
            EventDispatcher.getInstance().requestDisplay(disableContent);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        // false means the command will be sent from onServiceConnected, or that a failure or
        // update prompt has already been issued.
        if (!ensureServiceForPackage(targetPkgName)) {
            return;
        }
        LogUtils2.info(tag, "handleCommand : " + currentPackage);
        if (!TextUtils.isEmpty(command)) {
            sendCommand(command);
        } else {
            LogUtils2.debug(tag, "handleCommand: command is null");
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
        }
    }

    /**
     * Returns true only when the service is bound for this same package and its jar version is not
     * newer than the client's.
     */
    public boolean ensureServiceForPackage(String pkg) {
        if (commandService != null && !TextUtils.isEmpty(pkg) && pkg.equals(currentPackage)) {
            try {
                int sysJarVersion = commandService.getJarVersion();
                int clientJarVersion = VersionConfig.getVersionAisdk();
                LogUtils2.info(tag, "sysJarVersion: " + sysJarVersion + "; clientJarVersion: " + clientJarVersion);
                // For example, service version 5 against client version 4 leads to the update
                // prompt, opens the settings screen and fails with "error_agent_version".
                if (sysJarVersion <= clientJarVersion) {
                    return true;
                }

                EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.agent_update_tips));
                EventDispatcher.getInstance().notifyAgent(0);
                Intent intent = EngineSettingsMainActivity.createIntent(AgentApplication.getContext());
                AgentApplication.getContext().startActivity(intent);
                
                EventDispatcher.getInstance()
                        .onResponseForFailure("error_agent_version");
                return false;
            } catch (RemoteException e) {
                // The binder is treated as dead: state is reset and a rebind starts, and since
                // currentCommand is still set, the connect callback sends the command.
                commandService = null;
                isBound = false;
                bindCommandService(AgentApplication.getContext(), pkg);
                // Connection callbacks arrive later, so currentPackage already holds the new
                // package by the time onServiceConnected checks it.
                currentPackage = pkg;
                LogUtils2.error(tag, "", e);
                return false;
            }
        } else {
            // 未绑定或目标包名变化时重新绑定服务
            if (commandService != null) {
                // Unbinding resets isBound, so the bind below is not skipped; if a bind is still
                // pending (isBound true, commandService null), no unbind happens and that pending
                // connection is reused.
                unbindCommandService(AgentApplication.getContext());
            }
            bindCommandService(AgentApplication.getContext(), pkg);
            currentPackage = pkg;
            return false;
        }

    }

    /**
     * Returns null when unbound or when the remote call fails; a failure also marks the service
     * unbound.
     */
    public String getStatus(String packageName) {
        if (commandService != null) {
            try {
                return commandService.getSysAppStatus(packageName);
            } catch (RemoteException e) {
                commandService = null;
                isBound = false;
                LogUtils2.error(tag, "", e);
            }
        } else {
            LogUtils2.debug(tag, "getStatus: service not bind");
        }
        return null;
    }

    /**
     * Accepts either a JSON object or a JSON array.
     */
    private boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                LogUtils2.debug(tag, "isJsonValid: false");
                return false;
            }
        }
        LogUtils2.debug(tag, "isJsonValid: true");
        return true;
    }

    private boolean bindCommandService(Context context, String packageName) {
        LogUtils2.info(tag, "bindCommandManagerService: " + isBound + " packagename: " + packageName);
        // Skips binding when already bound or when the app is not installed; the not-installed
        // case returns false without reporting "failconnect".
        if (isBound || !AppSelectUtil.isAppInstalled(context, packageName)) {
            return isBound;
        }
        Intent intent = new Intent();
        intent.setAction("com.vivo.aivoice.sdk.AI_SERVICE");
        intent.setPackage(packageName);
        isBound = ActivityLauncher.bindServiceSafely(context, intent, connection, Context.BIND_AUTO_CREATE);
        if (!isBound) {
            EventDispatcher.getInstance()
                    .onRespone("failconnect");
        }
        return isBound;
    }

    public void unbindCommandService(Context context) {
        LogUtils2.debug(tag, "unbindCommandManagerService: ");
        // Does nothing unless isBound; exceptions from unbindService are caught and logged.
        if (isBound) {
            commandService = null;
            isBound = false;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                LogUtils2.error(tag, "", e);
            }

        }
    }

    /**
     * currentCommand is cleared on every path, so a later onServiceConnected will not resend this
     * command.
     */
    public void sendCommand(String command) {
        if (commandService != null) {
            try {
                LogUtils2.debug(tag, "sendCommand: send:" + command);
                if (!TextUtils.isEmpty(command)) {
                    commandService.sendCommand(command);
                } else {
                    LogUtils2.debug(tag, "sendCommand: command is null");
                }
            } catch (RemoteException e) {
                commandService = null;
                isBound = false;
                LogUtils2.error(tag, "", e);
            }
        } else {
            // With no live service, the caller hears "failconnect" and the command is dropped.
            EventDispatcher.getInstance().onRespone("failconnect");
        }
        currentCommand = null;
    }

    /**
     * Queries the service with an empty command and returns false only when a valid JSON reply has
     * a permissionStatus other than "1", such as "0"; a null, empty or invalid reply returns true.
     */
    public boolean checkPermission() {
        SystemIntentCommand systemIntentCommand = new SystemIntentCommand(0, 0, "", "", new HashMap<>(), "", "", false);

        String json = new Gson().toJson(systemIntentCommand);
        String getJson = getStatus(json);
        LogUtils2.debug(tag, "json：" + getJson);
        if (!TextUtils.isEmpty(getJson) && isJsonValid(getJson)) {
            SystemAppResponseEvent systemAppResponseEvent = new Gson().fromJson(getJson, SystemAppResponseEvent.class);
            Map<String, ?> resPayload = systemAppResponseEvent.getPayload();
            String permissionStatus = (String) resPayload.get("permissionStatus");
            if ("1".equals(permissionStatus)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public interface ConnectionCallback {
        public void onEvent(String eventStatus);

        public void onServiceConnected();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            commandService = AiVoiceCommandService.AiVoiceCommandServiceStub.asInterface(iBinder);
            isBound = true;
            try {
                if (commandService == null) {
                    isBound = false;
                    return;
                }
                LogUtils2.info(tag, "onServiceConnected: true");
                // The callback is registered before any command is sent, so events caused by that
                // command are not missed.
                commandService.setCallback(callback);
                if (listener != null) {
                    listener.onServiceConnected();
                }
                // For "com.android.mms" the pending command is sent only when the listener is a
                // PhoneBaseActor; for any other package it is sent right away, and a null pending
                // command is only logged.
                if (!"com.android.mms".equals(currentPackage) || listener instanceof PhoneBaseActor) {
                    LogUtils2.debug(tag, "onServiceConnected: not mms command need send");
                    sendCommand(SystemAppBridge.getCurrentCommand());
                }
            } catch (RemoteException e) {
                LogUtils2.error(tag, "", e);
                commandService = null;
                isBound = false;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.info(tag, "onServiceDisconnected : " + name);
            commandService = null;
            isBound = false;
        }
    };

    /**
     * With a listener, every event is passed on unchanged; without one, "success" and "failure" go
     * to EventDispatcher and other JSON events are parsed into a command but trigger no response
     * here.
     */
    private AiVoiceCallback callback = new AiVoiceCallback.AiVoiceCallbackStub() {

        @Override
        public void onEvent(String event) throws RemoteException {
            LogUtils2.info(tag, "onEvent : " + event);
            if (listener != null) {
                listener.onEvent(event);
            } else {
                if (event.equals("success")) {
                    EventDispatcher.getInstance().onRespone("success");
                } else if (event.equals("failure")) {
                    EventDispatcher.getInstance().onResponseForFailure("failure");
                } else {
                    SystemIntentCommand command = isJsonValid(event)
                            ? new Gson().fromJson(event, SystemIntentCommand.class) : null;
                    String packageName = command != null ? command.getPackageName() : null;
                    if (event.equals("userconfirmaction")) {
                    } else if (event.equals("userselectaction")) {
                    }
                }
            }
        }
    };
}
