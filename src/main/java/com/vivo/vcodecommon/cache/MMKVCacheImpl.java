package com.vivo.vcodecommon.cache;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * A bean kept as JSON in an MMKV store named after the cache.
 */
public class MMKVCacheImpl<T> implements ICache<T> {
    private static final String KEY = "data";
    private static final Gson GSON = new Gson();
    private final Class<T> clazz;
    private final String name;

    public MMKVCacheImpl(Class<T> clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    private MMKV store() {
        return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
    }

    @Override
    public T read() {
        try {
            String json = store().decodeString(KEY, null);
            return json == null ? null : GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void write(T value) {
        if (value != null) {
            store().encode(KEY, GSON.toJson(value));
        }
    }

    @Override
    public void clear() {
        store().clearAll();
    }
}
