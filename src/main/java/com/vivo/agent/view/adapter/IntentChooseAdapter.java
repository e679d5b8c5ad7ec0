/*
 * Turns a list of choice items into rows that each show an app icon and a label. The constructor
 * fills in the name and icon bitmap of every item whose package is installed, before any row is
 * drawn. getView then binds each row according to intentType. Any name or icon still missing is
 * looked up without blocking: first through DataManager, then through IconApi online when
 * DataManager has nothing or fails. The static lastAppInfo keeps the latest online name result for
 * every instance, so a repeated request for the same package skips the network.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.intentparser.appselector.DoubleAppUtils;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.util.AppIconUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.content.ImageUtil;

import java.util.List;

/**
 * Items are changed in place: fillAppInfo writes names and bitmaps into the list passed to the
 * constructor, which ArrayAdapter also serves from getItem.
 */
public class IntentChooseAdapter extends ArrayAdapter<IntentChooseCardData.IntentChooseItemData> {
    private Context context;
    private int layoutResId;
    private final static String tag = "IntentChooseAdapter";
    /**
     * Chooses how getView binds rows. Types 0 and 4 show the app name, type 2 shows the install
     * text plus the name, and types 1 and 3 show the item's intent text. Other values bind no
     * content.
     */
    private int intentType;

    /**
     * Static, so it is shared by all adapter instances and outlives any one of them. Only
     * updateOnlineAppName writes it, and it holds the last entry of the last online result.
     */
    private static AppInfo lastAppInfo;

    /**
     * fillAppInfos runs on the calling thread during construction, so installed apps already carry
     * a name and icon when getView is first called. The list must be non-null.
     */
    public IntentChooseAdapter(Context context, int layoutResId, List<IntentChooseCardData.IntentChooseItemData> items, int intentType) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.intentType = intentType;
        fillAppInfos(items);
    }

    /**
     * Fills each item in place and does not notify the adapter. Rows already drawn change only
     * when they are rebound.
     */
    public void fillAppInfos(List<IntentChooseCardData.IntentChooseItemData> items) {
        for (IntentChooseCardData.IntentChooseItemData item : items) {
            fillAppInfo(item);
        }
    }

    /**
     * Items whose package name equals the not_need string are left unchanged. For an installed
     * package, the name comes from AppIconManager, and the icon comes from the bundled resource id
     * if there is one, or else from the installed app. Packages that are not installed get a name
     * and icon only when their name contains the matched substring. Every other item keeps a null
     * name and icon, which makes getView fetch both without blocking.
     */
    private void fillAppInfo(IntentChooseCardData.IntentChooseItemData item) {
        String pkgName = item.getPackageName();
        // The placeholder row is recognised by comparing its package name with the localized
        // resource text, so both sides must come from the same string resource.
        if (context.getResources().getString(R.string.not_need).equals(pkgName)) {

        } else {
            if (AppIconManager.getInstance().isPackageInstalled(pkgName)) {
                LogUtils2.info(tag, "getInstalledAppInfo：" + pkgName);
                String appName = AppIconManager.getInstance().getAppName(pkgName);
                // For a double-opened app, the plain label is passed through DoubleAppUtils to get
                // the label of the second copy.
                if (item.isDouble()) {
                    appName = DoubleAppUtils.getDoubleAppLabel(context.getPackageManager(), appName, context);
                }
                item.setAppName(appName);
                Drawable drawable = null;
                int resId = AppIconUtil.getAppIconResId(item.getPackageName());
                // Sets the default icon by phone series first. A non-zero resId then replaces it,
                // and so does a zero resId through getAppIcon, so the default stays only when
                // getDrawable(resId) throws.
                drawable = getContext().getDrawable(R.drawable.icon_sys_funtouch_default);
                if (RomVersionUtil.isIqooSeriesPhone()) {
                    drawable = getContext().getDrawable(R.drawable.icon_sys_monster_default);
                }
                if (resId != 0) {
                    try {
                        drawable = getContext().getDrawable(resId);
                    } catch (Exception e) {
                        LogUtils2.error(tag, "load icon error:", e);
                    }
                } else {
                    drawable = AppIconManager.getInstance().getAppIcon(item.getPackageName());
                }
                // Applied after the base icon is chosen, so the double-app decoration wraps
                // whichever source won.
                if (item.isDouble()) {
                    PackageManager pm = context.getPackageManager();
                    drawable = DoubleAppUtils.getDoubleAppIcon(context, pm, drawable);
                }
                // A null drawable, for example from getAppIcon, leaves the item without a bitmap.
                // updateOnlineIcon then uses loadAppIconAlternate instead of loadAppIconBitmap.
                if (drawable != null) {
                    Bitmap bitmap = toBitmap(drawable);
                    if (bitmap != null) {
                        item.setAppIcon(bitmap);
                    }
                }
            } else {

                // isEmpty catches a null package name before contains is called. The icon and name
                // come from fixed sources, not from the package itself.
                if (!TextUtils.isEmpty(item.getPackageName()) && item.getPackageName().contains("com.vivo.agent.mor")) {
                    Drawable drawable = AppIconManager.getInstance().getAppIcon("com.vivo.base.agent");
                    Bitmap bitmap = ImageUtil.getInstance(context).createRedrawIconBitmap(drawable);
                    item.setAppName(AgentApplication.getContext().getString(R.string.moran_cinema));
                    item.setAppIcon(bitmap);
                }
            }
        }
    }

    /**
     * Draws the drawable into a bitmap of its intrinsic size. Bitmap.createBitmap throws if either
     * size is not positive. ARGB_8888 keeps the alpha channel, so transparent areas stay
     * transparent.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas
                .getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Asks DataManager for names of pkgName and writes each returned name into the row, so the
     * last entry wins. Types 0 and 4 get the plain name, type 2 gets the install string plus the
     * name, and the remaining types get no text. A null or empty result, or a load failure, falls
     * back to updateOnlineAppName.
     */
    private void updateAppName(final String pkgName, final IntentChooseViewHolder viewHolder) {
        DataManager.getInstance().getAppName(pkgName, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T appNames) {
                // The callback is generic, so the result is cast to the list type that DataManager
                // is expected to deliver.
                if (appNames != null && !CollectionUtils.isEmpty((List<AppWhiteListBean>) appNames)) {
                    for (AppWhiteListBean app : ((List<AppWhiteListBean>) appNames)) {
                        LogUtils2.info(tag, "updateAppName: " + pkgName + " - " + app.getAppName());
                        if (intentType == 0 || intentType == 4) {
                            viewHolder.textView.setText(app.getAppName());
                        }
                        if (intentType == 2) {
                            viewHolder.textView.setText(String.valueOf(context.getResources().getString(R.string.install) + app.getAppName()));
                        }

                    }
                } else {
                    updateOnlineAppName(pkgName, viewHolder);
                }
            }

            @Override
            public void onDataLoadFail() {
                updateOnlineAppName(pkgName, viewHolder);
            }
        });
    }

    /**
     * First tries the cached lastAppInfo. It is reused only when its package name equals pkgName,
     * so asking for two packages in turn replaces the cache each time. Otherwise it queries
     * IconApi with the zh_CN locale and caches every returned entry, so the last one remains. A
     * null or empty result or a failure only logs, and the row's text stays as it was.
     */
    private void updateOnlineAppName(final String pkgName, final IntentChooseViewHolder viewHolder) {

        LogUtils2.info(tag, "mLastAppinfo: " + lastAppInfo);
        // pkgName is dereferenced here, so it must not be null when the cache is set.
        if (lastAppInfo != null && pkgName.equals(lastAppInfo.getPackageName())) {
            LogUtils2.info(tag, "updateOnlineAppName from mLastAppinfo: " + pkgName + " - " + lastAppInfo.getAppName());
            if (intentType == 0 || intentType == 4) {
                viewHolder.textView.setText(lastAppInfo.getAppName());
            }
            if (intentType == 2) {
                viewHolder.textView.setText(String.valueOf(context.getResources().getString(R.string.install) + lastAppInfo.getAppName()));
            }
        } else {
            IconApi.getOnlineIcon(pkgName, "", "zh_CN", new DataManager.LoadCallback() {

                @Override
                public <T> void onDataLoaded(T appInfos) {
                    if (appInfos != null) {
                        if (!CollectionUtils.isEmpty((List<AppInfo>) appInfos)) {
                            for (AppInfo appInfo : ((List<AppInfo>) appInfos)) {
                                LogUtils2.info(tag, "updateOnlineAppName: " + pkgName + " - " + appInfo.getAppName());
                                //保存AppInfo， 下一条指令能复用
                                lastAppInfo = appInfo;
                                if (intentType == 0 || intentType == 4) {
                                    viewHolder.textView.setText(appInfo.getAppName());
                                }
                                if (intentType == 2) {
                                    viewHolder.textView.setText(String.valueOf(context.getResources().getString(R.string.install) + appInfo.getAppName()));
                                }

                            }
                        } else {
                            LogUtils2.debug(tag, "updateOnlineAppName failed 1");
                        }
                    } else {
                        LogUtils2.debug(tag, "updateOnlineAppName failed 2");
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.debug(tag, "updateOnlineAppName onDataLoadFail");
                }
            });
        }
    }

    /**
     * Looks up the icon through DataManager and loads each returned icon into the row's ImageView.
     * A null or empty result, or a failure, falls back to updateOnlineIcon, with the item passed
     * along so its prefilled bitmap can be used there.
     */
    private void updateIcon(final String pkgName, final IntentChooseViewHolder viewHolder, final IntentChooseCardData.IntentChooseItemData item) {
        DataManager.getInstance().getIconByPackageName(pkgName, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T appInfos) {
                if (appInfos != null && !CollectionUtils.isEmpty((List<AppInfo>) appInfos)) {
                    for (AppInfo appInfo : ((List<AppInfo>) appInfos)) {
                        LogUtils2.info(tag, "updateIcon: " + pkgName);
                        AppIconUtil.loadAppIconAlternate(appInfo.getAppIcon(), viewHolder.iconView);
                    }
                } else {
                    updateOnlineIcon(pkgName, viewHolder, item);
                }
            }

            @Override
            public void onDataLoadFail() {
                updateOnlineIcon(pkgName, viewHolder, item);
            }
        });
    }

    /**
     * Queries IconApi for pkgName with the iconUrl field. When the item already holds a bitmap
     * from fillAppInfo, loadAppIconBitmap is called with that bitmap alongside the URL; otherwise
     * loadAppIconAlternate is called. On failure the same two calls are made with a null URL.
     */
    private void updateOnlineIcon(final String pkgName, final IntentChooseViewHolder viewHolder, final IntentChooseCardData.IntentChooseItemData item) {
        IconApi.getOnlineIcon(pkgName, "iconUrl", "zh_CN", new DataManager.LoadCallback() {

            @Override
            public <T> void onDataLoaded(T appInfos) {
                if (appInfos != null) {
                    if (!CollectionUtils.isEmpty((List<AppInfo>) appInfos)) {
                        for (AppInfo appInfo : ((List<AppInfo>) appInfos)) {
                            LogUtils2.info(tag, "updateOnlineIcon: " + pkgName + " - " + appInfo.getAppIcon());
                            // item may be null, since this is reached from updateIcon with
                            // whatever getView passed.
                            if (item != null && item.getAppIcon() != null) {
                                AppIconUtil.loadAppIconBitmap(appInfo.getAppIcon(), viewHolder.iconView, item.getAppIcon());
                            } else {
                                AppIconUtil.loadAppIconAlternate(appInfo.getAppIcon(), viewHolder.iconView);
                            }
                        }
                    } else {
                        LogUtils2.debug(tag, "updateOnlineIcon failed 1");
                    }
                } else {
                    LogUtils2.debug(tag, "updateOnlineIcon failed 2");
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.debug(tag, "updateOnlineIcon onDataLoadFail");
                if (item != null && item.getAppIcon() != null) {
                    AppIconUtil.loadAppIconBitmap(null, viewHolder.iconView, item.getAppIcon());
                } else {
                    AppIconUtil.loadAppIconAlternate(null, viewHolder.iconView);
                }
            }
        });
    }

    /**
     * Content is bound for every position. A convertView passed in is reused with its ViewHolder
     * from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntentChooseCardData.IntentChooseItemData chooseItemData = getItem(position);
        View view;
        IntentChooseViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new IntentChooseViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.item_icon);
            viewHolder.textView = (TextView) view.findViewById(R.id.item_content);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (IntentChooseViewHolder) view.getTag();
        }
            LogUtils2.verbose(tag, "intent type: " + intentType +
                    chooseItemData.getAppName());
            // Type 2: the not_need row hides the icon and shows only that string. Other rows set
            // the icon visible again, because a recycled view may still be GONE from a not_need
            // row.
            if (intentType == 2) {
                if (context.getResources().getString(R.string.not_need).equals(chooseItemData.getPackageName())) {
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.textView.setText(context.getResources().getString(R.string.not_need));
                } else {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    updateIcon(chooseItemData.getPackageName(), viewHolder, chooseItemData);
                    updateAppName(chooseItemData.getPackageName(), viewHolder);
                }
            }

            // Types 0 and 4 show the name filled by the constructor when there is one, and ask for
            // a name without blocking only when it is null. Only this type 2 branch changes icon
            // visibility.
            if (intentType == 0 || intentType == 4) {
                updateIcon(chooseItemData.getPackageName(), viewHolder, chooseItemData);
                if (chooseItemData.getAppName() != null) {
                    viewHolder.textView.setText(chooseItemData.getAppName());
                } else {
                    updateAppName(chooseItemData.getPackageName(), viewHolder);
                }
            }

            // The intent text is set first. updateAppName's callbacks write text only for types 0,
            // 2 and 4, so for these types the name lookup leaves this text in place.
            if (intentType == 1 || 3 == intentType) {
                viewHolder.textView.setText(chooseItemData.getIntent());
                updateIcon(chooseItemData.getPackageName(), viewHolder, chooseItemData);
                if (chooseItemData.getAppName() == null) {
                    updateAppName(chooseItemData.getPackageName(), viewHolder);
                }
            }

        return view;
    }

    /**
     * Kept in the row view's tag so a recycled view skips the findViewById calls.
     */
    class IntentChooseViewHolder {
        ImageView iconView;
        TextView textView;
    }
}
