/*
 * Helps find a lost phone. startFinding vibrates in a loop, plays a raw sound on repeat, and
 * schedules a one-second tick for 60 seconds on its own HandlerThread; each tick raises the alarm
 * volume and toggles the flashlight, and a stop message follows the last tick. stopFinding undoes
 * all of this and restores the alarm volume saved at start. One lazily created instance holds the
 * state. Instance creation, startFinding and stopFinding all lock PhoneFinder.class, so the stop
 * that runs on the handler thread cannot interleave with a start. stopFinding does nothing while
 * FindPhoneActivity.isRunning is set, and that includes the scheduled stop.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.timeout.FloatWindowTimeout;
import com.vivo.agent.view.activities.FindPhoneActivity;

public class PhoneFinder {
    private final String TAG = "PhoneFindUtils";
    private AudioManager audioManager = null;
    private Context context = null;
    private MediaPlayer mediaPlayer = null;
    private Vibrator vibrator = null;
    /**
     * Pattern for vibrate(long[], int): wait 2000 ms, then vibrate 1000 ms. Repeat index 0 loops
     * the pattern until cancel.
     */
    private long[] vibratePattern = {2000, 1000};
    private int savedVolume = 0;
    /**
     * Counts handled ticks. Only the first 8 ticks set the alarm volume, to the values 0 through
     * 7.
     */
    private int volumeStep = 0;
    /**
     * Flipped before each write. Because it starts at true, the first tick turns the flashlight
     * off and the second turns it on.
     */
    private boolean flashOn = true;
    private boolean finding = false;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * These hold the same values as the literal message codes used with the handler: 0 for a tick
     * and 1 for the stop.
     */
    private final int idleState = 0;
    private final int stopState = 1;
    private static volatile PhoneFinder instance;

    private PhoneFinder(Context context) {
        this.context = context;
    }

    public static PhoneFinder getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneFinder.class) {
                if (instance == null) {
                    // Keeps only the application context, so the long-lived singleton holds no
                    // activity.
                    instance = new PhoneFinder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //实现找手机功能
    public void startFinding() {
        AgentLog.i(TAG, "start finding phone now");
        synchronized (PhoneFinder.class) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //手机原来音量大小
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            finding = true;
            vibrator.vibrate(vibratePattern, 0);
            //播放音乐
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.reset();
            // While the float window is showing, its timeout starts at 60000 ms, which matches the
            // 60-second tick span.
            if (FloatWindowManager.getInstance().isFloatWindowShowing()) {
                FloatWindowTimeout.getInstance().startTimeout(60000, 5, false);
            }

            AssetFileDescriptor afd;
            try {
                afd = context.getResources().openRawResourceFd(R.raw.find_phone);
                // The descriptor is closed in finally after prepare. Any failure here is only
                // logged, and vibration and the tick schedule go on without sound.
                if (null != afd) {
                    try {
                        mediaPlayer.setDataSource(
                                afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setLooping(true);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } finally {
                        afd.close();
                    }
                }
            } catch (Exception e) {
                AgentLog.e("PhoneFindUtils", "", e);
            }
            volumeStep = 0;
            // The thread and handler persist between starts until stopFinding clears them. Pending
            // messages from an earlier start are removed, so a restart begins a fresh 60-second
            // schedule.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("Handler Thread");
                handlerThread.start();
            }
            if (handler != null) {
                handler.removeMessages(0);
                handler.removeMessages(1);
            }
            if (handler == null) {
                    handler = new Handler(handlerThread.getLooper(), new FindPhoneCallback());
            }
            // Tick i is scheduled at i*1000 ms, so ticks run from 0 s to 59 s, and the stop
            // message is queued at 59 s right after the last tick.
            for (int i = 0; i < 60; i++) {
                if (!finding || handler == null) {
                    break;
                }
                handler.sendEmptyMessageDelayed(0, i * 1000);
                if (i == 59) {
                    handler.sendEmptyMessageDelayed(1, i * 1000);
                }
            }
        }
    }


    /**
     * Writes the back_flashlight_state setting: 1 for on, 0 for off. A failed write is only
     * logged.
     */
    private void switchFlashlight(boolean on) {
        AgentLog.d("PhoneFindUtils", "switch flash light status : " + on);
        try {
            if (on) {
                Settings.System.putInt(context.getContentResolver(), "back_flashlight_state", 1);
            } else {
                Settings.System.putInt(context.getContentResolver(), "back_flashlight_state", 0);
            }
        } catch (Exception e) {
            AgentLog.e("PhoneFindUtils", "switchFlashLight: " + e);
        }
    }

    /**
     * Picks the flip flashlight key only when the flip state is 1 and back_flip_flashlight_remind
     * is 0 (the default when unset). Otherwise it picks the regular key.
     */
    public static String getFlashlightStateKey() {
        if (DeviceUtils.getFlipState() == 1
                && Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                "back_flip_flashlight_remind", 0) == 0) {
            return "back_flip_flashlight_state";
        }
        return "back_flashlight_state";
    }

    /**
     * find phone end.
     */
    public void stopFinding() {
        synchronized (PhoneFinder.class) {
            AgentLog.i("PhoneFindUtils", "stop finding phone " + finding + " FPactivity is running "
                    + FindPhoneActivity.isRunning);
            // A second call finds finding already false and returns.
            if (!finding || FindPhoneActivity.isRunning) {
                return;
            }
            finding = false;
            if (handler != null) {
                handler.removeMessages(0);
                handler.removeMessages(1);
                // Removing the messages and quitting the looper with quitSafely drops the
                // remaining ticks. The next startFinding builds a new thread and handler.
                handler = null;
            }
            if (handlerThread != null) {
                handlerThread.getLooper().quitSafely();
                handlerThread = null;
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            try {
                volumeStep = 0;
                // Turns the flashlight setting off whatever state flashOn last had.
                Settings.System.putInt(context.getContentResolver(), "back_flashlight_state", 0);
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
                }
            } catch (Exception e) {
                AgentLog.e("PhoneFindUtils", "stop Finding error");
            }

            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        }
    }

    public boolean isFinding() {
        return finding;
    }

    class FindPhoneCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the handler thread. While volumeStep is below 8 and a search is active, each
            // tick sets the alarm volume to volumeStep, so the volume climbs 0, 1, ... 7 over the
            // first 8 seconds and then stays at 7.
            switch (msg.what) {
                case 0:
                    if (volumeStep < 8 && finding) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeStep, 0);
                    }
                    ++volumeStep;
                    flashOn = !flashOn;
                    switchFlashlight(flashOn);
                    break;
                case 1:
                    // Calls stopFinding from the handler's own thread. If FindPhoneActivity is
                    // running, it returns early and leaves the sound and vibration on.
                    stopFinding();
                    break;
            }
            return false;
        }
    }
}
