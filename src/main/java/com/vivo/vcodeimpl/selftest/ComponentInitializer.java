/*
 * Registers a broadcast receiver that lets testers trigger SDK self-tests: one action crashes a
 * fresh background thread, the other runs each SafeLog debug and info variant inside trace
 * sections. Registration happens only with a non-null context, tracking enabled and exception test
 * mode on. onReceive rechecks the switches on each broadcast, so a broadcast arriving after
 * tracking is turned off does nothing.
 */
package com.vivo.vcodeimpl.selftest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.log.SafeLog;

public class ComponentInitializer {
    private static final String TAG = RuleUtil.genTag(ComponentInitializer.class);

    //注册SDK测试功能的Receiver，仅在异常测试模式下注册
    public static void registerTestReceiver(Context context) {
        if (context == null || !TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        // Registration needs exception test mode even for the log-sensitive action, whose branch
        // below also requires log-sensitive test mode.
        if (!TestUtil.isExceptionTestMode()) {
            return;
        }
        LogUtil.i(TAG, "ImplInstrumentTest start");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.vcode.intent.action.TEST_LOG_SENSITIVE");
        intentFilter.addAction("com.vivo.vcode.intent.action.CRASH_NEW_THREAD");
        // Each call registers a new receiver instance, so calling this twice delivers each
        // broadcast twice.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
                    return;
                }
                if (intent == null) {
                    LogUtil.e(TAG, "ExceptionInSdkTest onReceive intent is null");
                    return;
                }
                String action = intent.getAction();
                // 测试Sdk模块新起子线程crash
                if (TestUtil.isExceptionTestMode() && "com.vivo.vcode.intent.action.CRASH_NEW_THREAD".equals(action)) {
                    // A new HandlerThread named CrashNewInImpl is started per broadcast, so the
                    // exception is thrown off the receiver's thread.
                    HandlerThread handlerThread = new HandlerThread("CrashNewInImpl");
                    handlerThread.start();
                    new Handler(handlerThread.getLooper()).post(new TestUtil.ExceptionRunnable("CrashNewInImpl"));
                } else if (TestUtil.isLogSensitiveTestMode() && "com.vivo.vcode.intent.action.TEST_LOG_SENSITIVE".equals(action)) {
                    // Each block covers message only, message with throwable, plain header with
                    // message, and header, message and throwable, bracketed by TraceUtil begin and
                    // end markers.
                    TraceUtil.begin(TAG, "LogSensitiveUtil debug");
                    SafeLog.logDebug(TAG, "hello debug");
                    SafeLog.logDebug(TAG, "hello debug", new RuntimeException("debug"));
                    SafeLog.logDebug(TAG, "plain head:", "hello debug");
                    SafeLog.logDebug(TAG, "plain head:", "hello debug", new RuntimeException("debug"));
                    TraceUtil.end(TAG, "LogSensitiveUtil debug");

                    TraceUtil.begin(TAG, "LogSensitiveUtil info");
                    SafeLog.logInfo(TAG, "hello info");
                    SafeLog.logInfo(TAG, "hello info", new RuntimeException("info"));
                    SafeLog.logInfo(TAG, "plain head:", "hello info");
                    SafeLog.logInfo(TAG, "plain head:", "hello info", new RuntimeException("info"));
                    TraceUtil.end(TAG, "LogSensitiveUtil info");
                }

            }
        }, intentFilter);
    }
}
