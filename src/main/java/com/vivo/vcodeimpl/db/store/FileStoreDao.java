package com.vivo.vcodeimpl.db.store;

import com.vivo.vcodeimpl.db.file.FileDbEntity;

/**
 * File events: insert stores, update writes the retry count back, delete removes.
 */
public class FileStoreDao extends StoreEntityDao<FileDbEntity> {
    protected FileStoreDao(StoreDb db) {
        super(FileDbEntity.class, "file_event_", db);
    }
}
