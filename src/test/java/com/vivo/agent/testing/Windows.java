package com.vivo.agent.testing;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay windows the code under test added through the WindowManager. */
public final class Windows {

    private Windows() {
    }

    /** The added window of this class; fails when there is none. */
    public static <T extends View> T added(Class<T> type) {
        T view = find(type);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName() + " window was added");
        }
        return view;
    }

    /** The added window of this class, or null. */
    public static <T extends View> T find(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
