package com.vivo.agent.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.LogUtils2;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.AbsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's database facade: reads and writes the tables of {@link DatabaseProvider} through the
 * ContentResolver. Calls with a callback run on one worker thread and answer there; "Sync" calls
 * run on the caller's thread.
 *
 * Tables used: app_list holds the app white list (pkg_name, app_name, launcher = the intent the
 * app serves, flag = the app type); common_key_value holds the account as JSON under "account".
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static final String KEY_ACCOUNT = "account";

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
            return bean;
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

    // ---- app white list (app_list) ----

    public boolean isEmptyAppWhiteList() {
        return mAppWhiteListModel.find(context(), DatabaseProvider.APP_LIST_URI,
                null, null, null, null).isEmpty();
    }

    /** Replaces the whole white list with the given entries. */
    public void replaceAppWhiteList(List<AppWhiteListBean> list) {
        Context context = context();
        mAppWhiteListModel.delete(context, DatabaseProvider.APP_LIST_URI, null, null);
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
            values[i] = v;
        }
        mAppWhiteListModel.add(context, DatabaseProvider.APP_LIST_URI, values);
    }

    /**
     * Loads the white-list entries for one intent in their stored order; the callback gets the
     * List of AppWhiteListBean (empty when none).
     */
    public void getAppWhiteListOrdered(final String intent, final boolean ordered, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppWhiteListBean> list = mAppWhiteListModel.find(context(), DatabaseProvider.APP_LIST_URI,
                    null, "launcher = ?", new String[]{intent}, "_id ASC");
            LogUtils2.debug(TAG, "getAppWhiteListOrdered " + intent + " " + ordered + ": " + list.size());
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    /** The white-list entries of one package (their app names); the callback gets the List. */
    public void getAppName(final String packageName, final LoadCallback callback) {
        mWorker.execute(() -> {
            List<AppWhiteListBean> list = mAppWhiteListModel.find(context(), DatabaseProvider.APP_LIST_URI,
                    null, "pkg_name = ?", new String[]{packageName}, "_id ASC");
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    // ---- account (common_key_value) ----

    /** The stored AccountBean, or a load failure when none is stored. */
    public void getAccount(final LoadCallback callback) {
        mWorker.execute(() -> {
            List<String> values = mKeyValueModel.find(context(), DatabaseProvider.COMMON_KEY_VALUE_URI,
                    null, "data_key = ?", new String[]{KEY_ACCOUNT}, "_id DESC");
            AccountBean account = null;
            if (!values.isEmpty()) {
                try {
                    account = mGson.fromJson(values.get(0), AccountBean.class);
                } catch (Exception e) {
                    LogUtils2.e(TAG, "getAccount bad value", e);
                }
            }
            if (callback == null) {
                return;
            }
            if (account != null) {
                callback.onDataLoaded(account);
            } else {
                callback.onDataLoadFail();
            }
        });
    }
}
