package com.vivo.agent.base.business.recordview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ResourceUtil;

import java.util.List;

/**
 * Surface that plays the idle icon animation (frame sequence 3 of ResourceUtil) in a loop while
 * rendering, one frame per tick.
 */
public class IdleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final long FRAME_INTERVAL_MS = 33;

    private String tag = "IdleSurfaceView";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Integer> frames;
    private int frameIndex;
    private boolean animating;
    private boolean surfaceReady;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            advanceFrame();
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public IdleSurfaceView(Context context) {
        this(context, null);
    }

    public IdleSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frames = ResourceUtil.getFrameResIds(3);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    /** Starts the frame loop; a running loop is left as it is. */
    public void startRendering() {
        if (animating) {
            return;
        }
        LogUtils.debug(tag, "startRendering");
        animating = true;
        handler.post(frameTask);
    }

    public void stopRendering() {
        LogUtils.debug(tag, "stopRendering");
        stopAnimation();
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(frameTask);
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Moves to the next frame (wrapping round) and draws it. */
    public void advanceFrame() {
        if (frames == null || frames.isEmpty()) {
            return;
        }
        frameIndex = (frameIndex + 1) % frames.size();
        drawAnimationFrame();
    }

    /** Draws the current frame once. */
    public void drawAnimationFrame() {
        if (!surfaceReady || frames == null || frames.isEmpty()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frames.get(frameIndex));
        Canvas canvas = null;
        try {
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            drawFrame(canvas, bitmap);
        } catch (Exception e) {
            LogUtils.e(tag, "drawAnimationFrame failed: " + e);
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /** Draws one frame centred in the view; subclasses lay it out their own way. */
    protected void drawFrame(Canvas canvas, Bitmap srcBitmap) {
        if (canvas == null || srcBitmap == null) {
            return;
        }
        int left = (getWidth() - srcBitmap.getWidth()) / 2;
        int top = (getHeight() - srcBitmap.getHeight()) / 2;
        canvas.drawBitmap(srcBitmap, null,
                new Rect(left, top, left + srcBitmap.getWidth(), top + srcBitmap.getHeight()), null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        drawAnimationFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopAnimation();
    }
}
