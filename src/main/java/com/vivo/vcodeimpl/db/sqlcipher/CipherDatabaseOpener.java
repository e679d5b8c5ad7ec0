package com.vivo.vcodeimpl.db.sqlcipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens SQLCipher databases of the trace store, with the same key as SqlCipherUtils.
 */
public final class CipherDatabaseOpener {
    private CipherDatabaseOpener() {
    }

    public static SQLiteDatabase openReadable(Context context, SQLiteOpenHelper helper) {
        return SqlCipherUtils.openReadableDatabase(context, helper);
    }

    public static SQLiteDatabase openWritable(Context context, SQLiteOpenHelper helper) {
        return SqlCipherUtils.openWritableDatabase(context, helper);
    }
}
