/*
 * Produces redrawn app icons and PNG byte arrays. getProcessedAppIcon picks a redraw path by
 * platform level: from Android Q it makes a reflective call into a system icon manager, and below
 * that it uses ImageUtil. The reflective path drops to the ImageUtil path whenever any of its
 * steps throws. Both paths return a BitmapDrawable or null, and closeQuietly backs stream cleanup
 * here and in ImageLoader.
 */
package com.vivo.hiboard.share.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.vivo.content.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;

public class AppUtils {
    private static final String TAG = "AppUtils";

    public static Drawable getProcessedAppIcon(Context context, Drawable srcIcon, boolean fitApplets) {
        LogUtils.debug(TAG, "getProcessedAppIcon, addBorder: " + fitApplets);
        Drawable processedIcon;
        if (context == null || srcIcon == null) {
            LogUtils.error(TAG, "context is null or empty srcIcon");
            return null;
        }

        // Both redraw paths receive the application context rather than the Activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            processedIcon = redrawIconViaVivo(context, srcIcon, null, fitApplets);
        } else {
            processedIcon = redrawIconFallback(context, srcIcon, fitApplets);
        }

        return processedIcon;
    }

    /**
     * Looks up getInstance(Context) and createIconBitmap(Context, Drawable, String, String,
     * boolean) by reflection, passing pkgName (null from the only caller) and null for the two
     * strings. Any exception, including a missing class or method, hands off to
     * redrawIconFallback. A successful call that returns a null bitmap yields null, with no
     * fallback.
     */
    private static Drawable redrawIconViaVivo(Context context, Drawable srcIcon, String pkgName, boolean fitApplets) {
        BitmapDrawable drawableIcon = null;
        Bitmap icon = null;
        try {
            Class IconRedrawManagerClazz = Class.forName("com.vivo.content.IconRedrawManger");
            Method getInstanceMethod = IconRedrawManagerClazz.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            Object getInstanceObj = getInstanceMethod
                    .invoke(null, context);
            Method createIconBmpMethod = IconRedrawManagerClazz.getMethod("createIconBitmap", Context.class,
                    Drawable.class, String.class, String.class, boolean.class);
            createIconBmpMethod.setAccessible(true);
            Object createIconBmpObj = createIconBmpMethod.invoke(getInstanceObj, context, srcIcon, pkgName, null, fitApplets);

            if (createIconBmpObj != null) {
                icon = (Bitmap) createIconBmpObj;
            }
        } catch (Exception e) {
            LogUtils.debugWithThrowable(TAG, "processIcon fail", e);
            return redrawIconFallback(context, srcIcon, fitApplets);
        }

        if (icon != null) {
            drawableIcon = new BitmapDrawable(context.getResources(), icon);
        }

        return drawableIcon;
    }

    /**
     * With theme compatibility, this first tries the two-argument createRedrawIconBitmap that
     * takes addBorder, through reflection, and uses the one-argument form if that throws. Without
     * theme compatibility it goes straight to the one-argument form, so addBorder is ignored.
     */
    private static Drawable redrawIconFallback(Context context, Drawable srcIcon, boolean addBorder) {
        if (srcIcon == null) {
            return null;
        }

        ImageUtil imageUtil = ImageUtil.getInstance(context);
        Bitmap drawIcon = null;
        if (SystemPropertyUtil.isThemeCompatible(context)) {
            try {
                Method createRedrawIconBitmapMethod = ImageUtil.class.getMethod("createRedrawIconBitmap", Drawable.class, boolean.class);
                if (createRedrawIconBitmapMethod != null) {
                    drawIcon = (Bitmap) createRedrawIconBitmapMethod.invoke(imageUtil, srcIcon, addBorder);
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "process applet  icon fail ", e);
                drawIcon = imageUtil.createRedrawIconBitmap(srcIcon);
            }
        } else {
            drawIcon = imageUtil.createRedrawIconBitmap(srcIcon);
        }

        if (drawIcon != null) {
            return new BitmapDrawable(context.getResources(), drawIcon);
        } else {
            return null;
        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality of 100 has no effect. With needBmpRecycle
     * the bitmap is recycled right after compress and must not be used again by the caller.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needBmpRecycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (needBmpRecycle) {
            bitmap.recycle();
        }

        byte[] bitmapBytes = bos.toByteArray();
        try {
            closeQuietly(bos);
        } catch (Exception ex) {
            //Ignore
        }

        return bitmapBytes;
    }

    /**
     * Ignores null and swallows IOException, so callers can use it in finally blocks on streams
     * that may never have been opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

}
