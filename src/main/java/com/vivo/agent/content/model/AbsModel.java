package com.vivo.agent.content.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.agent.base.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's table models: reads and writes rows of one of the app's provider tables;
 * each model turns a row into its bean in extractData. A failing provider call is logged and
 * reads as "nothing" (an empty list, null, 0).
 */
public abstract class AbsModel {
    private static final String TAG = "AbsModel";

    /** The bean for the cursor's current row. */
    public abstract Object extractData(Context context, Cursor cursor);

    @SuppressWarnings("unchecked")
    public <T> List<T> find(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<T> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Object bean = extractData(context, cursor);
                    if (bean != null) {
                        result.add((T) bean);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "find " + uri + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Uri add(Context context, Uri uri, ContentValues values) {
        if (context == null) {
            return null;
        }
        try {
            return context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "add " + uri + " failed", e);
            return null;
        }
    }

    public int add(Context context, Uri uri, ContentValues[] values) {
        if (context == null || values == null) {
            return 0;
        }
        try {
            return context.getContentResolver().bulkInsert(uri, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "bulk add " + uri + " failed", e);
            return 0;
        }
    }

    public int update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getContentResolver().update(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            LogUtils.e(TAG, "update " + uri + " failed", e);
            return 0;
        }
    }

    public int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null) {
            return 0;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            return resolver.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            LogUtils.e(TAG, "delete " + uri + " failed", e);
            return 0;
        }
    }

    // ---- the same calls answered through a DataManager callback, on a worker thread ----

    private static final java.util.concurrent.ExecutorService sWorker =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    /** The callback gets the List of beans (empty when none match). */
    public void find(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, com.vivo.agent.content.DataManager.LoadCallback callback) {
        sWorker.execute(() -> {
            List<Object> list = find(context, uri, projection, selection, selectionArgs, sortOrder);
            if (callback != null) {
                callback.onDataLoaded(list);
            }
        });
    }

    /** The callback gets the count of rows inserted; none inserted is a failure. */
    public void add(Context context, Uri uri, ContentValues[] values, com.vivo.agent.content.DataManager.AddCallback callback) {
        sWorker.execute(() -> {
            int count = add(context, uri, values);
            if (callback == null) {
                return;
            }
            if (count > 0) {
                callback.onDataAdded(count);
            } else {
                callback.onDataAddFail();
            }
        });
    }

    /** The callback gets the count of rows updated; none updated is a failure (code 0). */
    public void update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs,
            com.vivo.agent.content.DataManager.UpdateCallback callback) {
        sWorker.execute(() -> {
            int count = update(context, uri, values, selection, selectionArgs);
            if (callback == null) {
                return;
            }
            if (count > 0) {
                callback.onDataUpdated(count);
            } else {
                callback.onDataUpdateFail(0);
            }
        });
    }

    /** The callback gets the count of rows deleted; none deleted is a failure. */
    public void delete(Context context, Uri uri, String selection, String[] selectionArgs,
            com.vivo.agent.content.DataManager.DeleteCallback callback) {
        sWorker.execute(() -> {
            int count = delete(context, uri, selection, selectionArgs);
            if (callback == null) {
                return;
            }
            if (count > 0) {
                callback.onDataDeleted(count);
            } else {
                callback.onDataDeleteFail();
            }
        });
    }
}
