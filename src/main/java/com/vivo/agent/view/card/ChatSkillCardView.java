/*
 * Shows a skill suggestion card. setCardStyle looks up the title, skill name, description, icon
 * and TTS state views and reads two text colors, and loadCardData fills them from a
 * ChatSkillCardData. Tapping the skill area opens the skill's link, and the TTS state view runs
 * its frame animation only while the data reports state 15. setCardStyle must run before
 * loadCardData, which uses those views without null checks.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatSkillCardData;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

public class ChatSkillCardView extends BaseCardView implements ChatCard {

    private String tag;

    private TextView nlgText;

    private ConstraintLayout skillLayout;

    private TextView skillNameText;

    private TextView skillDescText;

    private ImageView skillIconView;

    private int textColorDefault;

    private int titleColor;

    private ImageView ttsStateView;

    public ChatSkillCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        tag = "ChatSkillCardView";
    }

    /**
     * Chat-flagged data gets the bubble and skill backgrounds with the title color, while other
     * data only switches the title to the default white color. Non-skill data is logged and
     * ignored.
     */
    @Override
    public void loadCardData(BaseCardData cardData) {
        LogUtils2.info(tag, "loadCardData : " + cardData);
        if (cardData instanceof ChatSkillCardData) {
            ChatSkillCardData skillCardData = (ChatSkillCardData) cardData;
            if (skillCardData.isChatFlag()) {
                nlgText.setBackgroundResource(R.drawable.chat_full_answer_shape_bg);
                nlgText.setTextColor(titleColor);
                skillLayout.setBackgroundResource(R.drawable.chat_full_answer_skill_bg);
            } else {
                nlgText.setTextColor(textColorDefault);
            }

            if (!TextUtils.isEmpty(skillCardData.getTitleText())) {
                nlgText.setVisibility(VISIBLE);
                nlgText.setText(skillCardData.getTitleText());
            } else {
                nlgText.setVisibility(GONE);
            }
            skillNameText.setText(skillCardData.getSkillName());
            skillDescText.setText(skillCardData.getSkillDescription());
            // The icon loads fit-center with the default avatar as placeholder, and the final
            // argument is passed to the loader as given.
            ImageLoader.getInstance().loadFitCenter(skillIconView.getContext(), skillCardData.getSkillIcon(), skillIconView, R.drawable.ic_jovi_va_png_search_avatar_default, 4);
            skillNameText.setText(skillCardData.getSkillName());
            // The lambda captures this binding's data, so each load replaces the listener and a
            // tap opens the latest link.
            skillLayout.setOnClickListener(v -> {
                onSkillClick(skillCardData, v);
            });
            // 15: tts is playing
            if (skillCardData.getTtsState() == 15) {
                ttsStateView.setVisibility(VISIBLE);
                // The view's drawable must be an AnimationDrawable for this cast. The isRunning
                // checks mean repeated binds with the same state neither restart nor stop the
                // animation again.
                AnimationDrawable animPlayTtsState = (AnimationDrawable) ttsStateView.getDrawable();
                if (!animPlayTtsState.isRunning()) {
                    animPlayTtsState.start();
                }
            } else {
                AnimationDrawable animPlayTtsState = (AnimationDrawable) ttsStateView.getDrawable();
                if (animPlayTtsState.isRunning()) {
                    animPlayTtsState.stop();
                }
                ttsStateView.setVisibility(GONE);
            }
        } else {
            LogUtils2.info(tag, "it is not ChatCardData : ");
        }
    }

    /**
     * Opens the card's link in PushViewActivity through the application context.
     */
    private static void onSkillClick(ChatSkillCardData cardData, View v) {
        SmartVoiceManager.getInstance().isSpeaking();
        PushViewActivity.startDeprecated(AgentApplication.getContext(), cardData.getLink());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Looks up the views in the layout set up by the base class and caches both colors. Must run
     * before loadCardData.
     */
    @Override
    public void setCardStyle(int types) {
        super.setCardStyle(types);
        nlgText = findViewById(R.id.card_nlg_text);
        skillLayout = findViewById(R.id.card_chat_skill);
        skillNameText = findViewById(R.id.tvSkillName);
        skillDescText = findViewById(R.id.tvSkillDescription);
        skillIconView = findViewById(R.id.ivSkillIcon);
        ttsStateView = findViewById(R.id.iv_tts_state);
        textColorDefault = getResources().getColor(R.color.color_white, null);
        titleColor = getResources().getColor(R.color.chat_full_skill_card_title, null);
    }
}
