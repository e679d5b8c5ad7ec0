package com.vivo.agent.base.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;

import com.vivo.agent.base.util.LogUtils;

/**
 * Context 调用的安全封装
 * <p>
 * 封装 startActivity、sendBroadcast、registerReceiver、startService 等调用，
 * 捕获异常并记录日志，避免崩溃。
 * </p>
 *
 */
public class ActivityLauncher {

    // ==================== Activity ====================

    /**
     * 安全启动 Activity
     *
     * @param context 上下文
     * @param intent  启动 Intent
     * @return 是否启动成功
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // A null context or a start the system rejects (for example, a non-Activity context
        // without FLAG_ACTIVITY_NEW_TASK) is caught here and reported as false rather than
        // crashing the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startActivity", e);
            return false;
        }
    }

    /**
     * 带 ActivityOptions 安全启动 Activity
     */
    public static boolean startActivityWithOptions(Context context, Intent intent, Bundle options) {
        try {
            // Options are passed through unchanged; a null Bundle is a plain start, and any
            // failure yields false like the method above.
            ActivityCompat.startActivity(context, intent, options);
            return true;
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startActivity", e);
            return false;
        }
    }

    /**
     * 以指定用户身份安全启动 Activity
     */
    public static void startActivityAsUser(Context context, Intent intent, UserHandle user) {
        // Failures are only logged; the caller gets no signal, so use this only where a missed
        // launch can be tolerated.
        try {
            context.startActivityAsUser(intent, user);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startActivityAsUser", e);
        }
    }

    /**
     * 安全启动 Activity 并等待结果
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startActivityAsUser", e);
        }
    }

    // ==================== Broadcast ====================

    /**
     * 安全发送广播
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        // Returns nothing, so a broadcast that throws is indistinguishable from one that was sent.
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "sendBroadcast", e);
        }
    }

    /**
     * 安全发送广播（带权限）
     */
    public static void sendBroadcastWithPermission(Context context, Intent intent, String permission) {
        try {
            context.sendBroadcast(intent, permission);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "sendBroadcast", e);
        }
    }

    /**
     * 安全动态注册广播接收器
     *
     * @param context        上下文
     * @param receiver       广播接收器
     * @param filter         过滤器
     * @return 若已存在返回已存在的 Intent，否则返回 null。出错时返回 null
     */
    public static Intent registerReceiverSafely(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        // Null covers three cases: no matching sticky broadcast, a successful registration, and a
        // failure. Callers cannot use the return value to tell whether the receiver was
        // registered.
        try {
            return context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "registerReceiver", e);
            return null;
        }
    }

    /**
     * 安全动态注册广播接收器
     *
     * @param context        上下文
     * @param receiver       广播接收器
     * @param filter         过滤器
     * @param flags 标志
     * @return 若已存在返回已存在的 Intent，否则返回 null。出错时返回 null
     */
    public static Intent registerReceiverWithFlags(Context context, BroadcastReceiver receiver,
            IntentFilter filter, int flags) {
        try {
            // Same null ambiguity as above; the flags are passed through without being checked.
            return context.registerReceiver(receiver, filter, flags);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "registerReceiver", e);
            return null;
        }
    }

    /**
     * 安全动态注册广播接收器（带权限和调度器）
     *
     * @param context     上下文
     * @param receiver    广播接收器
     * @param filter      过滤器
     * @param permission  权限
     * @param scheduler   调度器
     * @return 若已存在返回已存在的 Intent，否则返回 null。出错时返回 null
     */
    public static Intent registerReceiverWithPermission(Context context, BroadcastReceiver receiver,
            IntentFilter filter, String permission, Handler scheduler) {
        try {
            return context.registerReceiver(receiver, filter, permission, scheduler);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "registerReceiver", e);
            return null;
        }
    }

    /**
     * 安全动态注册广播接收器（带权限、调度器和标志）
     *
     * @param context     上下文
     * @param receiver    广播接收器
     * @param filter      过滤器
     * @param permission  权限
     * @param scheduler   调度器
     * @param flags       标志
     * @return 若已存在返回已存在的 Intent，否则返回 null。出错时返回 null
     */
    public static Intent registerReceiverWithPermissionAndFlags(Context context, BroadcastReceiver receiver,
            IntentFilter filter, String permission, Handler scheduler, int flags) {
        try {
            return context.registerReceiver(receiver, filter, permission, scheduler, flags);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "registerReceiver", e);
            return null;
        }
    }

    /**
     * 安全取消注册广播接收器
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that was never registered, or was already removed, throws in
        // the platform; that is swallowed here, so repeated calls are harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "unregisterReceiver", e);
        }
    }

    // ==================== Service ====================

    /**
     * 安全启动 Service
     *
     * @param context 上下文
     * @param intent  Service Intent
     * @return 启动的组件信息，失败返回 null
     */
    public static ComponentName startServiceSafely(Context context, Intent intent) {
        // Starting a service from the background can be refused by the platform with an exception;
        // here that becomes null, the same value returned when no matching service exists.
        try {
            return context.startService(intent);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startService", e);
            return null;
        }
    }

    /**
     * 安全启动前台 Service
     *
     * @param context 上下文
     * @param intent  Service Intent
     * @return 启动的组件信息，失败返回 null
     */
    public static ComponentName startForegroundServiceSafely(Context context, Intent intent) {
        try {
            // Refusals are caught and reported as null; this does not replace the later
            // startForeground call the service itself must make.
            return context.startForegroundService(intent);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "startForegroundService", e);
            return null;
        }
    }

    /**
     * 安全停止 Service
     *
     * @param context 上下文
     * @param intent  Service Intent
     * @return 是否成功停止
     */
    public static boolean stopServiceSafely(Context context, Intent intent) {
        try {
            // False means either the service was not running or the call threw; the two cannot be
            // told apart.
            return context.stopService(intent);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "stopService", e);
            return false;
        }
    }

    /**
     * 安全绑定 Service
     *
     * @param context        上下文
     * @param intent         Service Intent
     * @param conn           ServiceConnection 回调
     * @param flags          绑定标志
     * @return 是否绑定成功
     */
    public static boolean bindServiceSafely(Context context, Intent intent, ServiceConnection conn, int flags) {
        try {
            // False covers both a refused bind and an exception, so the caller cannot tell which
            // happened.
            return context.bindService(intent, conn, flags);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "bindService", e);
            return false;
        }
    }

    /**
     * 安全解绑 Service
     *
     * @param context 上下文
     * @param conn    ServiceConnection
     */
    public static void unbindServiceSafely(Context context, ServiceConnection conn) {
        try {
            // Unbinding a connection that is not bound throws in the platform; it is swallowed, so
            // this may be called defensively.
            context.unbindService(conn);
        } catch (Exception e) {
            LogUtils.warn("ContextSafeWrap", "unbindService", e);
        }
    }

    // ==================== 外屏安全上下文获取 ====================

    /**
     * 获取安全的上下文，处理折叠屏的外屏场景
     * <p>
     * 折叠屏且处于外屏时返回 createOutsideContext(context)，否则返回原 context。
     * </p>
     *
     * @param context 原始上下文
     * @return 安全的上下文（外屏时为 outside context）
     */
    public static Context getSafeContext(Context context) {
        // Both checks must hold; on a non-flip device the second check is never reached, and the
        // original context is returned unchanged.
        if (DeviceUtils.isFlip() && DeviceUtils.isFlipOutside()) {
            return DeviceUtils.createOutsideContext(context);
        }
        return context;
    }

    /** The context wrapped in the app's theme, for views and dialogs built outside an activity. */
    public static Context getWrapContext(Context context) {
        return new ContextThemeWrapper(context, context.getApplicationInfo().theme);
    }
}
