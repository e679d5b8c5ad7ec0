/*
 * Keeps a list of app entries and fills in each entry's display name and icon once, when the
 * adapter is built; after that, rows only show the stored values. The constructor passes the list
 * to loadAppInfos, which walks it. For each package that AppIconManager reports as installed, it
 * sets the name and icon on the AppData object itself, passing both through DoubleAppUtils when
 * the entry is marked double. getView reads getAppName and getAppIcon back, so entries whose
 * package is not installed keep whatever name and icon they already carried.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.intentparser.appselector.DoubleAppUtils;
import com.vivo.agent.model.carddata.AppsCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class AppInfoAdapter extends ArrayAdapter<AppsCardData.AppData> {
    private final String TAG = "AppInfoAdapter";

    private Context context;
    private int layoutRes;

    /**
     * The list given to ArrayAdapter is filled in place before any row is drawn, so the rows and
     * the loaded data are the same objects.
     */
    public AppInfoAdapter(Context context, int layoutRes, List<AppsCardData.AppData> items) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;

        loadAppInfos(items);
    }

    /**
     * Public, so callers can fill entries added after construction; a null or empty list returns
     * without doing anything.
     */
    public void loadAppInfos(List<AppsCardData.AppData> appsData) {
        if (appsData == null || appsData.size() <= 0) {
            return;
        }
        for (AppsCardData.AppData appData : appsData) {
            loadAppInfo(appData);
        }
    }

    private void loadAppInfo(AppsCardData.AppData appData) {
        String pkgName = appData.getPackageName();

        // Entries whose package is not installed are skipped, so their name and icon stay as set
        // elsewhere.
        if (AppIconManager.getInstance().isPackageInstalled(pkgName)) {
            LogUtils2.info(TAG, "getInstalledAppInfo：" + pkgName);
            String appName = AppIconManager.getInstance().getAppName(pkgName);
            // The double label is derived from the plain app name, so the plain name has to be
            // fetched first.
            if (appData.isDouble()) {
                appName = DoubleAppUtils.getDoubleAppLabel(context.getPackageManager(), appName, context);
            }
            appData.setAppName(appName);

            Drawable appIcon = AppIconManager.getInstance().getAppIcon(appData.getPackageName());
            if (appData.isDouble()) {
                PackageManager pm = context.getPackageManager();
                appIcon = DoubleAppUtils.getDoubleAppIcon(context, pm, appIcon);
            }
            // A failed conversion is logged and leaves the icon unset, while the name set above is
            // kept.
            try {
                appData.setAppIcon(toBitmap(appIcon));
            } catch (Exception e) {
                LogUtils2.error(TAG, "transform bitmap err ", e);
            }
        }
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable; otherwise it draws the
     * drawable onto a new ARGB_8888 bitmap at its intrinsic size, so a 96x96 vector icon becomes a
     * 96x96 bitmap. A null drawable gives null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else {
            // createBitmap throws when the width or height is zero or below, as with the -1
            // intrinsic size of a drawable that has no fixed size; that exception reaches the
            // catch in loadAppInfo.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas so the drawable paints the whole new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        AppsCardData.AppData item = getItem(pos);

        // A newly inflated row keeps its ViewHolder in its tag, so recycled rows skip the
        // findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = view.findViewById(R.id.item_icon);
            viewHolder.labelView = view.findViewById(R.id.item_content);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null icon or name gives the layout's default: no image, no text.
        viewHolder.iconView.setImageBitmap(item.getAppIcon());
        viewHolder.labelView.setText(item.getAppName());

        return view;
    }

    class ViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
