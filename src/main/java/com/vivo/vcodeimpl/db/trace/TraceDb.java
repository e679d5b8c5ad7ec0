/*
 * Gives one shared trace-event store whose backing database is chosen when the inherited
 * FallbackEntityDao asks for a delegate: WCDB first, then SQLCipher, then plain SQLite. The
 * module-level methods here map onto the inherited table operations clearTable, queryAll, delete,
 * createTable and count. scheduleUpload queues a further upload pass on ReportTaskExecutor while
 * traces remain.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodeimpl.core.ReportTaskExecutor;
import com.vivo.vcodeimpl.report.MonitorTaskToggle;

import java.util.List;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.EntityDao;
import com.vivo.vcodeimpl.db.interf.FallbackEntityDao;
import com.vivo.vcodeimpl.db.sqlcipher.trace.SqlCipherTraceDb;
import com.vivo.vcodeimpl.db.sqlite.trace.SqliteTraceDb;
import com.vivo.vcodeimpl.db.wcdb.trace.WcdbTraceDb;

/**
 * trace table database operation
 */
public class TraceDb extends FallbackEntityDao<TraceDbEntity> {
    private static final String TAG = RuleUtil.genTag(TraceDb.class);
    
    private TraceDb() {
    }
    
    /**
     * The holder class is initialized on the first call, so the single instance is built lazily
     * and only once.
     */
    public static TraceDb getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    @Override
    protected EntityDao<TraceDbEntity> createDelegate() {
        LogUtil.d(TAG, "start init trace db");
        EntityDao<TraceDbEntity> entityDao;
        if (isWcdbAvailable()) {
            LogUtil.d(TAG, "start init trace wcdb db!");
            entityDao = WcdbTraceDb.getInstance();
        } else if (isSqlCipherAvailable()) {
            LogUtil.d(TAG, "start init trace sqlcipher db!");
            entityDao = SqlCipherTraceDb.getInstance();
        } else {
            LogUtil.d(TAG, "start init trace sqlite db!");
            entityDao = SqliteTraceDb.getInstance();
        }
        return entityDao;
    }
    
    /** Removes every stored trace of the module. */
    public void deleteByModule(String moduleId) {
        clearTable(moduleId);
    }

    public List<TraceDbEntity> queryByModule(String moduleId) {
        return queryAll(moduleId);
    }

    /**
     * A null list is ignored; entities are deleted one at a time and the per-entity results are
     * discarded.
     */
    public void deleteEntities(List<TraceDbEntity> list) {
        if (list == null) {
            return;
        }
        for (TraceDbEntity entity : list) {
            delete(entity);
        }
    }

    /** Removes the uploaded traces; returns how many. */
    public int deleteList(String moduleId, List<TraceDbEntity> list) {
        // Sums what delete returns for each entity, so a null list gives 0.
        int count = 0;
        if (list != null) {
            for (TraceDbEntity entity : list) {
                count += delete(entity);
            }
        }
        return count;
    }

    /** Stored traces have no upload mark, so only the module's table is made sure of. */
    public void resetUploading(String moduleId) {
        createTable(moduleId);
    }

    /** Starts another upload pass of the module when traces are left. */
    public void scheduleUpload(final String moduleId) {
        // count is read on the calling thread, while the upload itself runs later on the executor
        // with false as its second argument.
        if (count(moduleId) > 0) {
            ReportTaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MonitorTaskToggle.getInstance().uploadTraceFromDb(moduleId, false);
                }
            });
        }
    }

    private static class SingletonHolder {
        private static final TraceDb INSTANCE =  new TraceDb();
    }
}
