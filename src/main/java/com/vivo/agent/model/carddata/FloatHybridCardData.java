package com.vivo.agent.model.carddata;

/**
 * The small-window form of a quick-app card, drawn natively. cardType picks the layout
 * (0: title and result, 1: title, result and footer, 2: picture...).
 */
public class FloatHybridCardData {
    private int cardType;
    private String title;
    private String subTitle;
    private String result;
    private String content;
    private String footer;
    private String pic;
    private String icon;
    private String source;
    private String tips;
    private String deeplink;

    public FloatHybridCardData(int cardType, String title, String result) {
        this.cardType = cardType;
        this.title = title;
        this.result = result;
    }

    public int getCardType() {
        return cardType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
