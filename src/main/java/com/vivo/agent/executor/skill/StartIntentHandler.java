/*
 * Launches an activity described by an intent URI, unless that activity is already the current
 * one. setTarget must supply the package and the URI before doAction runs. doAction parses the URI
 * and compares its component with the current activity. It then either reports success at once, or
 * starts the intent (through DoubleAppUtils when setUseDoubleApp(true) was called) and reports
 * success after a short pause.
 */
package com.vivo.agent.executor.skill;

import android.content.Intent;
import android.os.UserHandle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.AccessibilityServiceAPI;
import com.vivo.actor.sdk.ActionHandler;
import com.vivo.actor.sdk.ActorEventListener;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.intentparser.appselector.DoubleAppUtils;
import com.vivo.agent.util.LogUtils2;

import java.net.URISyntaxException;

/**
 * 启动任务Action.
 *
 */
public class StartIntentHandler extends ActionHandler {
    private final String tag = "StartActivityHandler";
    /**
     * Compared with the current activity in "package/class" form; empty until setTarget is called.
     */
    private String packageName = "";
    private String appLabel = "";
    /**
     * Holds the intent URI that doAction parses with Intent.parseUri; empty until setTarget is
     * called.
     */
    private String className = "";
    private boolean isReady = false;
    private boolean useDoubleApp = false;

    public StartIntentHandler(AccessibilityServiceAPI api, ActorEventListener callback) {
        super(api, callback);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo node) {
        LogUtils2.i(tag, "onAccessibilityEvent : " + event.getEventType());
    }

    @Override
    public void doAction(String action) {
        if (mAccessibilityApi != null)
            LogUtils2.i(tag, "doAction : " + action + " ; className : " + className
                    + " ; current : " + this.mAccessibilityApi.getCurrentActivity());
        else
            LogUtils2.i(tag, "doAction : " + action + " ; className : "
                    + className + " ; current : null");
        Intent mIntent = null;
        try {
            // A malformed URI is logged and leaves mIntent null.
            mIntent = Intent.parseUri(className, 0);
        } catch (URISyntaxException e) {
            LogUtils2.e(tag, "", e);
        }
        // Success without launching when the current activity equals the package plus the
        // component's class, for example "pkg/pkg.MainActivity".
        if (null != mIntent && null != mAccessibilityApi
                && null != mAccessibilityApi.getCurrentActivity()
                && null != mIntent.getComponent()
                && mAccessibilityApi
                .getCurrentActivity()
                .equals(packageName
                        + "/"
                        + mIntent.getComponent().getClassName())) {
            reponseEvent("success");
        } else {
            if (mIntent != null) {
                if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Selector and component are cleared before starting, so the system resolves the
                // target from the intent's remaining fields, such as action and data.
                mIntent.setSelector(null);
                mIntent.setComponent(null);
                if (useDoubleApp) {
                    DoubleAppUtils.assembleCloneIntentExtra(mIntent);
                    UserHandle userHandle = DoubleAppUtils.getDoubleAppsUserHandle(AgentApplication.getContext());
                    DoubleAppUtils.startActivity(mIntent, AgentApplication.getContext(), userHandle);
                } else {
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), mIntent);
                }
            }
            // Success is reported only after a 500 ms pause, and also when the URI failed to parse
            // and nothing was started; an interrupt just ends the pause early.
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
            reponseEvent("success");
        }
    }

    public void setUseDoubleApp(boolean useDoubleApp) {
        this.useDoubleApp = useDoubleApp;
    }

    /**
     * Must be called before doAction, which reads packageName and the URI at the time it runs.
     */
    public void setTarget(String packageName, String appLabel, String classNmae) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.className = classNmae;
    }
}
