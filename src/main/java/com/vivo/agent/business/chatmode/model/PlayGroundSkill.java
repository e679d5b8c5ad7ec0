/*
 * Gson target for one entry in the "data" array of the playground responses: a skill type, a
 * subtitle and a list of items, each with an image URL and a skill name. The fields have no
 * setters, so they are set by Gson from the SerializedName keys and read through getters. toString
 * prints every field.
 */
package com.vivo.agent.business.chatmode.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayGroundSkill {
    @SerializedName("skillType")
    private String skillType;

    @SerializedName("skillSubtitle")
    private String skillSubtitle;

    @SerializedName("skillList")
    private ArrayList<PlayGroundSkillItem> skillList;

    public String getSkillType() {
        return skillType;
    }

    public String getSkillSubtitle() {
        return skillSubtitle;
    }

    public ArrayList<PlayGroundSkillItem> getSkillList() {
        return skillList;
    }

    @Override
    public String toString() {
        return "PlayGroundSkill{" +
                "skillType='" + skillType + '\'' +
                ", skillSubTitle='" + skillSubtitle + '\'' +
                ", skillList=" + skillList +
                '}';
    }

    /**
     * Static nested, so Gson can build it without an enclosing PlayGroundSkill instance; each
     * instance is one element of skillList.
     */
    public static class PlayGroundSkillItem {
        @SerializedName("imageUrl")
        private String imageUrl;

        @SerializedName("skillName")
        private String skillName;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getSkillName() {
            return skillName;
        }

        @Override
        public String toString() {
            return "Skill{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", skillName='" + skillName + '\'' +
                    '}';
        }
    }
}
