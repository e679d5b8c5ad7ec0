/*
 * Maps a package name to a bundled icon and loads icons into ImageViews with a device-dependent
 * default. Every method that picks a drawable first asks RomVersionUtil.isIqooSeriesPhone(). True
 * selects the icon_sys_monster_ drawables and false selects the other set, so one device always
 * shows one consistent style. getAppIconResId resolves icons from a fixed local table, while the
 * load methods pass the fetching to ImageLoader and choose only the default resource.
 * loadAppIconBitmap is the one loader whose placeholder comes from the caller instead.
 */
package com.vivo.agent.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.RomVersionUtil;

/**
 * 应用图标工具类，获取应用对应的图标
 */

public class AppIconUtil {

    /**
     * 获取应用对应的图标ID
     */
    public static int getAppIconResId(String packageName) {
        // 0 means no bundled icon. Callers get it for null or empty names as well as for unknown
        // packages, so they must check for 0 before using the id.
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        // The device check runs on every call and is not cached here. Both branches list the same
        // package names, so adding an app means adding a case to both switches.
        if (RomVersionUtil.isIqooSeriesPhone()) {
            switch (packageName) {
                case "com.android.contacts":
                    return R.drawable.icon_sys_monster_contact;
                case "com.android.dialer":
                    return R.drawable.icon_sys_monster_dialer;
                case "com.android.mms":
                    return R.drawable.icon_sys_monster_mms;
                case "com.vivo.weather":
                    return R.drawable.icon_sys_monster_weather;
                case "com.android.notes":
                    return R.drawable.icon_sys_monster_notes;
                case "com.bbk.calendar":
                    return R.drawable.icon_sys_monster_calendar;
                case "com.android.camera":
                    return R.drawable.icon_sys_monster_camera;
                case "com.android.BBKClock":
                    return R.drawable.icon_sys_monster_clock;
                case "com.vivo.gallery":
                    return R.drawable.icon_sys_monster_gallery;
                case "com.bbk.appstore":
                    return R.drawable.icon_sys_monster_appstore;
                case "com.vivo.Tips":
                    return R.drawable.icon_sys_monster_tips;
                case "com.android.bbkmusic":
                    return R.drawable.icon_sys_monster_bbkmusic;
                case "com.android.filemanager":
                    return R.drawable.icon_sys_monster_filemanager;
                case "com.bbk.theme":
                    return R.drawable.icon_sys_monster_theme;
                case "com.vivo.space":
                    return R.drawable.icon_sys_monster_space;
                case "com.cymerio.secure":
                    return R.drawable.icon_sys_monster_secure;
                // The settings package uses the shared icon_sys_settings drawable in both
                // branches, not a styled one.
                case "com.android.settings":
                    return R.drawable.icon_sys_settings;
                // An unmatched name breaks out of the switch and reaches the final return 0. For
                // example, "com.example.app" yields 0 on either device type.
                default:
            }
        } else {
            switch (packageName) {
                case "com.android.contacts":
                    return R.drawable.icon_sys_funtouch_contact;
                case "com.android.dialer":
                    return R.drawable.icon_sys_funtouch_dialer;
                case "com.android.mms":
                    return R.drawable.icon_sys_funtouch_mms;
                case "com.vivo.weather":
                    return R.drawable.icon_sys_funtouch_weather;
                case "com.android.notes":
                    return R.drawable.icon_sys_funtouch_notes;
                case "com.bbk.calendar":
                    return R.drawable.icon_sys_funtouch_calendar;
                case "com.android.camera":
                    return R.drawable.icon_sys_funtouch_camera;
                case "com.android.BBKClock":
                    return R.drawable.icon_sys_funtouch_clock;
                case "com.vivo.gallery":
                    return R.drawable.icon_sys_funtouch_gallery;
                case "com.bbk.appstore":
                    return R.drawable.icon_sys_funtouch_appstore;
                case "com.vivo.Tips":
                    return R.drawable.icon_sys_funtouch_tips;
                case "com.android.bbkmusic":
                    return R.drawable.icon_sys_funtouch_bbkmusic;
                case "com.android.filemanager":
                    return R.drawable.icon_sys_funtouch_filemanager;
                case "com.vivo.space":
                    return R.drawable.icon_sys_funtouch_space;
                case "com.bbk.theme":
                    return R.drawable.icon_sys_funtouch_theme;
                case "com.cymerio.secure":
                    return R.drawable.icon_sys_funtouch_secure;
                case "com.android.settings":
                    return R.drawable.icon_sys_settings;
                default:
            }
        }
        return 0;
    }

    public static void loadAppIcon(String packageName, ImageView imageView) {
        // Only the default resource depends on the device check. packageName is passed unchanged
        // to loadBase64OrUrl as the source to load, with the context taken from AgentApplication.
        int defaultRes;
        if (RomVersionUtil.isIqooSeriesPhone()) {
            defaultRes = R.drawable.icon_sys_monster_default;
            ImageLoader.getInstance().loadBase64OrUrl(AgentApplication.getContext(), packageName, imageView, defaultRes);
        } else {
            defaultRes = R.drawable.icon_sys_funtouch_default;
            ImageLoader.getInstance().loadBase64OrUrl(AgentApplication.getContext(), packageName, imageView, defaultRes);
        }
    }
    public static void loadAppIconAlternate(String packageName, ImageView imageView){
        // Same device-based default as loadAppIcon, but loaded through loadCenterCropPlaceholder.
        // The two methods differ only in which ImageLoader call they use.
        int defaultRes;
        if (RomVersionUtil.isIqooSeriesPhone()){
            defaultRes = R.drawable.icon_sys_monster_default;
            ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(), packageName, imageView, defaultRes);
        } else {
            defaultRes = R.drawable.icon_sys_funtouch_default;
            ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(), packageName, imageView, defaultRes);
        }
    }

    public static void loadIconById(int resId, ImageView imageView) {
        // Loads a drawable id, such as one from getAppIconResId, with the device-based default. A
        // 0 id from that method is passed through as it is.
        int defaultRes;
        if (RomVersionUtil.isIqooSeriesPhone()) {
            defaultRes = R.drawable.icon_sys_monster_default;
            ImageLoader.getInstance().loadResourceWithPlaceholder(AgentApplication.getContext(), resId, imageView, defaultRes);
        } else {
            defaultRes = R.drawable.icon_sys_funtouch_default;
            ImageLoader.getInstance().loadResourceWithPlaceholder(AgentApplication.getContext(), resId, imageView, defaultRes);
        }
    }

    /**
     * 设置默认图标
     */
    public static void setDefaultIcon( ImageView imageView){
        // Sets the same default drawable that the loaders use, directly on the view and on the
        // calling thread, with no ImageLoader involved.
        if (RomVersionUtil.isIqooSeriesPhone()) {
           imageView.setImageResource(R.drawable.icon_sys_monster_default);
        } else {
            imageView.setImageResource(R.drawable.icon_sys_funtouch_default);
        }
    }

    public static void loadAppIconBitmap(String packageName, ImageView imageView,Bitmap defaultBitmap) {
        // No device check here: the caller's bitmap is the placeholder, so neither styled default
        // drawable is used.
        ImageLoader.getInstance().loadPlaceholderBitmap(AgentApplication.getContext(), packageName, imageView, defaultBitmap);
    }

}
