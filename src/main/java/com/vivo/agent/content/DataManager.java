package com.vivo.agent.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.google.gson.Gson;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.TimeSceneBean;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.model.bean.IntentBean;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.AbsModel;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.content.model.TWSAutoBroadcastModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's database facade: reads and writes the tables of {@link DatabaseProvider} through the
 * ContentResolver. Calls with a callback run on one worker thread and answer there; "Sync" calls
 * run on the caller's thread.
 *
 * Tables used: app_list holds the app white list (pkg_name, app_name, launcher = the intent the
 * app serves, flag = the app type); common_key_value holds the account as JSON under "account"
 * and the banners of each type under "banner_<type>".
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PLAZA_COMMAND = "plaza_command";
    private static final String KEY_SCREEN_TTS_LIST = "screen_tts_list";

    private static volatile DataManager sInstance;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Gson mGson = new Gson();

    private final AbsModel mAppWhiteListModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            AppWhiteListBean bean = new AppWhiteListBean();
            bean.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("pkg_name")));
            bean.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
            bean.setIntent(cursor.getString(cursor.getColumnIndexOrThrow("launcher")));
            bean.setAppType(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
            bean.setPlugName(cursor.getString(cursor.getColumnIndexOrThrow("plugin")));
            return bean;
        }
    };

    private final AbsModel mAppInfoModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            AppInfo info = new AppInfo();
            info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            info.setPkgName(cursor.getString(cursor.getColumnIndexOrThrow("pkg_name")));
            info.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
            info.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
            return info;
        }
    };

    private final AbsModel mKeyValueModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
    };

    public interface LoadCallback {
        <T> void onDataLoaded(T data);

        void onDataLoadFail();
    }

    public interface DataLoadedCallback {
        <T> void onDataLoaded(T data);
    }

    public interface UpdateCallback {
        <T> void onDataUpdated(T data);

        void onDataUpdateFail(int code);
    }

    public interface DeleteCallback {
        <T> void onDataDeleted(T data);

        void onDataDeleteFail();
    }

    public interface AddCallback {
        <T> void onDataAdded(T data);

        void onDataAddFail();
    }

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (sInstance == null) {
            synchronized (DataManager.class) {
                if (sInstance == null) {
                    sInstance = new DataManager();
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        return BaseApplication.Companion.getAppContext();
    }

    // ---- app white list (app_white_list) ----

    public boolean isEmptyAppWhiteList() {
        return mAppWhiteListModel.find(context(), DatabaseProvider.APP_WHITE_LIST_URI,
                null, null, null, null).isEmpty();
    }

    /** Replaces the whole white list with the given entries. */
    public void replaceAppWhiteList(List<AppWhiteListBean> list) {
        Context context = context();
        mAppWhiteListModel.delete(context, DatabaseProvider.APP_WHITE_LIST_URI, null, null);
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            AppWhiteListBean bean = list.get(i);
            ContentValues v = new ContentValues();
            v.put("pkg_name", bean.getPackageName());
            v.put("app_name", bean.getAppName());
            v.put("launcher", bean.getIntent());
            v.put("flag", bean.getAppType());
            v.put("plugin", bean.getPluginName());
            values[i] = v;
        }
        mAppWhiteListModel.add(context, DatabaseProvider.APP_WHITE_LIST_URI, values);
    }

    /**
     * Loads the white-list entries for one intent in their stored order; the callback gets the
     * List of AppWhiteListBean (empty when none).
     */
    public void getAppWhiteListOrdered(final String intent, final boolean ordered, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppWhiteListBean> list = mAppWhiteListModel.find(context(), DatabaseProvider.APP_WHITE_LIST_URI,
                    null, "launcher = ?", new String[]{intent}, "_id ASC");
            LogUtils.debug(TAG, "getAppWhiteListOrdered " + intent + " " + ordered + ": " + list.size());
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    /** The white-list entries of one package (their app names); the callback gets the List. */
    public void getAppName(final String packageName, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppWhiteListBean> list = mAppWhiteListModel.find(context(), DatabaseProvider.APP_WHITE_LIST_URI,
                    null, "pkg_name = ?", new String[]{packageName}, "_id ASC");
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    // ---- plaza commands (common_key_value, one row per command as JSON) ----

    public boolean isEmptyPlazaCommands() {
        return mKeyValueModel.find(context(), DatabaseProvider.COMMON_KEY_VALUE_URI,
                null, "data_key = ?", new String[]{KEY_PLAZA_COMMAND}, null).isEmpty();
    }

    /** Replaces all stored plaza commands with the given ones; the callback gets the count. */
    public void replacePlazaCommands(List<?> commands, UpdateCallback callback) {
        Context context = context();
        mKeyValueModel.delete(context, DatabaseProvider.COMMON_KEY_VALUE_URI,
                "data_key = ?", new String[]{KEY_PLAZA_COMMAND});
        int count = commands == null ? 0 : commands.size();
        if (count > 0) {
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                ContentValues v = new ContentValues();
                v.put("data_key", KEY_PLAZA_COMMAND);
                v.put("value", mGson.toJson(commands.get(i)));
                values[i] = v;
            }
            mKeyValueModel.add(context, DatabaseProvider.COMMON_KEY_VALUE_URI, values);
        }
        if (callback != null) {
            callback.onDataUpdated(count);
        }
    }

    // ---- banners (common_key_value, one row per banner as JSON under "banner_<type>") ----

    /** The stored banners of one banner type, in the order they were stored. */
    public List<IntentBean> getBannerData(int bannerType) {
        List<IntentBean> banners = new ArrayList<>();
        for (String value : mKeyValueModel.<String>find(context(), DatabaseProvider.COMMON_KEY_VALUE_URI,
                null, "data_key = ?", new String[]{"banner_" + bannerType}, "_id ASC")) {
            try {
                banners.add(mGson.fromJson(value, IntentBean.class));
            } catch (Exception e) {
                LogUtils.e(TAG, "getBannerData bad value", e);
            }
        }
        return banners;
    }

    /** Replaces the stored banners of one banner type with the given ones. */
    public void updateBannerData(List<IntentBean> banners, int bannerType) {
        Context context = context();
        String key = "banner_" + bannerType;
        mKeyValueModel.delete(context, DatabaseProvider.COMMON_KEY_VALUE_URI, "data_key = ?", new String[]{key});
        int count = banners == null ? 0 : banners.size();
        if (count > 0) {
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                values[i] = new ContentValues();
                values[i].put("data_key", key);
                values[i].put("value", mGson.toJson(banners.get(i)));
            }
            mKeyValueModel.add(context, DatabaseProvider.COMMON_KEY_VALUE_URI, values);
        }
    }

    // ---- screen reading list (common_key_value, one row per item as JSON under "screen_tts_list") ----

    /** Fills the list with the stored screen-reading items in their order; tells whether there were any. */
    public boolean getAllScreenTtsListData(List<com.vivo.agent.content.model.screen.bean.ScreenTtsBean> list) {
        if (list == null) {
            return false;
        }
        int before = list.size();
        for (String value : mKeyValueModel.<String>find(context(), DatabaseProvider.COMMON_KEY_VALUE_URI,
                null, "data_key = ?", new String[]{KEY_SCREEN_TTS_LIST}, "_id ASC")) {
            try {
                list.add(mGson.fromJson(value, com.vivo.agent.content.model.screen.bean.ScreenTtsBean.class));
            } catch (Exception e) {
                LogUtils.e(TAG, "getAllScreenTtsListData bad value", e);
            }
        }
        return list.size() > before;
    }

    /** Replaces the stored screen-reading items with the given ones (null clears them). */
    public void insertScreenTtsList(List<com.vivo.agent.content.model.screen.bean.ScreenTtsBean> list) {
        Context context = context();
        mKeyValueModel.delete(context, DatabaseProvider.COMMON_KEY_VALUE_URI, "data_key = ?",
                new String[]{KEY_SCREEN_TTS_LIST});
        int count = list == null ? 0 : list.size();
        if (count > 0) {
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                values[i] = new ContentValues();
                values[i].put("data_key", KEY_SCREEN_TTS_LIST);
                values[i].put("value", mGson.toJson(list.get(i)));
            }
            mKeyValueModel.add(context, DatabaseProvider.COMMON_KEY_VALUE_URI, values);
        }
    }

    /** The white-list entries served by an actor plugin (those with a plugin name). */
    public List<AppWhiteListBean> getActorWhiteListSync() {
        return mAppWhiteListModel.find(context(), DatabaseProvider.APP_WHITE_LIST_URI,
                null, "plugin IS NOT NULL AND plugin != ''", null, "_id ASC");
    }

    /**
     * The app of one package as the app list stores it (name, version), as a List of AppInfo;
     * a package not stored is looked up online (IconApi.getOnlineIcon), which also gives its icon.
     * The callback answers on the main thread, where its callers show the icon.
     */
    public void getIconByPackageName(final String packageName, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppInfo> list = mAppInfoModel.find(context(), DatabaseProvider.APP_LIST_URI,
                    null, "pkg_name = ?", new String[]{packageName}, "_id ASC");
            if (list.isEmpty()) {
                IconApi.getOnlineIcon(packageName, "", "zh_CN", callback);
            } else if (callback != null) {
                TaskExecutor.getInstance().scheduleOnMain(() -> callback.onDataLoaded(list));
            }
        });
    }

    /** The stored app of one package (app list), as a List of AppInfo, empty when none. */
    public void queryAppInfoByPackage(final String packageName, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppInfo> list = mAppInfoModel.find(context(), DatabaseProvider.APP_LIST_URI,
                    null, "pkg_name = ?", new String[]{packageName}, "_id ASC");
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    // ---- account (common_key_value) ----

    /** The stored AccountBean as a one-item List, or a load failure when none is stored. */
    public void getAccount(final LoadCallback callback) {
        mWorker.execute(() -> {
            List<String> values = mKeyValueModel.find(context(), DatabaseProvider.COMMON_KEY_VALUE_URI,
                    null, "data_key = ?", new String[]{KEY_ACCOUNT}, "_id DESC");
            AccountBean account = null;
            if (!values.isEmpty()) {
                try {
                    account = mGson.fromJson(values.get(0), AccountBean.class);
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAccount bad value", e);
                }
            }
            if (callback == null) {
                return;
            }
            if (account != null) {
                callback.onDataLoaded(Collections.singletonList(account));
            } else {
                callback.onDataLoadFail();
            }
        });
    }

    // ---- earphone message broadcast (bluetooth_auto_broadcast) ----

    /** Every broadcast record of the bean's earphone; the callback gets the List of MacBean. */
    public void getAllAutoBroadcastRecord(final MacBean bean, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<MacBean> list = new TWSAutoBroadcastModel().getAllByMacSync(bean);
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    /** Writes the bean's broadcast state for its earphone and package, on the caller's thread. */
    public void addOrUpdateAutoBroadcastRecordSync(MacBean bean) {
        new TWSAutoBroadcastModel().addOrUpdateSync(bean);
    }

    // ---- time-scene reminders (time_scene) ----

    private final AbsModel mTimeSceneModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            String content = cursor.getString(cursor.getColumnIndexOrThrow("task_content"));
            return content == null ? "" : content;
        }
    };

    /**
     * The reminders of the condition that have not rung (and, with a time, are due by then) ring
     * now: one-off ones are marked rung, repeating ones stay armed. The callback gets the List of
     * their contents, or null when none was due.
     */
    private void ringTimeScenes(final String condition, final long time, final UpdateCallback callback) {
        mWorker.execute(() -> {
            Context context = context();
            String selection = "condition = ? AND ring_status = 0";
            String[] args = new String[]{condition};
            if (time >= 0) {
                selection += " AND remind_time <= ?";
                args = new String[]{condition, String.valueOf(time)};
            }
            List<String> due = mTimeSceneModel.find(context, DatabaseProvider.TIME_SCENE_URI,
                    null, selection, args, "remind_time");
            if (!due.isEmpty()) {
                ContentValues rung = new ContentValues();
                rung.put("ring_status", 1);
                mTimeSceneModel.update(context, DatabaseProvider.TIME_SCENE_URI, rung,
                        selection + " AND repeat_task = 0", args);
            }
            LogUtils.d(TAG, "ring " + condition + ": " + due.size());
            if (callback != null) {
                callback.onDataUpdated(due.isEmpty() ? null : due);
            }
        });
    }

    private final AbsModel mTimeSceneBeanModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            TimeSceneBean bean = new TimeSceneBean();
            bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            bean.setCondition(cursor.getString(cursor.getColumnIndexOrThrow("condition")));
            bean.setRemindTime(cursor.getLong(cursor.getColumnIndexOrThrow("remind_time")));
            bean.setTaskContent(cursor.getString(cursor.getColumnIndexOrThrow("task_content")));
            bean.setRepeatTask(cursor.getInt(cursor.getColumnIndexOrThrow("repeat_task")) == 1);
            bean.setTaskRemindType(cursor.getInt(cursor.getColumnIndexOrThrow("remind_type")));
            bean.setAppAction(cursor.getString(cursor.getColumnIndexOrThrow("app_action")));
            bean.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
            bean.setOrientation(cursor.getString(cursor.getColumnIndexOrThrow("orientation")));
            return bean;
        }
    };

    /**
     * The reminders of the condition that are ringing: armed (remind type 0) and rung, or
     * repeating; timed ones only when due by now. The callback gets the List of TimeSceneBean.
     */
    public void loadRingingTimeScenes(final String condition, final LoadCallback callback) {
        mWorker.execute(() -> {
            String selection = "condition = ? AND (remind_type IS NULL OR remind_type = 0)"
                    + " AND (ring_status = 1 OR repeat_task = 1)";
            String[] args = new String[]{condition};
            if ("time".equals(condition) || "time_boot".equals(condition)) {
                selection += " AND remind_time <= ?";
                args = new String[]{condition, String.valueOf(System.currentTimeMillis())};
            }
            List<TimeSceneBean> beans = mTimeSceneBeanModel.find(context(), DatabaseProvider.TIME_SCENE_URI,
                    null, selection, args, "remind_time");
            callback.onDataLoaded(beans);
        });
    }

    private static ContentValues timeSceneValues(TimeSceneBean bean) {
        ContentValues values = new ContentValues();
        values.put("condition", bean.getCondition());
        values.put("remind_time", bean.getRemindTime());
        values.put("task_content", bean.getTaskContent());
        values.put("repeat_task", bean.isRepeatTask() ? 1 : 0);
        values.put("remind_type", bean.getTaskRemindType());
        values.put("app_action", bean.getAppAction());
        values.put("location", bean.getLocation());
        values.put("orientation", bean.getOrientation());
        return values;
    }

    /** Stores the task as a new row. */
    public void addTimeScene(final TimeSceneBean bean) {
        final ContentValues values = timeSceneValues(bean);
        mWorker.execute(() -> mTimeSceneModel.add(context(), DatabaseProvider.TIME_SCENE_URI, values));
    }

    /** Writes the task back to its row (by id); the callback gets the bean, or a fail when no row. */
    public void updateTimeTask(final TimeSceneBean bean, final UpdateCallback callback) {
        final ContentValues values = timeSceneValues(bean);
        mWorker.execute(() -> {
            int count = mTimeSceneModel.update(context(), DatabaseProvider.TIME_SCENE_URI, values,
                    "_id = ?", new String[]{String.valueOf(bean.getId())});
            if (callback != null) {
                if (count > 0) {
                    callback.onDataUpdated(bean);
                } else {
                    callback.onDataUpdateFail(-1);
                }
            }
        });
    }

    public void updateTimeSceneRingStatus(long time, UpdateCallback callback) {
        ringTimeScenes("time", time, callback);
    }

    public void updateRingTimeBoot(long time, UpdateCallback callback) {
        ringTimeScenes("time_boot", time, callback);
    }

    public void updateRingBluetooth(UpdateCallback callback) {
        ringTimeScenes("bluetooth", -1, callback);
    }

    public void updateRingWifi(UpdateCallback callback) {
        ringTimeScenes("wifi", -1, callback);
    }

    public void updateRingArriveHomeScene(UpdateCallback callback) {
        ringTimeScenes("arrive_home", -1, callback);
    }

    public void updateRingLeaveHomeScene(UpdateCallback callback) {
        ringTimeScenes("leave_home", -1, callback);
    }

    public void updateArriveCompanyScene(UpdateCallback callback) {
        ringTimeScenes("arrive_company", -1, callback);
    }

    public void updateLeaveCompanyScene(UpdateCallback callback) {
        ringTimeScenes("leave_company", -1, callback);
    }

    // ---- installed apps ----

    /**
     * The apps the launcher shows (package, name, version code), one entry per package; the
     * callback gets the List of AppInfo.
     */
    public void loadAllAppInfo(final Context context, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppInfo> list = new ArrayList<>();
            Context ctx = context != null ? context : context();
            if (ctx != null) {
                PackageManager pm = ctx.getPackageManager();
                Intent launcher = new Intent(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                Set<String> seen = new HashSet<>();
                for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                    String pkg = info.activityInfo.packageName;
                    if (!seen.add(pkg)) {
                        continue;
                    }
                    AppInfo app = new AppInfo();
                    app.setPkgName(pkg);
                    app.setAppName(String.valueOf(info.loadLabel(pm)));
                    try {
                        app.setVersion(pm.getPackageInfo(pkg, 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.d(TAG, "loadAllAppInfo no package " + pkg);
                    }
                    list.add(app);
                }
            }
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }
}
