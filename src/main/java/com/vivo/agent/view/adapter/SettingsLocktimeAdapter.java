/*
 * Shows an array of lock-time strings, one TextView per row. The row layout is chosen once by
 * useCardLayout, and on tablets the card layout's text background is removed. A null array counts
 * as zero rows, so getView is never asked for a row.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.util.LogUtils2;

public class SettingsLocktimeAdapter extends BaseAdapter{
    private final String logTag = "SettingsLocktimeAdapter";
    private Context context;
    private String[] dataList;
    private boolean useCardLayout;

    public SettingsLocktimeAdapter(Context context, String[] dataList, boolean useCardLayout) {
        this.context = context;
        this.dataList = dataList;
        this.useCardLayout = useCardLayout;
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, and that is what keeps getView's direct array access
        // from running on null.
        return dataList != null ? dataList.length : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int position) {
        if (dataList != null) {
            // An index outside the array throws ArrayIndexOutOfBoundsException; only a null array
            // gets the "" fallback.
            return dataList[position];
        } else {
            LogUtils2.info(logTag, "SettingsLocktimeAdapter getItem DataList is null !");
            return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String bean = dataList[position];
        LocktimeViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new LocktimeViewHolder();
            int layoutRes;
            if (useCardLayout) {
                layoutRes = R.layout.card_item_settings_locktime_list;
            } else {
                layoutRes = R.layout.card_float_item_settings_locktime_list;
            }
            // A null root means the layout's root layout_* attributes are not applied; the
            // ListView assigns default params instead.
            convertView = LayoutInflater.from(context).inflate(layoutRes,null);
            viewHolder.lockTimeView = (TextView) convertView.findViewById(R.id.settings_lock_time);
            // Done only when the row is created; reused rows keep it because useCardLayout is
            // fixed per adapter.
            if (DeviceUtils.isTablet() && useCardLayout) {
                viewHolder.lockTimeView.setBackground(null);
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (LocktimeViewHolder)convertView.getTag();
        }
        // An empty entry leaves the TextView's current text unchanged, which for a reused row is
        // the earlier item's text.
        if(!TextUtils.isEmpty(bean)) {
            viewHolder.lockTimeView.setText(bean);
        } else {
            LogUtils2.info(logTag, "bean is null !");
        }
        return convertView;
    }

    private class LocktimeViewHolder {
        TextView lockTimeView;
    }
}
