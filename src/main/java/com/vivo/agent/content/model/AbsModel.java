package com.vivo.agent.content.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.agent.base.util.LogUtils2;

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
            LogUtils2.e(TAG, "find " + uri + " failed", e);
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
            LogUtils2.e(TAG, "add " + uri + " failed", e);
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
            LogUtils2.e(TAG, "bulk add " + uri + " failed", e);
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
            LogUtils2.e(TAG, "update " + uri + " failed", e);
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
            LogUtils2.e(TAG, "delete " + uri + " failed", e);
            return 0;
        }
    }
}
