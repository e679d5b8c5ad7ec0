package com.vivo.upgradelibrary.common.modulebridge;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * SHA-256 of downloaded files, as lower-case hex; null when a file can not be read.
 */
public final class HashHelper {
    public String getFileSha256(String path) {
        return getFileHash(path);
    }

    public String getFileHash(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            update(digest, path);
            return toHex(digest.digest());
        } catch (Exception e) {
            UpgradeLogger.error("HashHelper", "hash " + path + " failed", e);
            return null;
        }
    }

    /**
     * One hash over the files one after the other.
     */
    public String getCombinedHash(String[] paths) {
        if (paths == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String path : paths) {
                if (path == null || !new File(path).isFile()) {
                    return null;
                }
                update(digest, path);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            UpgradeLogger.error("HashHelper", "combined hash failed", e);
            return null;
        }
    }

    private static void update(MessageDigest digest, String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
