package com.vivo.vcodecommon.cache;

import com.google.gson.Gson;
import com.vivo.vcodecommon.io.FileUtil;

import java.io.File;

/**
 * A bean kept as JSON in a plain file.
 */
public class CacheImpl<T> implements ICache<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> clazz;
    private final File file;

    public CacheImpl(Class<T> clazz, File file) {
        this.clazz = clazz;
        this.file = file;
    }

    @Override
    public synchronized T read() {
        String json = FileUtil.readFile(file);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public synchronized void write(T value) {
        if (file == null || value == null) {
            return;
        }
        FileUtil.writeFile(file, GSON.toJson(value));
    }

    @Override
    public synchronized void clear() {
        FileUtil.deleteFile(file);
    }
}
