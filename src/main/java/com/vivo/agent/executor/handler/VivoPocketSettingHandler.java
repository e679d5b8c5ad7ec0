/*
 * Opens the wallet app's transit-card guidance page from a voice command. handleCommand parses the
 * command and reads "card_operation". When the wallet package is enabled and ESE is supported,
 * "open" and "open_page" launch the page, speak the NLG, hide the mini float window and reply
 * "success". Other operation values do nothing. On unsupported devices, a not-supported message is
 * shown with a "success" reply.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.LogUtils;

import java.util.Map;

public class VivoPocketSettingHandler extends AbsSettingHandler {

    private final String walletPackage = "com.vivo.wallet";
    /**
     * Kept separately from the base class context and used for the checks, the launch and the
     * string lookup.
     */
    private Context context;

    public VivoPocketSettingHandler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    @Override
    public void handleCommand(String command) {
        LogUtils.i("AbsSettingHandler", "HandleCommand: VivoWalletHandler");
        // 获取参数
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String nlg = intentCommand.getNlg();
        String operation = intentCommand.getPayload().get("card_operation");

        if (ExecutorStatus.isApplicationEnabled(context, walletPackage) && ExecutorStatus.isEseSupported()) {

            // A switch on a null String throws NullPointerException, so null is mapped to "" and
            // matches no case.
            switch (operation == null ? "" : operation) {
                case "open_page":
                case "open":
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.vivo.wallet", "com.vivo.pay.buscard.activity.GuidanceActivity"));
                    // NEW_TASK lets a non-activity context start the page; SINGLE_TOP reuses the
                    // page if it is already on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityLauncher.startActivitySafely(context, intent);

                    EventDispatcher.getInstance().requestNlg(nlg, true);

                    // Delay 0 hides the mini float window immediately once the page is launched.
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
            }

        } else {
            String voice = context.getString(R.string.vivo_wallet_not_support_transportation_card);
            EventDispatcher.getInstance().requestDisplay(voice);
            EventDispatcher.getInstance().onRespone("success");
        }
    }
}
