/*
 * Opens the per-process SQLite file-event database at schema version 6 and migrates it between
 * versions. Each module has its own table, named file_event_ followed by the module id, with the
 * columns given by getColumns. onCreate builds no table. Upgrade steps fall through a switch, so
 * an old database runs every later step in order and then gains the rid column. A downgrade drops
 * every file_event_ table. Both database getters return null instead of throwing on SQLException,
 * so callers must check for null.
 */
package com.vivo.vcodeimpl.db.sqlite.file;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.base.BaseDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

class FileDbHelper extends BaseDbHelper {
    private static final String TAG = RuleUtil.genTag(FileDbHelper.class);


    FileDbHelper() {
        // The file name comes from SystemUtil.getProcessDBName applied to the base name. 6 is the
        // schema version that decides whether onUpgrade or onDowngrade runs.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(TAG,"FileDBHelper 6");
    }

    /**
     * No table is made here because the table names depend on a module id; onDowngrade also calls
     * this after dropping tables, and it only logs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 这里不建表，只记录日志
        LogUtil.d(TAG,"create new File DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG,StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The cases have no break until case 5. For example, oldVersion 2 runs upgradeToVersion4,
        // then upgradeToVersion5, stops at case 5, and then upgradeToVersion6 runs below. Version
        // 1 first calls dropAllTables and then goes through the same column steps.
        switch (oldVersion) {
            case 1:
                dropAllTables(db);
            case 2:
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                break;
            default:
                // Any other oldVersion, such as 0 or a value above 5, returns here, so
                // upgradeToVersion6 is skipped.
                return;
        }
        upgradeToVersion6(db);
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG,"upgradeToVersion6");
        // Only tables whose names start with file_event_ are changed; a null or empty list means
        // there is nothing to migrate.
        List<String> tableList = getTableNamesWithPrefix(db, "file_event_");
        if (tableList == null || tableList.size() == 0) {
            return;
        }
        for (String tableName : tableList) {
            addColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG,"upgradeToVersion4");
        List<String> tableList = getTableNamesWithPrefix(db, "file_event_");
        if (tableList == null || tableList.size() == 0) {
            return;
        }
        for (String tableName : tableList) {
            // The default of 0 gives existing rows a deleted value of 0.
            addColumnWithDefault(db, tableName, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG,"upgradeToVersion5");
        List<String> tableList = getTableNamesWithPrefix(db, "file_event_");
        if (tableList == null || tableList.size() == 0) {
            return;
        }
        for (String tableName : tableList) {
            // delay_time gets a default of 0 for existing rows, while params is added without a
            // default.
            addColumnWithDefault(db, tableName, "delay_time", "INTEGER", "0");
            addColumn(db, tableName, "params", "TEXT");
        }
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG,"onOpen");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returning null instead of rethrowing means every caller must check the database for null
        // before using it.
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不可回退版本，直接删除全部表结构
        List<String> tableList = getTableNamesWithPrefix(db, "file_event_");
        if (tableList == null || tableList.size() == 0) {
            return;
        }
        for (String tableName : tableList) {
            dropTable(db, tableName);
        }
        // onCreate only logs, so after this the database holds no file_event_ tables. When no such
        // table was found, the method returns early and onCreate is not called.
        onCreate(db);
    }

    @Override
    protected String getTableName(String moduleId) {
        // For example, module id 123 maps to table file_event_123.
        return "file_event_" + moduleId;
    }


    @Override
    protected LinkedHashMap<String, String> getColumns() {


        // LinkedHashMap keeps insertion order, so the columns come out in exactly the order they
        // are put here.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(8);
        columns.put("event_id", "TEXT");
        columns.put("url", "TEXT");
        columns.put("start_time", "LONG");
        columns.put("file_retry", "INTEGER DEFAULT 0");
        // UNIQUE means a second row with the same file_id in one module table conflicts with the
        // first.
        columns.put("file_id", "TEXT UNIQUE");
        // v5 的字段情况
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("params", "TEXT");
        // v6 的字段情况
        columns.put("rid", "TEXT");
        // v4 的字段情况
        columns.put("deleted","INTEGER DEFAULT 0");
        return columns;
    }
}
