package com.vivo.speechsdk.common.utils;

import java.io.File;

public class FileUtils {

    /** Makes the file or folder readable and writable by all, as the dump tools read it. */
    public static void changeFolderPermission(File file) {
        if (file != null && file.exists()) {
            file.setReadable(true, false);
            file.setWritable(true, false);
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            }
        }
    }
}
