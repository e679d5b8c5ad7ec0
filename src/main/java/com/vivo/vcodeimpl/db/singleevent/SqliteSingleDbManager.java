package com.vivo.vcodeimpl.db.singleevent;

import com.vivo.vcodeimpl.db.store.SingleStoreDao;
import com.vivo.vcodeimpl.db.store.SqliteStoreDb;

/**
 * Store of single events on SQLite, in "VCodeSingleEvent.db".
 */
public class SqliteSingleDbManager extends SingleStoreDao {
    private SqliteSingleDbManager() {
        super(new SqliteStoreDb("VCodeSingleEvent.db"));
    }

    private static class Holder {
        private static final SqliteSingleDbManager INSTANCE = new SqliteSingleDbManager();
    }

    public static SqliteSingleDbManager getInstance() {
        return Holder.INSTANCE;
    }
}
