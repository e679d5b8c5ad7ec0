package com.vivo.agent.intentparser;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.LogUtils2;

/**
 * The screen executor runs commands over the lock screen: while the keyguard is locked it
 * remembers the app that was in front, so the app can be brought back once the float window is
 * gone. Message 2 brings the saved app back, message 3 releases it.
 */
public class ScreenExcutorManager {
    private static final String TAG = "ScreenExcutorManager";
    /** The provider that controls which actions may run over the locked screen. */
    private static final String LOCKED_SCREEN_ACTION_AUTHORITY = "com.vivo.permissionmanager.provider.permission";
    public static final int MSG_RESTORE_APP = 2;
    public static final int MSG_RELEASE = 3;

    private static volatile ScreenExcutorManager instance;

    private final Context context;
    private volatile String savedPackage;

    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESTORE_APP) {
                restoreApp();
            } else if (msg.what == MSG_RELEASE) {
                release();
            }
        }
    };

    private ScreenExcutorManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenExcutorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenExcutorManager.class) {
                if (instance == null) {
                    instance = new ScreenExcutorManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean isSupportScreenExcutor(Context context) {
        return context != null && context.getPackageManager()
                .resolveContentProvider(LOCKED_SCREEN_ACTION_AUTHORITY, 0) != null;
    }

    /** On while the screen executor is supported and the keyguard is locked. */
    public boolean isScreenExcutorState() {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return isSupportScreenExcutor(context) && keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Remembers the app in front, so it can be brought back after the lock-screen command. */
    public void saveAppWhenLock() {
        ComponentName current = EventDispatcher.getInstance().getCurrentActivity();
        savedPackage = current != null ? current.getPackageName() : null;
        LogUtils2.i(TAG, "saveAppWhenLock: " + savedPackage);
    }

    public String getSavedPackage() {
        return savedPackage;
    }

    private void restoreApp() {
        String pkg = savedPackage;
        savedPackage = null;
        if (!TextUtils.isEmpty(pkg)) {
            LogUtils2.i(TAG, "restoreApp: " + pkg);
            AppLaunchUtil2.launchApp(pkg);
        }
    }

    public void release() {
        LogUtils2.i(TAG, "release");
        savedPackage = null;
        mHandler.removeMessages(MSG_RESTORE_APP);
        mHandler.removeMessages(MSG_RELEASE);
    }
}
