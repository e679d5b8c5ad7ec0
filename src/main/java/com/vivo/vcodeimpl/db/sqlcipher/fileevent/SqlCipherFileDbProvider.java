package com.vivo.vcodeimpl.db.sqlcipher.fileevent;

import com.vivo.vcodeimpl.db.store.FileStoreDao;
import com.vivo.vcodeimpl.db.store.SqlCipherStoreDb;

/**
 * Store of file events on SQLCipher, in "VCodeFileEventC.db".
 */
public class SqlCipherFileDbProvider extends FileStoreDao {
    private SqlCipherFileDbProvider() {
        super(new SqlCipherStoreDb("VCodeFileEventC.db"));
    }

    private static class Holder {
        private static final SqlCipherFileDbProvider INSTANCE = new SqlCipherFileDbProvider();
    }

    public static SqlCipherFileDbProvider getInstance() {
        return Holder.INSTANCE;
    }
}
