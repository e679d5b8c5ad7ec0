/*
 * Theme provider that returns the id of the newer framework alert-dialog style; VivoThemeUtil
 * probes the same name to detect the 2.5.1 ROM.
 */
package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;

public class ThemeUtilForRom30Above extends BaseThemeUtil {
    ThemeUtilForRom30Above(Context context) {
        super(context);
    }

    @Override
    public final int getThemeResId() {
        // Returns 0 if the style is absent.
        return context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
    }
}
