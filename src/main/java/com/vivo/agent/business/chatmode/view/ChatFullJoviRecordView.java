/*
 * Drives a voice-record button by switching among five stacked images (idle, idle-to-recording,
 * recording, recording-to-idle and a random motion) according to a status code. Callers push raw
 * statuses through updateStatus or setStatus, which fold each one to idle (0) or recording (2)
 * with statusToMode and run a transition only when that fold changes; status 9 jumps straight to
 * idle. In mode 0 the transitions are animated drawables whose callbacks chain to the next image,
 * while in mode 2 the record button trades places with a RecycleSurfaceView through paired
 * scale-and-alpha AnimatorSets. While those sets run, mIsForbidOperation blocks most status
 * updates and is mirrored to RecordStatusManager. The child views bound in onFinishInflate are
 * used without null checks by most methods.
 */
package com.vivo.agent.business.chatmode.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.vivo.agent.R;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.business.recordview.RecycleSurfaceView;
import com.vivo.agent.base.handler.AsyncHandler;
import com.vivo.agent.base.util.CircleLightUtil;
import com.vivo.agent.util.LogUtils;

import java.util.Random;

public class ChatFullJoviRecordView extends RelativeLayout {
    private final String tag = "ChatFullJoviRecordView";
    private ChatModeAnimationController recordingTogetherView;
    /**
     * Display mode: 0 is the normal record button and 2 is the special chat mode that shows
     * mIdleSurfaceView while idle. Only switches between exactly 0 and 2 run a transition in
     * setMode.
     */
    private int mMode = 0;
    /**
     * Visible state: 0 idle, 1 idle-to-recording, 2 recording, 6 recording-to-idle, 10 motion.
     * adjustStatus writes the transient values and updateStatus then folds them back to 0 or 2,
     * keeping 10 while the folded status is idle.
     */
    private int mStatus = 0;
    private RelativeLayout mRecordButton;
    private ImageView mIdleImage;
    private ImageView mIdle2RecordingImage;
    private ImageView mRecordingImage;
    private ImageView mRecording2IdleImage;
    private ImageView mMotionImage;
    private Animatable2 mIdle2RecordingAnim;
    private Animatable2 mRecordingAnim;
    private Animatable2 mRecording2IdleAnim;
    private Animatable2 mMotionAnim;
    /**
     * True while a mode-2 AnimatorSet is running; updateStatus then ignores every status but 9.
     * Each change is also pushed to RecordStatusManager.setShown.
     */
    private boolean mIsForbidOperation = false;
    /**
     * Set while a motion drawable plays and readable through isForbidTouch or isBusy; this class
     * never checks it itself.
     */
    private boolean mIsForbidTouch = false;
    private boolean mAttached = false; // if attached or not
    private RecycleSurfaceView mIdleSurfaceView;
    /**
     * Only returned by getTransitionAnimationMaxTime; no code here reads it to time anything.
     */
    private int mTransitionAnimationMaxTime = 1000;
    /**
     * Pool for getRandomMotionRes; mMotionResCount is fixed from its length, so the array must not
     * be resized afterwards.
     */
    private int[] mMotionResIds = {R.drawable.chat_full_motion_lazy, R.drawable. chat_full_motion_turn_arround, R.drawable.chat_full_motion_wink};
    private final int mMotionResCount = mMotionResIds.length;
    private Context mContext;
    /**
     * The four animator fields below are rebuilt on every mode-2 transition and hold only the
     * latest pair, which is what clearAllAnimation2, xiaoIceToNormal and cancelRunningAnimations
     * cancel.
     */
    private AnimatorSet mAnimatorInSet;
    private AnimatorSet mAnimatorOutSet;
    private ObjectAnimator mInScaleXAnimator;
    private ObjectAnimator mInScaleYAnimator;
    private ObjectAnimator mInAlphaAnimator;
    private ObjectAnimator mOutScaleXAnimator;
    private ObjectAnimator mOutScaleYAnimator;
    private ObjectAnimator mOutAlphaAnimator;
    /**
     * Both TalkBack strings are read once here; setupAccessibility uses the first as the content
     * description and the second as the click action label.
     */
    private final String mTalkbackRecordViewDescription;
    private final String mTalkbackIdleDescription;

    public ChatFullJoviRecordView(Context context) {
        this(context, null);
    }

    public ChatFullJoviRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here. Only the TalkBack strings are loaded now,
     * because the child views exist only after inflation reaches onFinishInflate.
     */
    public ChatFullJoviRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        Resources resources = getResources();
        mTalkbackRecordViewDescription = resources.getString(R.string.talkback_record_view);
        mTalkbackIdleDescription = resources.getString(R.string.talkback_record_view_idle);
    }

    /**
     * Stores any new mode but animates only 0 to 2 and 2 to 0; for example 0 to 1 just records 1
     * with no visual change. A repeated value is ignored.
     */
    public void setMode(int mode) {
        LogUtils.d(tag, "setmode mode=" + mode + " mMode=" + mMode);
        if (mMode != mode) {
            int lastMode = mMode;
            mMode = mode;

            if (lastMode == 0 && mode == 2) { //切换到小冰形态
                normalToXiaoIce();
            } else if (lastMode == 2 && mode == 0) { //切换出小冰形态
                xiaoIceToNormal();
            }
        }
    }

    /**
     * Leaves mode 2: running sets are cancelled first, so their end listeners cannot re-show the
     * surface after it is hidden below.
     */
    private void xiaoIceToNormal() {
        LogUtils.v(tag, "xiaoIce2Normal ");
        // 取消正在进行的入/出场动画
        if (mAnimatorInSet != null && mAnimatorOutSet != null && (mAnimatorInSet.isRunning() || mAnimatorOutSet.isRunning())) {
            mAnimatorInSet.cancel();
            mAnimatorOutSet.cancel();
        }

        // 停止并隐藏小冰动画
        if (mIdleSurfaceView != null) {
            mIdleSurfaceView.stopAnimation();
            mIdleSurfaceView.setVisibility(GONE);
        }

        // The unguarded adjustStatus call shows the idle image, makes the button visible and
        // forces mStatus to 0 even if a status change is blocked.
        adjustStatus(0, false);

        // Restores scale and alpha in case a cancelled set left the button shrunk or faded.
        resetRecordButton();
    }

    /**
     * Enters mode 2: the button is hidden, and the surface is shown and animated only if this view
     * is currently visible.
     */
    private void normalToXiaoIce() {
        LogUtils.v(tag, "normal2XiaoIce ");
        //隐藏麦克风无需重置
        mRecordButton.setVisibility(GONE);

        //显示小冰界面
        if (mIdleSurfaceView != null && getVisibility() == VISIBLE) {
            setIdleSurfaceVisible();
            mIdleSurfaceView.startAnimation();
        }
    }

    /**
     * Stops and hides the surface, but only in mode 2 while idle; in any other mode or status this
     * does nothing.
     */
    public void hideIdleSurfaceInMode() {
        if (mIdleSurfaceView != null && mMode == 2 && mStatus == 0) {
            mIdleSurfaceView.stopAnimation();
            mIdleSurfaceView.setVisibility(GONE);
        }
    }

    /**
     * Counterpart of hideIdleSurfaceInMode with the same mode 2 and status 0 condition. The
     * surface becomes visible only if this view is visible, although its animation is started
     * either way.
     */
    public void showIdleSurfaceInMode() {
        if (mIdleSurfaceView != null && mMode == 2 && mStatus == 0) {
            makeIdleSurfaceVisible();
            mIdleSurfaceView.startAnimation();
            invalidate();//重绘
        }
    }

    /**
     * scaleX serves as the marker: if it is 1, the alpha and scaleY are assumed to be intact as
     * well, because the transitions animate all three together.
     */
    private void resetRecordButton() {
        // 恢复麦克风按钮的缩放与透明度
        if (mRecordButton.getScaleX() != 1.0f) {
            mRecordButton.setAlpha(1);
            mRecordButton.setScaleX(1);
            mRecordButton.setScaleY(1);
        }
        mRecordButton.setVisibility(VISIBLE);
    }

    /**
     * Used after a shrink-out finishes or is cancelled, so the surface reappears at full size and
     * alpha rather than at the 0 it was animated to.
     */
    private void setIdleSurfaceVisible() {
        LogUtils.d(tag, "setXiaoIceViewVisible!!!");
        if (mIdleSurfaceView != null) {
            // 恢复小冰界面的缩放与透明度
            if (mIdleSurfaceView.getScaleX() != 1.0f) {
                mIdleSurfaceView.setAlpha(1);
                mIdleSurfaceView.setScaleX(1);
                mIdleSurfaceView.setScaleY(1);
            }
            makeIdleSurfaceVisible();
        }
    }

    /**
     * Visibility changes only the surface, never its scale or alpha; setIdleSurfaceVisible is the
     * variant that also resets those.
     */
    private void makeIdleSurfaceVisible() {
        // 仅在本控件可见时显示
        if (getVisibility() == VISIBLE && mIdleSurfaceView != null) {
            mIdleSurfaceView.setVisibility(VISIBLE);
        }
    }

    public int getMode() {
        return mMode;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * @param status 更新状态
     *               在这段代码中，其主要目的是根据新的录制状态（newStatus）更新动画效果和相关的变量
     */
    public void updateStatus(int status) {
        LogUtils.i(tag, "updataStatus status = " + status
                + ", mIsForbidOperation = " + mIsForbidOperation
                + ", mStatus = " + mStatus
                + ", mMode = " + mMode);
        int newStatus = status;
        if (mMode == 0 || mMode == 2) {
            // During a mode-2 transition only 9 passes. For example, status 3 is dropped and
            // mStatus keeps its value.
            if (mIsForbidOperation && newStatus != 9) {
                return;// 如果禁止在处理，则只有9状态可以继续处理
            }
            // 判断状态是否改变
            if (isStatusChanged(mStatus, newStatus)) {
                // Status 9 skips the animated exit. When mStatus is already 0 nothing happens and
                // the final line stores 0.
                if (newStatus == 9) { // 由录制中直接回到空闲
                    if (mStatus != 0) {
                        recordingToIdleDirectly();
                    }
                } else {
                    // Trace: mStatus 0 and status 4 fold to 0 and 2, so idleToRecording runs.
                    // mStatus 10 and status 5 both fold to 0, so nothing animates and 10 is kept
                    // below.
                    if (statusToMode(newStatus) == 0) {
                        if (statusToMode(mStatus) == 2) { //由录制中变到空闲界面
                            recordingToIdle();
                        }
                    } else if (statusToMode(newStatus) == 2) {
                        if (statusToMode(mStatus) == 0) { //由空闲变到录制中
                            idleToRecording();
                        }
                    }
                }
            }
            // Only 0 or 2 is ever stored here (a playing motion, 10, is kept for an idle status),
            // and it overwrites the 1 or 6 that the transition
            // just set through adjustStatus. That is why the drawable callbacks accept 1 or 2, and
            // 6 or 0. For example, idleToRecording leaves 1, then this line makes it 2.
            mStatus = (mStatus == 10 && statusToMode(newStatus) == 0) ? mStatus : statusToMode(newStatus);
            LogUtils.v(tag, "after the mStatus is " + mStatus);
        }
    }

    /**
     * Shows the image for newStatus and records it. With ignoreMode false it always applies, as
     * used by inflation, detach and the mode and direct-idle resets.
     */
    private void adjustStatus(int newStatus, boolean ignoreMode) {
        LogUtils.d(tag, "adjustStatus: " + newStatus + ", mIsForbidOperation: " + mIsForbidOperation + ", withoutMode: " + ignoreMode);
        // With ignoreMode true the call is skipped when the status is unchanged, a transition is
        // running or the mode is not 0, except that 2 always passes. In mode 2, therefore, 1, 6, 0
        // and 10 requests from transitions are skipped.
        if (ignoreMode && (newStatus == mStatus || mIsForbidOperation || getMode() != 0) && newStatus != 2) {
            return;
        }
        LogUtils.d(tag, "adjustStatus: " + newStatus);
        // Any applied status also brings back a record button hidden by mode 2 or by the end of a
        // shrink-out.
        if (mRecordButton.getVisibility() == GONE) {
            mRecordButton.setVisibility(VISIBLE);
        }
        // Each handled case leaves exactly one of the five images visible; any other value, such
        // as 9, changes no image but is still stored below.
        switch (newStatus) {
            case 0:
                mMotionImage.setVisibility(GONE);
                mIdleImage.setVisibility(VISIBLE);
                mIdle2RecordingImage.setVisibility(GONE);
                mRecordingImage.setVisibility(GONE);
                mRecording2IdleImage.setVisibility(GONE);
                break;
            case 1:
                mMotionImage.setVisibility(GONE);
                mIdleImage.setVisibility(GONE);
                mIdle2RecordingImage.setVisibility(VISIBLE);
                mRecordingImage.setVisibility(GONE);
                mRecording2IdleImage.setVisibility(GONE);
                break;
            case 2:
                mMotionImage.setVisibility(GONE);
                mIdleImage.setVisibility(GONE);
                mIdle2RecordingImage.setVisibility(GONE);
                mRecordingImage.setVisibility(VISIBLE);
                mRecording2IdleImage.setVisibility(GONE);
                break;
            case 6:
                mMotionImage.setVisibility(GONE);
                mIdleImage.setVisibility(GONE);
                mIdle2RecordingImage.setVisibility(GONE);
                mRecordingImage.setVisibility(GONE);
                mRecording2IdleImage.setVisibility(VISIBLE);
                break;
            case 10:
                mMotionImage.setVisibility(VISIBLE);
                mIdleImage.setVisibility(GONE);
                mIdle2RecordingImage.setVisibility(GONE);
                mRecordingImage.setVisibility(GONE);
                mRecording2IdleImage.setVisibility(GONE);
                break;
            default:
                break;
        }
        mStatus = newStatus;
    }

    /**
     * Starts the recording look; updateStatus calls it only when the folded status changes from
     * idle to recording.
     */
    private void idleToRecording() {
        LogUtils.v(tag, "idle2recording " + System.currentTimeMillis());
        // Drops a pending message 1 queued with a 500 ms delay by the paths back to idle, so it
        // cannot fire once recording has started.
        AsyncHandler.getHandler().removeMessages(1);
        CircleLightUtil.Companion.getInstanceHolder().startCircleLight(getContext());

        //重置界面状态
        clearAllAnimation2();
        // clearAllAnimation2 comes first because it cancels the previous sets and clears
        // mIsForbidOperation; otherwise the guard in adjustStatus would reject this step. In mode
        // 2 the call is skipped by that guard anyway.
        adjustStatus(1, true);

        // In mode 0 the drawable's own callbacks carry the status to 2 and start the looping
        // recording animation.
        if (getMode() == 0) {//首页动画
            mIdle2RecordingAnim.start();
        } else if (getMode() == 2) {//小冰动画
            LogUtils.d(tag, "mRecordButton: " + mRecordButton.getWidth() + ", " + mRecordButton.getHeight());
            LogUtils.d(tag, "mIdleSurfaceView: " + mIdleSurfaceView.getWidth() + ", " + mIdleSurfaceView.getHeight());
            // Pivots are moved to the centres so both views scale around their middle; they use
            // the current laid-out sizes, so a view of size 0 keeps a pivot of 0.
            mRecordButton.setPivotX(mRecordButton.getWidth() / 2f);
            mRecordButton.setPivotY(mRecordButton.getHeight() / 2f);
            mIdleSurfaceView.setPivotX(mIdleSurfaceView.getWidth() / 2f);
            mIdleSurfaceView.setPivotY(mIdleSurfaceView.getHeight() / 2f);

            // The button grows from nothing to full size and alpha over 320 ms while the surface
            // below shrinks out over 160 ms.
            mInScaleXAnimator = ObjectAnimator.ofFloat(mRecordButton, "scaleX", 0, 1);
            mInScaleYAnimator = ObjectAnimator.ofFloat(mRecordButton, "scaleY", 0, 1);
            mInAlphaAnimator = ObjectAnimator.ofFloat(mRecordButton, "alpha", 0, 1);
            mAnimatorInSet = new AnimatorSet();
            mAnimatorInSet.setDuration(320);
            mAnimatorInSet.playTogether(mInScaleXAnimator, mInScaleYAnimator, mInAlphaAnimator);
            mAnimatorInSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorInSet onAnimationStart");
                    // This set's listeners cover the whole 320 ms, so the flag stays set until
                    // this set ends even though the shorter out-set clears it at 160 ms.
                    mIsForbidOperation = true;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    mRecordButton.setVisibility(VISIBLE);
                    mRecordButton.setAlpha(0);
                    mRecordButton.setScaleX(0);
                    mRecordButton.setScaleY(0);
                    // Status 2 is the one value the adjustStatus guard lets through in mode 2, so
                    // the recording image appears here even though the flag was just set.
                    adjustStatus(2, true);
                    mRecordingAnim.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorInSet onAnimationEnd");
                    // The end and cancel listeners do the same work, so a cancelled grow still
                    // leaves a full-size button with the recording loop running.
                    resetRecordButton();
                    mRecordingAnim.start();
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorInSet onAnimationCancel");
                    resetRecordButton();
                    mRecordingAnim.start();
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }
            });

            // The surface shrinks to 0; its end listener then resets the size and hides it, so the
            // next appearance is not stuck at scale 0.
            mOutScaleXAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "scaleX", 1, 0);
            mOutScaleYAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "scaleY", 1, 0);
            mOutAlphaAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "alpha", 1, 0);
            mAnimatorOutSet = new AnimatorSet();
            mAnimatorOutSet.setDuration(160);
            mAnimatorOutSet.playTogether(mOutScaleXAnimator, mOutScaleYAnimator, mOutAlphaAnimator);
            mAnimatorOutSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorOutSet onAnimationStart");
                    mIsForbidOperation = true;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    // The surface is forced to full visibility before the shrink runs, then
                    // hideIdleSurfaceInMode stops and hides it only if mStatus is still 0 in mode
                    // 2.
                    makeIdleSurfaceVisible();
                    mIdleSurfaceView.setAlpha(1);
                    mIdleSurfaceView.setScaleX(1);
                    mIdleSurfaceView.setScaleY(1);
                    hideIdleSurfaceInMode();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorOutSet onAnimationEnd");
                    setIdleSurfaceVisible();
                    mIdleSurfaceView.setVisibility(GONE);
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    LogUtils.d(tag, "idle2recording mAnimatorOutSet onAnimationCancel");
                    setIdleSurfaceVisible();
                    mIdleSurfaceView.setVisibility(GONE);
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }
            });
            //开启动画
            if (!mAnimatorInSet.isStarted() && !mAnimatorOutSet.isStarted()) {
                mAnimatorInSet.start();
                mAnimatorOutSet.start();
            }
        }
        // Clearing the description while recording drops the TalkBack label; setupAccessibility
        // puts it back on the way to idle.
        setContentDescription(null);
    }

    /**
     * Immediate return to idle for status 9, with no exit animation in either mode.
     */
    private void recordingToIdleDirectly() {
        LogUtils.d(tag, "recording2IdleDirectly");
        AsyncHandler.getHandler().removeMessages(1);
        // Requeues message 1 on the shared handler after 500 ms, replacing any earlier copy so
        // only one stays pending.
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);
        mIsForbidOperation = false;
        RecordStatusManager.getInstance().setShown(mIsForbidOperation);
        clearAllAnimation2();
        // Forced reset to idle, skipping the adjustStatus guard that would refuse it in mode 2 or
        // while a transition runs.
        adjustStatus(0, false);
        showIdleView();
        setupAccessibility();
    }

    /**
     * Animated return to idle, the reverse of idleToRecording, also queuing message 1 after 500
     * ms.
     */
    private void recordingToIdle() {
        LogUtils.i(tag, "recording2Idle");
        AsyncHandler.getHandler().removeMessages(1);
        AsyncHandler.getHandler().sendEmptyMessageDelayed(1, 500);

        // 重置界面状态
        clearAllAnimation2();
        // In mode 0 this shows the recording-to-idle image; in mode 2 the guard skips it and the
        // button simply shrinks away.
        adjustStatus(6, true);

        if (mMode == 0) {
            mRecording2IdleAnim.start();
        } else if (mMode == 2 && getVisibility() == VISIBLE) { //小冰形态
            LogUtils.d(tag, "mRecordButton2: " + mRecordButton.getWidth() + ", " + mRecordButton.getHeight());
            LogUtils.d(tag, "mIdleSurfaceView2: " + mIdleSurfaceView.getWidth() + ", " + mIdleSurfaceView.getHeight());
            // The surface is made visible but paused on its current frame with alpha 0, so it
            // cannot flash at full opacity before the grow-in set raises it.
            mIdleSurfaceView.setVisibility(VISIBLE);
            mIdleSurfaceView.stopAnimation();
            mIdleSurfaceView.reloadCurrentFrame();
            mIdleSurfaceView.setAlpha(0);

            mRecordButton.setPivotX(mRecordButton.getWidth() / 2f);
            mRecordButton.setPivotY(mRecordButton.getHeight() / 2f);
            mIdleSurfaceView.setPivotX(mIdleSurfaceView.getWidth() / 2f);
            mIdleSurfaceView.setPivotY(mIdleSurfaceView.getHeight() / 2f);

            // The surface grows in over 320 ms while the button shrinks out over 160 ms. The
            // mode-2 branch runs only if this view is visible, leaving mode 2 with no animation
            // otherwise.
            mInScaleXAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "scaleX", 0, 1);
            mInScaleYAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "scaleY", 0, 1);
            mInAlphaAnimator = ObjectAnimator.ofFloat(mIdleSurfaceView, "alpha", 0, 1);
            mAnimatorInSet = new AnimatorSet();
            mAnimatorInSet.setDuration(320);
            mAnimatorInSet.playTogether(mInScaleXAnimator, mInScaleYAnimator, mInAlphaAnimator);
            mAnimatorInSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorInSet onAnimationStart");
                    mIsForbidOperation = true;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorInSet onAnimationEnd");
                    // Resets the surface to full size, then restarts its animation only if the
                    // mode is still 2 and mStatus is 0, which updateStatus has stored by the time
                    // this listener runs.
                    setIdleSurfaceVisible();
                    showIdleSurfaceInMode();
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorInSet onAnimationCancel");
                    setIdleSurfaceVisible();
                    showIdleSurfaceInMode();
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }
            });

            // The record button shrinks to nothing; at the end it is restored to full size and
            // then set GONE, so it is ready when shown again.
            mOutScaleXAnimator = ObjectAnimator.ofFloat(mRecordButton, "scaleX", 1, 0);
            mOutScaleYAnimator = ObjectAnimator.ofFloat(mRecordButton, "scaleY", 1, 0);
            mOutAlphaAnimator = ObjectAnimator.ofFloat(mRecordButton, "alpha", 1, 0);
            mAnimatorOutSet = new AnimatorSet();
            mAnimatorOutSet.setDuration(160);
            mAnimatorOutSet.playTogether(mOutScaleXAnimator, mOutScaleYAnimator, mOutAlphaAnimator);
            mAnimatorOutSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorOutSet onAnimationStart");
                    mIsForbidOperation = true;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    mRecordButton.setVisibility(VISIBLE);
                    mRecordButton.setAlpha(1);
                    mRecordButton.setScaleX(1);
                    mRecordButton.setScaleY(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorOutSet onAnimationEnd");
                    resetRecordButton();
                    mRecordButton.setVisibility(GONE);
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    // In mode 2 the guard skips this call, so mStatus stays at the value
                    // updateStatus stored.
                    adjustStatus(0, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    LogUtils.d(tag, "recording2Idle mAnimatorOutSet onAnimationCancel");
                    resetRecordButton();
                    mRecordButton.setVisibility(GONE);
                    mIsForbidOperation = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    adjustStatus(0, true);
                }
            });

            // 开始动画
            if (!mAnimatorInSet.isStarted() && !mAnimatorOutSet.isStarted()) {
                mAnimatorOutSet.start();
                mAnimatorInSet.start();
            }
        }

        setupAccessibility();
    }

    /**
     * Shows the idle look for the current mode: in mode 2 the animated surface replaces the
     * button; otherwise the surface is hidden (only in mode 2 does that act) and any companion
     * animation is stopped.
     */
    private void showIdleView() {
        LogUtils.v(tag, "idleViewShow " + System.currentTimeMillis());
        adjustStatus(0, true);
        clearAllAnimation2();
        if (mMode == 2) {//小冰形态
            if (mIdleSurfaceView != null) {
                makeIdleSurfaceVisible();
                mIdleSurfaceView.startAnimation();//启动动画
            }
            mRecordButton.setVisibility(GONE);
        } else {//首页形态
            hideIdleSurfaceInMode();
            mRecordButton.setVisibility(VISIBLE);
            if (recordingTogetherView != null && recordingTogetherView.isActive()) {
                recordingTogetherView.stop();
            }
        }
    }

    /**
     * Cancels the transition sets and any playing motion and clears the forbid flag. Cancelling
     * fires the sets' cancel listeners, which restore view sizes and visibility.
     */
    public void clearAllAnimation2() {
        LogUtils.d(tag, "clearAllAnimation()");
        if (mAnimatorInSet != null && mAnimatorInSet.isStarted()) {
            mAnimatorInSet.cancel();
        }
        if (mAnimatorOutSet != null && mAnimatorOutSet.isStarted()) {
            mAnimatorOutSet.cancel();
        }
        if (mMotionAnim != null && mMotionAnim.isRunning()) {
            mMotionAnim.stop();
        }
        // The flag is cleared after the cancels, whose listeners also clear it, so it ends up
        // false in every case.
        mIsForbidOperation = false;
        RecordStatusManager.getInstance().setShown(mIsForbidOperation);
    }


    /**
     * 在 XML 布局文件中的所有子视图都完成了加载之后被调用
     */
    @Override
    protected void onFinishInflate() {
        // Binds the children by ID. The layout must contain all seven views, because later code
        // uses them without null checks.
        super.onFinishInflate();
        LogUtils.i(tag, "onFinishInflate start");

        mRecordButton = (RelativeLayout) findViewById(R.id.jovi_recordview_button);
        mIdleImage = (ImageView) findViewById(R.id.jovi_recordview_idle);
        mIdle2RecordingImage = (ImageView) findViewById(R.id.jovi_recordview_idle2recording);
        mRecordingImage = (ImageView) findViewById(R.id.jovi_recordview_recording);
        mRecording2IdleImage = (ImageView) findViewById(R.id.jovi_recordview_recording2idle);
        mMotionImage = (ImageView) findViewById(R.id.jovi_recordview_motion);
        mIdleSurfaceView = (RecycleSurfaceView) findViewById(R.id.idle_surface);

        // Starts in idle with only the idle image showing, before the drawable callbacks are
        // registered.
        adjustStatus(0, false);
        initAnimations();

        setupAccessibility();

        LogUtils.i(tag, "onFinishInflate end");
    }

    /**
     * Picks up the animated drawables from the three transition images. A drawable that is not
     * Animatable2 leaves its field null, and the start calls elsewhere then fail, so the layout
     * must supply animated drawables.
     */
    private void initAnimations() {
        LogUtils.d(tag, "initAnim");
        if (mIdle2RecordingImage.getDrawable() instanceof Animatable2) {
            mIdle2RecordingAnim = (Animatable2) mIdle2RecordingImage.getDrawable();
            mIdle2RecordingAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                    LogUtils.d(tag, "mIdle2RecordingAnim onAnimationStart");
                    adjustStatus(1, true);
                    if (recordingTogetherView != null && !recordingTogetherView.isActive()) {
                        recordingTogetherView.start();
                    }
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    LogUtils.d(tag, "mIdle2RecordingAnim onAnimationEnd, status: " + mStatus);
                    // Only if the status is still 1, or already 2 after updateStatus folded it,
                    // does the view switch to the recording loop. A return to idle in the meantime
                    // stops the chain here.
                    if (mStatus == 1 || mStatus == 2) {
                        adjustStatus(2, true);
                        mRecordingAnim.start();
                    }
                }
            });
        }

        if (mRecordingImage.getDrawable() instanceof Animatable2) {
            mRecordingAnim = (Animatable2) mRecordingImage.getDrawable();
            mRecordingAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                    LogUtils.d(tag, "mRecordingAnim onAnimationStart, visibity: " + mRecordingImage.getVisibility());
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    LogUtils.d(tag, "mRecordingAnim onAnimationEnd, status: " + mStatus + ", visibity: " + mRecordingImage.getVisibility());
                    // Restarting on each end makes the recording animation loop for as long as the
                    // status stays 2.
                    if (mStatus == 2) {
                        mRecordingAnim.start();
                    }
                }
            });
        }

        if (mRecording2IdleImage.getDrawable() instanceof Animatable2) {
            mRecording2IdleAnim = (Animatable2) mRecording2IdleImage.getDrawable();
            mRecording2IdleAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                    LogUtils.d(tag, "mRecording2IdleAnim onAnimationStart");
                    adjustStatus(6, true);
                    if (recordingTogetherView != null && recordingTogetherView.isActive()) {
                        recordingTogetherView.stop();
                    }
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    LogUtils.d(tag, "mRecording2IdleAnim onAnimationEnd, status: " + mStatus);
                    // Accepts 0 as well as 6, because updateStatus overwrites the 6 with 0 before
                    // this animation ends.
                    if (mStatus == 6 || mStatus == 0) {
                        adjustStatus(0, true);
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    /**
     * Returns the view to normal mode and idle directly, without the mode-switch animation, and
     * stops all work: animators, the surface, the pending message 1 and the circle light that
     * idleToRecording started.
     */
    @Override
    protected void onDetachedFromWindow() {
        LogUtils.v(tag, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        mAttached = false;
        mRecordButton.setVisibility(VISIBLE);
        mMode = 0;
        adjustStatus(0, false);
        clearAllAnimation2();
        stopIdleSurface();
        AsyncHandler.getHandler().removeMessages(1);
        CircleLightUtil.Companion.getInstanceHolder().stopCircleLight(0);
    }

    // 停止并隐藏小冰绘制
    public void stopIdleSurface() {
        if (mIdleSurfaceView != null) {
            mIdleSurfaceView.stopAnimation();
            mIdleSurfaceView.setVisibility(GONE);
        }
    }

    public boolean isForbidOperation() {
        LogUtils.d(tag, "isForbidOperation = " + mIsForbidOperation);
        return mIsForbidOperation;
    }

    /**
     * Hiding the view clears the forbid flag so updates are not blocked later; RecordStatusManager
     * is not told here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            mIsForbidOperation = false;
        }
    }

    public int getTransitionAnimationMaxTime() {
        return mTransitionAnimationMaxTime;
    }

    /**
     * Plays a one-shot motion while idle; any recording or transition status returns early.
     */
    public void startMotion(int animRes) {
        LogUtils.d(tag, "startMotionAnim() mstatus: " + mStatus + ", animRes: " + animRes);
        if (mStatus != 0 && mStatus != 9) {//若处于录音形态，则跳过
            return;
        }
        // The motion image is shown only in mode 0; in mode 2 the adjustStatus guard skips this
        // call, and mStatus stays 0 while the drawable still plays.
        adjustStatus(10, true);
        // A fresh drawable is loaded each time, and the callback below is registered on whatever
        // drawable this returns.
        mMotionImage.setImageResource(animRes); // 更换动画资源
        if (mMotionImage.getDrawable() instanceof Animatable2) {
            mMotionAnim = (Animatable2) mMotionImage.getDrawable();
            mMotionAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    LogUtils.d(tag, "mMotionAnim onAnimationStart");
                    super.onAnimationStart(drawable);
                    // Only the touch flag follows the motion; the value sent to
                    // RecordStatusManager is still mIsForbidOperation.
                    mIsForbidTouch = true;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    LogUtils.d(tag, "mMotionAnim onAnimationEnd");
                    super.onAnimationEnd(drawable);
                    mIsForbidTouch = false;
                    RecordStatusManager.getInstance().setShown(mIsForbidOperation);
                    // If recording began during the motion, the idle image is not restored over
                    // it.
                    if (mStatus != 2 && mStatus != 1) { //处于非录音状态
                        adjustStatus(0, true);
                    }
                }
            });
            mMotionAnim.start();
        }
    }

    /**
     * nextInt draws from 0 to count minus 1, so with three resources index 2 returns the third
     * drawable.
     */
    public int getRandomMotionRes() {
        final int index = (new Random().nextInt(mMotionResCount));
        LogUtils.d(tag, "random motion: " + index);
        return mMotionResIds[index];
    }

    /**
     * Optional companion animation: it is started by the idle-to-recording drawable and stopped by
     * the reverse drawable and by showIdleView in mode 0.
     */
    public void setRecordingTogetherView(ChatModeAnimationController animationController) {
        this.recordingTogetherView = animationController;
    }

    // The names the playground's game screen calls these under.
    public void setStatus(int status) {
        updateStatus(status);
    }

    /**
     * Routed through updateStatus, so from recording this runs the animated return to idle, and it
     * is ignored while a transition is blocking.
     */
    public void resetStatus() {
        updateStatus(0);
    }

    /**
     * Both report the flags as they stand: operation for transition sets and touch for motions.
     */
    public boolean isAnimating() {
        return isForbidOperation();
    }

    public boolean isBusy() {
        return isForbidTouch();
    }

    public void stopAnimation() {
        clearAllAnimation2();
    }

    /** Shown again: the idle animation restarts (in the special chat mode's look). */
    public void startAnimation() {
        showIdleSurfaceInMode();
    }

    /** The special chat mode's look (mode 2). */
    public void applyXiaoIceStyle() {
        setMode(2);
    }

    public boolean isForbidTouch() {
        return mIsForbidTouch;
    }

    public void setForbidTouch(boolean forbidTouch) {
        mIsForbidTouch = forbidTouch;
    }

    /**
     * Same cancel as xiaoIceToNormal: nothing happens unless both sets exist and at least one is
     * running.
     */
    public void cancelRunningAnimations() {
        if (mAnimatorInSet != null && mAnimatorOutSet != null && (mAnimatorInSet.isRunning() || mAnimatorOutSet.isRunning())) {
            mAnimatorInSet.cancel();
            mAnimatorOutSet.cancel();
        }
    }

    /**
     * Restores the TalkBack description and labels the click action with the idle text; it runs at
     * inflation and on both paths back to idle.
     */
    private void setupAccessibility() {
        setContentDescription(mTalkbackRecordViewDescription);
        ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                mTalkbackIdleDescription, this::performClickAccessibility);
    }

    /**
     * Any accessibility click is routed to the view's own click listener and is always reported as
     * handled.
     */
    private boolean performClickAccessibility(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        callOnClick();
        return true;
    }

    private boolean isStatusChanged(int currentStatus, int newStatus) {
        return currentStatus != newStatus;
    }

    /**
     * Folds raw statuses into the two display states: 1 to 4 give 2 (recording), and everything
     * else, such as 0, 9 or 10, gives 0 (idle).
     */
    private int statusToMode(int status) {
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
                return 2;
            default:
                return 0;
        }
    }
}
