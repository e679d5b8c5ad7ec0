/*
 * Shows a numbered list of map locations. Each row shows either the location with its distance
 * (plus a tag behind a divider when one exists) or the location alone. Every branch of getView
 * sets the visibility of all five content views, so a recycled row keeps nothing from the item it
 * showed before.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.MapChooseCardData;

import java.util.List;

/**
 * Rows are inflated from layoutResId, which must contain all six ids read in getView.
 */
public class MapChooseAdapter extends ArrayAdapter<MapChooseCardData.MapChooseItemData> {

    private final static String tag = "MapChooseAdapter";
    private int layoutResId;

    public MapChooseAdapter(Context context, int layoutResId, List<MapChooseCardData.MapChooseItemData> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public boolean isEnabled(int pos) {
        //每条item都能点击
        return super.isEnabled(pos);
    }

    /**
     * Position 0 is shown as "1.", position 4 as "5.". A distance or location tag counts as
     * missing when it is null or the literal text "null". For example, distance "300m" with tag
     * "null" shows the location and distance but hides the divider and tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapChooseCardData.MapChooseItemData viewItemData = getItem(position);
        View view;
        MapChooseViewHolder viewHolder;
        // A new view is inflated only when there is no convertView. Otherwise the holder stored in
        // the tag is reused.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new MapChooseViewHolder();
            viewHolder.orderText = (TextView) view.findViewById(R.id.item_order);
            viewHolder.mainContentText = (TextView) view.findViewById(R.id.item_main_content);
            viewHolder.subContentText = (TextView) view.findViewById(R.id.item_sub_content);
            viewHolder.onlyMainContentText = (TextView) view.findViewById(R.id.item_only_main_content);
            viewHolder.dividerView = view.findViewById(R.id.item_vertical_divider);
            viewHolder.subContentTagText = (TextView) view.findViewById(R.id.item_sub_content_tag);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MapChooseViewHolder) view.getTag();
        }
        //设置数字序号
        viewHolder.orderText.setText(String.valueOf(position + 1 + "."));

        //设置主内容
        if (viewItemData.getDistance() != null && !"null".equals(viewItemData.getDistance())) {

            //设置副内容
            if (viewItemData.getLocationTag() != null && !"null".equals(viewItemData.getLocationTag())) {
                //如果有距离，就显示离您xxx,如label有地名则浮动显示在分割线右侧，无则分割线也不显示
                viewHolder.mainContentText.setText(viewItemData.getLocation());
                // With distance and tag both present, the location, distance, divider and tag are
                // all shown.
                viewHolder.mainContentText.setVisibility(View.VISIBLE);
                viewHolder.subContentText.setText(viewItemData.getDistance());
                viewHolder.subContentText.setVisibility(View.VISIBLE);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.subContentTagText.setText(viewItemData.getLocationTag());
                viewHolder.subContentTagText.setVisibility(View.VISIBLE);
            } else {
                // With a distance but no tag, the divider is hidden together with the tag, so no
                // separator is drawn beside nothing.
                viewHolder.mainContentText.setText(viewItemData.getLocation());
                viewHolder.mainContentText.setVisibility(View.VISIBLE);
                viewHolder.subContentText.setText(viewItemData.getDistance());
                viewHolder.subContentText.setVisibility(View.VISIBLE);
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.subContentTagText.setVisibility(View.GONE);
            }
            // In both distance branches, the view for the location alone is hidden, as only the
            // main and sub views are used.
            viewHolder.onlyMainContentText.setVisibility(View.GONE);
        } else {
            //如果没有距离，就只显示地址
            viewHolder.onlyMainContentText.setText(viewItemData.getLocation());
            // Without a distance, only the view for the location alone is shown, and every view of
            // the distance layout is hidden.
            viewHolder.onlyMainContentText.setVisibility(View.VISIBLE);
            viewHolder.mainContentText.setVisibility(View.GONE);
            viewHolder.subContentText.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.subContentTagText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Kept in the row's tag, and it holds every view whose content or visibility getView changes.
     */
    class MapChooseViewHolder {
        TextView orderText;
        TextView mainContentText;
        TextView subContentText;
        TextView onlyMainContentText;
        View dividerView;
        TextView subContentTagText;
    }
}
