/*
 * Shows one picture of a picture set and opens the whole set full screen. initViews fixes the
 * image width once, choosing a dimension by DeviceUtils.isFoldInnerScreen(), and records the
 * layout height as a fallback. bindData then sets the height to keep the image's aspect ratio
 * before loading it. bindList collects every item's image URL and posts them, with the tapped
 * index, on the default EventBus.
 */
package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.model.carddata.setlist.PictureCardData2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureSetItem extends BaseSetView {

    private ImageView pictureView;
    private int defaultPicHeight;

    public PictureSetItem(Context context) {
        this(context, null);
    }

    public PictureSetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureSetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PictureSetItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initViews() {
        // True when the device is not on the inner screen, and that case gets its own width plus
        // extra bottom and side margins.
        boolean isFold = !DeviceUtils.isFoldInnerScreen();
        pictureView = (ImageView) findViewById(R.id.picture_view);
        ViewGroup.LayoutParams picLayoutParams = pictureView.getLayoutParams();
        // Kept so bindData can restore the layout height for items that carry no usable size,
        // since rows are recycled.
        defaultPicHeight = picLayoutParams.height;
        int secondItemWidth = getResources().getDimensionPixelSize(R.dimen.pic_second_item_width);
        picLayoutParams.width = isFold ? getResources().getDimensionPixelSize(R.dimen.pic_second_item_width_fold) : secondItemWidth;
        View bottomLayout = findViewById(R.id.picLayout);
        if (isFold) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pic_second_item_margin_bottom);
            layoutParams.leftMargin = layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pic_second_item_margin);
        }
    }

    @Override
    public void bindData(SetListCardBase cardBase) {
        super.bindData(cardBase);
        PictureCardData2 setListCardBase = (PictureCardData2) cardBase;
        int picHeight = setListCardBase.getPicHeight();
        int picWidth = setListCardBase.getPicWidth();
        // Height follows the image's ratio at the fixed width, and multiplying before dividing
        // keeps integer precision. Example: a 1080x720 picture in a 300 px wide view gives 720 *
        // 300 / 1080 = 200 px.
        if (picWidth > 0 && picHeight > 0) {
            ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
            layoutParams.height = picHeight * layoutParams.width / picWidth;
        } else {
            // Without this reset a recycled row would keep the height computed for an earlier
            // picture.
            pictureView.getLayoutParams().height = defaultPicHeight;
        }
        ImageLoader.getInstance().loadSourceCache(AgentApplication.getContext(), setListCardBase.getImageUrl(),
                pictureView, R.drawable.shape_all_img_default_background,
                R.drawable.layer_list_img_default_vertical_15);
    }

    @Override
    public void bindList(List<SetListCardBase> setListCardBases, int position) {
        super.bindList(setListCardBases, position);
        List<String> list = new ArrayList<>();
        if (setListCardBases == null) {
            return;
        }
        // Every entry is cast to PictureCardData2, so the list must hold only picture items.
        int size = setListCardBases.size();
        for (int i = 0; i < size; i++) {

            list.add(((PictureCardData2) setListCardBases.get(i)).getImageUrl());
        }
        // An empty list posts no event.
        if (list.size() == 0) {
            return;
        }
        // The event carries all collected URLs and uses the tapped position as its click index.
        FullScreenInteractionEvent event = new FullScreenInteractionEvent(2);
        event.setData(list);
        event.setClickImageIndex(position);
        EventBus.getDefault().post(event);
    }
}
