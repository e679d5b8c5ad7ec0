/*
 * Captures the whole screen, or one region of it, into a Bitmap through hidden SurfaceControl
 * methods reached by reflection. captureScreenshotInRect works out the output size and a crop
 * mapped for the display rotation, resolves a physical display id, then picks one capture
 * technique by platform feature flags: DisplayCaptureArgs with an exclusion list,
 * screenshotToBuffer wrapped as a hardware bitmap, or nativeScreenshot. If that yields null it
 * falls back to a screenshot overload, and every failure ends in a null result rather than an
 * exception. Rotation is handed to each technique, which either passes it to the platform or
 * rotates the bitmap itself.
 */
package com.vivo.agent.base.util.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Surface;

import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ReflectionUnit;

/**
 * Stateless helper: all members are static and the only field is a constant array of layer names.
 */
public class ScreenshotUtil {

    /**
     * 截屏时排除的图层
     */
    public static final String[] excludeLayers = new String[]{
            "VirtualLight#0",
            "LightEffectView",
            "screen_record_menu",
            "com.vivo.camera.action",
            "favorite-nailball",
            "FloatingBallIdleView",
            "FloatingBallEdgeView",
            "ScreenFloatPanel"
    };

    /**
     * 截屏
     */
    public static Bitmap captureScreenshot(Context context, int displayId, Display display) {
        // A null region means full screen: the crop becomes an empty Rect and the output size
        // comes from the real screen dimensions.
        return captureScreenshotInRect(context, null, displayId, display);
    }

    /**
     * 封装反射方法
     */
    public static Bitmap captureScreenshotInRect(Context context, Rect sourceRect, int displayId,
                                                 Display display) {
        // Start time for the overall duration logged on both success and failure.
        long startTime = System.currentTimeMillis();
        // Defaults to DensityUtils' real screen size; a given sourceRect replaces it below.
        int width = DensityUtils.getRealScreenWidth(context);
        int height = DensityUtils.getRealScreenHeight(context);
        int displayRotation = display != null ? display.getRotation() : 0;

        // Only the crop is rotation-mapped; width and height below still come from the unmapped
        // sourceRect. Example: a 200x300 region at ROTATION_90 becomes a 300x200 crop while the
        // requested size stays 200x300.
        Rect finalSourceRect = sourceRect == null
                ? new Rect()
                : adjustRectForRotation(context, sourceRect, displayRotation);

        if (sourceRect != null) {
            width = sourceRect.width();
            height = sourceRect.height();
        }

        // On Android 9 and earlier a landscape rotation swaps the requested size, e.g. 1080x2340
        // becomes 2340x1080. Later versions keep the portrait order and leave rotation to each
        // technique.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation)) {
            int tmp = height;
            height = width;
            width = tmp;
        }

        try {
            // Loading the class can throw; that Throwable, like any other escaping from this
            // block, is swallowed by the catch below and reported as a failed capture.
            Class<?> surfaceControlClass = ReflectionUnit.loadClass("android.view.SurfaceControl");
            LogUtils.debug("ScreenshotUtil", "getScreenshot: ");
            // Resolved once and shared by the chosen technique and the fallback.
            long physicalId = getPhysicalDisplayId(surfaceControlClass, displayId, display);

            // Capture timing starts after the id lookup, so it covers only the capture attempts,
            // fallback included.
            long techStart = System.currentTimeMillis();
            Bitmap screenshotBitmap;

            // One primary technique runs, chosen by the same ActivityFlagUtil checks, in the same
            // order, that getPhysicalDisplayId uses, so the id it produced fits the technique
            // chosen here.
            if (ActivityFlagUtil.supportsCaptureDisplay()) {
                screenshotBitmap = captureViaDisplayCaptureArgs(physicalId, finalSourceRect, width, height,
                        displayRotation, surfaceControlClass);
            } else if (ActivityFlagUtil.supportsPhysicalDisplayToken()) {
                screenshotBitmap = captureViaHardwareBuffer(physicalId, finalSourceRect, width, height,
                        displayRotation, surfaceControlClass);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                screenshotBitmap = captureViaNativeScreenshot(physicalId, finalSourceRect, width, height,
                        displayRotation, surfaceControlClass);
            } else {
                screenshotBitmap = captureViaNativeScreenshot(physicalId, finalSourceRect, width, height,
                        displayRotation, surfaceControlClass);
            }

            // 回退 screenshot 方法
            if (screenshotBitmap == null) {
                // Each primary technique catches its own errors and returns null, so this fallback
                // runs whenever any of them fails.
                screenshotBitmap = captureViaScreenshotMethod(physicalId, finalSourceRect, width, height,
                        displayRotation, surfaceControlClass);
            }

            LogUtils.info("ScreenshotUtil",
                    "screenshot cost time=" + (System.currentTimeMillis() - techStart));

            if (screenshotBitmap != null) {
                LogUtils.debug("ScreenshotUtil", "getScreenshot: success, spendTime: "
                        + (System.currentTimeMillis() - startTime));
                return screenshotBitmap;
            } else {
                LogUtils.debug("ScreenshotUtil", "getScreenshot: null bitmap!");
            }

        } catch (Throwable ignored) {
            // 反射失败时忽略，按截屏失败处理
        }

        LogUtils.debug("ScreenshotUtil", "getScreenshot: fail, spendTime: "
                + (System.currentTimeMillis() - startTime));
        // Reached after a null bitmap or any Throwable from the reflection above.
        return null;
    }

    /**
     * 获取物理显示id
     */
    public static Long getPhysicalDisplayId(Class<?> SurfaceControlClass, int displayId, Display display) {
        //物理屏幕的id
        long physicalId = 5;
        // physicalId starts at 5, a value kept only for display id 4096 on models whose name
        // starts with the checked prefix, when that case skips or fails the lookup. A null Display
        // gives 0.
        if (display == null) {
            physicalId = 0;
            LogUtils.debug("ScreenshotUtil", "getPhysicalDisplayId: display is null");
        } else {
            try {
                //先去调用Display的getAddress方法获取到DisplayAddress,再通过addr关联获取PhysicalDisplayId
                if (ActivityFlagUtil.supportsCaptureDisplay()) {
                    // DisplayAddress path: Display.getAddress() is read and its
                    // getPhysicalDisplayId() used. The cast unboxes, so a null result throws and
                    // lands in the catch.
                    Object addr = ReflectionUnit.invokeNoArgMethod(display, "getAddress");
                    physicalId = (long) ReflectionUnit.invokeNoArgMethod(addr, "getPhysicalDisplayId");
                } else if (ActivityFlagUtil.supportsPhysicalDisplayToken()) {
                    String deviceModel = DeviceUtils.getDeviceModel();
                    // The special display id and model prefix use the Display's own getPhysicalId;
                    // all other cases take the first id that SurfaceControl reports.
                    if (4096 == displayId && deviceModel.startsWith("PD1821")) {
                        physicalId = (long) ReflectionUnit.invokeNoArgMethod(display, "getPhysicalId");
                    } else {
                        // An empty id array throws here; the catch turns that into -1, and the
                        // return turns -1 into 0.
                        physicalId = ((long[]) ReflectionUnit.invokeStaticNoArgMethod(
                                SurfaceControlClass, "getPhysicalDisplayIds"))[0];
                    }
                } else {
                    String deviceModel = DeviceUtils.getDeviceModel();
                    if (4096 == displayId && deviceModel.startsWith("PD1821")) {
                        // 保持当前的 id
                    } else {
                        // Older platforms use 0, except for the special case, which keeps the
                        // initial 5.
                        physicalId = 0;
                    }
                }
            } catch (Throwable t) {
                LogUtils.error("ScreenshotUtil", "[getPhysicalDisplayId]  ScreenshotUtil getPhysicalId ex:  "
                        + t.getMessage());
                String deviceModel = DeviceUtils.getDeviceModel();
                if (4096 == displayId && deviceModel.startsWith("PD1821")) {
                    // 保持当前的 id
                } else {
                    // -1 marks failure only inside this method; the return maps it to 0, so
                    // callers never receive -1.
                    physicalId = -1;
                }
            }
        }
        LogUtils.debug("ScreenshotUtil", "physicalId: " + physicalId);
        // Autoboxed to Long; captureScreenshotInRect unboxes it into a long.
        return physicalId != -1 ? physicalId : 0;
    }

    /**
     * 通过 DisplayCaptureArgs 截屏
     */
    private static Bitmap captureViaDisplayCaptureArgs(long physicalId,
                                                       Rect finalSourceRect,
                                                       int width,
                                                       int height,
                                                       int displayRotation,
                                                       Class<?> surfaceControlClass) {
        Bitmap screenshotBitmap = null;
        try {
            // The Builder needs a display token, obtained from the physical id through
            // getPhysicalDisplayToken.
            IBinder secureToken = (IBinder) ReflectionUnit.invokeStaticMethod(
                    surfaceControlClass,
                    "getPhysicalDisplayToken",
                    new Class[]{long.class},
                    new Object[]{physicalId});

            // This local list, not the excludeLayers field, names the layers left out of captures
            // on this path.
            String[] excluded = new String[]{
                    "StatusBar",
                    "NavigationBar0",
                    "Jovi_FloatWindow",
                    "CaptionFloatView",
                    "AlarmClock",
                    "IncomingCallWindow",
                    "AbstractScreenFloat",
                    "ScreenFloatButton",
                    "FloatingBallIdleView"
            };
            // The Builder is created by reflection from the nested class name. Its setters must
            // run before build(), and captureDisplay only accepts the built args object.
            Object builder = ReflectionUnit.newInstance2(
                    "android.view.SurfaceControl$DisplayCaptureArgs$Builder",
                    new Class[]{IBinder.class}, new Object[]{secureToken});
            // finalSourceRect is already mapped for the rotation by adjustRectForRotation.
            ReflectionUnit.invokeMethod(builder, "setSourceCrop", new Class[]{Rect.class}, finalSourceRect);
            // The size comes from captureScreenshotInRect, where it was already swapped for
            // landscape on Android 9 and earlier.
            ReflectionUnit.invokeMethod(builder, "setSize", new Class[]{int.class, int.class}, width, height);
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "builder " + builder);
            ReflectionUnit.invokeMethod(builder, "setExcludeLayers", new Class[]{String[].class}, new Object[]{excluded});
            Object captureArgs = ReflectionUnit.invokeNoArgMethod(builder, "build");
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "captureArgs " + captureArgs);

            Object screenshotBuffer = ReflectionUnit.invokeStaticMethod(
                    surfaceControlClass,
                    "captureDisplay",
                    new Class[]{ReflectionUnit.loadClass("android.view.SurfaceControl$DisplayCaptureArgs")},
                    new Object[]{captureArgs});
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "screenshotBuffer " + screenshotBuffer);
            // A null buffer leaves the result null, which sends the caller to the screenshot
            // fallback.
            if (screenshotBuffer != null) {
                screenshotBitmap = (Bitmap) ReflectionUnit.invokeNoArgMethod(screenshotBuffer, "asBitmap");
            }
        } catch (Throwable ex) {
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "[getScreenshot]  ScreenshotUtil getScreenshotBitmap "
                    , ex);
        }
        return screenshotBitmap;
    }

    /**
     * 截屏处理为 bitmap
     */
    private static Bitmap captureViaHardwareBuffer(
            long physicalId,
            Rect finalSourceRect,
            int width,
            int height,
            int displayRotation,
            Class<?> surfaceClass) {
        Bitmap screenshotBitmap = null;
        try {
            // Same token lookup as the DisplayCaptureArgs path; a failure here is caught below and
            // returns null.
            IBinder secureToken = (IBinder) ReflectionUnit.invokeStaticMethod(
                    surfaceClass,
                    "getPhysicalDisplayToken",
                    new Class[]{long.class},
                    new Object[]{physicalId});

            Object screenshotBuffer;
            // Tablets let the platform rotate: in landscape the width and height arguments go in
            // swapped order together with the rotation. Phones always ask for rotation 0 and
            // rotate the bitmap afterwards.
            if (DeviceUtils.isTablet()) {
                if (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation) {
                    screenshotBuffer = ReflectionUnit.invokeStaticMethod(
                            surfaceClass,
                            "screenshotToBuffer",
                            new Class[]{IBinder.class, Rect.class, int.class, int.class, boolean.class, int.class},
                            new Object[]{secureToken, finalSourceRect, height, width, false, displayRotation});
                } else {
                    screenshotBuffer = ReflectionUnit.invokeStaticMethod(
                            surfaceClass,
                            "screenshotToBuffer",
                            new Class[]{IBinder.class, Rect.class, int.class, int.class, boolean.class, int.class},
                            new Object[]{secureToken, finalSourceRect, width, height, false, displayRotation});
                }
            } else {
                screenshotBuffer = ReflectionUnit.invokeStaticMethod(
                        surfaceClass,
                        "screenshotToBuffer",
                        new Class[]{IBinder.class, Rect.class, int.class, int.class, boolean.class, int.class},
                        new Object[]{secureToken, finalSourceRect, width, height, false, 0});
            }

            // The buffer object supplies both the GraphicBuffer and its ColorSpace, which
            // Bitmap.wrapHardwareBuffer needs to produce a hardware-backed bitmap.
            Class<?> bitmap = ReflectionUnit.loadClass("android.graphics.Bitmap");
            screenshotBitmap = (Bitmap) ReflectionUnit.invokeStaticMethod(
                    bitmap,
                    "wrapHardwareBuffer",
                    new Class[]{ReflectionUnit.loadClass("android.graphics.GraphicBuffer"), ColorSpace.class},
                    new Object[]{
                            ReflectionUnit.invokeNoArgMethod(screenshotBuffer, "getGraphicBuffer"),
                            ReflectionUnit.invokeNoArgMethod(screenshotBuffer, "getColorSpace")
                    });
            // Post-rotation: tablets in landscape turn the result 180 degrees; phones turn
            // ROTATION_90 captures by 270 degrees and ROTATION_270 captures by 90. Portrait and
            // 180 captures are left as they are.
            if (DeviceUtils.isTablet()) {
                if (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation) {
                    screenshotBitmap = rotateBitmap(screenshotBitmap, 180);
                }
            } else {
                if (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation) {
                    screenshotBitmap = rotateBitmap(screenshotBitmap, Surface.ROTATION_90 == displayRotation ? 270 : 90);
                }
            }

        } catch (Throwable ex) {
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "[getScreenshot]  ScreenshotUtil getScreenshotBitmap "
                    , ex);
            screenshotBitmap = null;
        }
        return screenshotBitmap;
    }

    /**
     * Rotates about the centre into a new filtered bitmap sized to the rotated bounds, so 90 or
     * 270 degrees turns 1080x2340 into 2340x1080 while 180 keeps the size. Any Exception, such as
     * a null source, returns null, which then becomes the capture result.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, source.getWidth() / (float) 2.0, source.getHeight() / (float) 2.0);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            LogUtils.error("ScreenshotUtil", "error is:" + e);
            return null;
        }
    }

    /**
     * 通过 nativeScreenshot 截屏
     */
    private static Bitmap captureViaNativeScreenshot(long physicalId,
                                                     Rect finalSourceRect,
                                                     int width,
                                                     int height,
                                                     int displayRotation,
                                                     Class<?> surfaceControlClass) {
        Bitmap screenshotBitmap = null;
        // -1 skips the capture and returns null; the token comes from getBuiltInDisplay, which
        // takes an int id.
        if (physicalId != -1) {
            try {
                IBinder secureToken = (IBinder) ReflectionUnit.invokeStaticMethod(
                        surfaceControlClass,
                        "getBuiltInDisplay",
                        new Class[]{int.class},
                        new Object[]{Integer.parseInt("" + physicalId)});
                // The platform receives the inverted rotation from toSurfaceRotation, and no
                // bitmap rotation is applied afterwards on this path.
                screenshotBitmap = (Bitmap) ReflectionUnit.invokeStaticMethod(
                        surfaceControlClass,
                        "nativeScreenshot",
                        new Class[]{
                                IBinder.class, Rect.class, int.class,
                                int.class, int.class, int.class,
                                boolean.class, boolean.class, int.class
                        },
                        new Object[]{
                                secureToken, finalSourceRect, width,
                                height, 0, 220990,
                                false, false, toSurfaceRotation(displayRotation)
                        });
            } catch (Throwable ex) {
                LogUtils.error("ScreenshotUtil", "Android "
                        + Build.VERSION.SDK_INT + "[getScreenshot]  ScreenshotUtil getScreenshotBitmap ex:  "
                        , ex);
            }
        }
        return screenshotBitmap;
    }

    /**
     * 封装截屏方法
     */
    private static Bitmap captureViaScreenshotMethod(long physicalId,
                                                     Rect finalSourceRect,
                                                     int width,
                                                     int height,
                                                     int displayRotation,
                                                     Class<?> surfaceControlClass) {
        Bitmap screenshotBitmap = null;
        try {
            // Where physical display tokens are supported, the nine-argument overload is used,
            // which also takes the excludeLayers list. Tablets pass the inverted rotation, while
            // phones pass 0 and get no later rotation here.
            if (ActivityFlagUtil.supportsPhysicalDisplayToken()) {
                if (DeviceUtils.isTablet()) {
                    screenshotBitmap = (Bitmap) ReflectionUnit.invokeStaticMethod(
                            surfaceControlClass,
                            "screenshot",
                            new Class[]{
                                    Rect.class, int.class, int.class,
                                    int.class, int.class, boolean.class,
                                    int.class, boolean.class, String[].class
                            },
                            new Object[]{
                                    finalSourceRect, width, height,
                                    0, 220990, false,
                                    toSurfaceRotation(displayRotation), false, excludeLayers
                            });
                } else {
                    screenshotBitmap = (Bitmap) ReflectionUnit.invokeStaticMethod(
                            surfaceControlClass,
                            "screenshot",
                            new Class[]{
                                    Rect.class, int.class, int.class,
                                    int.class, int.class, boolean.class,
                                    int.class, boolean.class, String[].class
                            },
                            new Object[]{
                                    finalSourceRect, width, height,
                                    0, 220990, false,
                                    0, false, excludeLayers
                            });
                }
            } else {
                // Other platforms use the seven-argument overload without layer exclusion, always
                // with the inverted rotation.
                screenshotBitmap = (Bitmap) ReflectionUnit.invokeStaticMethod(
                        surfaceControlClass,
                        "screenshot",
                        new Class[]{
                                Rect.class, int.class, int.class,
                                int.class, int.class, boolean.class,
                                int.class
                        },
                        new Object[]{
                                finalSourceRect, width, height,
                                0, 220990, false,
                                toSurfaceRotation(displayRotation)
                        });
            }
        } catch (Throwable ex) {
            LogUtils.error("ScreenshotUtil", "Android "
                    + Build.VERSION.SDK_INT + "[getScreenshot]  ScreenshotUtil getScreenshotBitmap ex:  "
                    , ex);
            screenshotBitmap = null;
        }
        return screenshotBitmap;
    }

    /**
     * 调整区域旋转
     */
    private static Rect adjustRectForRotation(Context context, Rect sourceRect, int displayRotation) {
        if (sourceRect == null) {
            return new Rect();
        }
        // Uses DensityUtils' screen size, not the real size that captureScreenshotInRect uses for
        // the output dimensions.
        int originalWidth = DensityUtils.getScreenWidth(context);
        int originalHeight = DensityUtils.getScreenHeight(context);
        switch (displayRotation) {
            // With width 1080, rect (100,200,300,500) becomes (1080-500, 100, 1080-200, 300) =
            // (580,100,880,300): its width and height swap from 200x300 to 300x200.
            case Surface.ROTATION_90:
                return new Rect(
                        originalWidth - sourceRect.bottom, sourceRect.left,
                        originalWidth - sourceRect.top, sourceRect.right
                );
            // With a 1080x2340 screen, rect (100,200,300,500) becomes (780,1840,980,2140); the
            // size stays the same and the position is mirrored on both axes.
            case Surface.ROTATION_180:
                return new Rect(
                        originalWidth - sourceRect.right, originalHeight - sourceRect.bottom,
                        originalWidth - sourceRect.left, originalHeight - sourceRect.top
                );
            // With height 2340, rect (100,200,300,500) becomes (200, 2340-300, 500, 2340-100) =
            // (200,2040,500,2240), again swapping width and height.
            case Surface.ROTATION_270:
                return new Rect(sourceRect.top, originalHeight - sourceRect.right,
                        sourceRect.bottom, originalHeight - sourceRect.left);
            case Surface.ROTATION_0:
            // Rotation 0 and unknown values return the caller's own Rect object, not a copy.
            default:
                return sourceRect;
        }
    }

    private static int toSurfaceRotation(int displayRotation) {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so this yields (4 - r) % 4, the opposite
        // direction: 90 and 270 swap while 0 and 180 stay. Unknown values map to 0.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                return 3;
            case Surface.ROTATION_180:
                return 2;
            case Surface.ROTATION_270:
                return 1;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
