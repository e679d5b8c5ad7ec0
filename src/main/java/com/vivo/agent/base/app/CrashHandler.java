/*
 * Process-wide uncaught exception handler. On a crash it switches off a feature setting tied to
 * the crashing process, runs registered cleanup tasks, logs the crash and then passes it to the
 * handler that was installed before. getInstance creates the single instance lazily, and creating
 * it is what registers it.
 */
package com.vivo.agent.base.app;

import android.os.Process;
import android.provider.Settings;

import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.base.util.BaseLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler  {

    private Thread.UncaughtExceptionHandler defaultHandler;
    @SuppressWarnings("ALL")
    private volatile static CrashHandler instance;
    private List<Runnable> cleanupTasks;

    /**
     * Saves the current default handler before replacing it, so crashes can still reach it; each
     * construction registers again.
     */
    protected CrashHandler() {
        cleanupTasks = Collections.synchronizedList(new ArrayList<>());
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if("com.vivo.base.agent:caption".equals(DeviceInfo.getProcessName())){
            Settings.System.putInt(BaseApplication.Companion.getAppContext().getContentResolver(),"vivo_ai_caption_enable",0);
        }
        if("com.vivo.base.agent:amservice".equals(DeviceInfo.getProcessName())){
            MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_switch",false);
        }
        // Cleanup and logging come before delegation because the kill branch ends the process.
        runCleanupTasks();
        BaseLogUtils.error("CrashHandler","i am crash : tn = " + t.getName() + " , tid = " + t.getId(),e);
        if(defaultHandler != null)
            defaultHandler.uncaughtException(t,e);
        else
            Process.killProcess(Process.myPid());
    }

    public void clearTasks() {
        if (cleanupTasks != null) {
            cleanupTasks.clear();
        }
    }

    private void runCleanupTasks() {
        if (cleanupTasks != null) {
            for (Runnable task : cleanupTasks) {
                task.run();
            }
        }
        // Tasks are cleared after running, so a later crash path does not run them again.
        clearTasks();
    }
}
