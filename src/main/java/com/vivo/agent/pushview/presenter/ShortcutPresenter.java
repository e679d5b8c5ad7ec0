/*
 * Lets the push page pin a home-screen shortcut and ask whether one with a given label is already
 * pinned. createShortcut parses the destination URL, icon URL and label into fields, then starts
 * an asynchronous icon download. onBitmapLoaded later builds the shortcut from those fields and
 * the downloaded icon and issues the pin request, so the fields must still hold the request's
 * values when the download ends. isExistDesktopShortcut compares the requested label with the
 * labels of pinned shortcuts and answers the page through a JS callback on the main thread.
 */
package com.vivo.agent.pushview.presenter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.ImageDownloader;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutPresenter implements ImageDownloader.BitmapLoadCallback {
    private PushViewActivity2 mView;
    String callbackFunction = null;
    String mShortLabel = null;
    String mShortcutIconUrl = null;
    String mShortcutUrl = null;

    /**
     * Receives the broadcast sent once the pin request is accepted; it only logs.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.info("ShortcutPresenter", "onReceive: ");
        }
    }

    public ShortcutPresenter(Context context) {
        this.mView = (PushViewActivity2) context;
    }

    public void release() {
        this.mView = null;
        this.mShortcutUrl = null;
        this.mShortcutIconUrl = null;
        this.mShortLabel = null;
    }

    public void createShortcut(String requestJson) {
        String str = "ShortcutPresenter";
        if (requestJson == null) {
            LogUtils2.info(str, "createShortcut data is null");
            return;
        }
        // The request proceeds only when the launcher supports pin requests. Otherwise it is
        // logged and dropped without the JSON being read.
        boolean isRequestPinShortcutSupported = ShortcutManagerCompat.isRequestPinShortcutSupported(AgentApplication.getContext());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("createShortcut isSupported = ");
        stringBuilder.append(isRequestPinShortcutSupported);
        LogUtils2.info(str, stringBuilder.toString());
        if (isRequestPinShortcutSupported) {
            try {
                // All three keys are required under "param". A missing key aborts before any
                // download, but fields assigned before the failure keep their new values.
                JSONObject jSONObject = new JSONObject(requestJson).getJSONObject("param");
                this.mShortcutUrl = jSONObject.getString("shortcut_dest_url");
                this.mShortcutIconUrl = jSONObject.getString("shortcut_icon_url");
                this.mShortLabel = jSONObject.getString("shortcut_short_label");
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("createShortcut mCallbackFunction = ");
                stringBuilder2.append(this.callbackFunction);
                stringBuilder2.append(", mShortcutUrl = ");
                stringBuilder2.append(this.mShortcutUrl);
                stringBuilder2.append(", mShortcutIconUrl = ");
                stringBuilder2.append(this.mShortcutIconUrl);
                stringBuilder2.append(", mShortLabel = ");
                stringBuilder2.append(this.mShortLabel);
                LogUtils2.info(str, stringBuilder2.toString());
            } catch (JSONException e) {
                LogUtils2.error(str, "createShortcut Error!");
                return;
            }
            // With an empty icon URL no download starts, so onBitmapLoaded never runs and no
            // shortcut is requested.
            if (!TextUtils.isEmpty(this.mShortcutIconUrl)) {
                ImageDownloader.loadImage(this.mShortcutIconUrl, this, null);
            }
        }
    }

    public void isExistDesktopShortcut(String str) {
        LogUtils2.info("ShortcutPresenter", "isExistDesktopShortcut");
        String tag = "ShortcutPresenter";
        String shortLabelDest = null;
        try {
            JSONObject jSONObject = new JSONObject(str);
            // The name is stored before anything else is read, so later notifications use the
            // latest request's name even if this request fails further on.
            this.callbackFunction = jSONObject.getString("callbackFunction");
            if (TextUtils.isEmpty(this.callbackFunction)) {
                LogUtils2.info(tag, "isExistDesktopShortcut mCallbackFunction is null");
                return;
            } else {
                shortLabelDest = jSONObject.getJSONObject("param").getString("shortcut_short_label");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("isExistDesktopShortcut  shortLabelDest = ");
                stringBuilder.append(shortLabelDest);
                LogUtils2.info(tag, stringBuilder.toString());
            }
        } catch (JSONException e) {
            // On a JSON error shortLabelDest stays null, so the check below is skipped and the
            // page gets no answer.
            LogUtils2.error(tag, "isExistDesktopShortcut Error!");
        }
        if (!TextUtils.isEmpty(shortLabelDest)) {
            // exists becomes false only when the list is empty or the loop runs out without a
            // match; a match breaks out and leaves it true. For example, label "News" against
            // pinned labels "Mail" and "News" stops on the second entry and answers true.
            boolean exists = true;
            List<ShortcutInfo> pinnedShortcuts = AgentApplication.getContext().getSystemService(ShortcutManager.class).getPinnedShortcuts();
            String listTag = "ShortcutPresenter";
            if (pinnedShortcuts == null || pinnedShortcuts.isEmpty()) {
                LogUtils2.info(listTag, "isExistDesktopShortcut shortcutInfoList is null");
                exists = false;
            } else {
                Iterator<ShortcutInfo> it = pinnedShortcuts.iterator();
                while (true) {
                    if (it.hasNext()) {
                        String charSequence = it.next().getShortLabel().toString();
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("isExistDesktopShortcut shortLabel = ");
                        stringBuilder2.append(charSequence);
                        LogUtils2.info(listTag, stringBuilder2.toString());
                        // The comparison is exact and case-sensitive on the label text.
                        if (shortLabelDest.equals(charSequence)) {
                            break;
                        }
                    } else {
                        exists = false;
                        break;
                    }
                }
            }
            if (exists) {
                // The answer is posted to the main thread, where the notifier evaluates the
                // callback on the activity.
                TaskExecutor.getInstance().scheduleOnMain(() -> notifyShortcutExists());
            } else {
                TaskExecutor.getInstance().scheduleOnMain(() -> notifyShortcutNotExists());
            }
        }
    }

    /**
     * Both notifiers check the view and callback name at run time. They pass the answer as the
     * quoted string 'true' or 'false', not as a JS boolean.
     */
    private void notifyShortcutExists() {
        PushViewActivity2 view = this.mView;
        if (view != null && this.callbackFunction != null) {
            view.evaluateJs("javascript:" + this.callbackFunction + "('true')");
        }
    }

    private void notifyShortcutNotExists() {
        PushViewActivity2 view = this.mView;
        if (view != null && this.callbackFunction != null) {
            view.evaluateJs("javascript:" + this.callbackFunction + "('false')");
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, SharePresenter.ShareListener shareListener) {
        Context context = AgentApplication.getContext();
        Intent intent = new Intent(context, PushViewActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("pushview://com.vivo.agent/pushView?url=" + Uri.encode(this.mShortcutUrl)));
        // Every shortcut built here uses the same fixed id; the label is whatever mShortLabel
        // holds when the download finishes.
        ShortcutInfoCompat build = new ShortcutInfoCompat.Builder(context, "The only id").setIcon(IconCompat.createWithBitmap(bitmap)).setShortLabel(this.mShortLabel).setIntent(intent).build();
        // The PendingIntent's IntentSender lets the system notify MyReceiver once the pin request
        // is accepted.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), 201326592);
        ShortcutManagerCompat.requestPinShortcut(context, build, broadcast.getIntentSender());
    }
}
