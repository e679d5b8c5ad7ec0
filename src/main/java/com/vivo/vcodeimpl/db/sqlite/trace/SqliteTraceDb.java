package com.vivo.vcodeimpl.db.sqlite.trace;

import com.vivo.vcodeimpl.db.store.TraceStoreDao;
import com.vivo.vcodeimpl.db.store.SqliteStoreDb;

/**
 * Store of trace events on SQLite, in "VCodeTraceEventS.db".
 */
public class SqliteTraceDb extends TraceStoreDao {
    private SqliteTraceDb() {
        super(new SqliteStoreDb("VCodeTraceEventS.db"));
    }

    private static class Holder {
        private static final SqliteTraceDb INSTANCE = new SqliteTraceDb();
    }

    public static SqliteTraceDb getInstance() {
        return Holder.INSTANCE;
    }
}
