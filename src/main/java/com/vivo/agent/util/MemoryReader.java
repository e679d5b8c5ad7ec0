package com.vivo.agent.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the memory figures of the device from /proc/meminfo, in kB.
 * readMemInfo fills: 0 MemTotal, 1 MemFree, 2 Buffers, 3 Cached, 4 Shmem, 5 Slab, 6 SwapTotal,
 * 7 SwapFree, 8 MemAvailable.
 * refreshProcessMemory reads what the system reports for the running apps: the memory the
 * background processes may give back, and the cached memory.
 */
public class MemoryReader {
    private static final String[] FIELDS = {"MemTotal:", "MemFree:", "Buffers:", "Cached:", "Shmem:", "Slab:",
            "SwapTotal:", "SwapFree:", "MemAvailable:"};

    private static long backgroundMemory;
    private static long cachedMemory;

    public static void readMemInfo(long[] out) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (int i = 0; i < FIELDS.length && i < out.length; i++) {
                    if (line.startsWith(FIELDS[i])) {
                        out[i] = parseKb(line.substring(FIELDS[i].length()));
                    }
                }
            }
        }
    }

    /** The total RAM in kB. */
    public static long readMemSize() throws IOException {
        long[] info = new long[FIELDS.length];
        readMemInfo(info);
        return info[0];
    }

    /** What is in use: the total less the free, buffer and page-cache memory (kB). */
    public static long computeUsedMemory(long[] info) {
        long used = info[0] - info[1] - info[2] - info[3];
        return used < 0 ? 0 : used;
    }

    /** The swap (zram) size and its free part, in kB. */
    public static long[] readZramInfo() {
        long[] info = new long[FIELDS.length];
        try {
            readMemInfo(info);
        } catch (IOException e) {
            return new long[]{0, 0};
        }
        return new long[]{info[6], info[7]};
    }

    public static void refreshProcessMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        backgroundMemory = Math.max(0, memoryInfo.availMem - memoryInfo.threshold) / 1024;
        long[] info = new long[FIELDS.length];
        try {
            readMemInfo(info);
            cachedMemory = info[3];
        } catch (IOException e) {
            cachedMemory = 0;
        }
    }

    public static long getBackgroundMemory() {
        return backgroundMemory;
    }

    public static long getCachedMemory() {
        return cachedMemory;
    }

    private static long parseKb(String value) {
        String digits = value.trim().split("\\s+")[0];
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
