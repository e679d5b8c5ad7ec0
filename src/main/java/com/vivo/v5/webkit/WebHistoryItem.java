/*
 * Read-only view of one history entry that forwards each getter to a wrapped delegate; without a
 * delegate it returns 0, empty strings and a null favicon.
 */
package com.vivo.v5.webkit;

import android.graphics.Bitmap;

import com.vivo.v5.interfaces.IWebHistoryItem;

public class WebHistoryItem implements Cloneable {
    private IWebHistoryItem mVivoWebHistoryItem = null;

    /**
     * Package-private; WebBackForwardList creates these from its delegate's entries.
     */
    WebHistoryItem(IWebHistoryItem vivoWebHistoryItem) {
        mVivoWebHistoryItem = vivoWebHistoryItem;
    }

    public int getId() {
        if (mVivoWebHistoryItem != null) {
            return mVivoWebHistoryItem.getId();
        }
        return 0;
    }

    public String getUrl() {
        if (mVivoWebHistoryItem != null) {
            return mVivoWebHistoryItem.getUrl();
        }
        return "";
    }

    public String getOriginalUrl() {
        if (mVivoWebHistoryItem != null) {
            return mVivoWebHistoryItem.getOriginalUrl();
        }
        return "";
    }

    public String getTitle() {
        if (mVivoWebHistoryItem != null) {
            return mVivoWebHistoryItem.getTitle();
        }
        return "";
    }

    public Bitmap getFavicon() {
        if (mVivoWebHistoryItem != null) {
            return mVivoWebHistoryItem.getFavicon();
        }
        return null;
    }

    @Override
    protected synchronized WebHistoryItem clone() throws CloneNotSupportedException {
        // super.clone only runs Object's Cloneable check; the new item wraps the same delegate, so
        // both return identical values.
        super.clone();
        return new WebHistoryItem(mVivoWebHistoryItem);
    }


}
