package com.vivo.agent.model.carddata;

import java.lang.ref.WeakReference;

/**
 * A text with up to two buttons whose clicks the command handler supplies.
 */
public class CustomCardData extends BaseCardData {
    public static final int CARD_TYPE = 62;

    private String textContent;
    private String customLeftText;
    private String customRightText;
    private WeakReference<Object> leftTextListener;
    private WeakReference<Object> rightTextListener;

    public CustomCardData(String textContent, String customLeftText, String customRightText) {
        super(CARD_TYPE);
        this.textContent = textContent;
        this.customLeftText = customLeftText;
        this.customRightText = customRightText;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getCustomLeftText() {
        return customLeftText;
    }

    public String getCustomRightText() {
        return customRightText;
    }

    public WeakReference<Object> getLeftTextListener() {
        return leftTextListener;
    }

    public void setLeftTextListener(Object listener) {
        this.leftTextListener = listener == null ? null : new WeakReference<>(listener);
    }

    public WeakReference<Object> getRightTextListener() {
        return rightTextListener;
    }

    public void setRightTextListener(Object listener) {
        this.rightTextListener = listener == null ? null : new WeakReference<>(listener);
    }
}
