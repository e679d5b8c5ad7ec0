/*
 * Holds the state for sharing a web page from the push view: page URL, title, description, image
 * URL, bitmaps and a pending JS callback name. shareWebpage checks the URL and obtains a share
 * target, which records the channel and reports an analytics event. It then asks ShareFactory for
 * a TipsCallback and hands it a ShareData built from those fields and two bitmaps. reset recycles
 * the bitmaps, drops the handler and deletes the local image file. dispatchJsCallback posts a
 * one-shot, no-argument JS call to the main thread.
 */
package com.vivo.agent.pushview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.agent.model.TipsCallback;
import com.vivo.agent.model.bean.ShareData;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.pushview.share.factory.ShareFactory;
import com.vivo.agent.util.ImageDownloader;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.BitmapUtil;
import com.vivo.agent.view.PushViewActivity2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SharePresenter implements ImageDownloader.BitmapLoadCallback {
    private String shareAction;
    private String shareUrl;
    private Activity activity;
    private String imageLocalUrl;
    private String shareDesc;
    private String shareImageUrl;
    /**
     * Starts at "1" and is only read through getShareState in the code here.
     */
    private String shareState = "1";
    private String shareTitle;
    private Bitmap thumbnailBitmap;
    private Bitmap iconBitmap;
    private PushViewActivity2 view;
    private String jsCallback;
    private Bitmap scaledBitmap;
    private Bitmap cachedBitmap;
    private Context context;
    private TipsCallback mShareHandler;
    private String shareSource = null;
    private String shareTarget = null;

    /**
     * The context is cast to both PushViewActivity2 and Activity, so it must be such an activity.
     * The releaseBitmaps call here effectively clears only mShareHandler, since the bitmap fields
     * are still null.
     */
    public SharePresenter(Context context) {
        this.context = context;
        view = (PushViewActivity2) context;
        activity = (Activity) context;
        releaseBitmaps();
    }

    /**
     * Runs in this order: thumbnail and icon, then the callback step, then the scaled and cached
     * bitmaps with the handler, and finally the temporary image file.
     */
    public void reset() {
        recycleBitmaps();
        clearCallbacks();
        releaseBitmaps();
        deleteImageFile();
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setShareTitle(String str) {
    }

    private void clearCallbacks() {
    }

    /**
     * Locks on this instance. Each bitmap is recycled and nulled only if it is present and not yet
     * recycled; mShareHandler is cleared every time.
     */
    private synchronized void releaseBitmaps() {
        if (!(scaledBitmap == null || scaledBitmap.isRecycled())) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (!(cachedBitmap == null || cachedBitmap.isRecycled())) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        mShareHandler = null;
    }

    public void setShareListener(String str, ShareListener shareListener) {
    }

    public void setJsCallback(String str) {
    }

    public String getShareState() {
        return shareState;
    }

    /**
     * The path is cleared even when the file is absent or delete fails, because delete's result is
     * not checked. A later reset therefore won't retry the deletion.
     */
    private void deleteImageFile() {
        if (imageLocalUrl != null) {
            File file = new File(imageLocalUrl);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            imageLocalUrl = null;
        }
    }

    /**
     * The emptiness check runs now, but runJsCallback reads jsCallback again when it runs on the
     * main thread.
     */
    public void dispatchJsCallback() {
        if (!TextUtils.isEmpty(jsCallback)) {
            TaskExecutor.getInstance().scheduleOnMain(() -> runJsCallback());
        }
    }

    private void runJsCallback() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(jsCallback);
        sb.append("()");
        view.evaluateJs(sb.toString());
        // Cleared after one call, so each assigned callback runs at most once.
        jsCallback = null;
    }

    private void recycleBitmaps() {
        // Locks on the SharePresenter class object rather than on the instance that releaseBitmaps
        // uses. A bitmap that is already recycled keeps its field reference.
        synchronized (SharePresenter.class) {
            if (thumbnailBitmap != null) {
                if (!thumbnailBitmap.isRecycled()) {
                    thumbnailBitmap.recycle();
                    thumbnailBitmap = null;
                }
            }
            if (!(iconBitmap == null || iconBitmap.isRecycled())) {
                iconBitmap.recycle();
                iconBitmap = null;
            }
        }
    }

    /**
     * Reports the share event first, then records the channel in shareAction. The return value is
     * the target that shareWebpage passes to ShareFactory, and a null return stops shareWebpage
     * there.
     */
    private Object createShareTarget(String str) {
        reportShareEvent(str);
        shareAction = str;
        return null;
    }

    /**
     * ShareData's title receives shareUrl and its subtitle receives shareTitle. The first bitmap
     * supplies both the bitmap and the encoded image bytes; the second is stored as the second
     * bitmap.
     */
    private ShareData buildShareData(Bitmap bitmap, Bitmap bitmap2) {
        ShareData shareData = new ShareData();
        shareData.setActivity(activity);
        shareData.setTitle(shareUrl);
        shareData.setSubtitle(shareTitle);
        shareData.setDescription(shareDesc);
        shareData.setImageUrl(shareImageUrl);
        shareData.setImageData(BitmapUtil.toByteArray(bitmap));
        shareData.setBitmap(bitmap);
        shareData.setSecondBitmap(bitmap2);
        return shareData;
    }

    public void shareWebpage(String str, Bitmap bitmap, Bitmap bitmap2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startWebpageShare mShareAction: ");
        stringBuilder.append(str);
        stringBuilder.append(", mUrl: ");
        stringBuilder.append(shareUrl);
        stringBuilder.append(", mPicUrl: ");
        stringBuilder.append(shareImageUrl);
        LogUtils2.info("SharePresenter", stringBuilder.toString());
        // An empty page URL aborts before any analytics event is reported.
        if (TextUtils.isEmpty(shareUrl)) {
            LogUtils2.error("SharePresenter", "startWebpageShare url error");
            return;
        }
        Object target = createShareTarget(str);
        if (target == null) {
            LogUtils2.error("SharePresenter", "startWebpageShare object error");
            return;
        }
        // A null callback from the factory ends the share silently, after the event has already
        // been reported.
        TipsCallback create = ShareFactory.create(str, target);
        if (create != null) {
            create.onTipsReceived(buildShareData(bitmap, bitmap2));
        }
    }

    /**
     * Only logs the channel, page URL and local image path; no share starts here.
     */
    public void shareImage(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startImageShare mShareAction: ");
        stringBuilder.append(str);
        stringBuilder.append(", mUrl: ");
        stringBuilder.append(shareUrl);
        stringBuilder.append(", mImageLocalUrl: ");
        stringBuilder.append(imageLocalUrl);
        LogUtils2.info("SharePresenter", stringBuilder.toString());
    }

    /**
     * The payload has exactly three keys: channel, link (the page URL) and title. HashMap accepts
     * null values, so unset fields are reported as null.
     */
    private void reportShareEvent(String str) {
        Map<String, String> hashMap = new HashMap<>(3);
        hashMap.put("share_channel", str);
        hashMap.put("link", shareUrl);
        hashMap.put("title", shareTitle);
        DataReportUtil.getInstance().scheduleReport("061|001|01|032", hashMap);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ShareListener shareListener) {
    }

    public interface ShareListener {
    }
}
