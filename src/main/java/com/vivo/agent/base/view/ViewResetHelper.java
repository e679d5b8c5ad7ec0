/*
 * Returns a view to its untransformed state: alpha 1, unit scale, zero translation and rotation.
 * It also puts the pivot at the view's measured center and resets the interpolator and start delay
 * of its compat property animator.
 */
package com.vivo.agent.base.view;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 恢复视图属性的Helper
 */

public final class ViewResetHelper {

    /**
     * 恢复属性
     */
    public static void resetViewProperties(final View view) {

        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view,0f);
        ViewCompat.setRotationY(view,0f);
        ViewCompat.setRotationX(view,0f);
        // Uses integer division, so a 101 px height puts the pivot at 50. On an unmeasured view,
        // both pivot coordinates are 0.
        ViewCompat.setPivotY(view,view.getMeasuredHeight()/2);
        ViewCompat.setPivotX(view,view.getMeasuredWidth()/2);
        ViewCompat.animate(view)
                .setInterpolator(null)
                .setStartDelay(0);

    }
}
