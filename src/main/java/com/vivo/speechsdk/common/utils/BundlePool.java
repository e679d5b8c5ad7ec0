package com.vivo.speechsdk.common.utils;

import android.os.Bundle;

public class BundlePool {

    private static final BundlePool INSTANCE = new BundlePool();

    public static BundlePool getInstance() {
        return INSTANCE;
    }

    /** A fresh Bundle; the receiver owns it. */
    public Bundle obtain() {
        return new Bundle();
    }
}
