package com.vivo.vcodeimpl.db.store;

import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityDao;

import java.util.List;

/**
 * An EntityDao over an EntityStore on one database engine. The meaning of each call is the one
 * its store's callers give it (see SingleStoreDao, TraceStoreDao, FileStoreDao); here the plain
 * meanings: createTable makes the module's table, queryAll reads it, insert/insertBatch store,
 * update rewrites, delete removes, count counts, clearTable empties and dropTable empties too.
 */
public abstract class StoreEntityDao<T extends DbEntity> implements EntityDao<T> {
    protected final EntityStore<T> store;

    protected StoreEntityDao(Class<T> clazz, String prefix, final StoreDb db) {
        this.store = new EntityStore<T>(clazz, prefix) {
            @Override
            protected StoreDb db() {
                return db;
            }
        };
    }

    @Override
    public void createTable(String moduleId) {
        store.init(moduleId);
    }

    @Override
    public void clearTable(String moduleId) {
        store.clear(moduleId);
    }

    @Override
    public List<T> queryAll(String moduleId) {
        return store.query(moduleId);
    }

    @Override
    public int insert(T entity) {
        return store.store(entity);
    }

    @Override
    public void insertBatch(List<T> entities) {
        store.storeAll(entities);
    }

    @Override
    public int insertForModule(String moduleId, List<T> entities) {
        for (T e : entities) {
            e.setModuleId(moduleId);
        }
        store.storeAll(entities);
        return entities.size();
    }

    @Override
    public void update(T entity) {
        store.rewrite(entity);
    }

    @Override
    public int delete(T entity) {
        return store.remove(entity);
    }

    @Override
    public int count(String moduleId) {
        return store.count(moduleId);
    }

    @Override
    public void dropTable(String moduleId) {
        store.clear(moduleId);
    }

    /** Removes the entities of the module; returns how many. */
    public int deleteList(String moduleId, List<T> entities) {
        return store.removeAll(moduleId, entities);
    }
}
