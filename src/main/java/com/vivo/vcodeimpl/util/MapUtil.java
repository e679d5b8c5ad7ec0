/*
 * Null-tolerant static helpers for maps, collections and arrays. They check for emptiness and read
 * a numeric map value as Long or Integer, whatever boxed number type was stored. They also join
 * two String arrays and compare two version numbers given as decimal strings. The only shared
 * state is a lock object used by the two int readers.
 */
package com.vivo.vcodeimpl.util;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Collection;
import java.util.Map;

public class MapUtil {
    private static final String TAG = RuleUtil.genTag(MapUtil.class);
    /**
     * Held by getInt and getIntByKey while they convert a value already read from the map. The map
     * read itself happens outside it.
     */
    private static final Object LOCK = new Object();

    public static boolean isMapEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Converts a Long, Integer, Double or Float value to long, rounding the fractional types, so
     * 2.5 gives 3. A missing key, a null value or any other type gives 0, and a null map throws.
     */
    public static Long getLong(Map map, String key) {
        Object object = map.get(key);
        if (object != null) {
            if (object instanceof Long) {
                return (Long) object;
            } else if (object instanceof Integer) {
                return ((Integer) object).longValue();
            } else if (object instanceof Double) {
                return Math.round(((Double) object).doubleValue());
            } else if (object instanceof Float) {
                return Math.round(((Float) object).doubleValue());
            }
            return 0L;
        }
        return 0L;
    }

    /**
     * Converts to int. A Long is narrowed by intValue, so values beyond the int range wrap. A
     * Double is truncated by intValue before rounding, so 2.9 gives 2, while a Float is rounded,
     * so 2.9f gives 3. Missing keys and other types give 0.
     */
    public static Integer getInt(Map map, String key) {
        Object object = map.get(key);
        if (object != null) {
            synchronized (LOCK) {
                if (object instanceof Long) {
                    return ((Long) object).intValue();
                } else if (object instanceof Integer) {
                    return ((Integer) object);
                } else if (object instanceof Double) {
                    return Math.round(((Double) object).intValue());
                } else if (object instanceof Float) {
                    return Math.round((float) object);
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same conversion as getInt, but looks the value up by an Integer key.
     */
    public static Integer getIntByKey(Map map, Integer key) {
        Object object = map.get(key);
        if (object != null) {
            synchronized (LOCK) {
                if (object instanceof Long) {
                    return ((Long) object).intValue();
                } else if (object instanceof Integer) {
                    return ((Integer) object);
                } else if (object instanceof Double) {
                    return Math.round(((Double) object).intValue());
                } else if (object instanceof Float) {
                    return Math.round((float) object);
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * 两个数组合并
     */
    public static String[] mergeArrays(String[] ids1, String[] ids2){
        String[] newIds;
        // Returns one input unchanged when the other is null or empty, so the result may be the
        // argument array itself, or null when ids1 is empty and ids2 is null. Otherwise it builds
        // a new array of ids1's items followed by ids2's, so {a} and {b,c} give {a,b,c}.
        if (ids1 == null || ids1.length == 0){
            newIds = ids2;
        }
        else {

            if (ids2 == null || ids2.length == 0){
                return ids1;
            }
            newIds = new String[ids1.length + ids2.length];
            int i = 0;
            for (String id : ids1) {
                newIds[i] = id;
                i ++;
            }

            for (String id : ids2) {
                newIds[i] = id;
                i ++;
            }
        }
        return newIds;
    }

    public static boolean isVersionAtLeast(String base, String version){
        // Parses both strings as decimal ints and returns true when version >= base. Base "5" with
        // version "12" gives true, unlike a text comparison. Empty, null or non-numeric input
        // gives false.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(version)){
            return false;
        }
        int baseInt, verInt;
        try {
            verInt = Integer.parseInt(version);
            baseInt = Integer.parseInt(base);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "security format error");
            return false;
        }
        return verInt >= baseInt;
    }
}
