/*
 * Shows a set of spot items as a two-column grid inside the shared set-card frame. setupViews
 * finds and configures the SetRecyclerView with a grid layout, load-more support and side padding,
 * and loadCardData then hands SpotCardData to that list, so setupViews has to run before any data
 * is loaded.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.setlist.SpotCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.setlist.BaseSetCardView;
import com.vivo.agent.view.card.setlist.SetRecyclerView;

public class SpotSetCardView extends BaseSetCardView {

    private SetRecyclerView recyclerView;

    public SpotSetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils2.i("CitySetCardView", "SpotSetCardView create");
    }

    @Override
    public void setupViews(int style) {
        super.setupViews(style);
        // recyclerView stays null until this lookup runs, and loadCardData uses it without a
        // check.
        recyclerView = findViewById(R.id.set_list_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.initLoadMore();
        // On the inner fold screen the plain padding dimension is used, otherwise the one named
        // with the fold suffix; only left and right padding are applied, top and bottom are zero.
        int mPadding = DeviceUtils.isFoldInnerScreen() ? getResources().getDimensionPixelSize(R.dimen.city_second_recyclerview_padding)
                : getResources().getDimensionPixelSize(R.dimen.city_second_recyclerview_padding_fold);
        recyclerView.setPadding(mPadding, 0, mPadding, 0);
    }

    @Override
    public void loadCardData(BaseCardData baseCardData) {
        // Null or any other card data type fails the instanceof test and leaves the list
        // unchanged.
        if (!(baseCardData instanceof SpotCardData)) {
            return;
        }
        SpotCardData spotCardData = (SpotCardData) baseCardData;
        recyclerView.setCardData(spotCardData);
    }

}
