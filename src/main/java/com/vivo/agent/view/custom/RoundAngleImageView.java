/*
 * Image view that cuts rounded corners in three steps: it draws itself into an offscreen ARGB_8888
 * bitmap of a configured size, erases corner wedges with a DST_OUT paint, and then draws that
 * bitmap scaled into a destination rectangle on the real canvas. setCornerConfig chooses the
 * radius, the corner mode, the bitmap size and the destination insets. It must run before the
 * first draw, because initView leaves the bitmap size at 0 and Bitmap.createBitmap rejects a zero
 * width or height. Each corner helper builds one wedge from the bitmap size and the radius fields.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.agent.base.util.DensityUtils;

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * cornerPaint erases whatever it covers (DST_OUT). clearPaint has no transfer mode, so the
     * finished bitmap is composited normally.
     */
    private Paint cornerPaint, clearPaint;
    /**
     * Radius in raw pixels until setCornerConfig replaces it with a dp value converted to pixels.
     * radiusY is always set equal to radiusX.
     */
    private int radiusX = 24;
    private int radiusY = 24;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /**
     * Size of the offscreen bitmap in pixels. View content beyond this size is cut off, and the
     * corner paths are placed against these edges rather than against the view's own size.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int cornerMode = 1;//1:四个角都圆角 2：上面两个角圆角 4：下面两个角圆角
    /**
     * Kept for the dp conversions in setCornerConfig.
     */
    private Context context;

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // corner paint
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // clear paint
        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        // default padding
        bitmapWidth = DensityUtils.dpToPx(context,0);
        bitmapHeight = DensityUtils.dpToPx(context,0);
        paddingLeft = DensityUtils.dpToPx(context,0);
        paddingTop = DensityUtils.dpToPx(context,0);
        paddingRight = DensityUtils.dpToPx(context,0);
        paddingBottom = DensityUtils.dpToPx(context,0);
    }



    /**
     * Mode 3 uses a 300x150dp bitmap with 10dp side insets. With bottomHasMargin, mode 3 also gets
     * a bottom inset of -10dp, which extends the destination 10dp past the bitmap height. Every
     * other mode uses 320x160dp with no insets. Mode 3 matches no case in draw, so no corners are
     * cut in that mode.
     */
    public void setCornerConfig(boolean bottomHasMargin,int showCorner,int radius){
        radiusX = DensityUtils.dpToPx(context,radius);
        radiusY = radiusX;
        cornerMode = showCorner;
        if (cornerMode == 3) {
            bitmapWidth = DensityUtils.dpToPx(context,300);
            bitmapHeight = DensityUtils.dpToPx(context,150);
            paddingLeft = DensityUtils.dpToPx(context,10);
            paddingTop = 0;
            paddingRight = DensityUtils.dpToPx(context,10);
            if (bottomHasMargin) {
                paddingBottom = DensityUtils.dpToPx(context,-10);
            } else {
                paddingBottom = 0;
            }
        } else {
            bitmapWidth = DensityUtils.dpToPx(context,320);
            bitmapHeight = DensityUtils.dpToPx(context,160);
            paddingLeft = 0;
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap is allocated for every frame and recycled at the end of draw.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The view renders into the bitmap's canvas, so the corners are erased from the rendered
        // image before it reaches the screen.
        super.draw(c);

        switch (cornerMode) {
            case 1://四个角都圆角
                drawTopLeftCorner(c);
                drawTopRightCorner(c);
                drawBottomLeftCorner(c);
                drawBottomRightCorner(c);
                break;
            case 2://只显示上面两个角圆角
                drawTopLeftCorner(c);
                drawTopRightCorner(c);
                break;
            case 4:// 显示下面两个角圆角 上面两个直角式
                drawBottomLeftCorner(c);
                drawBottomRightCorner(c);
                break;
        }
        // The bitmap is stretched into this rect. The right edge comes from the view width, but
        // the bottom comes from bitmapHeight. For example, mode 3 with bottomHasMargin in a
        // 360dp-wide view gives the rect (10dp, 0, 350dp, 160dp).
        canvas.drawBitmap(bitmap, null, new Rect(paddingLeft
                        ,paddingTop,
                        getWidth() - paddingRight
                        ,bitmapHeight - paddingBottom), clearPaint);

        bitmap.recycle();
    }


    /**
     * top left corner
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // The wedge runs from (0, radiusY) up to the corner and across to (radiusX, 0). The arc
        // then starts at the top of the circle and sweeps -90 degrees back to its left point, so
        // only the area outside the quarter circle is erased. With radius 24 the arc oval is (0,
        // 0, 48, 48).
        path.moveTo(0,radiusY);
        path.lineTo(0,0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * bottom left corner
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        // Mirror of the top-left wedge against the bitmap's bottom edge. The arc sweeps from the
        // circle's bottom point (90 degrees) to its left point (180 degrees), ending where the
        // path began.
        path.moveTo(0, bitmapHeight - radiusY);
        path.lineTo(0,bitmapHeight);
        path.lineTo(radiusX, bitmapHeight);
        path.arcTo(new RectF(0, bitmapHeight - radiusY * 2, 0 + radiusX * 2, bitmapHeight), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * bottom right corner
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        // The path starts at the arc's bottom point, passes through the corner to the right point,
        // and the arc from 0 to 90 degrees returns to the start.
        path.moveTo(bitmapWidth - radiusX, bitmapHeight);
        path.lineTo(bitmapWidth,bitmapHeight);
        path.lineTo(bitmapWidth, bitmapHeight - radiusY);
        path.arcTo(new RectF(bitmapWidth - radiusX * 2, bitmapHeight - radiusY * 2, bitmapWidth, bitmapHeight), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * top right corner
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        // The path starts at the right point, passes through the corner to the top point, and the
        // arc from -90 sweeping 90 degrees returns to the start.
        path.moveTo(bitmapWidth,radiusY);
        path.lineTo(bitmapWidth,0);
        path.lineTo(bitmapWidth - radiusX, 0);
        path.arcTo(new RectF(bitmapWidth - radiusX * 2, 0, bitmapWidth, 0 + radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Every constructor runs initView, so the paints exist before any draw.
     */
    public RoundAngleImageView(Context context) {
        super(context);
        initView(context,null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
}
