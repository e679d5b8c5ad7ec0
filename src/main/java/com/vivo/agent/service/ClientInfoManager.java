/*
 * Keeps one lazily created object bound to AgentService so other code can read the client info
 * across the binder. The constructor builds the ServiceConnection and starts binding at once. The
 * connection callbacks store or drop agentBinder, and isConnected only tests that field.
 * getClientInfo returns null when no binder is held or the remote call throws.
 */
package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.agent.AgentService;
import com.vivo.agent.IAgentService;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.model.bean.JoviClientInfo;
import com.vivo.agent.util.LogUtils2;

public class ClientInfoManager {

    /**
     * Double-checked locking in getInstance needs this to be volatile, so no thread sees a partly
     * built instance.
     */
    private static volatile ClientInfoManager instance = null;
    private final String tag = "AgentStatusManager";
    private IAgentService agentBinder;
    // serviceConnection
    private ServiceConnection connection;
    private boolean binding = false; // 绑定中
    private Context context;

    private ClientInfoManager() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtils2.d(tag, "onServiceConnected " + componentName + ",  " + iBinder);
                // Both callbacks clear the binding flag, so a later bindAgentService call is not
                // blocked by it.
                binding = false;
                if (iBinder != null) {
                    agentBinder = IAgentService.AgentServiceStub.asInterface(iBinder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtils2.w(tag, "onServiceDisconnected " + componentName);
                binding = false;
                agentBinder = null;
            }
        };
        context = AgentApplication.getContext();
        // The first getInstance call triggers the bind. The binder arrives later through
        // onServiceConnected, and calls made before that see isConnected as false.
        bindAgentService();
    }

    public static ClientInfoManager getInstance() {
        if (instance == null) {
            synchronized (ClientInfoManager.class) {
                if (instance == null) {
                    instance = new ClientInfoManager();
                }
            }
        }
        return instance;
    }


    public boolean isConnected() {
        return agentBinder != null;
    }


    private void bindAgentService() {
        LogUtils2.d(tag, "bindService");
        // Binding is skipped while a binder is already held.
        if (isConnected() || binding) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, AgentService.class);
        ActivityLauncher.bindServiceSafely(context, intent, connection, Context.BIND_AUTO_CREATE);
    }

    public JoviClientInfo getClientInfo() {
        if (isConnected()) {
            try {
                return agentBinder.getClientInfo();
            } catch (Exception e) {
            }
        }
        return null;
    }

}
