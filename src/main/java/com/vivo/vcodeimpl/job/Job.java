/*
 * Describes one job to schedule: its id, name, type, charging, battery, idle, storage and network
 * constraints, one-shot or periodic timing, extras, and the callback to run when it fires. The
 * Builder collects these with defaults, validates them in build(), and asks JobProcessChecker for
 * an id when none was set. The package-private JobInfo constructor instead rebuilds a Job from the
 * system's job record, reading the name, callback class, policy and initial delay back from the
 * extras. JobManager later reads the policy and the callback to decide how to run the job, and
 * JobStatus wraps a Job for a run.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Calendar;
import java.util.Random;

public class Job {
    private final int jobId;
    private final int jobType; //1: 普通任务 2: 敏感任务

    private SmartScheduler.JobCallback scheduledCallback; //异步回调接口
    private String callbackClassName = ""; //可持久化的callbackClassName  通过反射做异步任务回调
    private final boolean requireCharging; //是否在充电时触发任务
    private final boolean requireBatteryNotLow;
    private final boolean requireDeviceIdle; //是否在空闲时触发任务
    private final int networkType; //网络类型
    private final long initialDelayMillis; //进行IntervalMille时的初始延时
    private final long intervalMillis; //进行IntervalMille的延时间隔
    private final long flexMillis; //进行period时的柔性触发时间
    private final boolean requireStorageNotLow;
    private final boolean periodic; //是否为定时任务
    private final boolean persisted; //是否持久化  系统重启继续执行
    private final CallbackPolicy callbackPolicy;

    private PersistableBundle extras;
    private String jobName;

    /**
     * Tells JobManager.dispatchOnJobScheduled how to run the callback. Sync calls it on the
     * calling thread, and BuiltInAsyncThread calls it on a background executor and then finishes.
     * BuiltInAsyncProcess finishes at once without calling it. The two Custom policies call it and
     * leave finishing to the callback.
     */
    public enum CallbackPolicy {
        Sync,
        BuiltInAsyncThread,
        CustomAsyncThread,
        BuiltInAsyncProcess,
        CustomAsyncProcess;

        /**
         * Codes 1 to 4 equal the ordinal of the constant they return. 0 and any other value fall
         * back to Sync, and so does a missing extra, because it is read as 0.
         */
        public static CallbackPolicy fromCode(int code) {
            switch (code) {
                case 1:
                    return BuiltInAsyncThread;
                case 2:
                    return CustomAsyncThread;
                case 3:
                    return BuiltInAsyncProcess;
                case 4:
                    return CustomAsyncProcess;
                default:
                    return Sync;
            }
        }
    }

    /**
     * Rebuilds a Job from a system JobInfo. The type is forced to 1 (normal) and the callback
     * object is null, so only a class name found in the extras can still serve as the callback.
     */
    Job(JobInfo jobInfo) {
        jobId = jobInfo.getId();
        jobType = 1;
        requireCharging = jobInfo.isRequireCharging();
        // JobInfo exposes the battery-not-low and storage-not-low flags only from API 26 (O);
        // older devices read both as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireBatteryNotLow = jobInfo.isRequireBatteryNotLow();
            requireStorageNotLow = jobInfo.isRequireStorageNotLow();
        } else {
            requireBatteryNotLow = false;
            requireStorageNotLow = false;
        }
        requireDeviceIdle = jobInfo.isRequireDeviceIdle();
        networkType = jobInfo.getNetworkType();

        periodic = jobInfo.isPeriodic();
        intervalMillis = jobInfo.getIntervalMillis();
        // The flex getter exists from API 24 (N). Before that, the same 300000 ms default as the
        // Builder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flexMillis = jobInfo.getFlexMillis();
        } else {
            flexMillis = 300000L;
        }
        persisted = jobInfo.isPersisted();
        // Without extras, callbackClassName stays "", jobName and extras stay null, the policy is
        // Sync and the initial delay is 0.
        if (jobInfo.getExtras() != null) {
            // getString returns null for an absent key. hasCallback uses TextUtils.isEmpty, which
            // treats null like "".
            callbackClassName = jobInfo.getExtras().getString("smc_cb_class_name");
            jobName = jobInfo.getExtras().getString("smc_job_name");
            callbackPolicy = CallbackPolicy.fromCode(jobInfo.getExtras().getInt("smc_callback_policy", 0));
            initialDelayMillis = jobInfo.getExtras().getLong("smc_initial_delay", 0);
            extras = jobInfo.getExtras();
        } else {
            callbackPolicy = CallbackPolicy.Sync;
            initialDelayMillis = 0;
        }
        scheduledCallback = null;
    }

    private Job(Builder builder) {
        jobId = builder.jobId;
        jobType = builder.jobType;
        scheduledCallback = builder.scheduledCallback;
        requireCharging = builder.requireCharging;
        requireBatteryNotLow = builder.requireBatteryNotLow;
        requireStorageNotLow = builder.requireStorageNotLow;
        requireDeviceIdle = builder.requireDeviceIdle;
        networkType = builder.networkType;

        periodic = builder.periodic;
        intervalMillis = builder.intervalMillis;
        initialDelayMillis = builder.initialDelayMillis;
        flexMillis = builder.flexMillis;

        jobName = builder.jobName;
        persisted = builder.persisted;
        callbackClassName = builder.callbackClassName;
        extras = builder.extras;
        callbackPolicy = builder.callbackPolicy;
    }

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public SmartScheduler.JobCallback getScheduledCallback() {
        return scheduledCallback;
    }

    void setScheduledCallback(SmartScheduler.JobCallback scheduledCallback) {
        this.scheduledCallback = scheduledCallback;
    }

    public String getCallbackClassName() {
        return callbackClassName;
    }

    /**
     * True when a callback object was set or a class name is present; a Job rebuilt from JobInfo
     * can only pass through the class name. dispatchOnJobScheduled uses only the object.
     */
    public boolean hasCallback() {
        return scheduledCallback != null || !TextUtils.isEmpty(callbackClassName);
    }

    public CallbackPolicy getCallbackPolicy() {
        return callbackPolicy;
    }

    public boolean isRequireCharging() {
        return requireCharging;
    }

    public boolean isRequireBatteryNotLow() {
        return requireBatteryNotLow;
    }

    public boolean isRequireStorageNotLow() {
        return requireStorageNotLow;
    }

    public boolean isRequireDeviceIdle() {
        return requireDeviceIdle;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public long getFlexMillis() {
        return flexMillis;
    }

    public String getJobName() {
        return jobName;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Job{"
                + "mJobId=" + jobId + ", mJobName=" + jobName
                + ", mJobType=" + jobType + ", mIsPersisted=" + persisted
                + ", mJobCallbackClassName=" + callbackClassName
                + ", mJobScheduledCallback=" + (scheduledCallback != null ? scheduledCallback.hashCode() : " null")
                + ", mRequireCharging=" + requireCharging
                + ", mNetworkType=" + networkType
                + ", mPeriodic=" + periodic + ", mIntervalMillis=" + intervalMillis
                + ", mInitialDelayInMillis=" + initialDelayMillis
                + ", mPeriodicFlexMillis=" + flexMillis
                + '}';
    }

    public enum ErrorStage {
        START_ERROR,
        STOP_ERROR
    }

    public enum SkipReason {
        REASON_INVALID_JOB,
        REASON_NOT_CHARGING,
        REASON_NOT_CONNECTED,
        REASON_METERED_WIFI,
    }

    /**
     * Collects settings with defaults and validates them in build(). The default type is 2
     * (sensitive), so build() rejects persistence and the battery, idle and storage constraints
     * unless setSensitive(false) is called.
     */
    public static final class Builder {
        private int jobId = -1;
        private String jobName = "";
        private int jobType = 2; //1: 普通任务 2: 敏感任务
        private SmartScheduler.JobCallback scheduledCallback; //异步回调接口
        private String callbackClassName = ""; //可持久化的callbackClassName  通过反射做异步任务回调
        private CallbackPolicy callbackPolicy = CallbackPolicy.Sync;
        private boolean requireCharging = false; //是否在充电时触发任务
        private boolean requireDeviceIdle = false; //是否在空闲时触发任务
        private boolean requireBatteryNotLow = false;
        private boolean requireStorageNotLow = false;
        private int networkType = 0; //网络类型
        /**
         * setIntervalMillis does not touch this value, so a one-shot job keeps whatever was last
         * set here.
         */
        private long initialDelayMillis = 180000L; //进行IntervalMille时的初始延时
        private long intervalMillis = 180000L; //进行IntervalMille的延时间隔
        private long flexMillis = 300000L; //进行period时的柔性触发时间
        private boolean periodic = false; //是否为定时任务
        private boolean persisted; //是否持久化

        private PersistableBundle extras;

        public Builder() {
        }

        /**
         * The callback is held as an object reference. build() separately requires
         * callbackClassName for persisted jobs.
         */
        public Builder(SmartScheduler.JobCallback scheduledCallback) {
            this.scheduledCallback = scheduledCallback;
        }

        /**
         * Set desired network type for use with this job. Default is NETWORK_NONE.
         */
        public Builder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setRequireBatteryNotLow(boolean requireBatteryNotLow) {
            this.requireBatteryNotLow = requireBatteryNotLow;
            return this;
        }

        /**
         * Makes the job one-shot by clearing periodic. Whichever of this and setPeriodic is called
         * last decides the mode.
         */
        public Builder setIntervalMillis(long intervalMillis) {
            this.periodic = false;
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setPeriodic(long intervalMillis, long initialDelayMillis) {
            return setPeriodic(intervalMillis, initialDelayMillis, 300000L);
        }

        /**
         * No range checks are done here; build() rejects periodic intervals below 60000 ms.
         */
        public Builder setPeriodic(long intervalMillis, long initialDelayMillis, long flexMillis) {
            this.periodic = true;
            this.intervalMillis = intervalMillis;
            this.initialDelayMillis = initialDelayMillis;
            this.flexMillis = flexMillis;
            return this;
        }

        /**
         * 设置按照小时循环的任务
         * @param startHour 任务生效的开始时间
         * @param endHour 任务生效的结束时间
         * @param daily 是否每天触发
         */
        public Builder setHourWindow(int startHour, int endHour, boolean daily) {
            // startHour must be 0 to 23 and endHour 0 to 24. Equal hours would give a zero-length
            // window and are rejected.
            if (startHour < 0 || startHour >= 24 || endHour < 0 || endHour > 24 || startHour == endHour) {
                throw new IllegalArgumentException("error duration param!!");
            }

            // Window length in hours, wrapping past midnight: 9 to 17 gives 8, and 22 to 2 gives 2
            // + (24 − 22) = 4.
            int duration = startHour < endHour ? (endHour - startHour) : (endHour + (24 - startHour));
            // The offset falls in [0, duration hours) in ms, e.g. below 14,400,000 for a 4-hour
            // window. The long literal keeps the product from overflowing int.
            double randomMills = randomInRange(0, duration * 3600000L);

            //先计算今天的开始时间，然后加上随机毫秒值作为触发时间
            long currentMillis = System.currentTimeMillis();
            long startMillis = TimeUtils.getTimeAtHour(currentMillis, startHour);
            long triggerAtMillis = startMillis + (long) randomMills;
            // A moment that has already passed is moved to the same wall-clock time one calendar
            // day later; otherwise the delay below would be negative.
            if (triggerAtMillis < currentMillis) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(triggerAtMillis);
                calendar.add(Calendar.DATE, 1);
                triggerAtMillis = calendar.getTimeInMillis();
            }
            // Example: at 20:00, with the start hour mapped to 22:00 today and an offset of 1.5 h,
            // the trigger is 23:30 and the delay is 12,600,000 ms.
            long initialDelayMillis = triggerAtMillis - currentMillis;

            LogUtil.d("SmartJob", String.format("%s, setDuration：%s", jobName,
                    TimeUtils.createTimestampFormat().format(triggerAtMillis)));
            // Daily makes the job periodic with a 24 h interval and this delay as the first
            // offset. Otherwise it becomes a one-shot job whose interval is the delay.
            if (daily) {
                setPeriodic(86400000L, initialDelayMillis);
            } else {
                setIntervalMillis(initialDelayMillis);
            }
            return this;
        }

        public Builder setJobName(String jobName) {
            this.jobName = jobName;
            return this;
        }

        public Builder setSensitive(boolean isSensitive) {
            if (isSensitive) {
                this.jobType = 2;
            } else {
                this.jobType = 1;
            }
            return this;
        }

        public Builder setCallbackPolicy(CallbackPolicy callbackPolicy) {
            this.callbackPolicy = callbackPolicy;
            return this;
        }

        /**
         * Checks run in this order, and the first failure throws IllegalArgumentException: an
         * empty name, a periodic interval under 60000 ms, the sensitive-job restrictions,
         * persisted without a class name, and a class name that cannot be loaded.
         */
        public Job build() {
            if (TextUtils.isEmpty(jobName)) {
                throw new IllegalArgumentException("Job's name must be specified!");
            }
            if (this.intervalMillis < 60000L && periodic) {
                throw new IllegalArgumentException("Periodic job, but interval too small");
            }
            if (this.jobType == 2) {
                if (this.persisted) {
                    throw new IllegalArgumentException("Sensitive job's persist is not supported!");
                } else if (this.requireBatteryNotLow) {
                    throw new IllegalArgumentException("RequiresBatteryNotLow is not supported for sensitive!");
                } else if (this.requireDeviceIdle) {
                    throw new IllegalArgumentException("RequiresDeviceIdle is not supported for sensitive!");
                } else if (this.requireStorageNotLow) {
                    throw new IllegalArgumentException("RequiresStorageNotLow is not supported for sensitive!");
                }
            }
            if (this.persisted && TextUtils.isEmpty(callbackClassName)) {
                throw new IllegalArgumentException("JobCallbackClassName must be provided for persisted job!");
            }
            if (!TextUtils.isEmpty(callbackClassName)) {
                try {
                    // The class is loaded only to prove it exists, and the result is discarded.
                    // Loading it also runs its static initializers.
                    Class.forName(callbackClassName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException("The class of " + callbackClassName + " is not found!");
                }
            }
            // An id is generated only when none was set. It is written back into the builder, so
            // building twice from one builder gives two Jobs with the same id.
            if (this.jobId == -1) {
                this.jobId = JobProcessChecker.generateJobId();
            }
            // An id still unset after generation is raised as a RuntimeException rather than an
            // IllegalArgumentException.
            if (this.jobId == -1) {
                throw new RuntimeException("Invalid jobId or fail to generate.");
            }

            return new Job(this);
        }

        /**
         * 生成一个范围内随机数
         * @param min 最小值
         * @param max 最大值
         * @return 随机一个min到max的随机数
         */
        private double randomInRange(double min, double max) {
            // Returns a value in [min, max), since nextDouble returns a value in [0, 1). A new
            // Random is created on each call.
            double range = max - min;
            return min + range * new Random().nextDouble();
        }
    }
}
