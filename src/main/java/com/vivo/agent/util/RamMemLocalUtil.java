/*
 * Builds the RAM summary text from local readings. getMemInfoText refills the static fields
 * totalRam, baseMem, swapUsed and zramSize from MemoryReader, and getRamTotalMb,
 * getMemoryUsedBytes and getRamTotalGb read those fields afterward, so until it has run they
 * return values based on 0. On devices that isConfidentialDevice flags, the display size is 0 and
 * the total is the fixed 4.09. All state is static and shared by every caller.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.os.StrictMode;
import android.os.SystemProperties;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;

public class RamMemLocalUtil {

    public static long ramSize;

    private static long baseMem;

    private static long totalRam;

    private static long swapUsed;

    private static long zramSize;

    /**
     * 获取显示内存大小
     *
     * @param context context
     * @return int
     */
    public static int getDisplayRamMb(Context context) {
        return isConfidentialDevice() ? 0 : getRamTotalMb();
    }

    /**
     * 获取真实内存大小
     *
     * @param context context
     * @return float
     */
    public static float getRamTotalGb(Context context) {
        // Divides baseMem + zramSize by 1024 twice; for example, 6291456 gives 6.0.
        return isConfidentialDevice() ? 4.09f : getMemoryUsedBytes() / 1024f / 1024f;
    }

    /**
     * 格式化内存大小
     *
     * @param context context
     * @param isOpen isOpen
     * @param isEngineerModeOpen isEngineerModeOpen
     * @return java.lang.String
     */
    public static String getMemInfoText(Context context, boolean isOpen, boolean isEngineerModeOpen) {
        long[] memInfosBase = new long[20];
        // Relaxes StrictMode disk-read checks for the reads below and restores the previous policy
        // in finally, even when a read fails.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            MemoryReader.readMemInfo(memInfosBase);
            totalRam = MemoryReader.readMemSize();
            // Falls back to the first meminfo entry when readMemSize gives 0 or less.
            if (totalRam <= 0) {
                totalRam = memInfosBase[0];
            }
            baseMem = MemoryReader.computeUsedMemory(memInfosBase);
        } catch (Exception e) {
            AgentLog.e("RamMemLocalUtil", "getRamVolume ", e);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        // Reset on each call, so the extra amount is added only when isOpen is set and a context
        // exists.
        swapUsed = 0;
        zramSize = 0;
        if (isOpen && context != null) {
            long startTimer = System.nanoTime();
            MemoryReader.refreshProcessMemory(context);
            AgentLog.i("RamMemLocalUtil", "took : " + (System.nanoTime() - startTimer) / 1000 + "us");
            swapUsed = MemoryReader.getBackgroundMemory();
            zramSize = MemoryReader.getCachedMemory();
        }

        String memInfoText = "";
        if (getRamTotalGb(context) > 0) {
            if (isEngineerModeOpen) {
                // These locals shadow the static fields. The total gains ([0]-[1]) / 1024 / 1024
                // when [1] is non-negative and not above [0]. A positive [0] also appears as a
                // rounded-up "+N" beside the display size; for example, [0]=2097152 gives "+2".
                long[] zramSize = MemoryReader.readZramInfo();
                float totalRam = getRamTotalGb(context);
                if (zramSize[1] >= 0 && zramSize[0] >= zramSize[1]) {
                    totalRam = totalRam + ((zramSize[0] - zramSize[1]) / 1024f / 1024f);
                }
                if (zramSize[0] > 0) {
                    int expand = (int) Math.ceil(zramSize[0] / 1024f / 1024f);
                    memInfoText = String.format(
                            AgentApplication.getContext().getString(R.string.ram_memery_query_zram),
                            (getDisplayRamMb(context) + "+" + expand), totalRam);
                } else {
                    memInfoText = String.format(
                            AgentApplication.getContext().getString(R.string.ram_memery_query),
                            getDisplayRamMb(context), totalRam);
                }
            } else {
                memInfoText = String.format(
                        AgentApplication.getContext().getString(R.string.ram_memery_query),
                        getDisplayRamMb(context), getRamTotalGb(context));
            }
        }
        AgentLog.d("RamMemLocalUtil", "meminfo: " + memInfoText);
        return memInfoText;
    }

    public static int getRamTotalMb() {
        // Divides by 1024 twice and rounds up; for example, 8000000 gives ceil(7.63) = 8.
        return (int) Math.ceil(totalRam / 1024.0 / 1024.0);
    }

    public static long getMemoryUsedBytes() {
        return baseMem + zramSize;
    }

    /**
     * 返回是否为内存分级裙商手机
     *
     */
    public static boolean isConfidentialDevice() {
        if (!isOperatorDevice()) {
            return false;
        }
        // Expects "name:number" and flags the device when the number is 10 or more, as with
        // "x:12". The default "N" has no second part, so the lookup throws, the exception is
        // logged, and the result is false.
        String projectName = SystemProperties.get("ro.build.confidential.projects", "N");

        if (null != projectName) {
            try {
                String[] projects = projectName.split(":");
                if (Integer.valueOf(projects[1]) >= 10) {
                    return true;
                }
            } catch (Exception e) {
                AgentLog.e("RamMemLocalUtil", "isConfidentialDevices: ", e);
            }
        }
        return false;
    }

    /**
     * 返回是否为运营商低价手机
     *
     */
    public static boolean isOperatorDevice() {
        final String OP_ENTRY_UNKNOWN = "no";
        String opEntry = SystemProperties.get("ro.vivo.op.entry", OP_ENTRY_UNKNOWN);
        // Only these five exact values count; the default "no" and every other value give false.
        if (opEntry.equals("CMCC_RWA") || opEntry.equals("CMCC_RWB")
                || opEntry.equals("CMCC_RWC") || opEntry.equals("FULL_UNICOM_RWA")
                || opEntry.equals("CTCC_RWC")) {
            return true;
        }
        return false;
    }
}
