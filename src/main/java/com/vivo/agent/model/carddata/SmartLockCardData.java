package com.vivo.agent.model.carddata;

import android.graphics.drawable.Drawable;

/**
 * Asks whether to unlock with a paired device; the icon shows the device.
 */
public class SmartLockCardData extends SelectCardData {
    public static final int CARD_TYPE = 85;

    private Drawable icon;

    public SmartLockCardData(String tips, String checkText, Drawable icon) {
        super(CARD_TYPE, tips, null, checkText);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
