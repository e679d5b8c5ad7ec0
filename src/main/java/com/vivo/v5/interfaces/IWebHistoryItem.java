package com.vivo.v5.interfaces;

import android.graphics.Bitmap;

public interface IWebHistoryItem {
    int getId();

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    Bitmap getFavicon();
}
