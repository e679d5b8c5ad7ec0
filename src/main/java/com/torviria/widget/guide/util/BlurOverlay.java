/*
 * Builds a blur layer over a container and animates it in and out. The constructor adds a
 * full-size BlurRenderView to the container, creates a RenderScript context and an intrinsic blur
 * script, and hands both to the view. The caller sets a still bitmap and then calls startBlur,
 * which shows the view at minAlpha, feeds it the bitmap and resumes rendering. When the view
 * reports it is ready, the listener posts a message, and the handler runs the 300 ms show
 * animation that raises radius and alpha together. dismissBlur runs a 250 ms fade, and its end
 * listener calls release, which nulls the view, so startBlur must not follow it.
 */
package com.torviria.widget.guide.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.widget.guide.R;
import com.vivo.common.blur.BlurRenderView;

public class BlurOverlay {
    private static int maskColor = 0x33000000;
    private ViewGroup container;
    private Context context;
    private BlurRenderView blurRenderView;
    private RenderScript renderScript = null;
    private ScriptIntrinsicBlur blurScript = null;
    private Bitmap stationaryBitmap;
    private BlurRenderListener renderListener = null;

    private static final int MSG_START_BLUR = 100;
    private int maxBlurRadius = 25;
    private int minBlurRadius = 0;

    private float blurScaleSmallRatio = 0.2f; // 缩小倍数
    /**
     * Passed to setBright in startBlur; minAlpha is the starting alpha and the lower end of the
     * alpha range in both animations.
     */
    private float minBright = 0.75f;
    private float minAlpha = 0.0f;

    private ValueAnimator blurAnimator;
    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1.0), shared by the show and
     * dismiss animators.
     */
    private final Interpolator interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

    //在动画结束时释放资源
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only dismissBlur attaches this listener, so the end of the show animation does not
            // release anything.
            release();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    // 消失动画的时候做alpha动画 透明度从1~0
    private ValueAnimator.AnimatorUpdateListener dismissUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Only alpha changes while dismissing; the blur radius stays where the show animation
            // left it. With minAlpha 0, the alpha equals the animated value.
            float animatedFraction = (float) animation.getAnimatedValue(); // 1.0 -> 0.0
            int overlayRadius = minBlurRadius;
            // 透明度从1~0的改变
            float blurOverlayAlpha = minAlpha + (1f - minAlpha) * animatedFraction;
            if (blurRenderView != null) {
                blurRenderView.setAlpha(blurOverlayAlpha);
            }
        }
    };
    //展示出动画ValueAnimator.AnimatorUpdateListener
    private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animatedFraction = (float) animation.getAnimatedValue(); // 0.0 -> 1.0
            // Radius and alpha share one fraction. With radius 0 to 25 and fraction 0.5, the
            // radius is (int) 12.5 = 12 and the alpha is 0.5; the cast truncates, so 25 is reached
            // only at fraction 1.
            int overlayRadius = (int) (minBlurRadius + (maxBlurRadius - minBlurRadius) * animatedFraction);

            float blurOverlayAlpha = minAlpha + (1f - minAlpha) * animatedFraction;
            if (blurRenderView != null) {
                blurRenderView.setBlurRadius(overlayRadius);
                blurRenderView.setAlpha(blurOverlayAlpha);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * render callback's message starts the animator on that thread whichever thread sends it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BlurOverlay.MSG_START_BLUR) {
                startBlurAnimation();
            }
        }
    };

    private class BlurRenderListener implements BlurRenderView.OnRenderListener {

        @Override
        public void onRenderReady() {
            GuideLog.logDebug("onRenderReady begin execute");
            // The radius is reset before the message is sent, so the show animation starts from an
            // unblurred frame.
            blurRenderView.setBlurRadius(minBlurRadius);//模糊半径从0开始
            handler.sendEmptyMessage(BlurOverlay.MSG_START_BLUR);
        }

        @Override
        public void onFirstFrameFinished() {
        }

        @Override
        public void onBlurRadiusChanged(int radius) {
            GuideLog.logDebug("onRenderReady onBlurRadiusChanged" + radius);

            if (blurRenderView == null) {
                return;
            }
            // Whenever the view reports a radius, alpha is snapped to 0 for a non-positive radius
            // and to 1 otherwise, which overrides the fractional alpha the animators set.
            float alpha = blurRenderView.getAlpha();
            if (radius <= 0) {
                if (alpha != 0.0f) {
                    blurRenderView.setAlpha(0f);
                }
            } else {
                if (alpha != 1.0f) {
                    blurRenderView.setAlpha(1.0f);
                }
            }
        }
    }

    public BlurOverlay(ViewGroup container, Context mcontext) {
        this.container = container;
        this.context = mcontext;
        // The view and scripts must exist before startBlur, which uses blurRenderView without a
        // null check.
        initBlur();
    }

    public void setStationaryBitmap(Bitmap stationaryBitmap)
    {
        // release recycles this bitmap, so this object takes it over from the caller.
        this.stationaryBitmap=stationaryBitmap;
    }

    //设置引导界面的初始模糊值 蒙层透明度 初始亮度
    public void startBlur() {
        // At minAlpha 0 the view is visible but transparent until the animation or the radius
        // callback raises its alpha.
        blurRenderView.setVisibility(View.VISIBLE);
        blurRenderView.setAlpha(minAlpha);
        blurRenderView.setBright(minBright, 0.0f);
        Log.e("TestBlur_xr", "BLUR_MIN_BRIGHT:" + minBright);
        Log.e("TestBlur_xr", "CUR_BLUR_SCALE_SMALL_RATIO:" + blurScaleSmallRatio);
        // Without a bitmap the view is not resumed and only an error is logged.
        if (stationaryBitmap!=null) {
            blurRenderView.setRenderSource(stationaryBitmap, stationaryBitmap.getWidth(), stationaryBitmap.getHeight(), blurScaleSmallRatio);
            blurRenderView.onResume();
            GuideLog.logDebug("startBlur--- blurRenderView.onResume");
        } else {
            GuideLog.logError("startBlur--- mStaionaryBitmap=null--return");
        }
    }

    //引导在组件中刷新半径 ，现在是直接定了 蒙层透明度 初始亮度
    public void startBlurAnimation() {
        // A new animator replaces the field on each call; it has no end listener, so finishing it
        // releases nothing.
        blurAnimator = ValueAnimator.ofFloat(0f, 1f);
        blurAnimator.setInterpolator(interpolator);
        blurAnimator.setDuration(300);
        blurAnimator.addUpdateListener(showUpdateListener);
        blurAnimator.start();
        GuideLog.logDebug("startBlurAnima execute");
    }

    public void dismissBlur() {
        // After release the view is null, so a second dismissBlur does nothing.
        if (blurRenderView != null) {
            blurAnimator = ValueAnimator.ofFloat(1f, 0f);
            blurAnimator.setInterpolator(interpolator);
            blurAnimator.setDuration(250L);
            blurAnimator.addUpdateListener(dismissUpdateListener);
            blurAnimator.addListener(animatorListener);
            blurAnimator.start();
            GuideLog.logDebug("dissMissBlur execute");
        }

    }
    // 释放四个组件
    public void release() {
        if (blurRenderView != null) {
            blurRenderView.release();
            GuideLog.logDebug("blurRenderView release--");
            blurRenderView = null;
        }
        // The blur script is destroyed before the RenderScript context it was created from.
        if (blurScript != null) {
            blurScript.destroy();
            GuideLog.logDebug("mBlurScript.destroy--");
            blurScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            GuideLog.logDebug("mRenderScript.destroy--");
            renderScript = null;
        }

        // The isRecycled check skips a bitmap that was already recycled elsewhere.
        if (stationaryBitmap != null && !stationaryBitmap.isRecycled()) {
            stationaryBitmap.recycle();
            GuideLog.logDebug(" mStaionaryBitmap.recycle--");
            stationaryBitmap = null;
        }
        //清楚消息缓存，这份缓存现在是一个消息 msg.what=100
        handler.removeCallbacksAndMessages(null);
    }

    //当构造函数 首先运行的是
    private void initBlur() {
        // maskColor is static, so each new instance overwrites the value shared by all instances.
        maskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);//蒙板颜色
        blurRenderView = new BlurRenderView(context, null);
        // MATCH_PARENT in both directions makes the blur layer cover the whole container.
        container.addView(blurRenderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        renderScript = RenderScript.create(context);
        //使用这个类创建一个模糊过滤器  模糊效果
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        renderListener = new BlurRenderListener();
        if (blurRenderView != null) {
            blurRenderView.setRenderListener(renderListener);
            blurRenderView.create();
            blurRenderView.setRenderScript(renderScript, blurScript);
            GuideLog.logDebug("blurRenderView create--success");
        }
    }

}
