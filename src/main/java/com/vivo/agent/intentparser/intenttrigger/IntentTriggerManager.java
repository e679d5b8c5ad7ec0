/*
 * Holds at most one pending Runnable together with a bit mask of the events that may release it,
 * and hands that Runnable to TaskExecutor.postNormal when a matching event is reported.
 * initTriggerRunnable must be called first to arm it. Each later trigger call tests its event bit
 * against the stored mask. The first match posts the task and disarms the manager, so the task is
 * posted at most once. A new initTriggerRunnable call replaces whatever was pending.
 */
package com.vivo.agent.intentparser.intenttrigger;

import androidx.annotation.IntDef;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.util.LogUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds a task that runs once one of the requested trigger events arrives.
 */
public class IntentTriggerManager {
    private final static String TAG = "IntentTriggerManager";
    private int mTriggerType;//触发执行任务的类型
    private Runnable mRunnableToTrigger;//需要执行的任务

    /**
     * The instance is created when this holder class is initialized, which getInstance causes on
     * first use.
     */
    public static class InstanceHolder {
        private static IntentTriggerManager sInstance = new IntentTriggerManager();
    }

    public static IntentTriggerManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public void trigger(@TriggerTye int triggerType) {
        // Bitwise test: with the mask at TTS_COMPLETE_OR_FLOAT_DISAPPEAR (3), a FLOAT_DISAPPEAR
        // event (2) gives 3 & 2 = 2, so it fires; with the mask at NONE (0), no event ever
        // matches.
        boolean needTrigger = (triggerType & mTriggerType) != 0;
        LogUtils2.debug(TAG, "trigger: " + triggerType
                + ";mTriggerType:" + mTriggerType + ";needTrigger:" + needTrigger);
        if (needTrigger && mRunnableToTrigger != null) {
            TaskExecutor.getInstance().postNormal(mRunnableToTrigger);
            // Clearing both fields here makes the task one-shot; a later matching event finds no
            // runnable and does nothing.
            mTriggerType = TriggerTye.NONE;
            mRunnableToTrigger = null;
        }
    }

    /**
     * @param runnableToTrigger 需要在tts播报完成/悬浮球消失后执行的任务
     * @param triggerType       执行任务的类型
     */
    public void initTriggerRunnable(Runnable runnableToTrigger, @TriggerTye int triggerType) {
        LogUtils2.debug(TAG, "initTriggerRunnable: " + "triggerType:" + triggerType);
        //初始化触发任务的类型
        mTriggerType = triggerType;
        // Only these three types keep the runnable. NONE or any other value still stores the mask
        // but drops the runnable, so trigger can never post it.
        if (triggerType == TriggerTye.TTS_COMPLETE || triggerType == TriggerTye.FLOAT_DISAPPEAR
                || triggerType == TriggerTye.TTS_COMPLETE_OR_FLOAT_DISAPPEAR) {
            mRunnableToTrigger = runnableToTrigger;
        } else {
            mRunnableToTrigger = null;
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TriggerTye.NONE, TriggerTye.TTS_COMPLETE,
            TriggerTye.FLOAT_DISAPPEAR, TriggerTye.TTS_COMPLETE_OR_FLOAT_DISAPPEAR})
    public @interface TriggerTye {
        int NONE = 0;//无需触发
        int TTS_COMPLETE = 1;//tts播放完成时触发
        // Each event is a single bit, so the combined value below can be tested with a bitwise
        // AND.
        int FLOAT_DISAPPEAR = 1 << 1;//悬浮球消失时触发
        int TTS_COMPLETE_OR_FLOAT_DISAPPEAR = TTS_COMPLETE | FLOAT_DISAPPEAR;//tts播放完成或悬浮球消失时触发
    }
}
