package com.vivo.agent.model.carddata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data behind one result card. mCardType picks the view that CardViewFactory builds; the flags tell
 * the windows how the card is shown (small float window or full screen, chat mode, style).
 * Subclasses carry the card's content.
 */
public class BaseCardData implements Parcelable {
    public int mCardType;
    private boolean minFlag;
    private boolean chatFlag;
    private int styleType;
    private String sessionId;
    private boolean needRecognize;
    private boolean startCardFlag;
    private boolean mustShow;
    private boolean favorFlag = true;
    private boolean askFlag;
    private int errorType;
    private List<String> recommendList;
    private boolean supportBgMsg;
    private boolean hideCard;
    private boolean secondLevelCardFlag;
    private boolean showPraise;
    private int praiseClickState = -1;
    private String titleText;
    private boolean bySelf;
    private boolean carModeCard;
    private boolean carlifeCard;
    private String srcIntentKey;
    private boolean needImmersive;
    private float ceilingHeight;
    private int floatDisappearTime = -1;
    /** 1 shows the window's content (card) area and 2 hides it; cards show it unless told not to. */
    private int recommendDisplayType = 1;
    /** 1 shows the record and input buttons under the card, as the window does without a card. */
    private int radioDisplayType = 1;
    private boolean updateCard;
    private boolean needUpdateAnswerText;
    private String contentText;
    private int eventAction;
    private int showType;
    private boolean fullShow;
    private AnimeCardData festivalAnimeModel;
    private Map<String, String> slot;

    public BaseCardData(int cardType) {
        this.mCardType = cardType;
    }

    protected BaseCardData(Parcel in) {
        mCardType = in.readInt();
        minFlag = in.readInt() != 0;
        chatFlag = in.readInt() != 0;
        styleType = in.readInt();
        sessionId = in.readString();
        needRecognize = in.readInt() != 0;
        startCardFlag = in.readInt() != 0;
        mustShow = in.readInt() != 0;
        favorFlag = in.readInt() != 0;
        errorType = in.readInt();
        recommendList = in.createStringArrayList();
        supportBgMsg = in.readInt() != 0;
        secondLevelCardFlag = in.readInt() != 0;
        showPraise = in.readInt() != 0;
        praiseClickState = in.readInt();
        titleText = in.readString();
        srcIntentKey = in.readString();
        floatDisappearTime = in.readInt();
        contentText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCardType);
        dest.writeInt(minFlag ? 1 : 0);
        dest.writeInt(chatFlag ? 1 : 0);
        dest.writeInt(styleType);
        dest.writeString(sessionId);
        dest.writeInt(needRecognize ? 1 : 0);
        dest.writeInt(startCardFlag ? 1 : 0);
        dest.writeInt(mustShow ? 1 : 0);
        dest.writeInt(favorFlag ? 1 : 0);
        dest.writeInt(errorType);
        dest.writeStringList(recommendList);
        dest.writeInt(supportBgMsg ? 1 : 0);
        dest.writeInt(secondLevelCardFlag ? 1 : 0);
        dest.writeInt(showPraise ? 1 : 0);
        dest.writeInt(praiseClickState);
        dest.writeString(titleText);
        dest.writeString(srcIntentKey);
        dest.writeInt(floatDisappearTime);
        dest.writeString(contentText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseCardData> CREATOR = new Creator<BaseCardData>() {
        @Override
        public BaseCardData createFromParcel(Parcel in) {
            return new BaseCardData(in);
        }

        @Override
        public BaseCardData[] newArray(int size) {
            return new BaseCardData[size];
        }
    };

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(int cardType) {
        this.mCardType = cardType;
    }

    /** True while the card is shown in the small float window, false in full screen. */
    public boolean getMinFlag() {
        return minFlag;
    }

    public void setMinFlag(boolean minFlag) {
        this.minFlag = minFlag;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isNeedRecognize() {
        return needRecognize;
    }

    public void setNeedRecognizeFlag(boolean needRecognize) {
        this.needRecognize = needRecognize;
    }

    public boolean getStartCardFlag() {
        return startCardFlag;
    }

    public void setStartCardFlag(boolean startCardFlag) {
        this.startCardFlag = startCardFlag;
    }

    public boolean getMustShow() {
        return mustShow;
    }

    public void setMustShow(boolean mustShow) {
        this.mustShow = mustShow;
    }

    public boolean getFavorFlag() {
        return favorFlag;
    }

    public void setFavorFlag(boolean favorFlag) {
        this.favorFlag = favorFlag;
    }

    public boolean getAskFlag() {
        return askFlag;
    }

    public void setAskFlag(boolean askFlag) {
        this.askFlag = askFlag;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public List<String> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<String> recommendList) {
        this.recommendList = recommendList == null ? null : new ArrayList<>(recommendList);
    }

    public boolean isSupportBgMsg() {
        return supportBgMsg;
    }

    public void setSupportBgMsg(boolean supportBgMsg) {
        this.supportBgMsg = supportBgMsg;
    }

    public boolean isHideCardContent() {
        return hideCard;
    }

    public void setHideCard(boolean hideCard) {
        this.hideCard = hideCard;
    }

    public boolean getSecondLevelCardFlag() {
        return secondLevelCardFlag;
    }

    public void setSecondLevelCardFlag(boolean secondLevelCardFlag) {
        this.secondLevelCardFlag = secondLevelCardFlag;
    }

    public boolean getShowPraise() {
        return showPraise;
    }

    public void setShowPraise(boolean showPraise) {
        this.showPraise = showPraise;
    }

    /** -1 while nothing is chosen. */
    public int getPraiseClickState() {
        return praiseClickState;
    }

    public void setPraiseClickState(int praiseClickState) {
        this.praiseClickState = praiseClickState;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public boolean isBySelf() {
        return bySelf;
    }

    public void setBySelf(boolean bySelf) {
        this.bySelf = bySelf;
    }

    public boolean isCarModeCard() {
        return carModeCard;
    }

    public void setCarModeCard(boolean carModeCard) {
        this.carModeCard = carModeCard;
    }

    public boolean isCarlifeCard() {
        return carlifeCard;
    }

    public void setCarlifeCard(boolean carlifeCard) {
        this.carlifeCard = carlifeCard;
    }

    public String getSrcIntentKey() {
        return srcIntentKey;
    }

    public void setSrcIntentKey(String srcIntentKey) {
        this.srcIntentKey = srcIntentKey;
    }

    public boolean getNeedImmersive() {
        return needImmersive;
    }

    public void setNeedImmersive(boolean needImmersive) {
        this.needImmersive = needImmersive;
    }

    public float getCeilingHeight() {
        return ceilingHeight;
    }

    public void setCeilingHeight(float ceilingHeight) {
        this.ceilingHeight = ceilingHeight;
    }

    /** Seconds the float window stays after the card; -1 keeps the window's default. */
    public int getFloatDisappearTime() {
        return floatDisappearTime;
    }

    public void setFloatDisappearTime(int floatDisappearTime) {
        this.floatDisappearTime = floatDisappearTime;
    }

    public int getRecommendDisplayType() {
        return recommendDisplayType;
    }

    public void setRecommendDisplayType(int recommendDisplayType) {
        this.recommendDisplayType = recommendDisplayType;
    }

    public int getRadioDisplayType() {
        return radioDisplayType;
    }

    public void setRadioDisplayType(int radioDisplayType) {
        this.radioDisplayType = radioDisplayType;
    }

    public boolean isUpdateCard() {
        return updateCard;
    }

    public void setUpdateCard(boolean updateCard) {
        this.updateCard = updateCard;
    }

    public boolean isNeedUpdateAnswerText() {
        return needUpdateAnswerText;
    }

    public void setNeedUpdateAnswerText(boolean needUpdateAnswerText) {
        this.needUpdateAnswerText = needUpdateAnswerText;
    }

    /** The answer text that praise feedback reports. */
    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public int getEventAction() {
        return eventAction;
    }

    public void setEventAction(int eventAction) {
        this.eventAction = eventAction;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isFullShow() {
        return fullShow;
    }

    public void setFullShow(boolean fullShow) {
        this.fullShow = fullShow;
    }

    /** The NLU slots a tap on the card sends back with its choice. */
    public Map<String, String> getSlot() {
        return slot;
    }

    public void setSlot(Map<String, String> slot) {
        this.slot = slot;
    }

    /** The festival animation shown with the card, or null. */
    public AnimeCardData getFestivalAnimeModel() {
        return festivalAnimeModel;
    }

    public void setFestivalAnimeModel(AnimeCardData festivalAnimeModel) {
        this.festivalAnimeModel = festivalAnimeModel;
    }

    /** Only BackgroundCardData has a background of its own. */
    public boolean hasBackground() {
        return false;
    }

    public boolean isComplexHybridCard() {
        return false;
    }

    /** Whether the card leaves the small window for full screen as soon as it is shown. */
    public boolean checkCardNeedStartFull() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cardType=" + mCardType + ", minFlag=" + minFlag
                + ", chatFlag=" + chatFlag + ", sessionId=" + sessionId + "}";
    }
}
