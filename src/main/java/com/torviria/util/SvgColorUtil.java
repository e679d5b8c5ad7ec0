/*
 * Loads vector, animated vector and bitmap drawables from resources and returns recolored copies.
 * The four vector methods wrap the context in a ContextThemeWrapper built from the int parameter,
 * so theme attributes inside the drawable resolve against that style. setPngColor instead tints a
 * fresh copy with a color resource. Each result is mutated so the change stays on the returned
 * instance.
 */
package com.torviria.util;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class SvgColorUtil {
    private static final String TAG = "SvgColorUtil";
    /**
     * 用于为AnimatedVectorDrawable设置颜色
     */
    public static AnimatedVectorDrawable setAnimColor(Context context, int color, int drawableId) {
        // The parameter named color is used here as a theme style resource id, not as a color
        // value; the drawable's theme attribute references resolve against it.
        Context currentThemeContext = new ContextThemeWrapper(context, color);
        AnimatedVectorDrawable vectorDrawable=null;
        // Below Lollipop this returns null, so callers on those versions need the Compat variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable=(AnimatedVectorDrawable) context.getResources().getDrawable(drawableId, currentThemeContext.getTheme()).mutate();
        }
        return vectorDrawable;
    }

    /**
     * 用于为AnimatedVectorDrawable设置颜色 兼容版本
     */
    public static AnimatedVectorDrawableCompat setAnimColorCompat(Context context, int color, int drawableId) {
        Context currentThemeContext = new ContextThemeWrapper(context, color);
        // mutate gives this instance its own state, so other drawables loaded from the same
        // resource keep their colors.
        return (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(currentThemeContext, drawableId).mutate();
    }
    /**
     * 用于为VectorDrawable设置颜色
     */
    public static VectorDrawable setVecColor(Context context, int color, int drawableId) {
        Context currentThemeContext = new ContextThemeWrapper(context, color);
        VectorDrawable vectorDrawable=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable=(VectorDrawable)context.getResources().getDrawable(drawableId, currentThemeContext.getTheme()).mutate();
        }
        return vectorDrawable;
    }

    /**
     *  用于为VectorDrawable设置颜色 兼容版本
     */
    public static VectorDrawableCompat setVecColorCompat(Context context, int color, int drawableId) {
        Context currentThemeContext = new ContextThemeWrapper(context, color);
        // Unlike the framework variant, this passes the original context's resources and takes
        // only the theme from the wrapper.
        VectorDrawableCompat vectorDrawable=VectorDrawableCompat.create(context.getResources(), drawableId, currentThemeContext.getTheme());
        return (VectorDrawableCompat) vectorDrawable.mutate();
    }

    /**
     *  用于为PNGDrawable设置颜色
     */
    public static Drawable setPngColor(Context context,int color, int drawableId){
        Drawable image = ContextCompat.getDrawable(context, drawableId);
        // A new drawable from the constant state, plus mutate, keeps the tint off the shared
        // resource state; without a constant state the loaded instance itself is wrapped and
        // mutated.
        Drawable coloredDrawable = DrawableCompat.wrap(image.getConstantState() != null ?
                image.getConstantState().newDrawable() :
                image).mutate();
        // A fresh copy starts with empty bounds, so they are set to the intrinsic size for callers
        // that draw it without laying it out.
        coloredDrawable.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // Here color is a color resource id, resolved to a color int through
        // ContextCompat.getColor before tinting.
        DrawableCompat.setTint(coloredDrawable, ContextCompat.getColor(context,color));
        return coloredDrawable;
    }

}
