package com.vivo.vcodeimpl.db.store;

import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

/**
 * Trace events: insert stores, delete removes.
 */
public class TraceStoreDao extends StoreEntityDao<TraceDbEntity> {
    protected TraceStoreDao(StoreDb db) {
        super(TraceDbEntity.class, "trace_event_", db);
    }
}
