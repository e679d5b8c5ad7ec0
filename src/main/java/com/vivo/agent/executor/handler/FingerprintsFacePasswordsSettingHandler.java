/*
 * Handles a voice command that opens fingerprint, face or app-lock password settings. It parses
 * the command JSON, refuses non-system users, fails on an empty type, and sends "app_lock" to the
 * secret-lock chooser. Fingerprint and face requests pass support checks, set the unlockType
 * field, and then open the security page with that field as its target. A face unlock request on
 * the lock screen with a face already enrolled only speaks the reply.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 指纹、面容、应用锁密码设置处理类
 */
public class FingerprintsFacePasswordsSettingHandler extends AbsSettingHandler {
    /**
     * Target passed to the security page as "to_which_app". handleCommand sets it before
     * launchTempSecurity reads it, and it persists between calls, so a type other than fingerprint
     * or face reuses the previous value or null.
     */
    private String unlockType;

    public FingerprintsFacePasswordsSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommandWithPayload(String data, Map<String, String> payload) {
    }

    @Override
    public void handleCommand(String data) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: " + data);
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(data, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        String tempType = payload.get("type");
        String nlg = command.getNlg();
        String sessionId = payload.get("sessionId");
        String intentMsg = command.getIntent();
        String operation = payload.get("operation");

        // Runs before the type check, so non-system users get the unsupported message for every
        // type, and the command still reports success.
        if (MultiUserManager.getInstance().isNonSystemUser()) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.sub_user_unsupport));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        // type为空时，播报设置失败
        if (TextUtils.isEmpty(tempType)) {
            // An empty type is reported as an NLU data failure.
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_fail_tips), true);
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }

        if (tempType.equals("app_lock")) {
            String nlgTips = appContext.getString(R.string.setting_password_goto_tips);
            launchSecretLockSettings(sessionId, intentMsg);
            EventDispatcher.getInstance().requestNlg(nlgTips, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        if (tempType.equals("fingerprint")) {
            // 分版本支持指纹，加强处理
            if (!ExecutorStatus.getInstance().isSupportFingerprint()) {
                String nlgTips = appContext.getString(R.string.setting_no_support_tips);
                EventDispatcher.getInstance().requestDisplay(nlgTips);
                EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                return;
            }
            appContext.getString(R.string.setting_password_finger_tips);
            unlockType = "fingerpint";
        } else if (tempType.equals("face")) {
            // 多用户判断是否是主用户，分版本支持面容
            if (!MultiUserManager.getInstance().isSystemUser()) {
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.sub_user_unsupport));
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            boolean isSupportFace = ExecutorStatus.getInstance().hasFaceUnlock();
            // A face unlock request while the screen is locked and a face is enrolled only speaks
            // the reply without opening any page. This check runs before the face-support check.
            if ("unlock".equals(operation) && ExecutorStatus.getInstance().hasFaceIdEnrolled() && SpecialStateBaseUtil.checkLockScreen(appContext)) {
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            // Without face support, the tip is displayed, and the command still reports success.
            if (!isSupportFace) {
                String nlgTips = appContext.getString(R.string.setting_no_finger_tips);
                EventDispatcher.getInstance().requestDisplay(nlgTips);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            unlockType = "faceunlock";
        }

        // 判断是否设置了应用密码
        if (ExecutorStatus.getInstance().isLockPatternSecure(appContext)) {
            launchTempSecurity(sessionId, intentMsg);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            launchTempSecurity(sessionId, intentMsg);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * Opens the security page inside the settings package with unlockType as its target, clearing
     * any existing task, and reports the launch result.
     */
    private void launchTempSecurity(String sessionId, String intentMsg) {
        notifyAgent2();
        Intent intent = new Intent();
        intent.setAction("android.intent.vivo.VivoTempSecurity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("to_which_app", unlockType);
        intent.setPackage("com.android.settings");
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
    }

    private void launchSecretLockSettings(String sessionId, String intentMsg) {
        notifyAgent2();
        Intent intent = new Intent();
        // Android O and later pass "from_app" = "fingerprint"; older releases pass a package name
        // in a "package_name" bundle. setFlags below replaces all flags with NEW_TASK, and only
        // when needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
            intent.putExtra("from_app", "fingerprint");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("package_name", "com.cymerio.secure");
            intent.setComponent(new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
            intent.putExtras(bundle);
        }
        if (ActivityFlagUtil.needsNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
    }
}
