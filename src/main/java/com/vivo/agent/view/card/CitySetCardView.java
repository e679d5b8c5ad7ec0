/*
 * Shows city entries in a two-column grid. setCardStyle configures the list, and loadCardData
 * hands a CityCardData to it while dropping data of any other type.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.setlist.CityCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.setlist.BaseSetCardView;
import com.vivo.agent.view.card.setlist.SetRecyclerView;

public class CitySetCardView extends BaseSetCardView {
    private SetRecyclerView setListView;

    public CitySetCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtils2.info("CitySetCardView", "CitySetCardView create");
    }

    /**
     * Sets up the grid with load-more enabled and horizontal padding chosen by screen. Off the
     * fold's inner screen the fold padding dimension is used; on it, the plain one.
     */
    @Override
    public void setCardStyle(int types) {
        super.setCardStyle(types);
        setListView = findViewById(R.id.set_list_view);
        setListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        setListView.initLoadMore();
        if (!DeviceUtils.isFoldInnerScreen()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.city_second_recyclerview_padding_fold);
            setListView.setPadding(padding, 0, padding, 0);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.city_second_recyclerview_padding);
            setListView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * setListView is set only by setCardStyle, so that call must come first.
     */
    @Override
    public void loadCardData(BaseCardData cardData) {
        if (!(cardData instanceof CityCardData)) {
            return;
        }
        CityCardData cityCardData = (CityCardData) cardData;
        setListView.setCardData(cityCardData);
    }
}
