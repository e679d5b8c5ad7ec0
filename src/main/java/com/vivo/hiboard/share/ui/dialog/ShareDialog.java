package com.vivo.hiboard.share.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets as a list dialog. Each item's id is its share type: 1 WeChat friend,
 * 2 WeChat moments, 3 Weibo, 4 QQ, 5 QQ zone, 6 more (system chooser), 7 copy link.
 */
public class ShareDialog {
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_MOMENTS = 2;
    public static final int TYPE_WEIBO = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_QZONE = 5;
    public static final int TYPE_MORE = 6;
    public static final int TYPE_COPY = 7;

    private final Activity activity;
    private final List<int[]> items = new ArrayList<>();
    private final ListView listView;
    private String title;
    private AlertDialog dialog;

    public ShareDialog(Activity activity, boolean wechat, boolean weibo, boolean qq, boolean qzone, boolean supportCopy) {
        this.activity = activity;
        if (wechat) {
            items.add(new int[]{TYPE_WECHAT, R.string.share_sdk_wechat_friend});
            items.add(new int[]{TYPE_MOMENTS, R.string.share_sdk_wechat_moments});
        }
        if (weibo) {
            items.add(new int[]{TYPE_WEIBO, R.string.share_sdk_weibo});
        }
        if (qq) {
            items.add(new int[]{TYPE_QQ, R.string.share_sdk_qq});
        }
        if (qzone) {
            items.add(new int[]{TYPE_QZONE, R.string.share_sdk_qzone});
        }
        items.add(new int[]{TYPE_MORE, R.string.share_sdk_more});
        if (supportCopy) {
            items.add(new int[]{TYPE_COPY, R.string.share_sdk_copy_link});
        }
        listView = new ListView(activity);
        listView.setAdapter(new ItemAdapter(activity));
    }

    public void setContextTitle(String title) {
        this.title = title;
    }

    /**
     * The listener's id argument is the item's share type.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setTitle(title).setView(listView).create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private final class ItemAdapter extends BaseAdapter {
        private final Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position)[0];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setText(items.get(position)[1]);
            return view;
        }
    }
}
