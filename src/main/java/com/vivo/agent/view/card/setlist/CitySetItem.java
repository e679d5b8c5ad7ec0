package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.setlist.CityItem;

/**
 * A city of a city wall: its picture, name and a short description.
 */
public class CitySetItem extends BaseSetView {
    private TextView titleView;
    private TextView briefView;
    private ImageView picView;

    public CitySetItem(Context context) {
        this(context, null);
    }

    public CitySetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitySetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.cityTitle);
        briefView = (TextView) findViewById(R.id.cityBrief);
        picView = (ImageView) findViewById(R.id.cityPic);
    }

    @Override
    public void bindData(SetListCardBase setListCardBase) {
        super.bindData(setListCardBase);
        CityItem item = (CityItem) setListCardBase;
        titleView.setText(item.getTitle());
        briefView.setText(item.getBrief());
        ImageLoader.getInstance().loadCenterCrop(AgentApplication.getContext(), item.getPicture(),
                picView, R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_15);
    }
}
