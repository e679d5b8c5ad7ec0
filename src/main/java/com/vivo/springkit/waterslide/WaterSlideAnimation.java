/*
 * Animates a floating window after release: startAnimation launches one FlingAnimator per axis
 * from currentX/currentY, and each fling update rounds the position and reports it through
 * notifyPositionChanged with type 1. When an axis passes its range edge, its fling is cancelled, a
 * ReboundOverScroller springs it back to overScroll inside the edge, and the other axis's running
 * fling switches to frictionFactor-based friction. springToBounds instead eases out-of-range axes
 * back with plain ValueAnimators. Each finishing handler calls notifyStateChanged(false) only when
 * isStopped finds every animator idle and callbacksEnabled is set, so the stop is reported by
 * whichever animator ends last.
 */
package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowManager;

import com.vivo.springkit.fling.FlingAnimator;
import com.vivo.springkit.fling.FlingController;
import com.vivo.springkit.property.FloatHolder;
import com.vivo.springkit.scroller.ReboundOverScroller;
import com.vivo.springkit.scroller.SpringCallback;
import com.vivo.springkit.log.SpringLog;
import com.vivo.springkit.waterslide.callback.IntUpdateListener;

/** Use fling and spring for modifying function of waterSlideWindow */
public class WaterSlideAnimation extends WaterSlideWindowApi {
  /**
   * Base friction derived from window size and kept positive by initParams; each fling multiplies
   * it by the per-axis factor from WaterSlideUtils.
   */
  private float friction;
  /**
   * Friction given to the other axis's still-running fling once one axis crosses an edge and
   * starts springing back.
   */
  private float frictionFactor;
  /**
   * Per-axis value cells, set to currentX/currentY just before a new fling is created on them.
   */
  private FloatHolder xHolder;
  private FloatHolder yHolder;
  private FlingAnimator xFling;
  private FlingAnimator yFling;
  /**
   * Per-axis springs that return an axis inside the range after its fling crosses an edge; created
   * once in initAnimators and reused.
   */
  private ReboundOverScroller xSpring;
  private ReboundOverScroller ySpring;
  /**
   * Per-axis spring listeners that copy the spring position into currentX/currentY and report the
   * stop.
   */
  private SpringCallback xCallback;
  private SpringCallback yCallback;
  /**
   * Per-axis tweens used by springToBounds, reused across calls by resetting their float values.
   */
  private ValueAnimator xAnimator;
  private ValueAnimator yAnimator;
  private Animator settleAnimator;

  @Override
  public int getCurrentState() {
    return super.getCurrentState();
  }

  @Override
  public WaterSlideWindowApi setRange(float f, float f2, float f3, float f4) {
    return super.setRange(f, f2, f3, f4);
  }

  @Override
  public WaterSlideWindowApi setSpeed(int i) {
    return super.setSpeed(i);
  }

  @Override
  public WaterSlideWindowApi setSize(int i, int i2) {
    return super.setSize(i, i2);
  }

  @Override
  public WaterSlideWindowApi setOnUpdateListener(IntUpdateListener intUpdateListener) {
    return super.setOnUpdateListener(intUpdateListener);
  }

  @Override
  public void setStartPosition(float f, float f2) {
    super.setStartPosition(f, f2);
  }

  @Override
  public void handleTouch(MotionEvent motionEvent) {
    super.handleTouch(motionEvent);
  }

  @Override
  @Deprecated
  public WaterSlideWindowApi reverse() {
    return super.reverse();
  }

  @Override
  public WaterSlideWindowApi setOnEndListener(IntUpdateListener intUpdateListener) {
    return super.setOnEndListener(intUpdateListener);
  }

  @Override
  public void start() {
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
  }

  /**
   * Routes the base cancel through cancelAnimations so local animators and touch state are reset
   * before the base class cancels.
   */
  @Override
  public WaterSlideWindowApi cancel() {
    return cancelAnimations();
  }

  /**
   * Builds holders, springs, callbacks and tweens once, for reuse by every later start.
   */
  @Deprecated
  public WaterSlideAnimation(Context context, WindowManager windowManager, int width2, int height2) {
    super(context, windowManager, width2, height2);
    initAnimators();
  }

  /**
   * Stops each running fling, spring and tween, recycles the velocity tracker and clears the drag
   * and fling flags, then delegates to the base cancel and casts its result to this type.
   */
  public WaterSlideAnimation cancelAnimations() {
    // Callbacks are disabled first because cancelling a ValueAnimator also fires onAnimationEnd,
    // which would otherwise report a stop through notifyStateChanged in the middle of the cancel.
    this.callbacksEnabled = false;
    FlingAnimator flingAnimator = this.xFling;
    if (flingAnimator != null && flingAnimator.isRunning()) {
      this.xFling.cancel();
    }
    FlingAnimator flingAnimator2 = this.yFling;
    if (flingAnimator2 != null && flingAnimator2.isRunning()) {
      this.yFling.cancel();
    }
    ReboundOverScroller reboundOverScroller = this.xSpring;
    if (reboundOverScroller != null && !reboundOverScroller.isFinished()) {
      this.xSpring.abortAnimation();
    }
    ReboundOverScroller reboundOverScroller2 = this.ySpring;
    if (reboundOverScroller2 != null && !reboundOverScroller2.isFinished()) {
      this.ySpring.abortAnimation();
    }
    ValueAnimator valueAnimator = this.xAnimator;
    if (valueAnimator != null && valueAnimator.isRunning()) {
      this.xAnimator.cancel();
    }
    ValueAnimator valueAnimator2 = this.yAnimator;
    if (valueAnimator2 != null && valueAnimator2.isRunning()) {
      this.yAnimator.cancel();
    }
    Animator animator = this.settleAnimator;
    if (animator != null && animator.isRunning()) {
      this.settleAnimator.cancel();
    }
    // The tracker is recycled and the field nulled, so the next touch sequence has to obtain a new
    // one.
    VelocityTracker velocityTracker2 = this.velocityTracker;
    if (velocityTracker2 != null) {
      this.velocityTracker.clear();
      velocityTracker2.recycle();
      this.velocityTracker = null;
    }
    this.dragging = false;
    this.flinging = false;
    // Pointer fields are reset only while a pointer is being tracked; otherwise they are left
    // unchanged.
    if (this.trackingPointer) {
      this.pointerDown = false;
      this.activePointer = -1;
    }
    // Re-enabled before the base cancel so later animations can report their stop again.
    this.callbacksEnabled = true;
    SpringLog.debug(WaterSlideUtils.TAG_ANIM, "anim cancel!");
    return (WaterSlideAnimation) super.cancel();
  }

  /**
   * Starts both axis flings from the current position, using flingDurationX/flingDurationY as
   * start velocities and friction scaled by xFactor/yFactor; new fling objects are created on each
   * call, so listeners attach to fresh instances.
   */
  @Override
  void startAnimation() {
    this.xHolder.setValue((float) this.currentX);
    this.xFling = new FlingAnimator(this.xHolder);
    ((FlingAnimator) this.xFling.setFriction(this.friction * WaterSlideUtils.xFactor)
        .setStartVelocity(this.flingDurationX)
        .addUpdateListener((controller, value, velocity) -> onUpdateX(controller, value, velocity)))
        .addEndListener((controller, endState, value, velocity) -> onXFinish(controller, endState, value, velocity));
    this.yHolder.setValue((float) this.currentY);
    this.yFling = new FlingAnimator(this.yHolder);
    SpringLog.debug(WaterSlideUtils.TAG_ANIM, "test_calculate_Y_factor=" + WaterSlideUtils.yFactor);
    ((FlingAnimator) this.yFling.setFriction(this.friction * WaterSlideUtils.yFactor)
        .setStartVelocity(this.flingDurationY)
        .addUpdateListener((controller, value, velocity) -> onUpdateY(controller, value, velocity)))
        .addEndListener((controller, endState, value, velocity) -> onYFinish(controller, endState, value, velocity));
    // Both flings start together; the axes then move independently until an edge crossing changes
    // the other axis's friction.
    this.xFling.start();
    this.yFling.start();
  }

  /**
   * Rounds the fling value half up for non-negative x (99.6 gives 100), publishes it, then checks
   * the range: the right edge is maxX minus width, so maxX 1080 and width 300 give 780, and
   * currentX 781 triggers the spring back.
   */
  private void onUpdateX(FlingController controller, float x, float vel) {
    this.currentX = (int) (x + 0.5f);
    notifyPositionChanged(this.currentX, this.currentY, 1);
    if (this.currentX > ((int) ((this.maxX - ((float) this.width)) + 0.5f))) {
      // Cancelling the fling hands X to xSpring; the Y fling, if still running, continues with
      // frictionFactor-based friction.
      controller.cancel();
      FlingAnimator flingAnimator = this.yFling;
      if (flingAnimator != null && flingAnimator.isRunning()) {
        this.yFling.setFriction(this.friction * this.frictionFactor);
      }
      ReboundOverScroller reboundOverScroller = this.xSpring;
      int i = this.currentX;
      float f = this.maxX;
      float f2 = this.width;
      float f3 = this.overScroll;
      // Spring target lies overScroll inside the edge, e.g. 780 - 20 = 760, starting from the
      // fling velocity truncated to int.
      reboundOverScroller.springToX(i, (int) (((f - f2) - f3) + 0.5f), (int) vel);
      // xCallback is attached after springToX; its onUpdate then drives currentX and its onFinish
      // also cancels the Y fling.
      this.xSpring.setSpringCallback(this.xCallback);
    } else if (x < ((float) ((int) ((this.minX + 0.5f))))) {
      controller.cancel();
      FlingAnimator flingAnimator2 = this.yFling;
      if (flingAnimator2 != null && flingAnimator2.isRunning()) {
        this.yFling.setFriction(this.friction * this.frictionFactor);
      }
      ReboundOverScroller reboundOverScroller2 = this.xSpring;
      int i2 = this.currentX;
      float f4 = this.minX;
      float f5 = this.overScroll;
      // Target sits overScroll past minX, e.g. minX 0 and overScroll 20 give 20.
      reboundOverScroller2.springToX(i2, (int) ((f4 + f5) + 0.5f), (int) vel);
      this.xSpring.setSpringCallback(this.xCallback);
    }
  }

  /**
   * Reports a stop only when endState is false, isStopped finds nothing running and callbacks are
   * enabled.
   */
  private void onXFinish(FlingController controller, boolean endState, float x, float vel) {
    if (!endState && isStopped() && this.callbacksEnabled) {
      notifyStateChanged(false);
    }
  }

  /**
   * Y counterpart of onUpdateX; here both edge tests use the rounded currentY, and the bottom edge
   * is maxY minus height.
   */
  private void onUpdateY(FlingController controller, float y, float vel) {
    this.currentY = (int) (y + 0.5f);
    notifyPositionChanged(this.currentX, this.currentY, 1);
    if (this.currentY > ((int) ((this.maxY - ((float) this.height)) + 0.5f))) {
      // Hands Y to ySpring and, if the X fling is still running, gives it frictionFactor-based
      // friction.
      controller.cancel();
      FlingAnimator flingAnimator = this.xFling;
      if (flingAnimator != null && flingAnimator.isRunning()) {
        this.xFling.setFriction(this.friction * this.frictionFactor);
      }
      ReboundOverScroller reboundOverScroller = this.ySpring;
      int i = this.currentY;
      float f = this.maxY;
      float f2 = this.height;
      float f3 = this.overScroll;
      reboundOverScroller.springToY(i, (int) (((f - f2) - f3) + 0.5f), (int) vel);
      this.ySpring.setSpringCallback(this.yCallback);
    } else if (this.currentY < ((int) ((this.minY + 0.5f)))) {
      controller.cancel();
      FlingAnimator flingAnimator2 = this.xFling;
      if (flingAnimator2 != null && flingAnimator2.isRunning()) {
        this.xFling.setFriction(this.friction * this.frictionFactor);
      }
      ReboundOverScroller reboundOverScroller2 = this.ySpring;
      int i2 = this.currentY;
      float f4 = this.minY;
      float f5 = this.overScroll;
      reboundOverScroller2.springToY(i2, (int) ((f4 + f5) + 0.5f), (int) vel);
      this.ySpring.setSpringCallback(this.yCallback);
    }
  }

  /**
   * Same stop rule as onXFinish, applied to the Y fling.
   */
  private void onYFinish(FlingController controller, boolean endState, float y, float vel) {
    if (!endState && isStopped() && this.callbacksEnabled) {
      notifyStateChanged(false);
    }
  }

  /**
   * Tweens each out-of-range axis from its current position back to overScroll inside its edge,
   * e.g. currentX 800 with maxX 1080, width 300 and overScroll 20 tweens from 800 to 760.5;
   * in-range axes are left alone, and each axis reports through its own end listener.
   */
  @Override
  void springToBounds() {
    if (this.currentX > ((int) ((this.maxX - ((float) this.width)) + 0.5f))) {
      this.xAnimator.setFloatValues((float) this.currentX, this.maxX - ((float) this.width) - this.overScroll + 0.5f);
      this.xAnimator.start();
    } else if (this.currentX < ((int) ((this.minX + 0.5f)))) {
      this.xAnimator.setFloatValues((float) this.currentX, this.minX + this.overScroll + 0.5f);
      this.xAnimator.start();
    }
    if (this.currentY > ((int) ((this.maxY - ((float) this.height)) + 0.5f))) {
      this.yAnimator.setFloatValues((float) this.currentY, this.maxY - ((float) this.height) - this.overScroll + 0.5f);
      this.yAnimator.start();
    } else if (this.currentY < ((int) ((this.minY + 0.5f)))) {
      this.yAnimator.setFloatValues((float) this.currentY, this.minY + this.overScroll + 0.5f);
      this.yAnimator.start();
    }
  }

  /**
   * Derives friction, frictionFactor and the three velocity limits from window width and height
   * via WaterSlideUtils.
   */
  @Override
  void initParams() {
    this.friction = WaterSlideUtils.getFriction(this.width, this.height);
    float f = this.friction;
    // Non-positive friction is replaced by 0.1; a 1440x3200 window gives about 1.93 - 3.02 = -1.09
    // and is clamped.
    if (f <= 0.0f) {
      this.friction = 0.1f;
    }
    this.frictionFactor = WaterSlideUtils.getFrictionFactor(this.width, this.height);
    this.minEscapeVelocity = WaterSlideUtils.getMinEscapeVelocity(this.width, this.height);
    this.maxVelocity = WaterSlideUtils.getMaxVelocity(this.width, this.height);
    this.minVelocity = WaterSlideUtils.getMinVelocity(this.width, this.height);
    SpringLog.debug(WaterSlideUtils.TAG_ANIM, "params > mFriction: " + this.friction + ", mFrictionFactor: " + this.frictionFactor + ", mMinEscapeVelocity: " + this.minEscapeVelocity + ", mMaxVelocity: " + this.maxVelocity + ", mMinVelocity: " + this.minVelocity);
  }

  /**
   * Builds the per-axis holders, springs, spring callbacks and tweens; spring scroll friction uses
   * whatever friction holds when this runs.
   */
  private void initAnimators() {
    this.xHolder = new FloatHolder();
    this.yHolder = new FloatHolder();
    this.xSpring = new ReboundOverScroller(this.context);
    this.xSpring.setScrollFriction(this.friction * WaterSlideUtils.xFactor);
    this.xCallback = new SpringCallback() {
      @Override
      public void onUpdate() {
        WaterSlideAnimation.this.currentX = WaterSlideAnimation.this.xSpring.getCurrX();
        WaterSlideAnimation waterSlideAnimation = WaterSlideAnimation.this;
        waterSlideAnimation.notifyPositionChanged(waterSlideAnimation.currentX, WaterSlideAnimation.this.currentY, 1);
      }

      // When the X spring settles, a still-running Y fling is cancelled too, then the stop is
      // reported if everything is idle.
      @Override
      public void onFinish() {
        if (WaterSlideAnimation.this.yFling != null && WaterSlideAnimation.this.yFling.isRunning()) {
          WaterSlideAnimation.this.yFling.cancel();
        }
        if (WaterSlideAnimation.this.isStopped() && WaterSlideAnimation.this.callbacksEnabled) {
          WaterSlideAnimation.this.notifyStateChanged(false);
        }
      }
    };
    this.ySpring = new ReboundOverScroller(this.context);
    this.ySpring.setScrollFriction(this.friction * WaterSlideUtils.yFactor);
    this.yCallback = new SpringCallback() {
      @Override
      public void onUpdate() {
        WaterSlideAnimation.this.currentY = WaterSlideAnimation.this.ySpring.getCurrY();
        WaterSlideAnimation waterSlideAnimation = WaterSlideAnimation.this;
        waterSlideAnimation.notifyPositionChanged(waterSlideAnimation.currentX, WaterSlideAnimation.this.currentY, 1);
      }

      // Mirror of the X spring finish: settling Y cancels a running X fling.
      @Override
      public void onFinish() {
        if (WaterSlideAnimation.this.xFling != null && WaterSlideAnimation.this.xFling.isRunning()) {
          WaterSlideAnimation.this.xFling.cancel();
        }
        if (WaterSlideAnimation.this.isStopped() && WaterSlideAnimation.this.callbacksEnabled) {
          WaterSlideAnimation.this.notifyStateChanged(false);
        }
      }
    };
    this.xAnimator = new ValueAnimator();
    this.xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        WaterSlideAnimation.this.onXAnimationUpdate(valueAnimator);
      }
    });
    // Only onAnimationEnd acts, reporting the stop once all animators are idle; callbacksEnabled
    // suppresses it when the end comes from cancelAnimations.
    this.xAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (WaterSlideAnimation.this.isStopped() && WaterSlideAnimation.this.callbacksEnabled) {
          WaterSlideAnimation.this.notifyStateChanged(false);
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    this.yAnimator = new ValueAnimator();
    this.yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        WaterSlideAnimation.this.onYAnimationUpdate(valueAnimator);
      }
    });
    this.yAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (WaterSlideAnimation.this.isStopped() && WaterSlideAnimation.this.callbacksEnabled) {
          WaterSlideAnimation.this.notifyStateChanged(false);
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
  }

  /**
   * Tween values are rounded half up the same way as fling values before publishing.
   */
  private void onXAnimationUpdate(ValueAnimator animation) {
    this.currentX = (int) (((Float) animation.getAnimatedValue()).floatValue() + 0.5f);
    notifyPositionChanged(this.currentX, this.currentY, 1);
  }

  private void onYAnimationUpdate(ValueAnimator animation) {
    this.currentY = (int) (((Float) animation.getAnimatedValue()).floatValue() + 0.5f);
    notifyPositionChanged(this.currentX, this.currentY, 1);
  }

  /**
   * True only when each fling, spring and tween is either null or idle.
   */
  @Override
  boolean isStopped() {
    FlingAnimator flingAnimator = this.xFling;
    boolean z = true;
    if (flingAnimator != null && flingAnimator.isRunning()) {
      return false;
    }
    FlingAnimator flingAnimator2 = this.yFling;
    if (flingAnimator2 != null && flingAnimator2.isRunning()) {
      return false;
    }
    ReboundOverScroller reboundOverScroller = this.xSpring;
    if (reboundOverScroller != null && !reboundOverScroller.isFinished()) {
      return false;
    }
    ReboundOverScroller reboundOverScroller2 = this.ySpring;
    if (reboundOverScroller2 != null && !reboundOverScroller2.isFinished()) {
      return false;
    }
    ValueAnimator valueAnimator = this.xAnimator;
    if (valueAnimator != null && valueAnimator.isRunning()) {
      return false;
    }
    ValueAnimator valueAnimator2 = this.yAnimator;
    // z ends up true exactly when yAnimator is running, so the result is false in that case and
    // true otherwise.
    if (valueAnimator2 == null || !valueAnimator2.isRunning()) {
      z = false;
    }
    return !z;
  }
}
