package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tracker.TaskDispatcher;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.identifier.IIdentifier;

/**
 * Public API for setting up the SDK, called from the host's Application. Setup runs on the SDK's
 * core thread, ahead of any event reported after it.
 */
public final class TrackerConfig {
    private TrackerConfig() {
    }

    /** Sets up the SDK with the host's identifier; debug turns on the SDK's debug log. */
    public static void init(final Application application, final boolean debug, final IIdentifier identifier) {
        TaskDispatcher.getInstance().execute(() -> TrackerConfigImpl.init(application, debug, identifier));
    }

    /** Registers a component's own module (and sets up the SDK if that has not happened). */
    public static void initByComponent(final Application application, final boolean debug, final ModuleInfo moduleInfo) {
        TaskDispatcher.getInstance().execute(() -> TrackerConfigImpl.initByComponent(application, debug, moduleInfo));
    }

    /** Which device ids uploads may carry (flags: 1 did, 2 oaid/vaid/aaid, 4 others). */
    public static void setIdentifier(final String moduleId, final int flags) {
        TaskDispatcher.getInstance().execute(() -> TrackerConfigImpl.setIdentifierFlags(moduleId, flags));
    }

    public static void setTrackerEnable(final boolean enable) {
        TaskDispatcher.getInstance().execute(() -> {
            TrackerConfigImpl config = TrackerConfigImpl.getInstance();
            if (config != null) {
                config.setTrackerEnabled(enable);
            }
        });
    }
}
