package com.vivo.agent.base.model.bean;

/**
 * The signed-in user's account as the app keeps it (a row of the account table, or the server's
 * copy): ids, name, avatar, birthday, gender (1 male, 2 female, 0 unknown) and assistant level.
 */
public class AccountBean {
    private String id;
    private String openId;
    private String name;
    private String avatar;
    private String avatarSmall;
    private String avatarUrl;
    private String birthday;
    private int gender;
    private int level;
    private int experience;
    private int nextExperience;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getNextExperience() {
        return nextExperience;
    }

    public void setNextExperience(int nextExperience) {
        this.nextExperience = nextExperience;
    }

    @Override
    public String toString() {
        return "AccountBean{id=" + id + ", name=" + name + ", gender=" + gender + ", level=" + level + "}";
    }
}
