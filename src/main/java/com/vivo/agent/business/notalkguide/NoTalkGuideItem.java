package com.vivo.agent.business.notalkguide;

/**
 * One suggestion on the no-talk guide card: the query to say, its icon and its scene.
 */
public class NoTalkGuideItem {
    private final String content;
    private final String imgUrl;
    private final String sceneName;

    public NoTalkGuideItem(String content, String imgUrl, String sceneName) {
        this.content = content;
        this.imgUrl = imgUrl;
        this.sceneName = sceneName;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSceneName() {
        return sceneName;
    }
}
