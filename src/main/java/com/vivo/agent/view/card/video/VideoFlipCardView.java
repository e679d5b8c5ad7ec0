/*
 * Binds flip-card list data to a video card: after the base binding it sets the video-search
 * source icon and label, then inflates the rows with a layout chosen by the fold-screen check.
 */
package com.vivo.agent.view.card.video;

import android.content.Context;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.view.card.flipCardView.FlipCardListViewBase;

public class VideoFlipCardView extends FlipCardListViewBase {

    public VideoFlipCardView(Context context) {
        super(context);
    }

    @Override
    public void bindCardData(FlipCardData data) {
        // Without list data nothing is bound, not even the base data or the source info.
        if (data.getFlipCardListData() == null) {
            return;
        }

        super.bindCardData(data);
        setSourceInfo(context.getDrawable(R.drawable.source_video_search), context.getString(R.string.video_search), null, null);

        if (!DeviceUtils.isFoldInnerScreen()) {
            inflateRows(R.layout.flip_list_card_recycler_view_item_video_nex);
        } else {
            inflateRows(R.layout.flip_list_card_recycler_view_item_video);
        }
    }
}
