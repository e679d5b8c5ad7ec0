/*
 * Chooses once per process which ThemeUtil supplies dialog themes, based on the SDK tag, the ROM
 * version and which framework styles exist. The choice is cached for all later callers. Choosing
 * and creating happen under a lock, so concurrent first calls build only one instance.
 */
package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.moduleui.dialog.sdk.BaseSdkDialog;
import com.vivo.upgradelibrary.vivostyledialog.style.DialogStyle;

public final class VivoThemeUtil {
    private static ThemeUtil themeUtil = null;
    private static byte[] lock = new byte[0];

    public static ThemeUtil getThemeUtil(Context context) {
        synchronized (lock) {

            // The chosen ThemeUtil keeps only the first caller's context; contexts from later
            // calls are ignored.
            if (themeUtil == null) {
                float version = DialogStyle.getRomVersion();
                UpgradeLogger.info("VivoThemeUtil", "system version = " + String.valueOf(version));

                // A non-empty SDK tag wins over every ROM check.
                if(!TextUtils.isEmpty(BaseSdkDialog.sSdkTag)) {
                    UpgradeLogger.warn("VivoThemeUtil", "use FreeStyleDialog!!!!!");
                    themeUtil = new ThemeUtilForFreeStyle(context);
                } else if (version < 0.0f) {//非vivo手机采用自由动态样式
                    UpgradeLogger.warn("VivoThemeUtil", "no vivo phone!!!!!");
                    themeUtil = new ThemeUtilForFreeStyle(context);
                } else if (DialogStyle.isRom30Above()) {
                    UpgradeLogger.info("VivoThemeUtil", "new ThemeUtilForRom30Above()");
                    themeUtil = new ThemeUtilForRom30Above(context);
                } else if(DialogStyle.isRom251()){
                    UpgradeLogger.info("VivoThemeUtil", "ROM2.5.1, new ThemeUtilForRom251()");
                    themeUtil = new ThemeUtilForRom251(context);
                } else {
                    // When no version rule matched, the ROM is told apart by its resources. If
                    // only the newer style exists (e.g. ids 0 and a positive id), the ROM counts
                    // as 2.5.1 and is recorded through DialogStyle.markRom251. Any other mix,
                    // including both styles missing, falls back to the 2.5 theme.
                    int ROM25ID = context.getResources().getIdentifier("vivo:style/Theme.bbk.AlertDialog", null, null);
                    int ROM251ID = context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
                    if (ROM25ID <= 0 && ROM251ID > 0) {
                        DialogStyle.markRom251();
                        themeUtil = new ThemeUtilForRom251(context);
                        UpgradeLogger.info("VivoThemeUtil", "2.5 resource not found, new ThemeUtilForRom251()");
                    } else {
                        themeUtil = new ThemeUtilForRom25(context);
                        UpgradeLogger.info("VivoThemeUtil", "new ThemeUtilForRom25()");
                    }
                }
            }

        }
        return themeUtil;
    }
}
