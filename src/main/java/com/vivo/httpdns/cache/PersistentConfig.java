package com.vivo.httpdns.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.httpdns.log.HttpDnsLogger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A settings object kept in the preferences file named by its @Table (plus the file name given):
 * every field marked @Field is stored under its key. readAll loads them, commit writes them.
 */
public abstract class PersistentConfig {
    private static final String TAG = "PersistentConfig";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Field {
        String value();

        /** Fields of group 1 are secrets, left out of logs. */
        int group() default 0;
    }

    private final SharedPreferences sp;

    protected PersistentConfig(Context context, String fileName) {
        Table table = getClass().getAnnotation(Table.class);
        String name = (table == null ? getClass().getSimpleName() : table.value()) + fileName;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Loads every stored field; with overwrite false only fields still unset are loaded. */
    protected void readAll(boolean overwrite) {
        for (java.lang.reflect.Field f : getClass().getDeclaredFields()) {
            Field key = f.getAnnotation(Field.class);
            if (key == null || !sp.contains(key.value())) {
                continue;
            }
            try {
                f.setAccessible(true);
                if (!overwrite && f.get(this) != null && !(f.get(this) instanceof Number)
                        && !(f.get(this) instanceof Boolean)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(this, sp.getInt(key.value(), 0));
                } else if (t == long.class) {
                    f.setLong(this, sp.getLong(key.value(), 0));
                } else if (t == boolean.class) {
                    f.setBoolean(this, sp.getBoolean(key.value(), false));
                } else if (t == String.class) {
                    f.set(this, sp.getString(key.value(), null));
                }
            } catch (Exception e) {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "read " + key.value() + " failed", e);
                }
            }
        }
    }

    /** Writes every @Field to the preferences file. */
    protected void commit() {
        SharedPreferences.Editor editor = sp.edit();
        for (java.lang.reflect.Field f : getClass().getDeclaredFields()) {
            Field key = f.getAnnotation(Field.class);
            if (key == null) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(this);
                if (v == null) {
                    editor.remove(key.value());
                } else if (v instanceof Integer) {
                    editor.putInt(key.value(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(key.value(), (Long) v);
                } else if (v instanceof Boolean) {
                    editor.putBoolean(key.value(), (Boolean) v);
                } else {
                    editor.putString(key.value(), v.toString());
                }
            } catch (Exception e) {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "write " + key.value() + " failed", e);
                }
            }
        }
        editor.apply();
    }
}
