package com.vivo.agent.content.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.vivo.agent.base.util.LogUtils;

/**
 * The app's database, shared with its other processes through this provider. One URI per table
 * (content://com.vivo.agent.provider/<table>); query, insert, bulkInsert, update and delete work
 * on the table the URI names, with the caller's selection and arguments, and tell observers of
 * the URI about changes.
 */
public class DatabaseProvider extends ContentProvider {
    private static final String TAG = "DatabaseProvider";
    public static final String AUTHORITY = "com.vivo.agent.provider";
    private static final String DB_NAME = "agent.db";
    private static final int DB_VERSION = 4;

    public static final String TABLE_APP_LIST = "app_list";
    public static final String TABLE_COMMON_KEY_VALUE = "common_key_value";
    public static final String TABLE_SCREEN_TTS_FILE = "screen_tts_file";
    public static final String TABLE_AUTO_BROADCAST_RECEIVE_LIST = "auto_broadcast_receive_list";
    public static final String TABLE_BLUETOOTH_AUTO_BROADCAST = "bluetooth_auto_broadcast";
    public static final String TABLE_INTERACTOR_APPID = "interactor_appid";
    public static final String TABLE_URL_CACHE = "url_cache";
    public static final String TABLE_USER_BEHAVIOR_STATS = "user_behavior_stats";
    public static final String TABLE_TIME_SCENE = "time_scene";
    public static final String TABLE_APP_WHITE_LIST = "app_white_list";

    private static final String[] TABLES = {
            TABLE_APP_LIST, TABLE_COMMON_KEY_VALUE, TABLE_SCREEN_TTS_FILE, TABLE_AUTO_BROADCAST_RECEIVE_LIST,
            TABLE_BLUETOOTH_AUTO_BROADCAST, TABLE_INTERACTOR_APPID, TABLE_URL_CACHE, TABLE_USER_BEHAVIOR_STATS,
            TABLE_TIME_SCENE, TABLE_APP_WHITE_LIST};

    private static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    public static final Uri APP_LIST_URI = uri(TABLE_APP_LIST);
    public static final Uri COMMON_KEY_VALUE_URI = uri(TABLE_COMMON_KEY_VALUE);
    public static final Uri SCREEN_TTS_FILE_URI = uri(TABLE_SCREEN_TTS_FILE);
    public static final Uri autoBroadcastReceiveListUri = uri(TABLE_AUTO_BROADCAST_RECEIVE_LIST);
    public static final Uri bluetoothAutoBroadcastUri = uri(TABLE_BLUETOOTH_AUTO_BROADCAST);
    public static final Uri tableInteractorAppidUri = uri(TABLE_INTERACTOR_APPID);
    public static final Uri urlCacheUri = uri(TABLE_URL_CACHE);
    public static final Uri userBehaviorStatsUri = uri(TABLE_USER_BEHAVIOR_STATS);
    public static final Uri TIME_SCENE_URI = uri(TABLE_TIME_SCENE);
    public static final Uri APP_WHITE_LIST_URI = uri(TABLE_APP_WHITE_LIST);

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
            MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i);
        }
    }

    private DbHelper mHelper;

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_APP_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg_name TEXT, app_name TEXT, icon BLOB, version INTEGER, launcher TEXT, flag INTEGER, plugin TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_COMMON_KEY_VALUE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data_key TEXT, value TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SCREEN_TTS_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "key TEXT, val TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_AUTO_BROADCAST_RECEIVE_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "package_name TEXT, category TEXT, receive_name TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_BLUETOOTH_AUTO_BROADCAST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "mac TEXT, name TEXT, state INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_INTERACTOR_APPID + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg_name TEXT, packageName TEXT, env_appid TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_URL_CACHE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, data_offset INTEGER, data_limit INTEGER, jsonobject TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_USER_BEHAVIOR_STATS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type INTEGER, name TEXT, time INTEGER)");
            // Time-scene reminders: the condition that rings them (time, time_boot, bluetooth, wifi,
            // arrive_home, leave_home, arrive_company, leave_company), the time for the timed
            // ones, what to remind of, whether it repeats, whether it has rung (1), its remind type
            // (0 armed, 1 expired, 3 finished), the app action it runs, and the location and
            // orientation (arrive, leave) of location tasks.
            db.execSQL("CREATE TABLE " + TABLE_TIME_SCENE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "condition TEXT, remind_time INTEGER, task_content TEXT, repeat_task INTEGER, "
                    + "ring_status INTEGER, remind_type INTEGER, app_action TEXT, location TEXT, "
                    + "orientation TEXT)");
            // The app white list (bundled, then from the server); apart from the installed apps.
            db.execSQL("CREATE TABLE " + TABLE_APP_WHITE_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg_name TEXT, app_name TEXT, launcher TEXT, flag INTEGER, plugin TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return TABLES[match];
    }

    /** A URI ending in a row id narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String byId = "_id = " + last;
            return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            LogUtils.w(TAG, "insert failed: " + uri);
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table, null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
