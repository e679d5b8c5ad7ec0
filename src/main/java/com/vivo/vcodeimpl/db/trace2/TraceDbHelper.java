/*
 * Opens the trace event database and defines its per-module tables. Each table is named by a
 * shared prefix plus the module id and uses the column set from getColumns. onUpgrade applies
 * schema changes one version step at a time, adding columns to every existing trace table, and a
 * downgrade drops those tables instead. The readable and writable getters turn an SQLException
 * into a logged null.
 */
package com.vivo.vcodeimpl.db.trace2;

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

/**
 * add data table for trace data
 */
class TraceDbHelper extends BaseDbHelper {
    private static final String LOG_TAG = RuleUtil.genTag((TraceDbHelper.class));

    private static final String TRACE_TABLE_PREFIX = "trace_event_";

    TraceDbHelper() {
        // The database name comes from SystemUtil.getProcessDBName applied to the base name. The 7
        // matches the last step in onUpgrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 7);
    }

    @Override
    protected String getTableName(String moduleId) {
        // One table per module: module id m1 gives trace_event_m1. The upgrade and downgrade steps
        // also find every trace table by this prefix.
        return TRACE_TABLE_PREFIX + moduleId;
    }

    @Override
    protected LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps the columns in insertion order. Every column added by an upgrade
        // step (rid, deleted, versionInfo, delay_time, st, te) is also listed here, so new tables
        // match upgraded ones. A new column needs both an entry here and an upgrade step.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(15);
        columns.put("event_id", "TEXT NOT NULL");
        columns.put("tid", "TEXT");
        columns.put("sid", "TEXT");
        columns.put("params", "TEXT");
        columns.put("pierce_params", "TEXT");
        columns.put("pre_params", "TEXT");
        columns.put("net_limit", "INTEGER");
        columns.put("setup", "INTEGER");
        columns.put("size", "LONG");
        columns.put("no", "TEXT");
        columns.put("ms", "TEXT");
        columns.put("event_time", "LONG NOT NULL");
        columns.put("st", "LONG DEFAULT 0");
        // 每个事件的rid
        columns.put("rid", "TEXT");
        // 表示该条数据是否已经删除
        columns.put("deleted", "INTEGER");
        // 记录版本号信息
        columns.put("versionInfo", "TEXT");
        // 延迟上报时间
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("te", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables; it only logs.
        LogUtil.d(LOG_TAG, "Creating new TraceDB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(LOG_TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));

        // upgrades fall through from the old version up to the current one
        switch (oldVersion) {
            // From version 4, steps 5 to 7 add versionInfo and delay_time, then st, then te. From
            // version 1, dropAllTables runs before all of the steps.
            case 1:
                dropAllTables(db);
            case 2:
                upgradeToVersion3(db);
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            case 6:
                upgradeToVersion7(db);
            default:
                break;
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(LOG_TAG, "upgradeToVersion3");

        List<String> tables = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        // With no trace tables there is nothing to alter. Each later step returns early in the
        // same way.
        if (tables == null || tables.size() == 0) {
            return;
        }

        for (String name : tables) {
            addColumn(db, name, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(LOG_TAG, "upgradeToVersion4");

        List<String> tables = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }

        for (String name : tables) {
            addColumn(db, name, "deleted", "INTEGER");
        }

    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(LOG_TAG, "upgradeToVersion5");

        List<String> tables = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }

        for (String name : tables) {
            addColumn(db, name, "versionInfo", "TEXT");
            addColumnWithDefault(db, name, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(LOG_TAG, "upgradeToVersion6");
        List<String> tables = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }

        for (String name : tables) {
            addColumnWithDefault(db, name, "st", "LONG", "0");
        }
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(LOG_TAG, "upgradeToVersion7");
        List<String> tables = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }

        for (String name : tables) {
            addColumnWithDefault(db, name, "te", "INTEGER", "0");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards all trace data by dropping every prefixed table. onCreate then only
        // logs.
        List<String> list = getTableNamesWithPrefix(db, TRACE_TABLE_PREFIX);
        if (list == null || list.size() == 0) {
            return;
        }

        for (String name : list) {
            dropTable(db, name);
        }

        onCreate(db);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            // Returns null instead of throwing when the database cannot be opened, so every caller
            // must check for null.
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(LOG_TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(LOG_TAG, "SQLException: " + e);
            return null;
        }
    }

}
