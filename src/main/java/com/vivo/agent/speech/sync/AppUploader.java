package com.vivo.agent.speech.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.util.LogUtils2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * After an app was installed, replaced or removed (or on the app data init), uploads the names of
 * the launchable apps as recognition vocabulary, so "open <app>" is recognized. Nothing is sent
 * while the network is off for the SDK.
 */
public class AppUploader {

    private static final String TAG = "AppUploader";
    private volatile boolean uploading = false;
    private volatile HotwordUploader uploader;

    public boolean isUploading() {
        return uploading || (uploader != null && uploader.isUploading());
    }

    public synchronized void cancel() {
        uploading = false;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /** packageName and status tell which change caused the upload; the whole list is sent. */
    public void upload(final String packageName, final int status, boolean netEnabled) {
        if (!netEnabled) {
            LogUtils2.i(TAG, "net disabled, no app upload");
            return;
        }
        uploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] names = appNames(BaseApplication.Companion.getInstance());
                LogUtils2.d(TAG, "upload apps after " + packageName + " " + status + " count " + names.length);
                HotwordUploader current = null;
                synchronized (AppUploader.this) {
                    if (uploading && names.length > 0) {
                        current = uploader = new HotwordUploader();
                    }
                }
                if (current != null) {
                    current.upload(HotwordUploader.APPS, names);
                }
                uploading = false;
            }
        }, "app-upload").start();
    }

    private static String[] appNames(Context context) {
        Set<String> names = new LinkedHashSet<>();
        if (context == null) {
            return new String[0];
        }
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        for (ResolveInfo info : apps) {
            CharSequence label = info.loadLabel(pm);
            if (!TextUtils.isEmpty(label)) {
                names.add(label.toString());
            }
        }
        return names.toArray(new String[0]);
    }
}
