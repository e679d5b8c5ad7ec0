package com.vivo.vcodecommon.io;

import java.io.Closeable;

/**
 * Stream helpers of the vcode SDK.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing is best effort
            }
        }
    }
}
