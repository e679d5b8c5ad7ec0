/*
 * Plays a frame-by-frame animation on a translucent SurfaceView drawn on top, decoding one image
 * per tick from resource ids or file paths. A Handler message loop sets the pace: each
 * MESSAGE_DRAW makes advanceFrame queue the next tick sampleTime ms later and post drawFrame to
 * the main thread. drawFrame locks the canvas, decodes the frame at currentIndex into a reused
 * bitmap, scales it to the view and advances the index. The loop keeps going only while the
 * surface exists and startAnimation has set running; stopAnimation, surfaceDestroyed or the
 * animMaxDuration release message end it. surfaceChanged sizes the view from the first image and
 * creates the decode buffer.
 */
package com.vivo.agent.specialanimation.frameanimation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ResourceUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected String logTag =  "FrameSurfaceView";
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; advanceFrame stops rescheduling while
     * it is false.
     */
    protected boolean surfaceReady = false;
    /**
     * Index of the next frame to draw; drawFrame increments it after every locked canvas and wraps
     * or clamps it, and surfaceDestroyed resets it to 0.
     */
    protected int currentIndex = 0;

    protected final SurfaceHolder surfaceHolder;
    /**
     * Drives the frame loop; it is built without a Looper argument, so it uses the looper of the
     * thread that constructs the view.
     */
    private final Handler handler;
    /**
     * Decode buffer created in surfaceChanged and reused through decodeOptions.inBitmap; drawFrame
     * reassigns it to each decoded result and surfaceDestroyed recycles it.
     */
    protected Bitmap frameBitmap;
    /**
     * 1.当这个数组中的元素有值时，依次遍历数组中的元素
     * 2.当repeat为true时，设置resourceId，此时會循环显示数组中的元素
     */
    protected List<Integer> resourceIds = new ArrayList<>();
    /**
     * Frame image file paths set by initAnimation; surfaceChanged also uses the first one to fix
     * the view's height.
     */
    protected List<String> resourcePaths = new ArrayList<>();
    /**
     * Set by notifyAnimationEnd so the end listener fires once per play; a fresh startAnimation
     * clears it.
     */
    private boolean endNotified = false;
    /**
     * True once a non-repeat play has gone past the last frame; from then on nothing is decoded
     * from the current index.
     */
    private boolean reachedEnd = false;
    private Message pendingMessage;
    /**
     * Ticks still to pass before drawing resumes after the first drawn frame; advanceFrame counts
     * it down, and it is reloaded from startOffsetFrame on each start and each wrap.
     */
    private int remainingOffsetFrames = 0;

    /**
     * Null until surfaceChanged, which sets inBitmap on it so that each decode reuses
     * frameBitmap's memory.
     */
    protected BitmapFactory.Options decodeOptions = null;
    /**
     * Milliseconds between ticks: 0x10 gives 16 ms unless initAnimation sets another value.
     */
    protected long sampleTime = 0x10;
    /**
     * Set by startAnimation and cleared by stopAnimation; advanceFrame reschedules only while it
     * is set.
     */
    protected boolean running = false;

    /**
     * 1.当repeat为true时，循环绘制，每次绘制都是从resourceIds中取一张，直到stops
     * 2.当repeat为false时，依次遍历resourceIds数组中的元素
     */
    private boolean repeat = true;
    /**
     * Number of ticks, counting the first draw, for which the first frame stays on screen before
     * the next frame is drawn; see advanceFrame.
     */
    private int startOffsetFrame = 0;

    /**
     * 在repeat为false的情况下
     * true 图像一直为最后一帧
     * false 图像为第一帧
     */
    private boolean fillAfter = false;// 是否保持动画打完之后的状态

    /**
     * 监听动画结束的listener
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
    /**
     * Called on the main thread when a non-repeat file-path play reaches its last frame.
     */
    private OnAnimationEndListener animationEndListener = null;
    /**
     * When true, drawFrame exempts each locked canvas from night mode, as the constructor already
     * does for the view.
     */
    private boolean forbiddenNightMode = true;

    /**
     * 渲染的最大时长
     */
    private int animMaxDuration = -1;

    /**
     * 图片高度
     */
    private int finalHeight = 0;

    public FrameSurfaceView(Context context) {
        this(context, null);
    }

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Z-order on top plus the TRANSLUCENT format let the transparent-cleared canvas show whatever
     * lies beneath the view.
     */
    public FrameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new FrameHandler(this);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        this.setZOrderOnTop(true);
        SpecialStateBaseUtil.forbidNightMode(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils2.d(logTag, "surfaceCreated: ");

        // 当resourceIds和resourcePaths都为空的时候就直接return
        if (resourceIds == null && resourcePaths == null) {
            LogUtils2.e(logTag, "surfaceCreated: 图片资源为空");
            return;
        }
        surfaceReady = true;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils2.d(logTag, "surfaceChanged width: "+ width + ", height: "+ height + ", mFinalHeight = " + finalHeight);

        // Height follows the first image's aspect ratio at the real screen width: a 540x960 image
        // on a 1080-wide screen gives 1080*960/540 = 1920.
        if (resourcePaths != null && resourcePaths.size() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(resourcePaths.get(0));
            int widthTmp = DensityUtils.getRealScreenWidth(AgentApplication.getContext());
            LogUtils2.i(logTag, "surfaceChanged bitmap.getHeight() = " + bitmap.getHeight() + ", bitmap.getWidth() = " + bitmap.getWidth());
            finalHeight = (int) (((double)widthTmp * (double)bitmap.getHeight()) / (double)bitmap.getWidth());
            LogUtils2.i(logTag, "surfaceChanged widthTmp = " + widthTmp+ ", mFinalHeight = " + finalHeight);
        }

        LogUtils2.d(logTag, "surfaceChanged 1111");
        // With no file paths, finalHeight keeps its last value (0 on the first call), and the
        // view's height is set to that.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = finalHeight;
        this.setLayoutParams(lp);

        // Buffer of (2*width+1) x (2*finalHeight+1) ARGB_8888 pixels, for example 2161 x 3841 for
        // a 1080 x 1920 surface.
        frameBitmap = Bitmap.createBitmap(width * 2 + 1, finalHeight * 2 + 1, Bitmap.Config.ARGB_8888);
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inBitmap = frameBitmap;
        // Removing before sending keeps a single draw tick queued, so a repeated surface change
        // does not start a second tick chain.
        handler.removeMessages(MessageWhat.MESSAGE_DRAW);
        handler.sendEmptyMessage(MessageWhat.MESSAGE_DRAW);

        // Arms the cutoff that stops the loop animMaxDuration ms after the surface is sized; the
        // default of -1 leaves it off.
        if (animMaxDuration > 0) {
            handler.removeMessages(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW);
            handler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW, animMaxDuration);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils2.d(logTag, "surfaceDestroyed");
        // Clearing surfaceReady stops advanceFrame from rescheduling; the index restarts at 0, and
        // the next surfaceChanged builds a new buffer after this one is recycled.
        surfaceReady = false;
        currentIndex = 0;
        handler.removeMessages(MessageWhat.MESSAGE_DRAW);
        if (animMaxDuration > 0) {
            handler.removeMessages(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW);
        }
        recycleBitmap(frameBitmap);
    }

    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void startAnimation() {

        LogUtils2.d(logTag, "startAnimation: " + currentIndex);
        running = true;
        // A fresh start resumes from the index saved in RecordStatusManager and then clears it
        // there, so it is used once. It also clears the end flags, so the frames are decoded and
        // the end is reported again.
        if (currentIndex == 0) {
            currentIndex = RecordStatusManager.getInstance().getAnimationIndex();
            RecordStatusManager.getInstance().setAnimationIndex(0);
            reachedEnd = false;
            endNotified = false;
        }

        // The offset delay is reloaded on every start, not only on fresh ones, and the first tick
        // is sent at once after older ticks are dropped.
        remainingOffsetFrames = startOffsetFrame;
        handler.removeMessages(MessageWhat.MESSAGE_DRAW);
        handler.sendEmptyMessage(MessageWhat.MESSAGE_DRAW);

        if (animMaxDuration > 0) {
            handler.removeMessages(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW);
            handler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW, animMaxDuration);
        }
    }

    /**
     * Clears running and pending ticks but keeps currentIndex, so a later startAnimation resumes
     * where playback stopped instead of loading the saved index.
     */
    public void stopAnimation() {
        LogUtils2.d(logTag, "stopAnimation");
        handler.removeMessages(MessageWhat.MESSAGE_DRAW);
        if (animMaxDuration > 0) {
            handler.removeMessages(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW);
        }
        running = false;
    }


    /**
     * Runs on the main thread. Repeat mode wraps to index 0 once currentIndex passes size-1.
     * Non-repeat mode clamps to size-1 and keeps drawing the last decoded bitmap.
     */
    private void drawFrame() {
        Canvas lockCanvas = surfaceHolder.lockCanvas();

        if (!surfaceHolder.getSurface().isValid()) {
            return;
        }

        try {
            if (lockCanvas != null) {
                if (forbiddenNightMode) {
                    SpecialStateBaseUtil.forbidCanvasNightMode(lockCanvas);
                }
                // Clears the whole canvas to transparent every tick, so pixels of the previous
                // frame don't remain where the new frame is transparent.
                lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (isRepeat()) {
                    if (resourceIds.size() > 0) {
                        // Wrap example: with 5 ids, index 5 becomes 0 and the offset delay is
                        // reloaded, so each loop holds its first frame again.
                        if (currentIndex >= resourceIds.size()) {
                            currentIndex = 0;
                            remainingOffsetFrames = startOffsetFrame;
                        }

                        frameBitmap = BitmapFactory.decodeResource(getResources(), resourceIds.get(currentIndex), decodeOptions);
                        drawFrameBitmap(lockCanvas, frameBitmap);
                    } else if (resourcePaths.size() > 0) {
                        if (currentIndex >= resourcePaths.size()) {
                            currentIndex = 0;
                            remainingOffsetFrames = startOffsetFrame;
                        }

                        frameBitmap = BitmapFactory.decodeFile(resourcePaths.get(currentIndex), decodeOptions);
                        drawFrameBitmap(lockCanvas, frameBitmap);
                    }
                } else {
                    if (resourceIds.size() > 0) {
                        // Clamp example: with 5 ids, index 5 becomes 4 and reachedEnd is set; from
                        // then on the index moves between 4 and 5 because finally increments it.
                        if (currentIndex >= resourceIds.size()) {
                            currentIndex = resourceIds.size() - 1;
                            reachedEnd = true;
                        }

                        if (!reachedEnd) {
                            frameBitmap = BitmapFactory.decodeResource(getResources(), resourceIds.get(currentIndex), decodeOptions);
                        } else if (!fillAfter) {
                            // Without fillAfter, frame 0 is drawn once the end is reached.
                            frameBitmap = BitmapFactory.decodeResource(getResources(), resourceIds.get(0), decodeOptions);
                        }
                        drawFrameBitmap(lockCanvas, frameBitmap);
                    } else if (resourcePaths.size() > 0) {

                        // The end is reported on the tick that draws the last path (index size-1),
                        // through the main thread; notifyAnimationEnd sets endNotified, so later
                        // ticks skip this.
                        if (!endNotified && currentIndex >= resourcePaths.size() - 1) {
                            TaskExecutor.getInstance().scheduleOnMain(this::notifyAnimationEnd);
                        }

                        if (currentIndex >= resourcePaths.size()) {
                            currentIndex = resourcePaths.size() - 1;
                            reachedEnd = true;
                        }

                        // Unlike the id branch, fillAfter is not consulted here.
                        if (!reachedEnd) {
                            frameBitmap = BitmapFactory.decodeFile(resourcePaths.get(currentIndex), decodeOptions);
                        }
                        drawFrameBitmap(lockCanvas, frameBitmap);
                    }
                }
            }
        } catch (Exception e) {
            // A failing decode or draw is only logged; finally still advances the index and posts
            // the canvas, so that frame is skipped.
            LogUtils2.d(logTag, "drawAnimation exception " + e.getMessage());
        } finally {
            if (lockCanvas != null) {
                currentIndex++;
                surfaceHolder.unlockCanvasAndPost(lockCanvas);
            }
        }
    }

    private void notifyAnimationEnd() {
        if (animationEndListener != null) {
            animationEndListener.onAnimationEnd();
        }
        endNotified = true;
    }

    /**
     * 初始化动画数据资源
     * @param sampleTime 每帧绘制时间
     * @param resource 资源
     * @param animationEndListener 动画结束监听
     */
    public void initAnimation(int type, int sampleTime, String resource, OnAnimationEndListener animationEndListener) {
        this.sampleTime = sampleTime;
        this.animationEndListener = animationEndListener;

        // Only type 7 loads file paths, and an empty lookup result leaves the previous paths in
        // place; other types change only the timing and the listener.
        if (type == 7) {
            List<String> list = ResourceUtil.getResourcePaths(type, resource);
            if (list.size() > 0) {
                resourcePaths = list;
            }
        }

        LogUtils2.i(logTag, "initAnimation type = " + type + ", sampleTime = " + sampleTime + ", resFilePath = " + resource + ", mBitmapResourcePaths.size() = " + resourcePaths.size());
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getStartOffsetFrame() {
        return startOffsetFrame;
    }

    public void setStartOffsetFrame(int startOffsetFrame) {
        this.startOffsetFrame = startOffsetFrame;
        // The remaining count is reset as well, so a new offset applies from the next tick even
        // without a restart.
        this.remainingOffsetFrames = startOffsetFrame;
    }

    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public void setForbiddenNightMode(boolean forbiddenNightMode) {
        this.forbiddenNightMode = forbiddenNightMode;
    }

    /**
     * Does nothing here; FrameView overrides it to stop playback.
     */
    public void destroy() {
    }

    private void advanceFrame() {
        // Each tick queues its successor first, so the pace stays at sampleTime even when drawing
        // is skipped; asynchronous messages are not held back by sync barriers.
        if (surfaceReady && running) {
            pendingMessage = handler.obtainMessage(MessageWhat.MESSAGE_DRAW);
            pendingMessage.setAsynchronous(true);
            handler.sendMessageAtTime(pendingMessage, SystemClock.uptimeMillis() + sampleTime);
            // startOffsetFrame
            if (remainingOffsetFrames > 0) {
                if (remainingOffsetFrames-- < startOffsetFrame) {
                    return;
                }
            }
            TaskExecutor.getInstance().scheduleOnMain(this::drawFrame);
        }
    }

    /**
     * Holds the view weakly, so queued messages don't keep the view alive; if the reference is
     * cleared, the loop simply ends.
     */
    private static class FrameHandler extends Handler {
        private final WeakReference<FrameSurfaceView> viewRef;

        FrameHandler(FrameSurfaceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageWhat.MESSAGE_DRAW:
                    // Drops any duplicate draw ticks before advanceFrame queues exactly one
                    // successor.
                    removeMessages(MessageWhat.MESSAGE_DRAW);
                    if (viewRef != null) {
                        FrameSurfaceView frameSurfaceView = viewRef.get();
                        if (frameSurfaceView != null) {
                            frameSurfaceView.advanceFrame();
                        }
                    }
                    break;
                case MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW:
                    // Release ends the loop by dropping queued ticks; running stays true, so a
                    // later surfaceChanged or startAnimation tick starts it again.
                    removeMessages(MessageWhat.MESSAGE_DRAW);
                    removeMessages(MessageWhat.MESSAGE_RELEASE_SURFACE_VIEW);
                    break;
            }
        }
    }

    private class MessageWhat {
        public static final int MESSAGE_DRAW = 1;
        public static final int MESSAGE_RELEASE_SURFACE_VIEW = 2;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A nonzero index set here survives startAnimation, which loads the saved index only when
     * currentIndex is 0.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Takes effect when the next surfaceChanged or startAnimation arms the release timer; zero or
     * a negative value disables it.
     */
    public void setAnimMaxDuration(int duration) {
        LogUtils2.d(logTag, "setAnimMaxDuration: " + duration);
        animMaxDuration = duration;
    }

    /**
     * Stretches the whole bitmap to the view's measured size, so the aspect ratio holds only if
     * finalHeight matches the image; null inputs draw nothing.
     */
    private void drawFrameBitmap(Canvas lockCanvas, Bitmap frameBitmap) {
        if (lockCanvas != null && frameBitmap != null) {
            Rect src = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            Rect dst = new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            lockCanvas.drawBitmap(frameBitmap, src, dst, null);
        }
    }

}
