/*
 * Opens and migrates the encrypted SQLCipher database that holds single events, with one table per
 * name carrying the prefix "single_event_". The schema is at version 8. onUpgrade starts at the
 * stored version and runs every later step in order, and each step adds columns to all existing
 * single_event_ tables. onDowngrade drops those tables. Readable and writable handles come from
 * SqlCipherUtils with this helper passed in, and columnArgs lists the full current column set,
 * including every column the upgrade steps add.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherUtils;
import com.vivo.vcodeimpl.db.sqlcipher.base.EventDbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * single DBHelper
 */
class SqlcipherSingleDbHelper extends EventDbHelper {
    private static final String TAG = RuleUtil.genTag(SqlcipherSingleDbHelper.class);

    /**
     * The file name is built per process by SystemUtil.getProcessDBName from
     * "VCodeSingleEvent.db", and the version 8 passed here is the target that onUpgrade and
     * onDowngrade migrate to.
     */
    SqlcipherSingleDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
            "VCodeSingleEvent.db"), 8);
        LogUtil.d(TAG, "db version = 8");
    }

    /**
     * Passes name, cursor factory and version straight to the base helper, with no per-process
     * naming of the file.
     */
    SqlcipherSingleDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :",
            oldVersion, ", newVersion: " +
            newVersion));
        // No case ends in break, so control falls through from the stored version to the end. For
        // example, oldVersion 5 runs upgradeToVersion6, 7 and 8 in that order, and oldVersion 1
        // first calls dropDb and then every step from 3 to 8. Any other value, 8 included, reaches
        // only default and changes nothing.
        switch (oldVersion) {
            case 1:
                dropDb(db);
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
            case 7:
                upgradeToVersion8(db);
            default:
                break;
        }
    }

    /**
     * Adds a TEXT column rid to every table named with the single_event_ prefix; a null or empty
     * table list means nothing happens, and the later steps follow the same pattern.
     */
    private void upgradeToVersion3(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "rid", "TEXT");
        }
    }
    
    /**
     * Adds deleted as INTEGER, passing "0" as the extra argument, the same shape used for the
     * DEFAULT 0 columns.
     */
    private void upgradeToVersion4(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }
    
    /**
     * Adds two columns to each table: versionInfo as TEXT, and delay_time as INTEGER with "0".
     */
    private void upgradeToVersion5(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) return;
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "versionInfo", "TEXT");
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) {
            return;
        }
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "st", "LONG", "0");
        }
    }

    /**
     * Checks each table for st before adding it. A table that already gained st in
     * upgradeToVersion6 is then not altered again when an upgrade from 6 or lower falls through to
     * this step.
     */
    private void upgradeToVersion7(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) {
            return;
        }
        for (final String tableName : tableNameList) {
            if (!checkColumnExists(db, tableName, "st")) {
                appendColumn(db, tableName, "st", "LONG", "0");
            }
        }
    }
    
    /**
     * Adds te as INTEGER with "0" to each single_event_ table.
     */
    private void upgradeToVersion8(final SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion8");
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) {
            return;
        }
        for (final String tableName : tableNameList) {
            appendColumn(db, tableName, "te", "INTEGER", "0");
        }
    }

    /**
     * 查询表字段是否存在
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }


    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final List<String> tableNameList = getAllTablesName(db, "single_event_");
        if (tableNameList == null || tableNameList.size() == 0) {
            return;
        }
        for (final String table : tableNameList) {
            dropTable(db, table);
        }
        onCreate(db);
    }
    
    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            return SqlCipherUtils.openReadableDatabase(mContext, this);
        } catch (SQLException sQLException) {
            LogUtil.e(TAG, "SQLException: " + sQLException);
            return null;
        }
    }
    
    @Override
    protected SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherUtils.openWritableDatabase(mContext, this);
        } catch (SQLException sQLException) {
            LogUtil.e(TAG, "SQLException: " + sQLException);
            return null;
        }
    }
    
    @Override
    protected String getTableName(final String name) {
        return "single_event_" + name;
    }
    
    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(11);
        map.put("event_json", "TEXT");
        map.put("no", "TEXT");
        map.put("ms", "TEXT");
        map.put("event_id", "TEXT");
        map.put("net_limit", "INTEGER");
        map.put("event_time", "LONG");
        map.put("size", "LONG");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER");
        map.put("versionInfo", "TEXT");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("st", "LONG DEFAULT 0");
        map.put("te", "INTEGER DEFAULT 0");
        return map;
    }
    
    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }
}
