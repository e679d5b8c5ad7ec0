/*
 * Opens the trace event database at version 7 through CipherDatabaseOpener and defines the layout
 * of its tables, one per module, each named trace_event_ plus the module. onCreate builds nothing;
 * the base class's createTable builds a table from columnArgs. Upgrades fall through a switch so
 * each later step adds its columns to every existing trace_event_ table, and a downgrade drops
 * those tables. A failed open returns null instead of throwing, and the base methods return 0 or
 * null when handed a null database.
 */
package com.vivo.vcodeimpl.db.sqlcipher.trace;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.CipherDatabaseOpener;
import com.vivo.vcodeimpl.db.sqlcipher.base.EventDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

class TraceEventDbHelper extends EventDbHelper {

    private static final String TAG = RuleUtil.genTag(TraceEventDbHelper.class);


    /**
     * The file name comes from SystemUtil.getProcessDBName applied to the base name, while
     * getDBName returns only the base name.
     */
    TraceEventDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
                "VCodeTraceEvent.db"), 7);
        LogUtil.d(TAG, "db version = " + 7);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "Creating new TraceDB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Cases fall through so every later upgrade step is applied as well
        switch (oldVersion) {
            case 1:
                dropDb(db);
            case 2:
                addRidColumn(db);
            case 3:
                addDeletedColumn(db);
            case 4:
                addVersionInfoAndDelayColumns(db);
            case 5:
                addStColumn(db);
            case 6:
                addTeColumn(db);
                break;
        }
    }

    /**
     * Only tables that exist now gain the column; a failure on one table is logged and the loop
     * continues.
     */
    private void addRidColumn(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tableName : tableNames) {
            appendColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void addDeletedColumn(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tableName : tableNames) {
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }

    /**
     * Each table gets both columns, and a failure adding one does not stop the other.
     */
    private void addVersionInfoAndDelayColumns(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (final String tableName : tableNames) {
            appendColumn(db, tableName, "versionInfo", "TEXT");
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    private void addStColumn(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (final String tableName : tableNames) {
            // The type and default match the st entry in columnArgs, so upgraded and freshly built
            // tables agree on this column.
            appendColumn(db, tableName, "st", "LONG", "0");
        }
    }

    private void addTeColumn(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (final String tableName : tableNames) {
            appendColumn(db, tableName, "te", "INTEGER", "0");
        }
    }

    /**
     * Drops only trace_event_ tables; with none present it returns before onCreate, and onCreate
     * itself builds nothing either way.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tableNames = getAllTablesName(db, "trace_event_");
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        for (String tableName : tableNames) {
            dropTable(db, tableName);
        }
        onCreate(db);
    }


    /**
     * A SQLException becomes null here, so the caller must test the result before use.
     */
    protected SQLiteDatabase getReadableDatabase() {
        try {
            return CipherDatabaseOpener.openReadable(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    protected SQLiteDatabase getWritableDatabase() {
        try {
            return CipherDatabaseOpener.openWritable(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    /**
     * Example: module abc gives trace_event_abc, the prefix that the upgrade and downgrade steps
     * search for.
     */
    protected String getTableName(String module) {
        return "trace_event_" + module;
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        // Insertion order fixes the column order in the CREATE TABLE statement, right after _id.
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap<>(15);
        columnArgs.put("event_id", "TEXT NOT NULL");
        columnArgs.put("tid", "TEXT");
        columnArgs.put("sid", "TEXT");
        columnArgs.put("params", "TEXT");
        columnArgs.put("pierce_params", "TEXT");
        columnArgs.put("pre_params", "TEXT");
        columnArgs.put("net_limit", "INTEGER");
        columnArgs.put("setup", "INTEGER");
        columnArgs.put("size", "LONG");
        columnArgs.put("no", "TEXT");
        columnArgs.put("ms", "TEXT");
        columnArgs.put("event_time", "LONG NOT NULL");
        columnArgs.put("st", "LONG DEFAULT 0");
        columnArgs.put("rid", "TEXT");
        columnArgs.put("deleted", "INTEGER");
        columnArgs.put("versionInfo", "TEXT");
        columnArgs.put("delay_time", "INTEGER DEFAULT 0");
        columnArgs.put("te", "INTEGER DEFAULT 0");
        return columnArgs;
    }

    /**
     * Returns the base name, not the per-process name passed to the constructor.
     */
    public String getDBName() {
        return "VCodeTraceEvent.db";
    }
}
