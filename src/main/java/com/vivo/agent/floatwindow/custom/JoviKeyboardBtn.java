/*
 * A keyboard button that fades in over 470 ms through showWithAnim and fades out over 150 ms
 * through hideWithAnim, using one shared linear interpolator. Each animation object is created
 * lazily and reused. A call reads whether the opposite animation has finished, clears the current
 * animation, and then starts its own animation unless the view already has the target visibility
 * and the opposite animation is done. Visibility becomes VISIBLE when the fade-in starts and
 * INVISIBLE when the fade-out ends. Detaching resets the button to INVISIBLE, and
 * setKeyboardLeftMargin moves it horizontally within a ConstraintLayout.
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

public class JoviKeyboardBtn extends AppCompatImageView {
    private final String TAG = "JoviKeyboardBtn";
    private LinearInterpolator interpolator = new LinearInterpolator();
    private Animation showAnimation;
    private Animation hideAnimation;

    public JoviKeyboardBtn(Context context) {
        super(context);
    }

    public JoviKeyboardBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviKeyboardBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showWithAnim() {
        LogUtils2.d(TAG, "showWithAnim");

        // Without a prior hide there is no hideAnimation to query, so isEnd stays false and the
        // fade-in always runs on the first show.
        boolean isEnd = false;
        if (hideAnimation != null) {
            isEnd = hideAnimation.hasEnded();
            LogUtils2.d(TAG, "isAnotherEnd: " + isEnd);
        }
        // Clearing first stops a running fade-out, so its end callback cannot later set INVISIBLE
        // on a button that is being shown.
        clearAnimation();
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0f, 1f);
            showAnimation.setDuration(470);
            showAnimation.setInterpolator(interpolator);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.d(TAG, "showBottomBtn onAnimationStart");
                    // VISIBLE is set when the fade-in begins, so the button appears immediately at
                    // alpha 0 and brightens over 470 ms.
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
        LogUtils2.d(TAG, "showBottomBtn mKeyboardView visibilty: " + getVisibility());
        // Example: hide finished and the view is INVISIBLE, so the first clause is true and the
        // fade-in starts. Hide finished and the view is VISIBLE, so the call is skipped. Hide
        // still running, so the fade-in restarts regardless of visibility.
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
                    // Hiding only after alpha reaches 0 keeps the short 150 ms fade-out visible.
                    // INVISIBLE rather than GONE keeps constraints that depend on this view
                    // stable.
                    setVisibility(INVISIBLE);
                    LogUtils2.d(TAG, "hideBottomBtn onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Skipped only when a finished show already left the view INVISIBLE; otherwise the
        // fade-out starts from full alpha.
        if (getVisibility() != INVISIBLE || !isEnd) {
            startAnimation(hideAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
        // Forcing INVISIBLE on detach means a reattached button starts hidden, and its next
        // showWithAnim will animate in.
        setVisibility(INVISIBLE);
    }

    public void setKeyboardLeftMargin(int margin) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only ConstraintLayout params receive the new left margin. With another parent type the
        // margin is left unchanged.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).leftMargin = margin;
            setLayoutParams(layoutParams);
        }
    }
}
