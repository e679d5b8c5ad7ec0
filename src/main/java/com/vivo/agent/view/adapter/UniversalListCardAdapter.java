/*
 * Shows a list of strings as numbered rows in a layout id supplied by the caller. That layout must
 * contain item_order, item_only_main_content, item_main_content and item_sub_content. The last two
 * are hidden when the row is inflated, so each row shows only a position number and one line of
 * text. getItem delegates to getItemText, which logs and returns null when the list is null.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class UniversalListCardAdapter extends BaseAdapter {
    private final String logTag = "UniversalListCardAdapter";
    private Context context;
    private List<String> dataList;
    private int layoutResId;

    public UniversalListCardAdapter(Context context, int layoutResId, List<String> itemlist) {
        this.context = context;
        this.dataList = itemlist;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Returns the string at position i, or logs and returns null when no list was supplied.
     */
    public String getItemText(int i) {
        if (dataList != null)
            return dataList.get(i);
        else
            LogUtils2.info(logTag, "UniversalListCardAdapter getItem DataList is null !");
        return null;
    }

    @Override
    public Object getItem(int i) {
        return getItemText(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        String item = getItemText(i);
        ItemViewHolder mItemViewHolder = null;
        if (convertView == null) {
            mItemViewHolder = new ItemViewHolder();
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without attaching it, since the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            mItemViewHolder.order = convertView.findViewById(R.id.item_order);
            mItemViewHolder.content = convertView.findViewById(R.id.item_only_main_content);
            // Visibility is set only at inflation; recycled rows keep these settings.
            mItemViewHolder.content.setVisibility(View.VISIBLE);

            TextView mainContent = convertView.findViewById(R.id.item_main_content);
            TextView subContent = convertView.findViewById(R.id.item_sub_content);
            mainContent.setVisibility(View.GONE);
            subContent.setVisibility(View.GONE);
            convertView.setTag(mItemViewHolder);
        } else {
            mItemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // A null entry only logs, so the order and text views keep whatever they held before.
        if (item != null) {
            // Numbers are 1-based: position 0 shows "1.", position 4 shows "5.".
            String num = (i + 1) + ".";
            mItemViewHolder.order.setText(num);
            mItemViewHolder.content.setText(item);
        } else
            LogUtils2.info(logTag, "SimCardAdapter getView bean is null !");
        return convertView;
    }

    private class ItemViewHolder {
        TextView order;
        TextView content;
    }
}
