package com.vivo.vcodeimpl.db.wcdb.trace;

import com.vivo.vcodeimpl.db.store.TraceStoreDao;
import com.vivo.vcodeimpl.db.store.WcdbStoreDb;

/**
 * Store of trace events on WCDB, in "VCodeTraceEventW.db".
 */
public class WcdbTraceDb extends TraceStoreDao {
    private WcdbTraceDb() {
        super(new WcdbStoreDb("VCodeTraceEventW.db"));
    }

    private static class Holder {
        private static final WcdbTraceDb INSTANCE = new WcdbTraceDb();
    }

    public static WcdbTraceDb getInstance() {
        return Holder.INSTANCE;
    }
}
