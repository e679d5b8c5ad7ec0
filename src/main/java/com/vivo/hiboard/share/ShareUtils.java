/*
 * Shares a URL either through a custom share sheet or through the system chooser, with at most one
 * sheet held in a static field. getInstance returns a lazily built singleton, and init must run
 * first because ImageLoader reads its context through getContext to open the disk cache.
 * showShareDialog checks for WeChat with a package query that also caches the app's icon in
 * iconCache. Without WeChat it goes straight to the chooser. Otherwise it builds a ShareDialog
 * whose item clicks dismiss the sheet, check the network, notify shareCallback and then act on the
 * item id.
 */
package com.vivo.hiboard.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.vivo.hiboard.share.image.LogUtils;
import com.vivo.hiboard.share.image.NetworkManager;
import com.vivo.hiboard.share.ui.dialog.ShareDialog;
import com.vivo.hiboard.share.ui.activity.WXEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {
    private static final String TAG = "ShareUtils";
    private static ShareUtils instance = null;
    public String shareUrl;
    private Context context;
    private ShareCallback shareCallback;

    /**
     * Static, so every caller shares it. The click handler and the finishing-activity branch reset
     * it to null, while dismissShareDialog leaves it set.
     */
    private static ShareDialog shareDialog;

    /**
     * Icons keyed by package name, filled as a side effect of hasActivityFor each time a package
     * resolves; this class only adds or replaces entries.
     */
    public static Map<String, Drawable> iconCache = new HashMap<>();

    public static ShareUtils getInstance() {
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context as given and returns this for chaining; a later call replaces the stored
     * context.
     */
    public ShareUtils init(Context context) {
        this.context = context;
        LogUtils.debug(TAG, " init context " + context);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public void showShareDialog(final Activity activity,
                                final String url,
                                final String title,
                                final String content,
                                final boolean supportCopy) {
        LogUtils.debug(TAG, "showShareDialog activity " + activity + " url " + url
                + " title " + title + " desc " + content);

        LogUtils.debug(TAG, "mShareDialog " + shareDialog);
        if (shareDialog != null) {
            LogUtils.debug(TAG, " mShareDialog.isShowing() " + shareDialog.isShowing());
        }
        // A sheet still on screen from an earlier call is dismissed and dropped, so the new sheet
        // replaces it rather than stacking on top.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
            LogUtils.debug(TAG, "dismiss before show");
        }

        Context ctx = activity.getApplicationContext();
        boolean isWxInstalled = isWeChatInstalled(ctx);

        // Fixed image path handed to the WeChat activity as picUrl; nothing here checks that the
        // file exists.
        final String picUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/news_image/news_image.png";

        // Without WeChat no sheet is built: the URL goes to the system chooser, and title, content
        // and supportCopy are not used.
        if (!isWxInstalled) {
            shareText(activity, url);
            return;
        }

        try {
            shareDialog = new ShareDialog(activity, isWxInstalled,
                    false, false, false, supportCopy);
            //set context menu title
            shareDialog.setContextTitle(ctx.getString(R.string.share_sdk_share));
            shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long type) {
                    // Dismiss and clear the static field first, so a later showShareDialog does
                    // not find this sheet; a failed dismiss is only logged.
                    if (shareDialog != null) {
                        try {
                            if (shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                        } catch (Exception e) {
                            LogUtils.debug(TAG, " dismiss exception " + e.getMessage());
                        }
                    }
                    shareDialog = null;

                    boolean isNetworkAvailable = NetworkManager.getInstance().isNetworkAvailable();
                    // With no network the user only sees a toast: the callback is not told and no
                    // share starts.
                    if (!isNetworkAvailable) {
                        Toast.makeText(activity.getApplicationContext(), activity.getResources()
                                .getString(R.string.share_sdk_share_with_no_net), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // The callback hears the chosen id before the action runs, including ids the
                    // switch below ignores.
                    if (shareCallback != null) {
                        shareCallback.onShareTypeSelected((int) type);
                    }

                    // The long item id is narrowed to int; ids other than 1, 2, 6 and 7 stop here
                    // with no action.
                    switch ((int) type) {
                        case 6:
                            // share link
                            shareText(activity, url);
                            return ;
                        case 7:
                            // copy link
                            ClipboardManager clipboardManager = (ClipboardManager) activity
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(url);
                            Toast.makeText(activity, activity.getResources().getString(R.string.share_sdk_copy_link_tips),
                                    Toast.LENGTH_LONG).show();
                            return ;
                        case 1:
                            // share to WeChat
                            startShareActivity(activity, WXEntryActivity.class.getName(),
                                    url, picUrl, title, content, 1);
                            return ;
                        case 2:
                            // share to WeChat
                            startShareActivity(activity, WXEntryActivity.class.getName(),
                                    url, picUrl, title, content, 2);

                        default:
                            break;
                    }
                }

            });

            // A finishing Activity cannot host the dialog, so the sheet is discarded instead of
            // shown.
            if (!activity.isFinishing()) {
                shareDialog.show();
            } else {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    LogUtils.debug(TAG, "activity is finishing destroy share dialog");
                }
                shareDialog = null;
                LogUtils.debug(TAG, "activity is finishing");
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "showShareDialog show exception: " + e.toString());
        }
    }

    /**
     * Starts an activity in the calling app's own package by class name, passing url as EXTRA_TEXT
     * plus picUrl, title, desc and shareType extras. FLAG_ACTIVITY_CLEAR_TOP closes activities
     * above an existing instance in the task. A missing activity is logged, not thrown.
     */
    private void startShareActivity(final Activity activity, String className,
                                    String url, String picUrl, String title,
                                    String content, int shareType) {
        LogUtils.debug(TAG, "startShareActivity :" + className);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("title", title);
        intent.putExtra("desc", content);
        intent.putExtra("shareType", shareType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(activity.getPackageName(), className));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "start share activity fail", e);
        }
    }

    public void shareText(final Activity activity, String url) {
        shareViaChooser(activity, url);
    }

    /**
     * Sends url as plain text through the system chooser, titled with the share string; the
     * subject extra is the literal Share.
     */
    private void shareViaChooser(final Activity activity, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Share");

        share.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(share, activity.getApplication().getString(R.string.share_sdk_share)));
    }

    /**
     * Dismisses a showing sheet but leaves the static field set. showShareDialog later skips a
     * non-showing leftover and simply overwrites it with a new sheet.
     */
    public void dismissShareDialog() {
        if (shareDialog != null) {
            try {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * WeChat counts as installed when its package resolves at least one activity.
     */
    private boolean isWeChatInstalled(Context context) {
        String wechatPackageName = "com.tencent.mm";
        return hasActivityFor(context, wechatPackageName);
    }

    /**
     * Queries activities for an intent limited to pkgName. A null or empty result means false, and
     * a match also caches the first result's icon under pkgName.
     */
    private boolean hasActivityFor(final Context context, final String pkgName) {
        PackageManager pm = context.getPackageManager();
        Intent shareIntent = new Intent();
        shareIntent.setPackage(pkgName);

        final List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (apps != null && apps.size() > 0) {
            Drawable icon = apps.get(0).loadIcon(pm);
            iconCache.put(pkgName, icon);
            return true;
        } else {
            return false;
        }
    }

}
