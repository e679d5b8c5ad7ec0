package com.vivo.speechsdk.common.utils;

import android.os.Bundle;

public class BundleUtils {

    /** Copies into dest every key of source that dest does not hold yet; dest's own values stay. */
    public static void merge(Bundle dest, Bundle source) {
        if (dest == null || source == null || dest == source) {
            return;
        }
        Bundle copy = new Bundle(source);
        for (String key : dest.keySet()) {
            copy.remove(key);
        }
        dest.putAll(copy);
    }
}
