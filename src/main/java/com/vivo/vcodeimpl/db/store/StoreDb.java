package com.vivo.vcodeimpl.db.store;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The few database calls an event store needs, the same for each database engine (Android
 * SQLite, SQLCipher, WCDB).
 */
public interface StoreDb {
    void execSQL(String sql);

    long insert(String table, ContentValues values);

    int delete(String table, String where, String[] args);

    int update(String table, ContentValues values, String where, String[] args);

    Cursor rawQuery(String sql, String[] args);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
