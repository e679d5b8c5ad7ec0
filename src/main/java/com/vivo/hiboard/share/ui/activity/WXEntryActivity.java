package com.vivo.hiboard.share.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.hiboard.share.image.LogUtils;

/**
 * Shares a web page to WeChat: extras EXTRA_TEXT (url), title, desc and shareType (1 friend,
 * 2 moments). The WeChat app id is the manifest meta-data "com.vivo.hiboard.share.WX_APP_ID";
 * without it nothing is sent. The activity finishes at once.
 */
public class WXEntryActivity extends Activity {
    private static final String TAG = "WXEntryActivity";
    public static final String META_APP_ID = "com.vivo.hiboard.share.WX_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share(getIntent());
        finish();
    }

    private void share(Intent intent) {
        if (intent == null) {
            return;
        }
        String appId = readAppId();
        if (TextUtils.isEmpty(appId)) {
            LogUtils.warn(TAG, "no WeChat app id, share dropped");
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = intent.getStringExtra("title");
        message.description = intent.getStringExtra("desc");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = intent.getIntExtra("shareType", 1) == 2
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        LogUtils.debug(TAG, "sendReq " + api.sendReq(req));
    }

    private String readAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(META_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
