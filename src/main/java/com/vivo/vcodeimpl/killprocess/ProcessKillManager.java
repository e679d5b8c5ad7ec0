/*
 * Keeps a process-wide list of IKillProcess listeners and, when onKillProcess runs, first commits
 * all KeyStorage data and then calls each registered listener in registration order. Every step is
 * wrapped in TraceUtil begin and end markers. The single instance is created lazily by the holder
 * class, and registration and dispatch both lock the same list.
 */
package com.vivo.vcodeimpl.killprocess;

import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.prefs.KeyStorage;

import java.util.ArrayList;

/**
 * 进程被系统杀死前通知数据管理
 */
public class ProcessKillManager implements IKillProcess {
    private static final String TAG = RuleUtil.genTag(ProcessKillManager.class);

    /**
     * Static, so the one instance and all callers share it; registerKillProcess keeps out entries
     * already present by equals.
     */
    private static final ArrayList<IKillProcess> processes = new ArrayList<>();

    private ProcessKillManager(){
    }

    public static ProcessKillManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ProcessKillManager INSTANCE = new ProcessKillManager();
    }

    /**
     * Null is logged and ignored, and a listener already in the list is not added again, so each
     * one is called once per kill notice.
     */
    public void registerKillProcess(IKillProcess killProcess) {
        if (killProcess == null) {
            LogUtil.e(TAG, "registerKillProcess invalid params");
            return;
        }

        synchronized (processes) {
            if (!processes.contains(killProcess)) {
                processes.add(killProcess);
            }
        }
    }

    @Override
    public void onKillProcess() {
        TraceUtil.begin(TAG, "onKillProcess");

        TraceUtil.begin(TAG, "onKillProcess PrefsManager");
        // Stored keys are committed before any listener runs.
        KeyStorage.commitAll();
        TraceUtil.end(TAG, "onKillProcess PrefsManager");

        // The lock is held through every listener call, so a registration from another thread
        // waits until the whole dispatch ends.
        synchronized (processes) {
            for (IKillProcess killProcess : processes) {
                if (killProcess != null) {
                    TraceUtil.begin(TAG, "onKillProcess " + killProcess);
                    killProcess.onKillProcess();
                    TraceUtil.end(TAG, "onKillProcess " + killProcess);
                }
            }
        }

        TraceUtil.end(TAG, "onKillProcess");
    }

}
