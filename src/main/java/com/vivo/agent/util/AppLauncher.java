/*
 * Converts dp values to pixels using display metrics, either from the app context or from a given
 * context. It also builds a context whose density is the default display's initial density, which
 * it reads by reflection into the window manager service and caches in static fields. It looks up
 * running tasks by package as well. getFixedAdjustContext checks isDefaultDisplay, which goes
 * through getDisplayId, and only then calls getDefaultDisplayDensity. A failure anywhere in that
 * chain leaves the caller's context unchanged.
 */
package com.vivo.agent.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ReflectionUnit;

import java.lang.reflect.Method;
import java.util.List;

public class AppLauncher {

    private static Method  windowManagerServiceMethod;
    private static Object windowManagerService;

    public static void trace(String name) {
        trace(name, 0);
    }

    public static void trace(String name, int level) {
    }

    public static int findTaskPosition(String pncageName) {
        return mapTaskIndex(findTaskIdByPackage(pncageName));
    }

    /**
     * Integer.MAX_VALUE asks getRunningTasks for every task it may report. The first task whose
     * base activity belongs to pkgName wins, and its stack id comes from ReflectionUnit.
     * TextUtils.equals tolerates a null pkgName, and -1 means no task matched.
     */
    private static int findTaskIdByPackage(String pkgName) {
        ActivityManager activityManager = (ActivityManager) AgentApplication.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
        int n;
        ActivityManager.RunningTaskInfo info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (TextUtils.equals(pkgName, info.baseActivity.getPackageName())) {
                n = ReflectionUnit.getTaskStackId(info);
                return n;
            }
        }
        return -1;
    }

    private static int mapTaskIndex(int id) {
        return -1;
    }

    private static Method initialDensityMethod;
    public static int dpToPxInt(int dp) {
        return dpToPx(dp);
    }

    /**
     * applyDimension multiplies dp by metrics.density, and the cast truncates toward zero: 10 dp
     * at density 2.75 gives 27.5, returned as 27. dpToPxInt only widens its int to float and
     * delegates here.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics metrics = AgentApplication.getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * 将dp值 -> px值
     */
    public static int dpToPxWithContext(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * 在默认屏幕上返回使用默认屏幕密度的 context
     */
    public static Context getFixedAdjustContext(Context context) {
        try {
            // densityDpi is the only field ever set on this override configuration.
            Configuration newConfiguration = new Configuration();
            if (context != null) {
                if (isDefaultDisplay(context)) {
                    int defaultDensityDpi = getDefaultDisplayDensity();
                    LogUtils2.i("DisplayUtil", "getFixedAdjustContext densityDpi = " + newConfiguration.densityDpi + ", defaultDensityDpi = " + defaultDensityDpi);
                    // A non-positive density means the reflective lookup failed, so the context is
                    // left as is. Any exception also returns the original context.
                    if (defaultDensityDpi > 0 && newConfiguration.densityDpi != defaultDensityDpi) {
                        newConfiguration.densityDpi = defaultDensityDpi;
                        context = context.createConfigurationContext(newConfiguration);
                    }
                }
            }
        } catch (Exception e) {
        }
        return context;
    }

    public static boolean isDefaultDisplay(Context context){
        return getDisplayId(context) == Display.DEFAULT_DISPLAY;
    }

    public static int getDisplayId(Context context){
        // Each null along the context, window manager and display chain falls back to
        // DEFAULT_DISPLAY, so a null context counts as the default display.
        int displayId = Display.DEFAULT_DISPLAY;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    displayId = display.getDisplayId();
                }
            }
        }
        return displayId;
    }

    /**
     * 获得默认屏幕密度
     */
    public static int getDefaultDisplayDensity() {
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
            // The static method, the service object and the density method are each resolved once
            // and cached, so later calls only do the final invoke. The receiver passed to invoke
            // for the static getWindowManagerService is ignored.
            if(windowManagerServiceMethod == null) {
                windowManagerServiceMethod = windowManagerClass.getMethod("getWindowManagerService");
                windowManagerServiceMethod.setAccessible(true);
            }
            if(windowManagerService == null) {
                windowManagerService = windowManagerServiceMethod.invoke(windowManagerClass);
            }

            if(initialDensityMethod == null){
                Class wmsclass = windowManagerService.getClass();
                initialDensityMethod = wmsclass.getMethod("getInitialDisplayDensity", Integer.TYPE);
                initialDensityMethod.setAccessible(true);
            }
            // Asks the service for the default display's initial density. Any reflection or remote
            // failure is logged and yields -1.
            return (int)initialDensityMethod.invoke(windowManagerService, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            LogUtils2.e("DisplayUtil","getDefaultDisplayDensity,"+e);
        }
        return -1;
    }

}
