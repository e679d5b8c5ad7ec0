package com.vivo.vcodecommon;

import android.text.TextUtils;

/**
 * Naming and validity rules shared by the vcode SDK: log tags, module ids, event ids, start times
 * and uploaded files.
 */
public final class RuleUtil {
    private static final String TAG_PREFIX = "VCode/";
    private static final int MAX_MODULE_ID_LENGTH = 64;
    private static final int MAX_EVENT_ID_LENGTH = 128;
    /** Largest file the file uploader accepts, in bytes. */
    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024;

    private RuleUtil() {
    }

    public static String genTag(Class<?> clazz) {
        return genTag(clazz.getSimpleName());
    }

    public static String genTag(String name) {
        return TAG_PREFIX + name;
    }

    public static boolean isLegalModuleId(String moduleId) {
        return !TextUtils.isEmpty(moduleId) && moduleId.length() <= MAX_MODULE_ID_LENGTH
                && TextUtils.getTrimmedLength(moduleId) == moduleId.length();
    }

    public static boolean isLegalEventId(String eventId) {
        return !TextUtils.isEmpty(eventId) && eventId.length() <= MAX_EVENT_ID_LENGTH;
    }

    public static boolean isLegalStartTime(long startTime) {
        return startTime > 0;
    }

    public static boolean isLegalFileSize(long size) {
        return size > 0 && size <= MAX_FILE_SIZE;
    }

    public static boolean isLegalFileUri(String uri) {
        return !TextUtils.isEmpty(uri) && !"null".equals(uri);
    }
}
