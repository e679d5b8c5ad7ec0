/*
 * Shows a card with a text body and up to two optional buttons, in either a full-screen or a
 * floating layout. setContainerType inflates one of two ViewStubs and binds the text view and both
 * buttons from the inflated root. loadCardData fills them, hiding any button whose label is empty
 * and attaching the listeners supplied by the card data. The null checks in loadCardData keep a
 * load before setContainerType from failing.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.CustomCardData;
import com.vivo.agent.util.LogUtils2;

public class CustomCardView  extends BaseCardView implements CardBindable {

    private static String TAG = "CustomCardView";
    private Button leftButton;
    private Button rightButton;
    private TextView contentView;

    public CustomCardView(Context context) {
        super(context);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A ViewStub leaves the hierarchy once inflated, so a second call would find no stub here.
     * Type 1 picks the full-screen stub; every other value picks the floating one.
     */
    @Override
    public void setContainerType(int containerType) {
        super.setContainerType(containerType);
        View root;
        if (containerType == 1) {
            ViewStub fullViewStub = findViewById(R.id.full_screen_custom_card_view);
            root = fullViewStub.inflate();
        } else {
            ViewStub floatViewStub = findViewById(R.id.float_custom_card_view);
            root = floatViewStub.inflate();
        }

        // Both stub layouts must use the same three ids, since the lookup is shared.
        leftButton = root.findViewById(R.id.float_left_btn);
        rightButton = root.findViewById(R.id.float_right_btn);
        contentView = root.findViewById(R.id.main_content);

    }

    @Override
    public void loadCardData(BaseCardData data) {
        super.loadCardData(data);
        LogUtils2.debug(TAG, "loadCardData mCardContainerType: " + cardStyle);
        // Data of another type, including null, is ignored after the base class has seen it.
        if (!(data instanceof CustomCardData)) {
            return;
        }

        CustomCardData cardData = (CustomCardData) data;
        if (contentView != null) {
            contentView.setText(cardData.getTextContent());
        }
        if (leftButton != null && !TextUtils.isEmpty(cardData.getCustomLeftText())) {
            leftButton.setVisibility(VISIBLE);
            if (cardData.getLeftTextListener() != null) {
                // The listener's get() result is cast to RightTextClickListener even for the left
                // button. The holder object is not stored here.
                new ViewListenerHolder(leftButton, (ViewListenerHolder.RightTextClickListener) cardData.getLeftTextListener().get());
            }
            leftButton.setText(cardData.getCustomLeftText());
        } else if (leftButton != null) {
            leftButton.setVisibility(GONE);
        }

        // Same rule as the left button: an empty label hides the button, and a missing listener
        // leaves the button visible without a holder.
        if (rightButton != null && !TextUtils.isEmpty(cardData.getCustomRightText())) {
            rightButton.setVisibility(VISIBLE);
            if (cardData.getRightTextListener() != null) {
                new ViewListenerHolder(rightButton, (ViewListenerHolder.RightTextClickListener) cardData.getRightTextListener().get());
            }
            rightButton.setText(cardData.getCustomRightText());
        } else if (rightButton != null) {
            rightButton.setVisibility(GONE);
        }
    }

}
