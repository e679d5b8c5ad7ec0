/*
 * Handles a voice command that sets a custom appellation. handleCommand stores the nlg and the
 * requested name in fields. updateAppellation then checks the name locally and, if it passes,
 * sends it to the server through IconApi. The asynchronous callback and the card's click listener
 * read those same fields later. Every outcome, including rejection and server failure, ends with
 * onRespone("success"). On success the appellation is also written to Settings.System and to
 * AgentPreferences.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.web.json.bean.AppellationJsonBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.CustomCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EditCustomAppellationActivity;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Map;

public class JoviAppellationDiySettingHandler extends AbsSettingHandler {
    public final String tag = "AppellationDiyHandler";
    public JoviAppellationDiySettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i(tag, "HandleCommand:" + tag);
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        // These fields are shared state: the IconApi callback and the card listener read them
        // after this method has returned.
        nlg = intentCommand.getNlg();
        appellation = intentCommand.getPayload().get("appellation_name");
        LogUtils2.i(tag, "Appellation = " + appellation);
        updateAppellation();
    }

    private void updateAppellation() {
        // notifyAgent2 runs before validation, so it runs for empty and too-long names as well.
        notifyAgent2();
        // An empty or missing appellation displays the command's own nlg without contacting the
        // server.
        if (TextUtils.isEmpty(appellation)) {
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
        } else if (appellation.length() > 10) {
            EventDispatcher.getInstance().requestDisplay(appContext.getResources().getString(R.string.appellation_too_long_tips));
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // The result arrives through the callback. Any failure, whether a null result, an
            // unexpected code or onDataUpdateFail, shows save_failed and still reports "success".
            IconApi.updateAppellation(appellation, new DataManager.UpdateCallback() {

                @Override
                public <T> void onDataUpdated(T data) {
                    if (data != null) {
                        AppellationJsonBean result = (AppellationJsonBean) data;
                        int code = result.getCode();
                        // Code 0 shows the card first; showEditAppellationCard is also where this
                        // path sends onRespone. The local appellation goes to Settings.System,
                        // while AgentPreferences gets the name echoed back in the server's result
                        // data.
                        if (code == 0) {
                            showEditAppellationCard();
                            Settings.System.putString(appContext.getContentResolver(), "customize_appellation", appellation);
                            AgentPreferences.putDefaultValue("agent_appellation", (Object) result.getData().getAppellation());
                        } else if (code == 20003) {
                            EventDispatcher.getInstance().requestDisplay(result.getMsg());
                            EventDispatcher.getInstance().onRespone("success");
                        } else {
                            EventDispatcher.getInstance().requestDisplay(appContext.getResources().getString(R.string.save_failed));
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getResources().getString(R.string.save_failed));
                        EventDispatcher.getInstance().onRespone("success");
                    }
                }

                @Override
                public void onDataUpdateFail(int pErrorCode) {
                    EventDispatcher.getInstance().requestDisplay(appContext.getResources().getString(R.string.save_failed));
                    EventDispatcher.getInstance().onRespone("success");
                }
            });

        }
    }

    private void showEditAppellationCard() {
        Intent intent = new Intent(appContext, EditCustomAppellationActivity.class);
        intent.putExtra(tag, "appellationDiy");
        intent.putExtra("Appellation", appellation);
        // The card shows the nlg with no second text. Its right-hand text is the
        // quick_command_modify label, and the listener below is attached to it.
        cardData = new CustomCardData(nlg, null, appContext.getString(R.string.quick_command_modify));
        cardData.setRightTextListener(new ViewListenerHolder.RightTextClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the appellation field when it is tapped, not when the card is
                // built. The length check is repeated here because the field can change after the
                // card is shown.
                if (appellation != null && appellation.length() <= 10){
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    SmartVoiceManager.getInstance().isSpeaking();
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    // Marks the full-screen view as animating and sets recognize type 1 before
                    // dispatching a settings-open payload that carries the appellation.
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppSettingsOpen("com.vivo.base.agent", appellation, 1));
                } else {
                    LogUtils2.v(tag, "mAppellation.length is too long !");
                }
            }
        });
        EventDispatcher.getInstance().requestCardView(cardData);
        // The card is requested before the nlg is spoken, and the response is sent last.
        EventDispatcher.getInstance().requestNlg(nlg, true);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }
    /**
     * Set only by handleCommand. May be null when the payload has no "appellation_name" entry;
     * TextUtils.isEmpty covers that case.
     */
    private String appellation;
    private String nlg;
    private CustomCardData cardData;
}
