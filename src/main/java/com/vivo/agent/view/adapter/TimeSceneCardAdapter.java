/*
 * Lists timed and trigger-based scenes, each row showing a title, an action message, the task
 * content and an app icon. A nonzero remind time gives a formatted time as the title; a zero one
 * gives a label picked from the bluetooth or wifi condition, or from the home/company location and
 * arrive/leave orientation. The icon is resolved in three steps: a bundled resource id from
 * AppIconUtil, then app info from DataManager, then an online lookup through IconApi. The later
 * two steps are callbacks that write into the ImageView captured when the request was made.
 */
package com.vivo.agent.view.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.TimeSceneBean;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.util.AppIconUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TimeSceneCardAdapter extends BaseAdapter {
    private final String logTag = "TimeSceneCardAdapter";
    /**
     * The constructor replaces this empty list with the one passed in; passing null makes getCount
     * throw.
     */
    private ArrayList<TimeSceneBean> timeScenes = new ArrayList<>();
    /**
     * No code here assigns this, so it stays true.
     */
    private boolean enabled = true;

    public TimeSceneCardAdapter(ArrayList<TimeSceneBean> timeScenes) {
        this.timeScenes = timeScenes;
    }

    @Override
    public int getCount() {
        return timeScenes.size();
    }

    @Override
    public Object getItem(int i) {
        // Items cannot be read back through the adapter; callers must use their own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TimeSceneBean bean = timeScenes.get(i);
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        TimeSceneViewHolder viewHolder = null;
        View view = null;
        // convertView is ignored and no holder is put in a tag, so every call inflates a fresh
        // row.
        viewHolder = new TimeSceneViewHolder();
        view = inflater.inflate(R.layout.card_time_scene_list_item, null);
        viewHolder.frequencyView = (TextView) view.findViewById(R.id.timescene_frequency);
        viewHolder.titleView = (TextView) view.findViewById(R.id.timescene_title);
        viewHolder.appImageView = (ImageView) view.findViewById(R.id.timescene_app_image);
        viewHolder.actionMsgView = (TextView) view.findViewById(R.id.timescene_action_msg);
        viewHolder.contentMsgView = (TextView) view.findViewById(R.id.timescene_content_msg);
        if (bean != null) {
            long frequency = bean.getRemindTime();
            String time = ActionFlags.formatSceneTime(frequency, bean.isRepeatTask());
            String title = "";
            // A remind time of 0 marks a trigger scene. The condition is tested before the
            // location, so "wifi" wins over a "home" location. A location whose orientation is
            // neither arrive nor leave, or no match at all, leaves an empty title.
            if (frequency == 0) {
                if ("bluetooth".equals(bean.getCondition())) {
                    title = AgentApplication.getAppContext().getResources().getString(R.string.conncet_bluetoothe);
                } else if ("wifi".equals(bean.getCondition())) {
                    title = AgentApplication.getAppContext().getResources().getString(R.string.conncet_wifi);
                } else if ("home".equals(bean.getLocation())) {
                    if ("arrive".equals(bean.getOrientation())) {
                        title = AgentApplication.getAppContext().getResources().getString(R.string.arrive_home);
                    } else if ("leave".equals(bean.getOrientation())) {
                        title = AgentApplication.getAppContext().getResources().getString(R.string.leave_home);
                    }
                } else if ("company".equals(bean.getLocation())) {
                    if ("arrive".equals(bean.getOrientation())) {
                        title = AgentApplication.getAppContext().getResources().getString(R.string.arrive_office);
                    } else if ("leave".equals(bean.getOrientation())) {
                        title = AgentApplication.getAppContext().getResources().getString(R.string.leave_office);
                    }
                }
                viewHolder.titleView.setText(title);
            } else {
                viewHolder.titleView.setText(time);
            }
            // The app intention is preferred; the action message is used only when the intention
            // is null or empty.
            if (!TextUtils.isEmpty(bean.getAppIntention())) {
                viewHolder.actionMsgView.setText(bean.getAppIntention());
            } else {
                viewHolder.actionMsgView.setText(bean.getAppActionMsg());
            }
            viewHolder.contentMsgView.setText(bean.getTaskContent());
            // Can finish later on a callback, after the row has been returned.
            loadAppIcon(bean.getAppPackage(), viewHolder.appImageView);
        }
        return view;
    }

    /**
     * Only the exact empty string short-circuits to the default icon; a null package goes on to
     * AppIconUtil.
     */
    private void loadAppIcon(String pkg, ImageView appImageView) {
        if ("".equals(pkg)) {
            appImageView.setImageResource(R.drawable.jovi_va_appicon);
            return;
        }
        int iconId = AppIconUtil.getAppIconResId(pkg);
        // A nonzero id means a bundled drawable exists; 0 falls through to the cached lookup.
        if (iconId != 0) {
            try {
                Drawable appIcon = AgentApplication.getAppContext().getDrawable(iconId);
                appImageView.setImageDrawable(appIcon);
            } catch (Exception e) {
                LogUtils2.error(logTag, "load img error:", e);
            }
        } else {
            loadCachedIcon(pkg, appImageView);
        }
    }

    private void loadCachedIcon(String pkg, ImageView appImageView) {
        LogUtils2.verbose(logTag, "The package name is " + pkg);
        if ("".equals(pkg)) {
            appImageView.setImageResource(R.drawable.jovi_va_appicon);
            return;
        }
        // The result is cast unchecked to List<AppInfo>. A null or empty result moves on to the
        // online lookup.
        DataManager.getInstance().queryAppInfoByPackage(pkg, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T result) {
                LogUtils2.verbose(logTag, "updateIcon onDataLoaded " + result);
                if (result != null) {
                    List<AppInfo> infoList = (List<AppInfo>) result;
                    if (!CollectionUtils.isEmpty(infoList)) {
                        // Every entry is loaded into the same ImageView, with the default app icon
                        // as placeholder.
                        for (AppInfo info : infoList) {
                            ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getAppContext(), info.getAppIcon(), appImageView, R.drawable.jovi_va_appicon);
                        }
                    } else {
                        loadOnlineIcon(pkg, appImageView);
                    }
                } else {
                    loadOnlineIcon(pkg, appImageView);
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.verbose(logTag, "updateIcon onDataLoadFail ");
            }
        });
    }

    private void loadOnlineIcon(String pkg, ImageView appImageView) {
        // Last step of the chain: each failure branch below sets the default app icon, so the view
        // never stays empty.
        IconApi.getOnlineIcon(pkg, "iconUrl", "zh_CN", new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T result) {
                LogUtils2.verbose(logTag, "updateOnlineIcon onDataLoaded " + result);
                if (result != null) {
                    List<AppInfo> infoList = (List<AppInfo>) result;
                    if (!CollectionUtils.isEmpty(infoList)) {
                        for (AppInfo info : infoList) {
                            ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getAppContext(), info.getAppIcon(), appImageView, R.drawable.jovi_va_appicon);
                        }
                    } else {
                        LogUtils2.debug(logTag, "updateOnlineIcon failed 1");
                        appImageView.setImageResource(R.drawable.jovi_va_appicon);
                    }
                } else {
                    LogUtils2.debug(logTag, "updateOnlineIcon failed 2");
                    appImageView.setImageResource(R.drawable.jovi_va_appicon);
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.debug(logTag, "updateOnlineIcon onDataLoadFail");
                appImageView.setImageResource(R.drawable.jovi_va_appicon);
            }
        });
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports all rows enabled while enabled is true.
        return enabled;
    }

    @Override
    public boolean isEnabled(int i) {
        // While enabled, defers to BaseAdapter; otherwise every row reports disabled.
        if (enabled) {
            return super.isEnabled(i);
        }
        return enabled;
    }

    /**
     * Fields are filled per row in getView; frequencyView is looked up but never given text.
     */
    public class TimeSceneViewHolder {
        private TextView frequencyView;
        private TextView titleView;
        private ImageView appImageView;
        private TextView actionMsgView;
        private TextView contentMsgView;
    }
}
