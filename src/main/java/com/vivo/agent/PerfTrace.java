package com.vivo.agent;

/**
 * Timing trace of the wake-up and recognition steps; the lines go to {@link StartupLog}, which
 * stamps each with the uptime.
 */
public class PerfTrace {

    public static void mark(String msg) {
        StartupLog.log(msg);
    }
}
