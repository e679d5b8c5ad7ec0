package com.vivo.vcodeimpl.db.wcdb.single;

import com.vivo.vcodeimpl.db.store.SingleStoreDao;
import com.vivo.vcodeimpl.db.store.WcdbStoreDb;

/**
 * Store of single events on WCDB, in "VCodeSingleEventW.db".
 */
public class WcdbSingleDbManager extends SingleStoreDao {
    private WcdbSingleDbManager() {
        super(new WcdbStoreDb("VCodeSingleEventW.db"));
    }

    private static class Holder {
        private static final WcdbSingleDbManager INSTANCE = new WcdbSingleDbManager();
    }

    public static WcdbSingleDbManager getInstance() {
        return Holder.INSTANCE;
    }
}
