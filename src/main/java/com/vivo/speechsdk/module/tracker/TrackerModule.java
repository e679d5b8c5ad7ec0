/*
 * Registers tracking as an eagerly loaded module whose factory always hands out the DataTracker
 * singleton, ignoring the bundle and looper. init forwards the key_net_enable flag, default false,
 * to setTrackerEnable. It then initializes DataTracker with the key_sdk_version_code and
 * key_sdk_version strings, each defaulting to empty, before the base init.
 */
package com.vivo.speechsdk.module.tracker;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;
import com.vivo.speechsdk.worker.SpeechContext;

@ModuleAnno(lazyLoad = false)
public class TrackerModule extends AbsModule {
    private final ObjectFactory<IDataTracker> factory = new ObjectFactory<IDataTracker>() {
        @Override
        public IDataTracker create(Bundle bundle, Looper looper) {
            return DataTracker.getInstance();
        }
    };

    @Override
    public <T extends Factory> T getFactory() {
        // Unchecked cast: the caller picks T and must ask for a type the factory fits.
        return (T) factory;
    }

    @Override
    public int init(SpeechContext context) {
        boolean enableTracker = context.getBooleanValue("key_net_enable", false);
        DataTracker.getInstance().setTrackerEnable(enableTracker);
        DataTracker.getInstance().init(context.getContext(), context.getStringOr("key_sdk_version_code", ""),
                context.getStringOr("key_sdk_version", ""));
        return super.init(context);
    }
}
