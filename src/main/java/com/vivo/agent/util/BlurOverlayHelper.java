/*
 * Builds a blurred full-screen overlay. The constructor adds a BlurRenderView to the given
 * container and wires it to a RenderScript intrinsic blur. The caller then supplies a source
 * bitmap, such as one from captureDisplayBitmap, captureViewBitmap or getDefaultBlurBitmap, each
 * of which lays a mask color over the image, and calls startBlur. When the view reports it is
 * ready, the listener posts message 100 to the handler, which runs a 300 ms animation raising the
 * view's alpha from minAlpha to 1. release tears down the view, the scripts and the bitmap, and
 * the static helpers share the static maskColor field.
 */
package com.vivo.agent.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.widget.guide.util.GuideLog;
import com.vivo.agent.R;
import com.vivo.common.blur.BlurRenderView;

import java.io.InputStream;
import java.lang.reflect.Method;

public class BlurOverlayHelper {
    /**
     * Shared by all instances and the static helpers; initBlurView and each static helper
     * overwrite it with the torviria_guide_maskcolor resource, so this literal only stands until
     * the first of them runs.
     */
    private static int maskColor=0x4D000000;
    private ViewGroup container;
    /**
     * Source image for the blur; release recycles it, so the helper owns whatever bitmap is passed
     * to setStationaryBitmap and the caller must not use it after release.
     */
    private Bitmap stationaryBitmap;
    private Context context = null;
    private RenderScript renderScript = null;
    private ScriptIntrinsicBlur blurScript = null;
    private BlurRenderView blurRenderView;
    private BlurRenderListener renderListener = null;
    /**
     * Radius handed to the view both in startBlur and again in onRenderReady.
     */
    private int blurRadius = 25;
    private int baseRadius = 0;
    /**
     * Scale passed along with the render source in startBlur.
     */
    private float scaleSmallRatio = 0.2f;
    /**
     * Brightness given to the view in startBlur, with 0 as the second argument.
     */
    private float minBright = 0.75f;
    /**
     * Alpha the view starts at in startBlur; the animation raises it from here to 1.
     */
    private float minAlpha = 0f;
    private ValueAnimator blurAnimator;
    private Animator.AnimatorListener animatorListener;
    /**
     * Cubic-bezier easing with control points (0.25, 0.1) and (0.25, 1.0), so the animated
     * fraction, and with it the alpha, does not rise linearly with time.
     */
    private final Interpolator interpolator = PathInterpolatorCompat.create(
            0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Releases every resource of the helper when an animation it is attached to ends.
     */
    private Animator.AnimatorListener animationEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            release();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Same alpha mapping as animUpdateListener.
     */
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float ratio = (float) animation.getAnimatedValue();
            int curValue = (int) (baseRadius + (blurRadius - baseRadius) * ratio);
            float alpha = minAlpha + (1.0f - minAlpha) * ratio;
            if (blurRenderView != null) {
                blurRenderView.setAlpha(alpha);
            }
        }
    };
    /**
     * Maps the animated fraction onto alpha: with minAlpha 0 a fraction of 0.4 gives alpha 0.4,
     * and with minAlpha 0.2 it gives 0.2 + 0.8 × 0.4 = 0.52.
     */
    private ValueAnimator.AnimatorUpdateListener animUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float ratio = (float) animation.getAnimatedValue();
            int curValue = (int) (baseRadius + (blurRadius - baseRadius) * ratio);
            float alpha = minAlpha + (1.0f - minAlpha) * ratio;
            if (blurRenderView != null) {
                blurRenderView.setAlpha(alpha);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the helper, and construction fails on a thread without one.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 100 is sent only by BlurRenderListener.onRenderReady, since the handler
                // is private.
                case 100:
                    startBlurAnimation();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The view is attached to the container at once, before any bitmap is set; the container must
     * accept FrameLayout.LayoutParams.
     */
    public BlurOverlayHelper(ViewGroup container,Context context){
        this.container = container;
        this.context = context;
        initBlurView();
    }

    public void setStationaryBitmap(Bitmap stationaryBitmap) {
        this.stationaryBitmap = stationaryBitmap;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    /**
     * Shows the view at minAlpha with the set brightness and radius, then feeds it
     * stationaryBitmap at scaleSmallRatio and resumes rendering. Without a bitmap it only logs,
     * and the view stays visible at minAlpha. It must run before release, which sets
     * blurRenderView to null.
     */
    public void startBlur(){
        blurRenderView.setVisibility(View.VISIBLE);
        blurRenderView.setAlpha(minAlpha);
        blurRenderView.setBright(minBright, 0);
        blurRenderView.setBlurRadius(blurRadius);
        LogUtils2.e("TestBlur_xr","BLUR_MIN_BRIGHT:"+ BlurOverlayHelper.this.minBright);
        LogUtils2.e("TestBlur_xr","CUR_BLUR_SCALE_SMALL_RATIO:"+ BlurOverlayHelper.this.scaleSmallRatio);
        if (stationaryBitmap != null) {
            blurRenderView.setRenderSource(stationaryBitmap, stationaryBitmap.getWidth(), stationaryBitmap.getHeight(), scaleSmallRatio);
            blurRenderView.onResume();
            GuideLog.logDebug("startBlur--- blurRenderView.onResume");
        } else {
            GuideLog.logError("startBlur--- mStaionaryBitmap=null--return");
        }
    }

    /**
     * Each call creates a new 300 ms animator over 0..1 and adds the external listener if one was
     * set; the handler calls it on message 100.
     */
    public void startBlurAnimation(){
        blurAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        blurAnimator.setInterpolator(interpolator);
        blurAnimator.setDuration(300);
        blurAnimator.addUpdateListener(animUpdateListener);
        if(animatorListener!=null){
            blurAnimator.addListener(animatorListener);
        }
        blurAnimator.start();
        GuideLog.logDebug("startBlurAnima execute");
    }

    /**
     * Destroys the blur script before the RenderScript context it was created from, recycles the
     * source bitmap and drops pending handler messages, so a queued message 100 cannot start an
     * animation afterwards. Every step checks for null or an already recycled bitmap, so a second
     * call does nothing.
     */
    public void release(){
        if(blurRenderView!=null){
            blurRenderView.release();
            GuideLog.logDebug( "blurRenderView release--");
            blurRenderView=null;
        }
        if(blurScript!=null){
            blurScript.destroy();
            GuideLog.logDebug( "mBlurScript.destroy--");
            blurScript=null;
        }

        if(renderScript!=null){
            renderScript.destroy();
            GuideLog.logDebug( "mRenderScript.destroy--");
            renderScript=null;
        }
        if (stationaryBitmap != null && !stationaryBitmap.isRecycled()) {
            stationaryBitmap.recycle();
            GuideLog.logDebug(" mStaionaryBitmap.recycle--");
            stationaryBitmap=null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    // 获取默认模糊图
    public static Bitmap getDefaultBlurBitmap(Context context) {
        // 创建一个位图对象
        Bitmap outputBitmap = null;
        Bitmap inputBitmap = null;
        // Decodes the bundled defaultblur image and makes a mutable ARGB_8888 copy, because a
        // Canvas can only draw into a mutable bitmap. It redraws that copy through a saturation
        // filter and lays the mask color over it. Any failure, including a null decode that makes
        // copy throw, returns null; the stream is closed either way.
        InputStream inputStream = context.getResources().openRawResource(R.drawable.defaultblur);
        try {
            maskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
            inputBitmap = BitmapFactory.decodeStream(inputStream);
            outputBitmap=inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix saturationMatrix = new ColorMatrix();
            // A saturation of 1.2 strengthens colors by 20 percent, where 1 would leave them
            // unchanged.
            saturationMatrix.setSaturation(1.2f);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(saturationMatrix);
            paint.setColorFilter(colorFilter);
            // Draws the copy onto its own canvas so the filter is applied to its pixels.
            canvas.drawBitmap(outputBitmap, 0,0, paint);
            // drawColor blends with SRC_OVER, so a translucent mask tints the image instead of
            // replacing it.
            canvas.drawColor(maskColor);
        }catch (Exception e){
            GuideLog.logError( " decodeStream.error--"+e);
            return null;
        }finally {
            try {
                inputStream.close();
            }catch (Exception e2){
                LogUtils2.e("decodeStream","e2:"+e2);
            }
        }

        return outputBitmap;
    }

    //init blurRenderView
    private void initBlurView(){
        // Sets the shared mask color, adds the view at full size, then creates the RenderScript
        // context and an intrinsic blur for four 8-bit channels, handing both to the view after
        // create().
        maskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
        blurRenderView = new BlurRenderView(context, null);
        container.addView(blurRenderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        renderListener = new BlurOverlayHelper.BlurRenderListener();

        if (blurRenderView != null) {
            blurRenderView.setRenderListener(renderListener);
            blurRenderView.create();
            blurRenderView.setRenderScript(renderScript, blurScript);
            GuideLog.logDebug("blurRenderView create--success");
        }
    }

    /**
     * Snapshots the view through its drawing cache and crops away the top windowFrame.top rows.
     * With displayWidth 1080, displayHeight 2400 and a visible frame starting at 80, the result is
     * 1080 × 2320 taken from row 80. The requested area must fit inside the cache or createBitmap
     * throws. With no cache it returns a view-sized bitmap holding only the mask color. The cache
     * is destroyed and disabled before returning.
     */
    public static Bitmap captureViewBitmap(Context context, View view,int displayWidth, int displayHeight) {
        maskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
        LogUtils2.e("testBlur","mMaskColor:"+ Integer.toHexString(maskColor));
        Bitmap outputBitmap = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect windowFrame = new Rect();
        view.getWindowVisibleDisplayFrame(windowFrame);
        int statusBarHeight = windowFrame.top;
        Bitmap inputBitmap = view.getDrawingCache();
        if (inputBitmap != null) {
            Bitmap bitmap2 = Bitmap.createBitmap(inputBitmap, 0, statusBarHeight, displayWidth, displayHeight - statusBarHeight);
            outputBitmap = bitmap2;
            Canvas canvas2 = new Canvas(outputBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas2.drawBitmap(outputBitmap, 0, 0, paint);
            canvas2.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
        }else{
            outputBitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
            canvas.drawBitmap(outputBitmap, 0, 0, paint);
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return outputBitmap;
    }

    /**
     * Captures the physical display through hidden platform methods reached by reflection.
     * Display.getAddress yields the physical address, its id yields a display token from
     * SurfaceControl, and SurfaceControl.captureDisplay returns a displayWidth × displayHeight
     * bitmap.
     */
    public static Bitmap captureDisplayBitmap(Context context, View view, Display display, int displayWidth, int displayHeight){
        Bitmap inputBitmap=null;
        String[] layerstack = new String[0];
        boolean useIdentityTransform = false;
        boolean captureSecureLayers = true;
        maskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
        try{
            Method getAddressMethod = Display.class.getDeclaredMethod("getAddress");
            getAddressMethod.setAccessible(true); // 设置为可访问
            // The cast fails for a display whose address is not physical; like any reflection
            // failure, it is caught below.
            DisplayAddress.Physical displayAddress = (DisplayAddress.Physical) getAddressMethod.invoke(display);

            // 获取 getPhysicalDisplayId 方法
            Class<?> displayAddressPhysicalClass = DisplayAddress.Physical.class;
            Method getPhysicalDisplayIdMethod = displayAddressPhysicalClass.getDeclaredMethod("getPhysicalDisplayId");
            getPhysicalDisplayIdMethod.setAccessible(true); // 设置为可访问

            // 通过反射调用 getPhysicalDisplayId 方法获取物理显示ID
            long physicalDisplayId = (long) getPhysicalDisplayIdMethod.invoke(displayAddress);

            // 获取 getPhysicalDisplayToken 方法
            Class<?> surfaceControlClass = SurfaceControl.class;
            Method getPhysicalDisplayTokenMethod = surfaceControlClass.getDeclaredMethod("getPhysicalDisplayToken", long.class);
            getPhysicalDisplayTokenMethod.setAccessible(true); // 设置为可访问

            // getPhysicalDisplayToken and captureDisplay are static, hence the null receiver.
            IBinder token = (IBinder) getPhysicalDisplayTokenMethod.invoke(null, physicalDisplayId);

            Method captureDisplayMethod = surfaceControlClass.getDeclaredMethod(
                    "captureDisplay",IBinder.class,int.class, int.class, String[].class, boolean.class, boolean.class);
            captureDisplayMethod.setAccessible(true); // 设置为可访问
            // 使用反射调用 captureDisplay 方法获取 Bitmap
            inputBitmap = (Bitmap) captureDisplayMethod.invoke(null, token, displayWidth, displayHeight, layerstack, useIdentityTransform, captureSecureLayers);
            if (inputBitmap!=null){
                // 创建一个位图对象
                Bitmap outputBitmap2 = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(outputBitmap2);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(outputBitmap2, 0, 0, paint);
                canvas.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
                GuideLog.logDebug("getBlurBitmap:"+maskColor);
                return outputBitmap2;
            }
        }catch (Exception e){
            GuideLog.logError("getBlurBitmap error:"+e);
        }
        // Reached when the capture threw or returned null; it falls back to the masked default
        // image, which can itself be null. If an exception came after a non-null capture, the
        // unmasked capture is returned instead.
        if(inputBitmap==null){
            GuideLog.logError("getBlurBitmap-display-bitmap:"+inputBitmap);
            return getDefaultBlurBitmap(context);
        }
        return inputBitmap;
    }

    /**
     * Carries render-view events back to the helper: readiness resets the radius and schedules the
     * fade through the handler.
     */
    private class BlurRenderListener implements BlurRenderView.OnRenderListener {

        @Override
        public void onRenderReady() {
            GuideLog.logDebug("onRenderReady begin execute");
            blurRenderView.setBlurRadius(blurRadius);
            // Posted rather than called directly, so the animation starts on the handler's thread
            // whatever thread reports readiness.
            handler.sendEmptyMessage(100);
        }

        @Override
        public void onFirstFrameFinished() {
        }

        @Override
        public void onBlurRadiusChanged(int radius) {
            GuideLog.logDebug("onRenderReady onBlurRadiusChanged" + radius);
            // release sets the view to null, so callbacks arriving after it return early.
            if(blurRenderView==null){
                return;
            }
            float curAlpha = blurRenderView.getAlpha();
            // Snaps alpha to 0 for a radius of zero or below and to 1 for any positive radius,
            // writing only when the value differs.
            if (radius <= 0) {
                if (curAlpha != 0f) {
                    blurRenderView.setAlpha(0.0f);
                }
            } else {
                if (curAlpha != 1.0f) {
                    blurRenderView.setAlpha(1.0f);
                }

            }
        }
    };
}
