/*
 * Null-tolerant helpers for arrays and collections that return a default or do nothing, rather
 * than throw, on null or out-of-range input.
 */
package com.torviria.util;

import java.util.Collection;

public class CollectionUtils {
    public static int getIntOrDefault(int[] inputList, int index, int defaultValue) {
        // Example: index 3 on a three-element array is out of range and yields defaultValue.
        return (inputList != null && index >= 0 && index < inputList.length) ? inputList[index] : defaultValue;
    }

    public static <T> boolean isEmpty(Collection<T> collection) {
        if (collection != null && collection.size() > 0) {
            return false;
        }
        return true;
    }

    public static <T> void addAll(Collection<T> collection, Collection<T> collection2) {
        if (collection == null || collection2 == null) {
            return;
        }
        collection.addAll(collection2);
    }
}
