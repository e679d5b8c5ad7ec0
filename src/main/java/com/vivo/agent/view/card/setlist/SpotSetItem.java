/*
 * Shows one spot as an image with a title and brief below it, plus a rank badge on the first three
 * rows. initViews looks up the child views once. When DeviceUtils.isFoldInnerScreen() is false, it
 * also sets a fixed picture height and uses the same value as the top margin of the text block, so
 * the text starts right under the picture. bindData fills the texts, loads the image
 * center-cropped and picks the badge from the index the adapter stores on the item.
 */
package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.setlist.SpotCardData2;

import java.util.List;

public class SpotSetItem extends BaseSetView {
    private TextView titleView;
    private TextView briefView;
    private ImageView picView;
    private ImageView labelView;

    public SpotSetItem(Context context) {
        this(context, null);
    }

    public SpotSetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotSetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpotSetItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.spotTitle);
        briefView = (TextView) findViewById(R.id.spotBrief);
        picView = (ImageView) findViewById(R.id.spotPic);
        labelView = (ImageView) findViewById(R.id.label_iv);

        View bottomContentLayout = findViewById(R.id.bottomContentLayout);
        boolean isFold = !DeviceUtils.isFoldInnerScreen();
        if (isFold) {
            // One dimension sets both the picture height and the content offset, so the two stay
            // equal.
            int picHeight = getResources().getDimensionPixelSize(R.dimen.city_second_item_pic_height_fold);
            picView.getLayoutParams().height = picHeight;
            ((ViewGroup.MarginLayoutParams) bottomContentLayout.getLayoutParams()).topMargin = picHeight;
        }

    }

    @Override
    public void bindData(SetListCardBase setListCardBase) {
        super.bindData(setListCardBase);
        SpotCardData2 cardData = (SpotCardData2) setListCardBase;
        titleView.setText(cardData.getSpotTitle());
        briefView.setText(cardData.getSpotBrief());
        ImageLoader.getInstance().loadCenterCrop(AgentApplication.getContext(), cardData.getImageUrl(),
                picView, R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_15);
        // The index is the adapter position written in onBindViewHolder. Example: the first row
        // (0) gets label_spot1, the third (2) gets label_spot3 and the fourth (3) gets no badge.
        int index = setListCardBase.getIndex();
        if (index == 0) {
            labelView.setImageResource(R.drawable.label_spot1);
            labelView.setVisibility(VISIBLE);
        } else if (index == 1) {
            labelView.setImageResource(R.drawable.label_spot2);
            labelView.setVisibility(VISIBLE);
        } else if (index == 2) {
            labelView.setImageResource(R.drawable.label_spot3);
            labelView.setVisibility(VISIBLE);
        } else {
            // Hiding is needed because rows are recycled. Otherwise a row reused at position 5
            // would keep the badge from its earlier position.
            labelView.setVisibility(GONE);
        }
    }

    @Override
    public void bindList(List<SetListCardBase> setListCardBases, int position) {
        super.bindList(setListCardBases, position);
    }
}
