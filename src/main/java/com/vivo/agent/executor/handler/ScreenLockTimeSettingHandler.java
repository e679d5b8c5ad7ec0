/*
 * Sets the screen-off timeout from a spoken command, or offers the choices when none is given.
 * handleCommand reads the "screen_lock_time" code from the payload. getTimeMillis and getTimeLabel
 * turn that code into a timeout and a label, using one table for tablets (codes "1"–"5") and
 * another for phones ("1"–"7"). A recognised code is written to Settings.System.SCREEN_OFF_TIMEOUT
 * and shown on a selected card. An empty code shows a list card of labels chosen by device type.
 * An unrecognised code (zero millis) or malformed JSON is reported as "failure".
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.SettingsListCardData;
import com.vivo.agent.model.carddata.SettingsSelectedCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class ScreenLockTimeSettingHandler extends AbsSettingHandler {

    public final  String logTag4 = "ScreenLockTimeHandler";
    /**
     * Shared by all instances and read once per process. -1 means not yet read, 1 means an AMOLED
     * panel, and 0 means any other panel.
     */
    private static int panelTypeCache = -1;

    /**
     * Per-command state: each handleCommand overwrites the text and whichever card it builds.
     */
    private String nlgText;
    private SettingsSelectedCardData selectedCard;
    private SettingsListCardData listCard;

    private String[] allTimeLabels;
    private String[] timeLabelsUpToTenMinutes ;
    private String[] timeLabelsFromTwoMinutes;

    public ScreenLockTimeSettingHandler(Context c) {
        super(c);
        // Phone labels in code order: code "1" is index 0, fifteen seconds, through code "7",
        // thirty minutes.
        allTimeLabels = new String[]{
                appContext.getString(R.string.fifteen_seconds),
                appContext.getString(R.string.thirty_seconds),
                appContext.getString(R.string.one_minute),
                appContext.getString(R.string.two_minutes),
                appContext.getString(R.string.five_minutes),
                appContext.getString(R.string.ten_minutes),
                appContext.getString(R.string.thirty_minutes)
        };

        // Same phone list without thirty minutes. It is offered on AMOLED panels, where code "7"
        // is refused in handleCommand.
        timeLabelsUpToTenMinutes = new String[]{
                appContext.getString(R.string.fifteen_seconds),
                appContext.getString(R.string.thirty_seconds),
                appContext.getString(R.string.one_minute),
                appContext.getString(R.string.two_minutes),
                appContext.getString(R.string.five_minutes),
                appContext.getString(R.string.ten_minutes)
        };

        // Tablet labels, in the same order as tablet codes "1"–"5". The same code means a
        // different time on a tablet than on a phone.
        timeLabelsFromTwoMinutes = new String[]{
                appContext.getString(R.string.two_minutes),
                appContext.getString(R.string.five_minutes),
                appContext.getString(R.string.ten_minutes),
                appContext.getString(R.string.fifteen_minutes),
                appContext.getString(R.string.thirty_minutes)
        };
    }

    @Override
    public void handleCommand(String json) {
        LogUtils2.info(logTag4, "HandleCommand: ScreenLockTimeHandler");
        Gson gson = new Gson();
        try {
            IntentCommand voiceCommand = gson.fromJson(json, IntentCommand.class);
            nlgText = voiceCommand.getNlg();
            Map<String, String> payload = voiceCommand.getPayload();
            String intentFromNlu = voiceCommand.getIntent();
            // sessionId and the NLU intent are passed through unchanged into the selected card.
            String sessionId = payload.get("sessionId");
            String  screenLockTime = payload.get("screen_lock_time");
            int timeMillis = 0;
            String titleNlgText = "";

            // A missing or empty code skips setting anything and shows the list card of choices
            // instead.
            if (!TextUtils.isEmpty(screenLockTime)) {
                timeMillis = getTimeMillis(screenLockTime);
                // Zero means the code was not recognized for this device type; the error is logged,
                // shown to the user and reported as a failure.
                if (0 != timeMillis) {
                    // getTimeLabel uses the same code table as getTimeMillis. For example, on a
                    // phone "4" gives 120000 ms and the two-minute label, while on a tablet "4"
                    // gives 900000 ms and fifteen minutes.
                    String timeStr = getTimeLabel(screenLockTime);
                    titleNlgText = nlgText;
                    // On an AMOLED phone, code "7" (thirty minutes) is not written. Only a notice
                    // is shown, and the command still ends with "success". A tablet never gets
                    // here with "7", because its table maps it to 0.
                    if(isAmoledPanel() && "7".equals(screenLockTime)){
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.lock_screen_time_no_exist));
                    }else {
                        // This writes the system-wide setting, in milliseconds, before the
                        // confirmation card is shown.
                        Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeMillis);
                        selectedCard = new SettingsSelectedCardData(nlgText, timeStr, sessionId, intentFromNlu, 200);
                        selectedCard.setTitleText(titleNlgText);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        EventDispatcher.getInstance().requestCardView(selectedCard);
                    }
                } else {
                    LogUtils2.error(logTag4, "nlu' screen_lock_time is error " );
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                    EventDispatcher.getInstance().onRespone("failure");
                    // Returning here skips the "success" response at the end of the try block.
                    return;
                }
            } else {
                String[] timeStrings ;
                String[] recommendStrings = null;
                // Tablet is checked before panel type, so a tablet always gets the tablet list,
                // whatever its panel.
                if (DeviceUtils.isTablet()) {
                    timeStrings = timeLabelsFromTwoMinutes;
                } else if (isAmoledPanel()) {
                    timeStrings = timeLabelsUpToTenMinutes;
                } else {
                    timeStrings = allTimeLabels;
                }

                listCard = new SettingsListCardData(nlgText, timeStrings);
                listCard.setTitleText(nlgText);
                listCard.setRecommendList(recommendStrings);
                listCard.setFullShow(true);
                EventDispatcher.getInstance().requestNlg(nlgText, true);
                EventDispatcher.getInstance().requestCardView(listCard);
            }
            EventDispatcher.getInstance().onRespone("success");
        } catch (JsonSyntaxException e) {
            LogUtils2.error(logTag4, "e" , e);
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            EventDispatcher.getInstance().onRespone("failure");
        }
    }

    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {
        // nothing
    }

    private boolean isAmoledPanel(){
        // Reads the panel-type property only on first use and caches it in the static field.
        if (panelTypeCache == -1){
            panelTypeCache = ("Amoled".equals(SystemProperties.get("persist.vivo.phone.panel_type", "unknown")) ? 1 : 0);
        }
        return panelTypeCache == 1;
    }

    private String getTimeLabel(String screenLockTime) {
        // Two steps: code string to index, then index to label. A code outside the table leaves
        // index at -1, and the method returns "".
        int index = -1;
        String time = "";
        if (DeviceUtils.isTablet()) {
            switch (screenLockTime) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    time = appContext.getString(R.string.two_minutes);
                    break;
                case 1:
                    time = appContext.getString(R.string.five_minutes);
                    break;
                case 2:
                    time = appContext.getString(R.string.ten_minutes);
                    break;
                case 3:
                    time = appContext.getString(R.string.fifteen_minutes);
                    break;
                case 4:
                    time = appContext.getString(R.string.thirty_minutes);
                    break;
                default:
                    break;
            }
        } else {
            // Phone table: "1"→15 s, "2"→30 s, "3"→1 min, "4"→2 min, "5"→5 min, "6"→10 min, "7"→30
            // min.
            switch (screenLockTime) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                default:
                    break;
            }

            switch (index) {
                case 0:
                    time = appContext.getString(R.string.fifteen_seconds);
                    break;
                case 1:
                    time = appContext.getString(R.string.thirty_seconds);
                    break;
                case 2:
                    time = appContext.getString(R.string.one_minute);
                    break;
                case 3:
                    time = appContext.getString(R.string.two_minutes);
                    break;
                case 4:
                    time = appContext.getString(R.string.five_minutes);
                    break;
                case 5:
                    time = appContext.getString(R.string.ten_minutes);
                    break;
                case 6:
                    time = appContext.getString(R.string.thirty_minutes);
                    break;
                default:
                    break;
            }
        }
        return time;
   }

    public static int getTimeMillis(String timeType) {
        // Mirrors getTimeLabel's code tables and must stay in step with them and with the label
        // arrays. An unrecognised code returns 0, which handleCommand treats as an NLU error. The
        // switch throws if timeType is null, but handleCommand calls this only with a non-empty
        // code.
        LogUtils2.debug("ScreenLockTimeHandler", "timeType: " + timeType);
        int millis;
        int index = -1;
        if (DeviceUtils.isTablet()) {
            switch (timeType) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    // Tablet values run from 120000 ms for "1" up to 1800000 ms for "5".
                    millis = 2 * 60 * 1000;
                    break;
                case 1:
                    millis = 5 * 60 * 1000;
                    break;
                case 2:
                    millis = 10 * 60 * 1000;
                    break;
                case 3:
                    millis = 15 * 60 * 1000;
                    break;
                case 4:
                    millis = 30 * 60 * 1000;
                    break;
                default:
                    millis = 0;
                    break;
            }
        } else {
            switch(timeType) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                default:
                    break;
            }
            switch(index) {
                case 0:
                    // Phone values: for example, "3" maps to index 2, which gives 60000 ms, one
                    // minute.
                    millis = 15000;
                    break;
                case 1:
                    millis = 30000;
                    break;
                case 2:
                    millis = 60000;
                    break;
                case 3:
                    millis = 2 * 60 * 1000;
                    break;
                case 4:
                    millis =  5 * 60 * 1000;
                    break;
                case 5:
                    millis = 10 * 60 * 1000;
                    break;
                case 6:
                    millis = 30 * 60 * 1000;
                    break;
                default:
                    millis = 0;
                    break;
            }
        }
        return  millis;
    }
}
