/*
 * Renders the weather card in two forms: style 1 is the large full-screen card, and any other
 * value is the smaller float card. initViews runs first: it looks up views, adds hourly dividers
 * for the small card, and registers the small card with CardBackgroundManager, which
 * onDetachedFromWindow undoes. bindCardData fills in current conditions, date, warning and air
 * quality. Through bindForecastLists it also fills the hourly RecyclerView with its temperature
 * line and the daily ListView. Taps on the card or a daily row open the weather deeplink, and
 * onLayoutRefresh adjusts margins and the hourly adapter for orientation once hourly data is
 * bound.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundListener;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil;
import com.vivo.agent.model.bean.weather.WeatherDailyInfo;
import com.vivo.agent.model.bean.weather.WeatherHourlyInfo;
import com.vivo.agent.model.bean.weather.WeatherInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.WeatherUtil;
import com.vivo.agent.view.WeatherLineView;
import com.vivo.agent.view.adapter.WeatherTodayAdapter;
import com.vivo.agent.view.adapter.WeatherTomorrowAdapter;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.agent.view.custom.CustomChildListView;
import com.vivo.agent.view.custom.RadiusImageView;
import com.vivo.agent.view.custom.WeatherDividerItemDecoration;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherFullCardView extends ScrollCardView implements View.OnClickListener, AdapterView.OnItemClickListener, CardBackgroundListener, CardBindable {
    private static final String TAG = "WeatherCardView";

    private CustomChildListView listView;
    private Context context;
    /**
     * Last card passed to bindCardData, read by both click handlers. It is null until the first
     * bind.
     */
    private BaseCardData cardData;
    private WeatherLineView lineView;
    private CardSourceView sourceFootView;
    private RecyclerView todayRecyclerView;
    private RadiusImageView backgroundImage;
    private View cardLayout;
    private View tailDividerOne;
    private View tailDividerTwo;
    /**
     * Set only when an hourly list is bound. onLayoutRefresh does nothing while it is null.
     */
    private WeatherTodayAdapter todayAdapter;

    public WeatherFullCardView(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.card_full_weather,this);
    }

    public WeatherFullCardView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        View.inflate(context, R.layout.card_full_weather,this);
    }

    public WeatherFullCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        View.inflate(context, R.layout.card_full_weather,this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.info(TAG, "onDetachedFromWindow mCardContainerType = " + mCardStyle);
        // Only cards that registered in initViews unregister here, so this condition must stay in
        // step with the registration condition there.
        if (mCardStyle != 1) {
            CardBackgroundManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onClick(View fullCardView) {
        // instanceof already rejects null. Card taps and daily row taps share this same deeplink
        // query.
        if (cardData != null && cardData instanceof WeatherCardData) {
            WeatherUtil.queryWeather(((WeatherCardData) cardData).getmDeeplink());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void initViews(int cardStyle) {
        super.initViews(cardStyle);
        setVerticalScrollBarEnabled(false);
        backgroundImage = findViewById(R.id.weather_background_placeholder);
        cardLayout = findViewById(R.id.weather_card_layout);
        listView = findViewById(R.id.weather_list_view);
        // The daily list stays hidden until bindDailyList has a non-null list to show.
        listView.setVisibility(GONE);
        todayRecyclerView = findViewById(R.id.weather_recycler_view);
        setOnClickListener(this);
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
        // Only the small card draws dividers between hourly items, in the weather divider color.
        if (mCardStyle != 1) {
            WeatherDividerItemDecoration itemDecoration = new WeatherDividerItemDecoration(AgentApplication.getContext(), LinearLayoutManager.HORIZONTAL,
                    1, AgentApplication.getContext().getColor(R.color.weather_divider_color));
            itemDecoration.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.weather_divider_color)));
            todayRecyclerView.addItemDecoration(itemDecoration);
        }
        sourceFootView = findViewById(R.id.weather_card_foot);
        lineView = findViewById(R.id.weather_temp_line);
        SpecialStateBaseUtil.forbidNightMode(todayRecyclerView);
        // set weather card foot funcs
        if (sourceFootView != null) {
            sourceFootView.getImageViewIcon().setImageDrawable(context.getDrawable(R.drawable.weather_card_from_icon));
            TextView textView = sourceFootView.getTextViewName();
            textView.setTextColor(AgentApplication.getContext().getColor(R.color.weather_foot_text));
            textView.setText(getResources().getString(R.string.weather_meteorological_station));
        }
        if (mCardStyle != 1) {
            // Registers for background bitmap callbacks, which drive the placeholder fade in
            // onBitmapChanged.
            CardBackgroundManager.getInstance().addListener(this);
        }
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        // Digit typeface named by a string resource. It is used for the small card's temperature;
        // formatDate uses the same face name for its date spans.
        Typeface typefaceNum = Typeface.create(context.getString(R.string.card_digit_typed_face), Typeface.NORMAL);
        // Stored before the cast so the click handlers can reach the deeplink later.
        cardData = baseCardData;
        WeatherCardData weatherCardData = (WeatherCardData) baseCardData;
        if (weatherCardData != null) {
            // Reduces the observation time to HH:mm so it can be compared with the sunrise and
            // sunset values.
            final String now = WeatherUtil.convertDateFormat(weatherCardData.getmWeatherInfo().getTime(), "yyyy-MM-dd HH:mm", "HH:mm");
            LogUtils2.debug(TAG, "mCardContainerType : " + mCardStyle);
            ImageView weatherIcon = findViewById(R.id.weather_icon);
            if (weatherIcon != null) {
                // The day/night flag computed from the sunrise–sunset range selects the day or
                // night variant of the condition icon.
                int isDayTime = WeatherUtil.isInTimeRange(now, weatherCardData.getmWeatherInfo().getSunRise(), weatherCardData.getmWeatherInfo().getSunSet());
                int icon = WeatherUtil.getWeatherIconRes(weatherCardData.getmWeatherInfo().getIcon(), isDayTime);
                weatherIcon.setImageResource(icon);
            }

            TextView tvLoc = findViewById(R.id.weather_city);
            tvLoc.setText(weatherCardData.getmWeatherInfo().getLocation());

            //设置日期相关信息
            SpannableStringBuilder ssb = formatDate(weatherCardData.getmWeatherInfo().getDate(), typefaceNum);
            LogUtils2.debug(TAG, "ssb = " + ssb);

            // The large card shows date and weekday in their own views with the spans intact. The
            // small card puts them in the source footer, where string concatenation flattens ssb
            // to plain text and drops its typeface spans.
            if (mCardStyle == 1) {
                //日期
                TextView tvDate = findViewById(R.id.weather_date);
                //星期
                TextView tvWeek = findViewById(R.id.weather_week);
                //设置日期
                tvWeek.setText(weatherCardData.getmWeatherInfo().getWeek());
                tvDate.setText(ssb);
            } else {
                sourceFootView.setBottomText(ssb + " " + weatherCardData.getmWeatherInfo().getWeek());
                sourceFootView.setBottomTextStyle(context.getColor(R.color.weather_foot_text), 10.0f);
                sourceFootView.setBottomTextVisibility(true);
            }

            TextView tvCondition = findViewById(R.id.weather_condition);
            tvCondition.setText(weatherCardData.getmWeatherInfo().getCondition());

            TextView tvAir = findViewById(R.id.weather_pollution);
            TextView tvAirVertical = findViewById(R.id.weather_pollution_vertical);
            //设置空气质量
            if (tvAir != null) {
                // Provisional text. When both air views exist, it is replaced further down with
                // the formatted string resource.
                tvAir.setText("空气" + weatherCardData.getmWeatherInfo().getAir());
            }

            //当前温度
            TextView tvTemp = findViewById(R.id.weather_temperature);
            // The large card uses the HyQiHei face if one is available, otherwise it keeps the
            // layout's face. The small card uses the digit face.
            if (mCardStyle == 1) {
                Typeface hyQiHeiTypeface = FontsUtils.getHyQiHeiTypeface();
                if (hyQiHeiTypeface != null) {
                    tvTemp.setTypeface(hyQiHeiTypeface);
                }
            } else {
                tvTemp.setTypeface(typefaceNum);
            }
            tvTemp.setText(weatherCardData.getmWeatherInfo().getTemp() + "°");
            //最高温最低温
            TextView tvTempRange = findViewById(R.id.weather_temperature_range);
            // For example, a maximum of 30 and a minimum of 22 show as 30℃ ~ 22℃.
            tvTempRange.setText(weatherCardData.getmWeatherInfo().getMaxTemp() + "℃ ~ " + weatherCardData.getmWeatherInfo().getMinTemp() + "℃");

            //设置天气预警信息
            LinearLayout llWarning = findViewById(R.id.weather_alert);
            TextView tvWarning = findViewById(R.id.weather_alert_text);

            tailDividerOne = findViewById(R.id.weather_tail_divider_one);
            tailDividerTwo = findViewById(R.id.weather_tail_divider_two);
            // With a warning, the banner is shown. Without one, the large card keeps the banner's
            // space (INVISIBLE) so nothing below it moves, while the small card collapses it
            // (GONE).
            if (!TextUtils.isEmpty(weatherCardData.getmWeatherInfo().getWarning())) {
                tvWarning.setText(weatherCardData.getmWeatherInfo().getWarning());
                llWarning.setVisibility(VISIBLE);
            } else {
                if (mCardStyle == 1) {
                    llWarning.setVisibility(INVISIBLE);
                } else {
                    llWarning.setVisibility(GONE);
                }
            }

            // This must come after the temperature text is set. On the small card, a highlight of
            // humidity replaces the temperature (humidity 65 shows 65%), air_pollution shows the
            // air value instead, and any other highlight keeps the temperature.
            if (mCardStyle != 1) {
                if (TextUtils.equals(weatherCardData.getmWeatherInfo().getHighLight(), "humidity")) {
                    tvTemp.setText(weatherCardData.getmWeatherInfo().getHumidity() + "%");
                } else if (TextUtils.equals(weatherCardData.getmWeatherInfo().getHighLight(), "air_pollution")) {
                    tvTemp.setText(weatherCardData.getmWeatherInfo().getAir());
                }
            }

            // Restacks the header for large text or dense screens before the forecast lists are
            // bound.
            adjustLayoutForScreen();
            // The large card always gets forecasts. The small card gets them only when showDetail
            // is 1; otherwise no forecast list is bound.
            if (mCardStyle == 1) {
                bindForecastLists(weatherCardData);
            } else {
                if (weatherCardData.getmWeatherInfo().getShowDetail() == 1) {
                    bindForecastLists(weatherCardData);
                }
            }

            // If the air value is empty, both views are hidden. At system font level 2 or above on
            // a non-tablet, the text moves to the vertical view. Otherwise the inline view is
            // used, and its earlier text is overwritten.
            if (tvAir != null && tvAirVertical != null) {
                if (TextUtils.isEmpty(weatherCardData.getmWeatherInfo().getAir())) {
                    tvAir.setVisibility(GONE);
                    tvAirVertical.setVisibility(GONE);
                } else if (FontSizeUtils.getSysFontLevel(context) >= 2 && !DeviceUtils.isTablet()) {
                    tvAir.setVisibility(GONE);
                    tvAirVertical.setVisibility(VISIBLE);
                    tvAirVertical.setText(context.getString(R.string.weather_today_weather, weatherCardData.getmWeatherInfo().getAir()));
                } else {
                    tvAir.setVisibility(VISIBLE);
                    tvAirVertical.setVisibility(GONE);
                    tvAir.setText(context.getString(R.string.weather_today_weather, weatherCardData.getmWeatherInfo().getAir()));
                }
            }

            // Reported on every bind of a non-null card.
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4405, null);
        }
    }

    /**
     * Restacks the header when the font level exceeds 3, or when density is above 3.3 and
     * DeviceUtils.isProductMatch(0) is false. In that case the condition moves below the
     * temperature, the range moves below the condition, and the warning moves below the city.
     * Otherwise nothing is changed.
     */
    private void adjustLayoutForScreen() {
        boolean largeFont = FontSizeUtils.getSysFontLevel(AgentApplication.getContext()) > 3;
        boolean gtSw3 = getResources().getDisplayMetrics().density > 3.3f && !DeviceUtils.isProductMatch(0);

        if (largeFont || gtSw3) {
            TextView tvCondition = findViewById(R.id.weather_condition);
            TextView tvTempRange = findViewById(R.id.weather_temperature_range);
            ConstraintLayout.LayoutParams lpCondition = (ConstraintLayout.LayoutParams) tvCondition.getLayoutParams();
            // The baseline and start-to-end links are cleared first; if either stayed alongside
            // the new start and top links, the condition would still be tied to the temperature's
            // side.
            lpCondition.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
            lpCondition.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            lpCondition.startToStart = R.id.weather_temperature;
            lpCondition.topToBottom = R.id.weather_temperature;
            ConstraintLayout.LayoutParams lpRange = (ConstraintLayout.LayoutParams) tvTempRange.getLayoutParams();
            lpRange.topToBottom = R.id.weather_condition;
            LinearLayout llWarning = findViewById(R.id.weather_alert);
            RelativeLayout.LayoutParams lpWarning = (RelativeLayout.LayoutParams) llWarning.getLayoutParams();
            lpWarning.addRule(RelativeLayout.BELOW, R.id.weather_city);
        }
    }

    /**
     * Shows the dividers around the temperature line and chooses which forecast lists to bind. On
     * phones, the dividers appear only when both the hourly and daily lists are non-empty; tablets
     * always hide them.
     */
    private void bindForecastLists(WeatherCardData weatherCardData) {
        List<WeatherDailyInfo> dailyList = weatherCardData.getmWeatherInfo().getWeatherDailyInfo();
        List<WeatherHourlyInfo> hourlyList = weatherCardData.getmWeatherInfo().getWeatherHourlyInfo();

        // 折线图上下分割线，平板设备不显示
        if (tailDividerTwo != null && tailDividerOne != null) {
            if (DeviceUtils.isTablet()) {
                tailDividerTwo.setVisibility(GONE);
                tailDividerOne.setVisibility(GONE);
            } else {
                SpecialStateBaseUtil.forbidNightMode(tailDividerTwo);
                SpecialStateBaseUtil.forbidNightMode(tailDividerOne);
                if (hourlyList != null && hourlyList.size() > 0 && dailyList != null && dailyList.size() > 0) {
                    tailDividerTwo.setVisibility(VISIBLE);
                    tailDividerOne.setVisibility(VISIBLE);
                } else {
                    tailDividerTwo.setVisibility(GONE);
                    tailDividerOne.setVisibility(GONE);
                }
            }
        }

        //大卡片绑定逐时预报和逐日预报列表
        if (mCardStyle == 1) {
            bindHourlyList(weatherCardData);
            bindDailyList(weatherCardData);
        } else {
            //小卡片优先绑定逐时预报
            boolean isTodayBind = bindHourlyList(weatherCardData);
            // bindHourlyList returns true for any non-null hourly list, even an empty one, so an
            // empty hourly list still keeps the daily list off the small card.
            if (!isTodayBind) {
                //无逐时预报时绑定逐日预报
                bindDailyList(weatherCardData);
            }
        }
    }

    /**
     * Binds the hourly forecast into the horizontal RecyclerView and the temperature line. It
     * returns false only when the list is null, so the small card can fall back to the daily list.
     */
    private boolean bindHourlyList(WeatherCardData data) {
        List<WeatherHourlyInfo> hourlyList = data.getmWeatherInfo().getWeatherHourlyInfo();
        if (hourlyList != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            todayRecyclerView.setLayoutManager(layoutManager);
            todayAdapter = new WeatherTodayAdapter(context, hourlyList, data.getmWeatherInfo().getSunRise(), data.getmWeatherInfo().getSunSet(), mCardStyle, data.getmDeeplink());
            todayRecyclerView.setAdapter(todayAdapter);
            todayRecyclerView.setVisibility(VISIBLE);
            if (lineView != null) {
                lineView.setTempList(data.getmWeatherInfo().getWeatherHourlyInfo());
                // findNowPosition relies on the hourly list being non-null, which the check above
                // guarantees.
                lineView.setNowTime(findNowPosition(data.getmWeatherInfo()));
                lineView.setVisibility(VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Binds the daily rows. It hides the temperature line only when there is no hourly data, so
     * the large card keeps the line when both lists exist.
     */
    private void bindDailyList(WeatherCardData data) {
        List<WeatherDailyInfo> dailyList = data.getmWeatherInfo().getWeatherDailyInfo();
        if (dailyList != null) {
            WeatherTomorrowAdapter dailyAdapter = new WeatherTomorrowAdapter(context, dailyList, mCardStyle);
            listView.setAdapter(dailyAdapter);
            listView.setVisibility(VISIBLE);
            if (lineView != null && data.getmWeatherInfo().getWeatherHourlyInfo() == null) {
                lineView.setVisibility(GONE);
            }
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // Returning true for ACTION_MOVE consumes drags before the ListView handles
                    // them, so the list does not scroll on its own. Down and up events still reach
                    // it, so row taps keep working.
                    return (ev.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
        }
    }

    /**
     * Picks the hourly index nearest the observation time, for marking "now" on the temperature
     * line. The observation time is parsed without seconds and the hourly times with seconds.
     */
    private int findNowPosition(WeatherInfo weatherInfo) {
        if (TextUtils.isEmpty(weatherInfo.getTime())) {
            return 0;
        }
        long mNowMills = WeatherUtil.parseTimeToMillis(weatherInfo.getTime(), "yyyy-MM-dd HH:mm");
        // len is one less than the size because each step compares an entry with the next one. An
        // empty or one-entry list skips the loop and returns 0.
        int len = weatherInfo.getWeatherHourlyInfo().size() - 1;
        for (int i = 0; i < len; i++) {
            WeatherHourlyInfo hourlyInfo = weatherInfo.getWeatherHourlyInfo().get(i);
            WeatherHourlyInfo nextInfo = weatherInfo.getWeatherHourlyInfo().get(i + 1);

            long mPreSpaceTempMills = WeatherUtil.parseTimeToMillis(hourlyInfo.getTime(), "yyyy-MM-dd HH:mm:ss");
            long mNextSpaceTempMills = WeatherUtil.parseTimeToMillis(nextInfo.getTime(), "yyyy-MM-dd HH:mm:ss");

            // Entries are visited in order, so the first entry at or after now wins. For example,
            // if entry 0 is already later than now, the result is 0.
            if (mPreSpaceTempMills >= mNowMills) {
                return i;
            }

            // Now lies strictly between two entries: the nearer one wins, and a tie goes to the
            // earlier. With entries at 10:00 and 11:00 and now at 10:40, 40 minutes is more than
            // 20, so the result is i + 1.
            if (mPreSpaceTempMills < mNowMills && mNextSpaceTempMills > mNowMills) {
                if ((mNowMills - mPreSpaceTempMills) <= (mNextSpaceTempMills - mNowMills)) {
                    return i;
                } else {
                    return i + 1;
                }
            }
        }
        // Reached when every compared pair lies before now, so the line falls back to the first
        // entry.
        return 0;
    }

    /**
     * Parses the date with the format from a string resource and rebuilds it as month, month
     * label, day, day label, with the numbers in the digit typeface. An empty or unparseable date
     * is appended unchanged.
     */
    private SpannableStringBuilder formatDate(String time, Typeface typeface) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.weather_date_format));
        try {
            if (!TextUtils.isEmpty(time)) {
                date = simpleDateFormat.parse(time);
            }
        } catch (ParseException e) {
            // A parse failure is only logged. date stays null, and the raw text is used below.
            LogUtils2.error(TAG, e.getMessage());
        }
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, hence the + 1.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            ssb.append(month);
            ssb.append(context.getString(R.string.month));
            ssb.append(day);
            ssb.append(context.getString(R.string.day));
            // The offsets treat each label as one character: the first span covers the month
            // digits, and the second starts just past the month label and stops before the day
            // label. For example, month 12 and day 5 give spans 0–2 and 3–4.
            ssb.setSpan(new TypefaceSpan(context.getString(R.string.card_digit_typed_face)), 0, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TypefaceSpan(context.getString(R.string.card_digit_typed_face)), month.length() + 1, ssb.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }
        ssb.append(time);
        return ssb;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cardData != null && cardData instanceof WeatherCardData) {
            WeatherUtil.queryWeather(((WeatherCardData) cardData).getmDeeplink());
        }
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        Animation showAnimation = FullScreenAnimationUtil.createFadeAnimation(false);
        // fillAfter holds the animation's final frame until the end callback hides the
        // placeholder.
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.info(TAG, "showCardBackground onAnimationEnd");
                backgroundImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        backgroundImage.startAnimation(showAnimation);
    }

    @Override
    public void onBitmapCleared(Bitmap bitmap) {

    }

    @Override
    public void onLayoutRefresh() {
        super.onLayoutRefresh();
        // todayAdapter is non-null only after an hourly list was bound, so cards without hourly
        // data keep their margins.
        if (todayAdapter != null) {
            boolean isLandscape = SpecialStateBaseUtil.isLandscape();
            int marginTopCard = isLandscape ? R.dimen.full_card_weather_info_margin_top_land : R.dimen.full_card_weather_info_margin_top;
            int marginTopToday = isLandscape ? R.dimen.full_card_weather_today_margin_top_land : R.dimen.full_card_weather_today_margin_top;
            setTopMargin(cardLayout, getResources().getDimensionPixelSize(marginTopCard));
            setTopMargin(todayRecyclerView, getResources().getDimensionPixelSize(marginTopToday));
            // Landscape switches the adapter to its large layout, and notifyDataSetChanged rebinds
            // every item with it.
            todayAdapter.setLargeLayout(isLandscape);
            todayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips views that are missing or have no layout params. The cast assumes params that support
     * margins.
     */
    private void setTopMargin(View v, int margin) {
        if (v == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.topMargin = margin;
        v.setLayoutParams(layoutParams);
    }
}
