package com.vivo.vcodecommon.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.SystemUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names of the daily cache files in files/temp (MMKV stores in files/mmkv):
 * "[process_]moduleId_tag_yyyyMMdd". Files of earlier days are the "previous" files that get
 * reported and cleared.
 */
public final class CacheUtil {
    private static volatile String sToday;

    private CacheUtil() {
    }

    /** The day part of today's cache names. */
    public static String getRuleExcludeToday() {
        if (sToday == null) {
            onDayChanged();
        }
        return sToday;
    }

    public static void onDayChanged() {
        sToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getMainRegex(String tag) {
        return "^([A-Za-z0-9|]+)_" + tag + "_\\d{8}$";
    }

    public static String getProcessRegex(String tag) {
        return "^([A-Za-z0-9_]+_)([A-Za-z0-9|]+)_" + tag + "_\\d{8}$";
    }

    public static String getFullName(Context context, String name, String day) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String pattern = SystemUtil.getPatternName(context);
        return (TextUtils.isEmpty(pattern) ? "" : pattern + "_") + name + "_" + day;
    }

    public static File getCurrentFile(Context context, String name, String day) {
        File dir = new File(context.getFilesDir(), "temp");
        dir.mkdirs();
        return new File(dir, getFullName(context, name, day));
    }

    /** The cache files of the tag from earlier days, of this process's pattern. */
    public static List<CacheFile> getPreviousFile(Context context, String tag, String pattern, boolean fromMMKV) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), fromMMKV ? "mmkv" : "temp");
        String[] names = dir.list();
        List<CacheFile> list = new ArrayList<>();
        if (names == null) {
            return list;
        }
        String today = getRuleExcludeToday();
        Pattern p = Pattern.compile(TextUtils.isEmpty(pattern) ? getMainRegex(tag) : getProcessRegex(tag));
        for (String name : names) {
            if (name.endsWith("_" + today)) {
                continue;
            }
            Matcher m = p.matcher(name);
            if (!m.matches()) {
                continue;
            }
            String moduleId;
            if (TextUtils.isEmpty(pattern)) {
                moduleId = m.group(1);
            } else if ((pattern + "_").equals(m.group(1))) {
                moduleId = m.group(2);
            } else {
                continue;
            }
            list.add(new CacheFile(new File(dir, name), moduleId));
        }
        return list;
    }
}
