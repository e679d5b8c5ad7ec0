package com.vivo.agent.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.io.File;

/**
 * @classname：AppLaunchUtil.java
 */
public class AppLaunchUtil {

    /** In car-life mode the car screen takes the choice of a list by touch as well as by voice. */
    public static boolean isSupportCarLifeTouchMode() {
        return DisplayManager.getInstance().isCarLifeMode();
    }
    /**
     * Starts out true. A false value set through setGuard lasts only until the next
     * checkAndResetGuard call.
     */
    private static boolean translateGuard = true;
    private static String apkPath = "/system/custom/app/AiTranslate/AiTranslate.apk";

    public static void handleTranslateConfirm(String name, boolean split) {
        // Only the exact name "client.confirm" installs the package. Any other name, null
        // included, takes the payload branch.
        if ("client.confirm".equals(name)) {
            EventDispatcher.getInstance().onRespone("success");
            installTranslateApk();
        } else {
            if (SmartVoiceManager.getInstance().isAgentRunning()) {
                SmartVoiceManager.getInstance().isSpeaking();
            }
            FullScreenEventEngine.getInstance().
                    dispatchEvent(18, null);
            Context context = AgentApplication.getContext();
            // The payload names the translator package and carries a display name and a prompt
            // text, both taken from resources.
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppOpenWithName("com.vivo.translator",
                    context.getString(R.string.trans_name), context.getString(R.string.app_install_translate)));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    private static void installTranslateApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
    }

    /**
     * Returns false once after setGuard(false) and restores true in the same call, so each denial
     * blocks exactly one check. For example, setGuard(false) followed by three calls gives false,
     * true, true.
     */
    public static boolean checkAndResetGuard() {
        if (!translateGuard) { //deny
            translateGuard = true;
            return false;
        } else { //allow
            return true;
        }
    }

    public static void setGuard(boolean guardAllow) {
        translateGuard = guardAllow;
    }

    public static void openTranslate(int tab) {
        try {
            Intent intent = new Intent();
            // The tab value travels only as the "from" extra. The deep link URI itself is fixed.
            intent.putExtra("from", tab);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("agent://translate?which_tab=0"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            AgentApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            openTranslateActivity(tab);
        }
    }

    public static void openTranslateActivity(int tab) {
        // Targets the translator activity directly by package and class name. The launch goes
        // through startActivitySafely instead of a plain startActivity.
        ComponentName componentName = new ComponentName("com.vivo.aitranslate", "com.vivo.aitranslate.view.activity.TranslateActivity");
        Intent intent = new Intent();
        intent.putExtra("from", tab);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
    }
}
