/*
 * Holds the shared fields of one set-list entry: texts, image and link data, tap routing data and
 * a selected flag. Its type is fixed at construction and drives the adapter's choice of view type.
 * The adapter also writes the row index into it on every bind. Card data classes such as
 * PictureCardData2, SpotCardData2 and TravelCardData are cast from it and add their own getters.
 */
package com.vivo.agent.view.card.setlist;

public class SetListCardBase {

    private String title;       //标题
    private String brief;       //简介
    private String picUrl;      //图片地址
    private String tag;         //标签或种类
    private String jumpUrl;     //短链或者URL
    private String author;      //作者
    private String avatarUrl;   //头像
    private String date;        //日期
    private String extraInfo;   //用于补充文字
    private boolean selected = false;  //用于设置选中
    /**
     * Set by SetListAdapter to the adapter position on each bind, so it holds the position from
     * the latest bind.
     */
    private int index;               //索引
    /**
     * There is no setter, so the value passed to the constructor is the item's view type for its
     * whole life. The footer entry uses 2.
     */
    private int type;

    public SetListCardBase(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Overwritten on every bind, so a value set here before binding does not last.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    // Where a tap on the item leads: the query it sends (sid, sole, query), or a link of the kind
    // linkType names (app, H5 or quick-app page).
    private String sid;
    private String query;
    private String sole;
    private String linkType;
    private String appLink;
    private String h5Link;
    private String hapLink;
    private String appPackageName;
    private String subPageTitle;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public String getHapLink() {
        return hapLink;
    }

    public void setHapLink(String hapLink) {
        this.hapLink = hapLink;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getSubPageTitle() {
        return subPageTitle;
    }

    public void setSubPageTitle(String subPageTitle) {
        this.subPageTitle = subPageTitle;
    }

    /** The name a tap on the item is reported under: its title. */
    public String getReportName() {
        return title;
    }
}
