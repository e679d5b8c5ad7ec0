/*
 * Drives the release animation with the same per-frame steps as the press listener. The animator's
 * scaleX, scaleY and lineWidth values are applied to the button, which is scaled about its centre
 * and then redrawn.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.animation.ValueAnimator;

/**
 * 按钮释放动画
 */
final class TouchUpUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VAnimRoundRectButton button;

    TouchUpUpdateListener(VAnimRoundRectButton paramVAnimRoundRectButton) {
        this.button = paramVAnimRoundRectButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator paramValueAnimator) {
        float scaleX = (Float) paramValueAnimator.getAnimatedValue("scaleX");
        float scaleY = (Float) paramValueAnimator.getAnimatedValue("scaleY");
        float lineWidth = (Float) paramValueAnimator.getAnimatedValue("lineWidth");
        this.button.setPivotX(this.button.getWidth() >> 1);
        this.button.setPivotY(this.button.getHeight() >> 1);
        this.button.setScaleX(scaleX);
        this.button.setScaleY(scaleY);
        // The width is only stored here; invalidate makes onDraw stroke the outline with it on the
        // next draw.
        this.button.animatedLineWidth = lineWidth;
        this.button.invalidate();
    }
}
