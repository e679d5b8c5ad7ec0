/*
 * Takes a downscaled screenshot of the focused display, blurs it, tints it with a mask color, and
 * caches it as a full-size bitmap. It also samples one pixel from the top strip of that bitmap to
 * pick a background color. The constructor records every display, and only on a two-display device
 * that contains display id 4096 does it obtain MultiDisplayManager. In that case
 * registerFocusListener installs a reflective proxy listener that keeps focusedDisplayId current.
 * capture reads a system setting once and, only in night mode, runs the blur and the color
 * sampling under the object lock. release unregisters the listener, recycles the cached bitmap and
 * sets the released flag; that flag makes createBlurBitmap and computeColor return early until
 * drawBlurredBitmap clears it.
 */
package com.vivo.agent.base.util.screenshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.multidisplay.MultiDisplayManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Display;

import com.vivo.agent.base.R;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.common.widget.BlurRenderView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenshotHelper {

    private static final String TAG = "ScreenshotHelper";

    private Context context;

    private MultiDisplayManager multiDisplayManager;
    /**
     * Resolved by reflection on first use and kept, so repeated register and release calls look
     * the class and methods up only once.
     */
    private Class<?> focusListenerClass;
    private Object focusListenerProxy;
    private Method registerMethod;
    private Method unregisterMethod;

    /**
     * Keyed by logical display id and filled once in the constructor; isDualScreen, getScreenshot
     * and getPhysicalDisplayId all read from it.
     */
    private SparseArray<Display> displays = new SparseArray<>(2);
    /**
     * 0 takes the plain screenshot path in captureBitmap, and any other id goes through the
     * physical-id lookup; it is written by the listener callback without taking the lock.
     */
    private int focusedDisplayId = 0;
    /**
     * Divisor applied to both capture dimensions: density 3 gives 9, so a 1080x2400 request
     * becomes 120x266 after int truncation.
     */
    private final float downsampleScale;
    private final int blurMaskColor;

    // -1 means the setting has not been read yet
    private int supportWindowAnim = -1;
    /**
     * Colour of the pixel at the middle of the top strip, set by computeColor; 0 means none was
     * found and getBackgroundColor substitutes a fallback.
     */
    private int averageColor;
    private boolean nightMode;
    private Bitmap blurBitmap;
    /**
     * Set by release and cleared by each drawBlurredBitmap call that produces a blur source.
     */
    private AtomicBoolean released;
    /**
     * Blurred downscaled image; set to null at the start of every captureInner call, and again by
     * computeColor when the sampled pixel is 0.
     */
    private BitmapDrawable blurDrawable;

    public ScreenshotHelper(Context context) {
        this.context = context;
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        if(dm != null) {
            Display[] displays = dm.getDisplays();
            for(Display display : displays){
                this.displays.put(display.getDisplayId(), display);
            }
            // multiDisplayManager is set only here, so on other devices registerFocusListener and
            // release skip all reflection and focusedDisplayId stays 0.
            if (isDualScreen()) {
                multiDisplayManager = this.context.getSystemService(MultiDisplayManager.class);
            }
        }
        Resources resources = this.context.getResources();
        final float densityScale = resources.getDisplayMetrics().density;
        downsampleScale = densityScale * 3;
        blurMaskColor = resources.getColor(R.color.float_blur_mask_color);
        released = new AtomicBoolean(false);
    }

    /**
     * Refreshes focusedDisplayId from the manager, then registers the proxy. getScreenshot calls
     * this every time, so the same proxy object is registered again on each call. A reflective
     * failure is only logged, and the id read beforehand is kept.
     */
    public void registerFocusListener() {
        if (multiDisplayManager != null) {
            focusedDisplayId = multiDisplayManager.getFocusedDisplayId();
            try {
                if (focusListenerClass == null) {
                    focusListenerClass = Class.forName("android.multidisplay.MultiDisplayManager$FocusDisplayListener");
                }
                if (focusListenerProxy == null) {
                    focusListenerProxy = Proxy.newProxyInstance(focusListenerClass.getClassLoader(),
                            new Class[]{focusListenerClass},
                            new FocusDisplayListenerImpl(this));
                }
                if (registerMethod == null) {
                    registerMethod = MultiDisplayManager.class.getDeclaredMethod("registerFocusDisplayListener", focusListenerClass);
                }
                if (registerMethod != null) {
                    registerMethod.invoke(multiDisplayManager, focusListenerProxy);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "registerFocusDisplayListener ERROR " + e);
            }
        }
        LogUtils.debug(TAG, "create >> mMultiDisplay=" + (multiDisplayManager != null) + ", mFocusedDisplayId=" + focusedDisplayId);
    }

    /**
     * Unregisters only if a proxy was ever created. The recycle runs under the same lock as
     * captureInner and createBlurBitmap, so it cannot free the bitmap while they draw into it;
     * released is set last.
     */
    public void release(){
        LogUtils.debug(TAG,"release ");
        if(multiDisplayManager != null && focusListenerProxy != null){
            try {
                if (focusListenerClass == null) {
                    focusListenerClass = Class.forName("android.multidisplay.MultiDisplayManager$FocusDisplayListener");
                }
                if (unregisterMethod == null) {
                    unregisterMethod = MultiDisplayManager.class.getDeclaredMethod("unregisterFocusDisplayListener", focusListenerClass);
                }
                if (unregisterMethod != null) {
                    unregisterMethod.invoke(multiDisplayManager, focusListenerProxy);
                }
            } catch(Exception e){
                LogUtils.error(TAG, "unregisterFocusDisplayListener ERROR "+ e);
            }
        }
        synchronized (this){
            if(blurBitmap != null && !blurBitmap.isRecycled()){
                blurBitmap.recycle();
                blurBitmap = null;
            }
            averageColor = 0;
        }

        released.set(true);
    }

    /**
     * Reached only through the proxy's invocation handler.
     */
    private void onFocusDisplayChanged(int displayId) {
        LogUtils.debug(TAG, "onFocusDisplayChanged >> displayId: " + displayId);
        this.focusedDisplayId = displayId;
    }

    /**
     * Reads the setting first so that isSupportWindowAnim reflects it once capture has run; always
     * asks for the full-size bitmap.
     */
    public void capture() {
        updateSupportWindowAnim();
        captureInner(true);
    }


    /**
     * Clearing blurDrawable first ensures a blur from an earlier call is not reused when night
     * mode is off or the capture fails. The content height adds the status bar height to the real
     * screen height.
     */
    private synchronized void captureInner(boolean needConvert) {
        blurDrawable = null;
        nightMode = SpecialStateBaseUtil.isNightModeUsed();
        LogUtils.debug(TAG, "captureInner needConvert=" + needConvert + ", mNightMode=" + nightMode);
        if (nightMode) {
            final int contentWidth = DensityUtils.getScreenWidth(context);
            final int contentHeight = DensityUtils.getRealScreenHeight(context) + DensityUtils.getStatusBarHeight(context);
            drawBlurredBitmap(needConvert, contentWidth, contentHeight, true);
            // Any exception from colour sampling is swallowed, and the blur already produced is
            // kept.
            try {
                computeColor(contentWidth, contentHeight);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stack blur writes pixels in place, so the capture is copied to a mutable bitmap: a HARDWARE
     * bitmap is converted to ARGB_8888, and any other config keeps its own. The capture is then
     * recycled. If the copy throws, blurSource stays null and the method returns without touching
     * blurDrawable, blurBitmap or released.
     */
    public void drawBlurredBitmap(boolean needConvert, int width, int height, boolean withTint) {
        Bitmap bitmap = captureBitmap(width, height);
        Bitmap blurSource = null;
        if (bitmap != null) {
            try {
                if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    blurSource = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    blurSource = bitmap.copy(bitmap.getConfig(), true);
                }
            } catch (Exception e) {
            }
            bitmap.recycle();
        }
        if (blurSource == null) {
            return;
        }
        BlurRenderView.doStackBlur(blurSource, width, height, 24, 1);
        blurDrawable = new BitmapDrawable(context.getResources(), blurSource);
        if (withTint) {
            // SRC_ATOP paints the mask colour only over the non-transparent pixels of the blurred
            // image.
            blurDrawable.setColorFilter(new PorterDuffColorFilter(blurMaskColor, PorterDuff.Mode.SRC_ATOP));
        }
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        // Clearing the flag lets createBlurBitmap and computeColor run after an earlier release.
        released.set(false);
        if (needConvert) {
            createBlurBitmap(width, height);
        }
    }


    /**
     * The -1 sentinel, checked again inside the lock, means the setting is read once per instance;
     * if it is missing it defaults to 0, so isSupportWindowAnim returns false.
     */
    private void updateSupportWindowAnim() {
        if (supportWindowAnim == -1) {
            synchronized (this) {
                if (supportWindowAnim == -1) {
                    supportWindowAnim = Settings.System.getInt(context.getContentResolver(), "support_app_animation_window", 0);
                }
            }
        }
        LogUtils.debug(TAG, "supportWindowAnim mSupportWindowAnim=" + supportWindowAnim);
    }

    /**
     * Scales the blurred drawable up into a new width x height ARGB bitmap; the lock keeps release
     * from recycling it mid-draw.
     */
    private void createBlurBitmap(int width, int height) {
        if (released.get()) {
            return;
        }
        synchronized (this) {
            if (blurDrawable == null) {
                return;
            }
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(blurBitmap);
            blurDrawable.setBounds(0, 0, width, height);
            blurDrawable.draw(canvas);
        }
    }

    private void computeColor(int width, int height) {
        if (released.get()) {
            return;
        }
        // The strip height is the status bar height; any value of 1 or less is replaced with 36dp.
        int stateHeight = DensityUtils.getStatusBarHeight(context);
        if (stateHeight <= 1) {
            LogUtils.debug(TAG, "computeColor, statusHeight error!!!" + stateHeight);
            stateHeight = DensityUtils.dpToPx(context, 36.0F);
        }
        // Row stride is width, so a 1080-wide, 80-tall strip needs 86400 ints.
        int[] colors = new int[width * stateHeight];
        boolean needCreateBitmap = true;
        synchronized (this) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.getPixels(colors, 0, width, 0, 0, width, stateHeight);
                needCreateBitmap = false;
            }
        }
        Bitmap newCapture = null;
        // Used when no cached full-size bitmap exists: the blur is drawn into only the top
        // stateHeight rows of a temporary bitmap.
        if (needCreateBitmap && blurDrawable != null) {
            newCapture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(newCapture);
            blurDrawable.setBounds(0, 0, width, stateHeight);
            blurDrawable.draw(canvas);
            newCapture.getPixels(colors, 0, width, 0, 0, width, stateHeight);
        }
        // Reads the pixel at row stateHeight/2, column width/2; for width 1080 and stateHeight 80
        // that is 1080*40+540 = 43740. If neither source filled the buffer, the value stays 0.
        averageColor = colors[width*(stateHeight /2) + width /2];
        if (newCapture != null) {
            newCapture.recycle();
        }
        // A zero sample also drops the cached blur, so callers fall back to the default colour.
        if (averageColor == 0) {
            blurDrawable = null;
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }
        LogUtils.debug(TAG, "computeColor, return color = 0x" + Integer.toHexString(averageColor));
    }

    public boolean isSupportWindowAnim() {
        return supportWindowAnim == 1;
    }

    /**
     * Fallback is the mask colour with its alpha cleared in night mode, and transparent white
     * 0x00FFFFFF otherwise.
     */
    public int getBackgroundColor() {
        int color = averageColor;
        if(color == 0) {
            if(nightMode){
                color = blurMaskColor & 0x00FFFFFF;
            } else {
                color = 0x00FFFFFF;
            }
        }
        return color;
    }

    /**
     * Registering first refreshes focusedDisplayId before the capture; displays.get returns null
     * for an id not recorded at construction.
     */
    public Bitmap getScreenshot(){
        registerFocusListener();
        return ScreenshotUtil.captureScreenshot(context, focusedDisplayId,displays.get(focusedDisplayId));
    }

    /**
     * An empty crop Rect and a rotation of -1 are passed through. If the capture returns null, a
     * bundled drawable is decoded at its resource size instead of the downscaled size.
     */
    private Bitmap captureBitmap(int width, int height) {
        int downScaleWidth = (int) (width / downsampleScale);
        int downScaleHeight = (int) (height / downsampleScale);
        Bitmap bitmap = null;
        Rect bounds = new Rect();
        if (focusedDisplayId == 0) {
            bitmap = SurfaceControlCompat.screenshot(bounds, downScaleWidth, downScaleHeight, -1);
        } else {
            long displayId = getPhysicalDisplayId(focusedDisplayId);
            bitmap = SurfaceControlCompat.screenshotForDisplay(displayId, bounds, downScaleWidth, downScaleHeight, -1);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.full_screen_card_view_bkg);
        }
        return bitmap;
    }

    /**
     * True only when exactly two displays exist and one of them has id 4096.
     */
    private boolean isDualScreen() {
        int size = displays.size();
        if (size != 2) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            int key = displays.keyAt(i);
            if (key == 4096) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls Display.getPhysicalId reflectively and accepts either a Long or an Integer result. Any
     * exception, including a cast failure, falls back to the vendor class lookup. Returns 0 when
     * the display is not recorded.
     */
    private long getPhysicalDisplayId(int displayId) {
        long result = 0;
        Display display = displays.get(displayId);
        if (display != null) {
            try {
                Method getDisplayPhysicalId = Display.class.getMethod("getPhysicalId");
                if (getDisplayPhysicalId != null) {
                    Object r = getDisplayPhysicalId.invoke(display);
                    if (r instanceof Long) {
                        result = (Long) r;
                    } else {
                        result = (Integer) r;
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "getDisplayPhysicalId " + e.toString(), e);
                return getPhysicalDisplayIdCompat(display);
            }
        }
        return result;
    }

    /**
     * Returns 0 whenever the vendor lookup fails.
     */
    private int getPhysicalDisplayIdCompat(Display display) {
        int id = 0;
        try {
            Class<?> cls = Class.forName("android.vivo.VivoBaseDisplay");
            Method getDisplayPhysicalId = cls.getDeclaredMethod("getPhysicalId");
            if (getDisplayPhysicalId != null) {
                id = (int) getDisplayPhysicalId.invoke(display);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getDisplayPhysicalIdCompat " + e.toString(), e);
        }
        return id;
    }

    /**
     * Holds the helper weakly, so the proxy that the manager keeps does not hold the helper alive.
     * Only onFocusDisplayChanged is forwarded, and every invocation returns the proxy itself.
     */
    private static final class FocusDisplayListenerImpl implements InvocationHandler {

        private final WeakReference<ScreenshotHelper> helperClass;

        public FocusDisplayListenerImpl(ScreenshotHelper helperClass) {
            this.helperClass = new WeakReference<>(helperClass);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                String name = method.getName();
                if ("onFocusDisplayChanged".equals(name)) {
                    int displayId = (int) args[0];
                    ScreenshotHelper screenshotHelper = helperClass.get();
                    if (screenshotHelper != null) {
                        screenshotHelper.onFocusDisplayChanged(displayId);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "FocusDisplayListenerImpl " + e.toString(), e);
            }
            return proxy;
        }
    }
}
