/*
 * Base for scene handlers: each constructor stores the application context in a static field every
 * subclass shares.
 */
package com.vivo.agent.executor.scene;

import android.content.Context;

public abstract class LocalSceneHandler {
    public final String tag = "AbsSenceHandler";

    public LocalSceneHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    protected static Context appContext;

    public abstract void handle(String content);
}
