package com.vivo.agent.view.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.view.PushViewActivity2;

/**
 * The "more" panel of the H5 page: share to WeChat friends or moments (or, with system share,
 * through the system chooser), copy the page link, reload the page.
 */
public class SharePanel {
    private final Activity activity;
    private boolean systemShare = true;
    private AlertDialog dialog;

    public SharePanel(Activity activity) {
        this.activity = activity;
    }

    public void setSystemShare(boolean systemShare) {
        this.systemShare = systemShare;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        final String[] items;
        if (systemShare) {
            items = new String[]{activity.getString(R.string.share_sdk_share),
                    activity.getString(R.string.share_sdk_copy_link), activity.getString(R.string.share_panel_refresh)};
        } else {
            items = new String[]{activity.getString(R.string.share_sdk_wechat_friend),
                    activity.getString(R.string.share_sdk_wechat_moments),
                    activity.getString(R.string.share_sdk_copy_link), activity.getString(R.string.share_panel_refresh)};
        }
        dialog = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> onItemClick(systemShare ? which + 1 : which))
                .create();
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** 0: WeChat friends, 1: WeChat moments or system share, 2: copy link, 3: reload. */
    private void onItemClick(int item) {
        PushViewActivity2 host = activity instanceof PushViewActivity2 ? (PushViewActivity2) activity : null;
        String url = host != null ? host.getCurrentUrl() : null;
        switch (item) {
            case 0:
                if (host != null) {
                    host.share("wechat_friends");
                }
                break;
            case 1:
                if (systemShare) {
                    shareBySystem(url);
                } else if (host != null) {
                    host.share("wechat_moments");
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(url)) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                    ToastUtils.showToast(activity, activity.getString(R.string.share_sdk_copy_link_tips), 0);
                }
                break;
            case 3:
                if (host != null) {
                    host.reloadPage();
                }
                break;
            default:
                break;
        }
        hide();
    }

    private void shareBySystem(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_sdk_share)));
    }
}
