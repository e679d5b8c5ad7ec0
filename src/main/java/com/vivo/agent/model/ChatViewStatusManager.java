package com.vivo.agent.model;

/**
 * State of the chat (small talk) mode: whether it is on and with which model (for example
 * "chitchat_mode" or "xiaoice_mode"), and whether the play-ground page is resumed.
 */
public class ChatViewStatusManager {
    private static final ChatViewStatusManager INSTANCE = new ChatViewStatusManager();

    private boolean chatModelEnabled;
    private String modelName;
    private boolean vPlayResumeFlag;

    public static ChatViewStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isChatModelEnabled() {
        return chatModelEnabled;
    }

    public void setChatModel(boolean enabled, String modelName) {
        this.chatModelEnabled = enabled;
        this.modelName = enabled ? modelName : null;
    }

    public String getModelName() {
        return modelName;
    }

    public boolean isXiaoiceMode() {
        return chatModelEnabled && "xiaoice_mode".equals(modelName);
    }

    public boolean getVPlayResumeFlag() {
        return vPlayResumeFlag;
    }

    public void setVPlayResumeFlag(boolean vPlayResumeFlag) {
        this.vPlayResumeFlag = vPlayResumeFlag;
    }
}
