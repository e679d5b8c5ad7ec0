/*
 * Reports whether the running process is 64-bit, 32-bit or unknown, as one of the ArchType int
 * constants. On Android M and later it asks Process.is64Bit. On older releases it reflectively
 * calls ClassLoader.findLibrary("art") on this class's loader and checks the returned path.
 */
package com.vivo.v5.common;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

public class ArchDetector {

    public @interface ArchType {
        int BIT_64 = 1;
        int BIT_32 = 2;
        int UNKNOWN = 3;
    }

    @ArchType
    public static int detectArch(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("context is null");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Process.is64Bit()) {
                return ArchType.BIT_64;
            }
            return ArchType.BIT_32;
        }
        // This path runs only below M, so the result can be UNKNOWN; ctx is null-checked but not
        // otherwise read.
        return  detectArchFromLibrary();
    }

    @ArchType
    private static int detectArchFromLibrary() {
        try {
            ClassLoader loader = ArchDetector.class.getClassLoader();
            Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            method.setAccessible(true);
            Object path = method.invoke(loader, "art");
            if (path != null) {
                String str = (String) path;
                // A path containing "lib64" counts as 64-bit, and any other non-null path as
                // 32-bit.
                if (str.contains("lib64")) {
                    return ArchType.BIT_64;
                }
                return ArchType.BIT_32;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ArchType.UNKNOWN;
    }

}
