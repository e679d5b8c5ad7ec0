/*
 * Makes a button shrink and darken while pressed and spring back when released. loadAttributes
 * reads the scales, durations, interpolators and end tint from the styled attributes and checks
 * the ROM version. Each layout rebuilds the press AnimatorSet, so a touch before the first layout
 * shows no press animation. onTouchEvent starts the press set on down and a freshly built release
 * set on up or cancel. The release set begins from the scale and tint the press had reached, which
 * the update listeners store in currentScaleX, currentScaleY and currentTint, and only the release
 * set reports to the ButtonAnimListener.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.vivo.vivoblurview.R;

import java.lang.reflect.Method;

/**
 * 自定义按钮，按下时缩放并着色
 * 适配小按钮
 */
public class AnimButton extends Button {
    /**
     * The static ones are shared by all AnimButton instances. Every loadAttributes call rewrites
     * the values that every button uses; the press scales belong to each button.
     */
    private float pressScaleX = 0.95f;
    private float pressScaleY = 0.95f;
    private static float normalScale = 1f;
    private static int upDuration; //抬起动画时长
    private static int downDuration; //按下动画时长
    /**
     * Fraction of the screen width below which onLayout switches both press scales to 0.85.
     */
    private float widthRatio=0.67f;
    /**
     * When true, the press and release animations run even if the ROM check failed; it changes
     * only through setAllowAnim.
     */
    private boolean allowAnim = false;
    private boolean romSupportsAnim; //rom是否支持动画
    private int screenWidth;
    private int screenHeight;
    /**
     * White is the neutral value for a MULTIPLY tint, so at this color the background shows
     * unchanged.
     */
    private static int normalColor = 0xffffffff;
    private static int endTintColor;
    /**
     * Last values written by the press or release update listeners; the release set starts from
     * them, so a short tap springs back from where it stopped rather than from the full press.
     */
    private int currentTint;
    private float currentScaleX = 1f;
    private float currentScaleY = 1f;
    private static PathInterpolator upInterpolator;
    private static PathInterpolator downInterpolator;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;
    private ButtonAnimListener listener;

    /**
     * This constructor skips loadAttributes, so the press scales keep their 0.95 defaults,
     * screenWidth stays 0, and the static durations, interpolators and tint are whatever the last
     * attribute load left.
     */
    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context,attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context,attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context,attrs);
    }

    public void setListener(ButtonAnimListener listener) {
        this.listener = listener;
    }

    private void loadAttributes(Context context,AttributeSet attrs) {
        TypedArray ta;
        // Values missing from the XML come from the AnimButton style resource, then from the
        // literal defaults below.
        ta = context.obtainStyledAttributes(attrs, R.styleable.AnimButton, 0, R.style.AnimButton);
        pressScaleX = ta.getFloat(R.styleable.AnimButton_X_SCALE, 0.95f);
        pressScaleY = ta.getFloat(R.styleable.AnimButton_Y_SCALE, 0.95f);
        // The cast requires each interpolator resource to inflate to a PathInterpolator; any other
        // type throws ClassCastException here.
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR,R.anim.vigour_button_touch_up_interpolator));
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR,R.anim.vigour_button_touch_down_interpolator));
        upDuration = ta.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        downDuration = ta.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        endTintColor = ta.getColor(R.styleable.AnimButton_END_TINT_COLOR,0xffcacaca);
        ta.recycle();
        //检测ROM版本是否不低于12，12才支持按钮动画
        float version=12.0f;
        // If the FtBuild class or its getRomVersion method is absent, or the call or the cast to
        // float fails, the exception is swallowed and version keeps 12, so such devices count as
        // supporting the animation.
        try {
            final String FT_BUILD_CLASS = "android.os.FtBuild";
            Class<?> cls = Class.forName(FT_BUILD_CLASS);
            Method method = cls.getMethod("getRomVersion");
            version = (float) method.invoke(null);
        } catch (Exception e) {}
        romSupportsAnim=version >= 12.0f;
        DisplayMetrics dm =getResources().getDisplayMetrics();
        screenWidth =dm.widthPixels;
        screenHeight =dm.heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //宽度小于一定比例，设置特定scale系数
        if (getWidth() < screenWidth *widthRatio) {
            pressScaleY = 0.85f;
            pressScaleX = 0.85f;
        }
        // Rebuilt on every layout so the animators pick up the scales chosen above.
        createPressAnimators();
    }

    public void setAllowAnim(boolean allowAnim) {
        this.allowAnim = allowAnim;
    }

    private void createPressAnimators() {
        // Both values are given explicitly, so every press starts from white and full size even if
        // the previous release was interrupted halfway.
        ObjectAnimator tint = ObjectAnimator.ofArgb(this, "color", new int[]{normalColor, endTintColor});
        ObjectAnimator sclx = ObjectAnimator.ofFloat(this, "scaleX", new float[]{normalScale, pressScaleX});
        ObjectAnimator scly = ObjectAnimator.ofFloat(this, "scaleY", new float[]{normalScale, pressScaleY});
        //按下动画集合动画
        pressAnimator = new AnimatorSet();
        pressAnimator.setDuration(downDuration);
        pressAnimator.setInterpolator(downInterpolator);
        pressAnimator.playTogether(tint, sclx, scly);

        // The tint reaches the background drawable only through this listener, and the latest
        // value is kept so a release can start from it.
        tint.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTint = (int) animation.getAnimatedValue();
                applyTint(currentTint);
            }
        });
        // The scale animators resize the view through setScaleX and setScaleY; these listeners
        // only record the reached value for the release set.
        sclx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scly.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
    }

    public void startReleaseAnimation() {
        if (pressAnimator != null) {
            // Stops the press where it is, leaving currentScaleX, currentScaleY and currentTint at
            // the values it last reached.
            pressAnimator.cancel();
        }
        //放开动画集合动画
        ObjectAnimator releaseTint = ObjectAnimator.ofArgb(this, "color", new int[]{currentTint, normalColor});
        ObjectAnimator releaseSclx = ObjectAnimator.ofFloat(this, "scaleX", new float[]{currentScaleX, normalScale});
        ObjectAnimator releaseScly = ObjectAnimator.ofFloat(this, "scaleY", new float[]{currentScaleY, normalScale});
        releaseAnimator = new AnimatorSet();
        // Release time scales with how far the press got. With upDuration 250, pressScaleX 0.85
        // and a release at currentScaleX 0.9, the set runs (int)(250 * 0.1 / 0.15) = 166 ms. After
        // a full press it is exactly 250 ms.
        releaseAnimator.setDuration((int) (upDuration * ((normalScale - currentScaleX) / (normalScale - pressScaleX))));
        releaseAnimator.setInterpolator(upInterpolator);
        releaseAnimator.playTogether(releaseTint, releaseSclx, releaseScly);

        releaseTint.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTint = (int) animation.getAnimatedValue();
                applyTint(currentTint);
            }
        });
        // Only the release set forwards its lifecycle, through the tint animator, which runs for
        // the set's full duration like the two scale animators.
        releaseTint.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onRepeat();
                }
            }
        });

        releaseAnimator.start();
    }

    /**
     * Does nothing until the first layout has created pressAnimator. Cancelling the release first
     * stops it from competing with the press over scale and tint, and cancel followed by start
     * restarts the press from its first values.
     */
    public void startPressAnimation() {
        if (pressAnimator != null) {
            if (releaseAnimator != null) {
                releaseAnimator.cancel();
            }
            pressAnimator.cancel();
            pressAnimator.start();
        }
    }

    /**
     * MULTIPLY multiplies each background channel by the tint, so white leaves it unchanged and
     * the default end tint 0xffcacaca scales each channel by 202/255, about 79%.
     */
    public void applyTint(int color){
        Drawable drawable = this.getBackground();
        if (null != drawable) {
            drawable.setTint(color);
            drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
            this.setBackground(drawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_CANCEL releases like ACTION_UP so the button recovers when the gesture is taken
        // away. The event always goes on to Button, so clicks still work, and a disabled button
        // neither presses nor releases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && (romSupportsAnim||allowAnim)) startPressAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnabled() && (romSupportsAnim||allowAnim)) startReleaseAnimation();
                break;
        }
            return super.onTouchEvent(event);
        }

    public interface ButtonAnimListener {
        void onStart();

        void onEnd();

        void onCancel();

        void onRepeat();
    }

}
