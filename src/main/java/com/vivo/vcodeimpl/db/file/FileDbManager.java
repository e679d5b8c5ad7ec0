/*
 * Gives one shared store for file events and picks its backend when the fallback base class asks
 * for a delegate: WCDB if it is available, otherwise SQLCipher, otherwise plain SQLite. The
 * module-wide delete and query calls pass the module id on to the base class's clearTable and
 * queryAll.
 */
package com.vivo.vcodeimpl.db.file;

import java.util.List;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.EntityDao;
import com.vivo.vcodeimpl.db.interf.FallbackEntityDao;

public class FileDbManager extends FallbackEntityDao<FileDbEntity> {
    private static final String TAG = RuleUtil.genTag(FileDbManager.class);

    private FileDbManager() {
    }

    public static FileDbManager getInstance() {
        // Holder-class idiom: INSTANCE is built on the first call, and JVM class initialization
        // guarantees it is built once without explicit locking.
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected EntityDao<FileDbEntity> createDelegate() {
        LogUtil.d(TAG, "start init file db");
        EntityDao<FileDbEntity> delegate;
        // The order of the checks sets the priority. SQLCipher is tried only when WCDB is not
        // available, and SQLite is the last resort with no availability check.
        if (isWcdbAvailable()) {
            LogUtil.d(TAG, "start init file wcdb db!");
            // 初始化 WCDB 存储
            delegate = com.vivo.vcodeimpl.db.wcdb.file.WcdbFileDbProvider.getInstance();
        } else if (isSqlCipherAvailable()) {
            LogUtil.d(TAG, "start init file sqlcipher db!");
            delegate = com.vivo.vcodeimpl.db.sqlcipher.fileevent.SqlCipherFileDbProvider.getInstance();
        } else {
            LogUtil.d(TAG, "start init file sqlite db!");
            // 使用SQLite作为本地存储
            delegate = com.vivo.vcodeimpl.db.sqlite.file.SqliteFileDbProvider.getInstance();
        }
        return delegate;
    }


    /** Removes every stored file event of the module. */
    public void deleteByModuleId(String moduleId) {
        clearTable(moduleId);
    }

    public List<FileDbEntity> queryByModuleId(String moduleId) {
        // Passes the module id on to the base class's queryAll.
        return queryAll(moduleId);
    }

    private static class InstanceHolder {
        private static final FileDbManager INSTANCE = new FileDbManager();
    }
}
