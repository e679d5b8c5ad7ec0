package com.vivo.vcodeimpl.db.wcdb.file;

import com.vivo.vcodeimpl.db.store.FileStoreDao;
import com.vivo.vcodeimpl.db.store.WcdbStoreDb;

/**
 * Store of file events on WCDB, in "VCodeFileEventW.db".
 */
public class WcdbFileDbProvider extends FileStoreDao {
    private WcdbFileDbProvider() {
        super(new WcdbStoreDb("VCodeFileEventW.db"));
    }

    private static class Holder {
        private static final WcdbFileDbProvider INSTANCE = new WcdbFileDbProvider();
    }

    public static WcdbFileDbProvider getInstance() {
        return Holder.INSTANCE;
    }
}
