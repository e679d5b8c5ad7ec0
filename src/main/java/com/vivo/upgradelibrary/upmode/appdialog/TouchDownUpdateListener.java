/*
 * Drives the press-down animation one frame at a time. Each update reads the animator's scaleX,
 * scaleY and lineWidth values, scales the button about its centre and passes the outline width to
 * the button's draw pass.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.animation.ValueAnimator;

/**
 * 按钮按压动作
 */
final class TouchDownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VAnimRoundRectButton button;

    TouchDownUpdateListener(VAnimRoundRectButton paramVAnimRoundRectButton) {
        this.button = paramVAnimRoundRectButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float scaleX = (Float) valueAnimator.getAnimatedValue("scaleX");
        float scaleY = (Float) valueAnimator.getAnimatedValue("scaleY");
        float lineWidth = (Float) valueAnimator.getAnimatedValue("lineWidth");
        // The pivot is recomputed on every frame so scaling stays centred even if the size has
        // changed; a width of 200 gives a pivot of 200 >> 1 = 100.
        this.button.setPivotX(this.button.getWidth() >> 1);
        this.button.setPivotY(this.button.getHeight() >> 1);
        this.button.setScaleX(scaleX);
        this.button.setScaleY(scaleY);
        this.button.animatedLineWidth = lineWidth;
        this.button.invalidate();
    }
}
