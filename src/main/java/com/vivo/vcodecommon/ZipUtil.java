package com.vivo.vcodecommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of request bodies.
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            try {
                gzip.write(data);
            } finally {
                gzip.close();
            }
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }
}
