package com.vivo.agent.business.chatmode.model;

/**
 * A pet skill as the game page passes it to "showPetSkillPopUp" (read with Gson).
 */
public class ChatModel {
    private String skillName;
    private String iconUrl;
    private String animationUrl;

    public String getSkillName() {
        return skillName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }
}
