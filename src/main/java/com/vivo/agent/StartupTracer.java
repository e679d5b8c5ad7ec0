package com.vivo.agent;

/**
 * Timing trace of the wake-up and recognition steps; the lines go to {@link StartupLog}, which
 * stamps each with the uptime.
 */
public class StartupTracer {

    public static void trace(String msg) {
        StartupLog.log(msg);
    }
}
