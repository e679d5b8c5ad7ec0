/*
 * Handler that keeps its Activity only through a weak reference, so queued messages do not keep
 * the Activity reachable; handleMessage reads that Activity and the message code.
 */
package com.vivo.agent.business.chatmode.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {

    private WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        int what = msg.what;
    }
}
