package com.vivo.vcodeimpl.db.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.security.SecManager;

/**
 * An event store database on WCDB, encrypted with the SDK's database key, one file per process.
 */
public class WcdbStoreDb implements StoreDb {
    private final SQLiteOpenHelper helper;

    public WcdbStoreDb(String name) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        helper = new SQLiteOpenHelper(context, SystemUtil.getProcessDBName(context, name),
                SecManager.getDatabaseKey(), null, 1, null) {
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
