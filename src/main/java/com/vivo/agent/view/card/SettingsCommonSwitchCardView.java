/*
 * Shows a system-settings switch card. setCardStyle inflates either the full layout (style 1) or
 * the float layout from its ViewStub, fills the source row with the settings icon and app name,
 * and wires both the switch and the card click. bindCardData then fills the switch label and
 * checked state from SettingsCommonSwitchCardData. Switch toggles and card taps are forwarded to
 * the listener held by that data, so setCardStyle must run before bindCardData, and the card must
 * be bound before the user interacts with it. addHeader and onHide show or hide the head and
 * center layouts together and copy that state into the card data's hide flag.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.BbkMoveBoolButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SettingsCommonSwitchCardData;
import com.vivo.agent.util.LogUtils2;

/**
 * Acts as its own switch listener, so each toggle reaches the listener of whichever data was bound
 * last.
 */
public class SettingsCommonSwitchCardView extends BaseDynamicCardView implements BbkMoveBoolButton.OnCheckedChangeListener, CardBindable {
    private final String TAG = "SettingsCommonSwitchCardView";
    private final int limit = 1000;
    private ViewStub fullStub;
    private ViewStub floatStub;
    private View fullView;
    private View floatView;
    private CardSourceView sourceView;
    private TextView nameText;
    private TextView contentText;
    private BbkMoveBoolButton switchButton;
    private SettingsCommonSwitchCardData cardData;
    private RelativeLayout headLayout;
    private LinearLayout centerLayout;
    private ImageView iconView;
    private boolean hidden = false;

    public SettingsCommonSwitchCardView(Context context) {
        super(context);
    }

    public SettingsCommonSwitchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCommonSwitchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // Both stubs are looked up on every call, but only the stub matching the style is
        // inflated, and only while its view is still null, so repeated calls reuse the same
        // layout.
        floatStub = findViewById(R.id.float_card_setting_common_switch_view_stub);
        fullStub = findViewById(R.id.full_card_setting_common_switch_view_stub);
        if (this.cardStyle == 1) {
            // The child view references are assigned only on this first inflation; later calls
            // keep the references set at that point.
            if (fullView == null) {
                fullView = fullStub.inflate();
                headLayout = fullView.findViewById(R.id.settings_switch_full_card_head);
                centerLayout = fullView.findViewById(R.id.card_settings_switch_center);
                sourceView = fullView.findViewById(R.id.bottom_card_source_view);
                switchButton = fullView.findViewById(R.id.card_settings_switch_btn);
                contentText = fullView.findViewById(R.id.card_settings_switch_content);
            }
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
                headLayout = floatView.findViewById(R.id.settings_switch_full_card_head);
                centerLayout = floatView.findViewById(R.id.card_settings_switch_center);
                sourceView = floatView.findViewById(R.id.bottom_card_source_view);
                switchButton = floatView.findViewById(R.id.card_settings_switch_btn);
                contentText = floatView.findViewById(R.id.card_settings_switch_content);
                // Only float cards recolor the source row; the full layout keeps its default
                // colors.
                sourceView.applyFloatColors();
            }
        }
        // This runs for both styles, so the icon, the night-mode exemption, the app name and the
        // listeners are applied again on every call.
        iconView = sourceView.getImageViewIcon();
        nameText = sourceView.getTextViewName();
        iconView.setImageDrawable(context.getDrawable(R.drawable.icon_sys_settings));
        SpecialStateBaseUtil.forbidNightMode(iconView);
        nameText.setText(getResources().getString(R.string.settings_app_name));
        sourceView.announceTalkback();
        switchButton.setOnBBKCheckedChangeListener(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animating flag is set before the tap is passed on, and cardData comes from
                // bindCardData, so a bind has to precede any tap.
                FullScreenStateHolder.getInstance().setAnimating(true);
                cardData.getCommonSwitchCardListener().onCardClick();
            }
        });
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        LogUtils2.d(TAG, "loadCardData!!!");
        // Any other data type is only logged, and the previous binding stays in place.
        if (baseCardData instanceof SettingsCommonSwitchCardData) {
            cardData = (SettingsCommonSwitchCardData) baseCardData;

            String nlg = cardData.getNlgString();
            String name = cardData.getSwitchName();
            // A null or empty switch name hides the label instead of showing blank text.
            if (!TextUtils.isEmpty(name)) {
                contentText.setText(name);
                contentText.setVisibility(VISIBLE);
            } else {
                contentText.setVisibility(GONE);
            }
            boolean isOn = cardData.isOn();
            switchButton.setChecked(isOn);
        } else {
            LogUtils2.w(this.getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
    }

    @Override
    public void onCheckedChanged(BbkMoveBoolButton view, boolean isChecked) {
        // Applies the new state to the button, then reports it to the listener of the bound data.
        view.setChecked(isChecked);
        cardData.getCommonSwitchCardListener().onSwitchChanged(isChecked);
    }

    @Override
    public void addHeader() {
        // Hides the head and center layouts together and records the hidden state in the card
        // data; onHide reverses all three steps.
        headLayout.setVisibility(GONE);
        centerLayout.setVisibility(GONE);
        cardData.setHideCard(true);

    }

    @Override
    public void onHide() {
        // Restores the two layouts that addHeader hid and clears the hide flag.
        headLayout.setVisibility(VISIBLE);
        centerLayout.setVisibility(VISIBLE);
        cardData.setHideCard(false);
    }
}
