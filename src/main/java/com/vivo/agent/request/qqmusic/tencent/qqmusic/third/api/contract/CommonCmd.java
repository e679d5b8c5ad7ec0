package com.vivo.agent.request.qqmusic.tencent.qqmusic.third.api.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.base.device.ActivityLauncher;

/**
 * Commands to the QQ Music app outside its bound API: the platform type the later calls name
 * ("phone"), and the caller-identity check, which opens the music app's verify page; the app
 * answers at callbackUri (broadcast "callback_verify_notify" with "ret").
 */
public class CommonCmd {
    public static final String QQ_MUSIC_PACKAGE = "com.tencent.qqmusic";
    private static String platformType = "phone";

    public static void init(String platform) {
        platformType = platform;
    }

    public static String getPlatformType() {
        return platformType;
    }

    public static void verifyCallerIdentity(Context context, String appId, String packageName,
            String encryptString, String callbackUri) {
        Uri uri = new Uri.Builder().scheme("qqmusic").authority("verify")
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("packageName", packageName)
                .appendQueryParameter("encryptString", encryptString)
                .appendQueryParameter("callbackUrl", callbackUri)
                .appendQueryParameter("platform", platformType)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(QQ_MUSIC_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
    }
}
