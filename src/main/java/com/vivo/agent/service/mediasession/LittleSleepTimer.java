/*
 * Counts down a sleep timer for little-sleep playback and pauses the media service when the count
 * reaches zero. VaMediaBrowserService creates it and sets times through adjustTimer. The service
 * starts it when the player reports playing, and stops it on pause, stop, error, clear or destroy.
 * The timer sends the remaining milliseconds back through sendTimerEvent and calls pausePlayback
 * when it finishes. remainingMillis, countable, playing and screenOn are shared between the public
 * calls, the CountDownTimer callbacks and the keyguard receiver.
 */
package com.vivo.agent.service.mediasession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.TimeUnit;

public class LittleSleepTimer extends TimerController{

    private static final String TAG = "LittleSleepTimerAdapter";

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left, kept across stops so that a later startTimer resumes from this value
     * instead of the default.
     */
    private long remainingMillis = 0;
    /**
     * False while a delayed adjustTimer is pending; scheduleCountDown does nothing until
     * restartTimer sets it back to true.
     */
    private boolean countable = true;
    private IntentFilter screenFilter = new IntentFilter();
    private VaMediaBrowserService service;
    /**
     * Set by the keyguard receiver; ticks only report time to the service while this is true.
     */
    private boolean screenOn = true;
    private boolean playing = true;

    public LittleSleepTimer(VaMediaBrowserService service){
        this.service = service;
        screenFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        ActivityLauncher.registerReceiverSafely(AgentApplication.getContext(),keyguardReceiver,screenFilter);
        LogUtils2.debug(TAG,"LittleSleepTimerAdapter ");
    }

    @Override
    public void startTimer() {
        LogUtils2.debug(TAG,"startTimer:  "+remainingMillis +" countAble "+countable);
        // With nothing left, a countable timer restarts at 40 minutes (2,400,000 ms). A
        // non-countable one only becomes countable again, so scheduleCountDown then reports 0 and
        // does not count.
        if(remainingMillis <= 0L){
            if(countable){
                // default of 40 minutes
                remainingMillis = 2400000L;
                LogUtils2.debug(TAG,"update default time ");
            }else{
                countable = true;
                LogUtils2.debug(TAG,"0 time update ");
            }
        }
        playing = true;
        scheduleCountDown();
    }

   @Override
    public void adjustTimer(long time, long delay) {
        LogUtils2.debug(TAG,"adjust Timer: "+time + " delay: "+ delay);
        remainingMillis = time;
        // With a delay, the new time is reported at once but counting waits. For example,
        // adjustTimer(600000, 3000) sends 600000, cancels the running countdown, and after 3 s
        // restartTimer counts down from 600000. Without a delay, the countdown restarts from time
        // immediately.
        if(delay > 0){
            countable = false;
            service.sendTimerEvent(time);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            TaskExecutor.getInstance().scheduleOnMainDelayed(this::restartTimer,delay, TimeUnit.MILLISECONDS);
        }else{
            scheduleCountDown();
        }
    }

    private void restartTimer(){
        countable = true;
        scheduleCountDown();
    }

    @Override
    public void stopTimer(int action) {
        LogUtils2.debug(TAG,"stopTimer "+action);
        playing = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Pause, stop and error keep the keyguard receiver so a later start still tracks the
        // screen; only clear and destroy unregister it.
        if(action == TimerController.STOP_TIMER_REASON_DESTROY
                || action == TimerController.STOP_TIMER_REASON_CLEAR){
            LogUtils2.debug(TAG,"stopTimer unregisterReceiver");
            ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(),keyguardReceiver);
        }
    }

    /**
     * Replaces any running countdown with a new one from remainingMillis. With nothing left, or
     * with playback stopped, it only reports the current value.
     */
    private void scheduleCountDown() {
        LogUtils2.debug(TAG,"startNewTimer "+countable);
        if(!countable){
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (remainingMillis <= 0) {
            service.sendTimerEvent(remainingMillis);
            LogUtils2.debug(TAG," time is 0 ");
            return;
        }
        if(!playing){
            service.sendTimerEvent(remainingMillis);
            LogUtils2.debug(TAG,"not play");
            return;
        }
        countDownTimer = new CountDownTimer(remainingMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time drops by a fixed second per tick instead of being read from
                // millisUntilFinished.
                remainingMillis -= 1000L;
               if(screenOn){
                   service.sendTimerEvent(remainingMillis);
               }
            }

            @Override
            public void onFinish() {
                LogUtils2.debug(TAG, " finish");
                // Reaching zero pauses playback through the service, whose pause path calls
                // stopTimer with the pause reason.
                service.pausePlayback();
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    private final BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug(TAG, this+" screen state change "+remainingMillis);
            if (TextUtils.equals(action, "com.vivo.action.KEYGUARD_STATE_CHANGED")) {
                // On unlock the current remaining time is sent right away, because ticks skipped
                // reporting while the screen was locked.
                if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                     LogUtils2.debug(TAG," screen off");
                    screenOn = false;
                } else {
                    LogUtils2.debug(TAG," screen on");
                    screenOn = true;
                    service.sendTimerEvent(remainingMillis);
                }
            }
        }
    };

    @Override
    public void updateTime() {
        LogUtils2.debug(TAG," updateTime "+remainingMillis);
        service.sendTimerEvent(remainingMillis);
    }
}
