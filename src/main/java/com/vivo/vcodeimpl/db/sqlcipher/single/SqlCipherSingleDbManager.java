package com.vivo.vcodeimpl.db.sqlcipher.single;

import com.vivo.vcodeimpl.db.store.SingleStoreDao;
import com.vivo.vcodeimpl.db.store.SqlCipherStoreDb;

/**
 * Store of single events on SQLCipher, in "VCodeSingleEventC.db".
 */
public class SqlCipherSingleDbManager extends SingleStoreDao {
    private SqlCipherSingleDbManager() {
        super(new SqlCipherStoreDb("VCodeSingleEventC.db"));
    }

    private static class Holder {
        private static final SqlCipherSingleDbManager INSTANCE = new SqlCipherSingleDbManager();
    }

    public static SqlCipherSingleDbManager getInstance() {
        return Holder.INSTANCE;
    }
}
