// Stand-in for the vendor push SDK's base receiver (com.vivo.push.sdk, not served). The real SDK
// decodes its broadcasts into these callbacks; here the push service never sends any, so
// onReceive does nothing and every callback is an empty default.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.i.b;
import com.vivo.push.i.d;
import com.vivo.push.i.e;

import java.util.List;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTransmissionMessage(Context context, e message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onLog(Context context, String log, int level, boolean upload) {
    }

    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    public void onSetAlias(Context context, int errorCode, List<String> successAlias, List<String> failAlias, String requestId) {
    }

    public void onDelAlias(Context context, int errorCode, List<String> successAlias, List<String> failAlias, String requestId) {
    }

    public void onBind(Context context, int statusCode, String appId) {
    }

    public void onUnBind(Context context, int statusCode, String appId) {
    }

    public void onNotificationMessageClicked(Context context, d message) {
    }

    public b onNotificationMessageArrived(Context context, d message) {
        return null;
    }

    public boolean isAllowNet(Context context) {
        return true;
    }
}
