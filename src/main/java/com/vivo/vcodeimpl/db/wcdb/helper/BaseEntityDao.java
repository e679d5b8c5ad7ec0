/*
 * Stores entities in one SQLite table per module id, using a WCDB database from a helper the
 * subclass supplies, and keeps two per-module counts in memory: all rows, and rows whose entity
 * has a positive delay time. The public insert, batch insert, delete, batch delete, query and
 * update methods take the table name from the module id and open the writable database. They hand
 * row mapping to abstract methods and then adjust the cached counts. Most count-changing paths run
 * under one lock object, and getCount and getDelayCount reload a missing or zero cached count from
 * the table. Subclasses get hooks after inserts and deletes, and they supply the upload step that
 * uploadIfNeeded drives.
 */
package com.vivo.vcodeimpl.db.wcdb.helper;

import android.content.ContentValues;
import android.util.ArrayMap;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.util.MapUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseEntityDao<T extends DbEntity, P extends BaseDbHelper>{
    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(this.getClass());
    /**
     * Supplies table names, existence checks, table creation, row counts and the writable database
     * for the operations here.
     */
    protected final P   tableHelper;
    /**
     * moduleId, size
     */
    protected final Map<String, Integer> tableCounts;
    /**
     * 延时上报的数据计数
     */
    protected final Map<String, Integer> delayCounts;
    /**
     * Counts the calls to uploadIfNeeded that pass its checks, and is reset to zero on the tenth.
     */
    private final AtomicInteger uploadCounter;
    /**
     * Serializes table creation, row writes and cache updates so that a cached count and the table
     * it describes change together; query, update and getDelayCount do not take it.
     */
    protected final Object lock = new Object();

    protected BaseEntityDao() {
        // createTableHelper runs inside the superclass constructor, before any subclass field
        // initializers, so an implementation must not depend on the subclass's own instance
        // fields.
        tableHelper = createTableHelper();
        // ConcurrentHashMap rejects null keys and values, so putting a null module id or count
        // here throws NullPointerException; getCount treats a zero entry as unknown and reloads
        // it.
        tableCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
        // Same layout as tableCounts, but it counts only rows whose entity has a positive delay
        // time.
        delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
        uploadCounter = new AtomicInteger(0);
    }

    /**
     * Called once, from the constructor; the result is kept for the life of the DAO.
     */
    protected abstract P createTableHelper();

    /**
     * Merges the per-module counts gathered by recordInsert into the caches; insertBatch calls it
     * under the lock and inside its open transaction.
     */
    private void updateBatchCounts(SQLiteDatabase db, Map<String, Integer> tableCountsBatch, Map<String, Integer> delayCountsBatch) {
        if (tableCountsBatch.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2json(tableCountsBatch));
            }
            //表计数更新，计数缺失时检查是否需要建表
            Set<Map.Entry<String, Integer>> entry = tableCountsBatch.entrySet();
            for (Map.Entry<String, Integer> item : entry) {
                String moduleId = item.getKey();
                Integer count = item.getValue();
                // A module with no cached count is not incremented here; getCount fills the cache
                // from a table query instead.
                Integer curCount = tableCounts.get(moduleId);
                if (curCount == null) {
                    //计数缺失，检查表是否存在
                    int tableCount = getCount(moduleId);
                    // A count of zero means the table may not exist yet, so it is created and both
                    // caches are set to zero.
                    if (tableCount == 0) {
                        //表计数未初始化
                        String tableName = tableHelper.getTableName(moduleId);
                        if (!tableHelper.isTableExist(db, tableHelper.getTableName(moduleId))) {
                            tableHelper.createTable(db, tableName);
                            tableCounts.put(moduleId, 0);
                            delayCounts.put(moduleId, 0);
                        }
                    }
                } else {
                    //插入之后，同步更新计数
                    curCount = curCount + count;
                    tableCounts.put(moduleId, curCount);
                }
            }
        }
        //延时上报的计数更新
        if (delayCountsBatch.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2Str(delayCountsBatch));
            }
            Set<Map.Entry<String, Integer>> entry = delayCountsBatch.entrySet();
            for (Map.Entry<String, Integer> item : entry) {
                String moduleId = item.getKey();
                Integer count = item.getValue();
                Integer curCount = delayCounts.get(moduleId);
                // getDelayCount caches the queried value itself; the local result is not used
                // after this.
                if (curCount == null) {
                    curCount = getDelayCount(moduleId);
                } else {
                    curCount = curCount + count;
                    delayCounts.put(moduleId, curCount);
                }
            }
        }
    }

    //将单条插入结果累计到批量计数中
    private int recordInsert(int insertCount, Map<String, Integer> tableCountsBatch, Map<String, Integer> delayCountsBatch, T t, String moduleId, int rowId) {
        // A row id above zero counts as a successful insert, so the entity gets that id and the
        // running total and the module's batch count each grow by one. The total is returned
        // because an int argument can't be changed in place; for example, insertCount 2 plus a
        // successful row returns 3.
        if (rowId > 0) {
            t.setId(rowId);
            insertCount++;
            //按条数记录插入数，如果无，初始化为0
            Integer curCount = tableCountsBatch.get(moduleId);
            if (curCount == null) {
                curCount = 0;
            }
            curCount = curCount + 1;
            tableCountsBatch.put(moduleId, curCount);
            //延时上报单独计数
            if (t.getDelayTime() > 0) {
                // Only entities with a positive delay time add to the delay batch count.
                Integer delayCount = delayCountsBatch.get(moduleId);
                if (delayCount == null) {
                    delayCount = 0;
                }
                delayCount = delayCount + 1;
                delayCountsBatch.put(moduleId, delayCount);
            }
        }
        return insertCount;
    }
    /**
     * Creates the module's table when it is missing and zeroes its caches; otherwise it loads both
     * counts from the table. Any exception, including one from onInitialized, is logged and
     * swallowed, and a null database returns before onInitialized runs.
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        //先获取表名
        String tableName = tableHelper.getTableName(moduleId);
        try {
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            synchronized (lock) {
                if (!tableHelper.isTableExist(db, tableName)) {
                    //表不存在先创建表
                    tableHelper.createTable(db, tableName);
                    tableCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                }else {
                    //表存在，查询表行数
                    int curCount = queryTableCount(db, moduleId);
                    tableCounts.put(moduleId, curCount);

                    int delayCount = queryDelayCount(db, moduleId);
                    delayCounts.put(moduleId, delayCount);
                }
            }
            // Runs outside the lock, once the caches hold values for this module.
            onInitialized();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    /**
     * Empty by default; subclasses may override it to act after initTable succeeds.
     */
    protected void onInitialized() throws Exception {

    }

    /**
     * Returns 0 for a null database, so getCount can call it even when opening the database fails.
     */
    private int queryTableCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = tableHelper.getTableName(moduleId);//先获取表名
        return tableHelper.getTableCount(db, tableName);
    }

    /**
     * Reports each entity's rid with the given reason only while PCConnUtil reports a connection
     * and the list is non-empty; otherwise nothing is sent.
     */
    protected void reportEvents(List<T> ts, int failReason, String err) {
        if (PCConnUtil.isConnection() && !MapUtil.isCollectionEmpty(ts)) {
            for (T t : ts) {
                PCConnUtil.eventReport(t.getRid(), failReason, err);
            }
        }
    }

    /**
     * Inserts all entities in one transaction under the lock, creating tables as needed, then
     * updates the caches from the successful inserts. onBatchInserted is called after the lock is
     * released. If anything throws before the commit, the finally block ends the transaction
     * without a success mark, so the batch rolls back and the whole list is reported as discarded.
     */
    public void insertBatch(List<T> ts) {
        String selfModuleId = AppInfo.getSelfModuleId();
        // A null self module id becomes an empty string, so the quality reports below get a
        // non-null id.
        if (selfModuleId == null) {
            selfModuleId = "";
        }
        SQLiteDatabase db = null;
        try {
            db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + selfModuleId);
                reportEvents(ts, 4, "db error");
                QualityEventManager.getInstance().onDiscard(selfModuleId, 15);
                return;
            }
            int insertCount = 0;
            synchronized (lock) {
                Map<String, Integer> tableCountsBatch = new ArrayMap<>();
                Map<String, Integer> delayCountsBatch = new ArrayMap<>();
                db.beginTransaction();
                for (T t : ts) {
                    //获取表名
                    String moduleId = t.getModuleId();
                    String tableName = tableHelper.getTableName(moduleId);
                    // Once a module has a successful insert in this batch, its table is known to
                    // exist, so later entities of that module skip the existence query.
                    if (!tableCountsBatch.containsKey(moduleId) && !tableHelper.isTableExist(db, tableName)) {
                        tableHelper.createTable(db, tableName);
                        // Zeroing the caches here gives updateBatchCounts a non-null entry to add
                        // the batch count to.
                        tableCounts.put(moduleId, 0);
                        delayCounts.put(moduleId, 0);
                    }
                    int rowId = insertRow(db, tableName, t);
                    insertCount = recordInsert(insertCount, tableCountsBatch, delayCountsBatch, t, moduleId, rowId);
                }
                //更新表计数，计数缺失时检查是否需要建表
                updateBatchCounts(db, tableCountsBatch, delayCountsBatch);

                // Marked successful only after the counts are merged, so a failure in
                // updateBatchCounts rolls back the inserted rows too.
                db.setTransactionSuccessful();
                LogUtil.d(tag, "insert count= " + ts.size() + ", success " + insertCount);
                // Ended inside the lock so the commit finishes before another thread can write;
                // the finally block then finds no open transaction.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // Called after the commit with the number of rows inserted, which may be smaller than
            // the list size.
            onBatchInserted(db, selfModuleId, insertCount, ts);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportEvents(ts, 4, "db error");
            QualityEventManager.getInstance().onDiscardCount(selfModuleId, 3, ts.size());
        } finally {
            // A transaction is still open here only when an exception skipped the end call above,
            // and ending it then rolls back the batch.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs outside the lock after the batch commits; an exception from it lands in insertBatch's
     * catch block.
     */
    protected abstract void onBatchInserted(SQLiteDatabase db, String selfModuleId, int insertCount, List<T> ts)throws Exception;


    /**
     * Must return the new row id; a value of 0 or below counts as a failed insert and leaves the
     * counts unchanged.
     */
    protected abstract int insertRow(SQLiteDatabase db, String table, T t) throws Exception;

    /**
     * Counts through the helper's getTableReguCount, which initTable and getDelayCount use to fill
     * the delay cache; returns 0 for a null database.
     */
    public int queryDelayCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = tableHelper.getTableName(moduleId);
        return tableHelper.getTableReguCount(db, tableName);
    }

    /**
     * Inserts one entity under the lock, creating its table when the count is zero and the table
     * is missing. The caches grow only on a positive row id; for example, a count of 7 becomes 8.
     * checkValid runs before the try block, so anything it throws reaches the caller.
     */
    public void insert(T t) {
        DebugLog.logDebug(tag, "insert " + t.getType() + ", " + t.getModuleId() + ", " + t.getEventId());
        t.checkValid();
        try {
            //获取表名
            String moduleId = t.getModuleId();
            String tableName = tableHelper.getTableName(moduleId);
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + t.getEventId());
                PCConnUtil.eventReport(t.getRid(), 4, "db error");
                QualityEventManager.getInstance().onParamFailedItem(t.getModuleId(), 15, t.getEventId());
                return;
            }
            int rowId;
            synchronized (lock) {
                // getCount reloads a zero entry from the table, so a zero here means the table is
                // empty or absent.
                int curCount = getCount(t.getModuleId());
                if (curCount == 0) {
                    if (!tableHelper.isTableExist(db, tableName)) {
                        //表不存在先创建表
                        tableHelper.createTable(db, tableName);
                        tableCounts.put(t.getModuleId(), 0);
                        delayCounts.put(t.getModuleId(), 0);
                    }
                }
                // Read before the insert so the increment below starts from the delay count as it
                // was before the insert.
                int curDelayCount = getDelayCount(moduleId);
                rowId = insertRow(db, tableName, t);
                if (rowId > 0) {
                    t.setId(rowId);
                    curCount++;
                    //同步内存中的表计数
                    tableCounts.put(t.getModuleId(), curCount);
                    if (t.getDelayTime() > 0) {
                        curDelayCount++;
                        delayCounts.put(t.getModuleId(), curDelayCount);
                    }
                }
                DebugLog.logDebug(tag, "insert id= " + rowId + ", insert " + (rowId > 0) + ", " + t.getModuleId() + " curCount= " + curCount);
            }
            // Called outside the lock with the raw row id, even when the insert failed.
            onInserted(db, t, rowId);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(t.getRid(), 4, "db error");
            QualityEventManager.getInstance().onParamFailedItem(t.getModuleId(), 3, t.getEventId());
        }
    }

    /**
     * Receives the row id from insertRow, which may be 0 or negative when nothing was inserted.
     */
    protected abstract void onInserted(SQLiteDatabase db, T t, int rowId)throws Exception;


    /**
     * Deletes the entity's row by _id under the lock and subtracts the deleted count from the
     * caches; the delay cache drops only when the entity has a positive delay time. Returns the
     * number of rows deleted, or -1 when the database can't be opened, the module's count is zero,
     * or an exception is thrown.
     */
    public int delete(T t) {
        LogUtil.d(tag, "delete " + t.getType() + ", " + t.getModuleId());
        t.checkValid();
        //先获取表名
        String moduleId = t.getModuleId();
        String tableName = tableHelper.getTableName(moduleId);
        try {
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCount(moduleId);
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                int deleteCount = db.delete(tableName, "_id =? ", new String[]{String.valueOf(t.getId())});
                if (deleteCount > 0) {
                    curCount = curCount - deleteCount;
                    tableCounts.put(moduleId, curCount);
                    if (t.getDelayTime() > 0) {
                        int delayCount = getDelayCount(moduleId);
                        delayCount = delayCount - deleteCount;
                        delayCounts.put(moduleId, delayCount);
                    }
                } else {
                    // When nothing was deleted, the row is flagged deleted = 1 and a discard is
                    // reported instead of changing any count.
                    markDeleted(db, tableName, t);
                    QualityEventManager.getInstance().onDiscard(moduleId, 16);
                }
                LogUtil.d(tag, "delete id= " + deleteCount + ", del " + (deleteCount > 0) + ", " + moduleId + " curCount= " + curCount);
                // Called under the lock after every completed attempt, including one with a
                // deleteCount of 0.
                notifyDeleted(deleteCount);
                return deleteCount;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + t.getId(), e);
            QualityEventManager.getInstance().onDiscard(moduleId, 16);
            return -1;
        }
    }

    protected abstract void notifyDeleted(int deleteCount) throws Exception;

    /**
     * Reads without taking the lock. Returns null when there is no database, the count is zero or
     * an exception is thrown; otherwise it returns whatever queryRows gives.
     */
    public List<T> query(String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> ts = null;
        try {
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");//表不存在或为空时返回null给外层
                return null;
            }
            String tableName = tableHelper.getTableName(moduleId);
            ts = queryRows(db, tableName, moduleId);
            LogUtil.d(tag, "query entities " + moduleId + " result.size = " + (ts == null ? 0 : ts.size()) + ", " + moduleId + " curCount= " + getCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + moduleId + e.getMessage());
        }
        return ts;
    }

    protected abstract List<T> queryRows(SQLiteDatabase db, String tableName, String moduleId)throws Exception;

    /**
     * Rewrites one row through updateRow and leaves the counts unchanged; a zero count or a null
     * database skips the update and only logs a line.
     */
    public void update(T t) {
        LogUtil.d(tag, "update " + t.getType() + ", moduleId = " + t.getModuleId());
        t.checkValid();
        //先获取表名
        String moduleId = t.getModuleId();
        String tableName = tableHelper.getTableName(moduleId);
        try {
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            int count = updateRow(db, tableName, t);
            if (count > 0) {
                LogUtil.d(tag, "update success ! " + "count = " + count);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + t.getId() + ", update " + (count > 0) + ", " + t.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + t.getId(), e);
        }
    }

    protected abstract int updateRow(SQLiteDatabase db, String table, T t) throws Exception;

    /**
     * Deletes a module's rows by id in one statement under the lock. Entities that are null or
     * have id 0 are skipped, and the kept ids fill the front of selectionArgs, which Arrays.copyOf
     * trims to the i entries used. Returns the deleted count, or -1 for no database, a zero count
     * or an exception.
     */
    public int deleteBatch(String moduleId, List<T> remove) {
        //先获取表名
        String tableName = tableHelper.getTableName(moduleId);
        try {
            //获取SQLite
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCount(moduleId);
                // Read before any deletion so the full-success path can subtract from the value as
                // it was before the delete.
                int curDelayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                int removeSize = remove.size();
                String[] selectionArgs = new String[removeSize];
                int i = 0;
                int delayCount = 0;
                for (T t : remove) {
                    if (t == null || t.getId() == 0) {
                        continue;
                    } else {
                        selectionArgs[i] = String.valueOf(t.getId());
                        i++;
                        if (t.getDelayTime() > 0) {
                            delayCount++;
                        }
                    }
                }
                // One placeholder per entry kept above, with the last comma swapped for ")": 3
                // entries give "(?,?,?)".
                StringBuilder sbInId = new StringBuilder();
                sbInId.append("(");
                for (int j = 0; j < i; j++) {
                    sbInId.append("?,");
                }
                sbInId.delete(sbInId.length() - 1, sbInId.length()).append(")");
                int deleteCount = db.delete(tableName, "_id in " + sbInId.toString(), Arrays.copyOf(selectionArgs, i));
                if (deleteCount > 0) {
                    // Example: 10 cached rows and 4 ids, all deleted, leave 6 in the cache.
                    curCount = curCount - deleteCount;
                    tableCounts.put(moduleId, curCount);
                    // When fewer rows are deleted than ids were sent, the delay cache is queried
                    // again because it can't tell which delayed rows went, and the listed entities
                    // are flagged deleted.
                    if (i != deleteCount) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        //部分记录未能删除：重新查询延时计数，并将这些记录标记为已删除
                        if (delayCount > 0) {
                            delayCount = queryDelayCount(db, moduleId);
                            delayCounts.put(moduleId, delayCount);
                        }
                        // tableCounts was already lowered above, so clearDeletedRecords subtracts
                        // its own removals from the new value.
                        markEntitiesDeleted(db, tableName, moduleId, remove);
                        QualityEventManager.getInstance().onDiscard(moduleId, 16);
                    } else if (delayCount > 0) {
                        // Example: a cached delay count of 3 with 2 delayed entities among the
                        // deleted ones leaves 1.
                        delayCounts.put(moduleId, curDelayCount - delayCount);
                    }
                } else {
                    //无法删除，将标志位 deleted = 1
                    markEntitiesDeleted(db, tableName, moduleId, remove);
                    QualityEventManager.getInstance().onDiscard(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + deleteCount + ", delete " + (deleteCount > 0) + ", " + moduleId + " curCount= " + curCount);
                // Called under the lock with the deleted count, which can be 0.
                onBatchDeleted(moduleId, deleteCount);
                return deleteCount;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = " + remove.size(), e);
            QualityEventManager.getInstance().onDiscard(moduleId, 16);
            return -1;
        }
    }

    /**
     * 先清除已标记删除的记录，再对无法删除的记录标记删除flag
     */
    private void markEntitiesDeleted(SQLiteDatabase db, String tableName, String moduleId, List<T> remove) {
        // Runs first so rows flagged by an earlier attempt are removed before the current failures
        // are flagged.
        clearDeletedRecords(db, tableName, moduleId);
        for (T t : remove) {
            // An entity whose row was already deleted matches no row, so its update changes
            // nothing.
            if (t != null) {
                markDeleted(db, tableName, t);
            }
        }
    }

    /**
     * Sets the deleted column to 1 on the row whose _id equals the entity id; the number of
     * updated rows is not checked.
     */
    protected void markDeleted(SQLiteDatabase db, String tableName, T t) {
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", 1);
        db.update(tableName, cv, "_id =?", new String[]{String.valueOf(t.getId())});
    }

    /**
     * 清除 deleted == 1 的记录
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String tableName, String moduleId) {
        // Read before the delete so the cache drops by exactly the rows removed; for example, 12
        // cached rows and 2 flagged rows give 10. The delay cache is left unchanged.
        int curCount = getCount(moduleId);
        int delete = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + delete);
        if (delete > 0) {
            tableCounts.put(moduleId, curCount - delete);
        }
    }

    /**
     * Does nothing when there is no network or module config, or when the module count is zero.
     */
    protected void uploadIfNeeded(String moduleId) {
        if (NetworkUtils.isAvailable()) {
            //根据数据库里面取数条数，满足条件时，直接上传
            ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            if (moduleConfig == null) {
                LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
                return;
            }
            // Every tenth call that gets this far resets the counter and returns without
            // uploading; calls 1 to 9 go on to upload.
            int count = uploadCounter.incrementAndGet();
            if (count >= 10) {
                uploadCounter.set(0);//重置
                LogUtil.i(tag, "upload count is reach the limit");
                return;
            }
            //表计数是否达到配置的上报条数
            boolean upload = curCount >= moduleConfig.getModule().getUploadCount();
            // The flag is true when the cached count reaches the configured upload count; for
            // example, 60 rows against a setting of 50 gives true.
            upload(moduleId, upload);
        }
    }

    /**
     * Receives the threshold result from uploadIfNeeded through the parameter named delay.
     */
    protected abstract void upload(String moduleId, boolean delay);

    /**
     * A null or zero value from MapUtil.getInt is reloaded from the table under the lock on every
     * call, so an empty table is queried each time; a null database gives 0 through
     * queryTableCount.
     */
    public int getCount(String moduleId) {
        Integer count = MapUtil.getInt(tableCounts, moduleId);
        if (count == null || count == 0) {
            synchronized (lock) {
                count = queryTableCount(tableHelper.getWritableDatabase(), moduleId);
                tableCounts.put(moduleId, count);
            }
        }
        return MapUtil.getInt(tableCounts, moduleId);
    }

    /**
     * Same reload rule as getCount, but without taking the lock.
     */
    public int getDelayCount(String moduleId) {
        Integer count = MapUtil.getInt(delayCounts, moduleId);
        if (count == null || count == 0) {
            count = queryDelayCount(tableHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, count);
        }
        return MapUtil.getInt(delayCounts, moduleId);
    }


    /**
     * Called from deleteBatch under the lock after each completed attempt.
     */
    protected abstract void onBatchDeleted(String moduleId, int deleteCount)throws Exception;

}
