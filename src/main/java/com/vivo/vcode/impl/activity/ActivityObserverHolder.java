package com.vivo.vcode.impl.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The page (activity class name) the user is on, kept from the activity lifecycle once the host
 * registers this holder with its Application.
 */
public final class ActivityObserverHolder implements Application.ActivityLifecycleCallbacks {
    private volatile String currentPage = "";

    private ActivityObserverHolder() {
    }

    private static class Holder {
        private static final ActivityObserverHolder INSTANCE = new ActivityObserverHolder();
    }

    public static ActivityObserverHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public String getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
