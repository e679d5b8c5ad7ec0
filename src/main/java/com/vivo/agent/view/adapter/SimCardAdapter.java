/*
 * Lists SIM cards as rows with a slot icon and a line made of the display name and SIM type.
 * getItem returns null when the list is null, and getView skips binding for a null item. Rows are
 * reused through a holder stored in the view tag. Only slots 0 and 1 have icons.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class SimCardAdapter extends BaseAdapter {
    private final String logTag = "SimCardAdapter";
    private Context context;
    private List<SIMInfoCache.SIMInfo> simInfos;
    private int layoutResId;

    public SimCardAdapter(Context context, int resId, List<SIMInfoCache.SIMInfo> simInfos) {
        this.context = context;
        this.simInfos = simInfos;
        this.layoutResId = resId;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return simInfos != null ? simInfos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        SIMInfoCache.SIMInfo simInfo = null;
        if (simInfos != null) {
            // On a non-null list, an index out of range throws from List.get rather than returning
            // null.
            simInfo = simInfos.get(i);
        } else {
            LogUtils2.info(logTag, "SimCardAdapter getItem DataList is null !");
        }
        return simInfo;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SIMInfoCache.SIMInfo simInfo = (SIMInfoCache.SIMInfo) getItem(i);
        SimCardViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SimCardViewHolder();
            // With a null root, the layout's root layout_* attributes are dropped.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SimCardViewHolder) convertView.getTag();
        }
        if (simInfo != null) {
            // Slot 0 maps to the sim1 icon and slot 1 to sim2; any other slot only logs, so the
            // icon keeps whatever image the row already had.
            if (simInfo.getmSlot() == 0) {
                viewHolder.iconView.setImageResource(R.drawable.jovi_card_sim1);
            } else if (simInfo.getmSlot() == 1) {
                viewHolder.iconView.setImageResource(R.drawable.jovi_card_sim2);
            } else {
                LogUtils2.info(logTag, "There is only two simCard, slot is error!");
            }
            // The name and type are joined with a single space; a null value appears as the text
            // "null" through string concatenation.
            viewHolder.contentView.setText(simInfo.getmDisplayName() + " " + simInfo.getmSimType());
        } else {
            LogUtils2.info(logTag, "SimCardAdapter getView bean is null !");
        }
        return convertView;
    }


    private class SimCardViewHolder {
        ImageView iconView;
        TextView contentView;
    }
}
