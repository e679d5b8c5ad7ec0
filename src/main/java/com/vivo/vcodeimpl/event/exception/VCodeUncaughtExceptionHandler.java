/*
 * Installs itself as the process-wide default uncaught-exception handler and decides, for each
 * crash, whether the crash reaches the handler it replaced. init must run before the first crash:
 * it saves the previous handler, which uncaughtException forwards to, and it sets the daily crash
 * limit. A crash whose trace mentions one of the SDK's own packages is swallowed and counted when
 * it happens off the main thread. Reaching the daily limit builds a streak of days that pauses the
 * SDK's work, and onAnotherDay (after registerAnotherDayListener) zeroes the daily count and
 * restarts that work. SDK crashes on the main thread, or any SDK crash after catching is turned
 * off, kill the process before being forwarded.
 */
package com.vivo.vcodeimpl.event.exception;

import android.os.Process;
import android.text.TextUtils;

import com.vivo.vcode.tracker.TaskDispatcher;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.killprocess.ProcessKillManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/*** ****************************************************************
 * @Description :未捕获异常处理
 *
 * *****************************************************************/
public class VCodeUncaughtExceptionHandler implements AnotherDayListener, Thread.UncaughtExceptionHandler {

    /**
     * LOG 标签
     */
    private static final String TAG = RuleUtil.genTag(VCodeUncaughtExceptionHandler.class);

    /**
     * Counts consecutive days on which the daily limit was reached. onAnotherDay resets it when a
     * day ends under the limit, and incrementCrashCount resets it when it reaches CRASH_DAY.
     */
    private final AtomicInteger mCrashDay = new AtomicInteger(0);//崩溃天数
    /**
     * Caught background crashes today. It stops growing at appCrashCount and is zeroed in
     * onAnotherDay.
     */
    private final AtomicInteger mCrashCount = new AtomicInteger(0);//单天崩溃次数
    private static final int CRASH_COUNT = 10;          //Crash 次数达到
    private static final int AIE_CRASH_COUNT = 30;     //AIE Crash 次数达到
    private static final int CRASH_DAY = 4;             //Crash 天数达到
    /**
     * The daily limit is chosen in init. It stays 0 until init runs, and with 0
     * incrementCrashCount returns at once because any count is already >= 0.
     */
    private int appCrashCount;
    // 系统默认异常处理
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler = null;

    // 系统默认异常处理器的类名前缀
    private static final String ANDROID_DEFAULT = "com.android.internal.os.RuntimeInit";

    // 过滤异常类包名
    private static final ArrayList<String> mFilterList = new ArrayList<String>(4);
    // 指定忽略 crash 检测
    private static final ArrayList<String> mCrashList = new ArrayList<String>(2);
    static {
        // A stack trace containing any of these prefixes anywhere in its text marks the crash as
        // the SDK's own in isMyIssue; this is a plain substring match.
        mFilterList.add("com.vivo.vcodeimpl.");
        mFilterList.add("com.vivo.vcodecommon.");
        mFilterList.add("com.vivo.vcode.");
        mFilterList.add("com.vivo.vcodetransfer.");
        // A trace containing this message is never handled here, even if it also matches a filter
        // prefix. It goes straight to the saved default handler.
        mCrashList.add("The method has deprecated. Please use setPowerModule(int)");
    }

    /**
     * Cleared once the crash streak reaches CRASH_DAY. From then on every SDK crash, background
     * threads included, kills the process and is forwarded.
     */
    private boolean mIsCatch = true;                    //是否捕获非主线程异常

    /**
     * The holder class creates the instance lazily on the first getInstance call, and class
     * loading ensures only one instance is built.
     */
    private static class UncaughtHandlerHolder{
        private static final VCodeUncaughtExceptionHandler INSTANCE = new VCodeUncaughtExceptionHandler();
    }

    private VCodeUncaughtExceptionHandler(){

    }

    /**
     * 获取该类实例
     * @return VCodeUncaughtHandler
     */
    public static VCodeUncaughtExceptionHandler getInstance(){
        return UncaughtHandlerHolder.INSTANCE;
    }

    /**
     * 获取异常线程栈
     * @param ex 异常
     * @return  异常线程栈信息
     */
    public String getStackTrace(Throwable ex) {
        if (null == ex) {
            return null;
        }
        StringBuilder trace = new StringBuilder();
        // Output is the exception's toString, one "\tat" line per frame, then the suppressed
        // exceptions and the direct cause, each shown only by its toString without its own frames.
        trace.append(ex).append("\n");

        StackTraceElement[] stackElements = ex.getStackTrace();
        for (StackTraceElement stackTraceElement : stackElements) {
            trace.append("\tat ")
                    .append(stackTraceElement)
                    .append("\n");
        }
        if (ex.getSuppressed().length > 0) {
            trace.append("\n")
                    .append("Suppressed: ")
                    .append("\n");
            Throwable[] suppressedThrowables = ex.getSuppressed();
            for (Throwable throwable : suppressedThrowables) {
                trace.append("\t")
                        .append(throwable);
            }
        }
        // Only the immediate cause is added. Deeper causes and the cause's frames are left out, so
        // a filter prefix that appears only there is not seen by isMyIssue.
        Throwable cause = ex.getCause();
        if (null != cause) {
            trace.append("\n")
                    .append("Caused by: ")
                    .append("\n")
                    .append("\t")
                    .append(cause)
                    .append("\n");
        }
        return trace.toString();
    }

    /**
     * 异常处理初始化
     */
    public void init() {
        // Every crash that is not swallowed ends up in this saved handler.
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A handler whose toString does not start with RuntimeInit means the host installed its
        // own. That is only logged, and the host handler still receives the forwarded crashes.
        if (!sDefaultUncaughtExceptionHandler.toString().startsWith(ANDROID_DEFAULT)) {
            LogUtil.i(TAG, "Host has self UncaughtExceptionHandler:"+ sDefaultUncaughtExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Example: an AIE package may swallow 30 crashes a day before that day counts toward the
        // streak; any other package may swallow 10.
        if(SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())){
            appCrashCount = AIE_CRASH_COUNT;
        }else{
            appCrashCount = CRASH_COUNT;
        }
        LogUtil.d(TAG, "VCodeUncaughtExceptionHandler init end");
    }

    /**
     * 注册过一天监听器
     */
    public void registerAnotherDayListener() {
        // onAnotherDay is called only after this registration. Without it the daily count never
        // resets, and once the SDK has been paused nothing here restarts it.
        DateChangeManager.getInstance().registerListener(this);
    }

    /**
     * 判断异常是否产生在主线程
     *
     * @param t t
     * @return boolean
     */
    private boolean isInMainThread(Thread t) {
        if (null != t) {
            //主线程的tid等于pid，因此这里如果相等，说明是主线程，返回true
            if (Process.myPid() == Process.myTid()) {
                return true;
            }

            LogUtil.i(TAG, StringUtil.concat("Ignore the exception in ", t.getName(), "[pid:",
                    Process.myPid(), ", tid:", Process.myTid(), "]"));
            return false;
        }
        return true;
    }

    /**
     * 判断是否本模块Crash
     *
     * @param t t
     * @param e 异常
     * @return boolean
     */
    private boolean isMyIssue(Thread t, Throwable e) {
        if (null != t && null != e) {
            // Matching runs on the formatted text from getStackTrace, so it sees the frames, the
            // suppressed exceptions and the direct cause.
            String stackTrace = this.getStackTrace(e);
            if (TextUtils.isEmpty(stackTrace)) {
                return false;
            }

            for (String s : mFilterList) {
                // 模块代码关键字
                if (stackTrace.contains(s)) {
                    LogUtil.d(TAG, "I care");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否需要捕获
     *
     * @param t t
     * @param e 异常
     * @return boolean
     */
    private boolean isNotCatch(Thread t, Throwable e) {
        if (null != t && null != e) {
            String stackTrace = this.getStackTrace(e);
            if (TextUtils.isEmpty(stackTrace)) {
                return false;
            }

            // Returns true only when the trace contains an entry of mCrashList. A null thread or
            // exception gives false, but isMyIssue already rejects those cases.
            for (String s : mCrashList) {
                if (stackTrace.contains(s)) {
                    return true;
                }
            }
            LogUtil.d(TAG, "I care");
        }
        return false;
    }

    /**
     * 计数
     */
    private void incrementCrashCount() {
        // 单天次数已达到则不再计数
        if (mCrashCount.get() >= appCrashCount) {
            return;
        }

        // Example with a limit of 10 and CRASH_DAY 4: the 10th crash of a day raises the streak.
        // At streak 1 to 3 VCode is stopped until the next day's restart. The 10th crash on the
        // fourth straight day instead zeroes both counters and turns catching off, leaving VCode
        // running.
        if (mCrashCount.incrementAndGet() >= appCrashCount) {
            // 达到单天次数--增加崩溃天数
            if( mCrashDay.incrementAndGet() < CRASH_DAY) {
                stopVCodeAbility();
            }else{
                // 不再捕获异常，清空记录
                mCrashDay.set(0);
                mCrashCount.set(0);
                mIsCatch = false;
            }
        }
    }


    // VCode功能、框架暂停内部流程
    private void stopVCodeAbility(){
        // Runs on the pool, so the crashing thread returns at once. It stops dispatch, quality
        // events, config listening and scheduler registration, then notifies the quality manager
        // with this module's id.
        VCodeThreadPool.getInstance().submit(new Runnable() { // 内部创建线程异步执行
            @Override
            public void run() {
                // 停止VCode能力
                LogUtil.i(TAG, " stop VCode");
                // 停止任务分发
                TaskDispatcher.getInstance().stop();
                // 质量触发暂停
                QualityEventManager.getInstance().setEnabled(false);
                // VCode 配置管理器暂停监听
                ConfigManager.getInstance().stopListening();
                // CoreManager 反注册
                CoreManager.getInstance().unregisterScheduler();
                QualityEventManager.getInstance().onStopVCode(AppInfo.getSelfModuleId());
            }
        });
    }


    // VCode功能、框架恢复内部流程
    private void reStartVCodeAbility(){
        // Reverses stopVCodeAbility step by step. It runs on every day change, even when nothing
        // was stopped.
        VCodeThreadPool.getInstance().submit(new Runnable() { // 内部创建线程异步执行
            @Override
            public void run() {
                LogUtil.i(TAG, " restart VCode");

                TaskDispatcher.getInstance().start();
                ModuleConfig moduleConfigCfg = ModuleConfigManager.getInstance().getModuleConfig(AppInfo.getSelfModuleId());
                // Quality events are enabled unless this module's config exists and its quality
                // switch is "0"; a missing config means enabled.
                QualityEventManager.getInstance().setEnabled((null == moduleConfigCfg) || !"0".equals(moduleConfigCfg.getModule().getQualitySwitch()));
                // Config is initialised again, with the second argument true, before listening
                // restarts.
                ConfigManager.getInstance().init(TrackerConfigImpl.getInstance().getContext(), true);
                ConfigManager.getInstance().startListening();
                CoreManager.getInstance().registerScheduler();
                QualityEventManager.getInstance().onRestartVCode(AppInfo.getSelfModuleId());
            }
        });
    }

    @Override
    public void onAnotherDay(String currDate) {
        LogUtil.i(TAG, " anotherDay ,reset crash data");
        // 第二天，进行记录的恢复，
        int crashCount  = mCrashCount.get();
        // The old count is read before zeroing so that the branch below can tell whether yesterday
        // reached the limit.
        mCrashCount.set(0);

        reStartVCodeAbility();

        // Ending a day under the limit breaks the streak. Ending it at the limit keeps the streak,
        // so the next day that reaches the limit extends it.
        if (crashCount < appCrashCount) {
            // 未达到单天次数，则清空连续记录数据
            mCrashDay.set(0);
        } else {
            // When catching is off, the streak was already zeroed at that moment. Clearing it
            // again leaves mIsCatch false.
            if (!mIsCatch) {
                // 已经不计数了，即恢复所有数据
                mCrashDay.set(0);
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // 防止处理过程自身出现异常
        try {
            // With tracking disabled the crash is not inspected and goes straight to the saved
            // handler.
            if(!TrackerConfigImpl.getInstance().isTrackerEnabled()){  // 关闭状态直接抛出异常，框架监控不处理
            } else if (isMyIssue(t, e) && !isNotCatch(t, e)) { // 本模块的事件
                LogUtil.e(TAG, StringUtil.concat("uncaughtException : t = ", t), e);
                // These cases kill the process through ProcessKillManager and then still reach the
                // saved handler below.
                if(isInMainThread(t) || !mIsCatch){ // 主线程异常或者不catch异常
                    ProcessKillManager.getInstance().onKillProcess();
                } else {  // 仅捕获非主线程异常
                    // Returning here swallows the exception: the thread ends, but the process
                    // keeps running and the saved handler never sees the crash.
                    incrementCrashCount(); // 非主线程异常,才计数
                    return; // 仅捕获异常直接返回
                }
            }
        } catch (Throwable ex) {
            // If this handling itself fails, the error is logged and the original crash still goes
            // to the saved handler.
            LogUtil.e(TAG, "uncaughtException handle error", ex);
        }
        // Reached for crashes outside the SDK, ignored messages, disabled tracking, killed cases
        // and handling errors.
        sDefaultUncaughtExceptionHandler.uncaughtException(t, e); // 非框架处理的异常抛出
    }
}
