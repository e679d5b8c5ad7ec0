/*
 * Shows list card items, each row with a title, content text and an optional image. getView loads
 * the image through ImageLoader with a center crop and a default avatar placeholder. When an item
 * has no image source, getView hides both the image and its CardView container.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.DuerListCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class DuerListCardAdapter extends ArrayAdapter<DuerListCardData.DuerListCardItemData> {
    private Context context;
    private int layoutRes;

    public DuerListCardAdapter(Context context, int resource, List<DuerListCardData.DuerListCardItemData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutRes = resource;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        DuerListCardAdapter.ViewHolder viewHolder;
        DuerListCardData.DuerListCardItemData item = getItem(pos);
        // The ViewHolder is stored in the row's tag so recycled rows skip the lookups.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new DuerListCardAdapter.ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.duer_list_card_item_image);
            viewHolder.titleView = view.findViewById(R.id.duer_list_card_item_title);
            viewHolder.contentView = view.findViewById(R.id.duer_list_card_item_content);
            viewHolder.containerView = view.findViewById(R.id.duer_list_card_item_image_contain);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DuerListCardAdapter.ViewHolder) view.getTag();
        }
        //有图片则加载显示，没有则隐藏图片区域
        if (item.getImageSrc() != null) {
            // Both views are set visible again because a recycled row may have been hidden for an
            // item without an image.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.containerView.setVisibility(View.VISIBLE);
            LogUtils2.debug("DuerListCardAdapter", item.getImageSrc());
            // A non-null source takes this branch even when it is empty.
            ImageLoader.getInstance().loadCenterCropPlaceholder(context, item.getImageSrc(), viewHolder.imageView, R.drawable.ic_jovi_va_png_search_avatar_default);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.containerView.setVisibility(View.GONE);
        }
        //显示标题和内容
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.contentView.setText(item.getContent());
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView contentView;
        CardView containerView;
    }
}
