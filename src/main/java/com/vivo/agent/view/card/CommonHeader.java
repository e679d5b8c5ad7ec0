/*
 * Shows a header above a card with the user's spoken command and the card's title as an answer
 * line. Each constructor runs initView, which inflates the layout and caches the views that
 * setHeadViewData, setCommandText and updateTheme later change. setHeadViewData decides whether
 * the answer shows and sets the top spacing from the card's type and flags. setCommandText shows
 * the command and makes its row clickable. updateTheme switches the text colours and edit icon
 * between night and day styles.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.model.carddata.QQMusicCardData;
import com.vivo.agent.model.carddata.setlist.BaseSetCardData;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.AppLauncher;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class CommonHeader extends ConstraintLayout {
    /**
     * Kept for the status-bar height and dp conversions in setHeadViewData, which run long after
     * construction.
     */
    private Context context;
    private TextView commandTextView;
    private TextView answerTextView;
    private ImageView commandEditIcon;
    private LinearLayout contentLayout;

    public CommonHeader (Context context) {
        super(context);
        initView(context);
    }
    public CommonHeader (Context context, AttributeSet attr) {
        super(context,attr);
        initView(context);
    }
    public CommonHeader (Context context, AttributeSet attr, int defStyleAttr) {
        super(context,attr,defStyleAttr);
        initView(context);
    }

    /**
     * The layout is attached to this view (attachToRoot true), so the findViewById calls that
     * follow search the inflated children. The fixed id lets a parent layout find the header by
     * id.
     */
    private void initView(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.layout_common_header,this,true);
        setId(R.id.commonTopQueryLayout);
        contentLayout = findViewById(R.id.normalLayout);
        commandTextView = findViewById(R.id.commandTv);
        commandEditIcon = findViewById(R.id.commandEditIv);
        answerTextView = findViewById(R.id.answerTv);
    }

    public TextView getAnswerTv(){
        return answerTextView;
    }


    public void setHeadViewData(BaseCardData cardData) {
        // The answer starts visible only when the card has a non-empty title and is not a set-list
        // card, BaseSetCardData.
        boolean isVisible = !TextUtils.isEmpty(cardData.getTitleText()) && !(cardData instanceof BaseSetCardData);

        if (isVisible) {
            // A Baike card is hidden only when it is both a complex hybrid card and a second-level
            // card. If just one flag is set, it stays visible.
            if (cardData instanceof BaikeQaCardData) {
                isVisible = !(((BaikeQaCardData) cardData).getComplexHybridCard() && ((BaikeQaCardData) cardData).getSecondLevelCardFlag());
            }
        }

        // For any Baike card this calls getTtsExtraBean().getType() directly, so that bean must be
        // present. A "boxLink" type hides the answer even when isVisible is true.
        boolean isNeedLink = (cardData instanceof BaikeQaCardData) && Objects.equals(((BaikeQaCardData) cardData).getTtsExtraBean().getType(), "boxLink");
        answerTextView.setVisibility(isVisible && !isNeedLink ? VISIBLE : GONE);
        // The text is set even when the view is GONE, so a later visibility change shows the
        // current title, not a stale one.
        answerTextView.setText(cardData.getTitleText());
        if(cardData.getNeedImmersive()){
            // Casts the existing layout params, so the header must already have margin-capable
            // params from its parent when this runs.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
            marginLayoutParams.topMargin = 0;
            // On tablets, music cards get a fixed 30dp top padding. Every other immersive card
            // clears the status bar plus 20dp. For example, a 24px status bar at 3x density gives
            // 24 + 60 = 84px.
            if (DeviceUtils.isTablet() && (cardData instanceof MusicCardData || cardData instanceof QQMusicCardData)) {
                contentLayout.setPadding(contentLayout.getPaddingLeft(), AppLauncher.dpToPx(30.0f), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            } else {
                contentLayout.setPadding(contentLayout.getPaddingLeft(), DensityUtils.getStatusBarHeight(context) + AppLauncher.dpToPx(20.0f), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            }
            // Setting the params again is what makes the margin change take effect in the next
            // layout pass.
            setLayoutParams(marginLayoutParams);
        }else {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
            // Second-level cards sit flush with the view above. Others get a 20dp gap.
            if (cardData.getSecondLevelCardFlag()) {
                marginLayoutParams.topMargin = 0;
            } else {
                marginLayoutParams.topMargin = DensityUtils.dpToPx(context, 20.0f);
            }
            setLayoutParams(marginLayoutParams);
        }
    }
    /**
     * An empty or null text hides both the command text and the whole content row. The click
     * listener is still replaced either way.
     */
    public void setCommandText(String text) {
        commandTextView.setText(text);
        commandTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        // Must follow setText, because updateAccessibility reads the label back from
        // commandTextView.
        updateAccessibility();
        // The lambda captures this call's text, so each call replaces the listener with one for
        // the newest command.
        contentLayout.setOnClickListener(v -> onCommandClick(text, v));
    }

    /**
     * Uses the application context rather than the view's context. While the keyguard is locked,
     * it shows a 2000 ms toast and posts nothing.
     */
    private static void onCommandClick(String text, View v) {
        if (SpecialStateBaseUtil.isKeyguardLocked2(AgentApplication.getContext())) {
            ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.lock_screen_forbidden_tips), 2000);
        } else {
            EventBus.getDefault().post(new FullScreenInteractionEvent(3, text));
        }
    }

    /**
     * Gives the content row a click action labelled with the command text, so screen readers
     * announce it as a clickable item.
     */
    private void updateAccessibility() {
        AccessibilityUtil.setActions(this.contentLayout, commandTextView.getText().toString(), " ",
                new AccessibilityNodeInfoCompat.AccessibilityActionCompat[]{AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK});
    }

    /**
     * Night styling applies when the night_mode resource flag is set or the full-screen window
     * style equals 4.
     */
    private boolean isNightMode() {
        return AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)
                || FullScreenStateHolder.getInstance().getWindowStyle() == 4;
    }

    /**
     * Both branches set the icon alpha to 0.7; only the colours and the edit drawable differ. The
     * class never calls this itself, so callers must invoke it after a theme change.
     */
    public void updateTheme() {
        if (isNightMode()) {
            answerTextView.setTextColor(getResources().getColor(R.color.color_white, null));
            commandTextView.setTextColor(getResources().getColor(R.color.screen_read_border_color, null));
            commandEditIcon.setBackgroundResource(R.drawable.float_edit);
            commandEditIcon.setAlpha(0.7f);
        } else {
            answerTextView.setTextColor(getResources().getColor(R.color.color_black, null));
            commandTextView.setTextColor(getResources().getColor(R.color.full_screen_user_query_deep, null));
            commandEditIcon.setBackgroundResource(R.drawable.full_screen_edit);
            commandEditIcon.setAlpha(0.7f);
        }
    }
}
