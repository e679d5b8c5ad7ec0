package com.vivo.agent.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.view.card.BaseCardView;

import java.util.Map;

/**
 * A question with a cancel and a confirm button (SelectCardData). A tap, or the same answer
 * spoken (updateCardSelectNum), marks the choice and disables both buttons; a tap also sends the
 * choice as a "client.confirm" event: "1" for confirm, "0" for cancel. Cards built on this one
 * (app, time scene) bring their own layout and may keep or replace the buttons.
 */
public class BaseSelectCardView extends BaseCardView {
    protected SelectCardData selectCardData;
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;
    private int selectedState = -1;

    public BaseSelectCardView(Context context) {
        super(context);
    }

    public BaseSelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSelectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        View content = findViewById(R.id.select_content);
        View cancel = findViewById(R.id.all_cancel);
        View confirm = findViewById(R.id.confirm);
        contentView = content instanceof TextView ? (TextView) content : null;
        cancelButton = cancel instanceof Button ? (Button) cancel : null;
        confirmButton = confirm instanceof Button ? (Button) confirm : null;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onChoice(0));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> onChoice(1));
        }
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        if (!(data instanceof SelectCardData)) {
            return;
        }
        selectCardData = (SelectCardData) data;
        if (contentView != null) {
            contentView.setText(selectCardData.getTextContent());
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(TextUtils.isEmpty(selectCardData.getLeftText()) ? GONE : VISIBLE);
            cancelButton.setText(selectCardData.getLeftText());
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(TextUtils.isEmpty(selectCardData.getRightText()) ? GONE : VISIBLE);
            confirmButton.setText(selectCardData.getRightText());
        }
    }

    private void onChoice(int choice) {
        if (selectCardData == null || selectedState != -1) {
            return;
        }
        Button button = choice == 1 ? confirmButton : cancelButton;
        String text = button.getText().toString();
        setSelectedState(choice);
        Map<String, String> asrText = PayloadBuilder.buildAsrTextSlot(text, "");
        SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.confirm",
                selectCardData.getSlot(), asrText, String.valueOf(choice)));
    }

    /** The user answered the question (0 cancel, 1 confirm) by voice or by a tap. */
    public void updateCardSelectNum(int number) {
        setSelectedState(number);
    }

    /** Marks the chosen button and disables both, so the question is answered once. */
    public void setSelectedState(int state) {
        selectedState = state;
        if (state == 0 && cancelButton != null) {
            cancelButton.setText(getResources().getString(R.string.chosen_cancel));
        } else if (state == 1 && confirmButton != null) {
            confirmButton.setText(getResources().getString(R.string.chosen_select));
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(false);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
    }

    public int getSelectedState() {
        return selectedState;
    }
}
