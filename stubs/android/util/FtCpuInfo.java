// Stand-in for the vendor framework's android.util.FtCpuInfo (not served): CPU facts of the device.
// Here they come from the Java runtime and /proc; a missing value is 0 or "".
package android.util;

import android.content.Context;
import android.os.Build;

public class FtCpuInfo {
    public static int getCPUCoreNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuModel(Context context) {
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /** The highest CPU frequency in kHz, 0 when unknown. */
    public static long getMaxCpuRate() {
        try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(
                "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDisplayMaxCpuRate() {
        long rate = getMaxCpuRate();
        return rate <= 0 ? "" : String.format(java.util.Locale.ROOT, "%.2fGHz", rate / 1000000.0);
    }
}
