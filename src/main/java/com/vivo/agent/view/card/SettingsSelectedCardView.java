/*
 * Shows the confirmation card after a setting has been changed, and opens system settings when its
 * title row is tapped. setCardStyle inflates the full layout (style 1) or the float layout, once
 * per style, and sets the settings icon. bindCardData copies the session, text, intent and type
 * from SettingsSelectedCardData, chooses between the normal head and a compact error-like layout,
 * and picks the source name by type. onClick builds a settings-open payload from the bound type
 * and session and hands it to PayloadSender.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SettingsSelectedCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

public class SettingsSelectedCardView extends BaseDynamicCardView implements View.OnClickListener {
    private final String TAG = "SettingsSelectedCardView";
    /**
     * Kept from the constructor and used to load the icon drawable in setCardStyle.
     */
    private Context localContext = null;
    private ViewStub fullStub;
    private ViewStub floatStub;
    private View fullView;
    private View floatView;
    private LinearLayout headLayout;
    private RelativeLayout titleLayout;
    private LinearLayout centerLayout;
    private LinearLayout errorLayout;
    private CardSourceView sourceView;
    private TextView nameText;
    private TextView contentText;
    private ImageView iconView;
    private SettingsSelectedCardData cardData;
    private String sessionId;
    private String nlgText;
    private String intent;
    /**
     * Compared with 200 in bindCardData and sent with the settings-open payload in onClick; it
     * stays 0 until a bind sets it.
     */
    private int type;

    public SettingsSelectedCardView(Context context) {
        super(context);
        this.localContext = context;
    }

    public SettingsSelectedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.localContext = context;
    }

    public SettingsSelectedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.localContext = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        LogUtils2.d(TAG, "initView: " + cardStyle);
        floatStub = findViewById(R.id.float_card_settings_selected_view_stub);
        fullStub = findViewById(R.id.full_card_settings_selected_view_stub);

        // Each stub is inflated at most once, and its child views are looked up only on that first
        // inflation. Only the full layout gets the card background on its title row.
        if (cardStyle == 1) {
            if (fullView == null) {
                fullView = fullStub.inflate();
                headLayout = (LinearLayout) fullView.findViewById(R.id.card_head_full_settings_selected);
                titleLayout = (RelativeLayout) fullView.findViewById(R.id.settings_selected_full_card_head);
                errorLayout = (LinearLayout) fullView.findViewById(R.id.settings_selected_float_like_error);
                centerLayout = fullView.findViewById(R.id.card_settings_selected_center);
                sourceView = (CardSourceView) fullView.findViewById(R.id.card_settings_selected_source_view);
                contentText = fullView.findViewById(R.id.card_settings_selected_content);
                applyBackground(true, titleLayout);
            }
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
                headLayout = (LinearLayout) floatView.findViewById(R.id.card_head_full_settings_selected);
                titleLayout = (RelativeLayout) floatView.findViewById(R.id.settings_selected_full_card_head);
                errorLayout = (LinearLayout) floatView.findViewById(R.id.settings_selected_float_like_error);
                centerLayout = floatView.findViewById(R.id.card_settings_selected_center);
                sourceView = floatView.findViewById(R.id.card_settings_selected_source_view);
                contentText = floatView.findViewById(R.id.card_settings_selected_content);
                // Only float cards recolor the source row.
                sourceView.applyFloatColors();
            }
        }

        iconView = sourceView.getImageViewIcon();
        // Only the full style exempts the icon from night mode.
        if (this.cardStyle == 1) {
            SpecialStateBaseUtil.forbidNightMode(iconView);
        }
        nameText = sourceView.getTextViewName();
        iconView.setImageDrawable(localContext.getDrawable(R.drawable.icon_sys_settings));
        // The title row is the only view given this listener, and onClick filters on the row's id.
        titleLayout.setOnClickListener(this);
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (baseCardData instanceof SettingsSelectedCardData) {
            cardData = (SettingsSelectedCardData) baseCardData;
            sessionId = cardData.getSessionId();
            nlgText = cardData.getNlgText();
            intent = cardData.getIntent();
            type = cardData.getType();
            // The min flag swaps the head for the error-like layout and gives the center layout
            // the float bottom background; otherwise the normal head is shown and the error layout
            // is hidden.
            if (cardData.getMinFlag()) {
                headLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                centerLayout.setBackgroundResource(R.drawable.card_bottom_float_background);
            } else {
                headLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
            }
            // The content shows the value from getLocktime, such as the tapped timeout label that
            // SettingsListCardView passes in.
            contentText.setText(cardData.getLocktime());
            // Type 200, which SettingsListCardView sends for the screen-off timeout, labels the
            // source with the automatic lock screen string. Any other type uses the app name
            // looked up for the settings package, and both branches call announceTalkback after
            // setting the name.
            if (type != 200) {
                nameText.setText(AppIconManager.getInstance().getAppName("com.android.settings"));
                sourceView.announceTalkback();
            } else {
                nameText.setText(getResources().getString(R.string.automatic_lock_screen));
                sourceView.announceTalkback();
            }
        } else {
            LogUtils2.w(this.getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_selected_full_card_head) {
            // Marks full-screen animation and sets recognize type 1 on SmartVoiceManager before
            // the payload is dispatched.
            FullScreenStateHolder.getInstance().setAnimating(true);
            SmartVoiceManager.getInstance().isSpeaking();
            SmartVoiceManager.getInstance().onRecognizeType(1);

            // The session id is read from the bound data at click time and is null if nothing has
            // been bound; type keeps its last bound value.
            VivoPayload payload = PayloadBuilder.buildAppSettingsOpenWithSession("com.android.settings",
                    type, (cardData == null) ? null : cardData.getSessionId());

            PayloadSender.dispatch(payload);
        }
    }
}
