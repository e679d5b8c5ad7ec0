/*
 * Gives a view an elevation shadow shaped by a custom outline on Lollipop and later, while older
 * releases only get an invalidate. The outline provider captures the corner radius, alpha and
 * offsets and builds the outline whenever the view reports a size.
 */
package com.vivo.agent.util;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * view 阴影
 */
public class ViewShadowUtil {
    public static void applyDefaultShadow(View view, float cornerRadius) {
        // Preset: 14 dp elevation, black, alpha 0.6, no horizontal and 4 dp vertical offset.
        applyShadow(view, cornerRadius, AppLauncher.dpToPx(14.0F), Color.BLACK, .6f, 0,
            AppLauncher.dpToPx(4.0F));
    }

    /**
     * 给view 添加阴影， 大于 lollipop 才能实现卡片阴影效果
     */
    public static void applyShadow(View view, float cornerRadius, float shadowRadius,
                                   int shadowColor, float alpha, int hOffset, int vOffset) {
        if(view == null)
            return;
        if (isAtLeastLollipop()) {
            // shadowRadius becomes the elevation, so 0 casts no shadow.
            view.setElevation(shadowRadius);
            setShadowColor(view, shadowColor);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // Before layout the size is zero and the outline stays empty until a later
                    // call.
                    if (width == 0 || height == 0) {
                        return;
                    }
                    // Alpha 1 for zero elevation, otherwise the given alpha.
                    outline.setAlpha(shadowRadius == 0 ? 1 : alpha);
                    // The offset moves the outline itself, so with clipping on the clip moves by
                    // the same amount.
                    outline.offset(hOffset, vOffset);
                    height = Math.max(1, height);
                    // A corner radius of zero or below gives a plain rectangle and turns clipping
                    // off.
                    if (cornerRadius <= 0) {
                        outline.setRect(0, 0, width, height);
                    } else {
                        outline.setRoundRect(0, 0, width, height, cornerRadius);
                    }
                }
            });
            view.setClipToOutline(cornerRadius > 0);
        }
        view.invalidate();
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void setShadowColor(View view, int color) {
        // Shadow colors can only be set from Android P; earlier versions keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (view == null)
                return;
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
