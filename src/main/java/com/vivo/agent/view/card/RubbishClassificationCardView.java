/*
 * Shows a garbage-classification card with an icon, a title, a detail text and a source footer, in
 * a full-screen or floating layout inflated from a view stub. setCardStyle inflates the chosen
 * layout and applies style-specific and tablet-specific text and layout adjustments. bindCardData
 * then fills the views that setCardStyle found, so it must be called afterwards.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.RubbishClassificationCardData;
import com.vivo.agent.view.custom.ExtensibleTextLayout;

public class RubbishClassificationCardView extends BaseCardView {
    private View contentView;
    private ImageView iconView;
    private TextView textView;
    private CardSourceView sourceView;

    public RubbishClassificationCardView(Context context) {
        super(context);
    }

    public RubbishClassificationCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RubbishClassificationCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // Style 1 is full screen, where the detail goes into a foldable ExtensibleTextLayout; any
        // other value uses the floating layout with a plain detail TextView.
        if (this.cardStyle == 1) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.rubbish_full_screen_layout);
            contentView = viewStub.inflate();
            ExtensibleTextLayout layout = contentView.findViewById(R.id.extensible_detail_text);
            TextView detailMainTxt = layout.getMainText();
            // getMainText can return null, so the text size and color are applied only when the
            // main text exists.
            if (detailMainTxt != null) {
                detailMainTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                detailMainTxt.setTextColor(getResources().getColor(R.color.full_card_rubbish_detail_text_color));
            }
            // On tablets only, content_layout receives the full-screen background. The detail
            // text's layout params are cast to margin params, so its parent must supply that type.
            if (DeviceUtils.isTablet()) {
                applyBackground(true, contentView.findViewById(R.id.content_layout));// 仅平板适配
                if (detailMainTxt != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) detailMainTxt.getLayoutParams();
                    params.topMargin = 0; // 去掉marginTop
                    detailMainTxt.setLayoutParams(params);
                    detailMainTxt.setLineSpacing(0, 1.3f); // 行距1.3倍
                }
            }
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.rubbish_float_layout);
            contentView = viewStub.inflate();
            TextView detailText = contentView.findViewById(R.id.detail_text);
            if (!DeviceUtils.isTablet()) {
                //非平板适配，设置字重
                VarFontUtils.setFontWeight(detailText, 60, 600);
            }
        }

        // The icon and title ids exist in both layouts; only the full-screen icon gets a border
        // background.
        iconView = contentView.findViewById(R.id.rubbish_classification_icon);
        if (this.cardStyle == 1) {
            iconView.setBackgroundResource(R.drawable.card_rubbish_icon_border_bg);
        }
        textView = contentView.findViewById(R.id.rubbish_text);
        // On tablets the title gets the heavier font weight in both styles. In the full-screen
        // layout it is also centered vertically, which requires its parent to be a RelativeLayout.
        if (DeviceUtils.isTablet()) {
            VarFontUtils.setFontWeight(textView, 70, 700);
            if (this.cardStyle == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams);
            }
        }
        sourceView = contentView.findViewById(R.id.card_source_view);
        // The source icon is fixed here; only the source name comes from the bound data.
        sourceView.getImageViewIcon().setImageResource(R.drawable.rubbish_classification_source_icon);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // Other data types are ignored once the base class has handled them.
        if (!(cardData instanceof RubbishClassificationCardData)) {
            return;
        }
        RubbishClassificationCardData cardPackage = (RubbishClassificationCardData) cardData;
        textView.setText(cardPackage.getTitle());
        // The detail view is looked up by the id that exists only in the layout chosen by
        // cardStyle: the foldable text for full screen, the plain TextView otherwise.
        if (cardStyle == 1) {
            ExtensibleTextLayout layout2 = contentView.findViewById(R.id.extensible_detail_text);
            layout2.setFoldText(cardPackage.getDetailText(), 10);
        } else {
            TextView detailText = contentView.findViewById(R.id.detail_text);
            detailText.setText(cardPackage.getDetailText());
        }

        sourceView.getTextViewName().setText(cardPackage.getSource());
        sourceView.announceTalkback();

        // The image loads into the icon view with rubbish_classification_cover as the placeholder
        // and rounded corners.
        ImageLoader.getInstance().loadRounded(context, cardPackage.getImageUrl(), iconView, R.drawable.rubbish_classification_cover, 10);
    }

}
