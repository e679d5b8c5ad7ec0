/*
 * Shows a voice-download control in one of four states (idle, downloading, inactive, local) and
 * moves between them either with 250 ms color and alpha animations or by setting views directly.
 * setStatus is the single entry point: it ignores a repeated status, cancels running transitions,
 * calls the show method for the new status and only then stores it, so each show method reads the
 * previous status to choose between animating and snapping. Animator updates are posted to a
 * view's message queue and applied only while that animator is still in the animators list, so
 * frames from a cancelled transition are dropped. Icon changes chain Animatable2 drawables, with
 * end callbacks swapping in the next drawable.
 */
package com.vivo.agent.view.activities.speakersettings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeakerDownloadView extends RelativeLayout {

    private final String tag = "SpeakerDownloadView";

    public SpeakerDownloadView(Context context) {
        this(context, null);
    }

    public SpeakerDownloadView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SpeakerDownloadView(Context context, AttributeSet attributeSet, int defaultStyle) {
        this(context, attributeSet, defaultStyle, 0);
    }

    public SpeakerDownloadView(Context context, AttributeSet attributeSet, int defaultStyle, int
            defaultRes) {
        super(context, attributeSet, defaultStyle, defaultRes);

        initViews();
    }

    /**
     * Current state code; show methods read it as the previous state because setStatus writes the
     * new value only after they return.
     */
    private AtomicInteger status;
    public LinearLayout localView;
    public ImageView localIcon;
    public TextView localText;
    public ImageView downloadIcon;
    public TextView downloadText;
    public TextView continueText;
    private ConstraintLayout rootLayout;
    /**
     * Shared by every transition here: a cubic easing curve with control points (0.25, 0.1) and
     * (0.25, 1).
     */
    private PathInterpolator interpolator;
    /**
     * Transitions currently owned by this view; apply* methods check membership before touching
     * views, and cancelTransitions empties it.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();

    /**
     * Looks up the child views by id in this view's own hierarchy and resets status to 0, so a
     * first setStatus(0) returns early without applying the idle look.
     */
    public void initViews() {
        status = new AtomicInteger(0);

        interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

        rootLayout = findViewById(R.id.speaker_download_view);
        downloadIcon = findViewById(R.id.speaker_download_icon);
        downloadText = findViewById(R.id.speaker_download_text);
        continueText = findViewById(R.id.speaker_continue_text);

        localView = findViewById(R.id.speaker_local_view);
        localIcon = findViewById(R.id.speaker_local_icon);
        localText = findViewById(R.id.speaker_local_text);
    }

    /**
     * Stops any running icon drawable before hiding; status is left unchanged, so a later
     * setStatus with the same value returns early and does not make the view visible again.
     */
    public void hide() {
        if (downloadIcon.getDrawable() instanceof Animatable2) {
            Animatable2 show = (Animatable2) downloadIcon.getDrawable();
            show.stop();
        }
        SpeakerDownloadView.this.setVisibility(View.GONE);
    }


    /**
     * Synchronized so two callers cannot interleave the compare, cancel, dispatch and store steps.
     */
    public synchronized void setStatus(int status) {
        LogUtils2.d(tag, "oldStatus:" + this.status.get() + ", newStatus:" + status);
        if (this.status.get() == status) {
            return;
        }
        // Cancels and forgets the previous transition before starting the next, so its queued
        // update runnables fail the membership check and do nothing.
        cancelTransitions();

        // 0: idle, 1: downloading, 2: inactive, 3: local
        switch (status) {
            case 1: {
                showDownloading();
            }
            break;
            case 2: {
                showInactive();
            }
            break;
            case 0: {
                showIdle();
            }
            break;
            case 3: {
                showLocal();
            }
            break;
        }

        // Stored last; a value outside 0 to 3 matches no case, so nothing changes on screen but it
        // is still recorded and becomes the previous state seen by the next call.
        this.status.getAndSet(status);
    }

    /**
     * Cancels every tracked animator and removes drawable callbacks registered by earlier
     * transitions, which keeps a late end callback from registering a follow-up icon change after
     * the state has moved on.
     */
    private void cancelTransitions() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        if (downloadIcon.getDrawable() instanceof Animatable2) {
            ((Animatable2) downloadIcon.getDrawable()).clearAnimationCallbacks();
        }
    }

    /**
     * 下载中的状态
     */
    private void showDownloading() {
        // Animated path when coming from idle or inactive: the text color goes from the inactive
        // color to blue over 250 ms while the icon plays the show drawable and then switches to
        // the looping downloading drawable.
        if (this.status.get() == 0 || this.status.get() == 2) {
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(getResources().getColor(R.color
                            .speaker_voice_download_text_unactive_color),
                    getResources().getColor(R.color.os_11_common_blue));
            colorAnimation.setDuration(250L);
            colorAnimation.setInterpolator(interpolator);

            downloadIcon.setImageResource(R.drawable.speaker_download_show);
            Drawable drawable = downloadIcon.getDrawable();
            if (drawable instanceof Animatable2) {
                Animatable2 show = (Animatable2) downloadIcon.getDrawable();
                // One-shot callback: on end it unregisters itself and posts the switch to the
                // looping drawable instead of replacing the drawable inside its own callback.
                show.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        super.onAnimationStart(drawable);
                    }

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        show.unregisterAnimationCallback(this);
                        rootLayout.post(() -> {
                            runDownloadingAnimation();
                        });
                    }

                    private void runDownloadingAnimation() {
                        downloadIcon.setImageResource(R.drawable.speaker_downloading);
                        Drawable drawable1 = downloadIcon.getDrawable();
                        if (drawable1 instanceof Animatable2) {
                            Animatable2 show1 = (Animatable2) downloadIcon.getDrawable();
                            show1.start();
                        }
                    }
                });

                show.start();
            }
            colorAnimation.addUpdateListener(animation -> postTextColorUpdate(animation));
            animators.add(colorAnimation);
            colorAnimation.start();

            // Only from inactive is continueText on screen, so only then does the fade run 1 to 0,
            // giving continueText alpha equal to the value and downloadText its complement.
            if (this.status.get() == 2) {
                ValueAnimator fadeAnimation = ValueAnimator.ofFloat(1, 0);
                fadeAnimation.setInterpolator(interpolator);
                fadeAnimation.setDuration(250L);
                fadeAnimation.addUpdateListener(animation -> postCrossfadeUpdate(animation));
                animators.add(fadeAnimation);
                fadeAnimation.start();
            }
        } else {
            // Reached only when the previous status is 3 or a value outside 0 to 3, since an
            // unchanged status returns early in setStatus; every view is set directly to the
            // downloading look and alpha is restored to 1 after a local fade may have left it at
            // 0.
            localView.setVisibility(View.INVISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            downloadIcon.setAlpha(1.0f);
            continueText.setVisibility(View.INVISIBLE);

            downloadText.setVisibility(View.VISIBLE);
            downloadText.setAlpha(1.0f);
            downloadText.setTextColor(getResources().getColor(R.color.os_11_common_blue));

            downloadIcon.setImageResource(R.drawable.speaker_downloading);
            Drawable drawable = downloadIcon.getDrawable();
            if (drawable instanceof Animatable2) {
                Animatable2 show = (Animatable2) downloadIcon.getDrawable();
                show.start();
            }
        }
    }

    /**
     * Each animator frame is deferred to rootLayout's queue; the frame's value is read when the
     * runnable runs, not when it was posted.
     */
    private void postTextColorUpdate(ValueAnimator animation) {
        rootLayout.post(() -> applyTextColor(animation));
    }

    /**
     * Skips the frame when the animator was cancelled or cleared, which happens whenever setStatus
     * has moved on.
     */
    private void applyTextColor(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        downloadText.setTextColor((int) animation.getAnimatedValue());
    }

    private void postCrossfadeUpdate(ValueAnimator animation) {
        rootLayout.post(() -> applyCrossfade(animation));
    }

    /**
     * Crossfade from continue to download text: a value of 0.25 gives continueText alpha 0.25 and
     * downloadText 0.75; on the last frame (fraction 1) continueText is hidden.
     */
    private void applyCrossfade(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        continueText.setAlpha((float) animation.getAnimatedValue());
        downloadText.setAlpha(1 - (float) animation.getAnimatedValue());
        if (downloadText.getVisibility() != View.VISIBLE) {
            downloadText.setVisibility(View.VISIBLE);
        }
        if (animation.getAnimatedFraction() == 1f) {
            continueText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * From downloading, local content fades in over the download content; from any other state the
     * root layout is hidden and the local view shown at once.
     */
    private void showLocal() {
        Drawable drawable = downloadIcon.getDrawable();
        if (drawable instanceof Animatable2) {
            Animatable2 show = (Animatable2) downloadIcon.getDrawable();
            show.stop();
        }

        if (status.get() == 1) {
            ValueAnimator fadeAnimation = ValueAnimator.ofFloat(0, 1);
            fadeAnimation.setInterpolator(interpolator);
            fadeAnimation.setDuration(250L);
            fadeAnimation.addUpdateListener(animation -> postLocalFadeUpdate(animation));
            animators.add(fadeAnimation);
            fadeAnimation.start();
        } else {
            rootLayout.setVisibility(INVISIBLE);
            localView.setVisibility(VISIBLE);
        }

    }

    private void postLocalFadeUpdate(ValueAnimator animation) {
        localView.post(() -> applyLocalFade(animation));
    }

    /**
     * A value of 0.4 gives local icon and text alpha 0.4 and download icon and text alpha 0.6; the
     * local view becomes visible on the first applied frame, and the root layout is hidden on the
     * last frame, leaving download alpha at 0 until a snap path resets it to 1.
     */
    private void applyLocalFade(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        localIcon.setAlpha((float) animation.getAnimatedValue());
        localText.setAlpha((float) animation.getAnimatedValue());

        downloadIcon.setAlpha(1 - (float) animation.getAnimatedValue());
        downloadText.setAlpha(1 - (float) animation.getAnimatedValue());
        if (localView.getVisibility() != View.VISIBLE) {
            localView.setVisibility(View.VISIBLE);
        }
        if (animation.getAnimatedFraction() == 1f) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * From downloading, the text color goes from blue back to inactive, the hide drawable plays
     * and then the unactive icon is set, while continueText fades in; from other states the
     * inactive look is applied directly.
     */
    private void showInactive() {
        Drawable drawable = downloadIcon.getDrawable();
        if (drawable instanceof Animatable2) {
            Animatable2 show = (Animatable2) downloadIcon.getDrawable();
            show.stop();
        }
        if (status.get() == 1) {
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(getResources().getColor(R.color
                            .os_11_common_blue),
                    getResources().getColor(R.color.speaker_voice_download_text_unactive_color));
            colorAnimation.setDuration(250L);
            colorAnimation.setInterpolator(interpolator);
            colorAnimation.addUpdateListener(animation -> postIconColorUpdate(animation));
            // Added to animators before it starts so its first posted frame passes the membership
            // check.
            animators.add(colorAnimation);

            downloadIcon.setImageResource(R.drawable.speaker_download_hide);
            Drawable drawable1 = downloadIcon.getDrawable();
            if (drawable1 instanceof Animatable2) {
                Animatable2 show = (Animatable2) downloadIcon.getDrawable();
                show.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationStart(Drawable drawable1) {
                        super.onAnimationStart(drawable1);
                    }

                    @Override
                    public void onAnimationEnd(Drawable drawable1) {
                        super.onAnimationEnd(drawable1);
                        show.unregisterAnimationCallback(this);
                        rootLayout.post(() -> {
                            resetIcon();
                        });
                    }

                    private void resetIcon() {
                        downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
                    }
                });
                show.start();
            }
            ValueAnimator fadeAnimation = ValueAnimator.ofFloat(0, 1);
            fadeAnimation.setInterpolator(interpolator);
            fadeAnimation.setDuration(250L);
            fadeAnimation.addUpdateListener(animation -> postContinueFadeUpdate(animation));
            animators.add(fadeAnimation);
            // Both animators start back to back, so the color change and the crossfade share one
            // 250 ms timeline.
            colorAnimation.start();
            fadeAnimation.start();
        } else {
            localView.setVisibility(INVISIBLE);
            rootLayout.setVisibility(VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
            downloadIcon.setAlpha(1.0f);
            downloadText.setVisibility(View.INVISIBLE);
            continueText.setVisibility(View.VISIBLE);
            continueText.setAlpha(1.0f);
        }
    }

    private void postIconColorUpdate(ValueAnimator animation) {
        rootLayout.post(() -> applyIconColorUpdate(animation));
    }

    /**
     * Despite the name it animates the text color; on the last frame it also sets the unactive
     * icon, which the drawable end callback sets too, so whichever runs last leaves the same icon.
     */
    private void applyIconColorUpdate(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        downloadText.setTextColor((int) animation.getAnimatedValue());
        if (animation.getAnimatedFraction() == 1f) {
            downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
        }
    }

    private void postContinueFadeUpdate(ValueAnimator animation) {
        rootLayout.post(() -> applyContinueFade(animation));
    }

    /**
     * Reverse of applyCrossfade: continueText alpha follows the value from 0 to 1 and downloadText
     * takes the complement, and downloadText is hidden on the last frame.
     */
    private void applyContinueFade(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        continueText.setAlpha((float) animation.getAnimatedValue());
        downloadText.setAlpha(1 - (float) animation.getAnimatedValue());
        if (continueText.getVisibility() != View.VISIBLE) {
            continueText.setVisibility(View.VISIBLE);
        }
        if (animation.getAnimatedFraction() == 1f) {
            downloadText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * continueText is hidden at once in both branches, so leaving inactive for idle has no
     * crossfade.
     */
    private void showIdle() {
        Drawable drawable = downloadIcon.getDrawable();
        if (drawable instanceof Animatable2) {
            Animatable2 show = (Animatable2) downloadIcon.getDrawable();
            show.stop();
        }
        continueText.setVisibility(View.INVISIBLE);

        // From downloading only the color and icon are animated; text alpha stays as it was
        // because downloading already shows downloadText at full alpha.
        if (status.get() == 1) {
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(getResources().getColor(R.color
                            .os_11_common_blue),
                    getResources().getColor(R.color.speaker_voice_download_text_unactive_color));
            colorAnimation.setDuration(250L);
            colorAnimation.setInterpolator(interpolator);
            colorAnimation.addUpdateListener(animation -> postTextColorReset(animation));
            animators.add(colorAnimation);

            downloadIcon.setImageResource(R.drawable.speaker_download_hide);
            Drawable drawable1 = downloadIcon.getDrawable();
            if (drawable1 instanceof Animatable2) {
                Animatable2 show = (Animatable2) downloadIcon.getDrawable();
                show.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationStart(Drawable drawable1) {
                        super.onAnimationStart(drawable1);
                    }

                    @Override
                    public void onAnimationEnd(Drawable drawable1) {
                        super.onAnimationEnd(drawable1);
                        show.unregisterAnimationCallback(this);
                        rootLayout.post(() -> {
                            resetIcon();
                        });
                    }

                    private void resetIcon() {
                        downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
                    }
                });
                show.start();
            }
            colorAnimation.start();
        } else {
            // Snap path from inactive, local or an unlisted value: restores visibility and full
            // alpha on both download views and sets the inactive text color.
            localView.setVisibility(View.INVISIBLE);
            rootLayout.setVisibility(View.VISIBLE);

            downloadText.setVisibility(View.VISIBLE);
            downloadText.setAlpha(1.0f);
            downloadIcon.setAlpha(1.0f);
            downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
            downloadText.setTextColor(getResources().getColor(R.color
                    .speaker_voice_download_text_unactive_color));

            continueText.setVisibility(View.INVISIBLE);
        }
    }

    private void postTextColorReset(ValueAnimator animation) {
        rootLayout.post(() -> applyTextColorReset(animation));
    }

    /**
     * Besides following the animated color, it sets the unactive icon and the inactive color
     * resource directly on the last frame.
     */
    private void applyTextColorReset(ValueAnimator animation) {
        if (!animators.contains(animation)) {
            return;
        }
        downloadText.setTextColor((int) animation.getAnimatedValue());
        if (animation.getAnimatedFraction() == 1f) {
            downloadIcon.setImageResource(R.drawable.speaker_download_unactive);
            downloadText.setTextColor(getResources().getColor(R.color
                    .speaker_voice_download_text_unactive_color));
        }
    }
}
