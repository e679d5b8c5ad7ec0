package com.vivo.v5.interfaces;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public interface IWebIconDatabase {
    void open(String path);

    void close();

    void removeAllIcons();

    void requestIconForPageUrl(String url, IconListener listener);

    void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener);

    void retainIconForPageUrl(String url);

    void releaseIconForPageUrl(String url);

    interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }
}
