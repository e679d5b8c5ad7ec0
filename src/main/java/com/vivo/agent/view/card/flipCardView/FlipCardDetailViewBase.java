/*
 * Base detail view that keeps the flip card data and schedules one exposure event per detail data,
 * using a flag on that data to avoid repeats.
 */
package com.vivo.agent.view.card.flipCardView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.util.DataReportUtil;

import java.util.HashMap;

public class FlipCardDetailViewBase extends LinearLayout {
    private static String logTag = "FlipCardDetailBaseView";

    private FlipCardData cardData;
    public FlipCardDetailViewBase(Context context) {
        super(context);
    }

    public FlipCardDetailViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipCardDetailViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCardData(FlipCardData cardData) {
        // Must run before reportExposure, which dereferences the stored data.
        this.cardData = cardData;
    }

    public void reportExposure(int cardType) {
        // The flag is cleared after scheduling, so later calls do nothing until something sets it
        // again.
        if (cardData.getFlipCardDetailData().needReport()) {
        HashMap<String, String> reportData = new HashMap();
        reportData.put("source", cardData.getCurrentType() == 3 ? "1" : "2");
        reportData.put("type", Integer.toString(cardType));
        DataReportUtil.getInstance().scheduleReport("094|001|02|032", reportData);
        cardData.getFlipCardDetailData().setNeedReport(false);
        }
    }
}
