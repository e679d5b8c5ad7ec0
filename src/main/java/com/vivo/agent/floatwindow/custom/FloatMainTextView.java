/*
 * Picks and shows a greeting tip for the floating window's main text. With internationalization
 * set, showTip draws from the default tip array. Otherwise it first uses a tip configured for the
 * current hour, and if none exists it takes an index range of the time-of-day tip array by hour.
 * pickTipIndex keeps the last period, index and repeat count across calls, so one tip can return
 * on consecutive calls within a period.
 */
package com.vivo.agent.floatwindow.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.agent.R;
import com.vivo.agent.model.FloatWindowFirstTipsModel;
import com.vivo.agent.model.bean.FloatWindowFirstTipsBean;
import com.vivo.agent.util.LogUtils2;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 主文本view
 */
public class FloatMainTextView extends AppCompatTextView {

    private final String TAG = "MinFloat-FloatMainTextView";
    private Context context;
    private final int MAX_REPEAT = 2; // 每个场景内允许重复展示的最大次数
    /**
     * These three fields are shared by every pickTipIndex call; mTimePeriod starts empty, so the
     * first call always picks a new index.
     */
    private int repeatCount = 0;
    private String mTimePeriod = "";
    private int lastTipIndex = -1;

    public FloatMainTextView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public FloatMainTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FloatMainTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Shows the tip for the time of day, or with internationalization one of the default tips.
     */
    public void showTip(boolean internationalization) {
        setText(internationalization ? getDefaultTip() : getCurrentPeriodTip());
    }

    /**
     * For example, hour 20 picks from indices 8 to 10, hour 2 from 11 to 14, hour 10 from 15 to
     * 16, and hour 4 also falls in the 15 to 16 range.
     */
    private String getCurrentPeriodTip() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 优先使用当前小时配置的提示
        String tip = getFirstTipForHour(hour);
        if (!TextUtils.isEmpty(tip)) {
            return tip;
        }

        int tipsTextId;
        String period = "other";
        if (hour >= 4 && hour < 23) {
            // 上午 5-8 点 (文案 0-3)
            if (hour >= 5 && hour < 9) {
                period = "morning";
                tipsTextId = pickTipIndex(0, 4, period);
                // 中午 12-13 点 (文案 4-7)
            } else if (hour >= 12 && hour < 14) {
                period = "noon";
                tipsTextId = pickTipIndex(4, 8, period);
            // 晚上 19-22 点 (文案 8-10)
            } else if (hour >= 19 && hour < 23) {
                tipsTextId = pickTipIndex(8, 11, "evening");
                period = "evening";
            // 其他白天时间 (文案 15-16)
            } else {
                tipsTextId = pickTipIndex(15, 17, period);
            }
        // 深夜 (文案 11-14)
        } else {
            period = "night";
            tipsTextId = pickTipIndex(11, 15, period);
        }

        String[] tips = context.getResources().getStringArray(R.array.float_main_tips);

        String tipString = null;
        // An index beyond the array yields null, so setText(null) shows no text.
        if (tipsTextId < tips.length) {
            tipString = tips[tipsTextId];
        }
        LogUtils2.info(TAG, "current hour: " + hour + ", period: " + period +
                ", tipsTextId: " + tipsTextId + ", tip:" + tipString);
        return tipString;
    }

    private String getDefaultTip() {
        String[] tips = context.getResources().getStringArray(R.array.float_main_default_tips);
        // The range covers the whole default array.
        int index = pickTipIndex(0, tips.length, "default");
        return index < tips.length ? tips[index] : null;
    }

    /**
     * Returns a random entry of the configured contents for this hour, or null when there is no
     * bean or the list is empty.
     */
    private String getFirstTipForHour(int hour) {
        long millis = System.currentTimeMillis();
        FloatWindowFirstTipsBean tipsBean = new FloatWindowFirstTipsModel().getTipsContent(millis, hour);
        if (tipsBean != null) {
            List<String> contents = tipsBean.getContent();
            if (contents != null && contents.size() > 0) {
                int size = contents.size();
                if (size > 1) {
                    return contents.get(new Random().nextInt(size));
                } else {
                    return contents.get(0);
                }
            }
        }
        return null;
    }

    private int pickTipIndex(int start, int end, String period) {
        // A fresh pick is followed by at most two reused calls: counts 0 and 1 pass the test, and
        // the fourth call in a row picks again. An index of 0 is never reused.
        if (period.equals(mTimePeriod) && lastTipIndex > 0 && repeatCount < MAX_REPEAT) {
            repeatCount++;
            repeatCount = repeatCount % 4;
            LogUtils2.info(TAG, "repeat count: " + repeatCount + ", return last tips index: " + lastTipIndex +
                     ", mTimePeriod: " + mTimePeriod);
            return lastTipIndex;
        }
        mTimePeriod = period;
        // For start 8 and end 11, nextInt(11) gives 0 to 10, modulo 3 gives 0 to 2, and adding 8
        // gives 8 to 10.
        int random = new Random().nextInt(end) % (end - start) + start;
        LogUtils2.info(TAG, "random: " + random);
        lastTipIndex = random;
        repeatCount = 0;
        return random;
    }
}
