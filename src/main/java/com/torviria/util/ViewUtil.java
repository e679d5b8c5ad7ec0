/*
 * Null-tolerant helpers for views, text views, drawables and contexts. Each returns without effect
 * when its target is null, and the height setters also skip work when the value already matches.
 * getActivity walks a context wrapper chain. tintDrawable returns a mutated, wrapped drawable that
 * the caller must use in place of the original.
 */
package com.torviria.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewUtil {
    public static void setViewVisibility(View mContent, int visiblility) {
        if(mContent == null)
            return;
        mContent.setVisibility(visiblility);
    }

    public static <T extends TextView> void setTextViewText(T view, CharSequence text) {
        if(view == null)
            return;
        view.setText(text);
    }

    public static Activity getActivity(Context context) {
        // Each step unwraps one ContextWrapper layer. An application context, or any chain without
        // an Activity, ends at a non-wrapper base and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static void setViewHeight(View view, int height) {
        // A view with no layout params is left unchanged, since there is no height field to write.
        if(view == null || view.getLayoutParams() == null)
            return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Skipping an equal value avoids setLayoutParams, which requests a new layout pass.
        if(layoutParams.height == height)
            return;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setViewMinHeight(View view, int height) {
        if(view == null)
            return;
        // Skipping an equal value avoids the relayout that setMinimumHeight requests.
        if(view.getMinimumHeight() == height)
            return;
        view.setMinimumHeight(height);
    }


    public static void setViewAlpha(View view, float alpha) {
        if(view == null)
            return;
        view.setAlpha(alpha);
    }

    public static <T extends TextView> void setTextViewColor(T view, ColorStateList color) {
        // A null color list is ignored rather than passed on, so the current text color stays.
        if(view == null || color==null)
            return;
        view.setTextColor(color);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if(drawable != null && tint != null) {
            // Mutate so that drawables sharing the same state are not tinted as well
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTintList(drawable, tint);
            DrawableCompat.setTintMode(drawable, tintMode);
        }
        // When drawable or tint is null, the argument comes back unchanged and unmutated.
        // Otherwise the returned wrapper, not the original object, carries the tint.
        return drawable;
    }
}
