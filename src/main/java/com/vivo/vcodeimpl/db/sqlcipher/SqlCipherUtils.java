package com.vivo.vcodeimpl.db.sqlcipher;

import android.content.Context;
import android.util.Base64;

import com.vivo.vcodeimpl.security.SecManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens SQLCipher databases with the SDK's key: the app key of the SDK's encryption, Base64.
 */
public final class SqlCipherUtils {
    private SqlCipherUtils() {
    }

    static String password() {
        return Base64.encodeToString(SecManager.getDatabaseKey(), Base64.NO_WRAP);
    }

    public static SQLiteDatabase openReadableDatabase(Context context, SQLiteOpenHelper helper) {
        SQLiteDatabase.loadLibs(context);
        return helper.getReadableDatabase(password());
    }

    public static SQLiteDatabase openWritableDatabase(Context context, SQLiteOpenHelper helper) {
        SQLiteDatabase.loadLibs(context);
        return helper.getWritableDatabase(password());
    }
}
