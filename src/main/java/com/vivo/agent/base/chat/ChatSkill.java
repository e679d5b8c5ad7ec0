/*
 * Holds one chat skill entry (id, name, image link, position, description, sample user query and
 * state) as a mutable bean with a no-argument constructor, a full constructor and value-based
 * equals and hashCode, so instances can be compared or kept in hash collections.
 */
package com.vivo.agent.base.chat;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ChatSkill {

    private int id;
    private String skillName;
    /**
     * Fixes the Gson JSON key to imageUrl whatever the field is renamed to, and whatever naming
     * policy the Gson instance uses.
     */
    @SerializedName(value = "imageUrl")
    private String imageUrl;
    private int position;
    private String skillDescription;
    private String userQuery;
    private int state;

    /**
     * Leaves every int field at 0 and every String null until setters or a deserializer fill them.
     */
    public ChatSkill() {

    }

    public ChatSkill(int id, String skillName, String imageUrl, int position, String skillDescription, String userQuery, int state) {
        this.id = id;
        this.skillName = skillName;
        this.imageUrl = imageUrl;
        this.position = position;
        this.skillDescription = skillDescription;
        this.userQuery = userQuery;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setSkillDescription(String skillDescription) {
        this.skillDescription = skillDescription;
    }

    public String getSkillDescription() {
        return skillDescription;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public String getUserQuery() {
        return userQuery;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Leaves state out, so two entries that differ only in state print the same text.
        return "{" +
                "id=" + id +
                ", skillName='" + skillName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", position=" + position +
                ", skillDescription='" + skillDescription + '\'' +
                ", userQuery='" + userQuery + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatSkill chatSkill = (ChatSkill) o;
        // Compares all seven fields; Objects.equals counts two null strings as equal.
        return id == chatSkill.id &&
                position == chatSkill.position &&
                state == chatSkill.state &&
                Objects.equals(skillName, chatSkill.skillName) &&
                Objects.equals(imageUrl, chatSkill.imageUrl) &&
                Objects.equals(skillDescription, chatSkill.skillDescription) &&
                Objects.equals(userQuery, chatSkill.userQuery);
    }

    @Override
    public int hashCode() {

        // Hashes six fields and omits state; equal objects still hash equally, but entries that
        // differ only in state collide.
        return Objects.hash(id, skillName, imageUrl, position, skillDescription, userQuery);
    }
}
