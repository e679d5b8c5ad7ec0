package com.vivo.agent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.agent.model.bean.weather.WeatherHourlyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The hourly temperature curve under the hourly forecast; the point of the current hour is
 * marked.
 */
public class WeatherLineView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> temps = new ArrayList<>();
    private int nowIndex;

    public WeatherLineView(Context context) {
        this(context, null);
    }

    public WeatherLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(Color.WHITE);
        pointPaint.setColor(Color.WHITE);
    }

    /** Entries whose temperature is not a number are left out. */
    public void setTempList(List<WeatherHourlyInfo> hourlyInfos) {
        temps.clear();
        if (hourlyInfos != null) {
            for (WeatherHourlyInfo info : hourlyInfos) {
                try {
                    temps.add(Float.parseFloat(info.getTemp()));
                } catch (NumberFormatException | NullPointerException e) {
                    // not a temperature
                }
            }
        }
        invalidate();
    }

    public void setNowTime(int index) {
        this.nowIndex = index;
        invalidate();
    }

    public int getNowTime() {
        return nowIndex;
    }

    public List<Float> getTemps() {
        return temps;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = temps.size();
        if (count == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float t : temps) {
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        float range = max - min == 0 ? 1 : max - min;
        float step = (float) getWidth() / count;
        float padding = getHeight() * 0.2f;
        float usable = getHeight() - 2 * padding;
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = step * i + step / 2;
            float y = padding + usable * (max - temps.get(i)) / range;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i == nowIndex) {
                canvas.drawCircle(x, y, 6f, pointPaint);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
