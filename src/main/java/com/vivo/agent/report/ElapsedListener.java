/*
 * Reports remaining milliseconds and a progress value on each time update.
 */
package com.vivo.agent.report;

public interface ElapsedListener {
    void onTimeUpdate(long milsUntilFinished, int progress);
}
