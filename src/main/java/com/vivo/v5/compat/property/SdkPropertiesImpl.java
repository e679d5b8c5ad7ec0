/*
 * Holds the SDK view properties in plain fields with defaults: brands panel enabled and
 * auto-visible with height -1, free scrolling enabled with bar auto-sizing on, and no drawables.
 * Every getter returns its field directly except isFreeScrollEnabled. That method also requires
 * VersionInfo.getCoreVersionCode() of at least 21200 when V5Loader.useV5() is true.
 */
package com.vivo.v5.compat.property;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vivo.v5.common.controls.VersionInfo;
import com.vivo.v5.webkit.V5Loader;

public final class SdkPropertiesImpl implements IWebViewSdkProperties {

    /**
     * 全局品牌信息浮层功能开关
     */
    private boolean brandsPanelEnabled = true;
    /**
     * 品牌信息浮层高度，默认值：-1
     */
    private int brandsPanelHeight = -1;
    /**
     * 启用品牌信息浮层自动显示机制，默认值：true
     */
    private boolean brandsPanelAutoVisible = true;

    /**
     * 自由滚动条 Drawable
     */
    private Drawable freeScrollBar;

    /**
     * 自由滚动条滑块 Drawable
     */
    private Drawable freeScrollThumb;

    /**
     * 自由滚动开关
     */
    private boolean freeScrollEnabled = true;

    /**
     * 自由滚动条是否自动调整大小
     */
    private boolean freeScrollBarAutoSizing = true;

    @Override
    public final void setBrandsPanelEnable(boolean enabled) {
        this.brandsPanelEnabled = enabled;
    }

    @Override
    public final boolean isBrandsPanelEnabled() {
        return brandsPanelEnabled;
    }

    @Override
    public final int getBrandsPanelHeight() {
        // Returns -1 until setBrandsPanelHeight is called; the setter applies no range check.
        return brandsPanelHeight;
    }

    @Override
    public final void setBrandsPanelHeight(int height) {
        this.brandsPanelHeight = height;
    }

    @Override
    public final void setBrandsPanelAutoVisible(boolean autoVisible) {
        this.brandsPanelAutoVisible = autoVisible;
    }

    @Override
    public final boolean isBrandsPanelAutoVisible() {
        return brandsPanelAutoVisible;
    }

    @Override
    public final void setFreeScrollEnable(boolean enabled) {
        this.freeScrollEnabled = enabled;
    }

    @Override
    public final boolean isFreeScrollEnabled() {
        // With the flag stored as true and a core version code of 21100, this yields false under
        // V5; without V5 only the stored flag counts. 21200 is also the @Scheduled number of the
        // free-scroll drawable methods.
        if (V5Loader.useV5()) {
            return freeScrollEnabled && VersionInfo.getCoreVersionCode() >= 21200;
        }
        return freeScrollEnabled;
    }

    @Override
    public final void setFreeScrollBar(Drawable drawable, Rect bounds) {
        this.freeScrollBar = drawable;
        // The drawable is stored even when bounds is null and then keeps its existing bounds; a
        // null drawable clears the field and skips setBounds.
        if (drawable != null && bounds != null) {
            this.freeScrollBar.setBounds(bounds);
        }
    }

    @Override
    public final Drawable getFreeScrollBar() {
        return freeScrollBar;
    }

    @Override
    public final void setFreeScrollBarAutoSizing(boolean autoSizing) {
        this.freeScrollBarAutoSizing = autoSizing;
    }

    @Override
    public final boolean isFreeScrollBarAutoSizing() {
        return freeScrollBarAutoSizing;
    }

    @Override
    public final void setFreeScrollThumb(Drawable drawable, Rect bounds) {
        this.freeScrollThumb = drawable;
        // Same rule as setFreeScrollBar; setBounds changes the drawable object the caller passed
        // in.
        if (drawable != null && bounds != null) {
            this.freeScrollThumb.setBounds(bounds);
        }
    }

    @Override
    public final Drawable getFreeScrollThumb() {
        return freeScrollThumb;
    }
}
