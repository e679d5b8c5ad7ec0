/*
 * Sets the assistant's speaking voice ("role") from a voice command. handleCommand and
 * handleCommandWithAction parse the command, store the NLG and role name, and call
 * applyOrPromptRole. Without a role it opens the speaker settings page. With a role, applyRole
 * either offers a numbered list of roles or maps the name to a speaker code and tone id, checks
 * offline availability, saves the choice, reports it and switches the speaker. roleOptions and
 * cardData persist on the instance, so a later "client.select_list" command picks from the list
 * built when the card was shown. selectRoleByNumber then re-enters applyOrPromptRole with the
 * chosen name.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.helper.FoldScreenUtil;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpeakerUtil.SpeakerAliasMapper;
import com.vivo.agent.business.homecard.HomeCardStatus;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.report.CardParams;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AppellationSelectCardData;
import com.vivo.agent.offline.OfflineSpeakerManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JoviVoiceRoleSettingHandler extends AbsSettingHandler {
    public final String tag = "VoiceRoleSettingHandler";
    private String nlg;
    private String roleName;
    /**
     * Set only when the option card is shown; applyRole later uses it to decide whether to display
     * the NLG.
     */
    private AppellationSelectCardData cardData;
    /**
     * Numbered options from the last buildRoleOptions call; list position plus one equals the
     * spoken number.
     */
    private List<AppellationSelectCardData.AppellationItem> roleOptions;

    public JoviVoiceRoleSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils.i(tag, "HandleCommand:VoiceRoleSettingHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        this.nlg = intentCommand.getNlg();
        this.roleName = intentCommand.getPayload().get("role");
        LogUtils.i(tag, "broadcastRole = " + roleName);
        applyOrPromptRole(intentCommand, null);
    }

    /**
     * Same as handleCommand, but forwards an action such as "client.select_list" so a numbered
     * reply can be resolved.
     */
    public void handleCommandWithAction(String command, String action) {
        LogUtils.i(tag, "HandleCommand:VoiceRoleSettingHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        this.nlg = intentCommand.getNlg();
        this.roleName = intentCommand.getPayload().get("role");
        LogUtils.i(tag, "broadcastRole = " + roleName + ",action " + action);
        applyOrPromptRole(intentCommand, action);
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void applyOrPromptRole(IntentCommand intentCommand, String action) {
        // A null or empty role opens speaker settings, replies "success" and sets nothing.
        if (roleName == null || roleName.length() < 1) {
            Intent intent;

            boolean isFoldable = FoldScreenUtil.isFoldable();
            // Foldables open the engine settings screen through a deep link to the speaker
            // sub-setting. Other devices use the broadcast-settings action. Either way, setPackage
            // keeps the intent inside this app.
            if (isFoldable) {
                intent = EngineSettingsMainActivity.createIntent(AgentApplication.getContext());
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("agent://enginesetting?subSetting=speakersetting"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent("vivo.intent.action.NEW_JOVI_BROADCAST_SETTINGS");
                if (ActivityFlagUtil.needNewTaskFlag()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            intent.setPackage(AgentApplication.getContext().getPackageName());
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
            EventDispatcher.getInstance().requestNlg(mContext.getString(R.string.voice_choose_recommend), true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // Always passes isOnline as true, so buildRoleOptions always includes the xiaomeng
            // option.
            applyRole(intentCommand, action, true);
        }
    }

    private void applyRole(IntentCommand intentCommand, String action, boolean isOnline) {
        notifyAgent2();
        boolean isFemaleGroup = TextUtils.equals(mContext.getResources().getString(R.string.broadcast_group_female), roleName);
        // The female-group name asks the user to choose a role rather than naming one, so a list
        // is shown. With "client.select_list", the user's number is resolved against that list
        // instead.
        if (TextUtils.isEmpty(roleName) || isFemaleGroup) {
            LogUtils.i(tag, "voice role name " + roleName);
            if (TextUtils.equals(action, "client.select_list")) {
                selectRoleByNumber(intentCommand);
            } else {
                buildRoleOptions(isFemaleGroup, isOnline);
                showRoleOptionsCard(intentCommand);
            }
        } else {
            // Captured before switching so the report can record the previous speaker.
            String preRole = SmartVoiceManager.getInstance().getCurrentSpeaker();
            // Defaults used when the name matches no alias; report role "1" is then sent with
            // them.
            String speaker = "vivoHelper";
            int voiceTone = 0;
            Map<String, String> report = new HashMap<String, String>();
            report.put("switch", "2");
            if (TextUtils.equals(roleName, SpeakerAliasMapper.roleFemale)) {
                speaker = "vivoHelper";
                voiceTone = 0;
                report.put("role", "1");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.roleMale)) {
                speaker = "yunye";
                voiceTone = 1;
                report.put("role", "5");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasXiaomeng)) {
                speaker = "yige_child";
                voiceTone = 3;
                report.put("role", "4");
                // Before switching to the child voice, the current speaker is saved under
                // "last_speaker".
                AgentPreferences.putValue("speaker_file", "last_speaker", SmartVoiceManager.getInstance().getCurrentSpeaker());
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.roleYige)) {
                speaker = "yige";
                voiceTone = 2;
                report.put("role", "3");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasXiaoliang)) {
                speaker = "yunye";
                voiceTone = 1;
                // The xiaoliang alias maps to the same speaker as the male role, but its NLG is
                // replaced. One text is used when that speaker is already active and another when
                // it is being pushed.
                if (TextUtils.equals(SmartVoiceManager.getInstance().getCurrentSpeaker(), "yunye")) {
                    nlg = mContext.getString(R.string.male_voice_offline);
                } else {
                    nlg = mContext.getString(R.string.male_voice_offline_push);
                }
                report.put("role", "5");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasWanqing)) {
                speaker = "wanqing";
                voiceTone = 4;
                report.put("role", "9");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasXiaofu)) {
                speaker = "xiaofu";
                voiceTone = 5;
                report.put("role", "10");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasXiaoming)) {
                speaker = "xiaoming";
                voiceTone = 6;
                report.put("role", "11");
            } else if (TextUtils.equals(roleName, SpeakerAliasMapper.aliasYiyi)) {
                speaker = "yiyi";
                voiceTone = 7;
                report.put("role", "12");
            } else {
                report.put("role", "1");
            }

            // Switching is refused only when all three hold: no network, offline mode on, and the
            // target speaker not downloaded. For example, choosing "wanqing" offline without its
            // file shows the error card, and no setting changes.
            if (!NetworkUtils.isNetworkAvailable()
                    && OfflineSpeakerManager.getInstance(AgentApplication.getContext()).isOfflineEnabled()
                    && !OfflineSpeakerManager.getInstance(AgentApplication.getContext()).isSpeakerDownloaded(speaker)) {
                // 所要切换的音色未下载，当前无网络，无法切换到指定音色！
                nlg = AgentApplication.getContext().getString(R.string.speaker_select_err_tip);
                AnswerCardData cardData = new AnswerCardData(nlg);
                List<String> recommendList = new ArrayList<>();
                recommendList.add(AgentApplication.getContext().getString(R.string.offline_recommend_voice));
                recommendList.add(AgentApplication.getContext().getString(R.string.offline_recommend_set_network));
                cardData.setRecommendList(recommendList);
                cardData.setMustShow(false);
                cardData.setFavorFlag(false);
                cardData.setErrorType(AnswerCardData.ERROR_TYPE_NO_NETWORK);
                cardData.setStartCardFlag(true);
                EventDispatcher.getInstance().requestCardView(cardData);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                // pre_role is the code of the speaker active before the switch; is_online and
                // is_download are "1" or "0" flags.
                report.put("pre_role", SpeakerAliasMapper.toSpeakerCode(preRole));
                report.put("is_online", NetworkUtils.isNetworkAvailable() ? "1" : "0");
                report.put("is_download", OfflineSpeakerManager.getInstance(AgentApplication.getContext()).isSpeakerDownloaded(speaker) ? "1" : "0");

                // The choice is stored three ways: speaker name, spoken alias and tone id. The
                // same tone id also goes to the system setting "voice_tone".
                Map<String, Object> defaults = new HashMap<>();
                defaults.put("speaker_key_name", speaker);
                defaults.put("speaker_key_alias", roleName);
                defaults.put("speaker_key_id", voiceTone);
                AgentPreferences.putAllDefaultValues(defaults);
                Settings.System.putInt(mContext.getContentResolver(), "voice_tone", voiceTone);
                HomeCardStatus.INSTANCE.addShowStatus(16);
                DataReportUtil.getInstance().scheduleReport("014|004|01|032", report);
                // Speaker mode is changed only while the mic is open, and always before
                // setSpeaker.
                if (SmartVoiceManager.getInstance().isMicOpen()) {
                    SmartVoiceManager.getInstance().setSpeakerMode(3);
                }
                SmartVoiceManager.getInstance().setSpeaker(speaker);

                // After an option card was shown, the NLG is displayed only if the card asks for
                // it. Otherwise the card is marked to need NLG next time and nothing is displayed
                // now. Without a card, the NLG is displayed and the float window hides after 6000
                // ms.
                if (cardData != null) {
                    if (cardData != null && cardData.isNeedNlg()) {
                        EventDispatcher.getInstance().requestDisplay(nlg);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6000, true);
                    } else {
                        cardData.setNeedNlg(true);
                    }
                } else {
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6000, true);
                }
                EventDispatcher.getInstance().onRespone("success");
            }
        }
    }

    /**
     * Non-female group: 1 female, 2 male, 3 yige, then 4 xiaomeng when online. Female group: 1
     * female, 2 yige, then 3 xiaomeng when online.
     */
    private void buildRoleOptions(boolean isFemaleGroup, boolean isOnLine) {
        AppellationSelectCardData.AppellationItem role1 = new AppellationSelectCardData.AppellationItem("1.", SpeakerAliasMapper.roleFemale);
        roleOptions = new ArrayList<>();
        roleOptions.add(role1);
        if (!isFemaleGroup) {
            AppellationSelectCardData.AppellationItem role2 = new AppellationSelectCardData.AppellationItem("2.", SpeakerAliasMapper.roleMale);
            roleOptions.add(role2);
            AppellationSelectCardData.AppellationItem role3 = new AppellationSelectCardData.AppellationItem("3.", SpeakerAliasMapper.roleYige);
            roleOptions.add(role3);
            if (isOnLine) {
                AppellationSelectCardData.AppellationItem role4 = new AppellationSelectCardData.AppellationItem("4.", SpeakerAliasMapper.aliasXiaomeng);
                roleOptions.add(role4);
            }
        } else {
            AppellationSelectCardData.AppellationItem role2 = new AppellationSelectCardData.AppellationItem("2.", SpeakerAliasMapper.roleYige);
            roleOptions.add(role2);
            if (isOnLine) {
                AppellationSelectCardData.AppellationItem role3 = new AppellationSelectCardData.AppellationItem("3.", SpeakerAliasMapper.aliasXiaomeng);
                roleOptions.add(role3);
            }
        }
    }

    /**
     * Does nothing if no options were built.
     */
    private void showRoleOptionsCard(IntentCommand intentCommand) {
        if (!CollectionUtils.isEmpty(roleOptions)) {
            Map<String, String> slotMap = CardParams.buildSimpleCard(
                    intentCommand.getIntent(),
                    intentCommand.getAppName(),
                    "", 0,
                    "",
                    "");

            JSONArray items = new JSONArray();
            // listlen counts every option, while list_content holds only the non-empty names as a
            // JSON array string.
            slotMap.put("listlen", String.valueOf(roleOptions.size()));
            if (roleOptions.size() > 0) {
                for (AppellationSelectCardData.AppellationItem item : roleOptions) {
                    String s = item.getName();
                    if (!TextUtils.isEmpty(s)) {
                        items.put(s);
                    }
                }
            }

            slotMap.put("list_content", items.toString());
            cardData = new AppellationSelectCardData(nlg, roleOptions);
            cardData.setSlot(slotMap);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            EventDispatcher.getInstance().requestCardView(cardData, slotMap);
            // Replies "userinteraction" instead of "success", so the dialogue stays open for the
            // user's choice.
            EventDispatcher.getInstance().onRespone("userinteraction");
        }
    }

    /**
     * Depends on roleOptions built by an earlier option card on this instance. A missing or blank
     * "number" counts as 0.
     */
    protected void selectRoleByNumber(IntentCommand intentCommand) {
        try {
            Map<String, String> payload = intentCommand.getPayload();
            int number = 0;
            if (!CollectionUtils.isEmpty(payload)) {
                String numberStr = payload.get("number");
                if (!TextUtils.isEmpty(numberStr)) {
                    number = Integer.valueOf(numberStr);
                }
            }

            // Valid numbers are 1 to the list size. With four options, "2" picks index 1, the male
            // role. Zero or out-of-range numbers show the card again.
            if (number > 0 && number <= roleOptions.size()) {
                roleName = roleOptions.get(number - 1).getName();
                // If the chosen role is already active, the NLG says so. Otherwise a set-role
                // message is built only when the server sent no NLG.
                if (TextUtils.equals(getCurrentRoleAlias(), roleName)) {
                    nlg = mContext.getString(R.string.already_set_speak_role, roleName);
                } else if (TextUtils.isEmpty(nlg)) {
                    nlg = mContext.getString(R.string.set_speak_role, roleName);
                }
                applyOrPromptRole(intentCommand, null);
            } else {
                showRoleOptionsCard(intentCommand);
            }

        } catch (NumberFormatException e) {
            LogUtils.d(tag, "number not a number: " + intentCommand.getPayload().get("number"));
        }
    }

    /**
     * Converts the four speaker codes with aliases (female, male, yige, child) to their aliases.
     * Any other code, or null, is returned unchanged.
     */
    private String getCurrentRoleAlias() {
        String roleName = SmartVoiceManager.getInstance().getCurrentSpeaker();
        if (TextUtils.equals(roleName, "vivoHelper")) roleName = SpeakerAliasMapper.roleFemale;
        else if (TextUtils.equals(roleName, "yunye")) roleName = SpeakerAliasMapper.roleMale;
        else if (TextUtils.equals(roleName, "yige")) roleName = SpeakerAliasMapper.roleYige;
        else if (TextUtils.equals(roleName, "yige_child"))
            roleName = SpeakerAliasMapper.aliasXiaomeng;
        return roleName;
    }
}
