package com.vivo.agent.view.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.vivo.agent.base.business.recordview.RecycleSurfaceView;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ResourceUtil;

import java.util.List;

/**
 * The record button's surface: it loops the idle frames (sequence 3) or the processing frames
 * (sequence 4) of ResourceUtil, one frame per tick.
 */
public class RecordSurfaceView extends RecycleSurfaceView {
    private static final long FRAME_INTERVAL_MS = 33;

    private String tag = "RecordSurfaceView";
    private List<Integer> frames;
    private int index;
    private boolean rendering;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!rendering) {
                return;
            }
            drawNextFrame();
            postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public RecordSurfaceView(Context context) {
        super(context);
    }

    public RecordSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTAG(String tag) {
        super.setTAG(tag);
        this.tag = tag;
    }

    public void startIdleAnimation() {
        startFrames(3);
    }

    public void startProcessingAnimation() {
        startFrames(4);
    }

    private void startFrames(int scene) {
        LogUtils.debug(tag, "startFrames " + scene);
        stopRender();
        frames = ResourceUtil.getFrameResIds(scene);
        index = 0;
        rendering = true;
        post(frameTask);
    }

    /** Stops the frame loop; the last frame stays on the surface. */
    public void pauseSurface() {
        rendering = false;
        removeCallbacks(frameTask);
    }

    public void stopRender() {
        pauseSurface();
        stopRendering();
    }

    public int getCurrentIndex() {
        return index;
    }

    public int getProcessingWidth() {
        Drawable first = firstProcessingFrame();
        return first != null ? first.getIntrinsicWidth() : getWidth();
    }

    public int getProcessingHeight() {
        Drawable first = firstProcessingFrame();
        return first != null ? first.getIntrinsicHeight() : getHeight();
    }

    private Drawable firstProcessingFrame() {
        List<Integer> processing = ResourceUtil.getFrameResIds(4);
        if (processing == null || processing.isEmpty()) {
            return null;
        }
        return ContextCompat.getDrawable(getContext(), processing.get(0));
    }

    public void setSurfaceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    public void setSurfacePosition(int x, int y) {
        setX(x);
        setY(y);
    }

    private void drawNextFrame() {
        // The holder may give no surface before one is created.
        Surface surface = getHolder().getSurface();
        if (frames == null || frames.isEmpty() || surface == null || !surface.isValid()) {
            return;
        }
        index = (index + 1) % frames.size();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frames.get(index));
        Canvas canvas = null;
        try {
            canvas = getHolder().lockCanvas();
            if (canvas != null && bitmap != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int left = (getWidth() - bitmap.getWidth()) / 2;
                int top = (getHeight() - bitmap.getHeight()) / 2;
                canvas.drawBitmap(bitmap, null,
                        new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), null);
            }
        } catch (Exception e) {
            LogUtils.e(tag, "drawNextFrame failed: " + e);
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
