/*
 * Forwards every EntityDao operation to a lazily built delegate. createTable builds the delegate
 * through createDelegate, which subclasses override. Any other method that finds no delegate calls
 * createTable and then calls itself again, so the first operation also builds the delegate. Builds
 * that return null are counted, and after three of them no further automatic attempts are made;
 * operations return a fallback value instead. Extending DbEngineProbe gives subclasses access to
 * the engine probes when choosing a delegate.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import com.vivo.vcodeimpl.util.MapUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FallbackEntityDao<T extends DbEntity> extends DbEngineProbe implements EntityDao<T> {

    private EntityDao<T> delegate;
    /**
     * Counts builds that returned null. It is never reset, so the three-attempt limit covers the
     * object's whole life.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Yields no delegate by default. A subclass that does not override this only ever gets the
     * fallback values.
     */
    protected EntityDao<T> createDelegate() {
        return null;
    }

    @Override
    public synchronized void createTable(String eventId) {
        // Each call replaces any existing delegate. Direct calls are not limited by retryCount.
        delegate = createDelegate();
        if (delegate == null) {
            // 记录失败次数，三次之后不再重试
            retryCount.getAndIncrement();
            return;
        }
        delegate.createTable(eventId);
    }

    @Override
    public void clearTable(String eventId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                createTable(eventId);
                clearTable(eventId);
            }
            return;
        }
        delegate.clearTable(eventId);
    }

    @Override
    public List<T> queryAll(String eventId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                createTable(eventId);
                // The recursion ends because each round either sets the delegate or raises the
                // count. If createDelegate always returns null, queryAll builds three times and
                // then returns null.
                return queryAll(eventId);
            }
            return null;
        }
        return delegate.queryAll(eventId);
    }

    @Override
    public int insert(T entity) {
        if (delegate == null) {
            // A null entity or an empty moduleId returns -1 at once, with no build attempt. The
            // entity's moduleId, not its eventId, is passed as the table key.
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                createTable(entity.moduleId);
                return insert(entity);
            }
            return -1;
        }
        return delegate.insert(entity);
    }

    @Override
    public int insertForModule(String moduleId, List<T> entities) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                createTable(moduleId);
                return insertForModule(moduleId, entities);
            }
            return -1;
        }
        return delegate.insertForModule(moduleId, entities);
    }

    @Override
    public void update(T entity) {
        if (delegate == null) {
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                createTable(entity.moduleId);
                update(entity);
            }
            return;
        }
        delegate.update(entity);
    }

    @Override
    public void insertBatch(List<T> entities) {

        if (delegate == null) {
            if (retryCount.get() < 3 && !MapUtil.isCollectionEmpty(entities) && !TextUtils.isEmpty(entities.get(0).getModuleId())) {
                createTable(entities.get(0).getModuleId());
                insertBatch(entities);
            }
            return;
        }

        delegate.insertBatch(entities);

    }

    @Override
    public int delete(T entity) {
        if (delegate == null) {
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                createTable(entity.moduleId);
                return delete(entity);
            }
            return 0;
        }
        return delegate.delete(entity);
    }

    @Override
    public int count(String eventId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                createTable(eventId);
                return count(eventId);
            }
            return 0;
        }
        return delegate.count(eventId);
    }

    @Override
    public void dropTable(String eventId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                createTable(eventId);
                dropTable(eventId);
            }
            return;
        }
        delegate.dropTable(eventId);
    }


}
