package com.vivo.vcodeimpl.db.sqlcipher.trace;

import com.vivo.vcodeimpl.db.store.TraceStoreDao;
import com.vivo.vcodeimpl.db.store.SqlCipherStoreDb;

/**
 * Store of trace events on SQLCipher, in "VCodeTraceEventC.db".
 */
public class SqlCipherTraceDb extends TraceStoreDao {
    private SqlCipherTraceDb() {
        super(new SqlCipherStoreDb("VCodeTraceEventC.db"));
    }

    private static class Holder {
        private static final SqlCipherTraceDb INSTANCE = new SqlCipherTraceDb();
    }

    public static SqlCipherTraceDb getInstance() {
        return Holder.INSTANCE;
    }
}
