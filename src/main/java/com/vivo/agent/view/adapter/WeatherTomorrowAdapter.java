/*
 * Renders daily weather entries as rows showing weekday, date, icon, and minimum and maximum
 * temperature. The layoutType passed in chooses the layout and the horizontal padding. Type 2
 * selects the flip-outside layout and any other value selects the fullscreen layout. Type 1 also
 * sets fullScreen, which switches to the full-card padding and, on tablets, keeps every divider
 * visible. Inflation-time setup is cached in a DailyWeatherViewHolder tag, while text, icon and
 * divider visibility are rebound on every call.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.model.bean.weather.WeatherDailyInfo;
import com.vivo.agent.util.WeatherUtil;

import java.util.List;

public class WeatherTomorrowAdapter extends BaseAdapter {
    private Context context;
    private List<WeatherDailyInfo> dailyList;
    private boolean fullScreen;
    /**
     * 1 means fullscreen; any value other than 1 or 2 gets the fullscreen layout with float-card
     * padding.
     */
    private int layoutType; // 2: flip outside card

    public WeatherTomorrowAdapter(Context context, List<WeatherDailyInfo> dailyList,
            int layoutType) {
        this.context = context;
        this.dailyList = dailyList;
        this.layoutType = layoutType;
        // Derived once, so a layoutType of 2 or any value other than 1 counts as not fullscreen.
        this.fullScreen = layoutType == 1;
    }

    @Override
    public int getCount() {
        return dailyList != null ? dailyList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dailyList != null ? dailyList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DailyWeatherViewHolder dailyWeatherViewHolder = null;
        if (convertView == null) {
            // Chosen only when inflating, since a recycled row already has the layout of this
            // adapter's type.
            int layout = layoutType == 2 ?
                R.layout.card_item_flip_outside_weather_tomorrow : R.layout.card_item_fullscreen_weather_tomorrow;
            convertView = LayoutInflater.from(context).inflate(layout, null);
            dailyWeatherViewHolder = new DailyWeatherViewHolder();
            int leftRightPadding;
            if (fullScreen) {
                leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.full_card_content_horizontal_space);
            } else {
                leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.float_card_content_horizontal_space);
            }

            // Only the left and right padding are replaced; top and bottom keep the layout's own
            // values.
            convertView.setPadding(leftRightPadding, convertView.getPaddingTop(), leftRightPadding, convertView.getPaddingBottom());
            // init view
            dailyWeatherViewHolder.week = (TextView) convertView.findViewById(R.id.weather_tomorrow_week);
            dailyWeatherViewHolder.date = (TextView) convertView.findViewById(R.id.weather_tomorrow_date);
            dailyWeatherViewHolder.icon = (ImageView) convertView.findViewById(R.id.weather_tomorrow_icon);
            dailyWeatherViewHolder.minTemp = (TextView) convertView.findViewById(R.id.weather_tomorrow_temp_min);
            dailyWeatherViewHolder.maxTemp = (TextView) convertView.findViewById(R.id.weather_tomorrow_temp_max);
            // divider_pad may be absent from the chosen layout, so the holder can hold null and
            // every use goes through a null check.
            dailyWeatherViewHolder.divider = convertView.findViewById(R.id.divider_pad);
            if (dailyWeatherViewHolder.divider != null) {
                SpecialStateBaseUtil.forbidNightMode(dailyWeatherViewHolder.divider);
            }

            // On phones, except for the flip-outside layout, the temperatures and date use the
            // typeface named by card_digit_typed_face; the weekday keeps the default typeface.
            if (!DeviceUtils.isTablet() &&
                layoutType != 2) {
                String typedName = context.getString(R.string.card_digit_typed_face);
                Typeface typeface = Typeface.create(typedName, Typeface.NORMAL);

                dailyWeatherViewHolder.minTemp.setTypeface(typeface);
                dailyWeatherViewHolder.maxTemp.setTypeface(typeface);
                dailyWeatherViewHolder.date.setTypeface(typeface);
            }
            convertView.setTag(dailyWeatherViewHolder);
        } else {
            dailyWeatherViewHolder = (DailyWeatherViewHolder) convertView.getTag();
        }

        // Reads the list directly, so it must be non-null whenever getCount is above zero.
        dailyWeatherViewHolder.week.setText(dailyList.get(i).getWeek());
        dailyWeatherViewHolder.icon.setImageResource(WeatherUtil.getWeatherIconRes(dailyList.get(i).getIcon(), 0));
        // Reformats from yyyy-MM-dd to MM/dd, dropping the year.
        dailyWeatherViewHolder.date.setText(WeatherUtil.convertDateFormat(dailyList.get(i).getDate(),
                "yyyy-MM-dd", "MM/dd"));
        dailyWeatherViewHolder.maxTemp.setText(dailyList.get(i).getMaxTemp());
        dailyWeatherViewHolder.minTemp.setText(dailyList.get(i).getMinTemp());
        // Dividers are touched only on tablets. Fullscreen shows them on every row; otherwise the
        // last row hides its divider, so with 3 items only position 2 is hidden. Off tablets the
        // divider keeps the layout's own visibility.
        if (DeviceUtils.isTablet()) {
            if (fullScreen) {
                dailyWeatherViewHolder.setDividerVisibility(View.VISIBLE);
            } else {
                if (i == getCount() - 1) {
                    dailyWeatherViewHolder.setDividerVisibility(View.GONE);
                } else {
                    dailyWeatherViewHolder.setDividerVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    static class DailyWeatherViewHolder {
        TextView week; // 星期几
        TextView date; // 日期
        ImageView icon; // 天气图标
        TextView minTemp; // 最低气温
        TextView maxTemp; // 最高气温
        View divider;

        /**
         * Does nothing when the layout has no divider_pad view.
         */
        private void setDividerVisibility(int visibility) {
            if (divider != null) {
                divider.setVisibility(visibility);
            }
        }
    }
}
