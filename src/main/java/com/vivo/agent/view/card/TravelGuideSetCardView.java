/*
 * Shows a travel guide set as a vertical list: initView gives the list a vertical layout manager
 * and load-more support, and loadCardData hands matching card data straight to that list.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.setlist.TravelGuideCardData;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.card.setlist.BaseSetCardView;
import com.vivo.agent.view.card.setlist.SetRecyclerView;

public class TravelGuideSetCardView extends BaseSetCardView {

    private SetRecyclerView recyclerView;

    public TravelGuideSetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils.i("TravelGuideSetCardView", "TravelGuideSetCardView create");
    }

    @Override
    public void initView(int style) {
        super.initView(style);
        recyclerView = findViewById(R.id.set_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.initLoadMore();
    }

    @Override
    public void loadCardData(BaseCardData data) {
        // Null and any other card type are ignored, and the data is never passed to
        // super.loadCardData; initView must have run first, or recyclerView is null.
        if (!(data instanceof TravelGuideCardData)) {
            return;
        }
        TravelGuideCardData cardData = (TravelGuideCardData) data;
        recyclerView.setCardData(cardData);
    }
}
