/*
 * Converts between this device's assistant settings and a TransferMessage. buildTransferMessage
 * gathers values from ExecutorStatus, Settings.System, AgentPreferences and ScreenTtsSpUtil, and
 * applyTransferMessage writes a received message back into the same stores. Both methods branch on
 * ExecutorStatus.isFeatureFlagSet(): with the flag set, the key-input and forbidden-AI flags
 * travel, and otherwise the back-key and power-key wake-up switches do. Each device checks its own
 * flag, so when the two flags differ, the receiver applies fields that the sender left at their
 * TransferMessage defaults.
 */
package com.vivo.agent.service.mutualtransferservice;

import android.content.Context;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

/**
 * 数据恢复同步到sp和settings.db方法
 */
public class TransferMessageManager {
    private final String tag = "TransferMessageManager";
    /**
     * The instance that buildTransferMessage creates lazily and returns on every call.
     */
    private TransferMessage transferMessage;
    /**
     * 将接收到的数据应用到本机设置
     */
    public void applyTransferMessage(TransferMessage transferMessage) {
        // 耳机
        ExecutorStatus.getInstance().setHeadsetToggle(AgentApplication.getContext(), transferMessage.getHeadsetEnabled());
        // 蓝牙
        ExecutorStatus.setOtherBluetoothSwitch(transferMessage.getBlueToothEnabled());
        // The values written in either branch come from the branch the sender took, not from this
        // device's own state.
        if (ExecutorStatus.isFeatureFlagSet()) {
            // 按键输入开关
            ExecutorStatus.getInstance().setJoviKeyInput(transferMessage.getInputEnabled());
            // 禁用ai键
            ExecutorStatus.setForbidAiKeyWhenLand(transferMessage.getForbiddenAiEnabled());
        } else {
            // 背键唤醒
            Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", transferMessage.getBackSwitch());
            // 电源键唤醒
            Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", transferMessage.getPowerSwitch());
        }
        //jovikey使用引导
        AgentPreferences.commitDefaultValue("ai_key_use_guide_show", transferMessage.getPowerOrAiKeyIsShow());
        // 语音发音人
        if (transferMessage.getVoiceToneNameNew() != null && transferMessage.getVoiceToneNameNew().length() >= 1) {
            // A non-empty New speaker name selects the New fields; otherwise the legacy set is
            // used. For example, a sender with speaker id 5 sends New id 5 and legacy id 2, so
            // this branch restores 5 where the fallback would restore 2.
            LogUtils2.info(tag, "set voice name key");
            AgentPreferences.putDefaultValue("speaker_key_alias", transferMessage.getVoiceToneAliasNew());
            AgentPreferences.putDefaultValue("speaker_key_name", transferMessage.getVoiceToneNameNew());
            AgentPreferences.putDefaultValue("speaker_key_id", transferMessage.getVoiceToneIdNew());
            // The speaker id is stored both in preferences and in the voice_tone system setting,
            // and the name is then passed to SmartVoiceManager.
            Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "voice_tone", transferMessage.getVoiceToneIdNew());
            SmartVoiceManager.getInstance().setSpeaker(transferMessage.getVoiceToneNameNew());
        } else {
            LogUtils2.info(tag, "set voice name new key");
            AgentPreferences.putDefaultValue("speaker_key_alias", transferMessage.getVoiceToneAlias());
            AgentPreferences.putDefaultValue("speaker_key_name", transferMessage.getVoiceToneName());
            AgentPreferences.putDefaultValue("speaker_key_id", transferMessage.getVoiceToneId());
            Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "voice_tone", transferMessage.getVoiceToneId());
            SmartVoiceManager.getInstance().setSpeaker(transferMessage.getVoiceToneName());
        }
        // 助手昵称
        if (!AppSettings.getInstance().updateInstructionDialog()) {
            // Where the nickname goes depends on two checks. With updateInstructionDialog() false,
            // it is parked in the transfer preferences under agent_appellation_before_agree.
            // Otherwise it becomes agent_appellation only when no account is logged in, and it is
            // not stored at all when one is.
            AgentPreferences.putValue("com.vivo.agent_transfer_sp", "agent_appellation_before_agree", transferMessage.getCustomizeName());
        } else if (!AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            AgentPreferences.putDefaultValue("agent_appellation", transferMessage.getCustomizeName());
        }
        // 连续对话
        SpeechManager.getInstance().setContinuousDialogue(transferMessage.getContinuousDialogue());
        // 恢复标示
        AgentPreferences.putValue("com.vivo.agent_transfer_sp", "transfer_service_is_yes", true);
        // ScreenTts 项的恢复
        ScreenTtsSpUtil.setTtsLimit(transferMessage.getScreenTtsBatch());
        ScreenTtsSpUtil.setTtsSpeed(transferMessage.getScreenTtsSpeed());
        ScreenTtsSpUtil.setTtsSpeaker(transferMessage.getScreenTtsPlayer());
        ScreenTtsSpUtil.setAutoJumpSynced(transferMessage.getScreenTtsAutoJumpForAmService());
        // 同步 ScreenTts 设置
        Context context = AgentApplication.getContext();
        // Each screen-reading value is pushed again through a sync call with the application
        // context after being stored; the auto-jump flag is only stored.
        ScreenTtsSpUtil.syncTtsLimit(context, transferMessage.getScreenTtsBatch());
        ScreenTtsSpUtil.syncTtsSpeed(context, transferMessage.getScreenTtsSpeed());
        ScreenTtsSpUtil.syncTtsSpeaker(context, transferMessage.getScreenTtsPlayer());
    }

    /**
     * 从本机设置收集待迁移的数据
     */
    public TransferMessage buildTransferMessage() {
        // Because the same instance is refilled, any field set only in one feature-flag branch
        // keeps whatever an earlier call or the defaults left in it.
        if (transferMessage == null) {
            transferMessage = new TransferMessage();
        }
        // 蓝牙
        transferMessage.setBlueToothEnabled(ExecutorStatus.getInstance().isOtherBluetoothSwitchOn());
        // 耳机
        transferMessage.setHeadsetEnabled(ExecutorStatus.getInstance().isHeadsetToggle(AgentApplication.getContext()));
        // Mirrors the branch in applyTransferMessage, so each field pair is read only under the
        // same flag value that decides whether it is applied.
        if (ExecutorStatus.isFeatureFlagSet()) {
            // 按键输入开关
            transferMessage.setInputEnabled(ExecutorStatus.getInstance().isJoviKeyInputEnabled());
            // 禁用ai键
            transferMessage.setForbiddenAiEnabled(ExecutorStatus.getInstance().isForbidAiKeyWhenLand());
        } else {
            // 背键唤醒
            transferMessage.setBackSwitch(Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", 0));
            // 电源键唤醒
            transferMessage.setPowerSwitch(Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 0));
        }
        // 语音发音人
        transferMessage.setVoiceToneAliasNew((String) AgentPreferences.getDefaultValue("speaker_key_alias",
                PackageConstants.SpeakerAliasMapper.roleYige));
        // Both speaker sets are read from the same preferences; the casts assume each stored value
        // has the cast type.
        transferMessage.setVoiceToneIdNew((int) AgentPreferences.getDefaultValue("speaker_key_id", 2));
        transferMessage.setVoiceToneNameNew((String) AgentPreferences.getDefaultValue("speaker_key_name",
                "yige"));
        // Ids of 4 and above travel only in the New fields, while the legacy set gets the yige
        // defaults; lower ids go into both sets. For example, stored id 3 gives legacy 3 and New
        // 3, while stored id 6 gives legacy 2 and New 6.
        if ((int) AgentPreferences.getDefaultValue("speaker_key_id", 2) >= 4) {
            transferMessage.setVoiceToneAlias(PackageConstants.SpeakerAliasMapper.roleYige);
            transferMessage.setVoiceToneId(2);
            transferMessage.setVoiceToneName("yige");
        } else {
            transferMessage.setVoiceToneAlias((String) AgentPreferences.getDefaultValue("speaker_key_alias",
                    PackageConstants.SpeakerAliasMapper.roleYige));
            transferMessage.setVoiceToneId((int) AgentPreferences.getDefaultValue("speaker_key_id", 2));
            transferMessage.setVoiceToneName((String) AgentPreferences.getDefaultValue("speaker_key_name",
                    "yige"));
        }
        // 助手昵称
        transferMessage.setCustomizeName((String) AgentPreferences.getDefaultValue("agent_appellation",
                AgentApplication.getContext().getString(R.string.none)));
        // 连续对话
        transferMessage.setContinuousDialogue((boolean) AgentPreferences.getDefaultValue("jovi_continuous_dialogue", false));
        //jovi key使用引导
        transferMessage.setPowerOrAiKeyIsShow((boolean) AgentPreferences.getDefaultValue("ai_key_use_guide_show", true));
        //screen限制条数，发音人以及语速
        transferMessage.setScreenTtsBatch(ScreenTtsSpUtil.getTtsLimit());
        transferMessage.setScreenTtsSpeed(ScreenTtsSpUtil.getTtsSpeed());
        transferMessage.setScreenTtsPlayer(ScreenTtsSpUtil.getDefaultSpeaker());
        // All four screen-reading fields are filled, matching the four setters that
        // applyTransferMessage calls.
        transferMessage.setScreenTtsAutoJumpForAmService(ScreenTtsSpUtil.isAutoJumpSynced());
        return transferMessage;
    }
}
