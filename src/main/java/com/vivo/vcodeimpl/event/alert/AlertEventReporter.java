/*
 * Handles a quality alert for a module by sending it as one tracking event and then putting that
 * module into the fused state through FuseManager. A null QualityInfo causes neither step.
 */
package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

import java.util.Map;

public class AlertEventReporter implements AlertHandler {

    private void reportAlert(QualityInfo qualityInfo, String moduleId) {

        String eventId = CommonEventUtil.getAlertEventId(moduleId);
        long timeStamp = System.currentTimeMillis();
        Map<String, String> params = JsonUtil.quality2map(qualityInfo);
        // The event carries the QualityInfo converted to a string map, stamped with the current
        // time.
        SingleEvent event = new SingleEvent(moduleId, eventId, timeStamp, 0L, params);

        TrackerImpl.getInstance().onSingleEvent(event);
    }

    @Override
    public void onQuality(QualityInfo qualityInfo, String moduleId) {
        if (qualityInfo != null) {
            // at first, let's report alert event
            reportAlert(qualityInfo, moduleId);

            // Fusing starts only after the alert event has been handed to the tracker.
            FuseManager.getInstance().startFusing(moduleId);
        }
    }

}
