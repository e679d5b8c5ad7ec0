/*
 * Shows city choices from WeatherCitySelectCardData items as rows, each giving the item's own
 * number and the city name, in a layout id supplied by the caller. The layout must contain
 * item_order, item_only_main_content, item_main_content, item_sub_content, item_sub_content_tag
 * and item_vertical_divider. The last four are hidden once at inflation, so each row shows only
 * the number and one line of text. The holder cached in the row tag lets recycled rows skip the
 * lookups.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.WeatherCitySelectCardData.ItemCardData;

import java.util.List;

public class WeatherCitySelectAdapter extends BaseAdapter {
    private Context context;
    private List<ItemCardData> cityList;
    private int layoutResId;

    public WeatherCitySelectAdapter(Context context, int layoutResId, List<ItemCardData> cityList) {
        this.context = context;
        this.cityList = cityList;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return cityList != null ? cityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list was supplied.
        return cityList != null ? cityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCardData bean = (ItemCardData) getItem(position);
        CityViewHolder cityViewHolder = null;
        if (convertView == null) {
            cityViewHolder = new CityViewHolder();
            // Inflated without a parent, so the row's root layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            cityViewHolder.order = (TextView) convertView.findViewById(R.id.item_order);
            cityViewHolder.cityName = (TextView) convertView.findViewById(R.id.item_only_main_content);
            cityViewHolder.cityName.setVisibility(View.VISIBLE);
            TextView main = (TextView) convertView.findViewById(R.id.item_main_content);
            TextView sub = (TextView) convertView.findViewById(R.id.item_sub_content);
            View subTag = convertView.findViewById(R.id.item_sub_content_tag);
            View divider = convertView.findViewById(R.id.item_vertical_divider);

            // Each of these lookups must find its view; if one is missing, setVisibility throws a
            // NullPointerException.
            main.setVisibility(View.GONE);
            sub.setVisibility(View.GONE);
            subTag.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            convertView.setTag(cityViewHolder);
        } else {
            cityViewHolder = (CityViewHolder) convertView.getTag();
        }

        // A null item clears both texts, so a recycled row never keeps another city's text.
        if (bean == null) {
            cityViewHolder.order.setText("");
            cityViewHolder.cityName.setText("");
        } else {
            // The number comes from the item rather than the position; an item with number 3 shows
            // "3. " wherever it sits in the list.
            cityViewHolder.order.setText(bean.getmNum() + ". ");
            cityViewHolder.cityName.setText(bean.getCity());
        }

        return convertView;
    }

    private class CityViewHolder {
        TextView order;
        TextView cityName;
    }
}
