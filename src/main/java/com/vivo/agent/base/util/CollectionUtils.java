package com.vivo.agent.base.util;

import java.util.Collection;
import java.util.Map;

/**
 * The app's collection helpers: com.torviria.util.CollectionUtils under the app's name, plus the
 * checks the app's callers use.
 */
public class CollectionUtils extends com.torviria.util.CollectionUtils {

    public static <T> boolean isEmpty(Collection<T> collection) {
        return com.torviria.util.CollectionUtils.isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when the first collection holds any element of the second.
     */
    public static <T> boolean containsAny(Collection<T> collection, Collection<T> items) {
        if (isEmpty(collection) || isEmpty(items)) {
            return false;
        }
        for (T item : items) {
            if (collection.contains(item)) {
                return true;
            }
        }
        return false;
    }
}
