/*
 * Gson-mapped hot command entry. content, imgUrl and sceneName come from the JSON keys named in
 * the annotations, while orderId, iconRes and local carry no annotation. In the adapter, local
 * selects the offline icon lookup by sceneName, and iconRes serves as the fallback image only when
 * it is positive.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.bean;

import com.google.gson.annotations.SerializedName;

public class HotCommandItem {
    @SerializedName("content")
    private String content;
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("sceneName")
    private String sceneName;

    private String orderId;

    /**
     * -1 means there is no fallback resource; the adapter only uses values above 0.
     */
    private int iconRes = -1;

    private boolean local = false;

    public HotCommandItem() {
    }

    public HotCommandItem(String content, String imgUrl, String sceneName) {
        this.content = content;
        this.imgUrl = imgUrl;
        this.sceneName = sceneName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public String getImgUrl() {
        return imgUrl;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    @Override
    public String toString() {
        // Labels itself DataBean and leaves out orderId, iconRes and local.
        return "DataBean{" +
                "content='" + content + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", sceneName='" + sceneName + '\'' +
                '}';
    }
}
