package com.vivo.agent.view.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the screen-reading guide. The chosen page's dot is drawn opaque, the others
 * faded.
 */
public class ScreenGuideIndicator extends View {
    private static final int DOT_COUNT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int choosePosition;

    public ScreenGuideIndicator(Context context) {
        this(context, null);
    }

    public ScreenGuideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setChoosePosition(int position) {
        choosePosition = position;
        invalidate();
    }

    public int getChoosePosition() {
        return choosePosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        if (radius <= 0) {
            return;
        }
        float gap = radius * 4;
        float start = (getWidth() - gap * (DOT_COUNT - 1)) / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setAlpha(i == choosePosition ? 255 : 77);
            canvas.drawCircle(start + i * gap, radius, radius, paint);
        }
    }
}
