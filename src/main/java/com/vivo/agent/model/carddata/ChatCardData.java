package com.vivo.agent.model.carddata;

/**
 * A small-talk answer: text, and optionally an image, an audio clip and a link (an app or H5
 * page).
 */
public class ChatCardData extends BaseCardData {
    public static final int CARD_TYPE = 5;

    private String audio;
    private String image;
    private String link;
    private String text;
    private String chatRole;
    private String packageName;
    private boolean needSaveHistory;
    private boolean appIsInstall;
    private boolean show;
    private int likeState = -1;
    private String atmosphereUrl;
    private String atmosphereAudio;
    private boolean needAtmosphereEnd;
    private String chatGameName;
    private boolean canShowCard = true;

    public ChatCardData(String audio, String image, String link, String text, String chatRole) {
        super(CARD_TYPE);
        this.audio = audio;
        this.image = image;
        this.link = link;
        this.text = text;
        this.chatRole = chatRole;
        setContentText(text);
    }

    public ChatCardData(String audio, String image, String link, boolean needSaveHistory, String text) {
        this(audio, image, link, text, null);
        this.needSaveHistory = needSaveHistory;
    }

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getChatRole() {
        return chatRole;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isNeedSaveHistory() {
        return needSaveHistory;
    }

    public boolean isAppIsInstall() {
        return appIsInstall;
    }

    public void setAppIsInstall(boolean appIsInstall) {
        this.appIsInstall = appIsInstall;
    }

    /** True once the card's link has been opened, so it opens only once. */
    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public String getAtmosphereUrl() {
        return atmosphereUrl;
    }

    public void setAtmosphereUrl(String atmosphereUrl) {
        this.atmosphereUrl = atmosphereUrl;
    }

    public String getAtmosphereAudio() {
        return atmosphereAudio;
    }

    public void setAtmosphereAudio(String atmosphereAudio) {
        this.atmosphereAudio = atmosphereAudio;
    }

    public boolean isNeedAtmosphereEnd() {
        return needAtmosphereEnd;
    }

    public void setNeedAtmosphereEnd(boolean needAtmosphereEnd) {
        this.needAtmosphereEnd = needAtmosphereEnd;
    }

    public String getChatGameName() {
        return chatGameName;
    }

    public void setChatGameName(String chatGameName) {
        this.chatGameName = chatGameName;
    }

    public boolean isCanShowCard() {
        return canShowCard;
    }

    public void setCanShowCard(boolean canShowCard) {
        this.canShowCard = canShowCard;
    }

    @Override
    public String toString() {
        return "ChatCardData{text=" + text + ", image=" + image + ", audio=" + audio + ", link=" + link + "}";
    }
}
