package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;

final class ThemeUtilForRom251 extends BaseThemeUtil {
    ThemeUtilForRom251(Context context) {
        super(context);
    }

    @Override
    public final int getThemeResId() {
        // getIdentifier returns 0 when this ROM has no such style.
        return context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
    }
}
