package com.vivo.agent.caption;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.util.LogUtils2;

/**
 * Runs the live captions while the caption switch is on: holds the CaptionVoiceController, gives
 * it the media projection result that CaptionEmptyActivity got (extra EXTRA_RESULT_INTENT), and
 * tells it of network, screen-off and unlock changes. The captions end when the controller
 * reports work 2 (the overlay was closed): the switch is turned off and the service stops.
 */
public class CaptionVoiceService extends Service {
    private static final String TAG = "CaptionVoiceService";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_RESULT_INTENT = "result_intent";

    private CaptionVoiceController mController;
    private int mStartFrom = 0;
    private boolean mStarted = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mController == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mController.onNetChanged();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mController.onScreenOn();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mController.onScreenUnlock();
            }
        }
    };

    private final WorkCallback mWorkCallback = (workLoad, arg) -> {
        LogUtils2.i(TAG, "onWork " + workLoad);
        if (workLoad == 2) {
            CaptionStateSettingHelper.turnOffCaption(this);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mController = new CaptionVoiceController(this, new Handler(Looper.getMainLooper()), mWorkCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ActivityLauncher.registerReceiverSafely(this, mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_FROM)) {
                mStartFrom = intent.getIntExtra(EXTRA_FROM, 0);
            }
            Intent resultIntent = intent.getParcelableExtra(EXTRA_RESULT_INTENT);
            if (resultIntent != null) {
                mController.setResultIntent(resultIntent);
                if (mStarted) {
                    mController.restartRecord();
                }
            }
        }
        if (!mStarted) {
            mStarted = true;
            mController.initController();
        }
        return START_NOT_STICKY;
    }

    public int getStartFrom() {
        return mStartFrom;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityLauncher.unregisterReceiverSafely(this, mReceiver);
        if (mController != null) {
            mController.onDestroy();
            mController = null;
        }
    }
}
