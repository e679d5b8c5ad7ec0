/*
 * Reports the dismissal of a push notification. When the delete action arrives, the id, content
 * and user_label extras are copied into instance fields, and reportDeleteNotification then sends
 * them as one event report through DataReportUtil.
 */
package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class PushNotifitionReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotifitionReceiver";

    /**
     * Set by onReceive just before reportDeleteNotification reads them. A missing extra stays null
     * and goes into the report map as a null value.
     */
    private String notifId;
    private String notifContent;
    private String notifUserLabel;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LogUtils2.debug(TAG, "receiver broadcast ,  action = " + intent.getAction());
        if ("com.vivo.agent.push.DELETE_NOTIF".equals(intent.getAction())) {
            notifId = intent.getStringExtra("id");
            notifContent = intent.getStringExtra("content");
            notifUserLabel = intent.getStringExtra("user_label");
            reportDeleteNotification();
        }
    }

    private void reportDeleteNotification() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("id", notifId);
        infoMap.put("content", notifContent);
        infoMap.put("user_label", notifUserLabel);
        DataReportUtil.getInstance().scheduleEventReport("117|001|348|032", infoMap);
    }

}
