/*
 * Builds the RAM summary text from a system memory service, and falls back to RamMemLocalUtil when
 * the service cannot be used. getMemoryInfo binds, waits on lock for up to 3 seconds until the
 * connection callback marks the service bound, and makes two binder transactions: one asks whether
 * the query is allowed, the other fetches the memory array. It then parses the array into static
 * fields, formats the text and unbinds. bindState is written by the bind, the callbacks and the
 * unbind, and read to decide whether to wait and whether to query.
 */
package com.vivo.agent.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemProperties;

import com.vivo.agent.R;

/**
 * <p>
 * 此类提供内存状态查询的函数接口
 *
 */
public class RamMemUtil {
    private final static String TAG = "RamMemUtil";
    /**
     * getMemoryInfo resets this on every call: a positive sys.sps.version selects the other
     * service package.
     */
    private String packageName = "com.vivo.abe";
    private boolean zramOpen = false;
    private static long availMem;
    private static long cachedMem;
    private static long kernelMem;
    private static long expandRam;
    private static long expandRamUsed;
    private static long swapFree;

    private IBinder service = null;
    private final Object lock = new Object();
    private int bindState = 0x0; // 0 idle, 1 binding, 2:binded, 3:died, 4:error
    private Context context = null;
    private String clientVersion = null;
    private String callerPackage = null;

    private static final int NOT_BINDED = 0;
    private static final int BINDING = 1;
    private static final int BINDED = 2;
    private static final int BIND_DIED = 3;
    private static final int BIND_FAILED = 4;

    /**
     * Constructor for Memory
     *
     * @param context Content
     */
    public RamMemUtil(Context context) {
        this.context = context;
        callerPackage = "com.vivo.base.agent";
        clientVersion = "14.8.7.11";
    }

    /**
     * Get a string of automatically selected memory information, mount external abe memory info.
     * the caller should NOT invoke this function in the MESSAGE LOOP thread.
     *
     * @return a string of memory info.
     */
    public String getMemoryInfo() {
        if (SystemProperties.getInt("sys.sps.version", 0) > 0) {
            packageName = "com.vivo.sps";
        } else {
            packageName = "com.vivo.abe";
        }
        AgentLog.d(TAG, "packageName: " + packageName);
        boolean result = bindRmsService();

        if (result) {
            synchronized (lock) {
                try {
                    AgentLog.d(TAG, "thread is block");
                    // Waits only while the bind is still pending; if the connection has already
                    // arrived, bindState is BINDED and the wait is skipped. After 3000 ms without
                    // a callback, the BINDED check below fails and the local reader is used.
                    if (bindState == BINDING) {
                        lock.wait(3000);
                    }
                } catch (InterruptedException e) {
                    AgentLog.e(TAG, "bindRmsService:", e);
                }
            }
            AgentLog.d(TAG, "thread is run");
        }
        String memInfoText = "";
        if (bindState == BINDED && checkZramEnabled()) {
            long[] memory = queryMemory();
            if (memory != null) {
                // An array of 8 or more entries carries the zram switch in memory[7]. A shorter
                // array falls back to a system property whose default, 1, means on.
                if (memory.length >= 8) {
                    zramOpen = memory[7] == 1;
                    AgentLog.d(TAG, "memory[7]" + memory[7] + "mZramOpen4Service: " + zramOpen);
                } else {
                    zramOpen =
                            SystemProperties.getInt("persist.vendor.vivo.zramwb.enable", 1) == 1;
                    AgentLog.d(TAG, "mZramOpen4System: " + zramOpen);
                }
                parseMemoryInfo(memory);
                // The unused part of the expanded RAM is added only when zram is on and used is
                // non-negative and not above size. The sum is divided by 1024 twice.
                float totalRam = getUsedMemory(
                        zramOpen && expandRamUsed >= 0 && expandRam >= expandRamUsed)
                        / 1024f / 1024f;
                // Rounded up; for example, availMem 8388608 gives 8, and with expandRam 4194304
                // the text shows "8+4".
                int aval = (int) Math.ceil(availMem / 1024f / 1024f);
                if (totalRam > 0 && aval > 0) {
                    if (zramOpen && expandRam > 0) {
                        int expand = (int) Math.ceil(expandRam / 1024f / 1024f);
                        memInfoText = String.format(context
                                        .getString(R.string.ram_memery_query_zram),
                                (aval + "+" + expand), totalRam);
                    } else {
                        memInfoText = String.format(context.getString(R.string.ram_memery_query),
                                aval, totalRam);
                    }
                }
            }
        } else {
            // The zramOpen field is passed as RamMemLocalUtil's engineer-mode flag.
            memInfoText = RamMemLocalUtil.getMemInfoText(context, true, zramOpen);
        }
        // Unbinds whenever the bind was accepted, whether or not it has connected by now.
        if (result) {
            unbindRmsService();
        }
        return memInfoText;
    }

    private boolean bindRmsService() {
        boolean bind = true;
        try {
            Intent intent = new Intent();
            intent.putExtra("caller", "com.vivo.agent");
            intent.setComponent(new ComponentName(packageName,
                    "com.vivo.rms.dispatcher.RmsService"));
            // An accepted bind sets BINDING. A refused or throwing bind sets BIND_FAILED, which is
            // the only case that returns false.
            bind = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            bindState = bind ? BINDING : BIND_FAILED;
            AgentLog.d(TAG, "Bind RMS Service " + (bind ? "Success!" : "Failed!"));
        } catch (Exception e) {
            AgentLog.e(TAG, "Bind RMS Service:", e);
            bindState = BIND_FAILED;
        }
        return bindState != BIND_FAILED;
    }

    /**
     * Sends transaction 4 with the caller, the version and "check". The query is allowed only when
     * the reply is a two-element long array whose second element is 0. Without a connected binder
     * the transaction is skipped and nothing is written to the reply.
     */
    private boolean checkZramEnabled() {
        boolean ret = false;
        long[] zramEnabled = null;
        Parcel zramData = Parcel.obtain();
        Parcel zramReply = Parcel.obtain();
        try {
            zramData.writeString(callerPackage);
            zramData.writeString(clientVersion);
            zramData.writeString("check");
            if (service != null) {
                service.transact(0x4, zramData, zramReply, 0x0);
            }
            zramEnabled = zramReply.createLongArray();
        } catch (Exception e) {
            AgentLog.e(TAG, "RMS get memory failed:", e);
        } finally {
            zramData.recycle();
            zramReply.recycle();
        }
        ret = (zramEnabled != null) && (zramEnabled.length == 2) && (zramEnabled[1] == 0x0);
        return ret;
    }

    /**
     * The same transaction 4 without "check" returns the memory array. Exceptions are logged and
     * null is returned; both parcels are recycled in finally.
     */
    private long[] queryMemory() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long[] ret = null;
        try {
            data.writeString(callerPackage);
            data.writeString(clientVersion);
            if (service != null) {
                service.transact(0x4, data, reply, 0x0);
                AgentLog.d(TAG, "RMS get " + service);
            }
            ret = reply.createLongArray();
        } catch (Exception e) {
            AgentLog.e(TAG, "RMS get memory failed:");
        } finally {
            data.recycle();
            reply.recycle();
        }
        if (ret != null) {
            AgentLog.d(TAG, "ret:" + ret.length);
        }
        return ret;
    }

    /**
     * 分析获取的内存信息
     */
    public static void parseMemoryInfo(long[] memory) {
        // Index 1 is available memory, 2 cached, 3 kernel and 4 swap free, so the array needs at
        // least five entries. When memory[0] is 7 or more, indices 5 and 6 are read as well;
        // otherwise expandRam and expandRamUsed keep their earlier values.
        availMem = memory[1];
        cachedMem = memory[2];
        kernelMem = memory[3];
        swapFree = memory[4];
        if (memory[0] >= 7) {
            expandRam = memory[5];
            expandRamUsed = memory[6];
            AgentLog.d(TAG, "expand ram is on " + expandRam + " " + expandRamUsed);
        }
    }

    /**
     * On connect, stores the binder, sets BINDED and wakes the waiter in getMemoryInfo under lock.
     * On disconnect, clears the binder and sets BIND_DIED.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AgentLog.d(TAG, "RMS Service connected!");
            service = binder;
            synchronized (lock) {
                bindState = BINDED;
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AgentLog.v(TAG, "RMS Service disconnected!");
            service = null;
            synchronized (lock) {
                bindState = BIND_DIED;
            }
        }
    };

    /**
     * bindState returns to NOT_BINDED in finally, even when unbindService throws.
     */
    private void unbindRmsService() {
        try {
            context.unbindService(connection);
            AgentLog.d(TAG, "Unbind RMS Service:");
        } catch (Exception e) {
            AgentLog.e(TAG, "Unbind RMS Service:", e);
        } finally {
            synchronized (lock) {
                bindState = NOT_BINDED;
            }
        }
    }

    /**
     * Sums cachedMem and kernelMem, plus expandRam - expandRamUsed when isZramOpen, from the
     * values parseMemoryInfo last stored.
     */
    public static long getUsedMemory(boolean isZramOpen) {
        long zram = 0;
        if (isZramOpen) {
            zram = expandRam - expandRamUsed;
        }
        return (cachedMem + kernelMem + zram);
    }
}
