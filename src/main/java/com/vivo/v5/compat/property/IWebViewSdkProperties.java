/*
 * Declares getters and setters for SDK-side view properties: a brands panel (enabled,
 * auto-visible, height) and free scrolling (enabled, bar and thumb drawables with bounds, bar
 * auto-sizing). The brands panel methods and the free-scroll on/off pair are @Scheduled(-1). The
 * drawable and auto-sizing methods are @Scheduled(21200).
 */
package com.vivo.v5.compat.property;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vivo.v5.common.annotation.Scheduled;

public interface IWebViewSdkProperties {

    @Scheduled(-1)
    int getBrandsPanelHeight();

    @Scheduled(-1)
    boolean isBrandsPanelAutoVisible();

    @Scheduled(21200)
    Drawable getFreeScrollBar();

    @Scheduled(21200)
    boolean isFreeScrollBarAutoSizing();

    @Scheduled(-1)
    boolean isBrandsPanelEnabled();

    @Scheduled(21200)
    Drawable getFreeScrollThumb();

    @Scheduled(-1)
    boolean isFreeScrollEnabled();

    @Scheduled(-1)
    void setBrandsPanelAutoVisible(boolean autoVisible);

    @Scheduled(-1)
    void setBrandsPanelEnable(boolean enabled);

    /**
     * 设置品牌信息浮层高度
     */
    @Scheduled(-1)
    void setBrandsPanelHeight(int height);

    /**
     * Bounds travel with the drawable; SdkPropertiesImpl applies them only when both are non-null.
     */
    @Scheduled(21200)
    void setFreeScrollBar(Drawable drawable, Rect bounds);

    @Scheduled(21200)
    void setFreeScrollBarAutoSizing(boolean autoSizing);

    @Scheduled(-1)
    void setFreeScrollEnable(boolean enabled);

    @Scheduled(21200)
    void setFreeScrollThumb(Drawable drawable, Rect bounds);
}
