/*
 * Shows a card header whose title text is colored by the current full-screen window style and
 * hidden when empty. Every constructor runs initView, which inflates the layout once through the
 * shared inflater, caches the title view and adds 10dp of top padding.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

public class FullScreenAgentCardView extends LinearLayout {
    private View rootView;
    private TextView cardTitleView;

    /**
     * The no-argument constructor uses the application context.
     */
    public FullScreenAgentCardView() {
        super(AgentApplication.getContext());
        initView();
    }

    public FullScreenAgentCardView(Context context) {
        super(context);
        initView();
    }

    public FullScreenAgentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullScreenAgentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        if (rootView == null) {
            rootView = AppSettings.getInstance().getLayoutInflater().inflate(R.layout.full_screen_agent_card_view, this);
        }
        cardTitleView = (TextView) rootView.findViewById(R.id.card_title);
        setPadding(0, AppLauncher.dpToPx(10f), 0, 0);
    }

    /**
     * Window style 3 gives black text and any other style gives white; the color is set before the
     * text, so an empty title is still colored but hidden as GONE.
     */
    public void setCardTitle(String title) {
        LogUtils2.info("FullScreenAgentCardView", "setCardTitle FullScreenStatusManager.getInstance().getFullScreenWindowStyle() = " +
                FullScreenStateHolder.getInstance().getWindowStyle());
        if (FullScreenStateHolder.getInstance().getWindowStyle() == 3) {
            cardTitleView.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.color_black));
        } else {
            cardTitleView.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.color_white));
        }
        cardTitleView.setText(title);
        if (TextUtils.isEmpty(title)) {
            cardTitleView.setVisibility(GONE);
        } else {
            cardTitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces the color chosen by setCardTitle until setCardTitle is called again.
     */
    public void setCardTitleColor(int color) {
        cardTitleView.setTextColor(color);
    }
}
