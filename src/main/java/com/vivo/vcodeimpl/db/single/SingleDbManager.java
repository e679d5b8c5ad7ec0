/*
 * Gives one shared store for single events, made once through a holder-class singleton. When the
 * fallback base class asks for a delegate, it picks WCDB if that is available, then SQLCipher,
 * else SQLite. It declares no other operations, so every storage call comes from
 * FallbackEntityDao.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.EntityDao;
import com.vivo.vcodeimpl.db.interf.FallbackEntityDao;

public class SingleDbManager extends FallbackEntityDao<SingleDbEntity> {
    private static final String TAG = RuleUtil.genTag(SingleDbManager.class);

    private SingleDbManager() {
    }

    public static SingleDbManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected EntityDao<SingleDbEntity> createDelegate() {
        LogUtil.d(TAG, "start init single db");
        EntityDao<SingleDbEntity> delegate;
        // Checked in priority order: SQLCipher only when WCDB is not available, and SQLite with no
        // check at all.
        if (isWcdbAvailable()) {
            LogUtil.d(TAG, "start init single wcdb db!");
            // 初始化 WCDB 存储
            delegate = com.vivo.vcodeimpl.db.wcdb.single.WcdbSingleDbManager.getInstance();
        } else if (isSqlCipherAvailable()) {
            LogUtil.d(TAG, "start init single sqlcipher db!");
            delegate = com.vivo.vcodeimpl.db.sqlcipher.single.SqlCipherSingleDbManager.getInstance();
        } else {
            LogUtil.d(TAG, "start init single db sqlite db!");
            // 使用SQLite作为本地存储
            delegate = com.vivo.vcodeimpl.db.singleevent.SqliteSingleDbManager.getInstance();
        }
        return delegate;
    }


    private static class InstanceHolder {
        /**
         * Built on first access to getInstance; JVM class initialization makes it happen exactly
         * once.
         */
        private static final SingleDbManager INSTANCE = new SingleDbManager();
    }
}
