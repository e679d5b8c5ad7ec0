/*
 * Handles a spoken request to open an in-car connection setting by parsing the JSON command,
 * reading its child_intent, and either refusing, opening a car-key screen, or launching a deep
 * link into the car launcher package. The order of checks matters: a connected car display rejects
 * everything, then a flip-state car-key request takes its own path, and only then is the launcher
 * package tested for being enabled. getCarUri turns child_intent into the deep-link URI used by
 * both launch paths. Every branch ends by reporting "success" or "failure" through
 * EventDispatcher, and most of them also schedule the mini float window to disappear.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.IntentUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Map;

public class AicarRelateSettingHandler extends AbsSettingHandler {

    public final String handlerName = "CarNetworkingHandler";

    public AicarRelateSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String resultString) {
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(resultString, IntentCommand.class);
        LogUtils2.info(handlerName,"HandleCommand: "+resultString);
        String nlg = command.getNlg();
        String nosupport = appContext.getString(R.string.carlife_no_support_due_to_too_low_version);
        // child_intent decides two things below: which URI getCarUri returns, and whether the
        // launch intent is pinned to the launcher package.
        String childIntent = command.getPayload().get("child_intent");

        // Clears any pending float-window disappearance first, so each branch below starts with
        // none pending and sets its own delay, or none.
        MinFloatDisappearEngine.getInstance().cancelAllDisappear();

        // With a car display connected nothing is launched: the link-car message is shown, the
        // window hides after 500 ms and the command fails.
        if (DisplayManager.getInstance().isCarDisplayConnected()) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.carlife_no_support_due_to_link_car), true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            EventDispatcher.getInstance().onRespone("failure");
            return;
        }
        // This path is taken only when getFlipState returns 1 and the request is the car-key one;
        // any other child_intent in flip state 1 falls through to the launcher check.
        if (DeviceUtils.getFlipState() == 1 && TextUtils.equals(childIntent, "aicar_relate_car_key")) {
            String[] name = IntentUtils.queryFlipComponent(AgentApplication.getContext().getString(R.string.car_key_name));
            // The lookup result is used only when it is exactly a package name and a class name
            // (two entries); anything else falls back to the URI launch through a payload.
            if (name != null && name.length == 2) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(name[0], name[1]));
                if (ActivityFlagUtil.needNewTask()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                appContext.startActivity(intent);
                EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.app_opened_null), true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            } else {
                Intent carIntent = new Intent(Intent.ACTION_VIEW);
                // The car-key URI is not pinned to a package, so any app that handles its scheme
                // can resolve it; every other child_intent is restricted to the launcher package.
                if (!"aicar_relate_car_key".equals(childIntent)) {
                    carIntent.setPackage("com.vivo.carlauncher");
                }
                carIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                carIntent.setData(Uri.parse(getCarUri(childIntent)));
                // The intent is stored in the static GlobalCommandBuilder.mActivityIntent before
                // the open_intent app-open payload is dispatched; nothing in this method starts
                // the activity directly on this path.
                GlobalCommandBuilder.mActivityIntent = carIntent;
                VivoPayload payload = (VivoPayload) PayloadBuilder.buildAppOpen(
                        "open_intent", null);
                PayloadSender.dispatch(payload);
            }
            // Both flip-state sub-branches report success without checking whether a launch
            // actually happened.
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        // Off the flip path, the launcher package must be enabled; if it is not, the
        // too-low-version message is shown and the command fails.
        if (ExecutorStatus.isApplicationEnabled(appContext, "com.vivo.carlauncher")) {
            Intent carIntent = new Intent(Intent.ACTION_VIEW);
            if (!"aicar_relate_car_key".equals(childIntent)) {
                carIntent.setPackage("com.vivo.carlauncher");
            }
            carIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            carIntent.setData(Uri.parse(getCarUri(childIntent)));
            // startActivitySafely returns false when the launch does not go through, which leads
            // to the same too-low-version message as a disabled package.
            boolean isActivityStarted = ActivityLauncher.startActivitySafely(appContext, carIntent);
            if (isActivityStarted) {
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                EventDispatcher.getInstance().requestDisplay(nosupport, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
                EventDispatcher.getInstance().onRespone("failure");
            }

        } else {
            EventDispatcher.getInstance().requestDisplay(nosupport, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            EventDispatcher.getInstance().onRespone("failure");
        }
    }

    /**
     * Empty: this handler acts only through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String intent, Map<String, String> payload) {

    }

    /**
     * "aicar_relate_open", unknown values and a missing (null) childIntent give the launcher home
     * URI.
     */
    private String getCarUri(String childIntent) {
        // Home URI, used when no case below matches; every launcher link keeps the from=1 query
        // parameter.
        String carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar?from=1";
        // Switching on a null String throws NullPointerException, so null is replaced by an empty
        // string, which reaches default.
        switch (childIntent == null ? "" : childIntent) {
            case "aicar_relate_connect":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar/connect_guide?from=1";
                break;
            case "aicar_relate_update":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar?from=1&upgrade=true";
                break;
            case "aicar_relate_home_page":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar/more/automic_card_custom?from=1";
                break;
            case "aicar_relate_app_management":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar/app_manager?from=1";
                break;
            case "aicar_relate_support_car":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar/support_car?from=1";
                break;
            case "aicar_relate_introduce":
                carUri = "carlauncher://com.vivo.carlauncher.settings/joviincar/about?from=1";
                break;
            case "aicar_relate_car_key":
                // The only result that leaves the launcher scheme and carries no from parameter.
                carUri = "vivocarkey://com.vivo.car.networking/CarKeyManage";
                break;
            case "aicar_relate_open":
            default:
                break;
        }
        return carUri;
    }
}
