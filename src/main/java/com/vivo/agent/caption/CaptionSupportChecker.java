/*
 * Static helpers that decide whether captions can run and name the app behind a playback. The
 * switch state comes from CaptionStateSettingHelper, and uid and label lookups go through
 * PackageManager. Two device checks are computed once and then kept in static Boolean caches for
 * the life of the process.
 */
package com.vivo.agent.caption;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.FtBuild;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.util.LogUtils2;

public class CaptionSupportChecker {
    /**
     * null means not yet computed; once a check succeeds, its cached value is returned without
     * recomputing.
     */
    private static Boolean captionExistCache = null;
    private static Boolean captionSupportCache = null;

    public static boolean isOpen(Context context){
        return CaptionStateSettingHelper.isCaptionEnabled(context);
    }

    /**
     * Falls back to the application's PackageManager when none is passed in.
     */
    public static String getPackageNameByUid(PackageManager packageManager,int uid) {
        PackageManager pm = packageManager;
        if (pm == null) {
            pm = AgentApplication.getContext().getPackageManager();
        }
        return pm.getNameForUid(uid);
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    public static String getAppNameByPackage(PackageManager packageManager,
                                             String fgCallingPackage) {
        PackageManager pm = packageManager;
        if (pm == null) {
            pm = AgentApplication.getContext().getPackageManager();
        }
        String fgAppName = "";
        try {
            fgAppName = pm.getApplicationLabel(pm.getApplicationInfo(fgCallingPackage, 0))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("CaptionUtils", "getAppNameByPackageName error!!!  " + e);
        }
        return fgAppName;
    }

    public static boolean hasIntentExtra(Intent intent, String key) {
        if (!TextUtils.isEmpty(key) && intent != null && intent.hasExtra(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The feature flag is read once; later calls return the cached answer.
     */
    public static boolean isCaptionOnExist() {
        if (null == captionExistCache) {
            captionExistCache = new Boolean(
                    AudioConfigUtil.isAudioFeatureEnabled("ai_caption_on_exist"));
        }
        return captionExistCache.booleanValue();
    }

    /**
     * ROM 13.5 or newer is supported outright. Otherwise the first two digits in the product name
     * form a number that must be at least 21. X21A gives 21 and passes, Y9s gives 9 and fails, and
     * a name without digits gives 0. If anything throws, the cache stays null, false is returned
     * and the next call tries again.
     */
    public static boolean isDeviceSupported() {
        if (null != captionSupportCache) {
            return captionSupportCache.booleanValue();
        } else {
            if (RomVersionUtil.isRomAtLeast13_5()) {
                captionSupportCache = true;
                return true;
            } else {
                try {
                    String name = FtBuild.getProductName();
                    char[] digits = new char[2];

                    int count = 0;
                    for (char ch : name.toCharArray()) {
                        if (ch >= '0' && ch <= '9') {
                            digits[count] = ch;
                            count++;
                            if (count >= 2) {//只保留前两个数字值
                                break;
                            }
                        }
                    }
                    int number = 0;
                    if (count > 0) {
                        number = Integer.parseInt(String.valueOf(digits, 0, count));
                    }

                    captionSupportCache = number >= 21;

                    LogUtils2.info("CaptionUtils", "isDevicesSupportCaption productName:" + name + "  name:" + number);
                } catch (Exception e) {
                    LogUtils2.error("CaptionUtils", e.getMessage());
                }
            }
        }
        return null!=captionSupportCache?captionSupportCache.booleanValue():false;
    }
}
