/*
 * Keeps SQLite storage for event entities, with one table per module, and caches each module's row
 * count and delayed-row count in memory so callers can decide when to upload without querying the
 * database every time. The insert, batch-insert, delete and batch-delete methods create tables on
 * demand and adjust the two count maps while holding one shared lock. They then hand off to
 * abstract hooks that subclasses implement for the actual row mapping, the follow-up work and
 * uploads. A cached count of 0 is treated as unknown, and getCount and getDelayCount reload it
 * from the table. Rows that cannot be deleted are flagged as deleted, and the next failed batch
 * delete purges the flagged rows before flagging new ones.
 */
package com.vivo.vcodeimpl.db.base;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据管理基类，定义常用的入库出库等功能，
 * 每个数据库操作会对一个 tableCount map集合数据进行校对，保证入库可以及时触发上报，
 */
public abstract class BaseDbManager<T extends DbEntity, P extends BaseDbHelper> {
    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(this.getClass());

    /**
     * createHelper runs during this base class's field initialization, before any subclass field
     * initializer or constructor body has run, so an override cannot rely on subclass state.
     */
    protected final P dbHelper = createHelper();
    /**
     * Module id to the cached total row count of that module's table; the backing
     * ConcurrentHashMap rejects null keys and values, so a null module id throws here.
     */
    protected final Map<String, Integer> tableCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * Module id to the cached number of rows whose delay time is positive, maintained alongside
     * tableCounts.
     */
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * Guards table creation together with each read-modify-write of the count maps, so two threads
     * cannot both read count N and both write N+1.
     */
    protected final Object lock = new Object();

    /**
     * Shared by every module of this manager; tryUpload uses it to skip every tenth upload
     * attempt.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

    protected BaseDbManager() {
    }

    protected abstract P createHelper();

    /**
     * Seeds both caches for one module: a newly created table starts at 0/0, while an existing
     * table is counted from the database. onTableReady runs only after the caches are set, and any
     * exception, including one from the hook, is logged and swallowed.
     */
    public void initTable(String module) {
        LogUtil.d(tag, "init db " + module);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            String table = dbHelper.getTableName(module);
            synchronized (lock) {
                if (!dbHelper.isTableExist(db, table)) {
                    dbHelper.createTable(db, table);
                    tableCounts.put(module, 0);
                    delayCounts.put(module, 0);
                } else {
                    // The table already holds rows from earlier runs, so the cache is filled from
                    // the real row and delayed-row counts rather than assumed empty.
                    int count = queryRowCount(db, module);
                    tableCounts.put(module, count);
                    int num = queryDelayCount(db, module);
                    delayCounts.put(module, num);
                }
            }
            onTableReady();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + module, e);
        }
    }

    protected void onTableReady() throws Exception {

    }

    /**
     * Returns 0 when no database is available, which getCount then caches as the module's count.
     */
    private int queryRowCount(SQLiteDatabase database, String module) {
        if (null == database) {
            return 0;
        }
        String table = dbHelper.getTableName(module);
        return dbHelper.getRowCount(database, table);
    }

    public int queryDelayCount(SQLiteDatabase database, String module) {
        if (null == database) {
            return 0;
        }
        String table = dbHelper.getTableName(module);
        return dbHelper.getDelayedCount(database, table);
    }

    /**
     * 插入一条数据，会校验数据表是否存在不存在则创建
     */
    public void insert(T data) {
        // checkValid runs before any database access, so an exception from it reaches the caller
        // instead of the catch block below.
        DebugLog.logDebug(tag, "insert " + data.getType() + ", " + data.getModuleId() + ", " + data.getEventId());

        data.checkValid();

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + data.getEventId());
                PCConnUtil.eventReport(data.getRid(), 4, "db error");
                QualityEventManager.getInstance().onParamFailedItem(data.getModuleId(), 15, data.getEventId());
                return;
            }

            String table = dbHelper.getTableName(data.getModuleId());
            int rowId;
            synchronized (lock) {
                int curCount = getCount(data.getModuleId());
                boolean result = false;
                // A non-zero cached count implies the table already exists, so the existence check
                // is done only when the count is 0 or unknown.
                if (curCount == 0) {
                    if (!dbHelper.isTableExist(db, table)) {
                        dbHelper.createTable(db, table);
                        tableCounts.put(data.getModuleId(), 0);
                        delayCounts.put(data.getModuleId(), 0);
                    }
                }
                // The delay count is read before the insert so it can be bumped by one. For
                // example, a delay count of 2 becomes 3 when the new entity has a delay time above
                // 0.
                int delayNum = getDelayCount(data.getModuleId());
                rowId = insertEntity(db, table, data);
                // Only a positive row id counts as success, which turns a cached count of 5 into
                // 6; on failure both caches stay as they were, yet onInserted is still called with
                // the non-positive id.
                if (rowId > 0) {
                    result = true;
                    data.setId(rowId);
                    curCount = curCount + 1;
                    tableCounts.put(data.getModuleId(), curCount);
                    if (data.getDelayTime() > 0) {
                        delayCounts.put(data.getModuleId(), delayNum + 1);
                    }
                }
                DebugLog.logDebug(tag, "insert id= " + rowId + ", insert " + result + ", " + data.getModuleId() + " curCount= " + curCount);
            }
            onInserted(db, data, rowId);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(data.getRid(), 4, "db error");
            QualityEventManager.getInstance().onParamFailedItem(data.getModuleId(), 3, data.getEventId());
        }
    }

    protected abstract void onInserted(SQLiteDatabase db, T data, int rowId) throws Exception;

    /**
     * The whole batch is written in one transaction under the lock. Per-module successes are
     * tallied in local maps and merged into the caches only after the commit, so a failure partway
     * through leaves the caches untouched and the finally block ends the transaction without
     * committing it.
     */
    public void insertBatch(List<T> dataList) {
        // The current module id is used only for reporting discards; a null id is replaced so the
        // reporting calls always get a string.
        String currentId = AppInfo.getSelfModuleId();
        if (currentId == null) {
            currentId = "";
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + currentId);
                eventReport(dataList, 4, "db error");
                QualityEventManager.getInstance().onDiscard(currentId, 15);
                return;
            }

            int successCount;
            synchronized (lock) {
                Map<String, Integer> counts = new ArrayMap<>();
                // This local map shadows the delayCounts field, which is why the field is reached
                // through this.delayCounts within this method.
                Map<String, Integer> delayCounts = new ArrayMap<>();

                db.beginTransaction();
                successCount = 0;
                for (T data : dataList) {
                    String module = data.getModuleId();
                    String table = dbHelper.getTableName(module);
                    // Once a module has a successful insert in this batch its table is known to
                    // exist, so later items for that module skip the existence check.
                    if (!counts.containsKey(module) && !dbHelper.isTableExist(db, table)) {
                        dbHelper.createTable(db, table);
                        tableCounts.put(module, 0);
                        this.delayCounts.put(module, 0);
                    }
                    int result = insertEntity(db, table, data);
                    successCount = countInserted(successCount, counts, delayCounts, data, module, result);
                }
                db.setTransactionSuccessful();
                // The transaction is ended inside the lock, so the commit completes before
                // updateCounts and before any other thread can touch the counts.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                updateCounts(db, counts, delayCounts);

                LogUtil.d(tag, "insert count= " + dataList.size() + ", success " + successCount);
            }
            onBatchInserted(db, currentId, successCount, dataList);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            eventReport(dataList, 4, "db error");
            QualityEventManager.getInstance().onDiscardCount(currentId, 3, dataList.size());
        } finally {
            // Reached with an open transaction only when an exception came before the normal
            // endTransaction; ending it without the success mark rolls the batch back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    protected abstract int insertEntity(SQLiteDatabase db, final String table, T data) throws Exception;

    protected abstract void onBatchInserted(SQLiteDatabase db, String currentId, int successCount, List<T> dataList) throws Exception;

    /**
     * Sends a report for each item only while a PC connection is up and the list is non-empty.
     */
    protected void eventReport(List<T> dataList, int dataError, String msg) {
        if (PCConnUtil.isConnection() && !MapUtil.isCollectionEmpty(dataList)) {
            for (T data : dataList) {
                PCConnUtil.eventReport(data.getRid(), dataError, msg);
            }
        }
    }

    /**
     * Adds one to the running success total and to the module's tallies for each positive row id,
     * and assigns that id to the entity. For example, three rows for module "a", one of them
     * delayed, give counts {a=3} and delayCounts {a=1}.
     */
    private int countInserted(int successCount, Map<String, Integer> counts, Map<String, Integer> delayCounts, T data, String module, int result) {
        int success = successCount;
        if (result > 0) {
            data.setId(result);
            success++;
            Integer count = counts.get(module);
            if (count == null) {
                count = 0;
            }
            counts.put(module, ++count);
            if (data.getDelayTime() > 0L) {
                Integer delaycount = delayCounts.get(module);
                if (delaycount == null) {
                    delaycount = 0;
                }
                delayCounts.put(module, ++delaycount);
            }
        }
        return success;
    }

    /**
     * 更新指定的数据库条目
     */
    public void update(T data) {
        LogUtil.d(tag, "update " + data.getType() + ", moduleId = " + data.getModuleId());
        data.checkValid();

        String table = dbHelper.getTableName(data.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            int curCount = getCount(data.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }

            // Despite its name, rowId holds whatever updateEntity returns, and a value above 0 is
            // logged as success.
            int rowId = updateEntity(db, table, data);
            if (rowId > 0) {
                LogUtil.d(tag, "update success ! count = " + rowId);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + data.getId() + ", update " + (rowId > 0) + ", " + data.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + data.getId(), e);
        }
    }

    protected abstract int updateEntity(SQLiteDatabase db, final String table, T data) throws Exception;

    /**
     * 删除指定的数据库条目
     *
     * @return deleteCount
     */
    public int delete(T data) {
        LogUtil.d(tag, "delete " + data.getType() + ", " + data.getModuleId());
        data.checkValid();

        String table = dbHelper.getTableName(data.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = getCount(data.getModuleId());
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }

                // Matches on the entity's _id, so an entity whose id was never set from a
                // successful insert matches nothing and ends up in the flagging branch.
                int rowId = db.delete(table, "_id =? ", new String[]{String.valueOf(data.getId())});
                if (rowId > 0) {
                    // Both caches drop by the number of rows removed; the delay count drops only
                    // when the deleted entity is a delayed one.
                    curCount -= rowId;
                    tableCounts.put(data.getModuleId(), curCount);
                    if (data.getDelayTime() > 0) {
                        int delayNum = getDelayCount(data.getModuleId()) - rowId;
                        delayCounts.put(data.getModuleId(), delayNum);
                    }
                } else {
                    // The row could not be removed, so it is flagged with deleted = 1 and purged
                    // by clearDeletedRecords during a later failed batch delete.
                    markDeleted(db, table, data);
                    QualityEventManager.getInstance().onDiscard(data.getModuleId(), 16);
                }

                LogUtil.d(tag, "delete id= " + rowId + ", del " + (rowId > 0) + ", " + data.getModuleId() + " curCount= " + curCount);
                // Called for a failed delete as well, with a non-positive count.
                onRowsDeleted(rowId);
                return rowId;
            }

        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + data.getId(), e);
            QualityEventManager.getInstance().onDiscard(data.getModuleId(), 16);
        }
        return -1;
    }

    protected abstract void onRowsDeleted(int rowId) throws Exception;

    /**
     * 查询指定表内的事件对象
     */
    public List<T> query(String module) {
        // Returns null when there is no database, when the module's table is empty or missing, or
        // when queryEntities throws.
        LogUtil.d(tag, "query entities " + module);
        List<T> result = null;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            if (getCount(module) == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            String table = dbHelper.getTableName(module);
            result = queryEntities(db, table, module);
            LogUtil.d(tag, "query entities " + module + " result.size = " + (result == null ? 0 : result.size()) + ", " + module + " curCount= " + getCount(module));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + module + e.getMessage());
        }

        return result;
    }

    protected abstract List<T> queryEntities(SQLiteDatabase db, String table, String module) throws Exception;

    /**
     * 梳理数据库事件计数、延迟上报数量统计
     */
    private void updateCounts(SQLiteDatabase db, Map<String, Integer> counts, Map<String, Integer> delayCounts) {
        if (counts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2json(counts));
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                String module = entry.getKey();
                Integer count = entry.getValue();
                Integer countNum = tableCounts.get(module);
                if (countNum == null) {
                    int curCount = getCount(module);
                    if (curCount == 0) {
                        String table = dbHelper.getTableName(module);
                        if (!dbHelper.isTableExist(db, dbHelper.getTableName(module))) {
                            dbHelper.createTable(db, table);
                            tableCounts.put(module, 0);
                            this.delayCounts.put(module, 0);
                        }
                    }
                } else {
                    // Adds the batch tally to the cached total; for example, 4 cached rows plus 3
                    // new ones give 7.
                    countNum = countNum + count;
                    tableCounts.put(module, countNum);
                }
            }
        }

        if (delayCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(tag, " batch count : " + JsonUtil.map2Str(delayCounts));
            }
            for (Map.Entry<String, Integer> entry : delayCounts.entrySet()) {
                String module = entry.getKey();
                Integer count = entry.getValue();
                Integer countNum = this.delayCounts.get(module);
                if (countNum == null) {
                    // The return value is ignored; the call is made only to load the cache from
                    // the table.
                    getDelayCount(module);
                } else {
                    countNum = countNum + count;
                    this.delayCounts.put(module, countNum);
                }
            }
        }
    }

    /**
     * 批量删除指定表名的对应的事件
     *
     * @return deleteCount
     */
    public int deleteBatch(String module, List<T> dataList) {
        String table = dbHelper.getTableName(module);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCount(module);
                // The delay count is read before the delete so it can be reduced by the number of
                // delayed entities in the list when every row is removed.
                int delayNum = getDelayCount(module);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                int delayCount = 0;

                int listSize = dataList.size();
                String[] ids = new String[listSize];
                int index = 0;
                for (T data : dataList) {
                    // Null entries and entities with id 0, which never got a row id, are skipped,
                    // and the array is then trimmed to the filled length.
                    if (data != null && data.getId() != 0) {
                        ids[index++] = String.valueOf(data.getId());
                        if (data.getDelayTime() > 0L) {
                            delayCount++;
                        }
                    }
                }

                ids = Arrays.copyOf(ids, index);
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                // One placeholder is added per filled id, and the trailing comma is then dropped.
                // Three ids give "(?,?,?)".
                for (int i = 0; i < index; ++i) {
                    builder.append("?,");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append(")");

                int rows = db.delete(table, "_id in " + builder.toString(), ids);
                if (rows > 0) {
                    curCount -= rows;
                    tableCounts.put(module, curCount);
                    // With a partial delete it is unknown which of the delayed rows went, so the
                    // delay count is reloaded from the table instead of being subtracted.
                    if (index != rows) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayCount > 0) { //如果有异常需要更新下内存的统计
                            int num = queryDelayCount(db, module);
                            delayCounts.put(module, num);
                        }
                        markDeletedBatch(db, table, module, dataList);
                        QualityEventManager.getInstance().onDiscard(module, 16);
                    } else {
                        if (delayCount > 0) {
                            delayCounts.put(module, delayNum - delayCount);
                        }
                    }
                } else {
                    markDeletedBatch(db, table, module, dataList);
                    QualityEventManager.getInstance().onDiscard(module, 16);
                }

                LogUtil.d(tag, "deleteBatch count= " + rows + ", delete " + (rows > 0) + ", " + module + " curCount= " + curCount);
                onTableRowsDeleted(module, rows);
                return rows;
            }

        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + table + " , list size = " + dataList.size(), e);
            QualityEventManager.getInstance().onDiscard(module, 16);
        }

        return -1;
    }

    private void markDeletedBatch(SQLiteDatabase db, String table, String module, List<T> dataList) {
        // Clearing comes before flagging, so this call removes only rows flagged by earlier
        // failures and leaves the rows it is about to flag in place.
        clearDeletedRecords(db, table, module);
        for (T data : dataList) {
            if (data != null) {
                markDeleted(db, table, data);
            }
        }
    }

    /**
     * Sets the deleted column to 1 on the entity's row, matched by _id; an update that affects no
     * row is only logged.
     */
    protected void markDeleted(SQLiteDatabase db, String table, T data) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        int result = db.update(table, values, "_id =?", new String[]{String.valueOf(data.getId())});
        if (result <= 0) {
            LogUtil.w(tag, "markDeletedFlag fail " + data.getEventId());
        }
    }

    /**
     * Deletes every row flagged as deleted in the table, then lowers the module's cached row count
     * by the number removed.
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String table, String moduleId) {
        int curCount = getCount(moduleId);
        int ret = db.delete(table, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + ret);
        if (ret > 0) {  //更新下记录条数
            tableCounts.put(moduleId, curCount - ret);
        }
    }

    /**
     * 回调当表内的相关数据被删除
     */
    protected abstract void onTableRowsDeleted(String moduleId, int rows) throws Exception;

    /**
     * 网络可用时按表内计数触发上报，连续触发达到10次后重置计数并跳过本次
     */
    protected void tryUpload(String moduleId) {
        if (NetworkUtils.isAvailable()) {
            ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
                return;
            }
            int count = uploadCounter.incrementAndGet();
            if (count >= 10) {
                uploadCounter.set(0);
                LogUtil.i(tag, "upload count is reach the limit");
                return;
            }
            // For example, with a send number of 50, a count of 50 or more passes true and
            // anything lower passes false.
            uploadData(moduleId, curCount >= config.getModule().getSendNum());
        }
    }

    protected abstract void uploadData(String moduleId, boolean isReachSendNum);

    /**
     * A missing or zero entry is reloaded from the table under the lock, so an empty table is
     * queried again on every call.
     */
    public int getCount(String moduleId) {
        Integer count = MapUtil.getInt(tableCounts, moduleId);
        if (count == null || count == 0) {
            synchronized (lock) {
                count = queryRowCount(dbHelper.getWritableDatabase(), moduleId);
                tableCounts.put(moduleId, count);
            }
        }
        return MapUtil.getInt(tableCounts, moduleId);
    }

    /**
     * Works like getCount for delayed rows, but reloads without taking the lock.
     */
    public int getDelayCount(String module) {
        Integer count = MapUtil.getInt(delayCounts, module);
        if (count == null || count == 0) {
            count = queryDelayCount(dbHelper.getWritableDatabase(), module);
            delayCounts.put(module, count);
        }
        return MapUtil.getInt(delayCounts, module);
    }

}
