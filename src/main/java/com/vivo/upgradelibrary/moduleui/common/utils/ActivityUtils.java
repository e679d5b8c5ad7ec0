package com.vivo.upgradelibrary.moduleui.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;

import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

/**
 * UI helpers of the upgrade dialogs.
 */
public final class ActivityUtils {
    private static final int BLUR_RADIUS = 60;

    private ActivityUtils() {
    }

    /**
     * Window blur exists from Android S on.
     */
    public static boolean isBlurEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static void applyBlur(boolean enabled, CompatDialog dialog) {
        if (!enabled || dialog == null || dialog.getDialog() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        Window window = dialog.getDialog().getWindow();
        if (window != null) {
            window.setBackgroundBlurRadius(BLUR_RADIUS);
        }
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The server writes line breaks as the two characters "\n".
     */
    public static CharSequence formatDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        return description.replace("\\n", "\n");
    }

    /**
     * Activities of the host app that are alive now.
     */
    public static int getActivityCount() {
        return BridgeRegistry.getInstance().getActivityStack().size();
    }

    public static int getButtonTextColor() {
        return Color.parseColor("#579CF8");
    }

    /**
     * Only the vendor ROM's own theme supports the material-you dialog.
     */
    public static boolean isThemeSupported(Activity activity) {
        return activity != null && activity.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null) > 0;
    }
}
