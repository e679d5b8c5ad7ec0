/*
 * Lets an implementer remove the Jovi egg float view through FloatWindowManager, logging the
 * caller-supplied source label, with an optional removal callback.
 */
package com.vivo.agent.floatwindow.egg;

import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.util.LogUtils2;

public interface JoviEggWindowRemover {
    default void removeJoviEggWindow(String file) {
        LogUtils2.i("IOperateJoviEggVisibility", "removeJoviEggWindow from " + file);
        FloatWindowManager.getInstance().removeJoviFloatView();
    }

    /** Told once the egg window is gone. */
    default void onEggWindowRemoved() {
    }
}
