/*
 * Generates job ids inside a fixed window and remembers which process created each one.
 * generateJobId and isOwnedByCurrentProcess share one lock over a static id-to-pid map. Ownership
 * is therefore known only for ids generated through this process's own copy of the class.
 */
package com.vivo.vcodeimpl.job;

import android.os.Process;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JobProcessChecker {
    private static ArrayMap<Integer, Integer> jobOwners = new ArrayMap<>(10);

    private static final Object lock = new Object();
    private static final List<Integer> jobIds = new ArrayList<>();

    public static int processId = Process.myPid();

    public static int invalidJobId = -1;

    private static AtomicInteger sequence = null;

    /**
     * 判断当前Job是否是本进程登记的
     */
    public static boolean isOwnedByCurrentProcess(int jobId) {
        synchronized (lock) {
            if (jobOwners.isEmpty()) {
                return false;
            }
            Integer pid = MapUtil.getIntByKey(jobOwners, jobId);
            if (pid == null) {
                return false;
            }

            return pid == Process.myPid();
        }
    }

    public static int generateJobId() {
        synchronized (lock) {
            String proName = SystemUtil.getProcessName(TrackerConfigImpl.getInstance().getContext());

            if (sequence == null) {
                sequence = new AtomicInteger(1);
            }
            int newId;
            // job id 范围为 [7355608, 7365608)
            if (TextUtils.isEmpty(proName)) {
                newId = 7355608 + sequence.incrementAndGet();
            } else {
                // The process name's hash picks an offset below 10000, and a process-wide counter
                // is added on top, starting at 2 for the first id. Example: offset 9999 with the
                // first id gives 7365609, which reaches the upper bound and is pulled back by 100
                // to 7365509.
                int index = Math.abs(proName.hashCode()) % 10000;
                newId = 7355608 + index + sequence.incrementAndGet();
                if (newId >= 7365608) {
                    newId -= 100;
                }
            }
            LogUtil.i("JobIdHelper", "newId=" + newId + " process=" + proName + " pid=" + processId);
            jobOwners.put(newId, processId);
            return newId;
        }
    }


    /**
     * The window is half-open: the upper bound itself is excluded.
     */
    public static boolean isInJobIdRange(int id) {
        return id >= 7355608 && id < 7365608;
    }
}
