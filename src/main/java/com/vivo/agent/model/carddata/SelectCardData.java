package com.vivo.agent.model.carddata;

/**
 * A question with a cancel (left) and a confirm (right) button.
 */
public class SelectCardData extends BaseCardData {
    public static final int CARD_TYPE = 8;

    private String textContent;
    private String leftText;
    private String rightText;
    private String packageName;
    private boolean smartLock;

    public SelectCardData(String textContent) {
        this(textContent, null, null);
    }

    public SelectCardData(String textContent, String leftText, String rightText) {
        this(CARD_TYPE, textContent, leftText, rightText);
    }

    public SelectCardData(String textContent, String leftText, String rightText, String packageName) {
        this(textContent, leftText, rightText);
        this.packageName = packageName;
    }

    protected SelectCardData(int cardType, String textContent, String leftText, String rightText) {
        super(cardType);
        this.textContent = textContent;
        this.leftText = leftText;
        this.rightText = rightText;
        setContentText(textContent);
    }

    public String getTextContent() {
        return textContent;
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

    public String getPackageName() {
        return packageName;
    }

    public boolean isSmartLock() {
        return smartLock;
    }

    public void setSmartLock(boolean smartLock) {
        this.smartLock = smartLock;
    }
}
