/*
 * Wraps an android.webkit.WebHistoryItem as an IWebHistoryItem, forwarding URL, original URL,
 * title and favicon reads to it. If the wrapped item is null, the string getters return "" and
 * getFavicon returns null. getId returns 0 for every item.
 */
package com.vivo.v5.system;

import android.graphics.Bitmap;
import android.webkit.WebHistoryItem;

import com.vivo.v5.interfaces.IWebHistoryItem;

public final class HistoryItem implements IWebHistoryItem, Cloneable {

    @Override
    public final int getId() {
        return 0;
    }
    
    @Override
    public final String getUrl() {
        return webHistoryItem != null ? webHistoryItem.getUrl() : "";
    }
    
    @Override
    public final String getOriginalUrl() {
        return webHistoryItem != null ? webHistoryItem.getOriginalUrl() : "";
    }
    
    @Override
    public final String getTitle() {
        return webHistoryItem != null ? webHistoryItem.getTitle() : "";
    }
    
    @Override
    public final Bitmap getFavicon() {
        return webHistoryItem != null ? webHistoryItem.getFavicon() : null;
    }
    
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return cloneHistoryItem();
    }
    
    HistoryItem(WebHistoryItem item) {
        this.webHistoryItem = item;
    }

    private synchronized HistoryItem cloneHistoryItem() throws CloneNotSupportedException {
        // The Object.clone result is discarded. The copy is a new wrapper around the same
        // WebHistoryItem, not a copy of that item.
        super.clone();
        return new HistoryItem(webHistoryItem);
    }

    private WebHistoryItem webHistoryItem = null;
}
