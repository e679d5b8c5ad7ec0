/*
 * Shows an init tip and an underlined recommendation that acts as a tappable command. setCardStyle
 * finds both TextViews and attaches the click handler, so it must run before bindCardData, which
 * sets their text from InitFloatWindowCardData. A tap sends the recommendation's current text as a
 * command and then notifies the service manager.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.InitFloatWindowCardData;
import com.vivo.agent.service.AgentServiceManager;

public class InitFloatWindowCardView extends BaseCardView {

    private TextView titleView;
    private TextView recommendView;

    public InitFloatWindowCardView(Context context, ViewGroup viewGroup, int cardStyle) {
        super(context, viewGroup, cardStyle);
    }

    public InitFloatWindowCardView(Context context) {
        super(context);
    }

    public InitFloatWindowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitFloatWindowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // A null cardData leaves both views unchanged; any other data type fails the cast.
        if (cardData != null) {
            InitFloatWindowCardData data = (InitFloatWindowCardData) cardData;
            CharSequence title = data.getTextContent();
            CharSequence content = data.getTextRecommend();
            titleView.setText(title);
            // Sets the paint flags to UNDERLINE_TEXT_FLAG alone, which underlines the
            // recommendation.
            recommendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            recommendView.setText(content);
        }
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        titleView = this.findViewById(R.id.init_tip);
        recommendView = this.findViewById(R.id.init_recommend_tip);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so the command is whatever the last bind set; an
                // empty recommendation sends nothing, and onCommandSent only follows a sent
                // command.
                String content = recommendView.getText().toString();
                if (!TextUtils.isEmpty(content)){
                    EventDispatcher.getInstance().sendCommand(content);
                    AgentServiceManager.getInstance().onCommandSent();
                }
            }
        });
    }
}
