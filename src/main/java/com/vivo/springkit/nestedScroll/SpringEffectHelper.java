package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;

/**
 * Turns on the system's spring (edge bounce) effect of a scrolling view where the system view has
 * one (setSpringEffect(boolean)). Returns whether it was turned on.
 */
final class SpringEffectHelper {
    private SpringEffectHelper() {
    }

    static boolean applySpringEffect(Context context, View view, boolean enable) {
        return FlingEffectHelper.invokeEffect(view, "setSpringEffect", enable);
    }
}
