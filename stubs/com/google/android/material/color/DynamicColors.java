// Stand-in for Material Components' DynamicColors (not in material 1.4.0, the newest version aapt 1
// accepts); applyIfAvailable is a no-op here, so activities keep their own theme colours.
package com.google.android.material.color;

import android.app.Activity;

public final class DynamicColors {
    private DynamicColors() {
    }

    public static void applyIfAvailable(Activity activity) {
    }
}
