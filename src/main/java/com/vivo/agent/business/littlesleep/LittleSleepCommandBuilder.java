/*
 * Turns a parsed sleep-music voice command into player actions, card updates and a spoken or
 * displayed reply. generateCommand first stops a running continuous dialogue when duplex is off,
 * then branches on the command name. Play control maps the operation slot onto media transport
 * controls, play music builds a star or white-noise track list and a countdown card, stop alarm
 * resets the sleep timer, and local card shows the sleep card. Play music, local card and any
 * other non-empty command share the reply at the end, while an empty command gets no reply.
 * countDownEnabled carries play music's timer decision to onTtsComplete, which may run later.
 */
package com.vivo.agent.business.littlesleep;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.intentparser.CommandBuilder;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.model.bean.littlesleep.LittleSleepStarBean;
import com.vivo.agent.model.bean.littlesleep.LittleSleepWhiteNoiseBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.business.littlesleep.view.LittleSleepViewManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.util.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LittleSleepCommandBuilder extends CommandBuilder {
    /**
     * Set to true by each play-music command and to false when its time slot is zero or negative.
     * It is read whenever the list update finally runs.
     */
    private boolean countDownEnabled;

    public LittleSleepCommandBuilder(Context context) {
        super(context);
    }

    /**
     * The spoken sentence is passed on as the command name that generateCommand branches on.
     */
    @Override
    public void buildCommand(LocalSceneItem item, String sentence) {
        generateCommand(item, sentence);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        LogUtils.d("LittleSleepCommandBuilder", item.toString());
        LittleSleepViewManager.getInstance().setNeedTts(true);
        int operationType;
        // Default reply from the NLG "tts" entry; some branches replace it with a fixed string.
        String text = item.getNlg().get("tts");
        boolean isDuplexEnabled = SpeechManager.getInstance().isDuplexEnabled();
        // Only when duplex is off and continuous dialogue is on: a recording in progress ends the
        // scene, otherwise listening stops as if the user ended it.
        if (!isDuplexEnabled && SpeechManager.getInstance().isContinuousDialogueEnabled()) {
            if (SmartVoiceManager.getInstance().isRecording()) {
                SpeechManager.getInstance().endScene();
            } else {
                SpeechManager.getInstance().onStopByUser();
            }
        }
        if (!TextUtils.isEmpty(command)) {
            if (command.equals("brain_music.play_control")) {
                String operation = item.getSlot().get("operation");
                // Needs both an operation and transport controls; without either, the failure tip
                // is spoken and displayed and the command fails.
                if (!TextUtils.isEmpty(operation) && LittleSleepViewManager.getInstance().getTransportControls() != null) {
                    // "continue" and "play" both end in play(). An unknown operation maps to -1,
                    // which does nothing but still reports success with the answer card.
                    switch (operation) {
                        case "play":
                            operationType = 1;
                            break;
                        case "pause":
                            operationType = 2;
                            break;
                        case "previous_song":
                            operationType = 4;
                            break;
                        case "next_song":
                            operationType = 3;
                            break;
                        case "continue":
                            operationType = 0;
                            break;
                        default:
                            operationType = -1;
                            break;
                    }
                    switch (operationType) {
                        case -1:
                            break;

                        case 0:
                        case 1:
                            LittleSleepViewManager.getInstance().getTransportControls().play();
                            break;
                        case 2:
                            LittleSleepViewManager.getInstance().getTransportControls().pause();
                            break;
                        case 3:
                            LittleSleepViewManager.getInstance().getTransportControls().skipToNext();
                            break;
                        case 4:
                            LittleSleepViewManager.getInstance().getTransportControls().skipToPrevious();
                            break;

                    }
                    EventDispatcher.getInstance().requestCardView(new AnswerCardData(text));
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                } else {
                    text = mContext.getString(R.string.setting_fail_tips);
                    EventDispatcher.getInstance().requestNlg(text, true);
                    EventDispatcher.getInstance().requestDisplay(text, false);
                    EventDispatcher.getInstance().onRespone("failure");
                    return;
                }
            } else if ("brain_music.play_music".equals(command)) {
                // A news card on screen is closed before the sleep card replaces it.
                if (NewsCardServiceManager.getInstance().isDisplayed()) {
                    NewsCardServiceManager.getInstance().exitNewsCard(false);
                }
                // Clears the current media before a new list is built, then enables the countdown
                // by default.
                LittleSleepViewManager.getInstance().clearCurrentMedia();
                List list = new ArrayList<>();
                this.countDownEnabled = true;

                // 设置定时器时间
                String timeString = item.getSlot().get("time_formatted");
                String type = item.getSlot().get("type");
                boolean isStarType=false;
                // Only type "star" builds star beans; any other or missing type builds white-noise
                // beans.
                if (!TextUtils.isEmpty(type) && "star".equals(type)) {
                        LogUtils.d("LittleSleepCommandBuilder", "star type ");
                        isStarType = true;
                }
                // Default timer of 2400 seconds. A time slot that fails to parse keeps this value
                // and still passes the zero check below.
                long countDown = 40 * 60;
                if(!TextUtils.isEmpty(timeString)){
                    try{
                        countDown = Long.parseLong(timeString);
                        LogUtils.d("LittleSleepCommandBuilder", "countDown " + countDown);
                    }catch (Exception e){
                        LogUtils.e("LittleSleepCommandBuilder", "get time " + e.getMessage());
                    }
                    // For example, "0" turns the countdown off and sets the timer to 0, while
                    // "600" sets 600000 ms. No slot at all gives 2400000 ms, matching the 2400
                    // kept for the card.
                    if(countDown <= 0){
                        countDownEnabled=false;
                        LittleSleepViewManager.getInstance().updateTimer(0, 5000);
                    } else {
                        LittleSleepViewManager.getInstance().updateTimer(countDown*1000, 3000);
                    }
                } else {
                    LittleSleepViewManager.getInstance().updateTimer(40 * 60 * 1000, 3000);
                }

                // 修改tts
                if (TextUtils.isEmpty(PreferenceUtils.getString(mContext,
                        "sleep_last_song", (String) null))
                        && TextUtils.isEmpty(PreferenceUtils.getString(mContext, "sleep_last_star", (String) null))) {
                    LogUtils.d("LittleSleepCommandBuilder", "first use");
                    if (!TextUtils.isEmpty(item.getSlot().get("time_format"))
                            && "false".equals(item.getSlot().get("time_format"))) {
                        text = mContext.getString(R.string.sleep_time_not_support);
                    } else {
                        text = isStarType? mContext.getString(R.string.sleep_first_lead_star):mContext.getString(R.string.sleep_first_lead_white);
                    }
                }


                // A bad songs value, or an entry missing a key, stops the loop. The failure is
                // reported and the command ends without building the card below.
                try {
                    //json数据提取
                    JSONArray jsonArray = new JSONArray(item.getSlot().get("songs"));
                    // Every entry must carry all six keys, even though star beans ignore cover_pic
                    // and type, and white-noise beans ignore album.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        String album = jsonArray.getJSONObject(k).getString("album");
                        String img = jsonArray.getJSONObject(k).getString("img");
                        String cover = jsonArray.getJSONObject(k).getString("cover_pic");
                        String mp3 = jsonArray.getJSONObject(k).getString("mp3");
                        String name = jsonArray.getJSONObject(k).getString("name");
                        String whiteType = jsonArray.getJSONObject(k).getString("type");

                        if(isStarType){
                            list.add(new LittleSleepStarBean(mp3, null, null, null, name, album, 0, img));
                        }else {
                            list.add(new LittleSleepWhiteNoiseBean(whiteType, img, name, mp3, null, cover));
                        }

                    }
                } catch (Exception e) {
                    LogUtils.e("LittleSleepCommandBuilder", "json prase ", e);
                    EventDispatcher.getInstance().requestNlg(mContext.getString(R.string.setting_fail_tips), true);
                    EventDispatcher.getInstance().onRespone("failure");
                    return;
                }
                // Card type 1 is star and 0 is white noise. The countdown is stored in
                // milliseconds, so a zero or negative slot value stays at that value.
                LittleSleepCardData data = new LittleSleepCardData(isStarType?1:0, list);
                LittleSleepViewManager.getInstance().setmCardData(data);
                data.setTitleText(text);
                data.setmCountDown(countDown*1000);
                EventDispatcher.getInstance().requestCardView(data);
                final List mediaList = list;
                // Dismissing the sleep card is queued on the main thread after the card view
                // request.
                TaskExecutor.getInstance().scheduleOnMain(() -> dismissSleepView());
                LogUtils.d("LittleSleepCommandBuilder", " isbutton: "+SmartVoiceManager.getInstance().isSpeechMode());
                // With voice broadcast on and outside speech mode, the list update waits for the
                // TTS trigger. Otherwise, it runs at once. Both paths reach the shared reply, which
                // alone answers the command, at the end.
                if ((Boolean) AgentPreferences.getDefaultValue("voice_broadcast", true)
                        && !SmartVoiceManager.getInstance().isSpeechMode()) {
                    IntentTriggerManager.getInstance().initTriggerRunnable(() -> onTtsComplete(mediaList), 3);
                } else {
                    LittleSleepViewManager.getInstance().updateList(mediaList, countDownEnabled);
                }
            } else if ("brain_music.stop_alarm".equals(command)) {
                // An executable value of "1" only asks back with the reply text and reports
                // success, leaving the timer untouched.
                if ("1".equals(item.getExecutable())) {
                    EventDispatcher.getInstance().requestAsk(text);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }

                String timeString = item.getSlot().get("time_formatted");
                // Needs a time slot and a sleep card on screen. For example, "1800" sets the timer
                // to 1800000 ms, and zero or less also pauses playback when controls exist.
                if (!TextUtils.isEmpty(timeString) && LittleSleepViewManager.getInstance().isSleepCardShowing()) {
                    try {
                        long countDown = Long.parseLong(timeString);
                        if (countDown <= 0 && LittleSleepViewManager.getInstance().getTransportControls() != null) {
                            LittleSleepViewManager.getInstance().getTransportControls().pause();
                        }
                        LittleSleepViewManager.getInstance().updateTimer(countDown * 1000, 0);
                    } catch (Exception e) {
                        text = mContext.getString(R.string.setting_fail_tips);
                        EventDispatcher.getInstance().requestNlg(text, true);
                        EventDispatcher.getInstance().requestDisplay(text, true);
                        EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                        return;
                    }
                    // Success here only displays the reply text; it is not spoken, unlike the
                    // shared reply at the end.
                    EventDispatcher.getInstance().requestDisplay(text, true);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                } else {
                    text = mContext.getString(R.string.setting_fail_tips);
                    EventDispatcher.getInstance().requestNlg(text, true);
                    EventDispatcher.getInstance().requestDisplay(text, true);
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                    return;
                }
            } else if ("brain_music.local_card".equals(command)) {
                // Shows the card and then falls through to the shared reply.
                LittleSleepViewManager.getInstance().showSleepCard();
            }
            EventDispatcher.getInstance().requestNlg(text, true);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * Static helper so the main-thread task holds no reference to the builder.
     */
    private static void dismissSleepView() {
        LittleSleepViewManager.getInstance().dismissSleepCard();
    }

    /**
     * Reads countDownEnabled when it runs, so a play-music command handled in between changes the
     * value used.
     */
    private void onTtsComplete(List list) {
        LogUtils.d("LittleSleepCommandBuilder", "tts complete");
        LittleSleepViewManager.getInstance().updateList(list, countDownEnabled);
    }
}
