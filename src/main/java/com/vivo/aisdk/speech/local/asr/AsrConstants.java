/*
 * Builds integer request IDs from hashes of random UUIDs; generateId flips a negative hash to
 * positive, while generateIdWithSuffix hashes the UUID text plus the suffix and returns that hash
 * as is.
 */
package com.vivo.aisdk.speech.local.asr;

import java.util.UUID;

/**
 * 请求ID生成工具
 */

public class AsrConstants {
    private AsrConstants() {
    }

    public static int generateIdWithSuffix(String suffix) {
        String uuid = UUID.randomUUID().toString();
        uuid += suffix;
        return uuid.hashCode();
    }

    public static int generateId() {
        int hashCode = UUID.randomUUID().hashCode();
        return hashCode < 0 ? -hashCode : hashCode;
    }
}
