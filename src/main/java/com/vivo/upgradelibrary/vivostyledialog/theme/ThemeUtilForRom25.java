/*
 * Theme provider that returns the id of the older framework alert-dialog style, found by its full
 * resource name.
 */
package com.vivo.upgradelibrary.vivostyledialog.theme;

import android.content.Context;

public final class ThemeUtilForRom25 extends BaseThemeUtil {
    ThemeUtilForRom25(Context context) {
        super(context);
    }

    @Override
    public final int getThemeResId() {
        // getIdentifier returns 0 when no such style exists.
        return context.getResources().getIdentifier("vivo:style/Theme.bbk.AlertDialog", null, null);
    }
}
