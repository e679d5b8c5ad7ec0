/*
 * Displays a weather card: setCardStyle inflates one of two layout stubs and wires listeners, and
 * bindCardData then fills city, date, condition, temperature, alert and forecast views from a
 * WeatherCardData. setCardStyle must run before bindCardData, because binding reads inflatedView
 * and the views found there. The inherited mCardContainerType picks layout variants throughout.
 * Type 1 skips the shared background listener and divider decoration and shows both hourly and
 * daily forecasts. Other types show a cached bitmap or a placeholder that onBitmapChanged later
 * replaces, and show the hourly forecast or, if absent, the daily one. Clicking the card or a
 * daily item opens the card's deeplink through WeatherUtil.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.vivo.agent.base.util.VarFontUtils;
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
import com.vivo.agent.view.custom.CustomChildListView;
import com.vivo.agent.view.custom.RadiusImageView;
import com.vivo.agent.view.custom.WeatherDividerItemDecoration;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherCardView extends BaseCardView implements View.OnClickListener, AdapterView.OnItemClickListener, CardBackgroundListener, CardBindable {
    private CustomChildListView weatherListView;
    /**
     * Last bound card data, read by both click handlers.
     */
    private BaseCardData cardData;
    /**
     * Root of the stub inflated in setCardStyle; null until then, so bindCardData depends on that
     * call having happened.
     */
    private View inflatedView;
    private CardSourceView sourceView;
    /**
     * Optional temperature curve; every use checks it for null because not every inflated layout
     * has it.
     */
    private WeatherLineView tempLine;
    private View tailDividerOne;
    private View tailDividerTwo;
    private Context mContext;
    private RecyclerView weatherRecyclerView;
    private RadiusImageView backgroundImage;
    private RadiusImageView backgroundPlaceholder;
    private ConstraintLayout cardLayout;
    private TextView cityText;

    public WeatherCardView(Context context) {
        super(context);
        mContext = context;
    }

    public WeatherCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WeatherCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.info("WeatherCardView", "onDetachedFromWindow mCardContainerType = " + mCardContainerType);
        // Mirrors the guard in setCardStyle, where type 1 never registers, so only the other types
        // remove themselves from the shared manager.
        if (mCardContainerType != 1) {
            CardBackgroundManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only weather data carries the deeplink; any other data type makes the click do nothing.
        if (cardData != null && cardData instanceof WeatherCardData) {
            WeatherUtil.queryWeather(((WeatherCardData) cardData).getmDeeplink());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        // Style 0 inflates the float layout and any other style inflates the flip-outside layout;
        // the chosen stub is replaced by its inflated content.
        ViewStub floatWeatherStub = findViewById(R.id.float_weather_stub);
        ViewStub flipOutsideWeatherStub = findViewById(R.id.flip_outside_weather_stub);
        if (style == 0) {
            inflatedView = floatWeatherStub.inflate();
        } else {
            inflatedView = flipOutsideWeatherStub.inflate();
        }
        backgroundImage = inflatedView.findViewById(R.id.weather_background);
        backgroundPlaceholder = inflatedView.findViewById(R.id.weather_background_placeholder);

        weatherListView = inflatedView.findViewById(R.id.weather_list_view);
        // Hidden until bindDailyList attaches an adapter and shows it.
        weatherListView.setVisibility(View.GONE);
        weatherRecyclerView = inflatedView.findViewById(R.id.weather_recycler_view);
        cardLayout = inflatedView.findViewById(R.id.weather_card_layout);
        setOnClickListener(this);
        if(weatherListView != null) {
            weatherListView.setOnItemClickListener(this);
        }
        if(mCardContainerType != 1) {
            // Divider decoration for the horizontal hourly list, using weather_divider_color;
            // added only for container types other than 1.
            WeatherDividerItemDecoration recyclerViewDecoration = new WeatherDividerItemDecoration(
                    AgentApplication.getContext(), LinearLayoutManager.HORIZONTAL, 1,
                    AgentApplication.getContext().getColor(R.color.weather_divider_color));
            recyclerViewDecoration.setDivider((new ColorDrawable(ContextCompat.getColor(mContext, R.color.weather_divider_color))));
            weatherRecyclerView.addItemDecoration(recyclerViewDecoration);
        }

        sourceView = inflatedView.findViewById(R.id.weather_card_foot);
        tempLine = inflatedView.findViewById(R.id.weather_temp_line);
        SpecialStateBaseUtil.forbidNightMode(weatherRecyclerView);
        if(sourceView != null) {
            // Footer shows the source icon and station name in the foot text colour, then
            // announces itself for talkback.
            sourceView.getImageViewIcon().setImageDrawable(mContext.getDrawable(R.drawable.weather_card_from_icon));
            TextView textViewName = sourceView.getTextViewName();
            textViewName.setTextColor(AgentApplication.getContext().getColor(R.color.weather_foot_text));
            textViewName.setText(getResources().getString(R.string.weather_meteorological_station));
            sourceView.announceTalkback();
        }
        if(mCardContainerType != 1) {
            // Registers for background bitmaps delivered to onBitmapChanged; onDetachedFromWindow
            // undoes this under the same type check.
            CardBackgroundManager.getInstance().addListener(this);
        }
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // Built from a font family name resource; used below for the temperature text on
        // non-tablet type 0 cards.
        Typeface digitTypeface = Typeface.create(mContext.getString(R.string.card_digit_typed_face), Typeface.NORMAL);
        this.cardData = cardData;
        // A null argument casts to null and skips the whole body; a different BaseCardData subtype
        // makes this cast throw.
        WeatherCardData weatherCardData = (WeatherCardData) cardData;
        if(weatherCardData != null) {

            // Reduces the observation time from "yyyy-MM-dd HH:mm" to its clock part, so a time
            // ending in 08:30 becomes "08:30"; it is only used for the icon choice below.
            String convertedTime = WeatherUtil.convertDateFormat(weatherCardData.getmWeatherInfo().getTime(), "yyyy-MM-dd HH:mm", "HH:mm");
            LogUtils2.debug("WeatherCardView", "mCardContainerType : " + mCardContainerType);
            if(mCardContainerType != 1){
                // A bitmap already cached for this data is shown at once; otherwise the data's
                // placeholder drawable fills in until onBitmapChanged supplies one.
                Bitmap bitmap = CardBackgroundManager.getInstance().getCachedBitmapFor(weatherCardData);
                if (bitmap == null) {
                    Drawable drawable = weatherCardData.getPlaceHolderDrawable();
                    backgroundPlaceholder.setBackground(drawable);
                    backgroundPlaceholder.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.GONE);
                } else {
                    backgroundImage.setVisibility(View.VISIBLE);
                    backgroundImage.setImageBitmap(bitmap);
                    backgroundPlaceholder.setVisibility(View.GONE);
                }
            }

            ImageView weatherIcon = inflatedView.findViewById(R.id.weather_icon);
            if (weatherIcon != null) {
                // The int from comparing the clock time with sunrise and sunset, together with the
                // icon code, picks the icon resource.
                int inTimeRange = WeatherUtil.isInTimeRange(convertedTime, weatherCardData.getmWeatherInfo().getSunRise(),weatherCardData.getmWeatherInfo().getSunSet());
                weatherIcon.setImageResource(WeatherUtil.getWeatherIconRes(weatherCardData.getmWeatherInfo().getIcon(), inTimeRange));
            }

            cityText = inflatedView.findViewById(R.id.weather_city);
            cityText.setText(weatherCardData.getmWeatherInfo().getLocation());

            SpannableStringBuilder ssb = formatDate(weatherCardData.getmWeatherInfo().getDate(), digitTypeface);
            LogUtils2.debug("WeatherCardView", "ssb = " + ssb);

            // Type 1 has its own date and week views; the other types append date and week to the
            // footer's bottom text, which type 2 then hides.
            if(mCardContainerType == 1){
                TextView dateText = inflatedView.findViewById(R.id.weather_date);
                TextView weekText = inflatedView.findViewById(R.id.weather_week);
                weekText.setText(weatherCardData.getmWeatherInfo().getWeek());
                dateText.setText(ssb);
            }else{
                sourceView.setBottomText(ssb + " " +weatherCardData.getmWeatherInfo().getWeek());
                sourceView.setBottomTextStyle(mContext.getColor(R.color.weather_foot_text), 10.0f);
                if(mCardContainerType == 2) {
                    sourceView.setBottomTextVisibility(false);
                }else{
                    sourceView.setBottomTextVisibility(true);
                }
            }

            TextView conditionText = inflatedView.findViewById(R.id.weather_condition);
            conditionText.setText(weatherCardData.getmWeatherInfo().getCondition());

            TextView featherText = inflatedView.findViewById(R.id.weather_pollution);
            TextView featherTextVertical = inflatedView.findViewById(R.id.weather_pollution_vertical);
            // Provisional air text; when both air views exist it is overwritten further down.
            if(featherText != null){
                featherText.setText("空气" + weatherCardData.getmWeatherInfo().getAir());
            }
            TextView temperatureText = inflatedView.findViewById(R.id.weather_temperature);
            // Tablets set variable font weights; on phones type 1 uses the HyQiHei typeface when
            // it loads, type 0 uses the digit typeface, and other types keep the layout's font.
            if (DeviceUtils.isTablet()) {
                if(mCardContainerType != 1) {
                    VarFontUtils.setFontWeight(temperatureText, 70, 700);
                    VarFontUtils.setFontWeight(conditionText, 65, 600);
                } else {
                    VarFontUtils.setFontWeight(temperatureText, 65, 600);
                    VarFontUtils.setFontWeight(conditionText, 65, 600);
                }
            } else {
                if (mCardContainerType == 1) {
                    Typeface typeface = FontsUtils.getHyQiHeiTypeface();
                    if (typeface != null) {
                        temperatureText.setTypeface(typeface);
                    }
                } else if (mCardContainerType == 0) {
                    temperatureText.setTypeface(digitTypeface);
                }
            }
            // May be replaced below when the data highlights humidity or air quality.
            temperatureText.setText(weatherCardData.getmWeatherInfo().getTemp() + "°");

            TextView temperatureRangeText = inflatedView.findViewById(R.id.weather_temperature_range);
            // Maximum comes first: a maximum of 30 and a minimum of 20 display as "30~20℃".
            temperatureRangeText.setText(weatherCardData.getmWeatherInfo().getMaxTemp() + "~" + weatherCardData.getmWeatherInfo().getMinTemp() + "℃");
            if (DeviceUtils.isTablet() && mCardContainerType == 1) {
                temperatureRangeText.setIncludeFontPadding(false);
            }

            LinearLayout alertLinear;
            TextView alertText;
            // Tablets outside type 1 use separate pad alert views.
            if (DeviceUtils.isTablet() && mCardContainerType != 1) {
                alertLinear = inflatedView.findViewById(R.id.weather_alert_pad);
                alertText = inflatedView.findViewById(R.id.weather_alert_text_pad);
            } else {
                alertLinear = inflatedView.findViewById(R.id.weather_alert);
                alertText = inflatedView.findViewById(R.id.weather_alert_text);
            }
            tailDividerOne = inflatedView.findViewById(R.id.weather_tail_divider_one);
            tailDividerTwo = inflatedView.findViewById(R.id.weather_tail_divider_two);
            // A non-empty warning is shown; with none, types 1 and 2 use INVISIBLE so the alert
            // keeps its space, while other types collapse it with GONE.
            if (!TextUtils.isEmpty(weatherCardData.getmWeatherInfo().getWarning())) {
                alertText.setText(weatherCardData.getmWeatherInfo().getWarning());
                alertLinear.setVisibility(View.VISIBLE);
            } else {
                if (mCardContainerType == 1 || mCardContainerType == 2) {
                    alertLinear.setVisibility(View.INVISIBLE);
                } else {
                    alertLinear.setVisibility(View.GONE);
                }
            }

            // Outside type 1 the highlight field can swap the main figure: "humidity" with
            // humidity 65 shows "65%", "air_pollution" shows the air value, and any other value
            // keeps the temperature.
            if (mCardContainerType != 1) {
                if (TextUtils.equals(weatherCardData.getmWeatherInfo().getHighLight(), "humidity")) {
                    temperatureText.setText(weatherCardData.getmWeatherInfo().getHumidity() + "%");
                } else if (TextUtils.equals(weatherCardData.getmWeatherInfo().getHighLight(), "air_pollution")) {
                    temperatureText.setText(weatherCardData.getmWeatherInfo().getAir());
                }
            }

            // Type 1 always binds the forecasts; other types only when showDetail is 1.
            if (mCardContainerType == 1) {
                bindDividers(weatherCardData);
            } else {
                if (weatherCardData.getmWeatherInfo().getShowDetail() == 1) {
                    bindDividers(weatherCardData);
                }
            }

            if(featherText != null && featherTextVertical != null) {
                if (TextUtils.isEmpty(weatherCardData.getmWeatherInfo().getAir())) {
                    featherText.setVisibility(GONE);
                    featherTextVertical.setVisibility(GONE);
                } else {
                    // At system font level 2 or more on phones, the air text moves to the vertical
                    // view and the horizontal one is hidden; an empty air value hides both.
                    if (FontSizeUtils.getSysFontLevel(mContext) >= 2 && !(DeviceUtils.isTablet())) {
                        featherText.setVisibility(GONE);
                        featherTextVertical.setVisibility(VISIBLE);
                        featherTextVertical.setText(mContext.getString(R.string.weather_today_weather, weatherCardData.getmWeatherInfo().getAir()));
                    } else {
                        featherText.setVisibility(VISIBLE);
                        featherTextVertical.setVisibility(GONE);
                        featherText.setText(mContext.getString(R.string.weather_today_weather, weatherCardData.getmWeatherInfo().getAir()));
                    }
                }
            }
            if (cardLayout != null && cityText != null) {
                // Talkback description built from the text as displayed, so the main figure may be
                // humidity or air rather than temperature, followed by min, max and condition.
                cardLayout.setContentDescription(mContext.getString(R.string.talkback_weather_content, cityText.getText().toString(), temperatureText.getText().toString(), weatherCardData.getmWeatherInfo().getMinTemp() + "℃", weatherCardData.getmWeatherInfo().getMaxTemp() + "℃", conditionText.getText().toString()));
            }
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4405, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The hourly adapter gets the card width on each layout pass; it stays null until
        // bindHourlyList has run.
        if (todayAdapter != null) {
            todayAdapter.setItemWidth(getWidth());
        }
    }

    private void bindDividers(WeatherCardData weatherCardData) {
        List<WeatherDailyInfo> weatherDailyInfo = weatherCardData.getmWeatherInfo().getWeatherDailyInfo();
        List<WeatherHourlyInfo> weatherHourlyInfo = weatherCardData.getmWeatherInfo().getWeatherHourlyInfo();
        // Tablets always hide the tail dividers; phones show them only when both hourly and daily
        // lists are non-null and non-empty.
        if(tailDividerTwo != null && tailDividerOne != null) {
            if (DeviceUtils.isTablet()) {
                tailDividerTwo.setVisibility(View.GONE);
                tailDividerOne.setVisibility(View.GONE);
            } else {
                SpecialStateBaseUtil.forbidNightMode(tailDividerTwo);
                SpecialStateBaseUtil.forbidNightMode(tailDividerOne);
                if (weatherHourlyInfo != null && weatherHourlyInfo.size() > 0 && weatherDailyInfo != null && weatherDailyInfo.size() > 0) {
                    tailDividerTwo.setVisibility(View.VISIBLE);
                    tailDividerOne.setVisibility(View.VISIBLE);
                } else {
                    tailDividerTwo.setVisibility(View.GONE);
                    tailDividerOne.setVisibility(View.GONE);
                }
            }
        }
        // Type 1 binds both lists; other types fall back to the daily list only when the hourly
        // list is null, so an empty but non-null hourly list still counts as bound.
        if (mCardContainerType == 1) {
            bindHourlyList(weatherCardData);
            bindDailyList(weatherCardData);
        } else {
            if (!bindHourlyList(weatherCardData)) {
                bindDailyList(weatherCardData);
            }
        }
    }

    private WeatherTodayAdapter todayAdapter;

    // shows the hourly forecast; returns false when there is no hourly list
    private boolean bindHourlyList(WeatherCardData weatherCardData) {
        List<WeatherHourlyInfo> weatherHourlyInfo = weatherCardData.getmWeatherInfo().getWeatherHourlyInfo();
        if (weatherHourlyInfo != null) {
            // A fresh layout manager and adapter replace any from an earlier bind.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            weatherRecyclerView.setLayoutManager(mLayoutManager);

            todayAdapter = new WeatherTodayAdapter(mContext, weatherHourlyInfo, weatherCardData.getmWeatherInfo().getSunRise(), weatherCardData.getmWeatherInfo().getSunSet(), mCardContainerType, weatherCardData.getmDeeplink());
            weatherRecyclerView.setAdapter(todayAdapter);
            weatherRecyclerView.setVisibility(View.VISIBLE);
            if (tempLine != null) {
                tempLine.setTempList(weatherCardData.getmWeatherInfo().getWeatherHourlyInfo());
                // Marks the entry nearest the observation time on the curve.
                tempLine.setNowTime(findNearestHourIndex(weatherCardData.getmWeatherInfo()));
                tempLine.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    private void bindDailyList(WeatherCardData weatherCardData) {
        List<WeatherDailyInfo> weatherDailyInfo = weatherCardData.getmWeatherInfo().getWeatherDailyInfo();
        if (weatherDailyInfo != null) {
            WeatherTomorrowAdapter tomorrowAdapter = new WeatherTomorrowAdapter(mContext, weatherDailyInfo, mCardContainerType);
            weatherListView.setAdapter(tomorrowAdapter);
            weatherListView.setVisibility(View.VISIBLE);
            if (tempLine != null) {
                tempLine.setVisibility(View.GONE);
            }
            // Consuming ACTION_MOVE keeps the list from handling drags, while other events return
            // false and pass on, so taps still reach onItemClick.
            weatherListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Walks neighbouring hourly entries: the first entry at or after the observation time wins,
     * and a time strictly between two entries picks the closer one, with ties going to the
     * earlier. With entries at 10:00 and 11:00, an observation at 10:20 gives the 10:00 index and
     * one at 10:40 gives the 11:00 index. Returns 0 for an empty time, fewer than two entries, or
     * a time at or past the last entry. The observation time lacks seconds, while hourly times
     * carry them.
     */
    private int findNearestHourIndex(WeatherInfo weatherInfo) {
        // 判空
        if (TextUtils.isEmpty(weatherInfo.getTime())) {
            return 0;
        }
        // 解析时间为毫秒
        long accessMillis = WeatherUtil.parseTimeToMillis(weatherInfo.getTime(), "yyyy-MM-dd HH:mm");

        // 遍历逐小时天气寻找最近小时
        for (int i = 0; i < weatherInfo.getWeatherHourlyInfo().size() - 1; i++) {
            WeatherHourlyInfo currentHour = weatherInfo.getWeatherHourlyInfo().get(i);
            WeatherHourlyInfo nextHour = weatherInfo.getWeatherHourlyInfo().get(i + 1);

            // 解析时间为毫秒
            long currentMillis = WeatherUtil.parseTimeToMillis(currentHour.getTime(), "yyyy-MM-dd HH:mm:ss");
            long nextMillis = WeatherUtil.parseTimeToMillis(nextHour.getTime(), "yyyy-MM-dd HH:mm:ss");

            if (currentMillis >= accessMillis) {
                return i;
            } else if (currentMillis < accessMillis && nextMillis > accessMillis) {
                return (accessMillis - currentMillis <= nextMillis - accessMillis) ? i : i + 1;
            }
        }
        return 0;
    }

    private SpannableStringBuilder formatDate(String date, Typeface typeface) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The date pattern comes from a string resource, so parsing follows that resource's
        // format.
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.weather_date_format));
        Date d = null;
        try {
            if (!TextUtils.isEmpty(date)) {
                d = sdf.parse(date);
            }
        } catch (ParseException e) {

            // A parse failure leaves d null, so the raw string is shown below.
            LogUtils2.error("WeatherCardView", e.getMessage());
        }
        if (d != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d);
            // Calendar.MONTH counts from zero, hence the plus one.
            String month = String.valueOf(cal1.get(Calendar.MONTH) + 1);
            String day = String.valueOf(cal1.get(Calendar.DATE));
            ssb.append(month).append(mContext.getString(R.string.month)).append(day).append(mContext.getString(R.string.day));
            // Digit spans cover the month and day numbers; the second span's offsets assume each
            // label is one character. With month 3, day 15 and one-character labels the text has
            // length 5 and the spans cover [0,1) and [2,4).
            ssb.setSpan(new TypefaceSpan(mContext.getString(R.string.card_digit_typed_face)), 0, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TypefaceSpan(mContext.getString(R.string.card_digit_typed_face)), month.length() + 1, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (date != null) {
            ssb.append(date);
        }
        return ssb;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (cardData != null && cardData instanceof WeatherCardData) {
            WeatherUtil.queryWeather(((WeatherCardData) cardData).getmDeeplink());
        }
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        // The new bitmap is shown; for type 0 the placeholder fades out, fillAfter keeps it faded,
        // and the end callback then removes it with GONE. Other types leave the placeholder as it
        // is.
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setImageBitmap(bitmap);
        if (mCardContainerType == 0) {
            Animation placeholderAnimation = FullScreenAnimationUtil.createFadeAnimation(false);
            placeholderAnimation.setFillAfter(true);
            placeholderAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.info("WeatherCardView", "showCardBackground onAnimationEnd");
                    backgroundPlaceholder.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            backgroundPlaceholder.startAnimation(placeholderAnimation);
        }

    }

    @Override
    public void onBitmapCleared(Bitmap bitmap) {

    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // Rebinds the hourly items with the large layout when the device is in landscape.
        if (todayAdapter != null) {
            boolean isLandscape = SpecialStateBaseUtil.isLandscape();
            todayAdapter.setLargeLayout(isLandscape);
            todayAdapter.notifyDataSetChanged();
        }
    }
}
