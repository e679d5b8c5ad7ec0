/*
 * Draws two filled circles of one color around a shared center while recording is active. Their
 * radii come from a RadiusEvaluator driven by a linear animator that repeats forever. start marks
 * the view as recording, shows it, registers it for volume updates and starts the animator; stop
 * reverses these steps. Each animation frame stores the two radii and invalidates the view. The
 * center is worked out once, after the first layout.
 */
package com.vivo.agent.business.chatmode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.VoiceVolumeListener;
import com.vivo.agent.util.LogUtils2;

public class RecordingRoundView extends View implements ChatModeAnimationController, VoiceVolumeListener {

    private final String tag = "RecordingRoundView";

    private Paint paint;

    private float radiusA;

    private float radiusB;

    private float centerX;

    private float centerY;

    /**
     * The animator's cycle length in milliseconds. The same value is also passed to
     * RadiusEvaluator.
     */
    private final long duration = 6283;

    private ValueAnimator animator;

    /**
     * Multiplies both radii in onDraw. Nothing in this class changes it from 1, so the circles are
     * drawn at the animator's radii.
     */
    private float scale = 1F;

    private boolean isRecording = false;

    /**
     * How far above the bottom edge the center sits, in dp. Example: at density 3 this is 132 px,
     * so in a 400 px tall view centerY is 268.
     */
    private final float radiusDp = 44;

    private int color = 0;

    public RecordingRoundView(Context context) {
        this(context, null);
    }

    public RecordingRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordingRoundView);
        // Reads the color at index 0 of the RecordingRoundView styleable. If it is not set, the
        // chat_full_circle_color resource is used. This must happen before initPaintAndAnimator,
        // which copies color into the paint.
        color = array.getColor(0, getResources().getColor(R.color.chat_full_circle_color, null));
        array.recycle();

        initPaintAndAnimator();
    }

    /**
     * 初始化画笔和动画
     */
    private void initPaintAndAnimator() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        LinearInterpolator interpolator = new LinearInterpolator();
        // Each animated value is a RadiusEvaluator.RadiusValue produced by the evaluator from the
        // single start value 0. The update listener reads its two radii.
        animator = ValueAnimator.ofObject(new RadiusEvaluator(duration), 0);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // 更新半径
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusA = ((RadiusEvaluator.RadiusValue) animation.getAnimatedValue()).radius1;
                radiusB = ((RadiusEvaluator.RadiusValue) animation.getAnimatedValue()).radius2;
                postInvalidate();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils2.info(tag, "onFinishInflate");
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself on the first layout change, so the center is fixed by the first
                // layout and later size changes do not move it.
                removeOnLayoutChangeListener(this);
                LogUtils2.info(tag, "Width: " + getMeasuredWidth() + ", Height" + getMeasuredHeight());
                centerX = getWidth() / 2F;
                centerY = getHeight() - radiusDp * DensityUtils.getDensity(AgentApplication.getContext());
                LogUtils2.info(tag, "mCenterX: " + centerX + ", mCenterY" + centerY + ", dp2px: " + DensityUtils.getDensity(AgentApplication.getContext()));
            }
        });
    }

    @Override
    public void start() {
        // isRecording is set before the animator starts, so the first frames are drawn.
        isRecording = true;
        setVisibility(VISIBLE);
        SmartVoiceManager.getInstance().addVolumeListener(this);
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        SmartVoiceManager.getInstance().removeVolumeListener(this);
        setVisibility(GONE);
        isRecording = false;
    }

    @Override
    public boolean isActive() {
        return isRecording;
    }

    // The names the chat screens call these under.
    public boolean isAnimating() {
        return isActive();
    }

    public void stopAnimation() {
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After stop the radii keep their last values but are not drawn, because isRecording is
        // false.
        if (isRecording) {
            canvas.drawCircle(centerX, centerY, radiusA * scale, paint);
            canvas.drawCircle(centerX, centerY, radiusB * scale, paint);
        }
    }

    @Override
    public void setVoiceVolume(int value) {
    }

}
