/*
 * Shows the user experience program page: it sets up the title bar and heading weight, makes one
 * part of the send-info text a link to the privacy policy screen, and adjusts the font weights of
 * the privacy list's text rows. The title bar height and list padding are recomputed on foldables
 * at creation and again on every configuration change. The voice-ready flag in AppSettings is
 * saved in onCreate, may be forced to true while the page is open, and is written back in
 * onDestroy.
 */
package com.vivo.agent.view.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.floatwindow.util.OrientationUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.ScrollHelper;
import com.vivo.agent.view.BaseActivity;
import com.vivo.common.BbkTitleView;

/**
 * 用户体验改进计划 内容页
 */
public class UserExperienceContentActivity extends BaseActivity {
    /**
     * Voice-ready value read in onCreate before this page may change it, and restored in
     * onDestroy.
     */
    private boolean savedListeningState;

    private ScrollView privacyScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.color_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience_content);
        if (!RomVersionUtil.isRomAtLeast13()) {
            setTitle(R.string.user_experience_program_content_activity_title);
        } else {
            setTitle("");
        }

        FontSizeUtils.setTitleViewFontScaleLevel(getTitleView(), true, 6);

        TextView tvTitle = findViewById(R.id.privacy_title);
        // Tablets get a weight value of 65 for the heading and other devices 75;
        // adjustTextViewsInLayout runs later and sets 75 again if this view is a direct child of
        // user_privacy_list.
        if (DeviceUtils.isTablet()) {
            VarFontUtils.setFontWeightDefault(tvTitle, 65);
        } else {
            VarFontUtils.setFontWeightDefault(tvTitle, 75);
        }

        // Runs once here, and again from onConfigurationChanged so fold and rotation changes are
        // applied.
        updateTitleBarLayout();
        View placeholderView = findViewById(R.id.top_blank);
        // The top placeholder is hidden only on non-tablets running ROM 13 or later; in every
        // other case it stays visible.
        if (DeviceUtils.isTablet() || !RomVersionUtil.isRomAtLeast13()) {
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
        }

        privacyScrollView = findViewById(R.id.scroll_privacy_view);
        // Tapping the title bar scrolls the content back to the top.
        setTitleClickListener(this::onTitleClicked);
        TextView sendTvInfoContent = findViewById(R.id.tv_user_experience_program_send_info_content);
        String sendInfoContent = getResources().getString(R.string.user_experience_program_content_activity_send_info_content_4);
        // The link covers characters 36 to 47 of the resource string (the end index 48 is
        // exclusive), so that text must be at least 48 characters long or setSpan throws.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(sendInfoContent);
        ssb.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                // Opens the privacy policy page from the application context, adding
                // FLAG_ACTIVITY_NEW_TASK only when ActivityFlagUtil reports that it is needed.
                Intent intent = new Intent(UserExperienceContentActivity.this, UserPrivacyPolicyActivity.class);
                if (ActivityFlagUtil.isNewTaskNeeded()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityLauncher.startActivitySafely(UserExperienceContentActivity.this.getApplicationContext(), intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline; the link color comes from the
                // ForegroundColorSpan on the same range.
                ds.setUnderlineText(false);
            }
        }, 36, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.btn_blue_color)), 36, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendTvInfoContent.setText(ssb);
        // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight
        // stops the tapped range from flashing.
        sendTvInfoContent.setMovementMethod(LinkMovementMethod.getInstance());
        sendTvInfoContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Saved before the possible change below, so onDestroy puts back the value that was there
        // before this page opened.
        savedListeningState = AppSettings.getInstance().isVoiceReady();
        if (!AppSettings.getInstance().updateInstructionDialog()) {
            LogUtils2.i("UserExperienceContentActivity", "setIsNeedForbidListening");
            AppSettings.getInstance().setVoiceReady(true);
        }

        LinearLayout privacyList = findViewById(com.vivo.base.agent.R.id.user_privacy_list);
        // Must run after setContentView, because it walks the views inflated from that layout.
        adjustTextViewsInLayout(privacyList);
    }

    private void onTitleClicked(View view) {
        ScrollHelper.scrollToTop(privacyScrollView);
    }

    /**
     * Walks only the direct children of the layout, so TextViews nested inside other groups keep
     * their weights.
     */
    private void adjustTextViewsInLayout(LinearLayout layouter) {
        for (int i = 0; i < layouter.getChildCount(); i++) {
            View child = layouter.getChildAt(i);
            if (child instanceof TextView) {
                applyTextSizeForView((TextView) child);
            }
        }
    }

    /**
     * The heading gets 75, the four section headers get 65, and every other TextView falls back to
     * 55.
     */
    private void applyTextSizeForView(TextView tv) {
        int id = tv.getId();
        if (id == R.id.privacy_title) {
            VarFontUtils.setFontWeightDefault(tv, 75);
        } else if (id == R.id.about_collect_info
            || id == R.id.user_experience
            || id == R.id.about_use_info
            || id == R.id.about_exit_join) {
            VarFontUtils.setFontWeightDefault(tv, 65);
        } else {
            VarFontUtils.setFontWeightDefault(tv, 55);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitleBarLayout();
    }

    private void updateTitleBarLayout() {
        // Only foldable devices get any change; on other devices the title bar and padding stay as
        // the layout defines them.
        if (!DeviceUtils.isFoldable()) return;

        BbkTitleView titleBar = getTitleView();
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        titleBar.setGravity(Gravity.CENTER_VERTICAL);

        View privacyListChild = findViewById(com.vivo.base.agent.R.id.user_privacy_list);
        if (DeviceUtils.isFoldInnerScreen()) {
            layoutParams.height = AppLauncher.dpToPx(52.0F);
            privacyListChild.setPadding(0, 0, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.nex_title_bar_height);
            // In landscape outside split mode, the 16dp padding goes on the left, or on the right
            // when the display is rotated 90; for example, a 90 rotation gives setPadding(0, 0,
            // 16dp, 0).
            if (SpecialStateBaseUtil.isLandscape() && !ActivitySplitUtils.isBreakMode(this)) {
                boolean isRotation90 = OrientationUtil.isRotated90();
                int paddingHorizontal = AppLauncher.dpToPx(16.0F);
                privacyListChild.setPadding(isRotation90 ? 0 : paddingHorizontal, 0,
                        isRotation90 ? paddingHorizontal : 0, 0);
            } else {
                privacyListChild.setPadding(0, 0, 0, 0);
            }
        }
        // The height was changed on the params object, so setting them again is what makes the bar
        // lay itself out at the new height.
        titleBar.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts back the voice-ready value that was saved in onCreate, undoing any change made
        // while the page was shown.
        AppSettings.getInstance().setVoiceReady(savedListeningState);
    }
}
