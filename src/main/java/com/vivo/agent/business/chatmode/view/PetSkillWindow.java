/*
 * Shows a full-screen pop-up over an Activity that presents one chat skill: its name, an icon and
 * an animation loaded with Glide, a decoration that slides in, and a light Lottie animation. show
 * binds the skill, dims the host window to 0.3 alpha, starts a six-second timer that closes the
 * pop-up, and plays both Lottie views half a second later. A tap on the skill button or its name
 * reports the skill name to the listener, and a tap on the view with id ll_skill_window reports
 * nulls; each click cancels the timer and closes the pop-up. Whatever closes the pop-up, its
 * dismiss listener sets the host alpha back to 1.0, and release drops the references this object
 * holds.
 */
package com.vivo.agent.business.chatmode.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.vivo.agent.R;
import com.vivo.agent.business.chatmode.model.ChatModel;

public class PetSkillWindow implements View.OnClickListener {
    private PopupWindow mpopupWindow;
    private LottieAnimationView mSkillDataAnim;
    private LottieAnimationView mSkillLightAnim;
    private ImageView mSkillBtn;
    private String mSkillText;
    private TextView mPetSkill;
    private ImageView mDecorationView;
    private OnSkillClickListener mlistener;

    /**
     * The tick interval equals the whole length, so no work is done per tick and only onFinish
     * matters, which closes the pop-up if it is still showing.
     */
    private final int DISMISS_DELAY_MS = 6000;
    private CountDownTimer autoDismissTimer = new CountDownTimer(DISMISS_DELAY_MS, DISMISS_DELAY_MS) {

        @Override
        public void onTick(long millisUntilFinished) {
            // 无需处理
        }

        @Override
        public void onFinish() {
            // 自动关闭窗口
            dismiss();
        }
    };

    public CountDownTimer getAutoDismissTimer() {
        return autoDismissTimer;
    }

    /**
     * Receives "clickBtn" with the current skill name for a tap on the skill, or two nulls for a
     * tap on the ll_skill_window view.
     */
    public interface OnSkillClickListener {
        void onSkillClick(String eventCode, String registerId);
    }

    /**
     * The context must be an Activity, because setWindowAlpha casts the inflated view's context to
     * Activity to change its window.
     */
    public PetSkillWindow(Context context, OnSkillClickListener listener) {
        mlistener = listener;
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_chat_skill_window, null);
        // -1 for both sizes is MATCH_PARENT, so the pop-up covers the whole window and its root
        // view can catch taps outside the skill controls.
        mpopupWindow = new PopupWindow(popupView, -1, -1);
        mpopupWindow.setContentView(popupView);
        mpopupWindow.setOutsideTouchable(true);
        // Runs however the pop-up closes (outside touch, timer, click or release), undoing the
        // dimming that show applied.
        mpopupWindow.setOnDismissListener(() -> {
            restoreWindowAlpha();
        });

        mSkillDataAnim = popupView.findViewById(R.id.iv_pet_skill_data);
        mSkillLightAnim = popupView.findViewById(R.id.iv_pet_skill_light);
        mSkillBtn = popupView.findViewById(R.id.pet_skill_btn);
        mSkillBtn.setOnClickListener(this);
        mPetSkill = popupView.findViewById(R.id.pet_skill);
        mPetSkill.setOnClickListener(this);
        mDecorationView = popupView.findViewById(R.id.iv_skill_decoration);
        // The root view listens too, so a tap anywhere else in the full-screen pop-up also reaches
        // onClick.
        popupView.setOnClickListener(this);
    }

    private void restoreWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    /**
     * Changes the alpha of the whole host Activity window, not of the pop-up: 0.3 while showing,
     * 1.0 after it closes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity) mpopupWindow.getContentView().getContext()).getWindow()
                .getAttributes();
        params.alpha = alpha;
        ((Activity) mpopupWindow.getContentView().getContext()).getWindow()
                .setAttributes(params);
    }


    /**
     * A null skill leaves the views as they were last bound. An empty skill name keeps the
     * previous text on screen but still replaces mSkillText, which onClick reports.
     */
    private void bindSkill(ChatModel skill) {
        if (skill == null) {
            return;
        }
        mSkillText = skill.getSkillName();
        Glide.with(mpopupWindow.getContentView().getContext()).load(skill.getIconUrl()).into(mSkillBtn);
        if (!TextUtils.isEmpty(mSkillText)) {
            mPetSkill.setText(mSkillText);
        }
        Glide.with(mpopupWindow.getContentView().getContext()).load(skill.getAnimationUrl()).animate(R.anim.cat_game_skill_in).into(mSkillDataAnim);
        mDecorationView.setImageResource(R.drawable.img_cat_game_skill_decoration);
        Animation animation = AnimationUtils.loadAnimation(mpopupWindow.getContentView().getContext(), R.anim.cat_game_skill_in);
        mDecorationView.startAnimation(animation);

        // Only loads the light composition; playback starts from show after the delay.
        mSkillLightAnim.setAnimation(R.raw.cat_care_light);
    }

    public void show(ChatModel skill, View anchorView) {
        // Binding runs even when the pop-up is already showing, so its content is refreshed
        // without restarting the timer, the dimming or the animations.
        bindSkill(skill);
        if (!mpopupWindow.isShowing()) {
            setWindowAlpha(0.3f);
            autoDismissTimer.start();
            mpopupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
            // 延迟播放两个动画
            mSkillDataAnim.postDelayed(() -> playSkillDataAnim(), 500L);
            mSkillLightAnim.postDelayed(() -> playSkillLightAnim(), 500L);
        }
    }

    private void playSkillDataAnim() {
        if (mSkillDataAnim != null) {
            mSkillDataAnim.playAnimation();
        }
    }

    private void playSkillLightAnim() {
        if (mSkillLightAnim != null) {
            mSkillLightAnim.playAnimation();
        }
    }

    /**
     * Running Lottie animations are cancelled before closing, and the dismiss listener then
     * restores the window alpha; nothing happens when the pop-up is not showing.
     */
    public void dismiss() {
        if (mpopupWindow.isShowing()) {
            if (mSkillDataAnim.isAnimating()) {
                mSkillDataAnim.cancelAnimation();
            }
            if (mSkillLightAnim.isAnimating()) {
                mSkillLightAnim.cancelAnimation();
            }
            mpopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pet_skill_btn || v.getId() == R.id.pet_skill) {
            mlistener.onSkillClick("clickBtn", mSkillText);
        } else if (v.getId() == R.id.ll_skill_window) {
            mlistener.onSkillClick(null, null);
        }
        // Cancelling here keeps the timer's onFinish from firing later for a pop-up that this
        // click has already closed.
        autoDismissTimer.cancel();
        mpopupWindow.dismiss();
    }

    public PopupWindow getPopupWindow() {
        return mpopupWindow;
    }

    /**
     * Clears the listener, views and timer so this object keeps no Activity views; after this call
     * the instance can no longer be shown or dismissed.
     */
    public void release() {
        mlistener = null;
        if (mpopupWindow != null) {
            mpopupWindow.dismiss();
            mpopupWindow = null;
        }
        if (mSkillDataAnim != null) {
            mSkillDataAnim.clearAnimation();
            mSkillDataAnim = null;
        }
        if (mSkillLightAnim != null) {
            mSkillLightAnim.clearAnimation();
            mSkillLightAnim = null;
        }
        mSkillBtn = null;
        mSkillText = null;
        mPetSkill = null;
        if (mDecorationView != null) {
            mDecorationView.clearAnimation();
            mDecorationView = null;
        }
        autoDismissTimer.cancel();
        autoDismissTimer = null;
    }
}
