/*
 * Builds and starts the card, fade and edit-view animations for the full-screen interaction views.
 * Some methods return view-animation objects (Animation, AnimationSet) that the caller must attach
 * and start; others start an ObjectAnimator on the given view at once, and the listener then
 * receives property-animator callbacks. In the sets, the listener sits on one child, so its end
 * callback follows that child's duration. createCardHideSet also posts a delayed message to a
 * private main-looper handler, which is used only here; 210 ms after the latest such call it
 * clears the recommend-shown flag in FullScreenStateHolder, whether or not the listener has run.
 */
package com.vivo.agent.fullscreeninteraction.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.LogUtils2;

public class FullScreenAnimationUtil {
    private static final String TAG = "FullScreenAnimationUtil";

    /**
     * One handler shared by every call, so a new createCardHideSet call can cancel the message an
     * earlier call posted.
     */
    private static AnimationHandler handler = new AnimationHandler();

    /**
     * 卡片退出动画
     **/
    public static AnimationSet createOutCardEnterSecondSet(Animation.AnimationListener listener) {
        // Returns a set that dims the card from alpha 1 to 0.7 while moving it 54 dp to the left;
        // the caller starts it.
        LogUtils2.info(TAG, "outCurCardEnterSecond");
        AlphaAnimation alphaOut = new AlphaAnimation(1f, 0.7f);
        alphaOut.setDuration(350);
        alphaOut.setRepeatCount(0);
        alphaOut.setInterpolator(new PathInterpolator(0.3f, 0f, 0.3f, 1f));

        TranslateAnimation translateOut = new TranslateAnimation(0, -DensityUtils.dpToPx(AgentApplication.getContext(), 54),
                0, 0);
        translateOut.setDuration(350);
        translateOut.setRepeatCount(0);
        translateOut.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // Both children last 350 ms, so this end callback arrives when the whole set has finished.
        translateOut.setAnimationListener(listener);

        // Passing false lets each child keep its own PathInterpolator rather than sharing the
        // set's.
        AnimationSet fadeAndRightOutSet = new AnimationSet(false);
        fadeAndRightOutSet.addAnimation(alphaOut);
        fadeAndRightOutSet.addAnimation(translateOut);
        return fadeAndRightOutSet;
    }

    // 卡片右入
    public static void slideInView(View view, Animator.AnimatorListener listener) {
        // Runs translationX from the full real screen width to 0, so the view starts just past the
        // right edge and slides in over 350 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", DensityUtils.getRealScreenWidth(AgentApplication.getContext()), 0);
        animator.setDuration(350);
        animator.setInterpolator(new PathInterpolator(0.19f, 0.14f, 0.25f, 1f));
        // Only logs the animated value on each frame; it does not change the animation.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                LogUtils2.info(TAG, "value is " + value);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    public static void fadeOutView(View view, Animator.AnimatorListener listener) {
        // Ends at 0.7 rather than 0, so the view stays partly visible; fadeInView runs the reverse
        // range, 0.7 to 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.7f);
        animator.setDuration(250);
        animator.setRepeatCount(0);
        animator.setInterpolator(new PathInterpolator(0.3f, 0f, 0.3f, 1f));
        animator.addListener(listener);
        animator.start();
    }

    public static void fadeInView(View view, Animator.AnimatorListener listener) {
        // Starts from 0.7, matching where fadeOutView leaves the view, and is not a fade from
        // fully hidden.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.7f, 1f);
        animator.setDuration(250);
        animator.setRepeatCount(0);
        animator.setInterpolator(new PathInterpolator(0, 0.71f, 0, 1f));
        animator.addListener(listener);
        animator.start();
    }

    public static void fadeInWithUpdate(View viewCard, Animator.AnimatorListener listener) {
        // 创建 ValueAnimator，确保动画持续时间和插值器设置好
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewCard, "alpha", 0F, 1f);
        // Unlike fadeInView, this fades from fully transparent (0) and logs each frame through the
        // update listener below.
        animator.setDuration(250);
        animator.setRepeatCount(0);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                LogUtils2.info(TAG, "value is " + value);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    public static void slideOutView(View viewCurr, Animator.AnimatorListener listener) {
        LogUtils2.info(TAG, "outCurCardEnterFirst");
        // Mirror of slideInView: translationX goes from 0 to the screen width, so the view leaves
        // to the right, in 250 ms rather than 350.
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewCurr, "translationX", 0, DensityUtils.getRealScreenWidth(AgentApplication.getContext()));
        animator.setDuration(250);
        animator.setRepeatCount(0);
        animator.setInterpolator(new PathInterpolator(0.44f, 0.35f, 0.43f, 1f));
        animator.addListener(listener);
        animator.start();


    }

    public static AnimationSet createCardEnterSet(Animation.AnimationListener listener) {
        // Reverse of createOutCardEnterSecondSet: alpha goes from 0.7 back to 1 and the card
        // returns from 54 dp left to its place, both in 250 ms.
        AlphaAnimation alpha = new AlphaAnimation(0.7f, 1f);
        alpha.setDuration(250);
        alpha.setRepeatCount(0);
        alpha.setInterpolator(new PathInterpolator(0.000f, 0.710f, 0.000f, 1.000f));

        TranslateAnimation translate = new TranslateAnimation(-DensityUtils.dpToPx(AgentApplication.getContext(), 54), 0,
                0, 0);
        translate.setDuration(250);
        translate.setRepeatCount(0);
        translate.setInterpolator(new PathInterpolator(0.310f, 0.310f, 0.300f, 1.000f));
        //添加动画状态变化监听，等待动画执行完毕
        translate.setAnimationListener(listener);

        // Each child keeps its own curve; the set only groups them so they start together.
        AnimationSet fadeAndSlideSet = new AnimationSet(false);
        fadeAndSlideSet.addAnimation(alpha);
        fadeAndSlideSet.addAnimation(translate);
        return fadeAndSlideSet;

    }

    public static Animation createFadeAnimation(boolean isShow) {
        // isShow picks the direction: true gives 0 to 1 and false gives 1 to 0, both linear over
        // 500 ms.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        AlphaAnimation alpha;
        if (isShow) {
            //淡入效果
            alpha = new AlphaAnimation(0.0f, 1.0f);
        } else {
            //淡出效果
            alpha = new AlphaAnimation(1.0f, 0.0f);
        }
        alpha.setDuration(500);
        alpha.setRepeatCount(0);
        alpha.setInterpolator(linearInterpolator);
        return alpha;
    }

    /**
     * 卡片出现动画
     */
    public static AnimationSet createCardShowSet(Animation.AnimationListener listener) {
        // The fade lasts only 150 ms while the rise from 50 dp below lasts 500 ms, so the card is
        // fully opaque well before it settles.
        AlphaAnimation alphaIn = new AlphaAnimation(0f, 1f);
        alphaIn.setDuration(150);
        alphaIn.setRepeatCount(0);
        alphaIn.setInterpolator(new LinearInterpolator());

        TranslateAnimation translateIn = new TranslateAnimation(0, 0, AppLauncher.dpToPx(50), 0);
        translateIn.setDuration(500);
        translateIn.setRepeatCount(0);
        translateIn.setInterpolator(new PathInterpolator(0.30f, 0.977f, 0.32f, 1f));
        // The listener goes on the 500 ms translate, so onAnimationEnd marks the end of the
        // movement, not of the shorter fade.
        if (listener != null) {
            translateIn.setAnimationListener(listener);
        }

        AnimationSet fadeAndBottomInSet = new AnimationSet(false);
        fadeAndBottomInSet.addAnimation(alphaIn);
        fadeAndBottomInSet.addAnimation(translateIn);
        return fadeAndBottomInSet;
    }

    /**
     * 卡片消失动画
     */
    public static AnimationSet createCardHideSet(Animation.AnimationListener listener) {
        // 兜底：若隐藏动画结束回调未响应，延时消息会重置显示状态
        handler.removeMessages(HIDE_WINDOW);
        // Removing first keeps at most one message pending: calls at 0 ms and 100 ms leave a
        // single message due at 310 ms. The 210 ms delay is 10 ms past the 200 ms fade below.
        handler.sendEmptyMessageDelayed(HIDE_WINDOW, 210);
        AlphaAnimation fadeAlpha = new AlphaAnimation(1f, 0f);
        fadeAlpha.setDuration(200);
        fadeAlpha.setRepeatCount(0);
        fadeAlpha.setInterpolator(new LinearInterpolator());
        // The set holds only this fade, so the listener's end callback comes after 200 ms.
        fadeAlpha.setAnimationListener(listener);

        AnimationSet fadeTranslateHideSet = new AnimationSet(false);
        fadeTranslateHideSet.addAnimation(fadeAlpha);
        return fadeTranslateHideSet;
    }

    /**
     * 显示并淡入动画
     */
    public static void showEditView(View view) {
        // Fades the view in from 0 to 1 over 150 ms and starts at once; nothing is returned to the
        // caller.
        LogUtils2.debug(TAG, "showEditView view.getVisibility() = " + view.getVisibility());

        AlphaAnimation fadeAlpha = new AlphaAnimation(0f, 1f);
        fadeAlpha.setDuration(150);
        fadeAlpha.setRepeatCount(0);
        fadeAlpha.setInterpolator(new AccelerateInterpolator());

        AnimationSet fadeTranslateHideSet = new AnimationSet(false);
        fadeTranslateHideSet.addAnimation(fadeAlpha);

        // Visibility is set before starting, because a view that is not visible is not drawn and
        // the fade would not be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeTranslateHideSet);
    }

    /**
     * 淡出动画
     */
    public static void hideEditView(View view) {
        // Runs a 150 ms fade from 1 to 0 but has no fill-after and sets no final visibility.
        LogUtils2.debug(TAG, "hideEditView view.getVisibility() = " + view.getVisibility());

        AlphaAnimation fadeAlpha = new AlphaAnimation(1f, 0f);
        fadeAlpha.setDuration(150);
        fadeAlpha.setRepeatCount(0);
        fadeAlpha.setInterpolator(new AccelerateInterpolator());

        AnimationSet fadeTranslateHideSet = new AnimationSet(false);
        fadeTranslateHideSet.addAnimation(fadeAlpha);

        // The view is made VISIBLE here, so after the fade it is drawn at its own alpha again
        // unless the caller hides it.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeTranslateHideSet);
    }

    /**
     * 卡片出现动画
     */
    public static AnimationSet createEnterSet() {
        // A smaller entry than createCardShowSet: a 10 dp rise over 350 ms and a 250 ms linear
        // fade, with no listener.
        AlphaAnimation alphaIn = new AlphaAnimation(0f, 1f);
        alphaIn.setDuration(250);
        alphaIn.setRepeatCount(0);
        alphaIn.setInterpolator(new LinearInterpolator());
        TranslateAnimation translateIn = new TranslateAnimation(0, 0, AppLauncher.dpToPx(10), 0);
        translateIn.setDuration(350);
        translateIn.setRepeatCount(0);
        translateIn.setInterpolator(new PathInterpolator(0.30f, 0.977f, 0.32f, 1f));
        AnimationSet fadeAndBottomInSet = new AnimationSet(false);
        fadeAndBottomInSet.addAnimation(alphaIn);
        fadeAndBottomInSet.addAnimation(translateIn);
        return fadeAndBottomInSet;
    }

    public static AnimationSet createScaleOutSet() {
        // 缩小并淡出动画
        ScaleAnimation scaleDown = new ScaleAnimation(
                1.0f, 0.75f, 1.0f, 0.75f); // 宽度：1 → 0.75
        // This ScaleAnimation constructor pivots at (0,0), so the view shrinks toward its top-left
        // corner, from 1 to 0.75 on both axes.
        scaleDown.setDuration(350);
        scaleDown.setRepeatCount(0);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        // The fade ends at 150 ms while the scale runs to 350 ms, so the rest of the shrink is
        // invisible.
        fadeOut.setDuration(150);
        fadeOut.setRepeatCount(0);

        // true makes the set's interpolator, set below, replace the children's own for both scale
        // and fade.
        AnimationSet exitMiniCardSet = new AnimationSet(true);
        exitMiniCardSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        exitMiniCardSet.addAnimation(scaleDown);
        exitMiniCardSet.addAnimation(fadeOut);

        return exitMiniCardSet;
    }

    public static AnimationSet createScaleInSet() {
        // 放大并淡入动画
        ScaleAnimation scaleUp = new ScaleAnimation(
                1.2f, 1.0f, 1.2f, 1.0f); // 宽度：1.2 → 1.0
        // Scales from 1.2 down to 1 around the top-left pivot, so the view settles from slightly
        // enlarged as it fades in.
        scaleUp.setDuration(350);
        scaleUp.setRepeatCount(0);

        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(350);
        fadeIn.setRepeatCount(0);

        AnimationSet enterFullCardSet = new AnimationSet(true); // 共享插值器
        // Because the set shares its interpolator, this one curve drives both 350 ms children.
        enterFullCardSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        enterFullCardSet.addAnimation(scaleUp);
        enterFullCardSet.addAnimation(fadeIn);
        return enterFullCardSet;
    }

    public static AlphaAnimation createFadeInAlpha() {
        // 淡入动画
        AlphaAnimation fadeInAlpha = new AlphaAnimation(0f, 1f);
        // A plain 150 ms linear fade from 0 to 1, returned for the caller to attach.
        fadeInAlpha.setDuration(150);
        fadeInAlpha.setInterpolator(new LinearInterpolator());
        fadeInAlpha.setRepeatCount(0);
        return fadeInAlpha;
    }

    /**
     * 从半透明恢复
     */
    public static AlphaAnimation createHalfFadeAlpha() {
        // Fill-after holds alpha at 1 once it ends; with no interpolator set it uses the default
        // Animation curve.
        AlphaAnimation alpha = new AlphaAnimation(0.4f, 1f);
        alpha.setDuration(250);
        alpha.setFillAfter(true);
        return alpha;
    }

    /**
     * 淡出为半透明
     */
    public static AlphaAnimation createFadeOutAlpha() {
        // Dims to 0.2 and fill-after keeps it there after the 250 ms.
        AlphaAnimation fadeOutAlpha = new AlphaAnimation(1.0f, 0.2f);
        fadeOutAlpha.setDuration(250);
        fadeOutAlpha.setFillAfter(true);
        return fadeOutAlpha;
    }

    /**
     * The message code that createCardHideSet posts and handleMessage checks.
     */
    private static final int HIDE_WINDOW = 1002;

    private static class AnimationHandler extends Handler {
        public AnimationHandler() {
            // Bound to the main looper, so the fallback runs on the UI thread whichever thread
            // called createCardHideSet.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached when the delayed message fires; it resets the recommend-shown state
                // without any view involved.
                case HIDE_WINDOW:
                    LogUtils2.debug(TAG, "hide content animation onEnd not response.");
                    FullScreenStateHolder.getInstance().setRecommendShown(false);
                    break;
                default:
                    break;
            }
        }
    }
}
