package com.vivo.agent.model.carddata;

/**
 * A plain text answer. In chat mode it carries the like state: 0 hides the buttons, -1 nothing
 * chosen, 1 liked, 2 unliked.
 */
public class AnswerCardData extends BaseCardData {
    public static final int CARD_TYPE = 1;

    public static final int ERROR_TYPE_NONE = 0;
    public static final int ERROR_TYPE_NO_NETWORK = 1;
    public static final int ERROR_TYPE_ASR_TIMEOUT = 2;
    public static final int ERROR_TYPE_NLU_TIMEOUT = 3;

    private CharSequence textContent;
    private int likeState = -1;
    private boolean needNlg = true;

    public AnswerCardData(CharSequence textContent) {
        super(CARD_TYPE);
        this.textContent = textContent;
        setContentText(textContent == null ? null : textContent.toString());
        // A plain answer shows on the car screens too (car mode and car-link windows).
        setCarlifeCard(true);
    }

    public CharSequence getTextContent() {
        return textContent;
    }

    public void setTextContent(CharSequence textContent) {
        this.textContent = textContent;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    /** An answer that stands for a failure (no network, timeouts). */
    public boolean isErrorCard() {
        return getErrorType() != ERROR_TYPE_NONE;
    }

    public boolean isNeedNlg() {
        return needNlg;
    }

    public void setNeedNlg(boolean needNlg) {
        this.needNlg = needNlg;
    }

    @Override
    public String toString() {
        return "AnswerCardData{text=" + textContent + ", errorType=" + getErrorType() + "}";
    }
}
