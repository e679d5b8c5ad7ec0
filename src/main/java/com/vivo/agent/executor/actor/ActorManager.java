package com.vivo.agent.executor.actor;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.screentts.ScreenAction;
import com.vivo.actor.sdk.screentts.ScreenTtsApi;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.executor.skill.UserEventApi;
import com.vivo.agent.util.LogUtils2;

/**
 * Keeps the agent's accessibility service (ActorAccessibilityService) for the actions that need
 * it: switches it on and off in the secure settings, and tells a waiting listener when it is bound.
 */
public class ActorManager {
    private static final String TAG = "ActorManager";

    private static volatile ActorManager sInstance;

    private volatile ActorAccessibilityService service;
    private volatile AasServiceListener aasListener;

    public static ActorManager getInstance() {
        if (sInstance == null) {
            synchronized (ActorManager.class) {
                if (sInstance == null) {
                    sInstance = new ActorManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Told when the accessibility service is bound (true) or lost (false).
     */
    public interface AasServiceListener {
        void onBind(boolean result);
    }

    /**
     * Switches the service off and on again when it has not come up since it was switched on.
     */
    public static class ReToggleAccessibilityRunnable implements Runnable {
        @Override
        public void run() {
            if (!getInstance().isAccessibilityEnable()) {
                LogUtils2.i(TAG, "re-toggle accessibility");
                getInstance().toggleActorAccessiblitySettings(false);
                getInstance().toggleActorAccessiblitySettings(true);
            }
        }
    }

    void onServiceConnected(ActorAccessibilityService s) {
        service = s;
        AasServiceListener l = aasListener;
        if (l != null) {
            l.onBind(true);
        }
    }

    void onServiceDisconnected(ActorAccessibilityService s) {
        if (service == s) {
            service = null;
            AasServiceListener l = aasListener;
            if (l != null) {
                l.onBind(false);
            }
        }
    }

    public ActorAccessibilityService getAccessibilityService() {
        return service;
    }

    public boolean isAccessibilityEnable() {
        return service != null;
    }

    public UserEventApi getUserEventApi() {
        return service;
    }

    public void registerAasListener(AasServiceListener listener) {
        aasListener = listener;
    }

    public void unregisterAasListener() {
        aasListener = null;
    }

    /**
     * The package of the active window, or null when the service is not bound.
     */
    public String getCurrentPackageName() {
        ActorAccessibilityService s = service;
        AccessibilityNodeInfo root = s == null ? null : s.getRootInActiveWindowSafe();
        return root == null || root.getPackageName() == null ? null : root.getPackageName().toString();
    }

    /**
     * Adds the service to (or removes it from) the enabled accessibility services.
     */
    public void toggleActorAccessiblitySettings(boolean enable) {
        Context context = AgentApplication.getContext();
        String name = new ComponentName(context, ActorAccessibilityService.class).flattenToString();
        try {
            String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enable) {
                if (TextUtils.isEmpty(services)) {
                    services = name;
                } else if (!services.contains(name)) {
                    services += ":" + name;
                }
                Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            } else if (services != null && services.contains(name)) {
                services = services.replace(":" + name, "").replace(name + ":", "").replace(name, "");
                Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "toggleActorAccessiblitySettings", e);
        }
    }

    /**
     * Runs a screen-reading batch action. Page results ("action_catch_success"/"action_catch_fail")
     * are only reports. No batch script is served to this actor, so any other action ends at once
     * with state 1 (batch failed).
     */
    public void executeScreenAction(ScreenAction action, ScreenTtsApi callback) {
        if (action == null || callback == null) {
            return;
        }
        String name = action.getAction();
        if ("action_catch_success".equals(name) || "action_catch_fail".equals(name)) {
            return;
        }
        callback.onState(1, "no batch script for " + name);
    }
}
