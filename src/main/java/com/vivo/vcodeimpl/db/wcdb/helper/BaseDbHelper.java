package com.vivo.vcodeimpl.db.wcdb.helper;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * Base open helper for WCDB event databases, the WCDB form of the SQLCipher EventDbHelper. Subclasses supply the column list, the table
 * naming and how the database is opened. Every table built here has an "_id INTEGER PRIMARY KEY
 * AUTOINCREMENT" column first, then the columns from columnArgs().
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    private static final String TAG = RuleUtil.genTag(BaseDbHelper.class);
    /**
     * 每个表查询失败的次数,失败三次后删除并重建该表
     */
    private Map<String, Integer> mErrorCountMap = new ConcurrentHashMap();
    protected Context mContext;
    protected File mDatabaseFile;

    public abstract String getDBName();



    protected abstract String getTableName(String module);

    /**
     * Both the helper and mDatabaseFile use the context from TrackerConfigImpl. The file path
     * comes from getDatabasePath(dbName).
     */
    public BaseDbHelper(String dbName, SQLiteDatabase.CursorFactory cursorFactory, int dbVersion) {
        super(TrackerConfigImpl.getInstance().getContext(), dbName, cursorFactory, dbVersion);
        mContext = TrackerConfigImpl.getInstance().getContext();
        mDatabaseFile = mContext.getDatabasePath(dbName);
    }

    public BaseDbHelper(String dbName, int dbVersion) {
        this(dbName, (SQLiteDatabase.CursorFactory) null, dbVersion);
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Any existing table of this name is dropped first, so its rows are lost. If columnArgs() is
     * empty, the method returns after the drop and no table exists.
     */
    protected void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.d(TAG, "createTable: " + tableName);
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        LinkedHashMap<String, String> columnArgs = columnArgs();
        if (columnArgs.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> iter = columnArgs.entrySet().iterator();
        StringBuilder sb = getDefaultSqlBuilder(tableName);
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Columns follow the map's insertion order. For {a: TEXT} the SQL is "CREATE TABLE IF
            // NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT);".
            sb.append(",").append(entry.getKey()).append(" ").append(entry.getValue());
        }
        sb.append(");");
        db.execSQL(sb.toString());
    }

    private StringBuilder getDefaultSqlBuilder(String tableName) {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(").append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    protected abstract LinkedHashMap<String, String> columnArgs();

    /**
     * The helper is closed before the file is deleted. Both failures are ignored, so callers
     * cannot tell whether the file is gone.
     */
    public void deleteDatabase() {
        try {
            close();
        } catch (Exception e) {
        }
        try {
            mDatabaseFile.delete();
        } catch (Exception e) {
        }
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Errors are only logged, e.g. when the column already exists, so an upgrade step that runs
     * twice does not abort the upgrade.
     */
    protected void appendColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    protected void appendColumn(SQLiteDatabase db, String tableName, String columnName, String type, String defaultValue) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type + " DEFAULT " + defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * Returns null if db is null, the database has no tables, or the query fails. Returns an empty
     * list if tables exist but none start with moduleKey. The prefix match is case-sensitive.
     */
    protected List<String> getAllTablesName(SQLiteDatabase db, String moduleKey) {
        Cursor cursor = null;
        if (db == null) {
            return null;
        }
        try {
            cursor = db.query("sqlite_master", new String[]{"name"}, " type =? ", new String[]{"table"}, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            List<String> tableNames = new ArrayList<>();
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                if (tableName.startsWith(moduleKey)) {
                    tableNames.add(tableName);
                }
            }
            return tableNames;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * The name is trimmed before lookup. Returns false on a null name, a null db, a missing table
     * or any query error.
     */
    public boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        if (db == null) {
            return false;
        }
        boolean result = false;
        Cursor c = null;
        try {
            c = db.query("sqlite_master", new String[]{"COUNT(*)"}, " type =? and name = ? ", new String[]{"table", tableName.trim()}, null, null, null);
            if (c.moveToNext() && c.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(c);
        }
        return result;
    }

    protected void dropDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + getClass().getName());
            // sqlite_sequence is skipped because SQLite does not allow dropping it. A failed query
            // throws to the caller, but a failed drop of a single table is only logged.
            cursor = db.query("sqlite_master", new String[]{"name"}, "type =? AND name != ?", new String[]{"table", "sqlite_sequence"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dropTable(db, cursor.getString(0));
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Returns 0 on a null db, an empty cursor or an error. Each error counts toward the rebuild in
     * checkErrorCount.
     */
    protected int getTableCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
            checkErrorCount(db, tableName);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * The counter is per table and is not reset by a successful query. On the third failure since
     * the last rebuild, the table is dropped and recreated empty. Example: failures store 1, then
     * 2, then the third rebuilds and stores 0. Synchronized so concurrent failures are not lost
     * between the get and the put.
     */
    private synchronized void checkErrorCount(SQLiteDatabase db, String tableName) {
        try {
            if (mErrorCountMap == null) {
                mErrorCountMap = new ConcurrentHashMap();
            }
            Integer count = mErrorCountMap.get(tableName);
            Integer num = 1;
            if (count != null) {
                num = Integer.valueOf(count.intValue() + 1);
            }
            if (num.intValue() >= 3) {
                LogUtil.e(TAG, "delete and create table");
                dropTable(db, tableName);
                createTable(db, tableName);
                num = 0;
            }
            mErrorCountMap.put(tableName, num);
        } catch (Exception e) {
            LogUtil.e(TAG, "checkError failed ", e);
        }
    }

    /**
     * Counts only rows with delay_time > 0, so the table must have that column. A failure counts
     * toward a rebuild just like getTableCount.
     */
    protected int getTableReguCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
            checkErrorCount(db, tableName);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * True when the file does not exist, or when its volume has at least the file's current size
     * free. Example: a 10 MB file with 8 MB usable gives false.
     */
    public boolean belowMemThreshold() {
        return !mDatabaseFile.exists() || mDatabaseFile.getUsableSpace() >= mDatabaseFile.length();
    }
}
