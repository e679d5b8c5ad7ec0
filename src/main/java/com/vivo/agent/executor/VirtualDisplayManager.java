/*
 * Creates and tears down one off-screen virtual display whose frames go to an ImageReader surface.
 * createVirtualDisplay builds the display on first use, or runs the given task at once when one
 * exists. To build it, createVirtualDisplayInternal registers a display listener, creates the
 * display, publishes its id to ExecutorStatus, enables the IME there, and then waits on mutexLock
 * for up to 7 seconds. When the display-added callback arrives, the pending task runs; after a
 * timeout the task runs anyway. releaseVirtualDisplay force-stops the current package, clears
 * every field at once and releases the old objects 500 ms later. onDisplayRemoved frees the same
 * objects if the system removes the display first.
 */
package com.vivo.agent.executor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.executor.actor.ActorManager;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class VirtualDisplayManager {
    private final String TAG = "VirtualDisplayManager";
    private final boolean ignoreIme;
    /**
     * -1 means not yet resolved; the first creation stores the trusted flag or 0 here, and later
     * creations reuse it without reflection.
     */
    private static int virtualDisplayFlags = -1;
    /**
     * Computed once at class load from the application context; the ImageReader and the display
     * use the same size, so frames fill the buffer.
     */
    private static final int virtualWidth = DensityUtils
            .dpToPx(AgentApplication.getContext(), 240.0F); // 240DP
    private static final int virtualHeight = DensityUtils
            .dpToPx(AgentApplication.getContext(), 360.0F); //360DP
    private ImageReader imageReader;
    private Surface surface;
    /**
     * The main screen's density is reused, so content on the virtual display is laid out at the
     * same dpi as on the device screen.
     */
    private static final int screenDensity = AgentApplication.getContext().getResources().getDisplayMetrics().densityDpi;
    /**
     * Display.INVALID_DISPLAY means no display; isVirtualDisplayCreated and getDisplayId report
     * this field.
     */
    private int displayId = Display.INVALID_DISPLAY;
    /**
     * Pending work for the new display; whoever runs it first sets it to null beforehand, so it
     * runs at most once.
     */
    private Runnable displayAddedTask = null;

    private View overlayView;
    private SurfaceView surfaceView;

    /**
     * Guards displayAddedTask and is the monitor for the wait in createVirtualDisplayInternal and
     * the notifyAll in onDisplayAdded.
     */
    protected Object mutexLock = new Object();

    private VirtualDisplay.Callback virtualDisplayCallback = new VirtualDisplay.Callback() {

        @Override
        public void onPaused() {
            super.onPaused();
            LogUtils2.d(TAG, "onPaused mVirtualDisplay:" + virtualDisplay);

        }

        @Override
        public void onResumed() {
            super.onResumed();
            LogUtils2.d(TAG, "onResumed mVirtualDisplay:" + virtualDisplay);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            LogUtils2.d(TAG, "onStopped mVirtualDisplay:" + virtualDisplay);
        }
    };

    private VirtualDisplay virtualDisplay;

    /**
     * Registered once per creation on the main looper; it only reacts to the id currently stored
     * in displayId.
     */
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            // Holding the lock means this runs only while the creator is inside wait or has left
            // the synchronized block.
            synchronized (mutexLock) {
                LogUtils2.d(TAG, "onDisplayAdded displayId:" + displayId + " mDisplayAddedTask: "
                        + displayAddedTask);
                if (VirtualDisplayManager.this.displayId == displayId) {
                    // The task is cleared before it runs, so the woken creator sees null and does
                    // not run it a second time.
                    if (displayAddedTask != null) {
                        Runnable postRunnable = displayAddedTask;
                        displayAddedTask = null;
                        postRunnable.run();
                    }
                    mutexLock.notifyAll();
                    LogUtils2.d(TAG, "onDisplayAdded mutexLock.notifyAll");
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            LogUtils2.d(TAG, "onDisplayRemoved displayId:" + displayId);
            // The system removed the display itself: the listener unregisters itself and frees the
            // display, surface and reader, so a later createVirtualDisplay starts from scratch.
            if (VirtualDisplayManager.this.displayId == displayId) {
                ((DisplayManager) AgentApplication.getContext().getSystemService(Context.DISPLAY_SERVICE))
                        .unregisterDisplayListener(this);
                virtualDisplay.release();
                virtualDisplay = null;
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
                VirtualDisplayManager.this.displayId = Display.INVALID_DISPLAY;
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            LogUtils2.d(TAG, "onDisplayChanged displayId:" + displayId);
        }
    };

    WindowManager windowManager;

    private static class SingletonHolder {
        private static final VirtualDisplayManager instance = new VirtualDisplayManager();
    }

    private VirtualDisplayManager() {
        ignoreIme = false;
        // Kept for removing overlayView during release.
        windowManager = (WindowManager) AgentApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
    }


    public int getDisplayId() {
        return displayId;
    }

    public void releaseVirtualDisplay() {
        // Cleared at once, while the display itself is torn down 500 ms later. The fields are
        // reset here, so createVirtualDisplay builds a new display instead of reusing this one.
        ExecutorStatus.getInstance().setInvisibleDisplayId(Display.INVALID_DISPLAY);
        // When no display exists, for example on a second call, only the ExecutorStatus reset
        // above takes effect.
        if(virtualDisplay != null) {
            final String p = ActorManager.getInstance().getCurrentPackageName();
            LogUtils2.d(TAG, "releaseVirtualDisplay display id is " + displayId + ", package " + p);
            if(!TextUtils.isEmpty(p)){
                // 如果所在虚拟屏上有打开过应用，则需要尝试stop
                AppStateUtils.forceStopPackage(AgentApplication.getContext(), p);
            }

            // Captured into finals because the fields are cleared right away; a
            // createVirtualDisplay within the 500 ms gets new objects while these are still
            // released.
            final VirtualDisplay releasedDisplay = virtualDisplay;
            final Surface releasedSurface = surface;
            final ImageReader releasedReader = imageReader;
            final int releasedDisplayId = displayId;
            DisplayManager displayManager = (DisplayManager)
                    AgentApplication.getContext().getSystemService(Context.DISPLAY_SERVICE);
            // Unregistered first, so the later removal of the released display does not reach
            // onDisplayRemoved and act on the fields.
            displayManager.unregisterDisplayListener(displayListener);
            virtualDisplay = null;
            surface = null;
            imageReader = null;
            displayId = Display.INVALID_DISPLAY;
            displayAddedTask = null;
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                @Override
                public void run() {
                    // The display id was captured when this was posted.
                    setImePolicy(releasedDisplayId, false);
                    // The IME policy is reset before the display is released, while the id can
                    // still be used.
                    releasedDisplay.release();
                    if(releasedSurface != null){
                        releasedSurface.release();
                    }
                    if (releasedReader != null) {
                        releasedReader.close();
                    }
                }
            }, 500L, TimeUnit.MILLISECONDS);
            try {
                if (windowManager != null) {
                    if (overlayView != null) {
                        windowManager.removeView(overlayView);
                        overlayView = null;
                        surfaceView = null;
                    }
                }
            } catch (Exception ex) {
                // Ignore the exception caused by removing the view without adding it.
            }
        }
    }

    public static VirtualDisplayManager getInstance() {
        return VirtualDisplayManager.SingletonHolder.instance;
    }

    /**
     * Runs on the caller's thread, and a first call can block for up to 7 seconds; with an
     * existing display the task runs synchronously, and a null task is skipped.
     */
    public void createVirtualDisplay(final Runnable task) {
        if (virtualDisplay == null) {
            Runnable runnable = () -> VirtualDisplayManager.this.createVirtualDisplayInternal(task);
            // The reader keeps one RGB_565 image; its surface must exist before
            // createVirtualDisplayInternal passes it to the display.
            imageReader = ImageReader.newInstance(virtualWidth, virtualHeight, PixelFormat.RGB_565, 1);
            surface = imageReader.getSurface();
            runnable.run();
        } else if(task != null){
            task.run();
        }
    }

    private void createVirtualDisplayInternal(final Runnable task){
        synchronized (mutexLock) {
            DisplayManager displayManager;
            // Stored before the display is created so the listener can find it once the added
            // callback arrives.
            displayAddedTask = task;
            Context context = AgentApplication.getContext();
            displayManager =
                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            // The callback is posted to the main looper. When this method itself runs on the main
            // thread, the callback cannot run until the wait below ends.
            displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
            // The trusted flag is read by reflection only when it is supported and not yet
            // resolved; failure or lack of support stores 0.
            if (ActivityFlagUtil.isTrustedDisplaySupported() && virtualDisplayFlags == -1) {
                // 反射api获取DisplayManager.VIRTUAL_DISPLAY_FLAG_TRUSTED的值,创建可信任的虚拟屏幕
                try {
                    Field field = DisplayManager.class.getField("VIRTUAL_DISPLAY_FLAG_TRUSTED");
                    virtualDisplayFlags = field.getInt(displayManager);
                } catch (Exception e) {
                    LogUtils2.e(TAG, "", e);
                    virtualDisplayFlags = 0;
                }
            } else if (virtualDisplayFlags == -1) {
                virtualDisplayFlags = 0;
            }
            // DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC = 1
            // DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION = 2
            virtualDisplay = displayManager
                    .createVirtualDisplay("jovi-vd", virtualWidth, virtualHeight, screenDensity, surface,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION |
                                    virtualDisplayFlags, virtualDisplayCallback,
                            new Handler(Looper.getMainLooper()));
            LogUtils2.d(TAG, "create VirtualDisplay:" + virtualDisplay);
            Display display = virtualDisplay.getDisplay();
            // The id is published to ExecutorStatus and given the IME show policy before the wait,
            // so both are in place when the task runs.
            displayId = display.getDisplayId();
            ExecutorStatus.getInstance().setInvisibleDisplayId(displayId);

            setImePolicy(displayId, true);

            LogUtils2.d(TAG, "createVirtualDisplayIfNeed display id is " + displayId + ", flag " + virtualDisplayFlags);
            long startTime = System.currentTimeMillis();
            // wait(7000) releases mutexLock so onDisplayAdded can take it. If the display is added
            // after 200 ms, the listener runs the task and notifies, and the log shows about 200
            // ms. If no callback comes, the wait ends after 7000 ms.
            if (displayAddedTask != null) {
                try {
                    mutexLock.wait(7000);
                } catch (InterruptedException e) {
                    LogUtils2.e(TAG, "", e);
                }
            }
            LogUtils2.d(TAG, "wait display add time: " + (System.currentTimeMillis() - startTime) + " mDisplayAddedTask= "
                    + displayAddedTask);
            // Fallback when no display-added callback ran the task during the wait; the task still
            // runs, once.
            if (displayAddedTask != null) {
                Runnable runnable = displayAddedTask;
                displayAddedTask = null;
                runnable.run();
            }
        }
    }


    /**
     * Calls a hidden WindowManager method by reflection: setDisplayImePolicy with 0 or 2 on API 31
     * and later, setShouldShowIme with the boolean on earlier versions. Any failure is only
     * logged.
     */
    private void setImePolicy(int displayId, boolean show) {
        try {
            Class<?> inputMethodManagerClz = WindowManager.class;
            WindowManager wm = (WindowManager) AgentApplication.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Method setDisplayImePolicy = inputMethodManagerClz.getDeclaredMethod("setDisplayImePolicy",
                        int.class, int.class);
                setDisplayImePolicy.setAccessible(true);
                setDisplayImePolicy.invoke(wm, displayId, show ? 0 : 2);

            } else {
                Method setShouldShowIme = inputMethodManagerClz.getDeclaredMethod("setShouldShowIme",
                        int.class, boolean.class);
                setShouldShowIme.setAccessible(true);
                setShouldShowIme.invoke(wm, displayId, show);
            }
        } catch (Exception exception) {
            LogUtils2.e(TAG, "", exception);
        }
    }

    /**
     * True from creation until release or a system removal resets displayId.
     */
    public boolean isVirtualDisplayCreated() {
        return displayId != Display.INVALID_DISPLAY;
    }

}
