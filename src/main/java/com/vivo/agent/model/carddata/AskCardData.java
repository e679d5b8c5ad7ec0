package com.vivo.agent.model.carddata;

/**
 * The user's query, shown as the first card of a turn.
 */
public class AskCardData extends BaseCardData {
    public static final int CARD_TYPE = 0;

    private String textContent;
    private String operationInfo;
    /** 2 while the query is dictated (streamed), else 0. */
    private int dictationMode;
    private boolean last = true;
    private boolean push;

    public AskCardData(String textContent) {
        super(CARD_TYPE);
        this.textContent = textContent;
    }

    public AskCardData(String textContent, String operationInfo) {
        this(textContent);
        this.operationInfo = operationInfo;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getString() {
        return textContent;
    }

    public String getOperationInfo() {
        return operationInfo;
    }

    public int getDictationMode() {
        return dictationMode;
    }

    public void setDictationMode(int dictationMode) {
        this.dictationMode = dictationMode;
    }

    /** False while more recognised text of the same query is coming. */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
