package com.vivo.agent.model.bean;

/**
 * A hot (suggested) command: the text sent as the query (content), the text the screen may show
 * instead (doContent), its order id and icon, and whether it came from the recommendations of a
 * result rather than the hot list.
 */
public class HotComandBean {
    private int id;
    private String content;
    private String doContent;
    public String mFileUrl;
    private boolean recommendData;

    public HotComandBean() {
    }

    public HotComandBean(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public HotComandBean(String content, String doContent) {
        this.content = content;
        this.doContent = doContent;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getDoContent() {
        return doContent;
    }

    public boolean isRecommendData() {
        return recommendData;
    }

    public void setRecommendData(boolean recommendData) {
        this.recommendData = recommendData;
    }

    @Override
    public String toString() {
        return "HotComandBean{id=" + id + ", content=" + content + "}";
    }
}
