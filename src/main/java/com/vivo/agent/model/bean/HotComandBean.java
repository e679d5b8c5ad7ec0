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
    private String backgroundUrl;
    private boolean recommendData;
    private boolean is2019Red;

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

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public boolean isRecommendData() {
        return recommendData;
    }

    public void setRecommendData(boolean recommendData) {
        this.recommendData = recommendData;
    }

    /** A red (highlighted) item: the float lists these first. */
    public boolean isIs2019Red() {
        return is2019Red;
    }

    public void setIs2019Red(boolean is2019Red) {
        this.is2019Red = is2019Red;
    }

    @Override
    public String toString() {
        return "HotComandBean{id=" + id + ", content=" + content + "}";
    }
}
