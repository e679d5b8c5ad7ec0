/*
 * A fading image button: showWithAnim fades it in over 470 ms and hideWithAnim fades it out over
 * 150 ms, both at a linear rate. Each animation is built on first use and then reused. Before
 * starting, each method checks whether the opposite animation has ended and clears whatever
 * animation is running. It starts only if the view's visibility differs from the target or the
 * opposite animation is still unfinished. Detaching from the window resets the button to
 * INVISIBLE, and setHomePageRightMargin adjusts its right margin inside a ConstraintLayout.
 */
package com.vivo.agent.floatwindow.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.util.LogUtils2;

public class JoviHomePageBtn extends AppCompatImageView {
    private final String TAG = "JoviHomePageBtn";
    /**
     * One stateless linear interpolator is shared by both the show and hide animations.
     */
    private LinearInterpolator interpolator = new LinearInterpolator();
    private Animation showAnimation;
    private Animation hideAnimation;

    public JoviHomePageBtn(Context context) {
        super(context);
    }

    public JoviHomePageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviHomePageBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showWithAnim() {
        LogUtils2.d(TAG, "showWithAnim");

        // isEnd stays false until hideAnimation exists, so the first call ever can never be
        // skipped by the check below.
        boolean isEnd = false;
        if (hideAnimation != null) {
            isEnd = hideAnimation.hasEnded();
            LogUtils2.d(TAG, "isAnotherEnd" + isEnd);
        }
        clearAnimation();
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0f, 1f);
            showAnimation.setDuration(470);
            showAnimation.setInterpolator(interpolator);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.d(TAG, "showBottomBtn onAnimationStart");
                    // Visibility is switched on at the start rather than the end, so a button left
                    // INVISIBLE by an earlier hide is visible while alpha rises from 0.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.d(TAG, "showBottomBtn onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Example: a show during a running 150 ms hide sees isEnd false and restarts the fade-in
        // even though the view is still VISIBLE. A show after a finished hide on a VISIBLE view is
        // skipped.
        if (getVisibility() != VISIBLE || !isEnd) {
            startAnimation(showAnimation);
        }
    }

    public void hideWithAnim() {
        LogUtils2.d(TAG, "hideWithAnim");

        boolean isEnd = false;
        if (showAnimation != null) {
            isEnd = showAnimation.hasEnded();
            LogUtils2.d(TAG, "isAnotherEnd" + isEnd);
        }
        clearAnimation();

        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1f, 0f);
            hideAnimation.setDuration(150);
            hideAnimation.setInterpolator(interpolator);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.d(TAG, "hideBottomBtn onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE is applied only once alpha reaches 0, so the fade-out can be seen,
                    // and the view keeps its layout space.
                    setVisibility(INVISIBLE);
                    LogUtils2.d(TAG, "hideBottomBtn onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Mirrors showWithAnim: with a finished show and the view already INVISIBLE, nothing
        // starts. Any other case replays the fade-out from alpha 1.
        if (getVisibility() != INVISIBLE || !isEnd) {
            startAnimation(hideAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops any pending animation and forces INVISIBLE, so after reattaching,
        // showWithAnim passes its visibility check and fades in.
        clearAnimation();
        setVisibility(INVISIBLE);
    }

    public void setHomePageRightMargin(int margin) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The margin is written only when the parent layout params are ConstraintLayout params;
        // any other parent leaves the call as a no-op. setLayoutParams is needed to trigger a new
        // layout.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).rightMargin = margin;
            setLayoutParams(layoutParams);
        }
    }
}
