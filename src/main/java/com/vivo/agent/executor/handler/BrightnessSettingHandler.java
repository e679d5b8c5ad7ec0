/*
 * Handles a spoken brightness command by reading the current level in progress units, working out
 * a new level if asked, writing it back and sending a card, spoken text and a reply to
 * EventDispatcher. handleCommand parses the JSON and calls initBrightnessRange, which fills the
 * shared fields maxAdjust, minAdjust, adjustRange, isMultiLevel and useNewBrightnessApi. It then
 * sends the request down one of three paths: show the current level, step by direction in
 * adjustByDirection, or apply a percentage in adjustWithValue. The bounds fields must be filled
 * before either adjust method or buildCard runs, because all of them read those fields. Levels are
 * read and written through the float ExecutorStatus API on Android R and later, and through the
 * int API with isMultiLevel before that.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SettingsAdjusterCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.common.brightmapping.BrightMapping;

import java.util.Map;

public class BrightnessSettingHandler extends AbsSettingHandler{
    public final String tag = "LuminanceHandler";

    /**
     * Upper and lower bounds in progress units, the same units that settingToProgress returns;
     * they are recomputed on each command.
     */
    private int maxAdjust;
    private int minAdjust;
    /**
     * Equal to maxAdjust - minAdjust; it scales percentages and sets the 20% direction step.
     */
    private int adjustRange;
    /**
     * Set only on the pre-R path and passed to every legacy get, set and conversion call.
     */
    private boolean isMultiLevel = false;
    /**
     * Set to true on R and later; nothing shown here sets it back to false.
     */
    private boolean useNewBrightnessApi = false;

    public BrightnessSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String json) {
        // If feature 96 is not allowed, a tip is shown and success is still reported, and
        // brightness is left untouched.
        if (!CustomManager.getInstance().isFeatureAllowed(96)) {
            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_brightness_disable_tip));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        IntentCommand command = new Gson().fromJson(json, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        // Payload keys read here are "degree" (up, down, auto or other), "value" (a percentage
        // string) and "perform_type".
        String degree = payload.get("degree");
        String value = payload.get("value");
        String performType = payload.get("perform_type");
        String nlg = command.getNlg();
        LogUtils2.info(tag, " HandleCommand: " + json);

        // This must run before any branch below, because the conversions, clamps and cards all use
        // the bounds it sets.
        initBrightnessRange();

        // A non-empty value always goes to adjustWithValue, even when a degree is present; only an
        // empty value with a degree goes to adjustByDirection.
        if(TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(degree)) {
                //没有调节方向时只展示当前亮度卡片
                int progress = 0;
                // No change is asked for, so the current level is converted to progress units and
                // shown on the card without being written.
                if (useNewBrightnessApi) {
                    float luminance = ExecutorStatus.getInstance().getLuminanceForR();
                    progress = ExecutorStatus.getInstance().settingToProgressForR(luminance);
                } else {
                    int value_now = ExecutorStatus.getInstance().getLuminance(isMultiLevel);
                    progress = ExecutorStatus.getInstance().settingToProgress(value_now, isMultiLevel);
                }
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().requestCardView(buildCard(performType, progress, nlg));
                EventDispatcher.getInstance().onRespone("success");
            } else {
                adjustByDirection(degree, nlg, performType);
            }
        } else {
            adjustWithValue(degree, nlg, performType, value);
        }

    }

    /**
     * Turns a percentage into a level. With a degree of up or down it steps relatively, with
     * another degree it sets an absolute level, and with no degree it sets an absolute level
     * unless already at the bound.
     */
    private void adjustWithValue(String degree, String nlg, String performType, String value) {
        // This default applies when value does not parse; for example "abc" becomes 10%, which on
        // 2..255 is a step of 25.
        float adjustValuePercentage = 10.0f;
        try{
            adjustValuePercentage = Float.parseFloat(value);//传入参数是百分比形式状态
        } catch (Exception e) {
            //ignore
        }
        int displayValueNow = 0;
        if (useNewBrightnessApi) {
            float luminance = ExecutorStatus.getInstance().getLuminanceForR();
            displayValueNow = ExecutorStatus.getInstance().settingToProgressForR(luminance);
        } else {
            int valueNow = ExecutorStatus.getInstance().getLuminance(isMultiLevel);
            displayValueNow = ExecutorStatus.getInstance().settingToProgress(valueNow, isMultiLevel);
        }
        // A percentage above 100 or below 0 changes nothing; the current level is shown on the
        // card and success is still reported.
        if(adjustValuePercentage > 100) {
            EventDispatcher.getInstance().requestNlg(nlg, true);
            EventDispatcher.getInstance().requestCardView(buildCard(performType, displayValueNow, nlg));
            EventDispatcher.getInstance().onRespone("success");
        } else if(adjustValuePercentage < 0){
            EventDispatcher.getInstance().requestNlg(nlg, true);
            EventDispatcher.getInstance().requestCardView(buildCard(performType, displayValueNow, nlg));
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // Maps the percentage into the range. With bounds 2..255 (range 253), 50 gives
            // 50*253/100+2 = 128.5, used as 128. With an up or down degree, this value without the
            // minAdjust offset is the step size.
            float adjustValue = adjustValuePercentage * (float)adjustRange / 100.0f + minAdjust;
            LogUtils2.info(tag ,
                    "adjustValue: " + adjustValue + " dispalyValnow: " + displayValueNow);
            //根据传入的degree调节
            if(!TextUtils.isEmpty(degree)) {
                LogUtils2.info(tag ,"degree with adjustValue: " + adjustValue + " type: " + degree);
                // On the multi-level path the current level is first lowered by 17 before the
                // floor check.
                if(degree.equals("down")) {
                    if(isMultiLevel) {
                        displayValueNow -= 17;
                    }
                    // If the level is already at or below the floor, a min card is shown and the
                    // method returns without writing; no NLG is requested on this path.
                    if(displayValueNow <= minAdjust) {
                        String brightnesUp = appContext.getString(R.string.setting_luminance_min);
                        EventDispatcher.getInstance().requestCardView(buildCard(performType, minAdjust, brightnesUp));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    //为了防止越界 这里做最低的阙值判断
                    displayValueNow = displayValueNow - (int) (adjustValue - minAdjust) > minAdjust ? (displayValueNow - (int) (adjustValue - minAdjust)) : minAdjust;
                    LogUtils2.info(tag, "dispalyvalnow： " + displayValueNow);
                } else if(degree.equals("up")) {
                    if(isMultiLevel) {
                        // On the multi-level path the level is raised by 20 first, and the check
                        // treats maxAdjust - 1 as already at the top.
                        displayValueNow += 20;
                    }
                    if(displayValueNow >= maxAdjust - 1) {
                        String brightnessMax = appContext.getString(R.string.setting_luminance_max);
                        EventDispatcher.getInstance().requestCardView(buildCard(performType, maxAdjust, brightnessMax));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // With 2..255 and a step of 50, a current 200 becomes 250, and a current 230
                    // would reach 280 and is clamped to 255.
                    displayValueNow = displayValueNow + (int) (adjustValue - minAdjust) < maxAdjust ? (displayValueNow + (int) (adjustValue - minAdjust)) : maxAdjust;
                    LogUtils2.info( tag ,"dispalyvalnow: " + displayValueNow);
                } else {
                    // Any other degree ignores the current level and uses the mapped percentage as
                    // an absolute level, truncated to int.
                    displayValueNow = (int) (adjustValue);
                }
                // The progress value is converted back to a setting with the API that matches how
                // it was read, so the card and the stored brightness stay in step.
                if (useNewBrightnessApi) {
                    float luminanceForR = ExecutorStatus.getInstance().progressToSettingForR(displayValueNow);
                    ExecutorStatus.getInstance().setLuminanceForR(luminanceForR);
                } else {
                    int currentLuminance = ExecutorStatus.getInstance().progressToSetting(displayValueNow, isMultiLevel);
                    ExecutorStatus.getInstance().setLuminance(currentLuminance, isMultiLevel);
                }
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().requestCardView(buildCard(performType, displayValueNow, nlg));
                EventDispatcher.getInstance().onRespone("success");
                return;
            } else {
                LogUtils2.info(tag ,
                        "set without degree  target val: " + adjustValue + " current displayValue: " + displayValueNow);
                //最小的情况
                if(displayValueNow <= minAdjust && (int) (adjustValue) <= minAdjust) {
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, minAdjust,
                            appContext.getString(R.string.setting_luminance_min)));
                    EventDispatcher.getInstance().onRespone("success");
                } else if(displayValueNow >= maxAdjust - 5 && (int) (adjustValue) >= maxAdjust) {
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, maxAdjust,
                            appContext.getString(R.string.setting_luminance_max)));
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    // Otherwise the truncated target is converted and written, and the same number
                    // goes on the card.
                    if (useNewBrightnessApi) {
                        float luminanceForR = ExecutorStatus.getInstance().progressToSettingForR((int) (adjustValue));
                        ExecutorStatus.getInstance().setLuminanceForR(luminanceForR);
                    } else {
                        int progressToSetting = ExecutorStatus.getInstance().progressToSetting((int) (adjustValue), isMultiLevel);
                        ExecutorStatus.getInstance().setLuminance(progressToSetting, isMultiLevel);
                    }
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, (int) (adjustValue), nlg));
                    EventDispatcher.getInstance().onRespone("success");
                }
            }
        }
    }

    /**
     * Steps the level by 20% of the range in the given direction, clamped to the bounds, or turns
     * on automatic brightness for "auto". With 2..255 the step is 50.6, so up from 100 gives
     * (int)150.6 = 150.
     */
    private void adjustByDirection(String degree, String nlg, String performType) {
        int valNow = 0;
        int displayValueNow = 0;
        // On R this holds the raw float luminance, which the up and down branches compare against
        // the ends of its range; on older APIs it stays 0 and is not consulted.
        float isAuto = 0;
        if (!useNewBrightnessApi) {
            valNow = ExecutorStatus.getInstance().getLuminance(isMultiLevel);
            displayValueNow = ExecutorStatus.getInstance().settingToProgress(valNow, isMultiLevel);
            isAuto = 0;
        } else {

            isAuto = ExecutorStatus.getInstance().getLuminanceForR();
            displayValueNow = ExecutorStatus.getInstance().settingToProgressForR(isAuto);
        }
        LogUtils2.debug(tag, "HandleCommand: valnow: " + valNow + "displayvalue: " + displayValueNow + "mMaxAdjust: " + maxAdjust + "mMinAdjust: " + minAdjust);
        if(degree.equals("up")) {
            if (!useNewBrightnessApi) {
                if(isMultiLevel) {
                    displayValueNow += 20;
                }
                // If the level is at the top, a max card carrying the max text is shown and the
                // method returns; the NLG is not requested on this pre-R path.
                if(displayValueNow >= maxAdjust - 1) {
                    String brightnessMax = appContext.getString(R.string.setting_luminance_max);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, maxAdjust, brightnessMax));
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                // The fractional step is added before truncation; the result is then capped at
                // maxAdjust.
                int adjusted = (int) (displayValueNow + adjustRange * 0.2);
                int val = adjusted < maxAdjust ? adjusted : maxAdjust;
                int currentLuminance = ExecutorStatus.getInstance().progressToSetting(val, isMultiLevel);
                ExecutorStatus.getInstance().setLuminance(currentLuminance, isMultiLevel);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().requestCardView(buildCard(performType, val, nlg));
                EventDispatcher.getInstance().onRespone("success");
            } else {
                //Android R 亮度值范围0-1，1为最大亮度
                if (isAuto == 1.0f) {
                    String brightnessMax = appContext.getString(R.string.setting_luminance_max);
                    EventDispatcher.getInstance().requestNlg(brightnessMax, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, maxAdjust, brightnessMax));
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    int adjusted = (int) (displayValueNow + adjustRange * 0.2);
                    int val = adjusted < maxAdjust ? adjusted : maxAdjust;
                    float luminanceForR = ExecutorStatus.getInstance().progressToSettingForR(val);
                    ExecutorStatus.getInstance().setLuminanceForR(luminanceForR);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, val, nlg));
                    EventDispatcher.getInstance().onRespone("success");
                }
            }
        } else if(degree.equals("down")) {
            if (useNewBrightnessApi) {
                //Android R 亮度值范围0-1，0为最低亮度
                if(isAuto == 0) {
                    String brightnesUp = appContext.getString(R.string.setting_luminance_min);
                    EventDispatcher.getInstance().requestNlg(brightnesUp, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, minAdjust, brightnesUp));
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    // With 2..255, down from 100 gives (int)49.4 = 49, and the result is floored
                    // at minAdjust.
                    int adjusted = (int) (displayValueNow - adjustRange * 0.2);
                    int val = adjusted > minAdjust ? adjusted : minAdjust;
                    float progressToSettingForR = ExecutorStatus.getInstance().progressToSettingForR(val);
                    ExecutorStatus.getInstance().setLuminanceForR(progressToSettingForR);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, val, nlg));
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else {
                // The pre-R down path lowers multi-level values by 17 before the floor check,
                // mirroring adjustWithValue.
                if(isMultiLevel) {
                    displayValueNow -= 17;
                }
                if(displayValueNow <= minAdjust) {
                    String brightnesUp = appContext.getString(R.string.setting_luminance_min);
                    EventDispatcher.getInstance().requestNlg(brightnesUp, true);
                    EventDispatcher.getInstance().requestCardView(buildCard(performType, minAdjust, brightnesUp));
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                int adjusted = (int) (displayValueNow - adjustRange * 0.2);
                int val = adjusted > minAdjust ? adjusted : minAdjust;
                int currentLuminance = ExecutorStatus.getInstance().progressToSetting(val, isMultiLevel);
                ExecutorStatus.getInstance().setLuminance(currentLuminance, isMultiLevel);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().requestCardView(buildCard(performType, val, nlg));
                EventDispatcher.getInstance().onRespone("success");
            }
        } else if(degree.equals("auto")) {
            // Auto brightness is switched on without a level change; a switch card replaces the
            // adjuster card.
            ExecutorStatus.getInstance().setAutoLuminance(true);
            requestSwitchCard(nlg, 0, true);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // An unrecognized degree reports failure and speaks the generic setting-failure tip.
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_fail_tips), true);
        }
    }

    //计算一下亮度的范围
    private void initBrightnessRange() {
        // On R the bounds come from mapping the float luminance ends 0.0 and 1.0 through
        // settingToProgressForR. Before R they come from BrightMapping when it asks for mapping,
        // and otherwise from fixed defaults.
        BrightMapping brightMapping = new BrightMapping(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            useNewBrightnessApi = true;

            float min_luminance = 0.0f;
            minAdjust = ExecutorStatus.getInstance().settingToProgressForR(min_luminance);
            float max_Luminance = 1.0f;
            maxAdjust = ExecutorStatus.getInstance().settingToProgressForR(max_Luminance);
            LogUtils2.info(tag, "is android R ");
        } else {
            isMultiLevel = ExecutorStatus.getInstance().isMultiLevelBrightness();
            LogUtils2.info(tag, "is multiLevel brightness: " + isMultiLevel);
            try {
                if(brightMapping.isNeedBrightMapping()) {
                    maxAdjust = brightMapping.getBrightProgressMax();
                    minAdjust = brightMapping.getBrightProgressMin();
                } else {
                    // The fixed defaults are 20..2047 (range 2027) for multi-level and 2..255
                    // (range 253) otherwise.
                    if(isMultiLevel) {
                        maxAdjust = 2047;
                        minAdjust = 20;
                    } else {
                        maxAdjust = 255;
                        minAdjust = 2;
                    }
                }
            }catch (Exception e) {
                // Any exception from BrightMapping falls back to the same fixed defaults, so the
                // bounds are always set.
                if(isMultiLevel) {
                    maxAdjust = 2047;
                    minAdjust = 20;
                } else {
                    maxAdjust = 255;
                    minAdjust = 2;
                }
            }
        }
        adjustRange = maxAdjust - minAdjust;
        LogUtils2.info(tag, "mMaxAdjust: " + maxAdjust + "mMinAdjust: " + minAdjust);
    }

    /**
     * For the "backstage" perform type only a text answer card is built; any other type gets an
     * adjuster card holding val within minAdjust..maxAdjust.
     */
    private BaseCardData buildCard(String performType, int val, String nlg) {
        BaseCardData notifyCardData;
        if (TextUtils.equals("backstage", performType)) {
            notifyCardData = new AnswerCardData(nlg);
        } else {
            notifyCardData = new SettingsAdjusterCardData(1, val, maxAdjust, nlg, minAdjust);
            notifyCardData.setTitleText(nlg);
            LogUtils2.debug("LuminanceHandler", notifyCardData.toString());
        }
        return notifyCardData;
    }

    /**
     * Builds the on/off card used by the auto branch and sends it straight to the dispatcher.
     */
    private void requestSwitchCard(String nlg, int switchType, boolean customType) {
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(nlg, switchType, customType);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
    }
    /**
     * This is a no-op; this handler acts only through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {
        
    }
}
