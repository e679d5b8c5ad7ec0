package com.vivo.agent.model.carddata;

/**
 * A chat skill offered in chat mode: name, description, icon and the page it opens.
 */
public class ChatSkillCardData extends BaseCardData {
    public static final int CARD_TYPE = 61;

    private String skillName;
    private String skillDescription;
    private String skillIcon;
    private String link;
    private int ttsState;

    public ChatSkillCardData(String skillName, String skillDescription, String skillIcon, String link) {
        super(CARD_TYPE);
        this.skillName = skillName;
        this.skillDescription = skillDescription;
        this.skillIcon = skillIcon;
        this.link = link;
    }

    public String getSkillName() {
        return skillName;
    }

    public String getSkillDescription() {
        return skillDescription;
    }

    public String getSkillIcon() {
        return skillIcon;
    }

    public String getLink() {
        return link;
    }

    public int getTtsState() {
        return ttsState;
    }

    public void setTtsState(int ttsState) {
        this.ttsState = ttsState;
    }
}
