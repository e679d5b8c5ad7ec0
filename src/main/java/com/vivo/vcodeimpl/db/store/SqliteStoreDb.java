package com.vivo.vcodeimpl.db.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * An event store database on Android's SQLite, one file per process.
 */
public class SqliteStoreDb implements StoreDb {
    private final SQLiteOpenHelper helper;

    public SqliteStoreDb(String name) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        helper = new SQLiteOpenHelper(context, SystemUtil.getProcessDBName(context, name), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made per module on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // one version so far
            }
        };
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    @Override
    public int delete(String table, String where, String[] args) {
        return db().delete(table, where, args);
    }

    @Override
    public int update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args);
    }

    @Override
    public Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    @Override
    public void beginTransaction() {
        db().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        db().endTransaction();
    }
}
