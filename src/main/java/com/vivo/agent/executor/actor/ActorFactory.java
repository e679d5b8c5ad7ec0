package com.vivo.agent.executor.actor;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.vivo.agent.util.LogUtils2;

import dalvik.system.DexClassLoader;

/**
 * Loads an actor plugin archive (an apk that ActorPluginManager keeps): its resources, and a class
 * loader for its classes on top of the app's.
 */
public class ActorFactory {
    private static final String TAG = "ActorFactory";

    /** The plugin's resources, with the display and configuration of the given context; null on failure. */
    public static Resources createResources(Context context, String pluginPath) {
        if (context == null || pluginPath == null) {
            return null;
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, pluginPath);
            Resources host = context.getResources();
            return new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
        } catch (Exception e) {
            LogUtils2.e(TAG, "createResources " + pluginPath + ": " + e);
            return null;
        }
    }

    public static ClassLoader createDexClassLoader(String pluginPath) {
        return new DexClassLoader(pluginPath, null, null, ActorFactory.class.getClassLoader());
    }
}
