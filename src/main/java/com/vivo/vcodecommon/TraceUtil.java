package com.vivo.vcodecommon;

import android.os.Trace;

/**
 * Systrace sections around costly SDK work; a section name is cut to the 127 characters the
 * framework allows.
 */
public final class TraceUtil {
    private TraceUtil() {
    }

    public static void begin(String tag, String name) {
        String section = tag + ":" + name;
        Trace.beginSection(section.length() > 127 ? section.substring(0, 127) : section);
    }

    public static void end(String tag, String name) {
        Trace.endSection();
    }
}
