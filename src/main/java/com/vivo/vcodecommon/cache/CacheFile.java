package com.vivo.vcodecommon.cache;

import java.io.File;

/**
 * A cache file together with the module it belongs to.
 */
public class CacheFile {
    private final File file;
    private final String moduleId;

    public CacheFile(File file, String moduleId) {
        this.file = file;
        this.moduleId = moduleId;
    }

    public File getFile() {
        return file;
    }

    public String getModuleId() {
        return moduleId;
    }
}
