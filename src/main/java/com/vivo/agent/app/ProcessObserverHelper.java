/*
 * Registers process observers on an activity manager object through reflection, so the calls do
 * not need those methods at compile time. The interface class is resolved once in the static
 * initializer, and each registration looks its method up on that class. Failures are logged
 * instead of thrown.
 */
package com.vivo.agent.app;

import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;

import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Method;

/**
 * @Description 进程监听注册
 */
public class ProcessObserverHelper {

    /**
     * Null when the interface cannot be loaded; getMethod then throws a NullPointerException,
     * which the catch blocks log, so registration fails quietly.
     */
    private static Class<?> activityManagerClass;
    private static String tag = "IActivityManagerCompat";

    static {
        activityManagerClass = loadActivityManagerClass();
    }


    /**
     * 加载 IActivityManager 接口类，找不到时返回 null
     */
    private static Class<?> loadActivityManagerClass() {
        Class<?> loader;
        try {
            loader = Class.forName("android.app.IActivityManager");
        } catch (ClassNotFoundException e) {
            loader = null;
        }
        return loader;
    }

    /**
     * 通过反射注册进程监听
     * @param activityManager IActivityManager 实例
     * @param process 进程监听
     */
    public static void registerProcessObserver(Object activityManager, IProcessObserver process) {
        try {
            Method method = activityManagerClass.getMethod("registerProcessObserver", IProcessObserver.class);
            method.invoke(activityManager, new Object[]{process});
        } catch (Exception e) {
            LogUtils2.e(tag, "registerProcessObserver", e);
        }
    }

    /**
     * 通过反射注册指定包名的进程监听
     * @param activityManager IActivityManager 实例
     * @param pm 进程监听
     * @return 注册调用是否成功
     */
    public static boolean registerVivoProcessObserverWithPkg(Object activityManager, IVivoProcessObserver pm, int flags, String[] pkg) {
        // Returns false only when the lookup or the invoke throws; the value returned by the
        // invoked method is not read.
        boolean success = true;
        try {
            Method method = activityManagerClass.getMethod("registerVivoProcessObserverWithPkg", IVivoProcessObserver.class, int.class, String[].class);
            method.invoke(activityManager, new Object[]{pm, flags, pkg});
        } catch (Exception e) {
            LogUtils2.e(tag, "registerVivoProcessObserverWithPkg", e);
            success = false;
        }
        return success;
    }
}
