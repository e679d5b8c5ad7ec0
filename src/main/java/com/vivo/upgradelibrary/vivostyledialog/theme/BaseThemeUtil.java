package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;

/**
 * Holds the context the theme ids are looked up in.
 */
abstract class BaseThemeUtil implements ThemeUtil {
    protected final Context context;

    BaseThemeUtil(Context context) {
        this.context = context;
    }
}
