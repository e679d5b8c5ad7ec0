package com.vivo.vcodeimpl.db.store;

import com.vivo.vcodeimpl.db.single.SingleDbEntity;

import java.util.List;

/**
 * Single events, with the meanings PolicyTaskToggle gives the calls: update stores an event,
 * insert and insertForModule remove uploaded events (returning how many), clearTable and
 * dropTable only make sure the table is there (uploaded rows are already removed one by one, so
 * events stored during an upload are kept).
 */
public class SingleStoreDao extends StoreEntityDao<SingleDbEntity> {
    protected SingleStoreDao(StoreDb db) {
        super(SingleDbEntity.class, "single_event_", db);
    }

    @Override
    public void update(SingleDbEntity entity) {
        store.store(entity);
    }

    @Override
    public int insert(SingleDbEntity entity) {
        return store.remove(entity);
    }

    @Override
    public int insertForModule(String moduleId, List<SingleDbEntity> entities) {
        return store.removeAll(moduleId, entities);
    }

    @Override
    public void clearTable(String moduleId) {
        store.init(moduleId);
    }

    @Override
    public void dropTable(String moduleId) {
        store.init(moduleId);
    }
}
