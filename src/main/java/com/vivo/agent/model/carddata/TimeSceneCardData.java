package com.vivo.agent.model.carddata;

import com.vivo.agent.base.model.bean.TimeSceneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A time scene (morning, evening...) card; it knows whether it is shown in the full-screen page.
 */
public class TimeSceneCardData extends BaseCardData {
    public static final int CARD_TYPE = 23;

    private boolean toFullActivity;
    private List<TimeSceneBean> timeSceneList = new ArrayList<>();
    // card_answer, card_remind or card_confirm
    private String cardRemindType;
    private boolean spokesmanCard;
    // the button chosen: 0 cancel, 1 confirm, -1 none yet
    private int selectNum = -1;
    private String leftText;
    private String rightText;
    private boolean finishFlag;
    private boolean expiredFlag;

    public TimeSceneCardData() {
        super(CARD_TYPE);
    }

    public boolean isToFullActivity() {
        return toFullActivity;
    }

    public void setToFullActivity(boolean toFullActivity) {
        this.toFullActivity = toFullActivity;
    }

    public boolean getToFullActivity() {
        return toFullActivity;
    }

    public List<TimeSceneBean> getTimeSceneList() {
        return timeSceneList;
    }

    public void setTimeSceneList(List<TimeSceneBean> timeSceneList) {
        this.timeSceneList = timeSceneList;
    }

    public String getCardRemindType() {
        return cardRemindType;
    }

    public void setCardRemindType(String cardRemindType) {
        this.cardRemindType = cardRemindType;
    }

    public boolean isSpokesmanCard() {
        return spokesmanCard;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public boolean isFinishFlag() {
        return finishFlag;
    }

    public boolean isFinish() {
        return finishFlag;
    }

    public void setFinshFlag(boolean finishFlag) {
        this.finishFlag = finishFlag;
    }

    public boolean isExpiredFlag() {
        return expiredFlag;
    }

    public boolean isExpired() {
        return expiredFlag;
    }

    public void setExpiredFlag(boolean expiredFlag) {
        this.expiredFlag = expiredFlag;
    }
}
