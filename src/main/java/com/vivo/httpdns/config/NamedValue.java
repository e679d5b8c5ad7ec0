/*
 * Stopwatch over SystemClock.elapsedRealtime that can also rename the current thread: begin
 * records the start and, for a non-empty name, saves the old thread name before setting the new
 * one. finish returns the elapsed milliseconds, restores the saved name and clears both fields, so
 * each begin pairs with one finish.
 */
package com.vivo.httpdns.config;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class NamedValue {
    private static final String TAG = "NamedValue";
    /**
     * 最长允许2分钟的执行时间
     */
    private static final long MAX_DURATION = TimeUnit.MINUTES.toMillis(2);

    private long startTime = 0;
    private String threadName = "";

    /**
     * 如设置新的线程名，则记录默认线程名，待finish方法使用后自动恢复成默认的线程名
     * @param name
     */
    public void begin(String name) {
        this.startTime = SystemClock.elapsedRealtime();
        if(!TextUtils.isEmpty(name)) {
            String t = Thread.currentThread().getName();
            this.threadName = TextUtils.isEmpty(t) ? "" : t;
            Thread.currentThread().setName(name);
        }
    }

    public void reset(){
        begin("");
    }

    public long elapsedTime(){
        // Also ends the measurement because finish zeroes startTime; a second call without begin
        // returns the time since boot.
        return finish(-1, "", true);
    }

    /**
     * 获取线程执行的时长，并恢复默认的线程名
     * @param name message中的what
     * @param isTimeout
     * @return
     */
    public long finish(int name, String handler, boolean isTimeout) {
        long diff = SystemClock.elapsedRealtime() - this.startTime;
        // Restores only when begin saved a name, so it must run on the thread that called begin;
        // example: begin at 1000 ms and finish at 1250 ms returns 250.
        if(!TextUtils.isEmpty(this.threadName)) {
            Thread.currentThread().setName(this.threadName);
        }
        this.startTime = 0;
        this.threadName = "";
        return diff;
    }
}
