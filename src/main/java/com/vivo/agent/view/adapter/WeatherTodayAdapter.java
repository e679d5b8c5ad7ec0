/*
 * Feeds a RecyclerView with the hourly strip of a weather card, showing at most six entries with
 * time, icon and temperature. style selects the layout in onCreateViewHolder and the font setup in
 * each ViewHolder: 1 is full screen, 0 is floating, and any other value is the flip outside
 * screen. Once setItemWidth has given a width, every bound item takes an equal share of it. Each
 * item opens jumpUrl through WeatherUtil.queryWeather when clicked, and it carries a talkback
 * description built from its time, weather text and temperature.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.view.custom.FontScaleableTextView;
import com.vivo.agent.model.bean.weather.WeatherHourlyInfo;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.WeatherUtil;

import java.util.List;

public class WeatherTodayAdapter extends RecyclerView.Adapter<WeatherTodayAdapter.ViewHolder> {
    private Context context;
    private List<WeatherHourlyInfo> weatherList;
    private String location;
    private String unit;
    private int style;
    private int itemWidth;
    private boolean largeFont;
    private boolean largeLayout;
    private String jumpUrl;

    /**
     * Caps getItemCount, so list entries past the sixth are never bound.
     */
    private final int maxItemCount = 6;

    public WeatherTodayAdapter(Context context, List<WeatherHourlyInfo> weatherList, String location, String unit, int style, String jumpUrl) {
        LogUtils2.debug("WeatherTodayAdapter", "IN");
        this.context = context;
        this.weatherList = weatherList;
        this.location = location;
        this.unit = unit;
        this.style = style;
        this.jumpUrl = jumpUrl;
        // Only tablets read the landscape state into largeLayout; on phones it stays false until
        // setLargeLayout is called.
        largeFont = DeviceUtils.isTablet();
        if (largeFont) {
            largeLayout = SpecialStateBaseUtil.isLandscape();
        }
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        // Any style other than 0 or 1 uses the flip outside layout.
        if (style == 1) {
            layoutRes = R.layout.card_item_fullscreen_weather_today_full;
        } else if (style == 0) {
            layoutRes = R.layout.card_item_fullscreen_weather_today_float;
        } else {
            layoutRes = R.layout.card_item_fullscreen_weather_today_flip_outside;
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    /**
     * 给ViewHolder中的控件绑定数据
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Times are parsed as "yyyy-MM-dd HH:mm:ss" and shown as "HH:mm", so an entry at 14:00:00
        // shows 14:00.
        String time = WeatherUtil.convertDateFormat(weatherList.get(position).getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
        // setDescription at the end reads this text back, so it must be set first.
        holder.timeView.setText(time);
        // The boolean from isInTimeRange, worked out from the shown time, location and unit,
        // selects the icon resource together with the weather code.
        holder.iconView.setImageResource(WeatherUtil.getWeatherIconRes(weatherList.get(position).getIcon(), WeatherUtil.isInTimeRange(time, location, unit)));
        holder.tempView.setText(weatherList.get(position).getTemp() + "℃");
        // Hides the trailing spacer on the last shown item, which is the sixth when the list is
        // longer.
        holder.setSpaceVisible(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtil.queryWeather(jumpUrl);
            }
        });

        if (itemWidth > 0) {
            // Integer division drops the remainder: 600 over six items gives 100 px each, 584 over
            // six gives 97, and 584 over four gives 146.
            holder.itemView.getLayoutParams().width = itemWidth / getItemCount();
        }
        //将描述添加到item父布局,用于talkback朗读
        holder.setDescription(WeatherUtil.getWeatherDescription(weatherList.get(position).getIcon()));
    }

    @Override
    public int getItemCount() {
        return Math.min(weatherList.size(), maxItemCount);//只显示6条
    }

    /**
     * 设置item宽度，保证item刚好占满屏幕
     */
    public void setItemWidth(int width) {
        // A rebind is skipped only when the same positive width is set again. A width of 0 falls
        // back to 584, so the first call with 0 stores 584 and rebinds, and a second call with 0
        // finds 584, not 0, and rebinds again.
        if (this.itemWidth == width && this.itemWidth > 0) {
            return;
        }
        this.itemWidth = width == 0 ? 584 : width;
        // Rebinds every item so the new per-item width is applied in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setLargeLayout(boolean isLarge) {
        this.largeLayout = isLarge;
    }

    /**
     * 自定义ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView iconView;
        TextView tempView;
        View spaceView;
        RelativeLayout parentLayout;

        public ViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.time_today);
            iconView = view.findViewById(R.id.icon_today);
            tempView = view.findViewById(R.id.temp_today);
            spaceView = view.findViewById(R.id.space_end);
            parentLayout = view.findViewById(R.id.parent);
            // Phones get the card digit typeface first; for styles other than 1 it is replaced
            // straight away by the VarFontUtils typeface and a fixed font level of 1 for floating
            // or 3 for flip outside. Tablets keep the layout's typeface and use level 7 outside
            // full screen.
            if (!DeviceUtils.isTablet()) {
                Typeface typeface = Typeface.create(context.getString(R.string.card_digit_typed_face), Typeface.NORMAL);
                timeView.setTypeface(typeface);
                tempView.setTypeface(typeface);
                if (style != 1) {
                    timeView.setTypeface(VarFontUtils.getTypeface(""));
                    tempView.setTypeface(VarFontUtils.getTypeface(""));
                    //除了全屏以外的界面,以下字体免疫应用到指定档位
                    if (style == 0) { //浮窗模式
                        setFontLevel(timeView, 1);
                        setFontLevel(tempView, 1);
                    } else if (style == 2) {
                        setFontLevel(timeView, 3);
                        setFontLevel(tempView, 3);
                    }
                }
            } else {
                if (style != 1) {
                    setFontLevel(timeView, 7);
                    setFontLevel(tempView, 7);
                }
            }
        }

        /**
         * 设置末尾间隔视图的可见性
         */
        public void setSpaceVisible(int visible) {
            if (spaceView != null) {
                spaceView.setVisibility(visible);
            }
        }

        /**
         * A fixed level applies only to FontScaleableTextView; null or other views are left
         * unchanged.
         */
        private void setFontLevel(TextView textView, int level) {
            if (textView == null) {
                return;
            }
            if (!(textView instanceof FontScaleableTextView)) {
                return;
            }
            FontScaleableTextView fontScaleableTextView = (FontScaleableTextView) textView;
            fontScaleableTextView.setFontScaleLevel(level);
        }

        /**
         * 设置talkback描述
         */
        public void setDescription(String desc) {
            // Skipped if any of the three views is missing from the inflated layout; the string
            // takes the time, the weather text and the temperature in that order.
            if (parentLayout != null && tempView != null && timeView != null) {
                parentLayout.setContentDescription(context.getString(R.string.talkback_title_content_content, timeView.getText().toString(), desc, tempView.getText().toString()));
            }
        }
    }

}
