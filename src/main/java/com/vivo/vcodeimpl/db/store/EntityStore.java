package com.vivo.vcodeimpl.db.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored events of one kind, a table per module ("prefix" + module id with '|' and '-' made
 * '_'): the row id, the event id, the rid, the time, and the whole entity as JSON. Values always
 * go in as parameters.
 */
public abstract class EntityStore<T extends DbEntity> {
    protected final String tag = RuleUtil.genTag(getClass());
    /** Fields are named with their class, as entities and their base class share field names. */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(f -> f.getDeclaringClass().getSimpleName() + "." + f.getName())
            .create();
    private final Class<T> clazz;
    private final String prefix;
    private final Object lock = new Object();

    protected EntityStore(Class<T> clazz, String prefix) {
        this.clazz = clazz;
        this.prefix = prefix;
    }

    /** The open database, or null when it cannot be opened. */
    protected abstract StoreDb db();

    protected String table(String moduleId) {
        return prefix + moduleId.replaceAll("[^A-Za-z0-9_]", "_");
    }

    private boolean ensure(StoreDb db, String moduleId) {
        if (db == null || moduleId == null) {
            return false;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(moduleId)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, rid TEXT, event_time INTEGER, data TEXT)");
        return true;
    }

    public void init(String moduleId) {
        synchronized (lock) {
            try {
                ensure(db(), moduleId);
            } catch (RuntimeException e) {
                LogUtil.e(tag, "init table error", e);
            }
        }
    }

    /** Stores the entity; returns its row id, or -1. */
    public int store(T entity) {
        if (entity == null) {
            return -1;
        }
        synchronized (lock) {
            try {
                StoreDb db = db();
                if (!ensure(db, entity.getModuleId())) {
                    return -1;
                }
                ContentValues values = new ContentValues();
                values.put("event_id", entity.getEventId());
                values.put("rid", entity.getRid());
                values.put("event_time", entity.getEventTime());
                values.put("data", GSON.toJson(entity));
                int id = (int) db.insert(table(entity.getModuleId()), values);
                entity.setId(id);
                return id;
            } catch (RuntimeException e) {
                LogUtil.e(tag, "store error", e);
                return -1;
            }
        }
    }

    public void storeAll(List<T> entities) {
        if (entities == null) {
            return;
        }
        for (T entity : entities) {
            store(entity);
        }
    }

    /** Writes the entity's fields again under its row id; stores it when it has no row. */
    public int rewrite(T entity) {
        if (entity == null) {
            return 0;
        }
        if (entity.getId() <= 0) {
            return store(entity) > 0 ? 1 : 0;
        }
        synchronized (lock) {
            try {
                StoreDb db = db();
                if (!ensure(db, entity.getModuleId())) {
                    return 0;
                }
                ContentValues values = new ContentValues();
                values.put("event_time", entity.getEventTime());
                values.put("data", GSON.toJson(entity));
                return db.update(table(entity.getModuleId()), values, "_id = ?",
                        new String[]{String.valueOf(entity.getId())});
            } catch (RuntimeException e) {
                LogUtil.e(tag, "update error", e);
                return 0;
            }
        }
    }

    public List<T> query(String moduleId) {
        List<T> list = new ArrayList<>();
        synchronized (lock) {
            Cursor c = null;
            try {
                StoreDb db = db();
                if (!ensure(db, moduleId)) {
                    return list;
                }
                c = db.rawQuery("SELECT _id, data FROM " + table(moduleId) + " ORDER BY _id", null);
                while (c.moveToNext()) {
                    T entity = GSON.fromJson(c.getString(1), clazz);
                    if (entity != null) {
                        entity.setId(c.getInt(0));
                        list.add(entity);
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.e(tag, "query error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return list;
    }

    public int remove(T entity) {
        if (entity == null || entity.getModuleId() == null) {
            return 0;
        }
        List<T> one = new ArrayList<>(1);
        one.add(entity);
        return removeAll(entity.getModuleId(), one);
    }

    /** Deletes the rows of the entities (by row id, else by rid); returns how many. */
    public int removeAll(String moduleId, List<T> entities) {
        if (moduleId == null || entities == null || entities.isEmpty()) {
            return 0;
        }
        synchronized (lock) {
            StoreDb db = null;
            try {
                db = db();
                if (!ensure(db, moduleId)) {
                    return 0;
                }
                int count = 0;
                db.beginTransaction();
                for (T e : entities) {
                    if (e.getId() > 0) {
                        count += db.delete(table(moduleId), "_id = ?", new String[]{String.valueOf(e.getId())});
                    } else if (e.getRid() != null) {
                        count += db.delete(table(moduleId), "rid = ?", new String[]{e.getRid()});
                    }
                }
                db.setTransactionSuccessful();
                return count;
            } catch (RuntimeException e) {
                LogUtil.e(tag, "delete error", e);
                return 0;
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (RuntimeException ignored) {
                        // no transaction was open
                    }
                }
            }
        }
    }

    public int clear(String moduleId) {
        synchronized (lock) {
            try {
                StoreDb db = db();
                return ensure(db, moduleId) ? db.delete(table(moduleId), null, null) : 0;
            } catch (RuntimeException e) {
                LogUtil.e(tag, "clear error", e);
                return 0;
            }
        }
    }

    public int count(String moduleId) {
        synchronized (lock) {
            Cursor c = null;
            try {
                StoreDb db = db();
                if (!ensure(db, moduleId)) {
                    return 0;
                }
                c = db.rawQuery("SELECT COUNT(*) FROM " + table(moduleId), null);
                return c.moveToFirst() ? c.getInt(0) : 0;
            } catch (RuntimeException e) {
                LogUtil.e(tag, "count error", e);
                return 0;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
