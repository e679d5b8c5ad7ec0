/*
 * Shows a draggable floating ball in its own overlay window. Each touch becomes either a click or
 * a drag, and a drag ends by sliding the window to a screen edge. show() adds the view to the
 * WindowManager with one set of layout params that every later move edits in place; updateBounds()
 * builds the allowed rectangle that snapping and clamping read. A touch-down brightens the ball
 * and cancels the dimming timer, moves past the touch slop drag the window, and a short still
 * release posts a delayed call to the controller, while any other release restarts the timer and
 * runs a two-stage snap. Separate scale animators make the ball appear and disappear, and
 * configuration changes recompute the screen size and re-place the window.
 */
package com.vivo.agent.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.executor.screen.ScreenExecutorController;
import com.vivo.agent.view.screen.surface.SurfaceAnimView;

/**
 * 屏幕浮动按钮.
 * 处理触摸事件，吸附边缘动画，展开/收缩动画，无障碍支持。
 */
public class ScreenFloatButton extends FrameLayout {
    // Touch & tap detection
    private final int touchSlop;

    // Drawable state
    private ImageView ballImage;
    private ImageView ballBackground;
    private View rootView;
    private SurfaceAnimView surfaceView;
    /**
     * Set only when the ball image's drawable is an Animatable2; every use checks for null, so a
     * static drawable just skips the frame animation.
     */
    private android.graphics.drawable.Animatable2 ballDrawable;
    /**
     * Created in show() the first time the view is attached; dragging, snapping and relayout all
     * change this same instance and push it with updateViewLayout, so it must exist before any
     * touch arrives.
     */
    private WindowManager.LayoutParams layoutParams;

    // Dimension constants (loaded from resources)
    private final int ballSize;
    private final int windowMarginX;
    private final int bottomMargin;
    /**
     * Half of ballSize, used as the scale pivot in showWithAnimation; for example a 97 px ball
     * gives 48 after truncation.
     */
    private final int ballRadius;
    /**
     * Status-bar height; it becomes the top edge of the allowed area and is subtracted from the
     * initial y and the bottom bound.
     */
    private final int topInset;

    // Screen state
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    /**
     * Half the screen width, recomputed by updateBounds(); in compact layout computeSnapPosition
     * picks the left edge when the target x is below it.
     */
    private int sideThreshold;

    // Touch interaction state
    private float downRawX;
    private float downRawY;
    private float lastRawY;
    /**
     * Compared with the release time; a still touch shorter than 500 ms counts as a click.
     */
    private long downTime;
    private DismissRunnable dismissTask;
    /**
     * Set when a click is recognised and cleared by dismissPending(), so each click reaches the
     * controller at most once.
     */
    private boolean hidePending = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler();
    private boolean active = true;
    private boolean animationEnabled = true;
    private ScreenExecutorController callback;
    /**
     * Which edge the ball rests on. It picks the x offset in dragTo and the direction of the
     * snap's final nudge, and snapToEdge and computeSnapPosition both rewrite it.
     */
    private boolean onLeftSide = true;
    private final PointF touchOffset = new PointF();
    private final PointF rawDownPoint = new PointF();
    private final PointF currentTouchPoint = new PointF();
    private Rect screenBounds = new Rect();
    /**
     * Taken from DeviceUtils.isTablet() once; when true, computeSnapPosition always chooses the
     * side from the target x.
     */
    private final boolean compatMode;
    private boolean featureEnabled = true;
    private WindowManager windowManager;
    private int orientation;
    /**
     * Position that computeSnapPosition treats as unchanged; setOffset writes it and updateBounds
     * resets it to (0, 0).
     */
    private int[] offsetPoint = new int[2];

    // Snap-to-edge animation state
    private ValueAnimator settleAnimator;
    private ValueAnimator snapAnimator;
    private AnimatorSet snapSet;
    /**
     * startX, startY and the deltas below are captured by snapToEdge before its animators start
     * and read by their update callbacks.
     */
    private int startX;
    private int startY;
    private float animDeltaX;
    private int animDeltaY;
    private float animTargetX;

    /**
     * Becomes true when the final snap nudge completes.
     */
    private boolean snapped;
    private boolean dragged;

    // Nav bar height cache
    private float navBarHeight;

    // Show/hide animation
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    // Release animation
    private ValueAnimator releaseAnimator;

    // Saved x-position before drag
    private int savedX = 0;

    // Drawable animation callback
    private Animatable2.AnimationCallback animationCallback = new Animatable2.AnimationCallback() {
        // Restarting the drawable when it ends makes it loop for as long as this callback is
        // registered; stopBallAnimation unregisters it before stopping.
        @Override
        public void onAnimationEnd(Drawable drawable) {
            if (ballDrawable != null) {
                ballDrawable.start();
            }
            super.onAnimationEnd(drawable);
        }
    };

    // Inactivity dimming timer (4 s)
    private CountDownTimer hideTimer = new CountDownTimer(4000L, 1000L) {
        // After four seconds without a touch, fades the background and surface to 30% alpha and
        // stops the surface animation; touch-down and the show animation restore the alphas.
        @Override
        public void onFinish() {
            ballBackground.setAlpha(0.3F);
            surfaceView.setAlpha(0.3F);
            surfaceView.stopAnim();
        }

        @Override
        public void onTick(long l) {
        }
    };

    /**
     * Inflates with a null parent, so only the window params set in show() position the view; the
     * cast requires the layout's root element to be this class.
     */
    static ScreenFloatButton createFromContext(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.float_screen_tts_button, null);
        SpecialStateBaseUtil.forbidNightMode(view);
        return (ScreenFloatButton) view;
    }

    public ScreenFloatButton(Context context) {
        this(context, null);
    }

    public ScreenFloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads screen size, status and nav bar heights, dimensions and touch slop once; only
     * screenWidth and screenHeight are refreshed later, on configuration changes.
     */
    public ScreenFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = DensityUtils.getRealScreenWidth(context);
        screenHeight = DensityUtils.getRealScreenHeight(context);
        ballSize = context.getResources().getDimensionPixelSize(R.dimen.screen_float_ball_size);
        topInset = DensityUtils.getStatusBarHeight(context);
        windowMarginX = context.getResources().getDimensionPixelSize(R.dimen.screen_window_hot_margin_x);
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_margin_bottom);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        navBarHeight = DensityUtils.getNavigationBarHeight(context);
        ballRadius = (int) (ballSize * 0.5);
        compatMode = DeviceUtils.isTablet();
    }

    /**
     * Looks up the child views and replaces the default accessibility click with a labelled one
     * routed to performAccessibilityClick, which calls the controller at once instead of after the
     * 100 ms delay a touch click uses.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ballImage = (ImageView) findViewById(R.id.float_tts_ball);
        ballBackground = (ImageView) findViewById(R.id.float_ball_bg);
        surfaceView = (SurfaceAnimView) findViewById(R.id.float_ball_surface);
        rootView = findViewById(R.id.float_root_view);

        if (ballImage.getDrawable() instanceof android.graphics.drawable.Animatable2) {
            ballDrawable = (android.graphics.drawable.Animatable2) ballImage.getDrawable();
        }

        ScreenFloatButton viewRef = this;
        ViewCompat.replaceAccessibilityAction(this,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.screen_talkback_button_click),
                new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
                        return viewRef.performAccessibilityClick(view, arguments);
                    }
                });
    }

    /**
     * Sets hidePending first because dismissPending acts only when it is true; always reports the
     * action as handled.
     */
    private boolean performAccessibilityClick(View view, AccessibilityViewCommand.CommandArguments arguments) {
        hidePending = true;
        dismissPending();
        return true;
    }

    /**
     * Keeps the controller for clicks and configuration changes and adds the window only if the
     * view is not attached yet; with animate false the view is added but left GONE for a later
     * showWithAnimation.
     */
    void show(boolean animate, ScreenExecutorController controller) {
        callback = controller;
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        orientation = getResources().getConfiguration().orientation;
        updateBounds();
        // Places the ball near the bottom: screenHeight 2400, topInset 80, ballSize 100 and
        // bottomMargin 200 give 2020, which stays inside a bottom bound of 2100 when the nav bar
        // is 120.
        int y = screenHeight - topInset - ballSize - bottomMargin;
        if (y < screenBounds.top) {
            y = screenBounds.top;
        } else if (y > screenBounds.bottom) {
            y = screenBounds.bottom;
        }
        // Skipping addView when attached keeps the view from being added twice; layoutParams is
        // only rebuilt here, so repeated calls keep the current position.
        if (windowManager != null && !isAttachedToWindow()) {
            layoutParams = new WindowManager.LayoutParams();
            ReflectionUnit.setTrustedOverlay(layoutParams);
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = 552;
            layoutParams.gravity = 8388659;
            layoutParams.x = 0;
            layoutParams.y = y;
            layoutParams.width = -2;
            layoutParams.height = -2;
            layoutParams.setTitle("ScreenFloatButton");
            windowManager.addView(this, layoutParams);
        }
        // Stored so onConfigurationChanged can tell a density change from other changes.
        densityDpi = getResources().getConfiguration().densityDpi;
        // On foldables, featureEnabled follows whether the inner screen is in use; elsewhere it
        // keeps its default of true.
        if (DeviceUtils.isFoldable()) {
            featureEnabled = DeviceUtils.isFoldInnerScreen();
        }
        if (animate) {
            setVisibility(View.VISIBLE);
            hideTimer.start();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Passes the target through computeSnapPosition and calls updateViewLayout only when the
     * result differs; does nothing before show() or while the view is detached.
     */
    void moveWindowTo(int x, int y) {
        if (layoutParams != null && isAttachedToWindow()) {
            int[] pos = computeSnapPosition(x, y);
            if (layoutParams.x != pos[0] || layoutParams.y != pos[1]) {
                layoutParams.x = pos[0];
                layoutParams.y = pos[1];
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    void setOffset(int x, int y) {
        offsetPoint[0] = x;
        offsetPoint[1] = y;
    }

    /**
     * Removes the window at once and strips update listeners from the animators so their callbacks
     * stop touching layoutParams; snapToEdge, showWithAnimation and hideWithAnimation rebuild the
     * nulled animators if they run again.
     */
    void release() {
        if (windowManager != null) {
            windowManager.removeViewImmediate(this);
        }
        if (snapAnimator != null) {
            snapAnimator.removeAllUpdateListeners();
            snapAnimator = null;
        }
        if (showAnimator != null) {
            showAnimator.removeAllUpdateListeners();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllUpdateListeners();
            hideAnimator = null;
        }
        if (releaseAnimator != null) {
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator = null;
        }
        if (settleAnimator != null) {
            settleAnimator.removeAllUpdateListeners();
            settleAnimator = null;
        }
    }

    /**
     * Always returns true so this view receives the whole gesture, including the later move and up
     * events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ballBackground.setAlpha(0.8F);
                surfaceView.setAlpha(1.0F);
                hideTimer.cancel();
                downTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // lastRawY starts at the down point because dragTo moves y by the change since the
                // previous event.
                lastRawY = downRawY;
                dragged = false;
                // Needs layoutParams, so touches are only expected after show() has added the
                // window.
                savedX = layoutParams.x;
                touchOffset.x = event.getX();
                touchOffset.y = event.getY();
                rawDownPoint.x = event.getRawX();
                rawDownPoint.y = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement counts only after leaving the slop square around the down point;
                // cancelling snapSet stops a snap still running so it does not fight the finger.
                if (isBeyondTouchSlop(event.getRawX(), event.getRawY())) {
                    if (snapSet != null) {
                        snapSet.cancel();
                    }
                    dragTo(event.getRawX(), event.getRawY());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentTouchPoint.x = event.getRawX();
                currentTouchPoint.y = event.getRawY();
                // A short touch without movement counts as a click
                if (event.getAction() == MotionEvent.ACTION_UP
                        && !isBeyondTouchSlop(event.getRawX(), event.getRawY())
                        && System.currentTimeMillis() - downTime < 500L) {
                    // Replaces any dismiss still pending; for example a 300 ms tap that moved 3 px
                    // with a slop of 8 is a click, while 600 ms or 10 px falls through to the
                    // snap.
                    if (dismissTask != null) {
                        mHandler.removeCallbacks(dismissTask);
                    }
                    hidePending = true;
                    dismissTask = new DismissRunnable();
                    mHandler.postDelayed(dismissTask, 100L);
                } else {
                    // Cancelled gestures, long presses and drags all land here, restarting the dim
                    // timer and snapping to an edge.
                    endDragAndSnap();
                }
                setPressed(false);
                break;
        }
        return true;
    }

    /**
     * Tests each axis on its own instead of the distance, so crossing the slop on either axis
     * counts.
     */
    private boolean isBeyondTouchSlop(float rawX, float rawY) {
        return Math.abs(downRawX - rawX) > touchSlop || Math.abs(downRawY - rawY) > touchSlop;
    }

    /**
     * x follows the finger absolutely, less ballSize on the left side or windowMarginX on the
     * right, while y moves by the change since the last event; for example rawX 500 on the left
     * with ballSize 100 puts x at 400.
     */
    private void dragTo(float rawX, float rawY) {
        currentTouchPoint.x = rawX;
        currentTouchPoint.y = rawY;
        int dy = (int) (currentTouchPoint.y - lastRawY);
        if (onLeftSide) {
            layoutParams.x = (int) currentTouchPoint.x - ballSize;
        } else {
            layoutParams.x = (int) currentTouchPoint.x - windowMarginX;
        }
        layoutParams.y += dy;
        windowManager.updateViewLayout(this, layoutParams);
        lastRawY = currentTouchPoint.y;
    }

    private void endDragAndSnap() {
        hideTimer.start();
        snapToEdge();
    }

    /**
     * Chooses the nearer edge by comparing x with the midpoint of the travel range: screenWidth
     * 1080 and ballSize 100 give 490, so x 300 goes left.
     */
    private void snapToEdge() {
        startX = layoutParams.x;
        boolean left = layoutParams.x < (screenWidth - ballSize) * 0.5F;
        onLeftSide = left;
        // The first stage overshoots the bound by windowMarginX, and the second stage moves back
        // by that margin; for example right bound 900, margin 20 and start 700 give a delta of
        // 220, reaching 920 and then settling at 900.
        animDeltaX = (left
                ? screenBounds.left - windowMarginX
                : screenBounds.right + windowMarginX) - startX;
        startY = layoutParams.y;
        // y is pulled back only when it is above 0 or below the bottom bound; a y between 0 and
        // screenBounds.top is left alone.
        if (layoutParams.y < 0) {
            animDeltaY = -startY;
        } else if (layoutParams.y > screenBounds.bottom) {
            animDeltaY = screenBounds.bottom - startY;
        } else {
            animDeltaY = 0;
        }

        // Built once and reused, so its update listener is added only one time.
        if (settleAnimator == null) {
            settleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            settleAnimator.setDuration(300L);
            settleAnimator.setInterpolator(new PathInterpolator(0.2F, 0.21F, 0.57F, 0.99F));
            ScreenFloatButton viewRef = this;
            settleAnimator.addUpdateListener(animation -> viewRef.onSettleUpdate(animation));
        }

        // The overshoot position where the second stage begins.
        animTargetX = startX + animDeltaX;

        if (snapAnimator == null) {
            snapAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            snapAnimator.setDuration(350L);
            snapAnimator.setInterpolator(new PathInterpolator(0.31F, 0.0F, 0.42F, 1.0F));
            ScreenFloatButton viewRef2 = this;
            snapAnimator.addUpdateListener(animation -> viewRef2.onSnapUpdate(animation));
            snapAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    snapped = true;
                }
            });
        }

        // A new set each time that reuses the two animators; its end listener restarts the surface
        // animation only when the button is active.
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (active) {
                    surfaceView.startAnim();
                }
            }
        });
        // The snap waits for the settle stage and for a 300 ms delay that runs alongside it, so
        // with settle lasting 300 ms the snap begins at about 300 ms and the move ends near 650
        // ms.
        set.play(snapAnimator).after(settleAnimator).after(300L);
        // Kept so a new drag can cancel this snap.
        snapSet = set;
        set.start();
    }

    /**
     * Moves linearly from the start by fraction times the delta; at fraction 0.5 with startX 700
     * and delta 220 the window sits at 810.
     */
    private void onSettleUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        layoutParams.x = (int) (startX + animDeltaX * fraction);
        layoutParams.y = (int) (startY + animDeltaY * fraction);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Moves from animTargetX back toward the bound by up to windowMarginX, rightward on the left
     * side and leftward on the right.
     */
    private void onSnapUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        if (onLeftSide) {
            layoutParams.x = (int) (animTargetX + windowMarginX * fraction);
        } else {
            layoutParams.x = (int) (animTargetX - windowMarginX * fraction);
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void dismissPending() {
        if (hidePending) {
            hidePending = false;
            ScreenExecutorController controller = callback;
            if (controller != null) {
                controller.onFloatButtonClick(true, false);
            }
        }
    }

    /**
     * Clearing callbacks before registering keeps repeated starts from stacking the looping
     * callback.
     */
    private void startBallAnimation() {
        if (ballDrawable != null) {
            ballDrawable.clearAnimationCallbacks();
            ballDrawable.registerAnimationCallback(animationCallback);
            ballDrawable.start();
        }
        surfaceView.startAnim();
    }

    private void stopBallAnimation() {
        if (ballDrawable != null) {
            ballDrawable.unregisterAnimationCallback(animationCallback);
            ballDrawable.stop();
        }
        surfaceView.stopAnim();
    }

    /**
     * The ball animates only when it is active and animation is enabled.
     */
    void setActive(boolean isActive) {
        active = isActive;
        if (!isActive || !animationEnabled) {
            stopBallAnimation();
        } else {
            startBallAnimation();
        }
    }

    /**
     * Grows rootView from 10% to full scale after a 200 ms start delay; visibility is set in
     * onAnimationStart, so the view stays hidden during the delay.
     */
    void showWithAnimation(final AnimatorListenerAdapter listener) {
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0.1F, 1.0F);
            showAnimator.setDuration(250L);
            showAnimator.setStartDelay(200L);
            showAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    rootView.setScaleX(fraction);
                    rootView.setScaleY(fraction);
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    rootView.setScaleX(0.1F);
                    rootView.setScaleY(0.1F);
                    ballBackground.setAlpha(0.8F);
                    surfaceView.setAlpha(1.0F);
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ballBackground.setAlpha(0.8F);
                    surfaceView.setAlpha(1.0F);
                    hideTimer.start();
                    rootView.setScaleX(1.0F);
                    rootView.setScaleY(1.0F);
                    if (listener != null) {
                        listener.onAnimationEnd(animator);
                    }
                    // Sends a hover-enter event once the ball is fully shown.
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            });
        }
        // Pivot at ballRadius on both axes, so the scale is centred at that point of rootView.
        rootView.setPivotY(ballRadius);
        rootView.setPivotX(ballRadius);
        showAnimator.start();
    }

    /**
     * Cancels the dim timer, then shrinks to 60% over 183 ms and stops the ball animation when it
     * starts; at the end it hides the view and resets the scale to 1 for the next show.
     */
    void hideWithAnimation(final AnimatorListenerAdapter listener) {
        hideTimer.cancel();
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1.0F, 0.6F);
            hideAnimator.setDuration(183L);
            hideAnimator.setInterpolator(new PathInterpolator(0.25F, 0.15F, 0.6F, 1.0F));
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    rootView.setScaleX(fraction);
                    rootView.setScaleY(fraction);
                }
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setActive(false);
                    if (listener != null) {
                        listener.onAnimationStart(animator);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(View.GONE);
                    rootView.setScaleX(1.0F);
                    rootView.setScaleY(1.0F);
                    if (listener != null) {
                        listener.onAnimationEnd(animator);
                    }
                }
            });
        }
        hideAnimator.start();
    }

    /**
     * Enabling restarts the ball animation only when the button is also active.
     */
    void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
        if (enabled) {
            if (active) {
                startBallAnimation();
            }
        } else {
            stopBallAnimation();
            animationEnabled = false;
        }
    }

    /**
     * Ignored until show() has obtained the WindowManager. A density or orientation change
     * refreshes the screen size and tells the controller, and only an orientation change re-lays
     * out here; a fold change alone refreshes the size and moves the window within the new bounds.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (windowManager == null) {
            return;
        }
        boolean densityChanged = newConfig.densityDpi != densityDpi;
        if (densityChanged || newConfig.orientation != orientation) {
            // Density or orientation changed
            screenWidth = DensityUtils.getRealScreenWidth(getContext());
            screenHeight = DensityUtils.getRealScreenHeight(getContext());
            featureEnabled = DeviceUtils.isFoldInnerScreen();
            densityDpi = newConfig.densityDpi;
            orientation = newConfig.orientation;
            callback.onConfigurationChanged(newConfig, densityChanged);
            if (!densityChanged) {
                relayout();
            }
        } else if (DeviceUtils.isFoldable()
                && featureEnabled != DeviceUtils.isFoldInnerScreen()) {
            // Only fold state changed: update bounds
            screenWidth = DensityUtils.getRealScreenWidth(getContext());
            screenHeight = DensityUtils.getRealScreenHeight(getContext());
            featureEnabled = DeviceUtils.isFoldInnerScreen();
            orientation = newConfig.orientation;
            callback.onConfigurationChanged(newConfig, false);
            updateLayout();
        }
    }

    /**
     * Rereads the screen size through the application context and re-places the window.
     */
    public void reloadDimensions() {
        screenWidth = DensityUtils.getRealScreenWidth(AgentApplication.getContext());
        screenHeight = DensityUtils.getRealScreenHeight(AgentApplication.getContext());
        featureEnabled = DeviceUtils.isFoldInnerScreen();
        relayout();
    }

    /**
     * Foldables jump straight to the clamped edge position; other devices snap there with the
     * animation.
     */
    public void relayout() {
        updateBounds();
        if (DeviceUtils.isFoldable()) {
            moveWindowTo(layoutParams.x, layoutParams.y);
        } else {
            endDragAndSnap();
        }
    }

    /**
     * Rebuilds bounds and re-places the window without animation.
     */
    public void updateLayout() {
        updateBounds();
        moveWindowTo(layoutParams.x, layoutParams.y);
    }

    /**
     * In compact layout the side follows the target x against half the width; otherwise the
     * current side is kept. If the side is unchanged and the target equals offsetPoint, the
     * current position is returned; else x goes to the edge and y is clamped, so with bounds 80 to
     * 2100 a targetY of 50 becomes 80.
     */
    public int[] computeSnapPosition(int targetX, int targetY) {
        int[] result = new int[2];
        boolean left = isCompactLayout() ? targetX < sideThreshold : onLeftSide;
        if (onLeftSide == left && targetX == offsetPoint[0] && targetY == offsetPoint[1]) {
            result[0] = layoutParams.x;
            result[1] = layoutParams.y;
        } else {
            onLeftSide = left;
            if (left) {
                result[0] = screenBounds.left;
            } else {
                result[0] = screenBounds.right;
            }
            if (targetY < screenBounds.top) {
                result[1] = screenBounds.top;
            } else if (targetY > screenBounds.bottom) {
                result[1] = screenBounds.bottom;
            } else {
                result[1] = targetY;
            }
        }
        return result;
    }

    /**
     * Returns a new array, so callers cannot move the window by writing to it.
     */
    int[] getPos() {
        return new int[]{layoutParams.x, layoutParams.y};
    }

    boolean isOnLeftSide() {
        return onLeftSide;
    }

    /**
     * Portrait right bound is screenWidth minus two margins and the ball, for example 1080 − 40 −
     * 100 = 940; landscape subtracts the nav bar and topInset in place of one margin.
     */
    void updateBounds() {
        float bottom = screenHeight - ballSize - topInset - navBarHeight;
        float right = isLandscape()
                ? screenWidth - navBarHeight - ballSize - topInset - windowMarginX
                : screenWidth - windowMarginX - ballSize - windowMarginX;
        screenBounds.left = 0;
        screenBounds.top = topInset;
        screenBounds.right = (int) right;
        screenBounds.bottom = (int) bottom;
        sideThreshold = (int) (screenWidth * 0.5F);
        // Resetting offsetPoint makes the next computeSnapPosition re-clamp unless the target is
        // (0, 0) and the side is unchanged.
        offsetPoint[0] = 0;
        offsetPoint[1] = 0;
    }

    boolean isLandscape() {
        return orientation == 2;
    }

    /**
     * Compact layout applies on tablets, when the fold feature is off, or in landscape.
     */
    boolean isCompactLayout() {
        return compatMode || !featureEnabled || isLandscape();
    }

    /**
     * Tells the controller about the detach, passing the value 1.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onFloatButtonDetached(1);
        }
    }

    /**
     * Posted by onTouchEvent so a click reaches the controller 100 ms after the release; a new
     * click removes the earlier one first.
     */
    private final class DismissRunnable implements Runnable {
        private DismissRunnable() {
        }

        @Override
        public void run() {
            dismissPending();
        }
    }
}
