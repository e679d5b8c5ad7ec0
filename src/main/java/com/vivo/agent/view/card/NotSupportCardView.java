/*
 * Shows a message and a single button from card data. Clicking the button starts the card's jump
 * intent from the application context, then calls the voice manager's speaking check and dismisses
 * the minimized float window. Any exception along the way is only logged. Card style 1 adds
 * horizontal padding and black text.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NotSupportCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

public class NotSupportCardView extends BaseCardView implements CardBindable {

	private final String TAG = "NotSupportCardView";
	private TextView contentView;
	private Button button;
	private NotSupportCardData cardData;

	public NotSupportCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCardStyle(int cardStyle) {
		super.setCardStyle(cardStyle);

		contentView = findViewById(R.id.content_text);
		button = findViewById(R.id.btn);

		button.setOnClickListener(this::onButtonClick);

		// getDimension returns a float pixel size, and the int cast truncates it.
		if (cardStyle == 1) {
			int margin = (int) getResources().getDimension(R.dimen.float_card_margin_start);

			setPadding(margin, 0, margin, 0);

			contentView.setTextColor(getResources().getColor(R.color.text_black));
		}
	}

	private void onButtonClick(View v) {
		addHeader();
	}

	private void addHeader() {
		// Without bound data or a jump intent, the click does nothing.
		if ((cardData != null) && (cardData.getJumpIntent() != null)) {
			try {
				// If startActivity throws, the two calls after it are skipped.
				AgentApplication.getContext().startActivity(cardData.getJumpIntent());
				SmartVoiceManager.getInstance().isSpeaking();
				MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
			} catch (Exception e) {
				LogUtils2.error(TAG, "onBtnClicked exception!", e);
			}
		}
	}

	@Override
	public void bindCardData(BaseCardData baseCardData) {
		// The instanceof check also rejects null, so other data types leave the previous text in
		// place.
		if (baseCardData instanceof NotSupportCardData) {
			cardData = (NotSupportCardData) baseCardData;
			contentView.setText(cardData.getTextContent());
			button.setText(cardData.getBtnText());
		}
	}
}
