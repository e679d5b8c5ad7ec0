package com.vivo.vcodeimpl.db.sqlite.file;

import com.vivo.vcodeimpl.db.store.FileStoreDao;
import com.vivo.vcodeimpl.db.store.SqliteStoreDb;

/**
 * Store of file events on SQLite, in "VCodeFileEventS.db".
 */
public class SqliteFileDbProvider extends FileStoreDao {
    private SqliteFileDbProvider() {
        super(new SqliteStoreDb("VCodeFileEventS.db"));
    }

    private static class Holder {
        private static final SqliteFileDbProvider INSTANCE = new SqliteFileDbProvider();
    }

    public static SqliteFileDbProvider getInstance() {
        return Holder.INSTANCE;
    }
}
