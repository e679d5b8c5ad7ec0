/*
 * Resolves theme resource ids and system bar heights lazily and caches them in static fields,
 * which every getter both reads and fills. reset() puts each field back to its sentinel value (-1,
 * or 0 for the status bar), so the next getter call resolves the value again. The lookups go
 * through ReflectionUnit or the framework's resources.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.view.ViewConfiguration;

import com.vivo.agent.base.R;
import com.vivo.common.BbkTitleView;

public class VigourThemeUtil {
    private static int themeAlertDialogStyle = -1;
    private static int unroundPreferenceColor = -1;
    private static int statusBarHeight = 0;
    private static int navigationBarHeight = -1;

    public static void reset() {
        LogUtils.i("VigourThemeUtil", "reset");
        themeAlertDialogStyle = -1;
        unroundPreferenceColor = -1;
        statusBarHeight = 0;
        navigationBarHeight = -1;
    }

    public static int getAlertDialogStyle() {
        // Only a positive id is treated as cached. If both named style lookups return 0 or less,
        // the field keeps that value and both lookups run again on the next call.
        if(themeAlertDialogStyle <= 0) {
            themeAlertDialogStyle = ReflectionUnit.getVivoStyleResId("Theme_Vigour_Light_Dialog_Alert_Slide");
            if(themeAlertDialogStyle <= 0) {
                themeAlertDialogStyle = ReflectionUnit.getVivoStyleResId("Theme_bbk_AlertDialog");
            }
        }
        return themeAlertDialogStyle;
    }

    public static int getUnroundPreferenceColor() {
        // A drawable is looked up by name first. The module's general background color resource is
        // the fallback, so after the first call the field is always positive.
        if(unroundPreferenceColor <= 0) {
            unroundPreferenceColor = ReflectionUnit.getVivoDrawableResId("vigour_preference_unround_light");
            if(unroundPreferenceColor <= 0) {
                unroundPreferenceColor = R.color.vivo_general_background;
            }
        }
        return unroundPreferenceColor;
    }

    /**
     * 通过指定资源ID返回需要的图片
     * @param resourceID title类型
     */
    public static int getTitleButtonResId(int resourceID){
        int id;
        if(resourceID == BbkTitleView.TITLE_BTN_BACK ){
            id = ReflectionUnit.getVivoDrawableResId("vigour_btn_title_back_center_internet_light");
        } else if(resourceID == BbkTitleView.TITLE_BTN_CREATE ){
            id = ReflectionUnit.getVivoDrawableResId("vigour_btn_title_create_center_internet_light");
        } else if(resourceID == BbkTitleView.TITLE_BTN_NEW ){
            id = ReflectionUnit.getVivoDrawableResId("vigour_btn_title_new_center_internet_light");
        } else {
            // Any value other than the three title-button constants is returned unchanged.
            id = resourceID;
        }

        return id;
    }

    /**
     * 此处使用反射方法读取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        // A zero result counts as not cached. A failed reflection leaves 0, so the lookup is
        // retried on the next call.
        if(statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                // The framework dimen field holds a resource id, read as an object and parsed to
                // int. The pixel size is then taken from the caller's resources.
                int height = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                LogUtils.e("VigourThemeUtil", "getStatusBarHeight ", e);
            }
        }
        return statusBarHeight;
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (navigationBarHeight == -1) {
            int resourceId;
            resourceId = context.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            // When the framework has no such dimen, the field stays -1, and the identifier lookup
            // is repeated on every call.
            if (resourceId > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        // The cached height is returned only on devices without a permanent menu key. The menu-key
        // check runs on every call, so cached and uncached paths both give 0 on such devices.
        if (!ViewConfiguration.get(context).hasPermanentMenuKey() &&
                navigationBarHeight != -1) {
            return navigationBarHeight;
        }
        return 0;
    }
}
