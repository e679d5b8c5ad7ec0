/*
 * Shows one travel guide entry: a center-cropped place image, a title, a location, and the
 * author's name with a circular avatar. initViews looks up the child views once. bindData casts
 * the item to TravelCardData and fills them. bindList keeps the BaseSetView behaviour unchanged.
 */
package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.setlist.TravelCardData;

import java.util.List;

public class TravelGuideSetItem extends BaseSetView {
    private ImageView picView; //景点图片
    private TextView titleView;  //景点名称
    private TextView locationView;  //景点位置
    private ImageView userPicView; //用户头像
    private TextView userNameView; //用户名称

    public TravelGuideSetItem(Context context) {
        this(context, null);
    }

    public TravelGuideSetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelGuideSetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TravelGuideSetItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initViews() {
        picView = (ImageView) findViewById(R.id.travelPic);
        titleView = (TextView) findViewById(R.id.travelTitle);
        locationView = (TextView) findViewById(R.id.locationText);
        userPicView = (ImageView) findViewById(R.id.userPic);
        userNameView = (TextView) findViewById(R.id.userName);

    }

    @Override
    public void bindData(SetListCardBase setListCardBase) {
        super.bindData(setListCardBase);
        // The cast requires the bound item to be a TravelCardData.
        TravelCardData cardData = (TravelCardData) setListCardBase;
        // Both image loads pass placeholder drawables, and the avatar load passes the account icon
        // drawable.
        ImageLoader.getInstance().loadCenterCrop(AgentApplication.getContext(), cardData.getImageUrl(),
                picView, R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_15);
        ImageLoader.getInstance().loadCircle(AgentApplication.getContext(), cardData.getUserAvatarUrl(),
                userPicView, R.drawable.ic_mine_account);
        titleView.setText(cardData.getTravelTitle());
        locationView.setText(cardData.getLocation());
        userNameView.setText(cardData.getUserName());
    }

    @Override
    public void bindList(List<SetListCardBase> setListCardBases, int position) {
        super.bindList(setListCardBases, position);
    }
}
