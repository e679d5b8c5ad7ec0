/*
 * Shows a title and, when the card data asks for it, two recommendation buttons that act as
 * ready-made voice commands. A tap sends the button's current label as a command, notifies the
 * agent service that a command was sent, and schedules a report holding the label, a fixed source
 * and that button's recommendation id. setCardStyle must run before bindCardData, because it looks
 * up the views and attaches both listeners. The listeners read cardData, so clicks rely on an
 * earlier bind with data.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NotSpeakRecommendCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.DataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class NotSpeakRecommendCardView extends BaseCardView {
    private final String TAG = "NotSpeakRecommendCardView";
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout layoutView;

    private NotSpeakRecommendCardData cardData;

    public NotSpeakRecommendCardView(Context context) {
        super(context);
    }

    public NotSpeakRecommendCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotSpeakRecommendCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotSpeakRecommendCardView(Context context, final ViewGroup viewGroup, int cardStyle) {
        super(context, viewGroup, cardStyle);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);

        titleView = findViewById(R.id.not_speak_title);
        leftButton = findViewById(R.id.recommend_bt1);
        rightButton = findViewById(R.id.recommend_bt2);
        layoutView = findViewById(R.id.recommend_layout);
        leftButton.setOnClickListener(leftListener);
        rightButton.setOnClickListener(rightListener);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);

        if (cardData != null) {
            this.cardData = (NotSpeakRecommendCardData) cardData;
            titleView.setText(this.cardData.getTitle());
            // The container and both buttons are always shown or hidden together.
            if (this.cardData.getShowRecommend()) {
                layoutView.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // An empty recommendation text falls back to a default tip string, so a shown
                // button never has a blank label.
                if (TextUtils.isEmpty(this.cardData.getRecommendLeft())) {
                    leftButton.setText(getResources().getString(R.string.recommend_tips_one));
                } else {
                    leftButton.setText(this.cardData.getRecommendLeft());
                }
                if (TextUtils.isEmpty(this.cardData.getRecommendRight())) {
                    rightButton.setText(getResources().getString(R.string.recommend_tips_two));
                } else {
                    rightButton.setText(this.cardData.getRecommendRight());
                }
            } else {
                layoutView.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        } else {
            layoutView.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener leftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label is read from the button at click time, so a fallback tip text is sent and
            // reported the same way as server text.
            String text = leftButton.getText().toString();
            EventDispatcher.getInstance().sendCommand(text);
            AgentServiceManager.getInstance().onCommandSent();
            Map<String, String> map = new HashMap<>();
            map.put("content", text);
            map.put("source", "5");
            // The id is turned into a string by concatenating it with an empty string.
            map.put("orderid", cardData.getRecommenLeftId() + "");
            DataReportUtil.getInstance().scheduleReport("041|001|01|032", map);
        }
    };
    private final View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the left listener but reports the right-side recommendation id.
            String text = rightButton.getText().toString();
            EventDispatcher.getInstance().sendCommand(text);
            AgentServiceManager.getInstance().onCommandSent();
            Map<String, String> map = new HashMap<>();
            map.put("content", text);
            map.put("source", "5");
            map.put("orderid", cardData.getRecommenRightId() + "");
            DataReportUtil.getInstance().scheduleReport("041|001|01|032", map);
        }
    };
}
