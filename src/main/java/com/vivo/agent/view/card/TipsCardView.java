/*
 * Shows a single tip: a text line and an optional icon. setupViews finds both views, and
 * loadCardData fills them from TipsCardData, so it must run after setupViews.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TipsCardData;

public class TipsCardView extends BaseCardView {
    private final String tag = "TipsCardView";
    private ImageView iconView;
    private TextView tipsText;

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public TipsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupViews(int style) {
        super.setupViews(style);
        iconView = (ImageView) findViewById(R.id.iv_tips_icon);
        tipsText = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    public void loadCardData(BaseCardData baseCardData) {
        // Any other data type is ignored and the views keep their earlier content.
        if (baseCardData == null || !(baseCardData instanceof TipsCardData)) {
            return;
        }
        TipsCardData tipsCardData = (TipsCardData) baseCardData;
        tipsText.setText(tipsCardData.getNlgText());
        // A resource id of -1 means no icon, so the current image is left unchanged.
        if (tipsCardData.getBgResource() != -1) {
            iconView.setImageResource(tipsCardData.getBgResource());
        }
    }
}
