/*
 * Holds the settings exchanged between devices, serialized by Gson under the names in the
 * SerializedName annotations, so those names, not the Java field names, are what sender and
 * receiver must share. TransferMessageManager fills one instance from local settings before
 * sending and applies a received one afterwards. The field initializers act as defaults, because
 * Gson creates instances through the no-arg constructor: any key absent from the received JSON
 * keeps its initial value.
 */
package com.vivo.agent.service.mutualtransferservice;

import com.google.gson.annotations.SerializedName;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.PackageConstants;

public class TransferMessage {

    /**
     * The key-input and forbidden-AI flags are filled and applied only when
     * ExecutorStatus.isFeatureFlagSet() is true; otherwise backSwitch and powerSwitch carry the
     * wake-up settings.
     */
    @SerializedName("inputKey")
    private boolean inputEnabled = true;
    @SerializedName("forbiddenAiKey")
    private boolean forbiddenAiEnabled = true;
    /**
     * headsetEnabled and blueToothEnabled are filled and applied whatever the feature flag says.
     */
    @SerializedName("headsetKey")
    private boolean headsetEnabled = false;
    @SerializedName("blueToothKey")
    private boolean blueToothEnabled = true;
    /**
     * Copied raw to and from the Settings.System wake-up values, which read as 0 when unset,
     * matching this default.
     */
    @SerializedName("backSwitchKey")
    private int backSwitch = 0;
    @SerializedName("powerSwitchKey")
    private int powerSwitch = 0;
    @SerializedName("continuousDialogue")
    private boolean continuousDialogue = false;
    /**
     * These are the legacy speaker fields. When the sender's speaker id is 4 or higher, they are
     * forced to this alias, id 2 and the name yige; otherwise they mirror the New fields.
     */
    @SerializedName("voiceToneAliasKey")
    private String voiceToneAlias = PackageConstants.SpeakerAliasMapper.roleYige;
    @SerializedName("voiceToneIdKey")
    private int voiceToneId = 2;
    @SerializedName("voiceToneNameKey")
    private String voiceToneName = "yige";
    /**
     * There is no initializer, so these fields stay null and 0 when absent from the JSON. The
     * receiver then uses the legacy speaker fields, since it picks this set only when
     * voiceToneNameNew is non-empty.
     */
    @SerializedName("voiceToneAliasNewKey")
    private String voiceToneAliasNew;
    @SerializedName("voiceToneIdNewKey")
    private int voiceToneIdNew;
    @SerializedName("voiceToneNameNewKey")
    private String voiceToneNameNew;
    /**
     * Evaluated on every construction, including Gson's, so AgentApplication's context must
     * already exist whenever a message is created or parsed.
     */
    @SerializedName("customizeName")
    private String customizeName =
            AgentApplication.getContext().getString(R.string.none);

    /**
     * Restored into the ai_key_use_guide_show preference with commitDefaultValue, while the
     * speaker fields go through putDefaultValue.
     */
    @SerializedName("powerOrAiKeyIsShow")
    private boolean powerOrAiKeyIsShow = true;

    /**
     * The screen-reading fields (speaker, speed, batch limit and auto-jump flag) are always
     * overwritten by buildTransferMessage from ScreenTtsSpUtil. Their initial values therefore
     * only matter for a received message that lacks these keys.
     */
    @SerializedName("screenTtsPlayer")
    private String screenTtsPlayer = "x2_yige_news";

    @SerializedName("screenTtsSpeed")
    private int screenTtsSpeed = 1;

    @SerializedName("screenTtsBatch")
    private int screenTtsBatch = 5;

    @SerializedName("screenTtsAutoJumpForAmService")
    private boolean screenTtsAutoJumpForAmService = false;

    public boolean getScreenTtsAutoJumpForAmService() {
        return screenTtsAutoJumpForAmService;
    }

    public boolean getPowerOrAiKeyIsShow() {
        return powerOrAiKeyIsShow;
    }

    public void setPowerOrAiKeyIsShow(boolean useGuideShow) {
        powerOrAiKeyIsShow = useGuideShow;
    }

    public boolean getInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public boolean getForbiddenAiEnabled() {
        return forbiddenAiEnabled;
    }

    public void setForbiddenAiEnabled(boolean forbiddenAiEnabled) {
        this.forbiddenAiEnabled = forbiddenAiEnabled;
    }

    public boolean getHeadsetEnabled() {
        return headsetEnabled;
    }

    public void setHeadsetEnabled(boolean headsetEnabled) {
        this.headsetEnabled = headsetEnabled;
    }

    public boolean getBlueToothEnabled() {
        return blueToothEnabled;
    }

    public void setBlueToothEnabled(boolean blueToothEnabled) {
        this.blueToothEnabled = blueToothEnabled;
    }

    public int getBackSwitch() {
        return backSwitch;
    }

    public void setBackSwitch(int backSwitch) {
        this.backSwitch = backSwitch;
    }

    public int getPowerSwitch() {
        return powerSwitch;
    }

    public void setPowerSwitch(int powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    public boolean getContinuousDialogue() {
        return continuousDialogue;
    }

    public void setContinuousDialogue(boolean continuousDialogue) {
        this.continuousDialogue = continuousDialogue;
    }

    public String getVoiceToneAlias() {
        return voiceToneAlias;
    }

    public void setVoiceToneAlias(String voiceToneAlias) {
        this.voiceToneAlias = voiceToneAlias;
    }

    public int getVoiceToneId() {
        return voiceToneId;
    }

    public void setVoiceToneId(int voiceToneId) {
        this.voiceToneId = voiceToneId;
    }

    public String getVoiceToneName() {
        return voiceToneName;
    }

    public void setVoiceToneName(String voiceToneName) {
        this.voiceToneName = voiceToneName;
    }

    public String getVoiceToneAliasNew() {
        return voiceToneAliasNew;
    }

    public void setVoiceToneAliasNew(String voiceToneAliasNew) {
        this.voiceToneAliasNew = voiceToneAliasNew;
    }

    public int getVoiceToneIdNew() {
        return voiceToneIdNew;
    }

    public void setVoiceToneIdNew(int voiceToneIdNew) {
        this.voiceToneIdNew = voiceToneIdNew;
    }

    public String getVoiceToneNameNew() {
        return voiceToneNameNew;
    }

    public void setVoiceToneNameNew(String voiceToneNameNew) {
        this.voiceToneNameNew = voiceToneNameNew;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public void setCustomizeName(String customizeName) {
        this.customizeName = customizeName;
    }

    public String getScreenTtsPlayer() {
        return screenTtsPlayer;
    }

    public void setScreenTtsPlayer(String screenTtsPlayer) {
        this.screenTtsPlayer = screenTtsPlayer;
    }

    public int getScreenTtsSpeed() {
        return screenTtsSpeed;
    }

    public void setScreenTtsSpeed(int screenTtsSpeed) {
        this.screenTtsSpeed = screenTtsSpeed;
    }

    public int getScreenTtsBatch() {
        return screenTtsBatch;
    }

    public void setScreenTtsBatch(int screenTtsBatch) {
        this.screenTtsBatch = screenTtsBatch;
    }

    public void setScreenTtsAutoJumpForAmService(boolean screenTtsAutoJumpForAmService) {
        this.screenTtsAutoJumpForAmService = screenTtsAutoJumpForAmService;
    }

    @Override
    public String toString() {
        // Labels each value with its JSON key rather than its field name, so log lines can be
        // matched against the serialized form.
        return "TransferMessage{" +
                "inputKey=" + inputEnabled +
                ", forbiddenAiKey=" + forbiddenAiEnabled +
                ", headsetKey=" + headsetEnabled +
                ", blueToothKey=" + blueToothEnabled +
                ", backSwitchKey=" + backSwitch +
                ", powerSwitchKey=" + powerSwitch +
                ", continuousDialogue=" + continuousDialogue +
                ", voiceToneAliasKey='" + voiceToneAlias + '\'' +
                ", voiceToneIdKey=" + voiceToneId +
                ", voiceToneNameKey='" + voiceToneName + '\'' +
                ", voiceToneAliasNewKey='" + voiceToneAliasNew + '\'' +
                ", voiceToneIdNewKey=" + voiceToneIdNew +
                ", voiceToneNameNewKey='" + voiceToneNameNew + '\'' +
                ", customizeName='" + customizeName + '\'' +
                ", powerOrAiKeyIsShow=" + powerOrAiKeyIsShow +
                ", screenTtsPlayer='" + screenTtsPlayer + '\'' +
                ", screenTtsSpeed=" + screenTtsSpeed +
                ", screenTtsBatch=" + screenTtsBatch +
                ", screenTtsAutoJumpForAmService=" + screenTtsAutoJumpForAmService +
                '}';
    }
}
