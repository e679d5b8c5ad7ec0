/*
 * Single callback that hands on a task id, a parameter map and an index for reporting.
 */
package com.vivo.agent.speech;

import java.util.Map;

public interface DataReportListener {
    void onReport(String taskId, Map params, int index);//上数回调
}
