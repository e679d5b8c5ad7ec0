package com.vivo.agent.floatwindow.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The enter and exit animations of the float windows. A window woken from a dark screen shows
 * without animation (setWakeUpFromScreenOff).
 */
public class FloatAnimationUtil {
    private static final int FAST = 200;
    private static final int NORMAL = 300;
    private static final int SLOW = 500;

    private static volatile boolean wakeUpFromScreenOff;

    public static void setWakeUpFromScreenOff(boolean fromScreenOff) {
        wakeUpFromScreenOff = fromScreenOff;
    }

    public static boolean isWakeUpFromScreenOff() {
        return wakeUpFromScreenOff;
    }

    private static int duration(int millis) {
        return wakeUpFromScreenOff ? 0 : millis;
    }

    private static Animation alpha(float from, float to, int millis, long delay) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration(millis));
        animation.setStartOffset(wakeUpFromScreenOff ? 0 : delay);
        animation.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        return animation;
    }

    /** Moves from fromY to toY, both in parts of the view's height. */
    private static Animation slide(float fromY, float toY, int millis) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration(millis));
        animation.setInterpolator(new PathInterpolator(0.2f, 0f, 0.1f, 1f));
        return animation;
    }

    private static AnimationSet set(Animation... animations) {
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        return set;
    }

    private static Animation scale(float from, float to, int millis) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration(millis));
        return animation;
    }

    public static Animation getFadeInAnim() {
        return alpha(0f, 1f, NORMAL, 0);
    }

    public static Animation getFadeInSlowAnim() {
        return alpha(0f, 1f, SLOW, 0);
    }

    public static Animation getFadeInDelayedAnim() {
        return alpha(0f, 1f, NORMAL, NORMAL);
    }

    public static Animation getFadeOutAnim() {
        return alpha(1f, 0f, NORMAL, 0);
    }

    public static Animation getSlideUpAnim() {
        return slide(1f, 0f, NORMAL);
    }

    public static Animation getSlideDownAnim() {
        return slide(0f, 1f, NORMAL);
    }

    public static AnimationSet getSlideUpFastSet() {
        return set(slide(0.2f, 0f, FAST), alpha(0f, 1f, FAST, 0));
    }

    public static AnimationSet getSlideUpFadeInSet() {
        return set(slide(0.5f, 0f, NORMAL), alpha(0f, 1f, NORMAL, 0));
    }

    /** Moves the view down by distancePx. */
    public static AnimationSet getSlideDownOnlySet(int distancePx) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, distancePx);
        animation.setDuration(duration(NORMAL));
        animation.setInterpolator(new PathInterpolator(0.3f, 0f, 0.7f, 1f));
        return set(animation);
    }

    public static AnimationSet getScaleFadeInCornerSet() {
        return set(scale(0.8f, 1f, NORMAL), alpha(0f, 1f, NORMAL, 0));
    }

    public static AnimationSet getScaleFadeOutCornerSet() {
        return set(scale(1f, 0.8f, NORMAL), alpha(1f, 0f, NORMAL, 0));
    }

    public static Animation getRecordEnterAnim() {
        return set(slide(1f, 0f, NORMAL), alpha(0f, 1f, NORMAL, 0));
    }

    public static Animation getRecordShowAnim() {
        return alpha(0f, 1f, FAST, 0);
    }

    public static Animation getRecordHideAnim() {
        return alpha(1f, 0f, FAST, 0);
    }

    public static Animation getAnimViewEnterAnim() {
        return alpha(0f, 1f, NORMAL, 0);
    }

    public static Animation getAnimViewExitAnim() {
        return alpha(1f, 0f, NORMAL, 0);
    }

    public static Animation getAnimViewKeyboardExitAnim() {
        return alpha(1f, 0f, FAST, 0);
    }

    public static AnimationSet getContentExitAnimSet() {
        return set(slide(0f, 0.2f, FAST), alpha(1f, 0f, FAST, 0));
    }
}
