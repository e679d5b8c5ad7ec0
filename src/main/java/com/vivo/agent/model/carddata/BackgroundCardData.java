package com.vivo.agent.model.carddata;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A card that brings its own window background: a picture (local file first, then URL; separate
 * ones for landscape) and a gradient placeholder shown until it has loaded. A deep background
 * stays in night mode.
 */
public class BackgroundCardData extends BaseCardData {
    private String backgroundUrl;
    private String backgroundLocalPath;
    private String horizontalBackgroundUrl;
    private String horizontalBackgroundLocalPath;
    private int[] placeHolderColor;
    private boolean deepBackground;
    private boolean complexHybridCard;

    public BackgroundCardData(int cardType) {
        super(cardType);
    }

    @Override
    public boolean hasBackground() {
        return backgroundUrl != null || backgroundLocalPath != null
                || horizontalBackgroundUrl != null || horizontalBackgroundLocalPath != null;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundLocalPath() {
        return backgroundLocalPath;
    }

    public void setBackgroundLocalPath(String backgroundLocalPath) {
        this.backgroundLocalPath = backgroundLocalPath;
    }

    public String getHorizontalBackgroundUrl() {
        return horizontalBackgroundUrl;
    }

    public void setHorizontalBackgroundUrl(String horizontalBackgroundUrl) {
        this.horizontalBackgroundUrl = horizontalBackgroundUrl;
    }

    public String getHorizontalBackgroundLocalPath() {
        return horizontalBackgroundLocalPath;
    }

    public void setHorizontalBackgroundLocalPath(String horizontalBackgroundLocalPath) {
        this.horizontalBackgroundLocalPath = horizontalBackgroundLocalPath;
    }

    public void setPlaceHolderColor(int[] placeHolderColor) {
        this.placeHolderColor = placeHolderColor;
    }

    /** A top-to-bottom gradient of the placeholder colours, or null when none are set. */
    public Drawable getPlaceHolderDrawable() {
        if (placeHolderColor == null || placeHolderColor.length == 0) {
            return null;
        }
        int[] colors = placeHolderColor.length == 1
                ? new int[]{placeHolderColor[0], placeHolderColor[0]} : placeHolderColor;
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public boolean isDeepBackground() {
        return deepBackground;
    }

    public void setDeepBackground(boolean deepBackground) {
        this.deepBackground = deepBackground;
    }

    @Override
    public boolean isComplexHybridCard() {
        return complexHybridCard;
    }

    public void setComplexHybridCard(boolean complexHybridCard) {
        this.complexHybridCard = complexHybridCard;
    }
}
