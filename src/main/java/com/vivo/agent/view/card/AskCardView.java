/*
 * Shows the user's query text and, while the edit-tips icon is visible, lets a tap send that text
 * back for editing in full-screen interaction. setCardStyle inflates the full-screen or float
 * layout once, points textView and tipsIcon into it, and registers this view as the click
 * listener. bindCardData may switch to the chat layout instead. It then fills the text and shows
 * tipsIcon only while FullScreenStateHolder reports keep-alive. getContent reads back whatever
 * text is currently shown.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.util.LogUtils2;

import org.greenrobot.eventbus.EventBus;

public class AskCardView extends BaseCardView implements View.OnClickListener {
    private final String tag="AskCardView";
    private View floatView;
    private View fullView;
    private View chatView;
    private TextView textView;
    private ImageView tipsIcon;
    private ViewStub fullStub;
    private ViewStub floatStub;
    private ViewStub chatStub;

    public AskCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        floatStub = findViewById(R.id.float_card_view_stub);
        fullStub = findViewById(R.id.full_card_view_stub);
        chatStub = findViewById(R.id.chat_card_view_stub);
        switch (cardStyle) {
            case 1:
                if (fullView == null) {
                    fullView = fullStub.inflate();
                    textView = fullView.findViewById(R.id.text_content);
                    tipsIcon = fullView.findViewById(R.id.edit_tips_icon);
                    fullView.setOnClickListener(this);
                }
                break;
            default:
                if (floatView == null) {
                    floatView = floatStub.inflate();
                    textView = floatView.findViewById(R.id.text_content);
                    tipsIcon = floatView.findViewById(R.id.edit_tips_icon);
                    floatView.setOnClickListener(this);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless the tips icon is visible, which bindCardData allows only in
        // keep-alive mode.
        if (tipsIcon != null && tipsIcon.getVisibility() == View.VISIBLE) {
            // On a locked keyguard the tap shows a 2000 ms toast and posts no event.
            if (SpecialStateBaseUtil.isKeyguardLocked2(context)) {
                ToastUtils.showToastByLockScreen(context, context.getString(R.string.lock_screen_forbidden_tips), 2000);
                return;
            }
            // Posts a FullScreenInteractionEvent with type 3 and the displayed text on the default
            // EventBus.
            EventBus.getDefault().post(new FullScreenInteractionEvent(3, textView.getText().toString()));
        }
    }

    @Override
    public void bindCardData(BaseCardData data) {
        // This method does not call super.bindCardData, so the base header is not filled from this
        // data here.
        AskCardData askData = (AskCardData) data;
        String text = askData.getTextContent();
        LogUtils2.verbose(tag,"the askData is "+askData.isChatFlag()+", text: "+text);
        // In chat mode the float layout is hidden if it exists, otherwise the full layout. The
        // chat stub is inflated only once and textView is redirected to it, while tipsIcon keeps
        // pointing at the earlier layout's icon.
        if (askData.isChatFlag()) {
            if (floatView != null) {
                floatView.setVisibility(GONE);
            } else if (fullView != null) {
                fullView.setVisibility(GONE);
            }
            if (chatView == null) {
                chatView = chatStub.inflate();
                textView = (TextView) chatView.findViewById(R.id.text_content);
            }
            setTextBackGround(askData.getStyleType());
        }
        // This needs setCardStyle to have run, so that textView and tipsIcon are set.
        textView.setText(text);
        if (FullScreenStateHolder.getInstance().getKeepAlive()) {
            tipsIcon.setVisibility(View.VISIBLE);
        } else {
            tipsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Style 2 gets the game bubble. Every other style picks one of four backgrounds, based on
     * night mode and on the VPlay resume flag.
     */
    private void setTextBackGround(int style) {
        switch (style) {
            case 2:
                textView.setBackgroundResource(R.drawable.bg_game_ask);
                break;
            default:
                if (SpecialStateBaseUtil.isNightModeUsed()) {
                    if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                        textView.setBackgroundResource(R.drawable.layer_list_play_ground_ask_item_bg_dark);
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_chat_ask_item_bg_dark);
                    }
                } else {
                    if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                        textView.setBackgroundResource(R.drawable.layer_list_play_ground_ask_item_bg);
                    } else {
                        textView.setBackgroundResource(R.drawable.chat_full_ask_shape_bg);
                    }
                }
                break;
        }
    }

    /**
     * Returns "" until one of the layouts has been inflated.
     */
    public String getContent() {
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }
}
