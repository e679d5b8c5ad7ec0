package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;

/**
 * Other ROMs: the platform's light alert dialog theme.
 */
final class ThemeUtilForFreeStyle extends BaseThemeUtil {
    ThemeUtilForFreeStyle(Context context) {
        super(context);
    }

    @Override
    public final int getThemeResId() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }
}
