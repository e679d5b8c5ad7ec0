/*
 * Opens and migrates the WCDB database of file events, with one table per name prefixed
 * "file_event_", at schema version 6. onUpgrade lists, for each old version, the exact steps to
 * run and ends each case with break. Every step adds columns to all existing file_event_ tables.
 * onDowngrade drops those tables, and columnArgs holds the full current column set.
 */
package com.vivo.vcodeimpl.db.wcdb.file;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.helper.BaseDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * file 埋点  DBHelper
 */
class FileDbHelper extends BaseDbHelper {
    private static final String TAG = RuleUtil.genTag(FileDbHelper.class);
    
    /**
     * The file name comes from SystemUtil.getProcessDBName applied to "VCodeFileEvent.db", and 6
     * is the version that migrations aim at.
     */
    FileDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(TAG, "FileDBHelper 6");
    }
    
    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogUtil.d(TAG, "create new File DB");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :",
            oldVersion, ", newVersion: " +
            newVersion));
        // Each case runs its remaining steps in the order 4, 5, 6 and then breaks. For example,
        // oldVersion 4 adds delay_time and params, then rid. Version 1 first calls dropDb,
        // versions 2 and 3 share one path, and any other value, 6 included, does nothing.
        switch (oldVersion) {
            case 1:
                dropDb(db);
                upgradeToVersion4(db);
                upgradeToVersion5(db);
                upgradeToVersion6(db);
                break;
            case 2:
            case 3:
                upgradeToVersion4(db);
                upgradeToVersion5(db);
                upgradeToVersion6(db);
                break;
            case 4:
                upgradeToVersion5(db);
                upgradeToVersion6(db);
                break;
            case 5:
                upgradeToVersion6(db);
                break;
            default:
                break;
        }
    }

    /**
     * Although declared first, this step always runs last: it adds rid as TEXT to every
     * file_event_ table, and returns at once when none exist.
     */
    private void upgradeToVersion6(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        final List<String> tableNameList = getAllTablesName(db, "file_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "rid", "TEXT");
        }
    }

    /**
     * Adds deleted as INTEGER with "0" as the extra argument, matching the DEFAULT 0 given for
     * deleted in columnArgs.
     */
    private void upgradeToVersion4(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        final List<String> tableNameList = getAllTablesName(db, "file_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }
    
    /**
     * Adds delay_time as INTEGER with "0", and params as TEXT, to each table.
     */
    private void upgradeToVersion5(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        final List<String> tableNameList = getAllTablesName(db, "file_event_");
        if (tableNameList == null || tableNameList.size() == 0) { return; }
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
            appendColumn(db, tableName, "params", "TEXT");
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final List<String> tableNameList = getAllTablesName(db, "file_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String table : tableNameList) {
            dropTable(db, table);
        }
        onCreate(db);
    }
    
    @Override
    protected String getTableName(final String name) {
        return "file_event_" + name;
    }
    
    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(8);
        map.put("event_id", "TEXT");
        map.put("url", "TEXT");
        map.put("start_time", "LONG");
        map.put("file_retry", "INTEGER DEFAULT 0");
        map.put("file_id", "TEXT UNIQUE");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("params", "TEXT");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER DEFAULT 0");
        return map;
    }
    
    @Override
    public String getDBName() {
        return "VCodeFileEvent.db";
    }
}
